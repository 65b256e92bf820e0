/*
 * Parsing product that also records where its tokens start and an optional results name.
 * encapsulateIfNeeded wraps a token list into one node that carries that name and start position,
 * and always clears the name afterwards.
 */
package de.eltatec.wikiandpad.parsing;

import de.eltatec.wikiandpad.utils.StringOps;

import java.util.Arrays;
import java.util.List;

public class ParseProcessingData extends BaseParsingProduct {
	public int tokensStart;
	public String resultsName;

	public ParseProcessingData(List<SyntaxNode> retTokens, int tokensStart, String resultsName) {
		super(retTokens);
		this.tokensStart = tokensStart;
		this.resultsName = resultsName;
	}
	
	public ParseProcessingData(SyntaxNode syntaxNode, int tokensStart, String resultsName) {
		super(syntaxNode);
		this.tokensStart = tokensStart;
		this.resultsName = resultsName;
	}
	
	public ParseProcessingData(NonTerminalNode syntaxNode, int tokensStart, String resultsName) {
		this((SyntaxNode)syntaxNode, tokensStart, resultsName);
	}
	
	public ParseProcessingData(List<SyntaxNode> retTokens, int tokensStart) {
		this(retTokens, tokensStart, null);
	}
	
	public ParseProcessingData(SyntaxNode syntaxNode, int tokensStart) {
		this(syntaxNode, tokensStart, null);
	}
	
	public ParseProcessingData() {
		// No tokens, start -1 and no name.
		this(null, -1, null);
	}

	public void encapsulateIfNeeded() {
		// Products built from a single node are left unwrapped. The replacement is a fixed-size
		// list holding only the new node.
		if (!fromSingleNode && StringOps.notEmpty(resultsName)) {
			retTokens = Arrays.asList(
					SyntaxNode.buildSyntaxNode(
							retTokens, 
							tokensStart, 
							resultsName));
		}
		resultsName = null;
	}
}
