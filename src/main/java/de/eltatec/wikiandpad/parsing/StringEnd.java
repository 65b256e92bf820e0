package de.eltatec.wikiandpad.parsing;

/**
 * Matches only at the end of the text, consuming nothing and giving no tokens.
 */
public class StringEnd extends PositionToken {
	public StringEnd() {
		super();
		setName("end of text");
	}

	@Override
	protected ParsingResult parseImpl(String instring, int loc,
			ParsingState parsingState, boolean doActions) throws ParseException {
		if (loc < instring.length()) {
			throw new ParseException(instring, loc, errmsg, this);
		}
		return new ParsingResult(loc);
	}
}
