/*
 * Checks the default wiki language parser on short texts by comparing the top-level node layout
 * against compact shape strings. Every parse first checks that the children split the whole text
 * into consecutive pieces without gaps, so later assertions can count on positions adding up. The
 * tests cover each markup kind, markup nested in bold and italics, bracket links resolved against
 * a base page, and markup that stays plain text.
 */
package de.eltatec.wikiandpad.defaultwikilang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.eltatec.wikiandpad.WikiPage;
import de.eltatec.wikiandpad.parsing.NonTerminalNode;
import de.eltatec.wikiandpad.parsing.SyntaxNode;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ParserGrammarTest {

    /**
     * Parses as WikiPage does and checks that the children cover the text in order.
     */
    private static NonTerminalNode parse(String text, String basePageName) throws Exception {
        // The page has no wiki and only a name, which serves as the base for resolving relative
        // links.
        NonTerminalNode root = (NonTerminalNode) WikiLangParser.parseText(text,
                new WikiPage(null, basePageName), null);
        int pos = 0;
        // Each child must start where the previous one ended, and together they must reach the
        // text's length.
        for (SyntaxNode node : root) {
            assertEquals(pos, node.getPos());
            pos += node.getStrLength();
        }
        assertEquals(text.length(), pos);
        assertEquals(text, root.getString());
        return root;
    }

    /** "name@pos+length" of each child, unnamed ones as "-" */
    private static List<String> shape(NonTerminalNode node) {
        List<String> result = new ArrayList<String>();
        for (SyntaxNode child : node)
            result.add((child.getName() == null ? "-" : child.getName()) + "@" + child.getPos() + "+"
                    + child.getStrLength());
        return result;
    }

    @Test
    public void eachMarkupKind() throws Exception {
        String text = "a *b* _c_ WikiWord [x y] http://h.org/p_q_ end";
        NonTerminalNode root = parse(text, "Top");
        // The URL ends at 42 with its trailing underscore, so underscores inside a URL do not
        // start italics.
        assertEquals("[-@0+2, bold@2+3, -@5+1, italics@6+3, -@9+1, wikiWord@10+8, -@18+1, "
                + "wikiWord@19+5, -@24+1, urlLink@25+17, -@42+4]", shape(root).toString());
        // Bold holds three children: the opening star, the content and the closing star.
        assertEquals("[-@2+1, -@3+1, -@4+1]", shape((NonTerminalNode) root.get(1)).toString());
        assertEquals("WikiWord", root.get(5).dGet("wikiWord"));
        assertEquals("x y", root.get(7).dGet("wikiWord"));
        SyntaxNode url = root.get(9);
        assertEquals("http://h.org/p_q_", url.dGet("url"));
        // coreNode positions are offsets into the whole text, so they can cut the URL out of it.
        SyntaxNode core = (SyntaxNode) url.dGet("coreNode");
        assertEquals("http://h.org/p_q_", text.substring(core.getPos(), core.getPos() + core.getStrLength()));
    }

    @Test
    public void markupInsideBoldAndItalics() throws Exception {
        NonTerminalNode root = parse("*see WikiWord _and_ http://x.org* _it *b*_", "Top");
        assertEquals("[bold@0+33, -@33+1, italics@34+8]", shape(root).toString());
        NonTerminalNode bold = (NonTerminalNode) root.get(0);
        assertEquals("[-@0+1, -@1+4, wikiWord@5+8, -@13+1, italics@14+5, -@19+1, urlLink@20+12, -@32+1]",
                shape(bold).toString());
        // the URL ends with the bold content, before the closing '*'
        assertEquals("http://x.org", bold.get(6).dGet("url"));
        NonTerminalNode italics = (NonTerminalNode) root.get(2);
        assertEquals("[-@34+1, -@35+3, bold@38+3, -@41+1]", shape(italics).toString());
        // the editor finds the wiki word inside bold at a character position
        List<SyntaxNode> found = root.findNodesForCharPos(7);
        // Nodes come deepest first with enclosing ones after, so at position 7, inside "WikiWord"
        // at 5 to 13, the bold node is last and the wiki word is next to last.
        assertEquals("wikiWord", found.get(found.size() - 2).getName());
    }

    @Test
    public void bracketLinksResolveAgainstBasePage() throws Exception {
        // Links and the single spaces between them alternate, so each resolved link sits at an
        // even child index.
        NonTerminalNode root = parse("[//Top/Sub] [/Child] [../Other] [Sibling] [../../Out] NewWord [.]", "Top/Sub");
        assertEquals("Top/Sub", root.get(0).dGet("wikiWord"));
        assertEquals("Top/Sub/Child", root.get(2).dGet("wikiWord"));
        assertEquals("Other", root.get(4).dGet("wikiWord"));
        assertEquals("Top/Sibling", root.get(6).dGet("wikiWord"));
        // above the root: no page, plain text
        assertEquals(null, root.get(7).getName());
        // An unresolvable link is merged with the spaces around it into one plain text node.
        assertEquals(" [../../Out] ", root.get(7).getString());
        // A bare camel-case word resolves like [Sibling], beside the base page.
        assertEquals("Top/NewWord", root.get(8).dGet("wikiWord"));
        // "." names the page itself
        assertEquals("Top/Sub", root.get(10).dGet("wikiWord"));
    }

    @Test
    public void unclosedOrInWordMarkupIsPlainText() throws Exception {
        // Covers unclosed markup, empty brackets, a star before a space, a line break inside
        // markup, a closing star before a letter, camel case after a letter, all capitals,
        // underscores inside a word and a bare scheme.
        String[] texts = {"a *b", "_c", "[d", "[]", "*", "**", "* a*", "*a\nb*", "*a*b",
                "xWikiWord", "HTMLPage", "snake_case_name", "x http://"};
        for (String text : texts) {
            NonTerminalNode root = parse(text, "Top");
            // The text serves as the message, so a failure names the case that broke.
            assertEquals(text, "[-@0+" + text.length() + "]", shape(root).toString());
        }
    }
}
