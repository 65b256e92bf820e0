package de.eltatec.wikiandpad.utils;

/**
 * Interface for MiscEvent listeners.
 * 
 * <p>
 * Objects that implement this interface receive calls
 * to the {@link #miscEventHappened(MiscEvent)}-method
 * whenever a {@link MiscEvent} has been send.
 */
public interface MiscEventListener {
	/**
	 * Called whenever a MiscEvent has been send.
	 */
	public void miscEventHappened(MiscEvent event);
}
