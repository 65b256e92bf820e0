/*
 * Bit flags stored as a match term's type. The source flags are distinct bits, so several can be
 * OR-ed into one value.
 */
package de.eltatec.wikiandpad.db;

public class DbConsts {
	public static final int WIKIWORDMATCHTERMS_TYPE_FROM_WORD = 0x00;
	public static final int WIKIWORDMATCHTERMS_TYPE_EXPLICIT_ALIAS = 0x01;
	public static final int WIKIWORDMATCHTERMS_TYPE_ASLINK = 0x02;
	public static final int WIKIWORDMATCHTERMS_TYPE_FROM_ATTRIBUTES = 0x04;
	public static final int WIKIWORDMATCHTERMS_TYPE_FROM_CONTENT = 0x08;
	public static final int WIKIWORDMATCHTERMS_TYPE_SYNCUPDATE = 0x10;
	/**
	 * Combines the attributes and content bits (0x04 | 0x08 = 0x0C), so type & this mask is
	 * nonzero only for terms from one of those sources.
	 */
	public static final int WIKIWORDMATCHTERMS_TYPE_FROM_MASK = WIKIWORDMATCHTERMS_TYPE_FROM_ATTRIBUTES | WIKIWORDMATCHTERMS_TYPE_FROM_CONTENT;	
	
}
