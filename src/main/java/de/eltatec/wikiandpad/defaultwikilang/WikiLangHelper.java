package de.eltatec.wikiandpad.defaultwikilang;

import de.eltatec.wikiandpad.WikiPage;

public class WikiLangHelper {

    /**
     * Resolves link relative to basePage for rendering. An absolute link needs no base. With no
     * base page or no page name, the link is returned unchanged as page name, with prefix "" and
     * silence 0.
     */
    public static WikiLinkPath.PrefixSilenceAndPageName resolvePrefixSilenceAndWikiWordLink(
        String link, WikiPage basePage)
    {

        WikiLinkPath linkPath = new WikiLinkPath(link, null, -1, null);
        WikiLinkPath.PrefixSilenceAndPageName name;
        if(linkPath.isAbsolute())
        {
            name = linkPath.resolvePrefixSilenceAndWikiWordLink(null);
        }
        else
        {
            if(basePage != null)
            {
                String basePageName = basePage.getWikiPageName();
                // A path built from a page name is always absolute, which
                // resolvePrefixSilenceAndWikiWordLink asserts for its base.
                if(basePageName != null)
                    name = linkPath.resolvePrefixSilenceAndWikiWordLink(
                        new WikiLinkPath(null, basePageName, -1, null));
                else
                    // Cannot make link absolute -> Too much uncertainty; just render as Unicode string
                    name = new WikiLinkPath.PrefixSilenceAndPageName("", 0, link);
            }
            else
            {
                // Cannot make link absolute -> Too much uncertainty; just render as Unicode string
                name = new WikiLinkPath.PrefixSilenceAndPageName("", 0, link);
            }
        }

        return name;
    }
}
