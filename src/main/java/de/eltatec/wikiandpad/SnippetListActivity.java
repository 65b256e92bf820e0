/*
 * Reads the stored snippet string from the app preferences, splits it into a list and shows one
 * row per entry. Tapping a row returns that entry to the caller and closes the list.
 */
package de.eltatec.wikiandpad;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.eltatec.wikiandpad.alphabeta.R;
import de.eltatec.wikiandpad.utils.StringOps;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the snippets that SnippetReceiverActivity stored. A tapped snippet is returned as the
 * "snippet" extra with RESULT_OK.
 */
public class SnippetListActivity extends ListActivity
{
	protected List<String> snippetList;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.snippet_list);

		String snippetStr = WikiAndPadApplication.getAppPrefs().getString("snippetCollector_snippets", null);
		// A missing or empty preference shows an empty list.
		if (StringOps.notEmpty(snippetStr))
			snippetList = StringOps.strToStrList(snippetStr);
		else
			snippetList = new ArrayList<String>();

		setListAdapter(new ArrayAdapter<String>(this, R.layout.snippet_list_item, snippetList));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		Intent data = new Intent();
		// position indexes snippetList directly, since the adapter was built on that same list
		// object.
		data.putExtra("snippet", snippetList.get(position));
		setResult(Activity.RESULT_OK, data);
		finish();
	}
}
