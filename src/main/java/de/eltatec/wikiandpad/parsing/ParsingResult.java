/*
 * Parsing product that adds nextLoc, the position just after the consumed input. The constructors
 * without tokens use EMPTYLIST, and the no-argument one also sets nextLoc to -1.
 */
package de.eltatec.wikiandpad.parsing;

import java.util.List;

public class ParsingResult extends BaseParsingProduct {
	public int nextLoc;

	public ParsingResult(int nextLoc, List<SyntaxNode> retTokens) {
		super(retTokens);
		this.nextLoc = nextLoc;
	}
	
	public ParsingResult(int nextLoc, SyntaxNode syntaxNode) {
		super(syntaxNode);
		this.nextLoc = nextLoc;
	}

	public ParsingResult(int nextLoc, NonTerminalNode syntaxNode) {
		this(nextLoc, (SyntaxNode)syntaxNode);
	}

	public ParsingResult(int nextLoc) {
		this(nextLoc, EMPTYLIST);
	}

	public ParsingResult() {
		this(-1, EMPTYLIST);
	}

}
