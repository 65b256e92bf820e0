package de.eltatec.wikiandpad.parsing;

/**
 * Base of the elements that match text themselves instead of through sub elements.
 */
public abstract class Token extends ParserElement {
	public Token() {
		super();
	}
}
