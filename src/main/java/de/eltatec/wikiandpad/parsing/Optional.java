/*
 * Matches its expression if possible and otherwise succeeds at the same position with no tokens. A
 * ParseException or running past the input end both count as no match. The regex queries wrap the
 * inner element's regex in an optional group, using a flag set during the descent so a cyclic
 * grammar returns early instead of recursing.
 */
package de.eltatec.wikiandpad.parsing;

import de.eltatec.wikiandpad.utils.NotCurrentThreadException;

import java.util.ArrayList;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Optional matching of the given expression.
 */
public class Optional extends ParseElementEnhance {
    /**
     * Constructor without an expression
     */
    public Optional() {
        super(null);
    }

    /**
     * Constructor
     * 
     * @param expr the expression that may optionally match
     */
    public Optional(ParserElement expr) {
        super(expr);
    }

    @Override
    public boolean getNamedElementNeedsPacking() {
        // Always true, since the result may be empty or hold the inner tokens.
        return true;
    }
    
    public Pattern getRegex() {
        Pattern result = null;
        if (!(expr instanceof NecessaryRegexProvider)) {
            return null;
        }
        if (buildingRegex) {
            return null;
        } else {
            buildingRegex = true;
            try {
                NecessaryRegexProvider provider = (NecessaryRegexProvider) expr;
                Pattern p = provider.getRegex();
                if (p == null) {
                    return null;
                }
                try {
                    // Example: inner pattern ab becomes (?:ab)?, keeping the inner flags; if
                    // compiling fails the result is null.
                    result = Pattern.compile("(?:" + p.pattern() + ")?", p.flags());
                } catch (PatternSyntaxException e) {
                    result = null;
                }
            } finally {
                buildingRegex = false;
            }
        }
        return result;
    }

    public int getRegexFlagsMask() {
        if (!(expr instanceof NecessaryRegexProvider)) {
            return 0;
        }
        if (buildingRegex) {
            // Re-entry through a cycle reports a mask of -1; a null or non-provider expression
            // gives 0.
            return -1;
        } else {
            buildingRegex = true;
            try {
                NecessaryRegexProvider provider = (NecessaryRegexProvider) expr;
                return provider.getRegexFlagsMask();
            } finally {
                buildingRegex = false;
            }
        }
    }

    public boolean isRegexComplete() {
        if (!(expr instanceof NecessaryRegexProvider)) {
            return false;
        }
        if (buildingRegex) {
            // Re-entry reports incomplete rather than recursing.
            return false;
        } else {
            buildingRegex = true;
            try {
                NecessaryRegexProvider provider = (NecessaryRegexProvider) expr;
                return provider.isRegexComplete();
            } finally {
                buildingRegex = false;
            }
        }
    }

    @Override
    protected ParsingResult parseImpl(String instring, int loc, ParsingState state,
            boolean doActions) throws ParseException, NotCurrentThreadException {
        
        ParsingResult result;
        try {
            result = expr.parse(instring, loc, state, doActions);
        } catch (ParseException pe) {
            // No match: an empty token list at loc, so the caller continues from the same
            // position.
            result = new ParsingResult(loc, new ArrayList<SyntaxNode>(0));
        } catch (ArrayIndexOutOfBoundsException e) {
            result = new ParsingResult(loc, new ArrayList<SyntaxNode>(0));
        }
        
        return result;
    }
    
    @Override
    public String toString() {
        return '[' + expr.toString() + ']';
    }
}
