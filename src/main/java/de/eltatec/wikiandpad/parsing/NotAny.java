package de.eltatec.wikiandpad.parsing;

import de.eltatec.wikiandpad.utils.NotCurrentThreadException;

/** Lookahead to disallow matching with the given parse expression.
 * <code>NotAny</code> does *not* advance the parsing position within the input string, it only
 * verifies that the specified parse expression does *not* match at the current
 * position.
 */
public class NotAny extends ParseElementEnhance {
    /**
     * Constructor
     */
    public NotAny(ParserElement expr) {
        super(expr);
        // A pure lookahead consumes nothing, so it always counts as possibly empty.
        mayReturnEmpty = true;
    }
    
    @Override
    protected ParsingResult parseImpl(String instring, int loc, ParsingState state,
            boolean doActions) throws ParseException, NotCurrentThreadException {
        boolean throwException = false;
        try {
            // Success here means the unwanted expression is present; a parse failure or running
            // off the input both count as absent.
            expr.tryParse(instring, loc, state);
            throwException = true;
        } catch (ParseException pe) {
        } catch (ArrayIndexOutOfBoundsException e) {
        }

        if (throwException) {
            // With a null msg the exception keeps this text as its message and sets pstr to "",
            // while loc is still this position.
            throw new ParseException("Found unwanted token "+expr, loc, null, this);
        }
        return new ParsingResult(loc);
    }
    
    @Override
    public String toString() {
        return "~{" + expr + '}';
    }
}
