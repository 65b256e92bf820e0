/*
 * Scans forward from loc for the first position where either the end expression or one of the
 * expressions parses. The skipped text can be turned into a token by the pseudo parse actions. If
 * the end matched, its tokens are dropped and nextLoc is the end's start, so the enclosing element
 * parses the end itself. If another expression matched, its tokens are appended and parsing
 * continues after it. Once optimized, a RegexCombiner over end plus expressions lets the scan jump
 * to candidate positions.
 */
package de.eltatec.wikiandpad.parsing;

import de.eltatec.wikiandpad.utils.NotCurrentThreadException;
import de.eltatec.wikiandpad.utils.StringOps;

import java.util.ArrayList;
import java.util.List;

public class FindFirst extends ParseExpression {
    protected List<ParseAction> pseudoParseActions = new ArrayList<>(1);
    protected RegexCombiner regexCombinerAll;
    protected ParserElement endExpr;

    public FindFirst(ParserElement[] exprs, ParserElement endExpr)
    {
        super(exprs);

        this.endExpr = endExpr;

        // With an end expression the result may be empty, because the end can match right at loc.
        if (endExpr != null)
            mayReturnEmpty = true;
        else if (exprs.length > 0)
        {
            mayReturnEmpty = false;

            for(ParserElement e : exprs)
            {
                if(e.mayReturnEmpty)
                {
                    mayReturnEmpty = true;
                    break;
                }
            }
        }
        else
           mayReturnEmpty = true;
    }


    /**
     *
     * @param pa
     * @return self
     */
    public FindFirst setPseudoParseAction(ParseAction pa)
    {
        // Replaces all actions.
        pseudoParseActions = new ArrayList<>(1);
        pseudoParseActions.add(pa);
        return this;
    }

    /**
     *
     * @param pa
     * @return self
     */
    public FindFirst addPseudoParseAction(ParseAction pa)
    {
        // Actions run in the order added, but only the last one's result is used as the pseudo
        // token.
        pseudoParseActions.add(pa);
        return this;
    }

    public RegexCombiner getRegexCombiner()
    {
        return regexCombinerAll;
    }

    @Override
    protected ParsingResult parseImpl(String instring, int loc, ParsingState state, boolean doActions)
            throws ParseException, NotCurrentThreadException
    {
        int instrlen = instring.length();

        ParsingResult parsingResult = null;
        boolean endTokenFound = false;

        int startLoc = loc;

        if (regexCombinerAll == null)
        {
            // Plain scan: at each position, up to and including the string length, the end is
            // tried first, then each expression in order. An ArrayIndexOutOfBoundsException from a
            // sub-parse counts as a failed match. Example: input "ab*c" with end matching "*"
            // fails at 0 and 1 and matches at 2, giving nextLoc 2 and a skipped text of "ab".
            while(loc <= instrlen)
            {
                parsingResult = null;

	            try {
		            // Without an end, only the exprs are tried.
		            if (endExpr == null)
			            throw new ParseException(instring, loc, "No end expression", this);
		            parsingResult = endExpr.parse(instring, loc, state, doActions);
		            endTokenFound = true;
	            } catch (ParseException |ArrayIndexOutOfBoundsException e) {
		            // Try next possibility
		            for(ParserElement expr : exprs)
		            {
			            try {
				            parsingResult = expr.parse(instring, loc, state, doActions);
				            break;
			            } catch (ParseException | ArrayIndexOutOfBoundsException ignored) {

			            }
		            }
	            }

                if (parsingResult != null)
                    break;

                ++loc;
            }
        }
        else
            while(loc <= instrlen)
            {
                // findAll yields a location and style indices into the combined list: 0 is
                // endExpr, and n is exprs[n-1], as laid out in _optimizeSub.
                RegexCombiner.FindAllResult findAll = regexCombinerAll.findAll(instring, loc);
                // No candidate left anywhere means failure, reported at startLoc.
                if(findAll.styles.isEmpty())
                    throw new ParseException(instring, startLoc,
                            String.format("Neither end %s nor one of %s found", endExpr, exprs), this);

                List<Integer> styles = findAll.styles;
                loc = findAll.loc;

                if(styles.get(0) == 0)
                {
                    try {
                        parsingResult = endExpr.parse(instring, loc, state, doActions);
                        endTokenFound = true;
                        break;
                    } catch (ParseException e) {
                        // A regex hit that the full end expression rejects drops style 0. If no
                        // style is left, the scan resumes one past this location.
                        styles.remove(0);
                        if(styles.isEmpty())
                        {
                            ++loc;
                            continue;
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
	                    styles.remove(0);
	                    if(styles.isEmpty())
	                    {
		                    ++loc;
		                    continue;
	                    }
                    }
                }

	            // The remaining styles are tried in order; the first expression that parses wins.
	            for(int st : styles)
	            {
		            try {
			            parsingResult = exprs.get(st-1).parse(instring, loc, state, doActions);
			        } catch (ParseException | ArrayIndexOutOfBoundsException e) {
			            continue;
		            }
		            break;
	            }

                if (parsingResult != null)
                    break;

                // Every candidate failed here, so the search restarts one past this location.
                ++loc;
            }

        if(parsingResult == null)
            throw new ParseException(instring, startLoc,
                    String.format("Neither end %s nor one of %s found",
                            endExpr, exprs), this);

        SyntaxNode pseudoToken = null;
        for(ParseAction pa : pseudoParseActions)
        {
            // Each action gets a fresh helper token holding the text from startLoc up to the match
            // location.
            SyntaxNode helperToken = SyntaxNode.buildSyntaxNode(instring.substring(startLoc, loc), startLoc);
            pseudoToken = pa.parseAction(instring, startLoc, state, helperToken);
        }
        ParsingResult result;
        if(pseudoToken != null)
        {
            // A named pseudo token is kept as a single node; an unnamed one contributes its
            // asList() tokens.
            if(StringOps.notEmpty(pseudoToken.name))
                result = new ParsingResult(loc, pseudoToken);
            else
                result = new ParsingResult(loc, pseudoToken.asList());
        }
        else
            result = new ParsingResult(loc);

        if (endTokenFound)
            result.nextLoc = loc;
        else
        {
            result.addAllTokens(parsingResult);
            result.nextLoc = parsingResult.nextLoc;
        }

        return result;
    }

    @Override
    protected void _optimizeSub(OptimizerOptions options)
    {
        super._optimizeSub(options);

        // endExpr is not among exprs, so it is optimized separately. Without an end, the combiner
        // below fails on the null and the plain scan is used.
        if (endExpr != null)
            endExpr._optimizeSub(options);

        if(regexCombinerAll == null && options.regexcombine)
        {
            ArrayList<ParserElement> combEx = new ArrayList<>(exprs.size() + 1);
            // The end expression must be at index 0, matching the style numbering parseImpl relies
            // on.
            combEx.add(endExpr);
            combEx.addAll(exprs);

            RegexCombiner combiner = new RegexCombiner(combEx, RegexCombiner.REMODE_SEARCH_ALL);

            if(combiner.combine())
                regexCombinerAll = combiner;

        }
    }
}
