package org.folder;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.eltatec.wikiandpad.alphabeta.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the third-party file/folder picker dialog org.folder.FolderPicker, which no
 * package registry serves. Only the members the app calls.
 *
 * Views it needs: layout R.layout.folders with TextView current_folder, ListView folders and
 * Buttons ok_btn and cancel_btn; layout R.layout.folder (one entry) with ImageView folder_icon
 * and TextView folder_name.
 *
 * Lists the entries of a folder, starting at the external storage directory: ".." goes up, a
 * folder is entered, a file is chosen. OK calls the listener with this dialog, Cancel closes.
 */
public class FolderPicker extends Dialog
{
	protected DialogInterface.OnClickListener listener;
	protected boolean acceptFiles;
	protected File folder;
	protected File chosenFile;
	protected List<File> entries = new ArrayList<File>();
	protected ArrayAdapter<File> adapter;

	public FolderPicker(Context context, DialogInterface.OnClickListener listener, int themeResId, boolean acceptFiles)
	{
		super(context, themeResId);
		this.listener = listener;
		this.acceptFiles = acceptFiles;
		folder = Environment.getExternalStorageDirectory();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.folders);
		setTitle(acceptFiles ? R.string.pick_file : R.string.pick_folder);

		adapter = new ArrayAdapter<File>(getContext(), R.layout.folder, R.id.folder_name, entries)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View v = super.getView(position, convertView, parent);
				File f = getItem(position);
				boolean up = position == 0 && f.equals(folder.getParentFile());
				((TextView)v.findViewById(R.id.folder_name)).setText(up ? ".." : f.getName());
				((ImageView)v.findViewById(R.id.folder_icon)).setImageResource(up ? R.drawable.ic_launcher_folder_up_closed
						: f.isDirectory() ? R.drawable.ic_launcher_folder_closed : R.drawable.file);
				return v;
			}
		};
		ListView lv = (ListView)findViewById(R.id.folders);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				File f = entries.get(position);
				if (f.isDirectory())
					showFolder(f);
				else
				{
					chosenFile = f;
					((TextView)findViewById(R.id.current_folder)).setText(f.getPath());
				}
			}
		});

		findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.onClick(FolderPicker.this, DialogInterface.BUTTON_POSITIVE);
				dismiss();
			}
		});
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cancel();
			}
		});

		showFolder(folder);
	}

	/**
	 * Lists ".." (unless at the root), then the folders, then (if files are accepted) the files.
	 */
	protected void showFolder(File newFolder)
	{
		folder = newFolder;
		chosenFile = null;
		entries.clear();
		if (folder.getParentFile() != null)
			entries.add(folder.getParentFile());
		File[] files = folder.listFiles();
		if (files != null)
		{
			Arrays.sort(files);
			for (File f : files)
				if (f.isDirectory())
					entries.add(f);
			if (acceptFiles)
				for (File f : files)
					if (!f.isDirectory())
						entries.add(f);
		}
		((TextView)findViewById(R.id.current_folder)).setText(folder.getPath());
		adapter.notifyDataSetChanged();
	}

	/**
	 * The chosen file, or the shown folder when no file is chosen.
	 */
	public String getPath()
	{
		return (chosenFile != null ? chosenFile : folder).getPath();
	}
}
