/*
 * Static factory methods that let a grammar be written as nested calls such as matchFirst(a,
 * optional(b)) instead of constructor expressions. Each method only forwards its arguments to the
 * matching constructor.
 */
package de.eltatec.wikiandpad.parsing;

public abstract class AbstractParserGrammar {
	public static Choice choice(ParserElement[] exprs, ParseChoiceAction parseChoiceAction)
    {
        // At parse time the action, not the order of exprs, decides which alternative runs (see
        // Choice.parseImpl).
        return new Choice(exprs, parseChoiceAction);
    }

	public static FindFirst findFirst(ParserElement[] exprs, ParserElement endExpr)
    {
        return new FindFirst(exprs, endExpr);
    }

	public static FollowedBy followedBy(ParserElement expr)
    {
        return new FollowedBy(expr);
    }

	public static Forward forward()
    {
        return new Forward();
    }

	/**
	 * Varargs let alternatives be listed directly, unlike choice and findFirst, which take an
	 * array.
	 */
	public static MatchFirst matchFirst(ParserElement...  exprs)
    {
		return new MatchFirst(exprs);
	}

	public static NotAny notAny(ParserElement expr)
    {
        return new NotAny(expr);
    }

	public static OneOrMore oneOrMore(ParserElement expr)
    {
        return new OneOrMore(expr);
    }

	public static Optional optional(ParserElement expr)
    {
        return new Optional(expr);
    }

    /**
     * Regex. NOT REREGEX. please take care to only use this at well understood places.
     * @param pattern
     * @param flags
     * @return
     */
	public static Regex regex(String pattern, int flags)
    {
        return new Regex(pattern, flags);
    }

	public static StringEnd stringEnd()
    {
        return new StringEnd();
    }

	public static ZeroOrMore zeroOrMore(ParserElement expr)
    {
        return new ZeroOrMore(expr);
    }
}
