/*
 * Stands in for a grammar element that is only known later, so rules can refer to themselves.
 * assign walks any chain of nested forwards to the innermost one and sets its expression there,
 * copying the empty and index-error flags at that moment. The regex queries and streamline pass
 * through to that expression, with a flag set during the descent so that a cycle returning to this
 * forward stops instead of recursing forever. On parse, a multi-token result is wrapped in one
 * named node when this forward carries the results name and the inner expression does not.
 */
package de.eltatec.wikiandpad.parsing;

import de.eltatec.wikiandpad.utils.NotCurrentThreadException;

import java.util.regex.Pattern;

/**
 * Forward declaration of an expression to be defined later -
 * used for recursive grammars, such as algebraic infix notation.
 * When the expression is known, it is assigned to the <code>Forward</code>
 * instance via {@link #assign(ParserElement)}.
 */
public class Forward extends ParseElementEnhance implements NecessaryRegexProvider {
    /**
     * Constructor for unassigned forward
     */
    public Forward() {
        super(null);
    }

    /**
     * Optional constructor for forward assigned to an expression
     * 
     * @param expr forward assigned to an expression
     */
    public Forward(ParserElement expr) {
        super(expr);
    }
    
    @Override
    public ParserElement streamline() {
        // The flag is set before descending, so a recursive grammar that reaches this forward
        // again returns at once.
        if (!streamlined) {
            streamlined = true;
            if (expr != null) {
                expr.streamline();
            }
        }
        return this;
    }

    @Override
    public boolean getNamedElementNeedsPacking() {
        return expr != null && expr.getNamedElementNeedsPacking() && !expr.hasResultsName() && !hasResultsName();
    }
    
    @Override
    public Pattern getRegex() {
        if (expr instanceof NecessaryRegexProvider && !buildingRegex) {
            buildingRegex = true;
            try {
                NecessaryRegexProvider provider = (NecessaryRegexProvider) expr;
                return provider.getRegex();
            } finally {
                buildingRegex = false;
            }
        }
        return null;
    }

    @Override
    public int getRegexFlagsMask() {
        if (!(expr instanceof NecessaryRegexProvider)) {
            return 0;
        }
        // Re-entered through a cycle: -1 is returned as the mask instead of recursing.
        if (buildingRegex) {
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

    protected Forward getHeadForward() {
        Forward ret = this;
        // Follows nested forwards, e.g. f1 -> f2 -> expr gives f2, so assign fills the innermost
        // slot.
        while (ret.expr instanceof Forward) {
            ret = (Forward) ret.expr;
        }
        return ret;
    }
    
    /** Assign Forward to another element */
    public void assign(ParserElement other) {
        Forward cur = getHeadForward();
        cur.expr = other;
        cur.mayReturnEmpty = other.mayReturnEmpty;
        cur.mayIndexError = other.mayIndexError;
    }
    
    @Override
    protected ParsingResult parseImpl(String instring, int loc, ParsingState state,
            boolean doActions) throws ParseException, NotCurrentThreadException {
        ParsingResult parsingResult = super.parseImpl(instring, loc, state, doActions);
        // Example: an unnamed OneOrMore inside a forward named "x" returns tokens [a, b]; these
        // become one node named "x" at loc.
        if (!parsingResult.fromSingleNode && parsingResult.retTokens.size() > 0 &&
                expr.getNamedElementNeedsPacking() && !expr.hasResultsName() && hasResultsName()) {
            return new ParsingResult(parsingResult.nextLoc,
                    SyntaxNode.buildSyntaxNode(parsingResult.retTokens, loc, resultsName));
        }
        return parsingResult;
    }

    @Override
    public String toString() {
        // Prints only the class and results name, not the expression, which in a recursive grammar
        // can lead back here.
        return String.format("%s:(%s)", getClass().getName(), resultsName);
    }
}
