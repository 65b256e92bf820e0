/*
 * Provides activity-bound UI helpers: subclasses supply getActivity, and view lookups, toasts and
 * dialogs go through it or through findViewById, which subclasses may override. Click wiring binds
 * a view to a method of some object through reflection, either by method name or by ClickHandler
 * annotation. Each such method becomes a listener that calls it with no argument or with the
 * clicked view. A shared set of sub-bar view ids drives hiding, showing, and saving their
 * visibility into a Bundle. rewriteIfLandscape recursively turns a horizontal layout tree into a
 * vertical one when the device is in landscape.
 */
package de.eltatec.wikiandpad.utils.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;

public abstract class AbstractGuiHelper<AC extends Activity> {
	protected Handler uiHandler = null;
	/**
	 * Ids of sub-bar views; null until setSubBarIds is called, which hideSubBars tolerates but
	 * save and load require to be set.
	 */
	protected HashSet<Integer> subBarIds = null;

	/**
	 * Same as findViewById(id).setOnClickListener(listener).
	 */
	public void setOnClickListener(int id, View.OnClickListener listener)
	{
		findViewById(id).setOnClickListener(listener);
	}

	/**
	 * Returns a listener that invokes m on obj, passing the clicked view when m takes one
	 * parameter; for any other parameter count it returns null. Exceptions from the call are
	 * printed, not rethrown.
	 */
	protected static View.OnClickListener createOnClickListener(final Object obj, final Method m)
	{
		View.OnClickListener listener = null;
		
		if (m.getParameterTypes().length == 0)
		{
			listener = new View.OnClickListener() {
				
				public void onClick(View v) {
					try {
						m.invoke(obj);
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			};
		}
		else if (m.getParameterTypes().length == 1)
		{
			listener = new View.OnClickListener() {
				
				public void onClick(View v) {
					try {
						m.invoke(obj, v);
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			};
		}

		return listener;
	}

	/**
	 * Sets an OnClickListener on the view that calls the method with the given
	 * name on obj, either a public one (also inherited) or one declared in the
	 * class of obj. It is also possible to pass a private method.
	 * 
	 * @param obj
	 * @param view
	 * @param listenerMethodName
	 */
	public void setOnClickListener(Object obj, View view, String listenerMethodName)
	{
		// Public methods, including inherited ones, are searched first, so a public method wins
		// over a declared one of the same name. The first overload found with at most one
		// parameter is used.
		Method[] methods = obj.getClass().getMethods();
		for (Method m : methods)
		{
			if (listenerMethodName.equals(m.getName()) && m.getParameterTypes().length <= 1)
			{
				View.OnClickListener listener = createOnClickListener(obj, m);
				view.setOnClickListener(listener);
				return;
			}
		}

		// Falls back to methods declared in obj's own class, which includes private ones;
		// setAccessible lets them be invoked, but inherited non-public methods are not searched.
		methods = obj.getClass().getDeclaredMethods();
		for (Method m : methods)
		{
			if (listenerMethodName.equals(m.getName()) && m.getParameterTypes().length <= 1)
			{
				m.setAccessible(true);
				View.OnClickListener listener = createOnClickListener(obj, m);
				view.setOnClickListener(listener);
				return;
			}
		}

		throw new RuntimeException(String.format("Method for ActivityGuiHelper.setOnClickListener not found: %s", listenerMethodName));
	}
	
	/**
	 * This method searches for all methods with the ClickHandler
	 * annotation and magically creates and binds the handler for the
	 * set ID.
	 */
	public void setAllClickHandlers(Object obj)
	{
		// the first method found for a button ID wins, later ones are not considered any more
		HashSet<Integer> processedIds = new HashSet<Integer>();
		
		Method[] methods = obj.getClass().getMethods();
		for (Method m : methods)
		{
			ClickHandler clickHandler = m.getAnnotation(ClickHandler.class);
			if (clickHandler != null)
			{
				int id = clickHandler.value();
				if (!processedIds.contains(id))
				{
					processedIds.add(id);
					View.OnClickListener listener = createOnClickListener(obj, m);
					findViewById(id).setOnClickListener(listener);
				}
			}
		}

		// The second pass covers non-public methods of obj's own class; an id already bound by a
		// public method in the first pass is skipped here.
		methods = obj.getClass().getDeclaredMethods();
		for (Method m : methods)
		{
			ClickHandler clickHandler = m.getAnnotation(ClickHandler.class);
			if (clickHandler != null)
			{
				int id = clickHandler.value();
				if (!processedIds.contains(id))
				{
					processedIds.add(id);
					m.setAccessible(true);
					View.OnClickListener listener = createOnClickListener(obj, m);
					findViewById(id).setOnClickListener(listener);
				}
			}
		}
	}

	/**
	 * In landscape, rewrites the tree recursively and returns the view to use in its place, which
	 * differs from the input only for a HorizontalScrollView; in portrait the input is returned
	 * untouched.
	 */
	public View rewriteIfLandscape(View view)
	{
		View result = view;
		if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			boolean switchLayoutParams = false;
			if (view instanceof Button)
			{
				switchLayoutParams = true;
			}
			else if (view instanceof ImageButton)
			{
				switchLayoutParams = true;
				
				// rotate the padding for the landscape layout: horizontal and vertical swap
				final int LEFT = view.getPaddingTop();
				final int RIGHT = view.getPaddingBottom();
				final int TOP = view.getPaddingLeft();
				final int BOTTOM = view.getPaddingRight();
				
				view.setPadding(LEFT, TOP, RIGHT, BOTTOM);
			}
			else if (view instanceof HorizontalScrollView)
			{
				// Replaced by a vertical ScrollView with the same id, so lookups by id still find
				// it; its children are moved over below.
				result = new ScrollView(view.getContext());
				result.setId(view.getId());
				switchLayoutParams = true;
			}
			else if (view instanceof LinearLayout)
			{
				final LinearLayout ll = (LinearLayout) view;
				if (ll.getOrientation() == LinearLayout.HORIZONTAL)
					ll.setOrientation(LinearLayout.VERTICAL);
				else
					ll.setOrientation(LinearLayout.HORIZONTAL);
			}

			if (view instanceof ViewGroup)
			{
				ViewGroup vgIn = (ViewGroup)view;
				ViewGroup vgOut = (ViewGroup)result;
				
				// Children are copied out first because removing them while reading by index would
				// shift the indices.
				View [] views = new View [vgIn.getChildCount()];
				for (int c = 0; c < vgIn.getChildCount(); c++)
				{
					views[c] = vgIn.getChildAt(c);
				}	

				// A child can have only one parent, so the input must release its children before
				// they are added to the output.
				vgIn.removeAllViews();
				vgOut.removeAllViews();

				for (View subView: views)
				{
					vgOut.addView(rewriteIfLandscape(subView));
				}
			}
			
			if (switchLayoutParams)
			{
				// Example: width 100, height MATCH_PARENT becomes width MATCH_PARENT, height 100;
				// the same params object is reused for the replacement view.
				ViewGroup.LayoutParams params = view.getLayoutParams();
				int temp = params.height;
				params.height = params.width;
				params.width = temp;
				result.setLayoutParams(params);
			}

			if (result instanceof ImageButton) 
			{
				// Runs after the swap, so an ImageButton ends with height WRAP_CONTENT while its
				// width takes the old height.
				ViewGroup.LayoutParams params = result.getLayoutParams();
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
		}

		return result;
	}

	public HashSet<Integer> getSubBarIds() {
		return subBarIds;
	}

	public void setSubBarIds(HashSet<Integer> subBarIds) {
		this.subBarIds = subBarIds;
	}
	
	public class OnClickShowSubBar implements View.OnClickListener
	{
		protected int id;

		public OnClickShowSubBar(int id) {
			this.id = id;
		}

		public void onClick(View v) {
			// Hides every sub bar first so that only the chosen one stays visible.
			hideSubBars();
			findViewById(id).setVisibility(View.VISIBLE);
		}
	}

	public void hideSubBars()
	{
		if (subBarIds != null)
		{
			for (int id : subBarIds)
			{
				findViewById(id).setVisibility(View.GONE);
			}
		}
	}

	public void saveSubBarVisibility(Bundle savedInstanceState)
	{
		for (int id: subBarIds)
		{
			// The key is per view id; for example, id 12 is stored as viewId12_visibility.
			// loadSubBarVisibility reads the same key and falls back to GONE if it is absent.
			savedInstanceState.putInt("viewId" + id + "_visibility", findViewById(id).getVisibility());
		}
	}

	public void loadSubBarVisibility(Bundle savedInstanceState)
	{
		for (int id: subBarIds)
		{
			findViewById(id).setVisibility(savedInstanceState.getInt("viewId" + id + "_visibility", View.GONE));
		}
	}
	
	// displays a simple info notice
	public void alertInfo(String text)
	{
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}

	public void alertInfo(String formatMessage, String ... args)
	{
		// The cast passes the strings as separate format arguments rather than as one array.
		alertInfo(String.format(formatMessage, (Object[])args));
	}

	// displays a simple warning
	public void alertProblem(String text)
	{
		Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
	}

	public void alertProblem(String formatMessage, String ... args)
	{
		alertProblem(String.format(formatMessage, (Object[])args));
	}

	// displays a more intrusive error and does not go away until the user acknowledges it
	public void alertError(String text)
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		// A null listener means OK only dismisses the dialog.
		dialogBuilder.setMessage(text).setPositiveButton("OK", null).show();
	}

	public void alertError(String formatMessage, String ... args)
	{
		alertError(String.format(formatMessage, (Object[])args));
	}
	
	public <T extends View> T findViewById(int id)
	{
		// Subclasses may narrow the lookup, for example to a fragment's own content view.
		return getActivity().findViewById(id);
	}
	
	public Handler getUiHandler()
	{
		if (uiHandler == null)
		{
			// Created lazily with the no-argument constructor, so it binds to the Looper of the
			// thread making the first call; runAfter posts there.
			uiHandler = new Handler();
		}
		return uiHandler;
	}
	
	public void runAfter(Runnable r)
	{
		getUiHandler().post(r);
	}

	public View.OnClickListener onBtnHideSubBars = new View.OnClickListener() {
		
		public void onClick(View v) {
			hideSubBars();
		}
	};
	
	/**
	 * The generic return lets callers receive their own activity subtype without casting.
	 */
	abstract public <T extends AC> T getActivity();
}
