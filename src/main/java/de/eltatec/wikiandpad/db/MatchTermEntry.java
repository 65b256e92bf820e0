/*
 * One match term record: the term, its type flags, the wiki page it points to, a character span
 * and a visited value. An entry can be built from fields, copied to and from an android Bundle
 * under fixed keys, or built from one query result row.
 */
package de.eltatec.wikiandpad.db;

import android.os.Bundle;

public class MatchTermEntry {
	public String matchterm;
	public int type;
	public int firstcharpos;
	public int charlength;
	public double visited;
	public String wikiPageName;

	public MatchTermEntry(String matchterm, int type, String aWikiPageName, int firstcharpos, int charlength, double visited) {
		set(matchterm, type, aWikiPageName, firstcharpos, charlength, visited);
	}

	/**
	 * Keeps only the character span; term and page stay null, and type and visited stay zero.
	 */
	public MatchTermEntry(int firstcharpos, int charlength) {
		this(null, 0, null, firstcharpos, charlength , 0);
	}

	protected void set(String matchterm, int type, String aWikiPageName, int firstcharpos, int charlength, double visited) {
		this.matchterm = matchterm;
		this.type = type;
		this.wikiPageName = aWikiPageName;
		this.firstcharpos = firstcharpos;
		this.charlength = charlength;
		this.visited = visited;
	}

	/**
	 * Restores an entry from a bundle
	 * @param bundle
	 */
	public MatchTermEntry(Bundle bundle) {
		// Reads back the keys that createBundle writes; a missing key gives null for strings and
		// zero for numbers.
		this.matchterm = bundle.getString("matchterm");
		this.type = bundle.getInt("type");
		this.wikiPageName = bundle.getString("wikiPageName");
		this.firstcharpos = bundle.getInt("firstcharpos");
		this.charlength = bundle.getInt("charlength");
		this.visited = bundle.getDouble("visited");
	}

	/**
	 * Stores this entry in a new bundle
	 */
	public Bundle createBundle() {
		// Capacity 6 matches the six keys put below.
		final Bundle result = new Bundle(6);

		result.putString("matchterm", this.matchterm);
		result.putInt("type", this.type);
		result.putString("wikiPageName", this.wikiPageName);
		result.putInt("firstcharpos", this.firstcharpos);
		result.putInt("charlength", this.charlength);
		result.putDouble("visited", this.visited);

		return result;
	}

	/**
	 * Constructor
	 * @param eArray
	 */
	public MatchTermEntry(Object[] eArray) {
		// Row columns are matchterm, type, wikipagename, firstcharpos, charlength and optional
		// visited, and a five-column row gets visited 0. Integer columns arrive as Long, as
		// getObjectForItem returns them, and are narrowed to int. A null in those columns throws.
		final double visited = (eArray.length > 5) ? (Double)eArray[5] : 0.;

		this.set(
				(String)eArray[0],	// the "matchterm"
				(int)((Long)eArray[1]).longValue(),	// the "type"
				(String)eArray[2],	// the "wikipagename"
				(int)((Long)eArray[3]).longValue(),	// the "firstcharpos"
				(int)((Long)eArray[4]).longValue(),	// the "charlength"
				visited
				);
	}

}
