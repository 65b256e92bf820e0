package de.eltatec.wikiandpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.eltatec.wikiandpad.db.MatchTermEntry;
import de.eltatec.wikiandpad.stubs.EmptyWiki;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WikiDocumentTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File wikiDir;
	private WikiDocument doc;

	@Before
	public void openWiki() throws Exception {
		wikiDir = tmp.newFolder("wiki");
		doc = WikiDocument.openDocument(EmptyWiki.create(wikiDir, "TestWiki").getAbsolutePath());
	}

	@After
	public void closeWiki() throws Exception {
		WikiDocument.openDocument(null, true);
	}

	@Test
	public void changeCountMovesOnEachWriteOnly() throws Exception {
		// Writes, renames and deletions must each move the counter; the reads that follow must
		// leave it equal.
		long count = doc.getDatabaseChangeCount();
		doc.getWikiPage("Alpha").writeToDatabase("text", true);
		assertFalse(doc.isSameDatabaseChangeCount(count));

		count = doc.getDatabaseChangeCount();
		// Empty match strings make a read-only query over all words.
		doc.getWikiWordMatchTermsWith("", "", false);
		doc.getWikiPage("Alpha").getWikiPageContent();
		assertTrue(doc.isSameDatabaseChangeCount(count));

		// No new snapshot is taken before the rename; it is compared to the one taken before the
		// reads.
		doc.renameWikiWord("Alpha", "Beta", false);
		assertFalse(doc.isSameDatabaseChangeCount(count));

		count = doc.getDatabaseChangeCount();
		doc.getWikiPage("Beta").deletePage(true);
		assertFalse(doc.isSameDatabaseChangeCount(count));
	}

	@Test
	public void nullConfigPathGivesDefaults() throws Exception {
		WikiConfig config = new WikiConfig(WikiConfig.WIKI_CONFIG_DEFAULTS);
		// A null path loads no file, so the values from WIKI_CONFIG_DEFAULTS stay, among them
		// data_dir "data".
		config.loadConfig(null);
		assertEquals("data", config.get("data_dir"));
	}

	@Test
	public void relativeUrlsResolveAgainstWikiFolder() {
		String dir = wikiDir.getAbsolutePath();
		String parent = wikiDir.getParentFile().getAbsolutePath();

		assertEquals("rel://sub/a%20b.txt", doc.makeAbsPathRelUrl(dir + "/sub/a b.txt"));
		assertEquals("rel://../x.txt", doc.makeAbsPathRelUrl(parent + "/x.txt"));
		assertEquals("file://" + dir + "/sub/a%20b.txt", doc.makeRelUrlAbsolute("rel://sub/a%20b.txt"));
		assertEquals("file://" + parent + "/x.txt", doc.makeRelUrlAbsolute("rel://../x.txt"));
		assertEquals("wiki://" + dir + "/Other.wiki", doc.makeRelUrlAbsolute("wikirel://Other.wiki"));
		// Going back to a File decodes %20 into a space.
		assertEquals(new File(dir, "sub/a b.txt"), doc.makeFileUrlAbsFile("file://" + dir + "/sub/a%20b.txt"));
	}

	@Test
	public void prefixMatchesComeBeforeInnerMatchesEachInCollatorOrder() throws Exception {
		// Each page is stored with empty content, which is enough to make its name a match term.
		for (String page : new String[] {"Blaze", "Zoo", "amaze", "zeta", "Other"})
			doc.getWikiPage(page).writeToDatabase("", true);

		List<String> words = new ArrayList<String>();
		for (MatchTermEntry mte : doc.getWikiWordMatchTermsWith("Z", "", false))
			words.add(mte.wikiPageName);

		// "Z" matches case-insensitively: zeta and Zoo start with it, amaze and Blaze hold it
		// inside, Other not at all. Within each group the collator puts amaze before Blaze,
		// although plain char order would put the capital B first.
		assertEquals(Arrays.asList("zeta", "Zoo", "amaze", "Blaze"), words);
	}
}
