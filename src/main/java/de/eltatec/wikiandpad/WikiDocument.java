package de.eltatec.wikiandpad;

import de.eltatec.wikiandpad.db.DbConsts;
import de.eltatec.wikiandpad.db.DbReadAccessException;
import de.eltatec.wikiandpad.db.DbWriteAccessException;
import de.eltatec.wikiandpad.db.IWikiData;
import de.eltatec.wikiandpad.db.MatchTermEntry;
import de.eltatec.wikiandpad.db.WikiDataException;
import de.eltatec.wikiandpad.db.originalSqlite.WikiData;
import de.eltatec.wikiandpad.utils.FileUtils;
import de.eltatec.wikiandpad.utils.NotCurrentThreadException;
import de.eltatec.wikiandpad.utils.StringOps;
import de.eltatec.wikiandpad.utils.ThreadStop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

/**
 * An open wiki: its config file, its data layer and its pages. Only one document is active at a
 * time.
 */
public class WikiDocument {
	protected static WikiDocument activeDocument = null;
	
	protected String wikiConfigPath;
	protected WikiConfig wikiConfig;
	protected IWikiData wikiData;
	protected Collator collator;
	protected long databaseChangeCount = 0;
	// One page object per name, so the editor and the search share the live text
	protected HashMap<String, WikiPage> wikiPages = new HashMap<String, WikiPage>();
	
	/**
	 * Reads the config file and opens the data layer it names.
	 */
	protected WikiDocument(String wikiConfigPath) throws FileNotFoundException, IOException, WikiDataException {
		this.wikiConfigPath = wikiConfigPath;
		wikiConfig = new WikiConfig(WikiConfig.WIKI_CONFIG_DEFAULTS);
		wikiConfig.loadConfig(wikiConfigPath);
		collator = Collator.getInstance();
		
		String dbType = wikiConfig.get("wiki_database_type");
		if (!"original_sqlite".equals(dbType))
			throw new WikiDataException("Database type %s not supported", dbType);
		wikiData = new WikiData(wikiConfigPath, this);
	}
	
	public static synchronized WikiDocument getActiveDocument() {
		return activeDocument;
	}
	
	public static WikiDocument openDocument(String wikiConfigPath) throws FileNotFoundException, IOException, WikiDataException {
		return openDocument(wikiConfigPath, false);
	}
	
	/**
	 * Makes the wiki at wikiConfigPath the active one and closes the one before; a null path only
	 * closes. Without reopen, the wiki already active at that path stays as it is. If opening
	 * fails, the wiki opened before stays active.
	 */
	public static synchronized WikiDocument openDocument(String wikiConfigPath, boolean reopen) throws FileNotFoundException, IOException, WikiDataException {
		if (!reopen  &&  activeDocument != null  &&  activeDocument.getWikiConfigPath().equals(wikiConfigPath))
			return activeDocument;
		
		WikiDocument newDocument = null;
		if (wikiConfigPath != null)
			newDocument = new WikiDocument(wikiConfigPath);
		
		if (activeDocument != null) {
			// The catcher writes into a page of the old document
			WikiAndPadApplication.getApp().stopClipboardCatcher();
			activeDocument.wikiData.close();
		}
		activeDocument = newDocument;
		return activeDocument;
	}
	
	/**
	 * The wiki_name option, else the config file name without ".wiki". The root page has this name.
	 */
	public String getWikiName() {
		String name = wikiConfig.get("wiki_name");
		if (StringOps.notEmpty(name))
			return name;
		name = new File(wikiConfigPath).getName();
		if (name.endsWith(".wiki"))
			name = name.substring(0, name.length() - 5);
		return name;
	}
	
	public String getWikiConfigPath() {
		return wikiConfigPath;
	}
	
	public Collator getCollator() {
		return collator;
	}
	
	// -- Database change count --
	
	/**
	 * Called by the data layer after each write.
	 */
	public synchronized void newDatabaseChangeCount() {
		++databaseChangeCount;
	}
	
	public synchronized long getDatabaseChangeCount() {
		return databaseChangeCount;
	}
	
	public synchronized boolean isSameDatabaseChangeCount(long changeCount) {
		return databaseChangeCount == changeCount;
	}
	
	// -- Pages and words --
	
	public List<MatchTermEntry> getWikiWordMatchTermsWith(String matchterm, String orderBy, boolean descend) {
		return wikiData.getWikiWordMatchTermsWith(matchterm, orderBy, descend);
	}
	
	public synchronized WikiPage getWikiPage(String wikiPageName) {
		WikiPage page = wikiPages.get(wikiPageName);
		if (page == null) {
			page = new WikiPage(this, wikiPageName);
			wikiPages.put(wikiPageName, page);
		}
		return page;
	}
	
	/**
	 * Renames the page and moves its own match term to the new name. Links in other pages are left
	 * as they are.
	 */
	public void renameWikiWord(String wikiWord, String toWikiWord, boolean modifyText) throws DbWriteAccessException, WikiDataException {
		if (wikiData.isDefinedWikiPageName(toWikiWord))
			throw new WikiDataException("Can't rename to existing wikiword");
		
		wikiData.renameWord(wikiWord, toWikiWord);
		getWikiPage(toWikiWord).updateOwnMatchTerm();
	}
	
	/**
	 * True when the word names no existing page.
	 */
	public boolean isCreatableWikiWord(String wikiWord) {
		return !wikiData.isDefinedWikiPageName(getWikiPageNameForLinkTermOrAsIs(wikiWord));
	}
	
	public String getWikiPageNameForLinkTermOrAsIs(String linkTerm) {
		String wikiPageName = wikiData.getWikiPageNameForLinkTerm(linkTerm);
		return wikiPageName != null ? wikiPageName : linkTerm;
	}
	
	// -- URLs relative to the wiki folder --
	
	protected String getWikiDirPath() {
		return new File(wikiConfigPath).getAbsoluteFile().getParent();
	}
	
	/**
	 * "rel://p" gives an absolute "file:" URL, "wikirel://p" a "wiki:" URL.
	 */
	public String makeRelUrlAbsolute(String relUrl) {
		String scheme;
		String relPath;
		if (relUrl.startsWith("wikirel://")) {
			scheme = "wiki://";
			relPath = relUrl.substring(10);
		} else {
			scheme = "file://";
			relPath = relUrl.substring(6);
		}
		String absPath = FileUtils.join(getWikiDirPath(), StringOps.flexibleUrlUnquote(relPath));
		return scheme + StringOps.urlFromPathname(absPath);
	}
	
	public File makeFileUrlAbsFile(String fileUrl) {
		return new File(StringOps.pathnameFromUrl(fileUrl));
	}
	
	/**
	 * "rel://" plus the path relative to the wiki folder, or null if none can be made.
	 */
	public String makeAbsPathRelUrl(String absPath) {
		String relPath = FileUtils.getRelativeFilePathAndTestContained(getWikiDirPath(), absPath).filePath;
		if (relPath == null)
			return null;
		return "rel://" + StringOps.urlFromPathname(relPath);
	}
	
	// -- Full text search --
	
	/**
	 * Gives the first match in each page's live text. Stops when the thread stop of the running
	 * thread is no longer valid.
	 */
	public List<MatchTermEntry> searchWiki(SearchAndReplaceOperation sarOp) throws NotCurrentThreadException, DbReadAccessException {
		ThreadStop threadstop = ThreadStop.currentThreadStop.get();
		if (threadstop == null)
			threadstop = ThreadStop.DUMBTHREADSTOP;
		
		List<MatchTermEntry> result = new ArrayList<MatchTermEntry>();
		String wikiPageName = wikiData.getFirstWikiPageName();
		while (wikiPageName != null) {
			threadstop.testValidThread();
			Matcher m = sarOp.searchPattern.matcher(getWikiPage(wikiPageName).getLiveText());
			if (m.find())
				result.add(new MatchTermEntry(null, DbConsts.WIKIWORDMATCHTERMS_TYPE_FROM_CONTENT,
						wikiPageName, m.start(), m.end() - m.start(), 0));
			wikiPageName = wikiData.getNextWikiPageName(wikiPageName);
		}
		return result;
	}
}
