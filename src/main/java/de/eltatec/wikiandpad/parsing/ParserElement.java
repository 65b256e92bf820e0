/*
 * Base of all grammar elements. parse wraps each subclass's parseImpl: it pushes onto the
 * ParsingState stacks, runs start actions, calls parseImpl, lets postParse adjust the product,
 * packs the tokens into a SyntaxNode, runs validate actions and then parse actions when doActions
 * is set, and pops the stacks in a finally block. parseString streamlines once, parses from 0 and
 * can require the end of input. optimize streamlines and then rewrites each element of the tree
 * once.
 */
package de.eltatec.wikiandpad.parsing;

import android.util.Log;

import de.eltatec.wikiandpad.utils.NotCurrentThreadException;
import de.eltatec.wikiandpad.utils.StringOps;
import de.eltatec.wikiandpad.utils.ThreadStop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public abstract class ParserElement implements Cloneable {
	protected String name;
	protected String resultsName;
	protected String errmsg;
	/**
	 * Shallow clone that gives the copy its own three action lists, so adding an action to the
	 * copy leaves the original unchanged.
	 */
	public ParserElement copy() {
		ParserElement result = null;
		try {
			result = (ParserElement)this.clone();
			result.parseStartActions = new ArrayList<ParseStartAction>(parseStartActions);
			result.validateActions = new ArrayList<ValidateAction>(validateActions);
			result.parseActions = new ArrayList<ParseAction>(parseActions);
		} catch (CloneNotSupportedException e) {}
		return result;
	}
	
	/**
	 * Also derives the error message used when reading past the end of input, e.g. name "link"
	 * gives "Expected link".
	 */
	public ParserElement setName(String name) {
		this.name = name;
		errmsg = "Expected " + this.name;
		return this;  
	}
	/**
	 * Returns a named copy, so the same element can be used under different names in several
	 * places; setResultsNameNoCopy changes this instance instead.
	 */
	public ParserElement setResultsName(String name) {
		ParserElement result = copy();
		result.resultsName = name;
		return result;
	}
	public ParserElement setResultsNameNoCopy(String name) {
		resultsName = name;
		return this;
	}
	public String getResultsName() {
		return resultsName;
	}
	public boolean hasResultsName() {
		return resultsName != null && resultsName.length() > 0;
	}
	
	protected List<ParseStartAction> parseStartActions = new ArrayList<ParseStartAction>();
	protected List<ValidateAction> validateActions = new ArrayList<ValidateAction>();
	protected List<ParseAction> parseActions = new ArrayList<ParseAction>();

	/**
	 * The set* methods discard earlier actions of that kind and install a fresh one-element list;
	 * the add* methods append to the list.
	 */
	public ParserElement setParseAction(ParseAction pa) {
		parseActions = new ArrayList<ParseAction>(1); 
		parseActions.add(pa);
		return this;
	}
	public ParserElement addParseAction(ParseAction pa) {
		parseActions.add(pa);
		return this;
	}
	
	public ParserElement setValidateAction(ValidateAction va) {
		validateActions = new ArrayList<ValidateAction>(1); 
		validateActions.add(va);
		return this;
	}
	public ParserElement addValidateAction(ValidateAction va) {
		validateActions.add(va);
		return this;
	}
	public ParserElement setParseStartAction(ParseStartAction psa) {
		parseStartActions = new ArrayList<ParseStartAction>(1); 
		parseStartActions.add(psa);
		return this;
	}
	public ParserElement addParseStartAction(ParseStartAction psa) {
		parseStartActions.add(psa);
		return this;
	}

	public boolean getNamedElementNeedsPacking() {
		return false;
	}

	public ParsingResult postParse(String instring, int oldLoc, ParsingState parsingState, ParsingResult parseResult) {
		return parseResult;
	}
	
	protected abstract ParsingResult parseImpl(String instring, int loc, ParsingState parsingState, boolean doActions) throws ParseException, NotCurrentThreadException;

	public ParsingResult parse(String instring, int loc, ParsingState parsingState, boolean doActions) throws ParseException, NotCurrentThreadException {
		ParsingResult parseResult;
		ParsingResult result = null;
		boolean debugging = false;
		// A name is pushed only when it is non-empty, and the finally block pops only under the
		// same test, so the stack stays balanced.
		boolean validResultName =
				  resultsName != null && !"".equals(resultsName);
		if (validResultName)
			parsingState.nameStack.push(resultsName);
		// A dictionary level is pushed for every call, even with a null name, and it records this
		// element under "parserElement"; the finally block pops it on success and on failure.
		parsingState.dictStack.push(resultsName).put("parserElement", this);
		try {
			for (ParseStartAction psa : parseStartActions) {
				psa.parseStartAction(instring, loc, parsingState, this);
			}
			if (debugging) {
				parseResult = null;
			} else {
				if (inspect != null) {
					Log.d("WikiAndPad", "Before parse " + inspect);
				}
				try {
					// Only a non-empty position on an element that declares it cannot index out of
					// range skips the guard. Otherwise an IndexOutOfBoundsException from parseImpl
					// becomes a ParseException at the end of the input with errmsg. Example: loc
					// equal to the input length always takes the guarded path.
					if (!mayIndexError && loc < instring.length()) {
						parseResult = parseImpl(instring, loc, parsingState, doActions);
					} else {
						// Reading past the end is reported as a parse failure
						try {
							parseResult = parseImpl(instring, loc, parsingState, doActions);
						} catch (IndexOutOfBoundsException e) {
							if (inspect != null) {
								Log.d("WikiAndPad", "OutOfBounds " + inspect);
							}
							throw new ParseException(instring, instring.length(), errmsg, this);
						}
					}
					if (inspect != null) {
						Log.d("WikiAndPad", "Parsed " + inspect);
					}
				} catch (ParseException e) {
					if (inspect != null) {
						Log.d("WikiAndPad", "ParseException " + inspect + ":" + Integer.toString(e.getLoc()) + ":" + e.getMsg());
					}
					throw e;						
				}
			}
			int tokensStart = loc;
			
			// A single-node product gets this element's name and start position here, and its flag
			// is cleared so postParse sees an ordinary list.
			if (parseResult.fromSingleNode) {
				parseResult.retTokens.set(0, SyntaxNode.buildSyntaxNode(
								parseResult.retTokens.get(0),
								tokensStart,
								resultsName));
				parseResult.fromSingleNode = false;
			}
			parseResult = postParse(instring, tokensStart, parsingState, parseResult);
			int nextLoc = parseResult.nextLoc;
			SyntaxNode retTokens;
			// Only a postParse override that returns a product still flagged single-node reaches
			// this branch; the base postParse returns the product cleared above.
			if (parseResult.fromSingleNode) {
				List<SyntaxNode> tokens = Arrays.asList(SyntaxNode.buildSyntaxNode(
								parseResult.retTokens.get(0),
								tokensStart,
								resultsName));
				retTokens = SyntaxNode.buildSyntaxNode(tokens, tokensStart);
			} else if (getNamedElementNeedsPacking() && 
					resultsName != null &&
					!"".equals(resultsName)) {
				retTokens = SyntaxNode.buildSyntaxNode(
						parseResult.retTokens,
						tokensStart,
						resultsName);				
			} else {
				retTokens = SyntaxNode.buildSyntaxNode(
						parseResult.retTokens,
						tokensStart);				
			}
	
			for (ValidateAction va : validateActions) {
				va.validateAction(
						instring,
						tokensStart,
						parsingState,
						retTokens);
			}
			if (inspect != null) {
				Log.d("WikiAndPad", "Validated " + inspect);
			}
			// Each parse action sees the tokens returned by the one before it; a null return keeps
			// the previous tokens.
			if (!parseActions.isEmpty() && doActions && !debugging) {
				for (ParseAction pa : parseActions) {
					SyntaxNode newRetTokens = pa.parseAction(instring, tokensStart, parsingState, retTokens);
					if (newRetTokens != null) {
						retTokens = newRetTokens;
					}
				}
			}
	
			if (inspect != null) {
				Log.d("WikiAndPad", "Actions done " + inspect);
			}
	
			// A named node is passed up whole; an unnamed one is passed up through asList.
			if (StringOps.notEmpty(retTokens.name)) {
				result = new ParsingResult(nextLoc, retTokens);
			} else {
				result = new ParsingResult(nextLoc, retTokens.asList());
			}
			// This check runs after a successful parse; if it throws NotCurrentThreadException,
			// the finally block still unwinds both stacks.
			parsingState.threadstop.testValidThread();
		} finally {
			parsingState.dictStack.pop();
			if (validResultName) {
				parsingState.nameStack.pop();
			}
		}
		return result;
	}

	public ParsingResult parse(String instring, int loc, ParsingState parsingState) throws ParseException, NotCurrentThreadException {
		return parse(instring, loc, parsingState, true);
	}
	public ParsingResult tryParse(String instring, int loc, ParsingState parsingState) throws ParseException, NotCurrentThreadException {
		return parse(instring, loc, parsingState, false);
	}
	
	public ParsingState buildStartState(String instring, Map<String, Object> baseDict, ThreadStop threadstop) {
		return new ParsingState(instring, baseDict, threadstop);
	}
	/**
	 * Streamlines on first use. With parseAll, a StringEnd must match at the position where the
	 * main parse stopped, otherwise its ParseException propagates. Only the tokens are returned;
	 * nextLoc is dropped.
	 */
	public List<SyntaxNode> parseString(String instring, boolean parseAll, Map<String, Object> baseDict, ThreadStop threadstop) throws ParseException, NotCurrentThreadException {
		if (!streamlined) {
			streamline();
		}
		ParsingState parsingState = buildStartState(instring, baseDict, threadstop);
		ParsingResult startResult = parse(instring, 0, parsingState);
		if (parseAll) {
			StringEnd stringEnd = new StringEnd();
			stringEnd.parse(instring, startResult.nextLoc, parsingState);
		}
		return startResult.retTokens;
	}
	/**
	 * Builds a two-element combination; chains such as a.and(b).and(c) nest, and streamlining
	 * later flattens them when no names or actions block it.
	 */
	public And and(ParserElement other) {
		return new And(new ParserElement[] {this, other});
	}
	public MatchFirst or(ParserElement other) {
		return new MatchFirst(new ParserElement[] {this, other});
	}
	
	/**
	 * optimizing marks an element already visited by _realOptimize. mayIndexError defaults to
	 * true, so parse guards against index errors unless a subclass clears it.
	 */
	protected boolean optimizing = false;
	protected boolean buildingRegex = false;
	public String inspect = null;
	protected boolean mayReturnEmpty = false;
	protected boolean mayIndexError = true;
	protected boolean streamlined = false;

	public ParserElement streamline() {
		streamlined = true;
		return this;
	}
	
	public ParserElement optimize(OptimizerOptions options) {
		// First streamline, then optimize
		return streamline()._realOptimize(options);
	}

	protected void _optimizeSub(OptimizerOptions options) {
	}
	protected ParserElement _optimizeSelf(OptimizerOptions options) {
		return this;
	}

	/**
	 * The flag is set before the children are optimized, so a cyclic grammar reached again returns
	 * itself instead of recursing without end. The flag is never reset, so later calls return this
	 * unchanged.
	 */
	protected ParserElement _realOptimize(OptimizerOptions options) {
		ParserElement result = this;
		if (!optimizing) {
			optimizing = true;
			_optimizeSub(options);
			result = _optimizeSelf(options);
		}
		return result;
	}
	
	public void checkRecursion(List<ParserElement> parseElementList) {
	}
	
	public ParserElement parseWithTabs() {
		return this;
	}
	
	public String toString() {
		return name;
	}
}
