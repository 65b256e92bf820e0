package de.eltatec.wikiandpad.parsing;

/**
 * ParseChoice action callback
 */
public interface ParseChoiceAction {
    /**
     * This callback has to be implemented to do interesting action on parse results, like
     * decide what alternative to choose in a Choice instance.
     * 
     * @param s This is the original parse string
     * @param loc This is the location in the string where matching started (can be used for more detailed ParseExceptions)
     * @param state Store for user data
     * @param choicePe This is the Choice structure
     * @return New ParserElement structure
     * @throws ParseException Hints that errors with the parsing grammar are reported
     */
    public ParserElement parseChoiceAction(String s, int loc, ParsingState state, ParserElement choicePe)
            throws ParseException;
}
