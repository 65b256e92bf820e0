package de.eltatec.wikiandpad.defaultwikilang;

import de.eltatec.wikiandpad.utils.StringOps;
import de.eltatec.wikiandpad.utils.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * upwardCount -1 means absolute ("//a/b"). 0 means below the base page ("/a"). n >= 1 drops n
 * components from the end of the base, so "x" is 1 and "../x" is 2. components may be a fixed-size
 * list from Arrays.asList, so only clones are mutated, as joinTo does.
 */
class WikiLinkPath implements Cloneable {
	/*
	 * A WikiLinkPath consists of a sequence of zero or more '..' followed by arbitrary components.
	 * It can represent any valid path of wiki words, including '.' and '..'.
	 *
	 * Normalization is already performed at the creation of the path object.
	 */
	protected int upwardCount;
	protected List<String> components;

	/**
	 * At most one of link and pageName may be given. A pageName always gives an absolute path.
	 * With neither, upwardCount and components are used as given, and null components become an
	 * empty list.
	 */
	public WikiLinkPath(String link, String pageName, int upwardCount, List<String> components)
	{
		assert link == null || pageName == null;

		if (pageName != null)
		{
			this.upwardCount = -1;
			// Limit -1 keeps trailing empty parts, e.g. "a/" gives ["a", ""].
			this.components = Arrays.asList(pageName.split("/", -1));
		}
		else if (link == null)
		{
			if (components == null)
				components = new ArrayList<>(0);

			this.upwardCount = upwardCount;
			this.components = components;
		}
		else if (".".equals(link))
		{
			// The page itself: below the base, with no further components.
			this.upwardCount = 0;
			this.components = new ArrayList<>(0);
		}
		else if (link.startsWith("//"))
		{
			this.upwardCount = -1;
			this.components = Arrays.asList(link.substring(2).split("/", -1));
		}
		else if (link.startsWith("/"))
		{
			this.upwardCount = 0;
			this.components = Arrays.asList(link.substring(1).split("/", -1));
		}
		else
		{
			List<String> comps = Arrays.asList(link.split("/", -1));

			// Leading ".." are counted: "../../x" gives upwardCount 3 and components ["x"].
			for (int i = 0; i < comps.size(); i++)
			{
				if (!("..".equals(comps.get(i))))
				{
					this.upwardCount = i + 1;
					this.components = comps.subList(i, comps.size());
					return;
				}
			}
			// A link made only of "..", e.g. "../..", gives upwardCount 2 and no components.
			this.upwardCount = comps.size();
			this.components = new ArrayList<>(0);
		}
	}

	@Override
	public WikiLinkPath clone()
	{
		// The components are copied into a new ArrayList, so the clone can be joined without
		// touching this path.
		WikiLinkPath result = new WikiLinkPath(null, null, -1, null);
		result.upwardCount = upwardCount;
		result.components = new ArrayList<>(components);
		return result;
	}

	@Override
	public String toString()
	{
		return String.format("WikiLinkPath(upwardCount=%d, components=%s)", upwardCount, components);
	}

	public boolean isAbsolute()
	{
		return upwardCount == -1;
	}

	/**
	 * Applies otherPath to this path in place. With base a/b/c: "/d" gives a/b/c/d, and "../e"
	 * (upwardCount 2) gives a/e. Going up past the first component stays at the root of an
	 * absolute path. On a relative path the surplus is added to upwardCount.
	 */
	public void join(WikiLinkPath otherPath)
	{
		if (otherPath.upwardCount == -1)
		{
			upwardCount = -1;
			components = new ArrayList<>(otherPath.components);
		}
		else if (otherPath.upwardCount == 0)
		{
			components.addAll(otherPath.components);
		}
		else if (otherPath.upwardCount <= components.size())
		{
			// subList is a view of the old list, and addAll writes through it.
			components = components.subList(0, components.size() - otherPath.upwardCount);
			components.addAll(otherPath.components);
		}
		else if (upwardCount == -1)
		{
			components = new ArrayList<>(otherPath.components);
		}
		else
		{
			upwardCount += otherPath.upwardCount - components.size();
			components = new ArrayList<>(otherPath.components);
		}
	}

	/**
	 * Inverse of link parsing: -1 gives "//a", 0 gives "/a", 1 gives "a", 3 gives "../../a".
	 */
	public String getLinkCore()
	{
		String linkCore = StringOps.strJoin("/", components);
		if (upwardCount == -1)
			linkCore = "//" + linkCore;
		else if (upwardCount == 0)
			linkCore = "/" + linkCore;
		else if (upwardCount != 1)
			linkCore = StringOps.strJoin("/", Utilities.multiple("..", upwardCount - 1)) +
				"/" + linkCore;

		return linkCore;
	}

	/**
	 * basePath is ignored for absolute paths and may then be null. A relative path needs a
	 * non-null base.
	 */
	public String resolveWikiWord(WikiLinkPath basePath)
	{
		return isAbsolute() ?
			StringOps.strJoin("/", components) :
			StringOps.strJoin("/", basePath.joinTo(this).components);
	}

	/**
	 * Length plus the separator, or 0 for an empty string: "a/b" gives 4, "" gives 0.
	 */
	protected static int _lenAddOne(String s)
	{
		return s.length() > 0 ? s.length() + 1 : 0;
	}

    /*
     * This function returns a tuple (prefix, silence, pagename) which suitably represents this wiki
     * word link relative to basePath. prefix is the prefix which is added to the rendered word,
     * silence is the number of (initial) characters of the wiki word that are omitted,
     * and pagename is the resulting page name that should be loaded, if the link is activated
     * (the page name is absolute).
     * Example:
     * 	Assume basePath = "a/b/c", link = "../e"
     *  Then result is prefix = "../", silence = 2 [= len("a/")], pageName = "a/e"
     */

    /**
     * Returns the in WikiLinkPath.resolvePrefixSilenceAndWikiWordLink defined result.
     */
	public static class PrefixSilenceAndPageName
    {
        public String prefix;
        public int silence;
        public String pageName;

        public PrefixSilenceAndPageName(String prefix, int silence, String pageName)
        {
            this.prefix = prefix;
            this.silence = silence;
            this.pageName = pageName;
        }
    }


	/**
	 * Example: base a/b/c with "e" gives prefix "", silence 4, page a/b/e. With "/d" it gives
	 * prefix "/", silence 6, page a/b/c/d. The base needs at least upwardCount components, or
	 * subList throws.
	 */
	public PrefixSilenceAndPageName resolvePrefixSilenceAndWikiWordLink(WikiLinkPath basePath)
    {
        PrefixSilenceAndPageName name;
        if (isAbsolute())
            name = new PrefixSilenceAndPageName("//", 0, resolveWikiWord(null));
        else
        {
            assert basePath.isAbsolute();

            // A link with no components (".", "..", "/") names a page on the base path. The result
            // has prefix null and silence -1.
            if (components.isEmpty())
            {
                if (upwardCount == 0)
                    name = new PrefixSilenceAndPageName(null, -1,
                            StringOps.strJoin("/", basePath.components));
                else
                    name = new PrefixSilenceAndPageName(null, -1,
                            StringOps.strJoin("/",
                                    basePath.components.subList(0, basePath.components.size() - upwardCount)));
            }
            else if (upwardCount == 0)
            {
                ArrayList<String> comps = new ArrayList<>(basePath.components);
                comps.addAll(components);
                name = new PrefixSilenceAndPageName("/", basePath.resolveWikiWord(null).length() + 1,
                        StringOps.strJoin("/", comps));
            }
            else if (upwardCount == 1)
            {
                List<String> basePathWithoutLast = basePath.components.subList(0, basePath.components.size() - 1);
                ArrayList<String> comps = new ArrayList<>(basePathWithoutLast);
                comps.addAll(components);

                name = new PrefixSilenceAndPageName("", _lenAddOne(StringOps.strJoin("/", basePathWithoutLast)),
                        StringOps.strJoin("/", comps));
            }
            else
            {
                List<String> basePathWithoutSome = basePath.components.subList(0,
                        basePath.components.size() - upwardCount);
                // upwardCount 3 gives prefix "../../".
                String prefix = StringOps.strJoin("/", Utilities.multiple("..", upwardCount - 1)) + "/";
                int silence = _lenAddOne(StringOps.strJoin("/", basePathWithoutSome));
                ArrayList<String> comps = new ArrayList<>(basePathWithoutSome);
                comps.addAll(components);
                String pageName = StringOps.strJoin("/", comps);
                name = new PrefixSilenceAndPageName(prefix, silence, pageName);
            }
        }

        return name;
    }

	public WikiLinkPath joinTo(WikiLinkPath otherPath)
	{
		WikiLinkPath result = clone();
		result.join(otherPath);
		return result;
	}

	public static boolean isAbsoluteLinkCore(String linkCore)
	{
		return linkCore.startsWith("//");
	}

	/**
	 * This function returns a wiki word path that describes the location of targetAbsPath
     * relative to baseAbsPath. If downwardOnly is True, the result is defined only
     * if targetPath is a descendant of baseAbsPath, therefore a downward path only.
	 *
	 * @param targetAbsPath
	 * @param baseAbsPath
	 * @param downwardOnly
	 * @return WikiLinkPath object, may be null if not executable (i.e. not downwardOnly and targetPath == basePath)
	 *
	 */
	public static WikiLinkPath getRelativePathByAbsPaths(WikiLinkPath targetAbsPath, WikiLinkPath baseAbsPath,
                                                         boolean  downwardOnly)
	{
        // Example: target a/b/c with base a gives upwardCount 0 and [b, c]. Not downward-only,
        // target a/x with base a/b/c gives upwardCount 2 and [x], i.e. "../x".
        assert targetAbsPath.isAbsolute() && baseAbsPath.isAbsolute();
		
		ArrayList<String> wordPath = new ArrayList<>(targetAbsPath.components);
		ArrayList<String> baseWordPath = new ArrayList<>(baseAbsPath.components);
		WikiLinkPath result = new WikiLinkPath(null, null, -1, null);

		if (downwardOnly)
        {
			// The base must be a strict prefix of the target. Equal paths also give null.
			if (baseWordPath.size() >= wordPath.size())
            {
				result = null;
            }
			else if (!(baseWordPath.equals(wordPath.subList(0, baseWordPath.size()))))
			{
                result = null;
            }
			else
			{
				result.upwardCount = 0;
				result.components = wordPath.subList(baseWordPath.size(), wordPath.size());
			}
        }
		else
        {
			// remove common part of the paths
			while (wordPath.size() > 0 && baseWordPath.size() > 0 && wordPath.get(0).equals(baseWordPath.get(0)))
			{
				wordPath.remove(0);
				baseWordPath.remove(0);
			}

			if (baseWordPath.size() == 0)
            {
				if (wordPath.size() == 0)              // word == base
                {
					result = null;
                }
				else                                   // downward path
				{
					result.upwardCount = 0;
					result.components = wordPath;
				}
            }
			else
			{
				result.upwardCount = baseWordPath.size();
				result.components = wordPath;
			}
		}

		return result;
	}
}
