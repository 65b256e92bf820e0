/*
 * Parse failure that carries the input, the location, a message and the element that failed; the
 * three-argument form leaves the element null.
 */
package de.eltatec.wikiandpad.parsing;

public class ParseException extends ParseBaseException {

	public ParseException(String pstr, int loc, String msg, ParserElement parserElement) {
		super(pstr, loc, msg, parserElement);
	}
	
	public ParseException(String pstr, int loc, String msg) {
		this(pstr, loc, msg, null);
	}
}
