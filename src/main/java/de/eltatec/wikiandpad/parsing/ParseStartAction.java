/*
 * Hook that runs before an element parses; it can stop the attempt by throwing ParseException.
 */
package de.eltatec.wikiandpad.parsing;

public interface ParseStartAction {
	void parseStartAction(String instring, int atLocation, ParsingState parsingState, ParserElement raiseExceptionsOn) throws ParseException;
}
