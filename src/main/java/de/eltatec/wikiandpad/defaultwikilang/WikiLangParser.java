/*
 * Turns wiki page text into a syntax tree rooted at a "text" node. Empty text gets an empty root
 * directly. Any other text is parsed in full by the shared text grammar element, using a state
 * dictionary that carries the indent mode and the base page.
 */
package de.eltatec.wikiandpad.defaultwikilang;

import de.eltatec.wikiandpad.WikiPage;
import de.eltatec.wikiandpad.parsing.ParseException;
import de.eltatec.wikiandpad.parsing.SyntaxNode;
import de.eltatec.wikiandpad.utils.HashMapBuilder;
import de.eltatec.wikiandpad.utils.NotCurrentThreadException;
import de.eltatec.wikiandpad.utils.ThreadStop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WikiLangParser {
    protected static HashMap<String, Object> _buildBaseDict()
    {
        return new HashMapBuilder<String, Object>().
            put("indentInfo", "normal").
            getHashMap();
    }

    /**
     * This step sits between parsing and returning the tree; here the tree passes through as it
     * is.
     */
    protected static SyntaxNode _postProcessing(String content, SyntaxNode pageAst, ThreadStop threadstop)
    {
        return pageAst;
    }

    public static SyntaxNode parseText(String content, WikiPage basePage,
                         ThreadStop threadstop) throws NotCurrentThreadException
    {
        SyntaxNode node;
        // Empty content skips the grammar, so the parser never runs on an empty string.
        if(content.length() == 0)
            node = SyntaxNode.buildSyntaxNode(new ArrayList<SyntaxNode>(), 0,"text");
        else
        {
            HashMap<String, Object> baseDict = _buildBaseDict();
            // Grammar elements can read the base page from this dictionary during parsing.
            baseDict.put("baseWikiPage", basePage);
            try {
                List<SyntaxNode> tokens = ParserGrammar.getTextParserElement().
                        parseString(content, true, baseDict, threadstop);
                node = _postProcessing(content, SyntaxNode.buildSyntaxNode(tokens, 0, "text"), threadstop);
            } catch (ParseException e) {
                // A ParseException on page text is rethrown unchecked, so callers only have to
                // handle NotCurrentThreadException.
                throw new RuntimeException("Internal error: Couldn't parse wiki page", e);
            }
        }

        return node;
    }
}
