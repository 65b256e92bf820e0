/*
 * Holds the token list produced by a parse step; the constructors never leave it null, since null
 * input becomes the shared immutable EMPTYLIST. fromSingleNode records whether the list was built
 * from exactly one node. The add methods copy the list into an ArrayList before the first append,
 * so EMPTYLIST and Arrays.asList lists are not modified.
 */
package de.eltatec.wikiandpad.parsing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaseParsingProduct {

    public static final List<SyntaxNode> EMPTYLIST = Arrays.asList(new SyntaxNode[0]);

    public List<SyntaxNode> retTokens;

    public boolean fromSingleNode;


    public BaseParsingProduct(List<SyntaxNode> retTokens)
    {
        setRetTokens(retTokens);
    }

    public BaseParsingProduct(SyntaxNode syntaxNode)
    {
        setRetTokens(syntaxNode);
    }

    public BaseParsingProduct(NonTerminalNode syntaxNode)
    {
        this((SyntaxNode) syntaxNode);
    }

    public BaseParsingProduct(int loc)
    {
        this(EMPTYLIST);
    }
    public BaseParsingProduct()
    {
        this(EMPTYLIST);
    }

    public void setRetTokens(List<SyntaxNode> retTokens)
    {
        if(retTokens == null)
            this.retTokens = EMPTYLIST;
        else
            this.retTokens = retTokens;
        this.fromSingleNode = false;
    }

    public void setRetTokens(SyntaxNode syntaxNode)
    {
        if(syntaxNode == null)
        {
            this.retTokens = EMPTYLIST;
            this.fromSingleNode = false;
        }
        else
        {
            // The list is mutable, so later adds append to it without copying.
            ArrayList<SyntaxNode> rt = new ArrayList<>();
            rt.add(syntaxNode);
            this.retTokens = rt;
            this.fromSingleNode = true;
        }
    }

    public void addToken(SyntaxNode node)
    {
        if(node != null)
        {
            if (retTokens == null)
                retTokens = Arrays.asList(node);
            else {
                // EMPTYLIST or an Arrays.asList list would throw UnsupportedOperationException on
                // add. An ArrayList passed to setRetTokens, however, is appended to in place and
                // stays shared with whoever passed it.
                if(!(retTokens instanceof ArrayList))
                retTokens = new ArrayList<>(retTokens);
                retTokens.add(node);
            }
        }
    }

    public void addAllTokens(List<SyntaxNode> otherList)
    {
        // Null or empty input changes nothing, so EMPTYLIST is not copied when there is nothing to
        // add.
        if(otherList != null && !otherList.isEmpty()) {
            if (retTokens == null)
                retTokens = new ArrayList<>(otherList);
            else {
                if(!(retTokens instanceof ArrayList))
                    retTokens = new ArrayList<>(retTokens);
                retTokens.addAll(otherList);
            }
        }
    }

    public void addAllTokens(BaseParsingProduct otherPr)
    {
        if(otherPr != null)
            addAllTokens(otherPr.retTokens);
    }

}
