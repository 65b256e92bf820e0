package de.eltatec.wikiandpad.parsing;

/**
 * Validate action callback: runs after an element matched, before its parse actions, also when
 * actions are off (tryParse). Throwing ParseException makes the element fail there.
 */
public interface ValidateAction {
    /**
     * @param instring This is the original parse string
     * @param loc This is the location in the string where matching started
     * @param parsingState Store for user data
     * @param tokens The matched tokens
     * @throws ParseException The match is rejected
     */
    public void validateAction(String instring, int loc, ParsingState parsingState, SyntaxNode tokens)
            throws ParseException;
}
