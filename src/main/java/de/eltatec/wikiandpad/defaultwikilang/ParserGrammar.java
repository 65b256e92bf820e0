package de.eltatec.wikiandpad.defaultwikilang;

import de.eltatec.wikiandpad.WikiPage;
import de.eltatec.wikiandpad.parsing.AbstractParserGrammar;
import de.eltatec.wikiandpad.parsing.NonTerminalNode;
import de.eltatec.wikiandpad.parsing.OptimizerOptions;
import de.eltatec.wikiandpad.parsing.ParseAction;
import de.eltatec.wikiandpad.parsing.ParseException;
import de.eltatec.wikiandpad.parsing.ParserElement;
import de.eltatec.wikiandpad.parsing.ParsingState;
import de.eltatec.wikiandpad.parsing.SyntaxNode;
import de.eltatec.wikiandpad.parsing.ValidateAction;
import de.eltatec.wikiandpad.utils.NotCurrentThreadException;

import java.util.ArrayList;
import java.util.List;

/**
 * Grammar of the wiki markup: *bold*, _italics_, wiki words (CamelCase or [in brackets]) and URLs;
 * everything else is plain text. The result is a flat list of nodes covering the whole text in
 * order; bold and italics hold their markup characters and their content parsed again.
 */
public class ParserGrammar extends AbstractParserGrammar {
    protected static ParserElement textParserElement = null;

    /**
     * Markup may not start right after a letter or digit, so "xWikiWord" or "snake_case_name"
     * hold none.
     */
    protected static final ValidateAction notInWord = new ValidateAction() {
        @Override
        public void validateAction(String instring, int loc, ParsingState parsingState,
                SyntaxNode tokens) throws ParseException {
            if (loc > 0 && Character.isLetterOrDigit(instring.charAt(loc - 1)))
                throw new ParseException(instring, loc, "Markup inside a word");
        }
    };

    /**
     * Builds a node "bold" or "italics" of the markup characters and the content between them,
     * parsed again on the text cut after the content, so inner markup (a URL too) ends inside it.
     */
    protected static class EnclosedMarkupAction implements ParseAction {
        protected String name;

        public EnclosedMarkupAction(String name) {
            this.name = name;
        }

        @Override
        public SyntaxNode parseAction(String s, int loc, ParsingState state, SyntaxNode tokens)
                throws ParseException {
            int end = loc + tokens.getStrLength();
            List<SyntaxNode> sub = new ArrayList<SyntaxNode>();
            sub.add(SyntaxNode.buildSyntaxNode(s.substring(loc, loc + 1), loc));
            try {
                sub.addAll(textParserElement.parse(s.substring(0, end - 1), loc + 1, state).retTokens);
            } catch (NotCurrentThreadException e) {
                // The outer parse stops at its next thread test
                throw new ParseException(s, loc, "Thread no longer valid");
            }
            sub.add(SyntaxNode.buildSyntaxNode(s.substring(end - 1, end), end - 1));
            return SyntaxNode.buildSyntaxNode(sub, loc, name);
        }
    }

    /**
     * Node "wikiWord"; its attribute "wikiWord" is the page name the link (without brackets)
     * names, resolved against the base page. A link that names no page (e.g. going up past
     * the root) is no wiki word.
     */
    protected static final ParseAction wikiWordAction = new ParseAction() {
        @Override
        public SyntaxNode parseAction(String s, int loc, ParsingState state, SyntaxNode tokens)
                throws ParseException {
            String link = tokens.getString();
            if (link.startsWith("["))
                link = link.substring(1, link.length() - 1);
            String pageName;
            try {
                pageName = WikiLangHelper.resolvePrefixSilenceAndWikiWordLink(link,
                        (WikiPage) state.dictStack.get("baseWikiPage")).pageName;
            } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
                pageName = "";
            }
            if (pageName.length() == 0)
                throw new ParseException(s, loc, "Link names no page");
            NonTerminalNode node = SyntaxNode.buildSyntaxNode(tokens.asList(), loc, "wikiWord");
            node.dSet("wikiWord", pageName);
            return node;
        }
    };

    /**
     * Node "urlLink" with attributes "url" (its text) and "coreNode" (the child covering the URL).
     */
    protected static final ParseAction urlLinkAction = new ParseAction() {
        @Override
        public SyntaxNode parseAction(String s, int loc, ParsingState state, SyntaxNode tokens)
                throws ParseException {
            NonTerminalNode node = SyntaxNode.buildSyntaxNode(tokens.asList(), loc, "urlLink");
            node.dSet("url", tokens.getString());
            node.dSet("coreNode", node.getFirstToken());
            return node;
        }
    };

    /**
     * Text between markup becomes one plain (unnamed) node; none where there is no such text.
     */
    protected static final ParseAction plainTextAction = new ParseAction() {
        @Override
        public SyntaxNode parseAction(String s, int loc, ParsingState state, SyntaxNode tokens)
                throws ParseException {
            return tokens.getStrLength() > 0 ? tokens : null;
        }
    };

    protected static ParserElement buildTextParserElement() {
        // Bold and italics close on the same line, with no space just inside the marks and no
        // letter or digit right after them
        ParserElement bold = regex("\\*[^\\s*](?:[^*\\n]*[^\\s*])?\\*(?![\\p{L}\\p{N}])", 0)
                .addValidateAction(notInWord)
                .addParseAction(new EnclosedMarkupAction("bold"));
        ParserElement italics = regex("_[^\\s_](?:[^_\\n]*[^\\s_])?_(?![\\p{L}\\p{N}])", 0)
                .addValidateAction(notInWord)
                .addParseAction(new EnclosedMarkupAction("italics"));
        ParserElement urlLink = regex("(?:https?://|ftp://|mailto:|file:|rel://|wiki:|wikirel://)\\S+", 0)
                .addValidateAction(notInWord)
                .addParseAction(urlLinkAction);
        ParserElement wikiWord = matchFirst(
                regex("\\p{Lu}\\p{Ll}+\\p{Lu}[\\p{L}\\p{N}]*", 0).addValidateAction(notInWord),
                regex("\\[[^\\[\\]\\s](?:[^\\[\\]\\n]*[^\\[\\]\\s])?\\]", 0))
                .addParseAction(wikiWordAction);

        // Each round takes the plain text up to the next markup and that markup, or the rest of
        // the text; the notAny ends the rounds at the end of the text. The end is a regex (unlike
        // stringEnd), so optimizing joins it with the markup into one regex that finds the next
        // candidate in one search instead of trying every element at every position.
        ParserElement markupOrRest = findFirst(
                new ParserElement[] {bold, italics, urlLink, wikiWord}, regex("\\z", 0))
                .setPseudoParseAction(plainTextAction);
        ParserElement text = zeroOrMore(notAny(stringEnd()).and(markupOrRest));
        OptimizerOptions options = new OptimizerOptions();
        options.regexcombine = true;
        return text.optimize(options);
    }

    /**
     * The element that parses a whole page (and the content of bold and italics); built once.
     */
    public static synchronized ParserElement getTextParserElement() {
        if (textParserElement == null)
            textParserElement = buildTextParserElement();
        return textParserElement;
    }
}
