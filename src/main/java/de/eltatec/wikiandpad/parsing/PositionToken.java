/*
 * Base token that may match empty and is parsed without the index-error guard.
 */
package de.eltatec.wikiandpad.parsing;

abstract class PositionToken extends Token {
	public PositionToken() {
		super();
		mayReturnEmpty = true;
		mayIndexError = false;
	}
}
