/*
 * Wraps one inner parser element and hands parsing, streamlining and optimization to it, taking
 * its mayIndexError and mayReturnEmpty flags when constructed. A null inner element is accepted by
 * the constructor, but parsing then throws a ParseException that names this wrapper.
 */
package de.eltatec.wikiandpad.parsing;

import de.eltatec.wikiandpad.utils.NotCurrentThreadException;

public class ParseElementEnhance extends ParserElement {
	protected ParserElement expr;

	public ParseElementEnhance(ParserElement expr) {
		super();
		this.expr = expr;
		if (expr != null) {
			mayIndexError = expr.mayIndexError;
			mayReturnEmpty = expr.mayReturnEmpty;
		} 
	}

	@Override
	protected ParsingResult parseImpl(String instring, int loc,
			ParsingState state, boolean doActions) throws ParseException, NotCurrentThreadException {
		if (expr == null) {
			throw new ParseException(
					String.format("ParseElementEnhance expr is null %s", this),
					loc,
					String.format("ParseElementEnhance expr is null %s", this),
					this);
		}
		return expr.parse(instring, loc, state, doActions);
	}

	public ParserElement streamline() {
		super.streamline();
		if (expr != null) {
			expr.streamline();
		}
		return this;
	}

	@Override
	protected void _optimizeSub(OptimizerOptions options) {
		if (expr != null) {
			// The optimized element may be a different object, so the field is replaced rather
			// than left pointing at the old one.
			expr = expr._realOptimize(options);
		}
	}

	@Override
	public String toString() {
		return expr != null ?
				String.format("%s:(%s)", getClass().getName(), expr) :
					String.format("%s:(null)", getClass().getName());									 
	}

}
