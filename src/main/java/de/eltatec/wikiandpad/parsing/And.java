/*
 * A sequence element. parseImpl runs each sub-element in order, starting where the previous one
 * stopped, and joins their tokens, so a ParseException from any part aborts the whole sequence.
 * getRegex also tries to build one regex for the sequence by joining the sub-element regexes as
 * non-capturing groups. It stores the resulting flags mask and completeness in fields that
 * getRegexFlagsMask and isRegexComplete report, so those two reflect the latest getRegex call.
 */
package de.eltatec.wikiandpad.parsing;

import de.eltatec.wikiandpad.utils.NotCurrentThreadException;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class And extends ParseExpression implements NecessaryRegexProvider {
    protected int reFlagsMask;

    protected boolean reComplete;


    public And(ParserElement[] exprs) {
        super(exprs);

        // The sequence may match empty only if every part may; an empty exprs array keeps true.
        mayReturnEmpty = true;

        for(ParserElement e : exprs)
        {
            if(!e.mayReturnEmpty)
            {
                mayReturnEmpty = false;
                break;
            }
        }

        reFlagsMask = 0;
        reComplete = false;
    }

    @Override
    public Pattern getRegex()
    {
        Pattern pattern;
        // A nested call made while this regex is still being built, as a grammar that refers back
        // to this element would cause, returns null instead of recursing without end.
        if(buildingRegex)
            pattern = null;
        else
        {
            buildingRegex = true;

            try {
                StringBuilder result = new StringBuilder();
                int flags = 0;
                int flagsMask = 0;
                boolean complete = true;


                // Reset first, so a build that yields no pattern reports mask 0 and incomplete.
                reFlagsMask = 0;
                reComplete = false;


                for (ParserElement pe : exprs) {
                    // A part that cannot supply a regex ends the prefix; the parts joined so far
                    // still form the pattern.
                    if(!(pe instanceof NecessaryRegexProvider))
                    {
                        complete = false;
                        break;
                    }

                    NecessaryRegexProvider e = (NecessaryRegexProvider) pe;
                    Pattern nextRe = e.getRegex();
                    if(nextRe == null)
                    {
                        complete = false;
                        break;
                    }

                    // combineRegexFlags returns a {flags, mask} pair. A flags value of -1 is
                    // treated as incompatible flags, and joining stops before this part.
                    int[] comb = RegexCombiner.combineRegexFlags(flags, flagsMask, nextRe.flags(), e.getRegexFlagsMask());
                    int nextFlags = comb[0];
                    int nextFlagsMask = comb[1];
                    if(nextFlags == -1)
                    {
                        complete = false;
                        break;
                    }


                    result.append("(?:"+nextRe.pattern()+")");

                    flags = nextFlags;
                    flagsMask = nextFlagsMask;

                    // After an incomplete part, the joined regex covers only a prefix of the
                    // sequence. That part is still included, but nothing after it is.
                    if(complete && e.isRegexComplete())
                        complete = true;
                    else
                        complete = false;

                    // stop once the combined regex can no longer be complete
                    if(!complete)
                        break;

                }

                if(result.length() == 0)
                    pattern = null;
                else
                {
                    reFlagsMask = flagsMask;
                    reComplete = complete;
                    pattern = Pattern.compile(result.toString(), flags);
                }
            } finally {
                // The finally block resets the guard even when a sub-element throws, so later
                // calls can build again.
                buildingRegex = false;
            }
        }

        return pattern;
    }

    @Override
    public int getRegexFlagsMask() {
        return reFlagsMask;
    }

    @Override
    public boolean isRegexComplete() {
        return reComplete;
    }


    @Override
    protected ParsingResult parseImpl(String instring, int loc, ParsingState state, boolean doActions)
            throws ParseException, NotCurrentThreadException
    {
        // doActions: flag indicating whether parse actions should be performed
        ArrayList<SyntaxNode> resultlist = new ArrayList<>();
        for(ParserElement e : exprs)
        {
            ParsingResult parsingResult = e.parse(instring, loc, state, doActions);
            // Each part starts at the location the previous part returned.
            loc = parsingResult.nextLoc;
            resultlist.addAll(parsingResult.retTokens);
        }
        return new ParsingResult(loc, resultlist);
    }
}
