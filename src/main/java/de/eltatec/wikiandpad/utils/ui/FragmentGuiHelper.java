package de.eltatec.wikiandpad.utils.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class FragmentGuiHelper<AC extends Activity, FC extends Fragment>
		extends AbstractGuiHelper<AC> {
	protected FC fragment;
	/**
	 * -1 means no layout is waiting to be inflated.
	 */
	protected int contentViewLayoutResId = -1;
	protected View contentView = null;

	public FragmentGuiHelper(FC fragment) {
		this.fragment = fragment;
	}

	public <T extends AC> T getActivity()
	{
		return (T)fragment.getActivity();
	}

	/**
	 * This method must be called during onCreateView. If the view was injected using
	 * setContentView, it is immediately inflated and returned to the caller for
	 * further processing.
	 * A null value may be returned if the method is called before setContentView.
	 */
	public View handleOnCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		if (contentViewLayoutResId != -1)
		{
			// attachToRoot is false because the fragment's returned view gets added to container
			// by the fragment system.
			contentView = inflater.inflate(contentViewLayoutResId, container, false);
			// Reset so later calls return the existing contentView instead of inflating again.
			contentViewLayoutResId = -1;
		}

		return contentView;
	}

	public void setContentView(int layoutResID)
	{
		contentViewLayoutResId = layoutResID;
	}

	public void setContentView(int layoutResID, LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		contentViewLayoutResId = layoutResID;
		handleOnCreateView(inflater, container, savedInstanceState);
	}

	public View getContentView()
	{
		return contentView;
	}

	public ListView getListView()
	{
		return (ListView)findViewById(android.R.id.list);
	}

	public <T extends View> T findViewById(int id)
	{
		// Before a content view exists, lookups go to the whole activity.
		return (contentView == null ? super.findViewById(id) : contentView.findViewById(id));
	}

	public void setOnClickListener(int id, String listenerMethodName)
	{
		// The named method is looked up on the fragment, not the activity.
		setOnClickListener(fragment, findViewById(id), listenerMethodName);
	}

}
