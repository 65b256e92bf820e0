package de.eltatec.wikiandpad.parsing;

import de.eltatec.wikiandpad.utils.NotCurrentThreadException;

import java.util.ArrayList;

/**
 * Repetition of zero or more of the given expression; no match at all succeeds with no tokens.
 * The expression must consume text on every match, or the repetition never ends.
 */
public class ZeroOrMore extends ParseElementEnhance {
    /**
     * Constructor
     */
    public ZeroOrMore(ParserElement expr) {
        super(expr);
        mayReturnEmpty = true;
    }

    @Override
    public boolean getNamedElementNeedsPacking() {
        return true;
    }

    @Override
    protected ParsingResult parseImpl(String instring, int loc, ParsingState state,
            boolean doActions) throws ParseException, NotCurrentThreadException {
        ArrayList<SyntaxNode> tokens = new ArrayList<SyntaxNode>();
        ParsingResult parsingResult;

        while (true) {
            try {
                parsingResult = expr.parse(instring, loc, state, doActions);
            } catch (ParseException | ArrayIndexOutOfBoundsException pe) {
                break;
            }
            tokens.addAll(parsingResult.retTokens);
            loc = parsingResult.nextLoc;
        }

        return new ParsingResult(loc, tokens);
    }

    @Override
    public String toString() {
        return "[" + expr + "]...";
    }
}
