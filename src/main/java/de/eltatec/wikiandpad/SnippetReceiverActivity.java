/*
 * Takes text shared to the app through EXTRA_TEXT and adds it to the snippet list kept as one
 * string under "snippetCollector_snippets" in the app preferences. The list is decoded with
 * StringOps, extended, trimmed to the newest entries and written back. A toast reports the
 * outcome, and the activity finishes at once either way.
 */
package de.eltatec.wikiandpad;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import de.eltatec.wikiandpad.utils.StringOps;

import java.util.ArrayList;
import java.util.List;

public class SnippetReceiverActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		String text = intent.getStringExtra(Intent.EXTRA_TEXT);
		
		if (StringOps.notEmpty(text))
		{
			// In Liste einfügen
			SharedPreferences pref = WikiAndPadApplication.getAppPrefs();
			String snippetStr = pref.getString("snippetCollector_snippets", null);
			
			List<String> snippetList;
			if (StringOps.notEmpty(snippetStr))
			{
				snippetList = StringOps.strToStrList(snippetStr);
			}
			else
			{
				snippetList = new ArrayList<>();
			}
			
			snippetList.add(text);
			
			// Liste evtl. kürzen
			int maxSnippets = Integer.parseInt(pref.getString("snippetCollector_maxSnippets", "30"));
			if (maxSnippets > 0 && snippetList.size() > maxSnippets)
			{
				snippetList = snippetList.subList(snippetList.size() - maxSnippets, snippetList.size());
			}
			
			// Liste zurückschreiben
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("snippetCollector_snippets", StringOps.strListToStr(snippetList));
			// commit() writes synchronously, so the list is stored before finish() runs.
			editor.commit();
			
			Toast.makeText(this, String.format("Snippet saved"), Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(this, String.format("No data"), Toast.LENGTH_SHORT).show();
		}
		
		finish();
	}
}
