package de.eltatec.wikiandpad.parsing;

import java.util.HashMap;
import java.util.List;

/**
 * Node of a parse tree: a TerminalNode holds matched text, a NonTerminalNode holds sub nodes.
 * pos is the node's offset in the parsed text (-1 while unknown), strLength the length of the text
 * it covers. Parse actions can store attributes on a node (dSet), the tree's readers get them back
 * with dGet.
 */
public abstract class SyntaxNode {
    protected int pos;
    protected int strLength;
    protected String name;
    /** Attributes; created on the first dSet */
    protected HashMap<String, Object> dict = null;

    public SyntaxNode(int pos, String name) {
        this.pos = pos;
        this.name = name;
    }

    public int getPos() {
        return pos;
    }

    public int getStrLength() {
        return strLength;
    }

    public String getName() {
        return name;
    }

    /**
     * Attribute stored under key, or null.
     */
    public Object dGet(String key) {
        return dict == null ? null : dict.get(key);
    }

    public void dSet(String key, Object value) {
        if (dict == null)
            dict = new HashMap<String, Object>();
        dict.put(key, value);
    }

    /**
     * The covered text.
     */
    public abstract String getString();

    public abstract boolean isTerminal();

    public abstract List<SyntaxNode> asList();

    /**
     * This node as NonTerminalNode; null for a terminal.
     */
    public abstract NonTerminalNode asNonTerminal();

    public List<String> asStringList() {
        return asStringList("");
    }

    public abstract List<String> asStringList(String sep);

    public abstract void recalcStrLength();

    /**
     * Nodes below this one that cover charPos, deepest first; the list is new and growable.
     */
    public abstract List<SyntaxNode> findNodesForCharPos(int charPos);

    public abstract SyntaxNode getFirstToken();

    protected abstract void pprintRecurs(int ind, int inc, StringBuilder result);

    protected String pprintDict() {
        return dict == null ? "{}" : dict.toString();
    }

    /**
     * Non-terminal over sub (the list itself is kept), its length the sum of the children's.
     */
    public static NonTerminalNode buildSyntaxNode(List<SyntaxNode> sub, int pos, String name) {
        NonTerminalNode result = new NonTerminalNode(sub, pos, name);
        result.recalcStrLength();
        return result;
    }

    public static NonTerminalNode buildSyntaxNode(List<SyntaxNode> sub, int pos) {
        return buildSyntaxNode(sub, pos, null);
    }

    /**
     * Gives node the position pos and, if name is not empty, the name, and returns node itself.
     * An empty name keeps the node's own, so a named result passed up through an unnamed
     * element stays named.
     */
    public static SyntaxNode buildSyntaxNode(SyntaxNode node, int pos, String name) {
        node.pos = pos;
        if (name != null && name.length() > 0)
            node.name = name;
        return node;
    }

    public static TerminalNode buildSyntaxNode(String text, int pos) {
        return new TerminalNode(text, pos, null);
    }

    /**
     * Terminal without a position yet; ParserElement.parse gives it one.
     */
    public static TerminalNode buildSyntaxNode(String text) {
        return buildSyntaxNode(text, -1);
    }
}
