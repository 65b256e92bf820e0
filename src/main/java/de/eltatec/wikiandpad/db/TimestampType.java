package de.eltatec.wikiandpad.db;

/**
 * Miscellaneous timestamps which are stored on nodes.
 */
public enum TimestampType {
	/**
	 * Reordering these constants changes their ordinal() values and their compareTo order.
	 */
	CREATED,
	
	MODIFIED,
	
	VISITED
}
