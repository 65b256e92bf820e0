/*
 * Matches its expression one or more times in a row and gathers the tokens of every repetition
 * into one list. The first parse must succeed and its exception propagates; later attempts stop
 * the loop on failure. The regex queries wrap the inner element's regex in a repeating group, with
 * a flag set during the descent so a cyclic grammar returns early instead of recursing.
 */
package de.eltatec.wikiandpad.parsing;

import de.eltatec.wikiandpad.utils.NotCurrentThreadException;

import java.util.ArrayList;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Repetition of one or more of the given expression
 */
public class OneOrMore extends ParseElementEnhance implements NecessaryRegexProvider {
    /**
     * Constructor
     */
    public OneOrMore(ParserElement expr) {
        super(expr);
    }

    @Override
    public boolean getNamedElementNeedsPacking() {
        // Always true, because the result is a list of tokens from all repetitions.
        return true;
    }
    
    @Override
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
                    // Example: inner pattern ab becomes (?:ab)+, keeping the inner flags; a
                    // pattern that no longer compiles yields null.
                    result = Pattern.compile("(?:" + p.pattern() + ")+", p.flags());
                } catch (PatternSyntaxException e) {
                    result = null;
                }
            } finally {
                buildingRegex = false;
            }
        }
        return result;
    }

    @Override
    public int getRegexFlagsMask() {
        if (!(expr instanceof NecessaryRegexProvider)) {
            return 0;
        }
        if (buildingRegex) {
            // Re-entry through a cycle reports a mask of -1 instead of recursing.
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

    @Override
    public boolean isRegexComplete() {
        if (!(expr instanceof NecessaryRegexProvider)) {
            return false;
        }
        if (buildingRegex) {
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
        ParsingResult parsingResult = expr.parse(instring, loc, state, doActions);
        ArrayList<SyntaxNode> tokens = new ArrayList<SyntaxNode>();
        tokens.addAll(parsingResult.retTokens);
        
        while (true) {
            try {
                // On failure parsingResult still holds the last success, so its nextLoc is the
                // end. Example: inner a on aab matches at 0 and 1, fails at 2, giving nextLoc 2
                // with two repetitions' tokens.
                parsingResult = expr.parse(instring, parsingResult.nextLoc, state, doActions);
            } catch (ParseException | ArrayIndexOutOfBoundsException pe) {
                break;
            }
            tokens.addAll(parsingResult.retTokens);
        }

        return new ParsingResult(parsingResult.nextLoc, tokens);
    }
    
    @Override
    public String toString() {
        return "{" + expr + "}...";
    }
}
