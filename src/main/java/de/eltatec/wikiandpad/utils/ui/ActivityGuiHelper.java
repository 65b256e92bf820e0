/*
 * Ties the helper to one activity passed at construction; view lookups and name-based click wiring
 * both go through that activity.
 */
package de.eltatec.wikiandpad.utils.ui;

import android.app.Activity;

public class ActivityGuiHelper<AC extends Activity> extends AbstractGuiHelper<AC> {
	protected AC activity;

	public ActivityGuiHelper(AC activity) {
		this.activity = activity;
	}
	
	public <T extends AC> T getActivity()
	{
		return (T)activity;
	}

	public void setOnClickListener(int id, String listenerMethodName)
	{
		setOnClickListener(activity, activity.findViewById(id), listenerMethodName);
	}
}
