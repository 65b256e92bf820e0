/*
 * Leaf of the parse tree holding one matched string, with strLength taken from that text in the
 * constructor and again in recalcStrLength. The list, string-list and first-token views treat the
 * leaf as a one-element sequence of itself, so callers can walk leaves and non-terminals alike.
 */
package de.eltatec.wikiandpad.parsing;

import de.eltatec.wikiandpad.utils.StringOps;

import java.util.ArrayList;
import java.util.List;

/**
 * Leaf node holding the text it matched
 */
public class TerminalNode extends SyntaxNode {
    protected String text;

    public TerminalNode(String text, int pos, String name) {
        super(pos, name);
        this.text = text;
        // strLength is read from the text, so a null text fails here.
        strLength = text.length();
    }

    @Override
    public String getString() {
        return text;
    }

    @Override
    public boolean isTerminal() {
        return true;
    }

    @Override
    public List<SyntaxNode> asList() {
        List<SyntaxNode> result = new ArrayList<SyntaxNode>(1);
        result.add(this);
        return result;
    }

    @Override
    public NonTerminalNode asNonTerminal() {
        return null;
    }

    @Override
    public List<String> asStringList(String sep) {
        // sep is not used, as a single string needs no separator.
        List<String> result = new ArrayList<String>(1);
        result.add(text);
        return result;
    }

    @Override
    public void recalcStrLength() {
        strLength = text.length();
    }

    /**
     * A terminal has no sub nodes, so the list is empty; callers append to it.
     */
    @Override
    public List<SyntaxNode> findNodesForCharPos(int charPos) {
        return new ArrayList<SyntaxNode>();
    }

    /**
     * A terminal is its own first token.
     */
    @Override
    public SyntaxNode getFirstToken() {
        return this;
    }

    @Override
    protected void pprintRecurs(int ind, int inc, StringBuilder result) {
        // Prints one line indented by ind spaces: "Word" at offset 3 with no name and no
        // attributes gives TNode(3, 4, 'null', {}, 'Word').
        result.append(StringOps.multiply(" ", ind) +
                String.format("TNode(%s, %s, '%s', %s, '%s')", pos, strLength, name,
                pprintDict(), text));
    }
}
