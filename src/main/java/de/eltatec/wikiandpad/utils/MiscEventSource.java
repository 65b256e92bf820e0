package de.eltatec.wikiandpad.utils;

/**
 * An entity that has a {@link MiscEvent} to subscribe listeners against.
 *
 */
public interface MiscEventSource {
	/**
	 * MiscEvent's static addListener and removeListener call this only for a non-null source.
	 */
	public MiscEvent getMiscEvent();
}
