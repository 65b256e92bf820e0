/*
 * Base for elements built from a list of child elements; the array is copied into a growable list
 * so append can add to it. Streamlining first streamlines every child and then lifts the children
 * of plain nested elements of this same class into this list. Optimization replaces each child
 * with its optimized form.
 */
package de.eltatec.wikiandpad.parsing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public abstract class ParseExpression extends ParserElement {
	protected List<ParserElement> exprs;
	
	public ParseExpression(ParserElement[] exprs) {
		super();
		// With a null array, exprs stays null, and get, append, streamline and optimization then
		// throw NullPointerException.
		if (exprs == null) {
			this.exprs = null;
		} else {
			this.exprs = new ArrayList<ParserElement>(Arrays.asList(exprs));
		}
	}
	
	public ParserElement get(int i) {
		return exprs.get(i);
	}
	
	public boolean getNamedElementNeedsPacking() {
		return true;
	}
	public ParseExpression append(ParserElement pe) {
		exprs.add(pe);
		return this;
	}
	
	@Override
	public String toString() {
		return String.format("%s:(%s)", getClass().getName(), exprs);
	}
	
	public ParserElement streamline() {
		super.streamline();
		Iterator<ParserElement> iter = exprs.iterator();
		
		while (iter.hasNext()) {
			ParserElement e = iter.next();
			e.streamline();
		}
		
		ArrayList<ParserElement> newExprs = new ArrayList<ParserElement>();
		
		iter = exprs.iterator();
		while (iter.hasNext()) {
			ParserElement other = iter.next();
			// A nested element of this class (or a subclass) with no actions and no results name
			// is flattened. Example: an And holding [a, And[b, c]] becomes [a, b, c]. A nested
			// element that carries a results name stays whole so its name survives. Children were
			// streamlined first, so one level of lifting is enough.
			if (    getClass().isInstance(other) && 
					other.parseStartActions.isEmpty() &&
					other.validateActions.isEmpty() && 
					other.parseActions.isEmpty() &&
					other.resultsName == null) {
				newExprs.addAll(((ParseExpression)other).exprs);
			} else {
				newExprs.add(other);
			}
		}
		exprs = newExprs;
		return this;
	}
	
	@Override
	protected void _optimizeSub(OptimizerOptions options) {
		super._optimizeSub(options);
		ArrayList<ParserElement> newExprs = new ArrayList<ParserElement>(exprs.size());
		for (ParserElement exp : exprs) {
			newExprs.add(exp._realOptimize(options));
		}
		exprs = newExprs;
	}
}
