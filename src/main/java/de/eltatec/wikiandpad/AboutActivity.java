/*
 * Fills the about screen's info text with the app name and the installed version name, and closes
 * the screen when OK is tapped.
 */
package de.eltatec.wikiandpad;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.eltatec.wikiandpad.alphabeta.R;

/**
 * Shows the app's name and version; OK closes it.
 */
public class AboutActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_dlg);

		String version;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the info still shows the app name, followed by a single
			// space.
			version = "";
		}
		((TextView)findViewById(R.id.tvInfo)).setText(getString(R.string.app_name) + " " + version);

		findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
}
