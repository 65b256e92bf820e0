package de.eltatec.wikiandpad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import de.eltatec.wikiandpad.utils.MiscEvent;
import de.eltatec.wikiandpad.utils.MiscEventSource;

/**
 * The editor's text field. Listeners of its MiscEvent get "activated text" events with the
 * "textOffset" to activate.
 */
public class ScrollingEditText extends EditText implements MiscEventSource
{
	protected MiscEvent miscEvent = new MiscEvent(this);

	public ScrollingEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public MiscEvent getMiscEvent()
	{
		return miscEvent;
	}

	/**
	 * True while the soft keyboard serves this field.
	 */
	public boolean hasSoftInput()
	{
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.isActive(this);
	}

	public void hideSoftInput()
	{
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	/**
	 * Asks the listeners to activate (open) what is at the selection start.
	 */
	public void activateSelection()
	{
		miscEvent.cloneIt(this).put("activated text").put("textOffset", getSelectionStart()).send();
	}
}
