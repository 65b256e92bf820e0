/*
 * Shows the active wiki's page names in a searchable list that is refreshed on each edit of the
 * search field, on resume, and after a wiki is opened or closed or a page is renamed or deleted.
 * updateList compares the search text, sort order and database change count with those of the last
 * applied result; if any differ it runs the query on a background thread held by listUpdate and
 * posts the result to the UI thread, where populateList swaps it into the adapter and keeps the
 * scroll position. Opening a wiki goes through a FolderPicker dialog, and the chosen path is moved
 * to the front of a recently used list kept in preferences under "lruWikiPaths". Tapping a page,
 * or creating one from the search text, sends a "request openWikiWord" MiscEvent carrying the wiki
 * config path and page name. Saved instance state restores the last search and list position only
 * when the same wiki is still active.
 */
package de.eltatec.wikiandpad;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.eltatec.wikiandpad.alphabeta.R;
import de.eltatec.wikiandpad.db.DbWriteAccessException;
import de.eltatec.wikiandpad.db.MatchTermEntry;
import de.eltatec.wikiandpad.db.WikiDataException;
import de.eltatec.wikiandpad.utils.MiscEvent;
import de.eltatec.wikiandpad.utils.MiscEventSource;
import de.eltatec.wikiandpad.utils.RichMEListener;
import de.eltatec.wikiandpad.utils.StringOps;
import de.eltatec.wikiandpad.utils.Stringifier;
import de.eltatec.wikiandpad.utils.ThreadHolder;
import de.eltatec.wikiandpad.utils.ui.FragmentGuiHelper;
import de.eltatec.wikiandpad.utils.ui.StringArrayListAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.folder.FolderPicker;

public class WikiWordListFragment extends ListFragment implements MiscEventSource
{
	/**
	 * Holds the background query thread; onPause and the no-wiki branch of updateList call
	 * setThread(null), and results are applied only if isValidThread still accepts the worker
	 * thread that produced them.
	 */
	protected ThreadHolder listUpdate = new ThreadHolder();
	protected FragmentGuiHelper<WikiWordListActivity, WikiWordListFragment> guiHelper;
	protected TextView tfSearchWikiWord;
	protected StringArrayListAdapter<MatchTermEntry> listAdapter;
	/**
	 * lastSearch, lastSortOrder and lastDatabaseChangeCount describe the result now on screen;
	 * setting lastSearch to null forces the next updateList to query again, because
	 * search.equals(null) is false.
	 */
	protected String lastSearch = null;
	protected String lastSortOrder = null;
	protected long lastDatabaseChangeCount;
	/**
	 * List scroll state taken from the saved bundle in onCreate; populateList applies it once and
	 * then clears it.
	 */
	protected Parcelable lastListState = null;

	public synchronized void showSearching() {
		guiHelper.findViewById(R.id.tvSearching).setVisibility(View.VISIBLE);
	}
	
	/**
	 * With keepListState the list view state is saved before the data is replaced and restored
	 * after, so the scroll position survives a refresh; a pending lastListState is applied
	 * afterwards and wins over it.
	 */
	public synchronized void populateList(List<MatchTermEntry> listData, boolean keepListState) {
		guiHelper.findViewById(R.id.tvSearching).setVisibility(View.GONE);
		if (keepListState) {
			ListView lv = getListView();
			Parcelable p = lv.onSaveInstanceState();
			listAdapter.setListData(listData);
			lv.onRestoreInstanceState(p);
		} else {
			listAdapter.setListData(listData);		
		}
		
		if (lastListState != null) {
			getListView().onRestoreInstanceState(lastListState);
			lastListState = null;
		}
	}
	
	/**
	 * Runs the query off the UI thread and applies the result back on it; it is called from the
	 * text watcher, onResume, the open and close handlers, and after a rename or delete.
	 */
	public synchronized void updateList() {
		final WikiDocument wikiDoc = WikiDocument.getActiveDocument();
		TextView tvWordlistHeader = (TextView) guiHelper.findViewById(R.id.tvWordlistHeader);
		// With no wiki open, the adapter gets null data and the header loses the wiki name.
		if (wikiDoc == null) {
			listUpdate.setThread(null);
			populateList(null, false);
			tvWordlistHeader.setText("Wordlist");
		} else {
			tvWordlistHeader.setText("Wordlist of " + wikiDoc.getWikiName());
			final String search = tfSearchWikiWord.getText().toString();
			final String sortOrder = WikiAndPadApplication.getAppPrefs().getString("wikipageList_order", "alphabetical");
			boolean keepListState = true;
			// Skips the query when nothing has changed since the last applied result, e.g.
			// resuming with the same search text and no database writes; the searching indicator
			// is then left as it was.
			if (search.equals(lastSearch) && sortOrder.equals(lastSortOrder) && wikiDoc.isSameDatabaseChangeCount(lastDatabaseChangeCount)
					&& listAdapter != null) {
				return;
			}
			final boolean keepState = keepListState;
			listUpdate.prepare(new Runnable() {

				@Override
				public void run()
				{
					// This call runs on the worker thread started by listUpdate.start(), so a slow
					// query does not block the UI.
					final List<MatchTermEntry> table = wikiDoc.getWikiWordMatchTermsWith(search, sortOrder, false);
					if (listUpdate.isValidThread()) {
						if (listUpdate.isValidThread()) {
							// Captured so the UI-thread runnable can check that this worker is
							// still the current one when it finally runs.
							final Thread listThread = Thread.currentThread();
							((WikiWordListActivity)guiHelper.getActivity()).runOnUiThread(new Runnable() {
								
								@Override
								public void run()
								{
									// The cache fields are updated only here, once the result is
									// really shown, so a dropped result leaves them stale and the
									// next updateList queries again; the change count is read at
									// apply time.
									if (listUpdate.isValidThread(listThread)) {
										lastSearch = search;
										lastSortOrder = sortOrder;
										lastDatabaseChangeCount = wikiDoc.getDatabaseChangeCount();
										populateList(table, keepState); 
									}
								}
							});
						}
					}
				}
			}); 
			// The indicator is shown before the thread starts, and populateList hides it when
			// results arrive.
			showSearching();
			listUpdate.start();		
		}
	}
	
	/**
	 * Called when a folder is picked; the dialog is cast to FolderPicker to read the chosen path,
	 * and the path is made absolute so entries in the recent list are compared in one form.
	 */
	protected final DialogInterface.OnClickListener onOpenWiki = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            try {

                boolean lruModified = false;

                String path = ((FolderPicker)dialog).getPath();
                path = new File(path).getAbsolutePath();
                SharedPreferences prefs = WikiAndPadApplication.getAppPrefs();
                ArrayList<String> recentPaths = StringOps.strToStrList(prefs.getString("lruWikiPaths", ""));

                    
                // Removing any existing entry before adding it at the front keeps each path in the
                // list once; if openDocument throws, the list is never written back, so
                // preferences stay unchanged.
                if (lruModified || recentPaths.remove(path)) {
                }
                WikiDocument.openDocument(path);
                recentPaths.add(0, path);
                while (recentPaths.size() > 20) recentPaths.remove(recentPaths.size()-1);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("lruWikiPaths", StringOps.strListToStr(recentPaths));
                editor.commit();
            } catch (FileNotFoundException e) {
                guiHelper.alertProblem("File %s not found", ((FolderPicker)dialog).getPath());
            } 
            catch (IOException e)
            {
                Toast.makeText(guiHelper.getActivity(), String.format("File %s can't be opened: %s", ((FolderPicker)dialog).getPath(), e.getLocalizedMessage()), Toast.LENGTH_LONG).show();
            }
            catch (WikiDataException e)
            {
                guiHelper.alertError(e.getLocalizedMessage());
            }
            // Runs whether or not the open succeeded; clearing lastSearch makes updateList query
            // the newly active wiki even if the search text is unchanged.
            lastSearch = null;
            updateShowHideUi();
            updateList();
        }
	};
	
	/**
	 * Offers the stored recent paths in the folder dialog; the same dialog is built from the
	 * options menu.
	 */
	protected final View.OnClickListener onBtnOpenWiki = new View.OnClickListener() {

		@Override
		public void onClick(View v)
		{
			ArrayList<String> paths = StringOps.strToStrList(WikiAndPadApplication.getAppPrefs().getString("lruWikiPaths", ""));
			FolderPicker mFileDialog = new FolderPicker(guiHelper.getActivity(), onOpenWiki, android.R.style.Theme, true, paths);
			mFileDialog.show();			
		}
		
	};

	protected final View.OnClickListener onBtnCreateWord = new View.OnClickListener() {

		@Override
		public void onClick(View v)
		{
			final String newWikiPageName = tfSearchWikiWord.getText().toString();
			// An empty search field cannot become a page name; any other text is requested as a
			// page through the event, whether or not it exists yet.
			if (newWikiPageName.length() == 0)
				Toast.makeText(guiHelper.getActivity(), "Can't create empty word", Toast.LENGTH_SHORT).show();
			else {
				// getActiveDocument is used without a null check; this button is shown only while
				// a wiki is open, as set by updateShowHideUi.
				getMiscEvent().cloneIt().put("request openWikiWord").put("wikiConfigPath", WikiDocument.getActiveDocument().getWikiConfigPath())
					.put("wikiPageName", newWikiPageName)
					.send();
			}
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		guiHelper = new FragmentGuiHelper<WikiWordListActivity, WikiWordListFragment>(this);
		WikiDocument wikiDoc = WikiDocument.getActiveDocument();
		// The saved state is used only if the bundle exists, contains the change count
		// (onSaveInstanceState writes it only while a wiki is open) and a wiki is active now.
		if (wikiDoc != null && savedInstanceState != null && savedInstanceState.containsKey("lastDatabaseChangeCount")) {
			// A different wiki than the one saved makes the old search, count and scroll position
			// meaningless, so only lastSearch is reset.
			if (wikiDoc.getWikiConfigPath().equals(savedInstanceState.getString("wikiConfigPath"))) {
				lastSearch = savedInstanceState.getString("lastSearch");
				lastDatabaseChangeCount = savedInstanceState.getLong("lastDatabaseChangeCount");
				lastListState = savedInstanceState.getParcelable("listState");
			} else {
				lastSearch = null;
			}
		} else {
			lastSearch = null;
		}

		listAdapter = new StringArrayListAdapter<MatchTermEntry>(guiHelper.getActivity(), R.layout.simple_list_item);
		// Rows display the entry's matchterm, while clicks and the context menu act on its
		// wikiPageName, so the visible text may differ from the opened page.
		listAdapter.setStringifier(new Stringifier<MatchTermEntry>() {

			@Override
			public String toString(MatchTermEntry mte)
			{
				return mte.matchterm;
			}
			
		});
		
		// Routes the "request clear lruWikiPaths" main event to clearLruWikiPaths, which is named
		// as a string, so that method must keep its name; onPause and onResume switch these
		// listeners off and on.
		new RichMEListener(this)
			.addEventKey("request clear lruWikiPaths")
			.setTarget(this, "clearLruWikiPaths")
			.subscribeTo(WikiAndPadApplication.getMainEvent());
		
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		guiHelper.setContentView(R.layout.wiki_word_list, inflater, container, savedInstanceState);
		
		Button btnCreateWord = (Button) guiHelper.findViewById(R.id.btnCreateWord);
		tfSearchWikiWord = (TextView) guiHelper.findViewById(R.id.tfSearchWikiWord);
		btnCreateWord.setOnClickListener(onBtnCreateWord);
		// Every edit triggers updateList, so fast typing starts several queries; results from a
		// worker that is no longer current are not applied.
		tfSearchWikiWord.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				updateList();
			}
		});
		((WikiWordListActivity)guiHelper.getActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		Button btnOpenWiki = (Button) guiHelper.findViewById(R.id.btnOpenWiki);
		btnOpenWiki.setOnClickListener(onBtnOpenWiki);
		// The clear button is wired to onCmdClearSearch by its name as a string, so renaming that
		// method would break the button.
		guiHelper.setOnClickListener(R.id.btnClearSearch, "onCmdClearSearch");
			
		ListView lv = guiHelper.getListView();
		lv.setAdapter(listAdapter);
		registerForContextMenu(lv);
		
		return guiHelper.getContentView();
	}
	
	/**
	 * Toggles between the no-wiki state (only the open button) and the open-wiki state (create
	 * button and search field).
	 */
	protected void updateShowHideUi() {
		Button btnOpenWiki = (Button) guiHelper.findViewById(R.id.btnOpenWiki);
		Button btnCreateWord = (Button) guiHelper.findViewById(R.id.btnCreateWord);
		WikiDocument wikiDoc = WikiDocument.getActiveDocument();
		if (wikiDoc == null) {
			btnOpenWiki.setVisibility(View.VISIBLE);
			btnCreateWord.setVisibility(View.GONE);
			tfSearchWikiWord.setVisibility(View.GONE);	
		} else {
			btnOpenWiki.setVisibility(View.GONE);
			btnCreateWord.setVisibility(View.VISIBLE);
			tfSearchWikiWord.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		WikiDocument wikiDoc = WikiDocument.getActiveDocument();
		// Nothing is saved while no wiki is open, which makes onCreate reset the search on the
		// next creation.
		if (wikiDoc == null) return;
		outState.putString("lastSearch", lastSearch);
		outState.putLong("lastDatabaseChangeCount", lastDatabaseChangeCount);
		outState.putString("wikiConfigPath", wikiDoc.getWikiConfigPath());
		outState.putParcelable("listState", getListView().onSaveInstanceState());
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Invalidates any running query so its result is not applied while the fragment is paused.
		listUpdate.setThread(null);
		WikiAndPadApplication.getMainEvent().setEnabledListenersByKey(this, false);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Listeners are enabled again before refreshing, and updateList may skip the query if
		// nothing changed while paused.
		WikiAndPadApplication.getMainEvent().setEnabledListenersByKey(this, true);
		updateShowHideUi();
		updateList();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.wiki_word_list, menu);	
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		MenuItem item = menu.findItem(R.id.mnCloseWiki);
		// Closing and searching need an open wiki, so both items are hidden without one.
		item.setVisible(WikiDocument.getActiveDocument() != null);
		item = menu.findItem(R.id.mnSearch);
		item.setVisible(WikiDocument.getActiveDocument() != null);
		
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intent intent;
        boolean consumed = true;
        // Preferences, search and about return false after acting, while open and close return
        // true; other ids go to the superclass.
        switch (item.getItemId()) {
            case R.id.mnPreferences:
                intent = new Intent(((WikiWordListActivity)guiHelper.getActivity()).getBaseContext(), Preferences.class);
                startActivity(intent);
                consumed = false;
                break;
            case R.id.mnSearch:
                ((WikiWordListActivity)guiHelper.getActivity()).onSearchRequested();
                consumed = false;
                break;
            case R.id.mnOpenWiki:
            {
                ArrayList<String> paths = StringOps.strToStrList(WikiAndPadApplication.getAppPrefs().getString("lruWikiPaths", ""));
                FolderPicker mFileDialog = new FolderPicker(guiHelper.getActivity(), onOpenWiki, android.R.style.Theme, true, paths);
                mFileDialog.show();
            }
            break;
            case R.id.mnCloseWiki:
                try
                {
                    // Passing a null path closes the active wiki; exceptions are ignored and the
                    // UI is refreshed either way.
                    WikiDocument.openDocument(null, true);
                } catch (FileNotFoundException e) {
                } catch (IOException | WikiDataException e)
                {}
                updateShowHideUi();
                updateList();
            break;
            case R.id.mnAbout:
            {
                intent = new Intent("android.intent.action.VIEW");
                intent.setComponent(new ComponentName(guiHelper.getActivity(), AboutActivity.class));
                startActivity(intent);
                consumed = false;
            } break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Opens the tapped entry's wikiPageName through the same event that the create button
		// uses.
		getMiscEvent().cloneIt().put("request openWikiWord").put("wikiConfigPath", WikiDocument.getActiveDocument().getWikiConfigPath())
			.put("wikiPageName", listAdapter.get(position).wikiPageName)
			.send();
	}
	
	// -----------------------------------------------------------------------------------------------------
	// Commands
	// -----------------------------------------------------------------------------------------------------
	
	public void onCmdClearSearch() {
		// Setting empty text fires the text watcher, so the list is requeried without a filter.
		tfSearchWikiWord.setText("");
		
	}
	
	// -----------------------------------------------------------------------------------------------------
	// Context Menus
	// -----------------------------------------------------------------------------------------------------
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// Only the word list gets the item context menu.
		if (v == getListView()) {
			((WikiWordListActivity)guiHelper.getActivity()).getMenuInflater().inflate(R.menu.wiki_word_listitem_context, menu);
		}
		
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		final AdapterView.AdapterContextMenuInfo info=
			(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		boolean consumed = false;

		switch (item.getItemId()) {
		case R.id.mnDeleteThis:
			final MatchTermEntry mte = listAdapter.get(info.position);
			// An entry whose page name equals the wiki name is treated as the root page and cannot
			// be deleted; rename has the same guard below.
			if (WikiDocument.getActiveDocument().getWikiName().equals(mte.wikiPageName)) {
				guiHelper.alertInfo("Delete of root page not possible");
				break;
			}
			onDelete(mte.wikiPageName);
			break;
		case R.id.mnRenameThis:
			final MatchTermEntry mte2 = listAdapter.get(info.position);
			if (WikiDocument.getActiveDocument().getWikiName().equals(mte2.wikiPageName)) {
				guiHelper.alertInfo("Rename of root page not supported");
				break;
			}
			onRename(mte2.wikiPageName);
			break;
		default:
			consumed = super.onContextItemSelected(item);
			break;
		}
		return consumed;
	}
	
	/**
	 * Asks for a new name in a text field prefilled with the current one, then renames through the
	 * active document and refreshes the list.
	 */
	public void onRename(String wikiPageName) {
		AlertDialog.Builder alert = new AlertDialog.Builder(guiHelper.getActivity());
		final String wikiPageName_ = wikiPageName;
		alert.setTitle("Rename " + wikiPageName);

		final EditText input = new EditText(guiHelper.getActivity());
		input.setText(wikiPageName);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		alert.setView(input);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			String toWord = input.getText().toString();
			// An empty new name is refused and no rename is attempted.
			if (toWord.length() == 0) {
				guiHelper.alertInfo("Can't rename to empty string");
				dialog.dismiss();
			} else {
				try
				{
					WikiDocument.getActiveDocument().renameWikiWord(wikiPageName_, toWord, false);
					updateList();
				} catch (DbWriteAccessException e)
				{
					guiHelper.alertInfo("Can't rename, the wiki can't be written");
				} catch (WikiDataException e)
				{
					// A WikiDataException is reported as a clash with an existing word.
					guiHelper.alertInfo("Can't rename to existing wikiword");
					dialog.dismiss();
				}
			}
		  }
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		    dialog.dismiss();
		  }
		});

		alert.show();
	}
	
	/**
	 * Asks for confirmation, then deletes the page; on a write or data error the exception is only
	 * logged and the list is not refreshed.
	 */
	public void onDelete(String wikiPageName) {
		AlertDialog.Builder alert = new AlertDialog.Builder(guiHelper.getActivity());
		final String wikiPageName_ = wikiPageName;
		alert.setTitle("Delete " + wikiPageName);
		
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try
				{
					WikiDocument.getActiveDocument().getWikiPage(wikiPageName_).deletePage(true);
					updateList();
				} catch (DbWriteAccessException e)
				{
					TheExceptionHandler.logException(e);
				} catch (WikiDataException e)
				{
					TheExceptionHandler.logException(e);
				}
			}
		});
		
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) {
			    dialog.dismiss();
			  }
			});
		
		alert.show();		
	}
	
	/**
	 * Empties the recent-wiki list; commit writes it before returning, so the next open dialog
	 * shows no paths.
	 */
	public void clearLruWikiPaths() {
		SharedPreferences prefs = WikiAndPadApplication.getAppPrefs();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("lruWikiPaths", "");
		editor.commit();
	}
	
	
	
	// -----------------------------------------------------------------------------------------------------
	// Misc
	// -----------------------------------------------------------------------------------------------------

	protected MiscEvent miscEvent = new MiscEvent(this);
	
	@Override
	public MiscEvent getMiscEvent()
	{
		// Returns one shared event; senders call cloneIt() before adding keys, so each request
		// starts from the shared event.
		return miscEvent;
	}

}
