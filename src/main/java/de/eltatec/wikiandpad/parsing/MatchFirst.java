/*
 * Parses the first of several alternatives that succeeds at the current position. Without a regex
 * combiner each alternative is tried in list order; after _optimizeSub with regex combining
 * enabled, the combiner instead names the candidate alternatives and the position to try them
 * from. When none succeeds, the exception that got furthest into the input is rethrown, so error
 * positions point at the deepest partial match.
 */
package de.eltatec.wikiandpad.parsing;

import de.eltatec.wikiandpad.utils.NotCurrentThreadException;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Requires that at least one ParseExpression is found. If two expressions
 * match, the first one listed is the one that will match.
 */
public class MatchFirst extends ParseExpression implements NecessaryRegexProvider {
    /**
     * Stays null unless _optimizeSub built a combiner whose combine() succeeded; null selects the
     * plain sequential search.
     */
    protected RegexCombiner regexCombiner = null;

    /**
     * Constructor
     */
    public MatchFirst(ParserElement[] exprs) {
        super(exprs);
        // Empty is possible if any alternative may be empty, e.g. if the second of two
        // alternatives may return empty, so may this; with no alternatives it is always empty.
        if (exprs.length > 0) {
            mayReturnEmpty = false;
            for (ParserElement e : exprs) {
                if (e.mayReturnEmpty) {
                    mayReturnEmpty = true;
                    break;
                }
            }
        } else {
            mayReturnEmpty = true;
        }
    }

    @Override
    protected ParsingResult parseImpl(String instring, int loc, ParsingState state,
            boolean doActions) throws ParseException, NotCurrentThreadException {
        ParseException maxException = null;
        ParsingResult result = null;
        int maxExcLoc = -1;
        
        if (regexCombiner == null) {
            for (ParserElement e : exprs) {
                try {
                    return e.parse(instring, loc, state, doActions);
                } catch (ParseException err) {
                    // Strictly greater, so on a tie the earlier alternative's error is kept.
                    if (err.loc > maxExcLoc) {
                        maxException = err;
                        maxExcLoc = err.loc;
                    }
                } catch (ArrayIndexOutOfBoundsException err) {
                    // Running off the input counts as a failure at the string's end, e.g. position
                    // 10 for a 10-character string.
                    if (instring.length() > maxExcLoc) {
                        maxException = new ParseException(instring, instring.length(), e.errmsg, this);
                        maxExcLoc = instring.length();
                    }
                }
            }

            // only got here if no expression matched, raise exception for match that made it the furthest
            if (maxException != null) {
                throw maxException;
            } else {
                throw new ParseException(instring, loc, String.format("No defined alternatives %s to match", exprs), this);
            }
        } else {
            // findAll gives the candidate alternative indices in styles and the position matchLoc to
            // parse from; only those alternatives are tried, in that order.
            RegexCombiner.FindAllResult findAll = regexCombiner.findAll(instring, loc);
            List<Integer> styles = findAll.styles;
            int matchLoc = findAll.loc;
            boolean haveResult = false;
            if (findAll.styles.isEmpty()) {
                // No candidate alternative found: fail at the combiner's position without trying
                // any alternative.
                throw new ParseException(instring, findAll.loc, String.format("No defined alternatives %s to match", exprs), this);
            }
            for (int st : styles) {
                try {
                    // Alternatives are parsed from matchLoc, the position found by the combiner,
                    // not from loc.
                    result = exprs.get(st).parse(instring, matchLoc, state, doActions);
                    haveResult = true;
                    break;
                } catch (ParseException err) {
                    if (err.loc > maxExcLoc) {
                        maxException = err;
                        maxExcLoc = err.loc;
                    }
                } catch (ArrayIndexOutOfBoundsException err) {
                    if (instring.length() > maxExcLoc) {
                        maxException = new ParseException(instring, instring.length(), err.getMessage(), this);
                        maxExcLoc = instring.length();
                    }
                }
            }

            // only got here if no expression matched, raise exception for match that made it the furthest
            if (!haveResult) {
                if (maxException != null) {
                    throw maxException;
                } else {
                    throw new ParseException(instring, matchLoc, String.format("No defined alternatives %s to match", exprs), this);
                }
            }
            return result;
        }
    }

    public RegexCombiner getRegexCombiner() {
        return regexCombiner;
    }

    @Override
    public Pattern getRegex() {
        // A new Pattern is compiled from the combiner's pattern and flags on each call; no
        // combiner means no regex.
        return (regexCombiner == null ? null : Pattern.compile(regexCombiner.getCleanPattern(),
                regexCombiner.getFlags()));
    }

    @Override
    public int getRegexFlagsMask() {
        return (regexCombiner == null ? 0 : regexCombiner.getFlagsMask());
    }

    @Override
    public boolean isRegexComplete() {
        return false;
    }

    @Override
    protected void _optimizeSub(OptimizerOptions options) {
        super._optimizeSub(options);

        // Built at most once and only when the options ask for it; if combine() fails, parsing
        // keeps the sequential path.
        if (regexCombiner == null && options.regexcombine) {
            RegexCombiner r = new RegexCombiner(exprs, RegexCombiner.REMODE_MATCH_ALL);
            if (r.combine()) {
                regexCombiner = r;
            }
        }
    }
}
