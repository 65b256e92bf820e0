/*
 * Shows the wiki words of the active WikiDocument as a list filtered by the search box text, and
 * lets the user open, create, rename or delete pages and open or close a wiki. updateList is
 * called from onResume, on every search text change and after rename, delete, open and close;
 * unless its result would be unchanged, it runs the match-term query on a background thread held
 * by listUpdate and posts the result to the UI thread, where populateList swaps the adapter.
 * lastSearch, lastDatabaseChangeCount and the list scroll state go into the saved-state bundle and
 * are restored in onCreate only when the same wiki config path is still open. listContent is kept
 * in the same order as the displayed words, so click and context-menu positions index straight
 * into it.
 */
package de.eltatec.wikiandpad;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.eltatec.wikiandpad.alphabeta.R;
import de.eltatec.wikiandpad.db.DbWriteAccessException;
import de.eltatec.wikiandpad.db.MatchTermEntry;
import de.eltatec.wikiandpad.db.WikiDataException;
import de.eltatec.wikiandpad.utils.ui.ActivityGuiHelper;
import de.eltatec.wikiandpad.utils.ThreadHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.folder.FolderPicker;

public class WikiWordListActivity extends ListActivity {
	/**
	 * Shared adapter with no rows, used whenever there is nothing to show; it needs the activity
	 * as context, so it is built in onCreate and populateList must not run before that.
	 */
	protected ArrayAdapter<String> EMPTY_ARR_ADAPTER; // created in OnCreate
	
	protected ActivityGuiHelper guiHelper;
	protected TextView tfSearchWikiWord;
	/**
	 * Holds the background search thread; its isValidThread checks decide whether a finished query
	 * may still publish its result.
	 */
	protected ThreadHolder listUpdate = new ThreadHolder();
	/**
	 * Entries behind the displayed rows, in the same order because the word list is built by
	 * iterating this list. It is null before the first result and when no wiki is open.
	 */
	protected List<MatchTermEntry> listContent = null;
	/**
	 * Together with lastDatabaseChangeCount, this is the key for the up-to-date test in
	 * updateList; setting it to null forces a new query.
	 */
	protected String lastSearch = null;
	protected long lastDatabaseChangeCount;
	/**
	 * Scroll and selection state taken from the saved bundle, applied once by the next
	 * populateList and then dropped.
	 */
	protected Parcelable lastListState = null;
	
	public synchronized void showSearching() {
		TextView tvSearching = (TextView) findViewById(R.id.tvSearching);
		tvSearching.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Runs on the UI thread, either directly or through runOnUiThread. Null or empty content
	 * selects EMPTY_ARR_ADAPTER, so words may be null in that case, as updateList passes when no
	 * wiki is open.
	 */
	public synchronized void populateList(List<String> words, List<MatchTermEntry> listContent, boolean keepListState) {
		this.listContent = listContent;
		
		TextView tvSearching = (TextView) findViewById(R.id.tvSearching);
		tvSearching.setVisibility(View.GONE);
		
		ArrayAdapter<String> arrAdapt;
		if (listContent == null  ||  listContent.size() == 0)
			arrAdapt = EMPTY_ARR_ADAPTER;
		else
			arrAdapt = new ArrayAdapter<String>(this, R.layout.simple_list_item, words);
		
		getListView().setAdapter(arrAdapt);
		
		// Restored after setAdapter so the saved position applies to the new rows. It is cleared
		// so that later refreshes don't jump back to the old position.
		if (lastListState != null) {
			getListView().onRestoreInstanceState(lastListState);
			lastListState = null;
		}
	}	
	
	public synchronized void updateList() {
		final WikiDocument wikiDoc = WikiDocument.getActiveDocument();
		
		TextView tvWordlistHeader = (TextView)findViewById(R.id.tvWordlistHeader);

		if (wikiDoc == null) {
			// Clears the holder before showing the empty list, so no stale search thread stays
			// registered for a closed wiki.
			listUpdate.setThread(null);
			populateList(null, null, false);
			tvWordlistHeader.setText("Wordlist");
		} else {			
			tvWordlistHeader.setText("Wordlist of " + wikiDoc.getWikiName());

			final String search = tfSearchWikiWord.getText().toString();
			final boolean keepState;
			
			// Example: the search is still "Foo", the change count is unchanged and listContent is
			// filled, so the method returns without a query. After onCreate restores lastSearch
			// from a bundle, listContent is still null, so the query runs again with keepState
			// true.
			if (search.equals(lastSearch)  &&  wikiDoc.isSameDatabaseChangeCount(lastDatabaseChangeCount)) {
				if (listContent != null)
					return; // already up to date
				
				keepState = true;
			} else
				keepState = false;
			
			listUpdate.prepare(new Runnable() {
				@Override
				public void run() {
					// in other thread
					final List<MatchTermEntry> table = wikiDoc.getWikiWordMatchTermsWith(search, "", false);
					// Validity is checked again after the copy, and once more on the UI thread, so
					// a result that has been replaced in the meantime is dropped at the earliest
					// point.
					if (listUpdate.isValidThread()) {
						// copy list of wiki words
						final List<String> words = new ArrayList<String>(table.size());
						for (MatchTermEntry mte : table) 
							words.add(mte.matchterm);
						
						if (listUpdate.isValidThread()) {
							// Captured here because inside the posted runnable
							// Thread.currentThread() would be the UI thread.
							// isValidThread(listThread) compares against this worker.
							final Thread listThread = Thread.currentThread();
							WikiWordListActivity.this.runOnUiThread(new Runnable() { // call on UI thread
								@Override
								public void run() {
									if (listUpdate.isValidThread(listThread)) {
										// The cache key is written only when the result is
										// actually applied. A dropped result therefore never marks
										// stale content as current.
										lastSearch = search;
										lastDatabaseChangeCount = wikiDoc.getDatabaseChangeCount();	
										populateList(words, table, keepState);
									}
								}
							});
						}						
					}
				}
			});
			// The indicator is shown before the thread starts; populateList hides it again when
			// the result arrives.
			showSearching();
			listUpdate.start();
		}
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// use last search when restored from saved state and the same wiki is still open
		WikiDocument wikiDoc = WikiDocument.getActiveDocument();
		// The "lastDatabaseChangeCount" key exists only when a wiki was open at save time. State
		// is restored only if the same config path is open now; otherwise a null lastSearch forces
		// a fresh query.
		if (wikiDoc == null  
				||  savedInstanceState == null  ||  !savedInstanceState.containsKey("lastDatabaseChangeCount"))
			lastSearch = null;
		else if (wikiDoc.getWikiConfigPath().equals(savedInstanceState.getString("wikiConfigPath"))) {
			lastSearch = savedInstanceState.getString("lastSearch");
			lastDatabaseChangeCount = savedInstanceState.getLong("lastDatabaseChangeCount");
			lastListState = savedInstanceState.getParcelable("listState");
		} else
			lastSearch = null;

		// Must exist before any populateList call, including the one triggered from onResume.
		EMPTY_ARR_ADAPTER = new ArrayAdapter<String>(this, R.layout.simple_list_item, new ArrayList<String>());
		
		setContentView(R.layout.wiki_word_list);
		guiHelper = new ActivityGuiHelper(this);

		// setup controls
		Button btnCreateWord = (Button) findViewById(R.id.btnCreateWord);
		tfSearchWikiWord = (TextView) findViewById(R.id.tfSearchWikiWord);
		
		// click on button "Create Word"
		btnCreateWord.setOnClickListener(onBtnCreateWord);
		
		// update search whenever the searchbox text changes
		tfSearchWikiWord.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				updateList();    
			}
		});
		
		// click on button "Open Wiki"
		Button btnOpenWiki = (Button) findViewById(R.id.btnOpenWiki);
		btnOpenWiki.setOnClickListener(onBtnOpenWiki);

		// Lets a long press on a list row build the menu in onCreateContextMenu.
		registerForContextMenu(getListView());
	}

	/**
	 * Open Wiki is shown only without a wiki; Create Word and the search box are shown only while
	 * one is open.
	 */
	protected void updateShowHideUi() {
		Button btnOpenWiki = (Button) findViewById(R.id.btnOpenWiki);
		Button btnCreateWord = (Button) findViewById(R.id.btnCreateWord);
		
		WikiDocument wikiDoc = WikiDocument.getActiveDocument();
		if (wikiDoc == null) {
			btnOpenWiki.setVisibility(View.VISIBLE);
			btnCreateWord  .setVisibility(View.GONE);
			tfSearchWikiWord            .setVisibility(View.GONE);
		} else {
			btnOpenWiki.setVisibility(View.GONE);
			btnCreateWord  .setVisibility(View.VISIBLE);
			tfSearchWikiWord            .setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keys are written only while a wiki is active; onCreate tests for
		// "lastDatabaseChangeCount" to tell whether they exist.
		super.onSaveInstanceState(outState);
		WikiDocument wikiDoc = WikiDocument.getActiveDocument();
		if (wikiDoc != null) {
			outState.putString("lastSearch", lastSearch);
			outState.putLong("lastDatabaseChangeCount", lastDatabaseChangeCount);
			outState.putString("wikiConfigPath", wikiDoc.getWikiConfigPath());
			outState.putParcelable("listState", getListView().onSaveInstanceState());
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();      
		// Clears the holder while the activity is in the background; onResume calls updateList
		// again to start a new query.
		listUpdate.setThread(null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Controls are made visible or hidden before the list is refreshed for the same active
		// document.
		updateShowHideUi();
		updateList();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.wiki_word_list, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {
		MenuItem item;
		item = menu.findItem(R.id.mnCloseWiki);
		// Close and search are offered only while a wiki is open.
		item.setVisible(WikiDocument.getActiveDocument() != null);
		item = menu.findItem(R.id.mnSearch);
		item.setVisible(WikiDocument.getActiveDocument() != null);
		return true;
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.mnPreferences:
			Intent intentPref = new Intent(getBaseContext(), Preferences.class);
			startActivity(intentPref);
			return false;
		case R.id.mnSearch:
			onSearchRequested();
			return false;
		case R.id.mnOpenWiki:
			FolderPicker mFileDialog = new FolderPicker(this, onOpenWiki, android.R.style.Theme, true);
			mFileDialog.show();
			return true;
		case R.id.mnCloseWiki:
			try {
				// Opening null closes the current wiki. Exceptions are ignored, and the UI is
				// refreshed either way.
				WikiDocument.openDocument(null, true);
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			} catch (WikiDataException e) {}

			updateShowHideUi();
			updateList();
			return true;
		case R.id.mnAbout:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setComponent(new ComponentName(this, AboutActivity.class));
			startActivity(intent);
			return false;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setComponent(new ComponentName(this, WikiWordEditActivity.class));
		// The position indexes listContent directly, which relies on it matching the adapter's
		// word order.
		intent.putExtra("wikiPageName", listContent.get(position).wikiPageName);
		startActivity(intent);
	}
	
	@Override
	  public void onCreateContextMenu(ContextMenu menu, View v,	ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    if (v == getListView()) {
	      MenuInflater inflater = getMenuInflater();
	      inflater.inflate(R.menu.wiki_word_listitem_context, menu);
	    }
	  }
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	  AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	  
	  MatchTermEntry mte;
	  switch (item.getItemId()) {
		  case R.id.mnRenameThis:		
			mte = listContent.get(info.position);
			// The root page is the one whose name equals the wiki name; rename and delete are
			// refused for it.
			if (WikiDocument.getActiveDocument().getWikiName().equals(mte.wikiPageName))
			  Toast.makeText(this, "Rename of root page not supported", Toast.LENGTH_SHORT).show();
			else
			  onRename(mte.wikiPageName);
			break;
		  case R.id.mnDeleteThis:
			mte = listContent.get(info.position);
			if (WikiDocument.getActiveDocument().getWikiName().equals(mte.wikiPageName))
			  Toast.makeText(this, "Delete of root page not possible", Toast.LENGTH_SHORT).show();
			else
			  onDelete(mte.wikiPageName);
			break;
		  default:
	        return super.onContextItemSelected(item);
	  }
	  return false;
	}
	
	public void onRename(final String wikiPageName) {
	  // pop up prompt for input
	  AlertDialog.Builder alert = new AlertDialog.Builder(this);
	
	  alert.setTitle("Rename " + wikiPageName);
	
	  // Set an EditText view to get user input 
	  final EditText input = new EditText(this);
	  input.setText(wikiPageName);
	  input.setInputType(InputType.TYPE_CLASS_TEXT);
	  alert.setView(input);
	
	  alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		  String toWord = input.getText().toString();
		  // An empty name is rejected with a toast before renameWikiWord is called.
		  if (toWord.length() == 0) {
			Toast.makeText(WikiWordListActivity.this, "Can't rename to empty string", Toast.LENGTH_SHORT).show();
			dialog.dismiss();
		  } else
			try {
			  // The list is refreshed only after a successful rename. A write-access failure shows
			  // a toast, and an existing target name is reported as a WikiDataException.
			  WikiDocument.getActiveDocument().renameWikiWord(wikiPageName, toWord, false);
			  updateList();
			} catch (DbWriteAccessException e) {
			  Toast.makeText(WikiWordListActivity.this, "Can't rename, the wiki can't be written", Toast.LENGTH_SHORT).show();
			} catch (WikiDataException e) {
			  Toast.makeText(WikiWordListActivity.this, "Can't rename to existing wikiword", Toast.LENGTH_SHORT).show();
			  dialog.dismiss();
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
	
	public void onDelete(final String wikiPageName) {
	  // pop up confirm delete prompt
	  AlertDialog.Builder alert = new AlertDialog.Builder(this);
	
	  alert.setTitle("Delete " + wikiPageName);
	
	  alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		  try {
			// Failures are only logged; on failure the list is not refreshed.
			WikiDocument.getActiveDocument().getWikiPage(wikiPageName).deletePage(true);
			updateList();
		  } catch (DbWriteAccessException e) {
			TheExceptionHandler.logException(e);
		  } catch (WikiDataException e) {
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
	
	protected final View.OnClickListener onBtnCreateWord = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The search box text becomes the page name passed to the edit activity, under the
			// same extra key that onListItemClick uses.
			String newWikiPageName = tfSearchWikiWord.getText().toString();
			
			if (newWikiPageName.length() == 0)
				Toast.makeText(WikiWordListActivity.this, "Can't create empty word", Toast.LENGTH_SHORT).show();
			else {
  			Intent intent = new Intent(Intent.ACTION_EDIT);
  			intent.setComponent(new ComponentName(WikiWordListActivity.this, WikiWordEditActivity.class));
  			intent.putExtra("wikiPageName", newWikiPageName);
  			startActivity(intent);
			}
		}
	};
	
	protected final View.OnClickListener onBtnOpenWiki = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    FolderPicker mFileDialog = new FolderPicker(WikiWordListActivity.this, onOpenWiki, android.R.style.Theme, true);
		    mFileDialog.show();
		}
	};
	
	protected final DialogInterface.OnClickListener onOpenWiki = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		    try {
		    	// The path chosen in the FolderPicker is made absolute before the document is
		    	// opened.
		    	String path = ((FolderPicker)dialog).getPath();
		    	WikiDocument.openDocument(new File(path).getAbsolutePath());
		    } catch (FileNotFoundException e) {
		    	guiHelper.alertProblem("File %s not found", ((FolderPicker)dialog).getPath());
		    } catch (IOException e) {
		      Toast.makeText(WikiWordListActivity.this, String.format("File %s can't be opened: %s", ((FolderPicker)dialog).getPath(), e.getLocalizedMessage()), Toast.LENGTH_LONG).show();
		    } catch (WikiDataException e) {
		    	guiHelper.alertError(e.getLocalizedMessage());
		    }

		    // Reset whether or not opening succeeded, so the next updateList runs a query even if
		    // the search text and change count happen to match.
		    lastSearch = null;		    
		    updateShowHideUi();
			updateList();
		}		
	};
}
