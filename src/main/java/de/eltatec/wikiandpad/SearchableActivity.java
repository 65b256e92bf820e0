/*
 * Runs a wiki search for the "query" extra and lists each hit as a row with the page name and a
 * text snippet, with the matched text in bold. onCreate checks for an active document and a
 * non-empty query and prepares the search operation. onResume calls updateList, which runs the
 * search on a background thread held by listUpdate and builds ListEntry snippets from each page's
 * live text. The worker checks listUpdate.isValidThread() between steps and hands its list to
 * populateList on the UI thread only if the check still passes. onPause calls setThread(null) on
 * the holder, and tapping a row opens the edit activity for that match.
 */
package de.eltatec.wikiandpad;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.eltatec.wikiandpad.alphabeta.R;
import de.eltatec.wikiandpad.db.DbReadAccessException;
import de.eltatec.wikiandpad.db.MatchTermEntry;
import de.eltatec.wikiandpad.utils.ui.ActivityGuiHelper;
import de.eltatec.wikiandpad.utils.NotCurrentThreadException;
import de.eltatec.wikiandpad.utils.StringOps;
import de.eltatec.wikiandpad.utils.ThreadHolder;

import java.util.ArrayList;
import java.util.List;

public class SearchableActivity extends ListActivity
{
	/**
	 * Shared adapter over an empty list, created in onCreate and reused by populateList whenever
	 * there is nothing to show.
	 */
	protected SearchListAdapter EMPTY_ARR_ADAPTER;

	protected ActivityGuiHelper guiHelper;
	protected SearchAndReplaceOperation sarOp;
	
	protected ThreadHolder listUpdate = new ThreadHolder();
	/**
	 * The list behind the current adapter; onListItemClick indexes it by row position, so it is
	 * always set together with the adapter in populateList.
	 */
	protected List<ListEntry> listContent = null;
	
	/**
	 * Shows the "searching" indicator; populateList hides it again once a result, or null,
	 * arrives.
	 */
	public synchronized void showSearching()
	{
		findViewById(R.id.tvSearching).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Stores the list for clicks, hides the indicator and installs an adapter; null and empty
	 * lists both get the shared empty adapter.
	 */
	public synchronized void populateList(List<ListEntry> listContent)
	{
		this.listContent = listContent;
		findViewById(R.id.tvSearching).setVisibility(View.GONE);
		
		// Adapter erzeugen
		SearchListAdapter arrAdapt;
		if (listContent == null || listContent.size() == 0)
		{
			arrAdapt = EMPTY_ARR_ADAPTER;
		}
		else
		{
			arrAdapt = new SearchListAdapter(this, R.layout.searchresult_list_item, listContent);
		}
		
		ListView lv = getListView();
		// Saving and restoring the ListView state around setAdapter keeps the scroll position when
		// the results are replaced.
		Parcelable p = lv.onSaveInstanceState();
		lv.setAdapter(arrAdapt);
		lv.onRestoreInstanceState(p);
	}

	/**
	 * Without an active document it clears the holder's thread and shows an empty list at once;
	 * otherwise it prepares a worker, shows the indicator and starts it.
	 */
	public synchronized void updateList()
	{
		final WikiDocument wikiDoc = WikiDocument.getActiveDocument();
		
		if (wikiDoc == null)
		{
			listUpdate.setThread(null);
			populateList(null);

			return;
		}
				
		listUpdate.prepare(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The search can take long, so validity is checked right after it and again
					// before each match is processed.
					List<MatchTermEntry> table = wikiDoc.searchWiki(sarOp);
					
					if (!listUpdate.isValidThread())
					{
						return;
					}

					final List<ListEntry> result = new ArrayList<>(table.size());
					
					for (MatchTermEntry mte : table)
					{
						if (!listUpdate.isValidThread())
						{
							return;
						}

						// The snippet starts up to 20 characters before the match, clamped at 0:
						// firstcharpos 12 gives 0, firstcharpos 50 gives 30.
						int beforePos = mte.firstcharpos - 20;
						if (beforePos < 0) beforePos = 0;
						
						WikiPage page = wikiDoc.getWikiPage(mte.wikiPageName);
						String content = page.getLiveText();
						
						// Pages with empty live text, or edited to end before the match since it
						// was found, produce no entry, so result can be shorter than table.
						if (!StringOps.isEmpty(content) && mte.firstcharpos + mte.charlength <= content.length())
						{	
							int lastPos = mte.firstcharpos + mte.charlength;
							// The snippet ends up to 30 characters after the match, clamped to the
							// text length: length 100, firstcharpos 90, charlength 5 gives lastPos
							// 95 and afterPos 125, cut to 100.
							int afterPos = lastPos + 30;
							if (afterPos > content.length()) afterPos = content.length();
							
							ListEntry le = new ListEntry(
									mte,
									page.getWikiPageName(),
									content.substring(beforePos, mte.firstcharpos),
									content.substring(mte.firstcharpos, lastPos),
									content.substring(lastPos, afterPos));
							
							result.add(le);
						}
					}
					
					if (!listUpdate.isValidThread())
					{
						return;
					}
					
					// The worker thread is captured here because inside the UI runnable
					// Thread.currentThread() would return the UI thread.
					final Thread listThread = Thread.currentThread();
					
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// Results are dropped if another search has replaced this thread in
							// the holder, or if it was cleared in the meantime.
							if (listUpdate.isValidThread(listThread))
							{
								populateList(result);
							}
						}
					});
				}
				catch (NotCurrentThreadException ex)
				{
					// The search was stopped from within; nothing is shown and no alert is raised.
					return;
				}
				catch (DbReadAccessException ex)
				{
					// A read failure is reported on the UI thread with an alert and an empty list,
					// but only if this worker is still the current one.
					final Thread listThread = Thread.currentThread();
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (listUpdate.isValidThread(listThread))
							{
								guiHelper.alertProblem("Can't read the wiki");
								populateList(null);
							}
						}
					});
				}
			}
		});
		
		// The indicator is shown before the worker starts, so a fast result hides it and leaves it
		// hidden rather than the other way round.
		showSearching();
		listUpdate.start();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();

		// Hintergrund-Aktualisierung stoppen
		listUpdate.setThread(null);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Each resume reruns the search, so snippets reflect page text edited while this activity
		// was in the background.
		updateList();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final WikiDocument wikiDoc = WikiDocument.getActiveDocument();
		
		Intent intent = getIntent();
		
		// A missing document or query ends the activity before setContentView, so no layout is
		// ever set in those cases.
		if (wikiDoc == null)
		{
			Toast.makeText(this, String.format("No open wiki"), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		String searchStr = intent.getStringExtra("query");
		
		// A null or empty "query" extra counts as an invalid search.
		if (!StringOps.notEmpty(searchStr))
		{
			Toast.makeText(this, String.format("Invalid search"), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// Suche vorbereiten
		sarOp = new SearchAndReplaceOperation();
		sarOp.searchStr = searchStr;
		// prepare() is called once here, before any searchWiki call made by updateList.
		sarOp.prepare();
		
		EMPTY_ARR_ADAPTER = new SearchListAdapter(this, R.layout.searchresult_list_item, new ArrayList<ListEntry>());
		
		setContentView(R.layout.searchable_list);
		
		guiHelper = new ActivityGuiHelper(this);
		// The back button is bound to onCmdBack by the method's name given as a string.
		guiHelper.setOnClickListener(R.id.btnBack, "onCmdBack");
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		Intent intent = new Intent(Intent.ACTION_EDIT);
		
		intent.setComponent(new ComponentName(
				this, WikiWordEditActivity.class));
		// Position indexes listContent, which is the same list the current adapter was built from.
		intent.putExtra("wikiPageName", listContent.get(position).target.wikiPageName);
		intent.putExtra("matchTermEntry", listContent.get(position).target.createBundle());
		
		startActivity(intent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.wiki_search, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem item = menu.findItem(R.id.mnSearch);
		// Searching from the menu is offered only while a wiki document is open.
		item.setVisible(WikiDocument.getActiveDocument() != null);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    switch (item.getItemId())
	    {
		case R.id.mnPreferences:
			Intent intent = new Intent(getBaseContext(), Preferences.class);
			startActivity(intent);

			return false;

		case R.id.mnSearch:
			onSearchRequested();
	    	return false;
	        
        default:
        	return super.onOptionsItemSelected(item);
	    }
	}

	public void onCmdBack()
	{
		finish();
	}
	
	/**
	 * getView inflates a new row for every call and never reuses convertView.
	 */
	protected static class SearchListAdapter extends ArrayAdapter<ListEntry>
	{
		public SearchListAdapter(Context context, int textViewResourceId)
		{
			super(context, textViewResourceId);
		}

		public SearchListAdapter(Context context, int textViewResourceId, List<ListEntry> objects)
		{
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View result = View.inflate(getContext(), R.layout.searchresult_list_item, null);
			
			// Eintrag selbst
			ListEntry entry = getItem(position);

			// Titel
			TextView tv = (TextView)result.findViewById(R.id.text1);
			tv.setText(entry.title);
			
			// Textausschnitte
			tv = (TextView)result.findViewById(R.id.text2);
			// The three parts are joined and the match is bolded by offset: before "abc" and
			// highlight "xy" bold characters 3 to 5.
			tv.setText(entry.before + entry.highlight + entry.after);
			
			// Hervorhebung
			((Spannable)tv.getText()).setSpan(
					new StyleSpan(Typeface.BOLD),
					entry.before.length(),
					entry.before.length() + entry.highlight.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			
			return result;
		}
	}
	
	
	/**
	 * One result row: the match it came from, the page title, and the snippet split into text
	 * before, the match itself, and text after.
	 */
	protected static class ListEntry
	{
		public MatchTermEntry target;
		public String title;
		
		public String before;
		public String highlight;
		public String after;
		
		public ListEntry(
				MatchTermEntry target,
				String title,
				String before,
				String highlight,
				String after)
		{
			this.target = target;
			this.title = title;
			this.before = before;
			this.highlight = highlight;
			this.after = after;
		}
	}
}
