package de.eltatec.wikiandpad.utils;

public interface ExtendedMiscEventListener extends MiscEventListener {
	/**
	 * @return whether this listener is still valid for notifications
	 * @see MiscEvent#isValid(MiscEventListener)
	 */
	public boolean isValid();
	
	/**
	 * MiscEvent.addListener calls this with itself only when the listener is newly added.
	 */
	public void setHoldingEvent(MiscEvent holdingEvent);
	
	public boolean matchesListenerKey(Object listenerKey);
	
	public void setEnabled(boolean enabled);
}
