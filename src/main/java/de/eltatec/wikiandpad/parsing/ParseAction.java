package de.eltatec.wikiandpad.parsing;

/**
 * Parse action callback
 */
public interface ParseAction {
    /**
     * This callback has to be implemented to do interesting action on parse results, like
     * rewriting tokens or building elements.
     * 
     * @param s This is the original parse string
     * @param loc This is the location in the string where matching started (can be used for more detailed ParseExceptions)
     * @param state Store for user data
     * @param tokens This is the ParserElement.parseImpl() result
     * @return New ParserElement result
     * @throws ParseException Hints that errors with the parsing grammar are reported
     */
    public SyntaxNode parseAction(String s, int loc, ParsingState state, SyntaxNode tokens)
            throws ParseException;
}
