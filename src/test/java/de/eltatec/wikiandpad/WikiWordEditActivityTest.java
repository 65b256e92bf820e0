/*
 * Tests the page editor WikiWordEditActivity against an empty wiki created in a temporary folder
 * for each test: loading and saving page text, highlighting, the activate button, the toolbars,
 * inserting URLs and snippets, context menu actions and the clipboard catcher. Pages are stored
 * with writeToDatabase, and the editor is opened with an ACTION_EDIT intent carrying
 * "wikiPageName", as the list opens it. Saving happens as the editor is paused or left, so many
 * checks drive the lifecycle by hand through the ActivityController. Asynchronous work is awaited
 * by idling the main looper, and the wiki is closed after each test to reset the static active
 * document.
 */
package de.eltatec.wikiandpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ToggleButton;

import de.eltatec.wikiandpad.alphabeta.R;
import de.eltatec.wikiandpad.stubs.EmptyWiki;
import de.eltatec.wikiandpad.utils.StringOps;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WikiWordEditActivityTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Kept so page files under data/ can be read and changed directly on disk.
	 */
	private File wikiDir;

	@Before
	public void openWiki() throws Exception
	{
		wikiDir = tmp.newFolder("wiki");
		WikiDocument.openDocument(EmptyWiki.create(wikiDir, "TestWiki").getAbsolutePath());
	}

	@After
	public void closeWiki() throws Exception
	{
		// A null path closes the active wiki, so the next test opens its own.
		WikiDocument.openDocument(null, true);
	}

	private static WikiPage page(String name)
	{
		// Looks up through whichever document is active, so it also works after the wiki is
		// reopened.
		return WikiDocument.getActiveDocument().getWikiPage(name);
	}

	/** Stores text (unless null) as the page, then opens the page's editor as the list does. */
	private static ActivityController<WikiWordEditActivity> edit(String name, String text) throws Exception
	{
		// A null text skips the write and opens the page as already stored.
		if (text != null)
			page(name).writeToDatabase(text, true);
		Intent intent = new Intent(Intent.ACTION_EDIT).putExtra("wikiPageName", name);
		// setup runs create, start and resume, so the returned editor is already showing the page.
		return Robolectric.buildActivity(WikiWordEditActivity.class, intent).setup();
	}

	private static EditText content(Activity activity)
	{
		return (EditText)activity.findViewById(R.id.edWikiWordContent);
	}

	/**
	 * Up to 500 rounds run posted main thread work and sleep 10 ms; a condition still false after
	 * about five seconds fails at the final assert.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception
	{
		for (int i = 0; i < 500 && !condition.call(); i++)
		{
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue(condition.call());
	}

	/** Opens the editor's context menu as a long press does and picks the item titled so. */
	private static void contextMenuItem(Activity activity, String title)
	{
		// The long press shows the context menu as an alert dialog list, so items are matched by
		// their title text.
		content(activity).performLongClick();
		ShadowLooper.idleMainLooper();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++)
			if (title.equals(items.getItem(i).toString()))
			{
				shadowOf(menu).clickOnItem(i);
				return;
			}
		// Fails the test when no item carries the given title.
		throw new AssertionError("no context menu item " + title);
	}

	private static <T> int count(Spanned text, int start, int end, Class<T> type)
	{
		int n = 0;
		// Only spans covering exactly start to end are counted; spans that overlap partly or reach
		// further are left out.
		for (T span : text.getSpans(start, end, type))
			if (text.getSpanStart(span) == start && text.getSpanEnd(span) == end)
				n++;
		return n;
	}

	@Test
	public void showsPageSavesOnLeavingAndCancelDiscards() throws Exception
	{
		ActivityController<WikiWordEditActivity> editor = edit("SomePage", "old text");
		// The title is "Edit " followed by the page name.
		assertEquals("Edit SomePage", editor.get().getTitle().toString());
		assertEquals("old text", content(editor.get()).getText().toString());
		content(editor.get()).setText("new text");
		// Back only finishes the editor; the saved text is checked once pause, stop and destroy
		// have run.
		editor.get().findViewById(R.id.btnBack).performClick();
		assertTrue(editor.get().isFinishing());
		editor.pause().stop().destroy();
		assertEquals("new text", page("SomePage").getWikiPageContent());
		// The page is written to data/<name>.wiki; any U+FEFF character is removed before
		// comparing.
		assertEquals("new text", new String(Files.readAllBytes(new File(wikiDir, "data/SomePage.wiki").toPath()), StandardCharsets.UTF_8).replace("\uFEFF", ""));
		// The database knows the page too: it is listed after reopening the wiki.
		WikiDocument.openDocument(new File(wikiDir, "TestWiki.wiki").getAbsolutePath());
		// After reopening, the word is no longer creatable, so the page is known to the database,
		// not only as a file.
		assertFalse(WikiDocument.getActiveDocument().isCreatableWikiWord("SomePage"));

		editor = edit("SomePage", null);
		content(editor.get()).setText("discarded");
		// Cancel discards the edit, so the stored text stays "new text".
		editor.get().findViewById(R.id.btnCancelEdit).performClick();
		assertTrue(editor.get().isFinishing());
		editor.pause().stop().destroy();
		assertEquals("new text", page("SomePage").getWikiPageContent());

		// A page that can't be written is reported when the editor is left
		editor = edit("SomePage", null);
		File file = new File(wikiDir, "data/SomePage.wiki");
		File inside = new File(file, "inside");
		// The page file is swapped for a directory holding one file, so the page can't be written
		// when the editor pauses.
		assertTrue(file.delete() && file.mkdir() && inside.createNewFile());
		content(editor.get()).setText("unsaved");
		// Pausing alone triggers the save, and so the error toast.
		editor.pause();
		assertEquals("Can't save page SomePage", ShadowToast.getTextOfLatestToast());
		editor.stop().destroy();
		// Removes the directory so the following edit sees no page file.
		assertTrue(inside.delete() && file.delete());

		editor = edit("SomePage", null);
		editor.get().findViewById(R.id.btnList).performClick();
		Intent started = shadowOf(editor.get()).getNextStartedActivity();
		assertEquals(WikiWordListActivity.class.getName(), started.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing list instead of
		// stacking a new list on them.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void highlightsBoldItalicsWikiWordsAndUrls() throws Exception
	{
		// ExistingPage is stored so it counts as an existing word; MissingPage is never stored.
		page("ExistingPage").writeToDatabase("here", true);
		String text = "*bold* _italics_ ExistingPage MissingPage http://example.com/x";
		final WikiWordEditActivity editor = edit("SomePage", text).get();
		final Spanned shown = content(editor).getText();
		// Highlighting finishes later; three underline spans (two wiki words and the URL) show
		// that it has run.
		waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return shown.getSpans(0, shown.length(), UnderlineSpan.class).length == 3;
			}
		});
		StyleSpan[] styles = shown.getSpans(0, shown.length(), StyleSpan.class);
		assertEquals(2, styles.length);
		// The bold and italic spans start at the markup characters themselves: "*bold*" at 0 and
		// "_italics_" at 7.
		for (StyleSpan span : styles)
			assertEquals(text.indexOf(span.getStyle() == Typeface.BOLD ? "*bold*" : "_italics_"), shown.getSpanStart(span));
		// Here ExistingPage spans 17 to 29, MissingPage 30 to 41, and the URL runs from 42 to the
		// text end at 62.
		int existing = text.indexOf("ExistingPage"), missing = text.indexOf("MissingPage"), url = text.indexOf("http:");
		// An existing word gets a colour and an underline, a missing word only an underline, and
		// the URL both.
		assertEquals(1, count(shown, existing, existing + 12, ForegroundColorSpan.class));
		assertEquals(1, count(shown, existing, existing + 12, UnderlineSpan.class));
		assertEquals(0, count(shown, missing, missing + 11, ForegroundColorSpan.class));
		assertEquals(1, count(shown, missing, missing + 11, UnderlineSpan.class));
		assertEquals(1, count(shown, url, text.length(), ForegroundColorSpan.class));
		assertEquals(1, count(shown, url, text.length(), UnderlineSpan.class));

		// Spans posted for a text are dropped when the editor is left before they are applied
		ActivityController<WikiWordEditActivity> left = edit("OtherPage", "");
		content(left.get()).setText("*left*");
		// isIdle stays true while nothing is queued, so the loop waits, at most about five
		// seconds, until highlighting for "*left*" has been posted.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
			Thread.sleep(10);
		// Pausing before the queued work runs must make the editor drop those spans.
		left.pause();
		ShadowLooper.idleMainLooper();
		assertEquals(0, content(left.get()).getText().getSpans(0, 6, StyleSpan.class).length);
	}

	@Test
	public void activateOpensWikiWordViewsUrlAndToastsMissingFile() throws Exception
	{
		String text = "OtherPage http://example.com/x file:///no/such/file.txt";
		WikiWordEditActivity editor = edit("SomePage", text).get();
		View activate = editor.findViewById(R.id.btnActivate);

		// The caret at 3 lies inside "OtherPage", which opens that page's editor although the page
		// isn't stored.
		content(editor).setSelection(3);
		activate.performClick();
		Intent started = shadowOf(editor).getNextStartedActivity();
		assertEquals(WikiWordEditActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("OtherPage", started.getStringExtra("wikiPageName"));

		// A caret inside the http URL starts ACTION_VIEW with the URL as data.
		content(editor).setSelection(text.indexOf("example"));
		activate.performClick();
		started = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://example.com/x", started.getDataString());

		// The file URL points to no file, so nothing is started and a toast reports it.
		content(editor).setSelection(text.indexOf("such"));
		activate.performClick();
		assertNull(shadowOf(editor).getNextStartedActivity());
		assertEquals("Target doesn't exist", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void barsShowOneAtATimeAndSurviveRecreation() throws Exception
	{
		ActivityController<WikiWordEditActivity> editor = edit("SomePage", "text");
		int[] bars = {R.id.barMove, R.id.barEdit, R.id.barInsert};
		// One letter per bar, move, edit and insert, V for visible and G for gone. Traced: none
		// shown at first; the move button shows the move bar; the insert button switches to the
		// insert bar only; closing it hides all; the edit button shows only the edit bar.
		String[] expected = {"GGG", "VGG", "GGV", "GGG", "GVG"};
		int[] clicks = {0, R.id.btnBarMove, R.id.btnBarInsert, R.id.btnCloseBarInsert, R.id.btnBarEdit};
		for (int step = 0; step < clicks.length; step++)
		{
			if (clicks[step] != 0)
				editor.get().findViewById(clicks[step]).performClick();
			StringBuilder shown = new StringBuilder();
			for (int bar : bars)
				shown.append(editor.get().findViewById(bar).getVisibility() == View.VISIBLE ? 'V' : 'G');
			assertEquals(expected[step], shown.toString());
		}
		// recreate destroys the activity and builds a new one; the edit bar shown last must come
		// back, so the bar choice outlives recreation.
		editor.recreate();
		assertEquals(View.GONE, editor.get().findViewById(R.id.barMove).getVisibility());
		assertEquals(View.VISIBLE, editor.get().findViewById(R.id.barEdit).getVisibility());
		assertEquals(View.GONE, editor.get().findViewById(R.id.barInsert).getVisibility());
	}

	@Test
	public void insertsAbsoluteUrlPickedInFolderPicker() throws Exception
	{
		// The name has a space, so the inserted URL shows how the path is encoded.
		File target = new File(Environment.getExternalStorageDirectory(), "my doc.txt");
		assertTrue(target.createNewFile());
		WikiWordEditActivity editor = edit("SomePage", "ab").get();
		// The caret between "a" and "b" is where the URL goes.
		content(editor).setSelection(1);
		editor.findViewById(R.id.btnInsertAbsoluteUrl).performClick();

		FolderPicker picker = (FolderPicker)ShadowDialog.getLatestDialog();
		ListView entries = (ListView)picker.findViewById(R.id.folders);
		// The picker's list items are File objects; the one equal to the target is clicked.
		for (int i = 0; i < entries.getCount(); i++)
			if (target.equals(entries.getItemAtPosition(i)))
				shadowOf(entries).performItemClick(i);
		picker.findViewById(R.id.ok_btn).performClick();
		assertFalse(picker.isShowing());
		assertEquals("afile://" + StringOps.urlFromPathname(target.getPath()) + "b", content(editor).getText().toString());
	}

	@Test
	public void insertsSnippetPickedFromSnippetList() throws Exception
	{
		// Two snippets stored in order, so list position 1 is "second".
		WikiAndPadApplication.getAppPrefs().edit()
				.putString("snippetCollector_snippets", StringOps.strListToStr(Arrays.asList("first", "second"))).commit();
		ActivityController<WikiWordEditActivity> editor = edit("SomePage", "ab");
		content(editor.get()).setSelection(1);
		editor.get().findViewById(R.id.btnInsertSnippet).performClick();
		ShadowActivity.IntentForResult request = shadowOf(editor.get()).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());

		// Paused as Android pauses an activity covered by another, then the result is handed over
		// and the editor resumed.
		editor.pause();
		SnippetListActivity list = Robolectric.buildActivity(SnippetListActivity.class, request.intent).setup().get();
		shadowOf(list.getListView()).performItemClick(1);
		assertTrue(list.isFinishing());
		// Hands the list's result code and intent to the editor as the answer to its pick request.
		shadowOf(editor.get()).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		editor.resume();
		// "second" lands at caret 1, between "a" and "b".
		assertEquals("asecondb", content(editor.get()).getText().toString());
	}

	@Test
	public void contextMenuConvertsFileUrlAndSendsSelection() throws Exception
	{
		String absUrl = "file://" + StringOps.urlFromPathname(new File(wikiDir, "doc.txt").getPath());
		WikiWordEditActivity editor = edit("SomePage", "see " + absUrl + " end").get();
		// Caret 6 lies inside the URL, after "see fi"; the conversion works on the URL around the
		// caret.
		content(editor).setSelection(6);
		contextMenuItem(editor, "Convert absolute/relative");
		assertEquals("see rel://doc.txt end", content(editor).getText().toString());
		content(editor).setSelection(6);
		contextMenuItem(editor, "Convert absolute/relative");
		assertEquals("see " + absUrl + " end", content(editor).getText().toString());

		// Selecting 0 to 3 ("see") makes Send wrap an ACTION_SEND with that text in a chooser.
		content(editor).setSelection(0, 3);
		contextMenuItem(editor, "Send");
		Intent chooser = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("see", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void clipboardCatcherInsertsCopiedTextWhileOn() throws Exception
	{
		ActivityController<WikiWordEditActivity> editor = edit("SomePage", "Hello world");
		// Caret right after "Hello", where the caught text goes.
		content(editor.get()).setSelection(5);
		ToggleButton toggle = (ToggleButton)editor.get().findViewById(R.id.tgBtnClipboardCatcher);
		toggle.performClick();
		assertTrue(toggle.isChecked());
		ClipboardManager clipboard = (ClipboardManager)RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		// Each clip is inserted at the caret, which then moves past it, so " and here" follows "
		// there"; the page is stored at once, without a pause.
		clipboard.setPrimaryClip(ClipData.newPlainText("", " there"));
		clipboard.setPrimaryClip(ClipData.newPlainText("", " and here"));
		assertEquals("Hello there and here world", page("SomePage").getWikiPageContent());
		// Text and toggle state both survive pausing and resuming.
		editor.pause().resume();
		assertEquals("Hello there and here world", content(editor.get()).getText().toString());
		assertTrue(toggle.isChecked());

		toggle.performClick();
		assertFalse(toggle.isChecked());
		// With the catcher off, a new clip changes nothing.
		clipboard.setPrimaryClip(ClipData.newPlainText("", "ignored"));
		assertEquals("Hello there and here world", page("SomePage").getWikiPageContent());
	}

	@Test
	public void closingTheWikiStopsTheClipboardCatcher() throws Exception
	{
		ActivityController<WikiWordEditActivity> editor = edit("SomePage", "Hello world");
		editor.get().findViewById(R.id.tgBtnClipboardCatcher).performClick();
		editor.get().findViewById(R.id.btnBack).performClick();
		editor.pause().stop().destroy();
		Activity list = Robolectric.buildActivity(WikiWordListActivity.class).setup().get();
		// Closing the wiki from the list must also turn off a catcher that was left on.
		shadowOf(list).clickMenuItem(R.id.mnCloseWiki);

		ClipboardManager clipboard = (ClipboardManager)RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("", " there"));
		assertFalse(WikiAndPadApplication.getApp().getClipboardCatcher().isActive());
		// The file is read straight from disk because no wiki is open any more.
		assertEquals("Hello world", StringOps.loadEntireTxtFile(new File(wikiDir, "data/SomePage.wiki").getPath()));
	}
}
