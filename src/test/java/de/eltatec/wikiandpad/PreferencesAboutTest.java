/*
 * Drives two menu items of the word list through Robolectric. The preferences item must start
 * Preferences, whose edit text and check box preferences write straight into the application's
 * shared preferences; the about item must start AboutActivity, which shows the app name and
 * version and closes on OK. Each target activity is built from the very intent the list started.
 */
package de.eltatec.wikiandpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.widget.TextView;

import de.eltatec.wikiandpad.alphabeta.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesAboutTest
{
	@Test
	public void menuPreferencesOpensPreferencesStoredInAppPrefs()
	{
		WikiWordListActivity list = Robolectric.buildActivity(WikiWordListActivity.class).setup().get();
		shadowOf(list).clickMenuItem(R.id.mnPreferences);
		// The shadow records the started intent instead of launching anything, so the next
		// activity is built by hand from it.
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(Preferences.class.getName(), intent.getComponent().getClassName());

		Preferences prefs = Robolectric.buildActivity(Preferences.class, intent).setup().get();
		// "30" is what the preference shows while nothing is stored yet.
		assertEquals("30", ((EditTextPreference)prefs.findPreference("snippetCollector_maxSnippets")).getText());
		((EditTextPreference)prefs.findPreference("snippetCollector_maxSnippets")).setText("5");
		((CheckBoxPreference)prefs.findPreference("debug_writeToExternalLog")).setChecked(true);
		// Reading back through getAppPrefs shows that the screen stores into the same preferences
		// the rest of the application reads.
		assertEquals("5", WikiAndPadApplication.getAppPrefs().getString("snippetCollector_maxSnippets", null));
		assertTrue(WikiAndPadApplication.getAppPrefs().getBoolean("debug_writeToExternalLog", false));
	}

	@Test
	public void menuAboutOpensAboutShowingNameAndVersion()
	{
		WikiWordListActivity list = Robolectric.buildActivity(WikiWordListActivity.class).setup().get();
		shadowOf(list).clickMenuItem(R.id.mnAbout);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		// The info text is the app name and " 1.0" joined by one space.
		assertEquals(about.getString(R.string.app_name) + " 1.0", ((TextView)about.findViewById(R.id.tvInfo)).getText().toString());
		about.findViewById(R.id.btnOk).performClick();
		// OK closes the screen; isFinishing is true right after the click.
		assertTrue(about.isFinishing());
	}
}
