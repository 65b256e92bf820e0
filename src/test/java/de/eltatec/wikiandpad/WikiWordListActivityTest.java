/*
 * Drives the wiki word list screen under Robolectric against a real empty wiki that is built on
 * disk in a fresh temporary folder before each test. Each test starts the activity, acts through
 * buttons, menus and dialogs as a user would, then checks header text, view visibility, toasts,
 * files and the listed words. The list fills in a background update, so list checks go through
 * assertListed, which runs the main looper until the adapter matches or about five seconds pass.
 * After each test the document is reopened with null so that no wiki stays active into the next
 * test.
 */
package de.eltatec.wikiandpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.eltatec.wikiandpad.alphabeta.R;
import de.eltatec.wikiandpad.stubs.EmptyWiki;
import de.eltatec.wikiandpad.utils.StringOps;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.folder.FolderPicker;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WikiWordListActivityTest {
	/**
	 * Each test gets its own root folder; the wiki's data folder lives there, so page files are
	 * checked as paths relative to it, such as data/Alpha.wiki.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File wikiFile;

	@Before
	public void makeWiki() {
		wikiFile = EmptyWiki.create(tmp.getRoot(), "TestWiki");
	}

	@After
	public void closeWiki() throws Exception {
		WikiDocument.openDocument(null, true);
	}

	/** Opens the wiki and stores the pages, each with the text "Text of <page>". */
	private void openWithPages(String... pages) throws Exception {
		// Opening here also makes the wiki the active one, which is why an activity started
		// afterwards lists these pages without going through the picker.
		WikiDocument doc = WikiDocument.openDocument(wikiFile.getAbsolutePath());
		for (String page : pages)
			doc.getWikiPage(page).writeToDatabase("Text of " + page, true);
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls at most 500 times with 10 ms sleeps, about five seconds, running pending
		// main-thread work between checks; on timeout it returns quietly, so callers assert
		// afterwards themselves.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}

	private static List<String> listed(WikiWordListActivity activity) {
		List<String> result = new ArrayList<String>();
		ListAdapter adapter = activity.getListView().getAdapter();
		// The adapter is null until the first list update; the result is then empty, which matches
		// assertListed called with no words.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			result.add((String)adapter.getItem(i));
		return result;
	}

	/** Waits for the background list update to show the words. */
	private static void assertListed(final WikiWordListActivity activity, String... words) throws Exception {
		final List<String> expected = Arrays.asList(words);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The comparison includes order, so the expected words must be given in the
				// adapter's order, which the tests give alphabetically.
				return expected.equals(listed(activity));
			}
		});
		// Repeats the check after waiting so that a timeout fails with both lists shown.
		assertEquals(expected, listed(activity));
	}

	private static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	private static void search(Activity activity, String text) {
		((EditText)activity.findViewById(R.id.tfSearchWikiWord)).setText(text);
	}

	/** In the picker, goes up and into folders as a user does and chooses the file. */
	private static void choose(File target) {
		FolderPicker picker = (FolderPicker)ShadowDialog.getLatestDialog();
		ListView folders = (ListView)picker.findViewById(R.id.folders);
		TextView current = (TextView)picker.findViewById(R.id.current_folder);
		String path = target.getAbsolutePath();
		// Clicks entry 0 (the parent folder) while the shown folder is not a prefix of the target.
		// Forcing one trailing slash keeps "/tmp/ab" from counting as inside "/tmp/a"; the root
		// "/" stays "/", and every absolute path starts with it, so the loop ends there at the
		// latest.
		while (!path.startsWith(current.getText().toString().replaceAll("/?$", "/")))
			folders.performItemClick(null, 0, 0); // ".."
		// Then descends one path part per click; clicking a file shows its full path, which ends
		// the loop.
		while (!path.equals(current.getText().toString())) {
			String folder = current.getText().toString().replaceAll("/?$", "/");
			// Example: shown "/tmp/x", target "/tmp/x/w/TestWiki.wiki": folder becomes "/tmp/x/"
			// and next becomes "/tmp/x/w".
			String next = folder + path.substring(folder.length()).split("/")[0];
			int i = 0;
			// Linear search with no bound: an entry that is not listed runs past the adapter's end
			// and throws.
			while (!((File)folders.getAdapter().getItem(i)).getPath().equals(next))
				i++;
			folders.performItemClick(null, i, i);
		}
	}

	private static void pressOk() {
		// The OK handler calls the listener and dismisses the dialog; idling then runs any work
		// the listener posted.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Long-presses the list entry and picks the context menu item titled so. */
	private static void contextMenuItem(WikiWordListActivity activity, String word, String title) {
		ListView lv = activity.getListView();
		// The list gets no layout pass here, so measuring and laying it out at a fixed 480 by 2000
		// pixels creates the row views; getChildAt then works only while every row up to the word
		// fits on that height without scrolling.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 2000);
		lv.getChildAt(listed(activity).indexOf(word)).performLongClick();
		ShadowLooper.idleMainLooper();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = menu.getListView().getAdapter();
		int i = 0;
		// Finds the context menu item by its title; like the picker search, it has no bound and
		// throws if the title is absent.
		while (!title.equals(((MenuItem)items.getItem(i)).getTitle().toString()))
			i++;
		shadowOf(menu).clickOnItem(i);
		ShadowLooper.idleMainLooper();
	}

	/** Types the name into the rename dialog and presses OK. */
	private static void renameTo(String name) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText)shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void startShowsOnlyOpenWiki() {
		// setup takes the activity through create, start and resume.
		WikiWordListActivity activity = Robolectric.buildActivity(WikiWordListActivity.class).setup().get();

		assertEquals("Wordlist", ((TextView)activity.findViewById(R.id.tvWordlistHeader)).getText().toString());
		assertEquals(View.VISIBLE, visibility(activity, R.id.btnOpenWiki));
		assertEquals(View.GONE, visibility(activity, R.id.tfSearchWikiWord));
		assertEquals(View.GONE, visibility(activity, R.id.btnCreateWord));
	}

	@Test
	public void openWikiThroughPickerListsItsPages() throws Exception {
		openWithPages("TestWiki", "Beta", "Alpha");
		// Closes the wiki again so the activity starts with none open and must open it through the
		// picker.
		WikiDocument.openDocument(null, true);
		WikiWordListActivity activity = Robolectric.buildActivity(WikiWordListActivity.class).setup().get();

		activity.findViewById(R.id.btnOpenWiki).performClick();
		choose(wikiFile);
		pressOk();

		assertEquals("Wordlist of TestWiki", ((TextView)activity.findViewById(R.id.tvWordlistHeader)).getText().toString());
		assertEquals(View.GONE, visibility(activity, R.id.btnOpenWiki));
		assertEquals(View.VISIBLE, visibility(activity, R.id.btnCreateWord));
		assertListed(activity, "Alpha", "Beta", "TestWiki");
	}

	@Test
	public void openErrorsAreShown() throws Exception {
		WikiWordListActivity activity = Robolectric.buildActivity(WikiWordListActivity.class).setup().get();

		// the file goes away while the picker shows it
		File gone = EmptyWiki.create(tmp.newFolder("gone"), "Gone");
		activity.findViewById(R.id.btnOpenWiki).performClick();
		choose(gone);
		// The file is deleted after it is chosen but before OK, so the picker hands over a path
		// that no longer exists.
		gone.delete();
		pressOk();
		assertEquals(String.format("File %s not found", gone.getAbsolutePath()), ShadowToast.getTextOfLatestToast());

		// a database of an unsupported version
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(tmp.getRoot(), "data/wikiovw.sli").getPath(), null, 0);
		db.execSQL("update settings set value = ? where key = ?", new Object[] {"7", "writecompatver"});
		db.close();
		activity.findViewById(R.id.btnOpenWiki).performClick();
		choose(wikiFile);
		pressOk();
		assertEquals("Database version 7 not supported",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// After a failed open the open button stays visible.
		assertEquals(View.VISIBLE, visibility(activity, R.id.btnOpenWiki));
	}

	@Test
	public void searchBoxFiltersCaseInsensitively() throws Exception {
		openWithPages("Apple", "Banana", "Pineapple");
		WikiWordListActivity activity = Robolectric.buildActivity(WikiWordListActivity.class).setup().get();
		assertListed(activity, "Apple", "Banana", "Pineapple");

		// "APP" matches both "Apple" and "Pineapple" whatever the case, but not "Banana".
		search(activity, "APP");

		assertListed(activity, "Apple", "Pineapple");
	}

	@Test
	public void closeWikiEmptiesList() throws Exception {
		openWithPages("Alpha");
		WikiWordListActivity activity = Robolectric.buildActivity(WikiWordListActivity.class).setup().get();
		assertListed(activity, "Alpha");

		shadowOf(activity).clickMenuItem(R.id.mnCloseWiki);

		assertListed(activity);
		assertEquals(View.VISIBLE, visibility(activity, R.id.btnOpenWiki));
		assertEquals("Wordlist", ((TextView)activity.findViewById(R.id.tvWordlistHeader)).getText().toString());
	}

	@Test
	public void createWordEditsAndStoresNewPage() throws Exception {
		openWithPages("Alpha");
		ActivityController<WikiWordListActivity> list = Robolectric.buildActivity(WikiWordListActivity.class).setup();
		WikiWordListActivity activity = list.get();

		activity.findViewById(R.id.btnCreateWord).performClick();
		// The search box is still empty here, so there is no word name to create.
		assertEquals("Can't create empty word", ShadowToast.getTextOfLatestToast());

		// The search text becomes the name of the new word.
		search(activity, "NewPage");
		activity.findViewById(R.id.btnCreateWord).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The list is paused before the editor starts, as it would be on a device, and resumed
		// only after the editor is gone.
		list.pause();
		ActivityController<WikiWordEditActivity> editor = Robolectric.buildActivity(WikiWordEditActivity.class, intent).setup();
		assertEquals("Edit NewPage", editor.get().getTitle().toString());
		((EditText)editor.get().findViewById(R.id.edWikiWordContent)).setText("New text");
		// Tearing the editor down stores the typed text, which is then read back from the page
		// file data/NewPage.wiki.
		editor.pause().stop().destroy();
		list.resume();

		assertEquals("New text", StringOps.loadEntireTxtFile(new File(tmp.getRoot(), "data/NewPage.wiki").getPath()));
		// With the filter still set to "NewPage", only the new page is listed until the search box
		// is cleared.
		assertListed(activity, "NewPage");
		search(activity, "");
		assertListed(activity, "Alpha", "NewPage");
	}

	@Test
	public void renameKeepsContentAndRefusesBadNames() throws Exception {
		openWithPages("TestWiki", "Alpha", "Beta");
		WikiWordListActivity activity = Robolectric.buildActivity(WikiWordListActivity.class).setup().get();
		assertListed(activity, "Alpha", "Beta", "TestWiki");

		contextMenuItem(activity, "Alpha", "Rename");
		renameTo("Gamma");
		assertListed(activity, "Beta", "Gamma", "TestWiki");
		// The renamed page keeps the text that was stored under its old name.
		assertEquals("Text of Alpha", WikiDocument.getActiveDocument().getWikiPage("Gamma").getWikiPageContent());

		contextMenuItem(activity, "Beta", "Rename");
		renameTo("");
		assertEquals("Can't rename to empty string", ShadowToast.getTextOfLatestToast());
		contextMenuItem(activity, "Beta", "Rename");
		renameTo("Gamma");
		assertEquals("Can't rename to existing wikiword", ShadowToast.getTextOfLatestToast());
		contextMenuItem(activity, "TestWiki", "Rename");
		// Renaming the root page is refused before any rename dialog opens, so renameTo is not
		// called here.
		assertEquals("Rename of root page not supported", ShadowToast.getTextOfLatestToast());
		// The refused renames leave the list unchanged.
		assertListed(activity, "Beta", "Gamma", "TestWiki");
	}

	@Test
	public void deleteRemovesPageButNotRoot() throws Exception {
		openWithPages("TestWiki", "Alpha");
		WikiWordListActivity activity = Robolectric.buildActivity(WikiWordListActivity.class).setup().get();
		assertListed(activity, "Alpha", "TestWiki");
		File file = new File(tmp.getRoot(), "data/Alpha.wiki");
		assertTrue(file.exists());

		contextMenuItem(activity, "Alpha", "Delete");
		// Delete asks for confirmation first; the positive button performs it and removes the page
		// file.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		assertListed(activity, "TestWiki");
		assertFalse(file.exists());
		contextMenuItem(activity, "TestWiki", "Delete");
		assertEquals("Delete of root page not possible", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchAndScrollPositionSurviveRecreation() throws Exception {
		// Formatting with two digits, Page00 to Page59, keeps alphabetical order equal to array
		// order, so the array can be compared to the list directly.
		String[] pages = new String[60];
		for (int i = 0; i < pages.length; i++)
			pages[i] = String.format("Page%02d", i);
		openWithPages(pages);
		ActivityController<WikiWordListActivity> controller = Robolectric.buildActivity(WikiWordListActivity.class).setup();
		search(controller.get(), "page");
		assertListed(controller.get(), pages);
		// Row 40 is selected before recreation so that restoring it can be seen.
		controller.get().getListView().setSelection(40);

		// Recreation destroys the activity and builds a new one, so the search text and selection
		// must come back through saved state.
		controller.recreate();
		final WikiWordListActivity activity = controller.get();

		assertEquals("page", ((EditText)activity.findViewById(R.id.tfSearchWikiWord)).getText().toString());
		assertListed(activity, pages);
		// The selection can only be restored after the list has refilled, so it is awaited like
		// the list itself.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.getListView().getSelectedItemPosition() == 40;
			}
		});
		assertEquals(40, activity.getListView().getSelectedItemPosition());
	}
}
