/*
 * An alternative whose branch is picked by a caller-supplied ParseChoiceAction rather than by
 * trying each one in turn. parseImpl asks the action for one element and hands the whole parse to
 * it. The optimizer may attach a RegexCombiner built from all alternatives; getRegex compiles a
 * pattern from it and getRegexFlagsMask reports its flags, and without one they return null and 0.
 */
package de.eltatec.wikiandpad.parsing;

import de.eltatec.wikiandpad.utils.NotCurrentThreadException;
import de.eltatec.wikiandpad.utils.StringOps;
import de.eltatec.wikiandpad.utils.Utilities;

import java.util.regex.Pattern;

public class Choice extends ParseExpression implements NecessaryRegexProvider {
    protected RegexCombiner regexCombiner;

    protected ParseChoiceAction parseChoiceAction;


    public Choice(ParserElement[] exprs, ParseChoiceAction parseChoiceAction) {
        super(exprs);

        // An empty alternative list counts as possibly empty; otherwise at least one alternative
        // must be able to match empty.
        if(exprs.length > 0)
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
        {
            mayReturnEmpty = true;
        }

        this.parseChoiceAction = parseChoiceAction;
    }


    @Override
    protected ParsingResult parseImpl(String instring, int loc, ParsingState state, boolean doActions)
            throws ParseException, NotCurrentThreadException
    {
        // A missing action or missing alternatives are reported as a ParseException at the end of
        // the input, not at loc.
        if(parseChoiceAction == null || exprs == null || exprs.size() == 0)
            throw new ParseException(instring, instring.length(),
                    "Choice: No choice action or no expressions given", this);

        ParserElement expr = parseChoiceAction.parseChoiceAction(instring, loc, state, this);
        if(expr == null)
            throw new ParseException(instring, instring.length(),
                    "Choice: Choice action returned None", this);


        // The chosen element parses from the same loc and its result is returned unchanged. If it
        // fails, no other alternative is tried.
        return expr.parse(instring, loc, state, doActions);
    }

    @Override
    public Pattern getRegex() {
        return regexCombiner != null ? Pattern.compile(regexCombiner.getCleanPattern(), regexCombiner.getFlags())
                : null;

    }

    @Override
    public int getRegexFlagsMask() {
        return regexCombiner == null ? 0 : regexCombiner.getFlagsMask();
    }

    @Override
    public boolean isRegexComplete() {
        // Always false, so an enclosing And stops extending its joined regex after this element.
        return false;
    }

    @Override
    protected void _optimizeSub(OptimizerOptions options)
    {
        super._optimizeSub(options);

        if(regexCombiner == null && options.regexcombine)
        {
            RegexCombiner combiner = new RegexCombiner(exprs, RegexCombiner.REMODE_MATCH);

            // The combiner is kept only when combine() succeeds; otherwise getRegex keeps
            // returning null, and a later optimize pass tries again.
            if(combiner.combine())
                regexCombiner = combiner;
        }
    }


    @Override
    public String toString()
    {
        return "Choice("+ StringOps.strObjJoin(" | ", Utilities.castList(exprs)) +")";
    }
}
