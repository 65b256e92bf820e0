/*
 * Tests the snippet collector. Text shared with ACTION_SEND as text/plain is stored by
 * SnippetReceiverActivity in the "snippetCollector_snippets" preference, a list packed into one
 * string and read back with StringOps.strToStrList. SnippetListActivity lists the stored snippets
 * in order. The receiver finishes at once and reports with a toast.
 */
package de.eltatec.wikiandpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;

import de.eltatec.wikiandpad.utils.StringOps;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SnippetTest
{
	/**
	 * A null text leaves EXTRA_TEXT out of the intent, which differs from sending an empty string.
	 */
	private SnippetReceiverActivity send(String text)
	{
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
		if (text != null)
			intent.putExtra(Intent.EXTRA_TEXT, text);
		return Robolectric.buildActivity(SnippetReceiverActivity.class, intent).setup().get();
	}

	@Test
	public void receiverStoresAndTrimsSnippetsAndTheListShowsThem()
	{
		// With a limit of 2, saving "one", "two = 2" and "three" drops the oldest, so only the
		// last two remain.
		WikiAndPadApplication.getAppPrefs().edit().putString("snippetCollector_maxSnippets", "2").commit();
		for (String text : new String[] {"one", "two = 2", "three"})
		{
			assertTrue(send(text).isFinishing());
			assertEquals("Snippet saved", ShadowToast.getTextOfLatestToast());
		}
		// "two = 2" contains '=', which must survive packing into the single preference string.
		assertEquals(Arrays.asList("two = 2", "three"),
				StringOps.strToStrList(WikiAndPadApplication.getAppPrefs().getString("snippetCollector_snippets", null)));

		ListAdapter shown = Robolectric.buildActivity(SnippetListActivity.class).setup().get().getListAdapter();
		assertEquals(2, shown.getCount());
		assertEquals("two = 2", shown.getItem(0));
		assertEquals("three", shown.getItem(1));
	}

	@Test
	public void receiverRefusesEmptyTextAndListStartsEmpty()
	{
		assertTrue(send("").isFinishing());
		assertEquals("No data", ShadowToast.getTextOfLatestToast());
		send(null);
		assertEquals("No data", ShadowToast.getTextOfLatestToast());
		// Neither refused send stores anything, so the preference is still absent.
		assertEquals(null, WikiAndPadApplication.getAppPrefs().getString("snippetCollector_snippets", null));
		assertEquals(0, Robolectric.buildActivity(SnippetListActivity.class).setup().get().getListAdapter().getCount());
	}
}
