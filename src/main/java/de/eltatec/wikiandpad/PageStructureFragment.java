/*
 * Shows the headings of the editor's current wiki page as a clickable list. updateList walks the
 * page's live syntax tree for heading nodes, turns each into an entry with its position and text,
 * and hands the list to populateList, which swaps in a fresh adapter or the shared empty one. The
 * list is rebuilt on every resume. Clicking an entry moves the editor's selection to that heading,
 * scrolled to the top, and pops the back stack. The editor is found by the fragment tag passed in
 * the arguments.
 */
package de.eltatec.wikiandpad;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.eltatec.wikiandpad.alphabeta.R;
import de.eltatec.wikiandpad.db.MatchTermEntry;
import de.eltatec.wikiandpad.parsing.NonTerminalNode;
import de.eltatec.wikiandpad.parsing.SyntaxNode;
import de.eltatec.wikiandpad.utils.MiscEvent;
import de.eltatec.wikiandpad.utils.MiscEventSource;
import de.eltatec.wikiandpad.utils.ui.FragmentGuiHelper;

import java.util.ArrayList;
import java.util.List;

public class PageStructureFragment extends ListFragment implements MiscEventSource {
	
	// ************************ INNER CLASSES ************************************
	
		public static class AdapterEntry extends MatchTermEntry {
			
			protected String title;

			public AdapterEntry(int firstcharpos, int charlength, String title) {
				super(firstcharpos, charlength);
				this.title = title;
			}
			
			/**
			 * ArrayAdapter draws each row from toString, so the row shows the heading text.
			 */
			@Override
			public String toString() {
				return title;
			}
		}
			
	// ************************ INSTANCE DATA ************************************
		
		protected FragmentGuiHelper<WikiWordEditActivity, PageStructureFragment> guiHelper; 
		
		/** List of list entries - synchronization required */
		protected List<AdapterEntry> listContent = null;
		
		/**
		 * Event object whose source is this fragment, handed out through getMiscEvent.
		 */
		protected MiscEvent miscEvent = new MiscEvent(this);
		
		/**
		 * Built once in onCreate and reused whenever there are no entries, so an empty page needs
		 * no new adapter.
		 */
		protected ArrayAdapter<AdapterEntry> EMPTY_ARR_ADAPTER;

	// ************************ INSTANCE METHODS ************************************
		
		public PageStructureFragment() {
			super();
		}
		
		public void updateList() {
			WikiPage cp = this.getEditor().getCurrentWikiPage();
			NonTerminalNode ast;
			// With no current page or no parsed tree the list is shown empty; the cast assumes the
			// tree root is a NonTerminalNode.
			if (cp == null || ((ast = (NonTerminalNode) cp.getLivePageAst()) == null)) {
				populateList(null, true);
			}
			else {
				// Init list content with entries for page's headings
				List<AdapterEntry> listContent = new ArrayList<AdapterEntry>();
				for (SyntaxNode headingNode: ast.iterDeepByName("heading", 0)) {
					// Length 0, so the entry marks only the heading's start position, not its
					// span.
					listContent.add(new AdapterEntry(
							headingNode.getPos(), 
							0, 
							((SyntaxNode) headingNode.dGet("contentNode")).getString()));
				}
				populateList(listContent, true);
			}
		}
		
		public synchronized void populateList(List<AdapterEntry> listContent, boolean keepListState) {
			this.listContent = listContent;
			// The searching indicator is hidden whether or not entries were found.
			this.guiHelper.findViewById(R.id.tvSearching).setVisibility(View.GONE);
			ArrayAdapter<AdapterEntry> arrAdapt;
			if (listContent == null || listContent.size() == 0)
				arrAdapt = EMPTY_ARR_ADAPTER;
			else
				arrAdapt = new ArrayAdapter<AdapterEntry>(guiHelper.getActivity(), R.layout.simple_list_item, listContent);

			// Needs the list view from onCreateView, so it must run after view creation, as it
			// does from onResume.
			this.getListView().setAdapter(arrAdapt);		
		}

		// ************************ overridden superclass methods ************************************
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			this.guiHelper = new FragmentGuiHelper<WikiWordEditActivity, PageStructureFragment>(this);
			this.EMPTY_ARR_ADAPTER = new ArrayAdapter<AdapterEntry>(guiHelper.getActivity(), R.layout.simple_list_item, new ArrayList<AdapterEntry>());
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			this.guiHelper.setContentView(R.layout.page_structure_list, inflater, container, savedInstanceState);
			this.registerForContextMenu(this.guiHelper.getListView());
			return this.guiHelper.getContentView();
		}
		@Override
		public void onPause() {
			super.onPause();
		}
		
		@Override
		public void onResume() {
			super.onResume();
			// Rebuilding here keeps the list in step with edits made while the fragment was away.
			this.updateList();
		}
		
		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			AdapterEntry item = (AdapterEntry) l.getAdapter().getItem(position);
			this.getEditor().setSelection(item, ScrollingEditText.ScrollTo.TOP);
			
			// After jumping to the heading, leaves this list to return to the previous screen.
			this.getFragmentManager().popBackStack();
		}
		
		
		// ********************* aux methods **********************
		 
		protected WikiWordEditFragment getEditor() {
			// Requires the arguments to hold "editorFragmentKey" with the editor fragment's tag.
			return (WikiWordEditFragment) this.getFragmentManager().findFragmentByTag(this.getArguments().getString("editorFragmentKey"));
		}

		
		// ********************* implementations for the MiscEventSource methods **********************

		@Override
		public MiscEvent getMiscEvent() {
			return miscEvent;
		}

}
