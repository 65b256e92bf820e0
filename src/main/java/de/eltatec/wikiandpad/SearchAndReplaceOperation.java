package de.eltatec.wikiandpad;

import java.util.regex.Pattern;

/**
 * A full text search: set searchStr, then call prepare before handing it to
 * WikiDocument.searchWiki.
 */
public class SearchAndReplaceOperation {
	public String searchStr;
	
	protected Pattern searchPattern;
	
	/**
	 * Readies a case-insensitive search for searchStr taken literally.
	 */
	public void prepare() {
		searchPattern = Pattern.compile(Pattern.quote(searchStr), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
	}
}
