/*
 * Tests the parsing core directly: combinator elements build SyntaxNode trees carrying positions,
 * lengths and result names, and a parse is checked for whether it must reach the end of the input.
 * Hand-built trees are checked for lookup by character position and for depth-first iteration.
 * Stacked dictionaries are checked so that upper levels shadow lower ones and popping restores
 * them.
 */
package de.eltatec.wikiandpad.parsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ParsingCoreTest {

    @Test
    public void parsedTreeHasPositionsLengthsAndNames() throws Exception {
        // A named word inside an unnamed MatchFirst keeps its name
        ParserElement word = new MatchFirst(new ParserElement[] {
                new Regex("[a-z]+", 0).setResultsName("word")});
        // The grammar is a word followed by zero or more comma-word pairs.
        ParserElement list = new And(new ParserElement[] {word,
                new ZeroOrMore(new And(new ParserElement[] {new Regex(",", 0), word}))})
                .setResultsName("list");

        // true requires the parse to reach the end of the string, as stringEndAndZeroOrMore shows.
        List<SyntaxNode> result = list.parseString("ab,cde", true, null, null);

        assertEquals(1, result.size());
        SyntaxNode node = result.get(0);
        assertEquals("list", node.getName());
        assertEquals(0, node.getPos());
        assertEquals(6, node.getStrLength());
        assertEquals("ab,cde", node.getString());
        // The repetition and the inner And add no level of their own: their tokens are flattened
        // into the list's children, giving three.
        List<SyntaxNode> children = node.asList();
        assertEquals(3, children.size());
        int[] pos = {0, 2, 3};
        int[] len = {2, 1, 3};
        String[] names = {"word", null, "word"};
        for (int i = 0; i < 3; i++) {
            assertEquals(pos[i], children.get(i).getPos());
            assertEquals(len[i], children.get(i).getStrLength());
            assertEquals(names[i], children.get(i).getName());
        }
    }

    @Test
    public void findNodesForCharPosAndDeepIterationOnNestedNodes() {
        // Leaves take their text and start; a built list node spans its children, so bold covers 2
        // to 6 (length 4) and root covers 0 to 7.
        SyntaxNode a = SyntaxNode.buildSyntaxNode("ab", 0);
        SyntaxNode cd = SyntaxNode.buildSyntaxNode("cd", 3);
        NonTerminalNode bold = SyntaxNode.buildSyntaxNode(Arrays.asList(
                SyntaxNode.buildSyntaxNode("*", 2), cd, SyntaxNode.buildSyntaxNode("*", 5)), 2, "bold");
        NonTerminalNode root = SyntaxNode.buildSyntaxNode(
                Arrays.asList(a, bold, SyntaxNode.buildSyntaxNode("e", 6)), 0, "text");

        assertEquals(4, bold.getStrLength());
        assertEquals(7, root.getStrLength());
        // deepest first, then the nodes around it
        List<SyntaxNode> found = root.findNodesForCharPos(4);
        assertEquals(2, found.size());
        assertTrue(found.get(0) == cd && found.get(1) == bold);
        found = root.findNodesForCharPos(1);
        assertTrue(found.size() == 1 && found.get(0) == a);
        // Position 7 is one past the end, and a leaf has nothing below it, so both lookups give an
        // empty list.
        assertTrue(root.findNodesForCharPos(7).isEmpty());
        assertTrue(a.findNodesForCharPos(1).isEmpty());

        // depth-first: a node, then its children, then its later siblings
        List<SyntaxNode> deep = new ArrayList<SyntaxNode>();
        // The walk is pre-order and leaves out the root it starts from, giving six nodes.
        for (SyntaxNode node : root.iterDeep(0))
            deep.add(node);
        assertEquals(6, deep.size());
        SyntaxNode[] expected = {a, bold, bold.get(0), cd, bold.get(2), root.get(2)};
        for (int i = 0; i < expected.length; i++)
            assertTrue(deep.get(i) == expected[i]);
        Iterator<SyntaxNode> bolds = root.iterDeepByName("bold", 0);
        assertTrue(bolds.next() == bold && !bolds.hasNext());
    }

    @Test
    public void findFirstWithoutEndOrPseudoActionAndOptionalWithAction() throws Exception {
        // With no end and no pseudo action, plain or optimized, it skips to the first match
        for (boolean optimize : new boolean[] {false, true}) {
            // With null as the end element it searches forward for the pattern.
            ParserElement find = new FindFirst(new ParserElement[] {new Regex("[0-9]+", 0)}, null);
            if (optimize) {
                OptimizerOptions options = new OptimizerOptions();
                options.regexcombine = true;
                // The regex-combining optimisation must give the same result as the plain element.
                find = find.optimize(options);
            }
            ParsingResult found = find.parse("ab12c", 0, new ParsingState("ab12c", null, null));
            // "ab" is skipped, "12" matches and the parse ends at 4; only the match is returned as
            // a token.
            assertEquals(4, found.nextLoc);
            assertEquals(1, found.retTokens.size());
            assertEquals("12", found.retTokens.get(0).getString());
        }

        // An optional element runs the parse actions of the element inside
        ParserElement number = new Regex("[0-9]+", 0).addParseAction(new ParseAction() {
            @Override
            public SyntaxNode parseAction(String s, int loc, ParsingState state, SyntaxNode tokens) {
                // Wraps the matched tokens in a node named "number" at the match start.
                return SyntaxNode.buildSyntaxNode(tokens.asList(), loc, "number");
            }
        });
        ParsingResult optional = new Optional(number).parse("12", 0, new ParsingState("12", null, null));
        assertEquals(2, optional.nextLoc);
        assertEquals("number", optional.retTokens.get(0).getName());
    }

    @Test
    public void stringEndAndZeroOrMore() throws Exception {
        ParserElement as = new Regex("a+", 0);
        // With false the trailing "b" is allowed; with true the parse fails at 2, where unparsed
        // text begins.
        assertEquals("aa", as.parseString("aab", false, null, null).get(0).getString());
        as.parseString("aa", true, null, null);
        try {
            as.parseString("aab", true, null, null);
            fail();
        } catch (ParseException e) {
            assertEquals(2, e.getLoc());
        }

        ParserElement xs = new ZeroOrMore(new Regex("x", 0));
        ParsingResult none = xs.parse("abc", 0, new ParsingState("abc", null, null));
        // Matching nothing at 0 is a success with no tokens; "xx" gives one token per repetition
        // and ends at 2.
        assertEquals(0, none.nextLoc);
        assertTrue(none.retTokens.isEmpty());
        ParsingResult two = xs.parse("xxa", 0, new ParsingState("xxa", null, null));
        assertEquals(2, two.nextLoc);
        assertEquals(2, two.retTokens.size());
    }

    @Test
    public void dictLevelsSeeLowerLevels() {
        Map<String, Object> base = new HashMap<String, Object>();
        base.put("baseWikiPage", "Page");
        // Both dictionary kinds sit over the same base map, so the same checks run on each.
        StackedDict<String, Object> copying = new StackedCopyDict<String, Object>(base);
        StackedDict<String, Object> chained = new StackedDict<String, Object>(base);
        for (StackedDict<String, Object> dict : Arrays.asList(copying, chained)) {
            // push names a level, or not when null, and returns the map to fill; get looks from
            // the top level down to the base.
            dict.push("outer").put("k", 1);
            dict.push(null).put("k", 2);
            assertEquals("Page", dict.get("baseWikiPage"));
            assertEquals(2, dict.get("k"));
            dict.pop();
            assertEquals(1, dict.get("k"));
            dict.pop();
            assertNull(dict.get("k"));
            assertEquals("Page", dict.get("baseWikiPage"));
        }
        // a pushed copying level holds the entries below it
        assertEquals("Page", copying.push(null).get("baseWikiPage"));
    }
}
