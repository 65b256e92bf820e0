package de.eltatec.wikiandpad;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import de.eltatec.wikiandpad.alphabeta.R;

/**
 * The preferences screen. Stores into the "wikidpad" preferences that
 * WikiAndPadApplication.getAppPrefs reads.
 */
public class Preferences extends PreferenceActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName("wikidpad");
		addPreferencesFromResource(R.xml.preference_main);
	}
}
