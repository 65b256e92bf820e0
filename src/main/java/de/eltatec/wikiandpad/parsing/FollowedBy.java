package de.eltatec.wikiandpad.parsing;

import de.eltatec.wikiandpad.utils.NotCurrentThreadException;

/**
 * Lookahead matching of the given parse expression.  FollowedBy
 * does *not* advance the parsing position within the input string, it only
 * verifies that the specified parse expression matches at the current
 * position.  FollowedBy always returns a null token list.
 */
public class FollowedBy extends ParseElementEnhance {
    /**
     * Constructor
     */
    public FollowedBy(ParserElement expr) {
        super(expr);
        mayReturnEmpty = true;
    }

    @Override
    protected ParsingResult parseImpl(String instring, int loc, ParsingState state,
            boolean doActions) throws ParseException, NotCurrentThreadException {
        try {
            // Only the check matters; the result is discarded and the position returned below is
            // the unchanged loc, so nothing is consumed.
            expr.tryParse(instring, loc, state);
        } catch (ParseException pe) {
            throw pe;
        }
        // No tokens and the same loc, per the class contract.
        return new ParsingResult(loc);
    }
}
