/*
 * Tests the full text search screen. An ACTION_SEARCH intent with a "query" extra runs against a
 * fresh wiki in a temporary folder, and each hit is listed with its page name and a snippet in
 * which the match is bold. Clicking a hit opens the editor with the match selected, while a
 * missing wiki or an empty query shows a toast and finishes the activity. The open wiki lives in
 * static state, so it is closed after each test.
 */
package de.eltatec.wikiandpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.eltatec.wikiandpad.alphabeta.R;
import de.eltatec.wikiandpad.stubs.EmptyWiki;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchableActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void closeWiki() throws Exception {
		// A null path closes the active wiki, so each test starts with none open; the "No open
		// wiki" check depends on that.
		WikiDocument.openDocument(null, true);
	}

	private WikiDocument openWiki() throws Exception {
		return WikiDocument.openDocument(EmptyWiki.create(tmp.getRoot(), "TestWiki").getAbsolutePath());
	}

	private static Intent query(String query) {
		return new Intent(Intent.ACTION_SEARCH).putExtra("query", query);
	}

	@Test
	public void hitsShowBoldSnippetAndOpenTheMatchSelected() throws Exception {
		WikiDocument doc = openWiki();
		doc.getWikiPage("Alpha").writeToDatabase("The quick brown fox jumps over the lazy dog near the river", true);
		doc.getWikiPage("Beta").writeToDatabase("nothing here", true);
		doc.getWikiPage("Gamma").writeToDatabase("A FOX", true);
		SearchableActivity activity = Robolectric.buildActivity(SearchableActivity.class, query("fox")).setup().get();
		ListView lv = activity.getListView();
		// Hits arrive asynchronously, so the loop runs posted main thread work and waits up to 500
		// rounds of 10 ms, about five seconds, for both rows.
		for (int i = 0; i < 500 && lv.getAdapter().getCount() < 2; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		// Only Alpha and Gamma hold "fox"; Gamma holds "A FOX", so the match ignores case.
		assertEquals(2, lv.getAdapter().getCount());

		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("Alpha", ((TextView)row.findViewById(R.id.text1)).getText().toString());
		Spanned snippet = (Spanned)((TextView)row.findViewById(R.id.text2)).getText();
		// The snippet is the first 49 characters of Alpha's text, which ends with "river"; the
		// bold span at 16 to 19 covers exactly "fox".
		assertEquals("The quick brown fox jumps over the lazy dog near ", snippet.toString());
		StyleSpan bold = snippet.getSpans(0, snippet.length(), StyleSpan.class)[0];
		assertEquals(Typeface.BOLD, bold.getStyle());
		assertEquals(16, snippet.getSpanStart(bold));
		assertEquals(19, snippet.getSpanEnd(bold));

		// Row 1 is Gamma; the click sends the match position along with the page.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		Intent edit = shadowOf(activity).getNextStartedActivity();
		EditText content = (EditText)Robolectric.buildActivity(WikiWordEditActivity.class, edit).setup().get()
				.findViewById(R.id.edWikiWordContent);
		assertEquals("A FOX", content.getText().toString());
		// In "A FOX" the match runs from 2 to 5, and the editor selects exactly that range.
		assertEquals(2, content.getSelectionStart());
		assertEquals(5, content.getSelectionEnd());
	}

	@Test
	public void refusesWithoutWikiOrQuery() throws Exception {
		// finish() in onCreate ends the activity there, as Android does
		SearchableActivity activity = Robolectric.buildActivity(SearchableActivity.class, query("fox")).create().get();
		// No wiki is open yet, since none was opened in this test.
		assertEquals("No open wiki", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());

		openWiki();
		// With a wiki open, an empty query is still refused.
		activity = Robolectric.buildActivity(SearchableActivity.class, query("")).create().get();
		assertEquals("Invalid search", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
