package de.eltatec.wikiandpad;

import de.eltatec.wikiandpad.db.DbConsts;
import de.eltatec.wikiandpad.db.DbReadAccessException;
import de.eltatec.wikiandpad.db.DbWriteAccessException;
import de.eltatec.wikiandpad.db.MatchTermEntry;
import de.eltatec.wikiandpad.db.WikiDataException;
import de.eltatec.wikiandpad.defaultwikilang.WikiLangParser;
import de.eltatec.wikiandpad.parsing.SyntaxNode;
import de.eltatec.wikiandpad.utils.MiscEvent;
import de.eltatec.wikiandpad.utils.MiscEventSource;
import de.eltatec.wikiandpad.utils.NotCurrentThreadException;
import de.eltatec.wikiandpad.utils.ThreadHolder;
import de.eltatec.wikiandpad.utils.ThreadStop;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a wiki. While an editor shows the page, its text is the live text; otherwise the
 * stored text is. The tree of the live text is parsed in the background.
 */
public class WikiPage implements MiscEventSource {
	protected WikiDocument wikiDocument;
	protected String wikiPageName;
	protected MiscEvent miscEvent = new MiscEvent(this);
	protected String editorText = null;
	protected ThreadHolder liveParse = new ThreadHolder();
	protected SyntaxNode livePageAst = null;
	protected String liveTextForPageAst = null;
	
	public WikiPage(WikiDocument wikiDocument, String wikiPageName) {
		this.wikiDocument = wikiDocument;
		this.wikiPageName = wikiPageName;
	}
	
	@Override
	public MiscEvent getMiscEvent() {
		return miscEvent;
	}
	
	public String getWikiPageName() {
		return wikiPageName;
	}
	
	/**
	 * The stored text; "" for a page that isn't stored yet.
	 */
	public String getWikiPageContent() throws DbReadAccessException {
		String content = wikiDocument.wikiData.getWikiPageContent(wikiPageName);
		return content != null ? content : "";
	}
	
	public synchronized String getEditorText() {
		return editorText;
	}
	
	/**
	 * Sets the editor's text (null when no editor shows the page). A text starts a background
	 * parse, which stops an older one; when it finishes for the still current text, an
	 * "updated livePageAst" event is sent.
	 */
	public synchronized void setEditorText(String text) {
		editorText = text;
		if (text == null) {
			liveParse.setThread(null);
			return;
		}
		
		final String parseText = text;
		liveParse.execute(new Runnable() {
			@Override
			public void run() {
				SyntaxNode pageAst;
				try {
					pageAst = WikiLangParser.parseText(parseText, WikiPage.this, liveParse);
				} catch (NotCurrentThreadException e) {
					return;
				}
				synchronized (WikiPage.this) {
					if (!liveParse.isValidThread()  ||  editorText != parseText)
						return;
					livePageAst = pageAst;
					liveTextForPageAst = parseText;
				}
				miscEvent.cloneIt().put("updated livePageAst").put("livePageAst", pageAst)
						.put("liveTextForPageAst", parseText).send();
			}
		});
	}
	
	/**
	 * The editor's text while one is set, else the stored text.
	 */
	public synchronized String getLiveText() throws DbReadAccessException {
		return editorText != null ? editorText : getWikiPageContent();
	}
	
	/**
	 * The tree of the current live text, parsed at once if no fresh tree is there.
	 */
	public synchronized SyntaxNode getLivePageAst() {
		String liveText;
		try {
			liveText = getLiveText();
		} catch (DbReadAccessException e) {
			liveText = "";
		}
		if (livePageAst == null  ||  !liveText.equals(liveTextForPageAst)) {
			try {
				livePageAst = WikiLangParser.parseText(liveText, this, ThreadStop.DUMBTHREADSTOP);
			} catch (NotCurrentThreadException e) {
				// can't happen, the dumb thread stop is always valid
			}
			liveTextForPageAst = liveText;
		}
		return livePageAst;
	}
	
	/**
	 * Stores the text and gives the page its own match term, so lists and links find it. The flag
	 * changes nothing here.
	 */
	public void writeToDatabase(String text, boolean flag) throws DbWriteAccessException {
		wikiDocument.wikiData.setWikiPageContent(wikiPageName, text, -1, -1);
		updateOwnMatchTerm();
	}
	
	/**
	 * Replaces the page's match terms (of the not-sync group) by its name as link term.
	 */
	protected void updateOwnMatchTerm() {
		List<MatchTermEntry> terms = new ArrayList<MatchTermEntry>();
		terms.add(new MatchTermEntry(wikiPageName, DbConsts.WIKIWORDMATCHTERMS_TYPE_ASLINK, wikiPageName, -1, -1, 0));
		wikiDocument.wikiData.updateWikiWordMatchTerms(wikiPageName, terms, false);
	}
	
	/**
	 * Deletes the page with its content. The flag changes nothing here.
	 */
	public void deletePage(boolean flag) throws DbWriteAccessException, WikiDataException {
		wikiDocument.wikiData.deleteWikiPage(wikiPageName, true);
	}
}
