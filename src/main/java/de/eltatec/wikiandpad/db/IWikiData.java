package de.eltatec.wikiandpad.db;

import java.util.ArrayList;
import java.util.List;

/**
 * Data layer for a wiki: pages, their match terms and data blocks. Each beginSingleTransaction()
 * must be matched by one endSingleTransaction(); setSingleTransactionSuccessful() comes before the
 * end whose changes should be kept.
 */
public interface IWikiData {
	
	void close();
	
	/**
	 * For handling of transactions in this data layer.
	 * In cases when this method was called, but transaction shall abort
	 * <b>not</b> by an exception, call {@link #endSingleTransaction()} to revert the 
	 * transaction.
	 */
	void beginSingleTransaction();
	
	/**
	 * For handling of transactions in this data layer.
	 * Ends the transaction begun by {@link #beginSingleTransaction()}.
	 */
	void endSingleTransaction();
	
	/**
	 * For handling of transactions in this data layer. 
	 */
	void setSingleTransactionSuccessful();

	String getWikiConfigPath();

	/**
	 * @param name
	 * @return content of the wiki page 
	 */
	String getWikiPageContent(String name) throws DbReadAccessException;
	
	/**
	 * Writes the page content together with its modified and created times, as stored by the
	 * implementation.
	 */
	void setWikiPageContent(String name, String content, double modTime, double createTime) throws DbWriteAccessException;
	
	void renameWord(String oldWord, String newWord) throws DbWriteAccessException;
	
	/**
	 * Deletes the wiki page <code>wikiPageName</code>
	 */
	void deleteWikiPage(String wikiPageName) throws WikiDataException;
	/**
	 * The one-argument deleteWikiPage leaves the content handling to the implementation; this
	 * overload lets the caller choose whether the page's content is deleted too.
	 */
	void deleteWikiPage(String wikiPageName, boolean deleteContent) throws WikiDataException;

	void deleteTodos(String wikiPageName);

	void deleteAttributes(String wikiPageName);

	void deleteChildRelationships(String wikiPageName);

	
	/**
	 * @param word the word to update
	 * @param matchTerms the matchterms for the word
	 * @param isSyncUpdate true if updating from external source
	 */
	void updateWikiWordMatchTerms(String word, List<MatchTermEntry> matchTerms, boolean isSyncUpdate);

	/**
	 * @param word
	 * @return matching wiki page name
	 */
	String getWikiPageNameForLinkTerm(String word);

	/**
	 * Returns the match term entries that match the given argument.
	 * @param matchterm The term to match
	 * @param orderBy "visited" to order the entries by their visited value
	 * @param descend true for descending order
	 * @return A possibly empty list of entries that match the given string.
	 */
	ArrayList<MatchTermEntry> getWikiWordMatchTermsWith(String matchterm, String orderBy, boolean descend);

	/**
	 * @param prefix
	 */
	List<String> getDataBlockUnifNamesStartingWith(String prefix);

	/**
	 * @param startUnifName
	 * @param endUnifName
	 */
	List<String> getDataBlockUnifNamesStartingEndingWith(String startUnifName, String endUnifName);

	/**
	 * Deletes the datablock associated with the unif-name <code>unifName</code>
	 */
	void deleteDataBlock(String unifName);
	
	/**
	 * @param oldUnifName
	 * @param newUnifName
	 * @throws DbWriteAccessException
	 */
	void renameDataBlock(String oldUnifName, String newUnifName) throws DbWriteAccessException;

	/**
	 * @param wikiPageName
	 * @return name of the following wiki page
	 */
	public String getNextWikiPageName(String wikiPageName);

	/**
	 * @return name of the first wiki page
	 */
	public String getFirstWikiPageName();

	/**
	 * Tells whether a page of exactly this name exists.
	 */
	boolean isDefinedWikiPageName(String wikiPageName);

}
