/*
 * Stores and retrieves a wiki's pages, link match terms and data blocks in the SQLite file
 * data/wikiovw.sli beside the wiki config file, with page text kept in separate files under that
 * data directory. The constructor opens the database and reads the schema version, and that
 * version then decides which table or column set some writes use. Most public methods are
 * synchronized on the instance and share one ConnectWrapSqlite. Multi-step changes run inside a
 * single transaction that is marked successful only after every step has run, and then the
 * document's database change count is bumped.
 */
package de.eltatec.wikiandpad.db.originalSqlite;

import android.database.sqlite.SQLiteDatabase;

import de.eltatec.wikiandpad.WikiDocument;
import de.eltatec.wikiandpad.db.ConnectWrapSqlite;
import de.eltatec.wikiandpad.db.DbReadAccessException;
import de.eltatec.wikiandpad.db.DbWriteAccessException;
import de.eltatec.wikiandpad.db.IWikiData;
import de.eltatec.wikiandpad.db.MatchTermEntry;
import de.eltatec.wikiandpad.db.WikiDataException;
import de.eltatec.wikiandpad.db.WikiFileNotFoundException;
import de.eltatec.wikiandpad.utils.CompatibleFilenameIterator;
import de.eltatec.wikiandpad.utils.StringOps;
import de.eltatec.wikiandpad.utils.Utilities;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class WikiData implements IWikiData {
	protected WikiDocument wikiDocument;
	
	protected String wikiConfigPath;
	protected String wikiDataDirPath;
	protected String wikiDbPath;
	protected SQLiteDatabase database;
	protected ConnectWrapSqlite connWrap;
	/**
	 * Schema version read at open time; the constructor only keeps instances whose value is 2 or
	 * 3, which later picks wikiwordprops versus wikiwordattrs and whether charlength is written.
	 */
	protected int writeCompatVer;
	
	public WikiData(String wikiConfigPath, WikiDocument wikiDocument) throws WikiDataException {
		this.wikiConfigPath = wikiConfigPath;
		this.wikiDocument = wikiDocument;
		// The data directory is a sibling of the config file: for a config at /w/my.wiki the
		// database becomes /w/data/wikiovw.sli.
		File wikiDir = new File(wikiConfigPath).getParentFile();
		File dataDir = new File(wikiDir, "data");
		this.wikiDataDirPath = dataDir.getAbsolutePath();
		File wikidbFile = new File(dataDir, "wikiovw.sli");
		this.wikiDbPath = wikidbFile.getAbsolutePath();
		
		database = SQLiteDatabase.openDatabase(wikiDbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		connWrap = new ConnectWrapSqlite(database);
		
		writeCompatVer = connWrap.getSettingsInt("writecompatver", -1);
		// A missing setting reads as -1 and fails this check too; the connection is closed before
		// throwing, so a rejected database is not left open.
		if (writeCompatVer < 2 || writeCompatVer > 3) {
			close();
			throw new WikiDataException(String.format("Database version %s not supported", writeCompatVer));
		}
	}
	
	@Override
	public String getWikiConfigPath() {
		return wikiConfigPath;
	}
	
	@Override
	public synchronized void close() {
		// A second call finds connWrap already null and does nothing. The other methods
		// dereference connWrap, so they must not be called after close.
		if (connWrap != null) {
			connWrap.close();
			connWrap = null;
			database = null;
			wikiDbPath = null;
		}
	}
	
	@Override
	public void beginSingleTransaction() {
		connWrap.beginSingleTransaction();
	}
	@Override
	public void endSingleTransaction() {
		connWrap.endSingleTransaction();
	}
	@Override
	public void setSingleTransactionSuccessful() {
		connWrap.setSingleTransactionSuccessful();
	}
	
	@Override
	public synchronized String getWikiPageContent(String nodeName) throws DbReadAccessException {
		// Returns null when the word has no row; otherwise filepath is resolved relative to the
		// data directory and the whole file is read.
		String relPath = connWrap.execSqlQuerySingleItem("select filepath from wikiwords where word = ?", nodeName);
		String content;
		if (relPath == null) {
			content = null;
		} else {
			File f = new File(wikiDataDirPath, relPath);
			String path = f.getAbsolutePath();
			try {
				content = StringOps.loadEntireTxtFile(path);
			} catch (IOException e) {
				throw new DbReadAccessException();
			}
		}
		
		return content;
	}
	
	protected synchronized String getWikiWordFileNameRaw(String word) {
		return connWrap.execSqlQuerySingleItem("select filepath from wikiwords where word = ?", word);				
	}

	/**
	 * Returns null only when the word has no row. With mustExist false, a path is still returned
	 * even if no regular file is there, so callers such as setWikiPageContent can create it.
	 */
	protected synchronized String getWikiWordFileName(String word, boolean mustExist) throws WikiFileNotFoundException {
		String filePath;
        String relPath = getWikiWordFileNameRaw(word);
        
        if (relPath != null) {
            File wf = new File(wikiDataDirPath, relPath);
            if (!wf.exists() || !wf.isFile()) {
                if (mustExist)
                    throw new WikiFileNotFoundException(String.format("Wiki page not found (bad path information) for word: %s", word)); 
                else {
                	filePath = wf.getAbsolutePath();
                }
            } else {
            	filePath = wf.getAbsolutePath();
            }
        } else {
        	filePath = null;
        }
        return filePath;
	}

	/**
	 * Never throws: it passes mustExist false, so the catch is only there to satisfy the checked
	 * exception.
	 */
	protected synchronized String getWikiWordFileName(String word) {
		String filePath;
		try {
			filePath = getWikiWordFileName(word, false);
		} catch (WikiFileNotFoundException e) {
			filePath = null;
		}
		return filePath;

	}
	
	@Override
	public synchronized ArrayList<MatchTermEntry> getWikiWordMatchTermsWith(final String word, String orderBy, final boolean descend) {
        // First getting all word beginning with string and then the ones containing it
        String strLow = word.toLowerCase();
        // The input is lowercased to match matchtermnormcase, which is written lowercased in
        // _addWikiWordMatchTerm; glob itself is case-sensitive.
        String strLowEsc = ConnectWrapSqlite.escapeForGlob(strLow);
        
        Object[][] vals1;
        Object[][] vals2;
        
        // Column order is matchterm, type, word, firstcharpos, a constant -1, and for the visited
        // case the visited value at index 5. vals1 holds prefix matches and vals2 holds terms that
        // contain the text but do not start with it, so no row appears in both.
        if ("visited".equals(orderBy)) {
	        vals1 = connWrap.execSqlQuery("select matchterm, type, wikiwordmatchterms.word, firstcharpos, -1, visited from "+
	        		"wikiwordmatchterms inner join wikiwords on wikiwordmatchterms.word = wikiwords.word "+
	                "where matchtermnormcase glob (? || '*')",
	                strLowEsc);
	        vals2 = connWrap.execSqlQuery("select matchterm, type, wikiwordmatchterms.word, firstcharpos, -1, visited from "+
	        		"wikiwordmatchterms inner join wikiwords on wikiwordmatchterms.word = wikiwords.word "+
	        		"where not matchtermnormcase glob (? || '*') and matchtermnormcase glob ('*' || ? || '*')",
	                strLowEsc, strLowEsc);
        } else {
	        vals1 = connWrap.execSqlQuery("select matchterm, type, word, firstcharpos, -1 from wikiwordmatchterms where matchtermnormcase glob (? || '*')",
	                strLowEsc);
	        vals2 = connWrap.execSqlQuery("select matchterm, type, word, firstcharpos, -1 from wikiwordmatchterms "+ 
	        		"where not matchtermnormcase glob (? || '*') and matchtermnormcase glob ('*' || ? || '*')",
	                strLowEsc, strLowEsc);
        }

        final Collator coll = wikiDocument.getCollator();

        Comparator<Object[]> compCollFirst = new Comparator<Object[]>() {
			@Override
			public int compare(Object[] rec1, Object[] rec2) {
				return coll.compare(rec1[0], rec2[0]);
			}
		};
		
        // Each group is sorted on its own with the document's collator, so prefix matches stay
        // ahead of substring matches in the result.
        Arrays.sort(vals1, compCollFirst);
        Arrays.sort(vals2, compCollFirst);
    	
        if ("visited".equals(orderBy)) {
        	// We've already sorted alphabetically. Now sort by the visited column, descending if
        	// asked to.
	        Comparator<Object[]> compVisited = new Comparator<Object[]>() {
				@Override
				public int compare(Object[] rec1, Object[] rec2) {
					// visited is a real column, read as Double as MatchTermEntry does
					int result = Double.compare((Double) rec1[5], (Double) rec2[5]);
					return descend ? -result : result;
				}
			};

	        // Arrays.sort on objects is stable, so rows with equal visited keep their alphabetical
	        // order from the first sort. Example: "abc" and "abd" both visited 2.0 stay in that
	        // order, and "abz" with visited 5.0 comes first when descend is true.
	        Arrays.sort(vals1, compVisited);
	        Arrays.sort(vals2, compVisited);
        }
        
        // Prefix matches are added first and substring matches after them.
        ArrayList<MatchTermEntry> list = new ArrayList<MatchTermEntry>();
        for (Object[] objs : vals1) {
            list.add(new MatchTermEntry(objs));
        }
    	for (Object[] objs : vals2) {
        	list.add(new MatchTermEntry(objs));
        }
        return list;
	}

	@Override
	public synchronized boolean isDefinedWikiPageName(String word) {
		return connWrap.execSqlQuerySingleItem("select word from wikiwords where word = ?", word) != null;
	}

	/**
	 * Creates a new file name for wiki file name
	 * @param word
	 * @return	The file name (without path!) or null in error case
	 */
	public synchronized String createWikiWordFileName(String word) {
		// The caller needs to open and create the file to reserve the name
		boolean asciiOnly = false;
		
        // asciiOnly is false, so candidate names are not limited to ASCII characters.
        CompatibleFilenameIterator cfi = new CompatibleFilenameIterator(word, ".wiki", asciiOnly);
        String fileNameNode;
        int i = 0;
        for (; i < 30; i++) {
        	// Try to find an available file name, allow at most 30 tries
	        fileNameNode = cfi.next();
	        String fileName = fileNameNode.toLowerCase();
	        // The lowercase comparison keeps names unique regardless of case, so "Page.wiki" is
	        // rejected when "page.wiki" is already recorded.
	        Object[] vals = connWrap.execSqlQuerySingleColumn("select filenamelowercase from wikiwords where filenamelowercase = ?", fileName);
	        if (vals.length > 0)
	        	continue;
	        
	        // The name must also be free on disk in the data directory, since a file can exist
	        // there without a database row.
	        File candidate = new File(wikiDataDirPath, fileNameNode);
	        if (!candidate.exists())
	        	return fileNameNode;
        }
		// Reached after 30 rejected candidates.
		return null;
	}
	
	@Override
	public synchronized void setWikiPageContent(String word, String content,
			double modTime, double createTime) throws DbWriteAccessException {
		// Times are in seconds as a double: 1500 ms gives 1.5. A negative modTime or createTime
		// means "use now".
		double currTime = System.currentTimeMillis() / 1000.0;
		if (modTime < 0) {
			modTime = currTime;
		}
		
		// Existence is checked before the transaction starts, and the result chooses between
		// insert and update below.
		Object vals = connWrap.execSqlQuerySingleItem("select word from wikiwords where word = ?", word);
		
		connWrap.beginSingleTransaction();

		try {
	        if (vals == null) {
	        	// The word hasn't previously been in the database, it is a new entry
	            // Create entry in wiki database for this node
	            if (createTime < 0) {
	            	createTime = currTime;
	            }
	            
	            // New pages get a bare file name, so their filepath is directly under the data
	            // directory.
	            String fileNameNode = createWikiWordFileName(word);
	            if (fileNameNode == null)
	            	throw new DbWriteAccessException("No free file name for %s", word);
	            
	            connWrap.execSql("insert into wikiwords(word, created, modified, filepath, filenamelowercase) values (?, ?, ?, ?, ?)",
	                    word, createTime, modTime, fileNameNode, fileNameNode.toLowerCase());
	        } else {
	            // Simply update the modification time
	            connWrap.execSql("update wikiwords set modified = ? where word = ?", modTime, word);
	        }
	        
	        try {
				// getWikiWordFileName reads the filepath written above inside the same
				// transaction, so the row must exist before this call; for a new page it returns
				// the path even though the file is not there yet.
				StringOps.writeEntireFile(getWikiWordFileName(word), content, true);
			} catch (IOException e) {
				throw new DbWriteAccessException(e);
			}
	        
	        // Mark content metadata unprocessed
	        connWrap.execSql("update wikiwords set metadataprocessed = 0 where word = ?", word);
	        
			// Any exception above skips this line, so the finally block ends the transaction
			// without it being marked successful.
			connWrap.setSingleTransactionSuccessful();
			wikiDocument.newDatabaseChangeCount();
		} finally {
			connWrap.endSingleTransaction();
		}
	}

	/**
	 * Not synchronized itself; it is called from synchronized methods that already hold the lock.
	 * Example: type 18 (16 plus 2) is deleted only when syncUpdate is true, and type 2 only when
	 * it is false.
	 */
	protected void deleteWikiWordMatchTerms(String word, boolean syncUpdate) {
		// Flag 16 of type divides terms into two groups. syncUpdate selects which group is deleted,
		// and the other group is left in place.
		String addSql = syncUpdate
		? " and (type & 16) != 0"
		: " and (type & 16) == 0";

		connWrap.execSql("delete from wikiwordmatchterms where word = ?"+addSql, word);
	}
	
	protected synchronized void _addWikiWordMatchTerm(MatchTermEntry wwmt) {
		// The constructor guarantees a version of 2 or 3, so exactly one branch runs: version 2
		// rows have no charlength column.
		if (writeCompatVer < 3) {
			connWrap.execSql("insert into wikiwordmatchterms(matchterm, type, word, firstcharpos, " +
	        		"matchtermnormcase) values (?, ?, ?, ?, ?)",
					wwmt.matchterm, wwmt.type, wwmt.wikiPageName, wwmt.firstcharpos,
					wwmt.matchterm.toLowerCase());
		}
		else if (writeCompatVer > 2) {
			connWrap.execSql("insert into wikiwordmatchterms(matchterm, type, word, firstcharpos, " +
	        		"charlength, matchtermnormcase) values (?, ?, ?, ?, ?, ?)", 
	        		wwmt.matchterm, wwmt.type, wwmt.wikiPageName, wwmt.firstcharpos, wwmt.charlength,
					wwmt.matchterm.toLowerCase());
		}
    }
	
	@Override
	public synchronized void updateWikiWordMatchTerms(String word,
            List<MatchTermEntry> wwmTerms, boolean syncUpdate) {

		connWrap.beginSingleTransaction();
		try {
			// Only the group chosen by syncUpdate is cleared before the new terms are inserted,
			// and both steps commit together.
			deleteWikiWordMatchTerms(word, syncUpdate);
	        for (MatchTermEntry wwmt : wwmTerms)
	        	_addWikiWordMatchTerm(wwmt);
	        
			connWrap.setSingleTransactionSuccessful();
			wikiDocument.newDatabaseChangeCount();
		} finally {
			connWrap.endSingleTransaction();
		}
	}

	protected void _renameContent(String word,
			String newWord) throws DbWriteAccessException {
        // getting file name for nodename
        String oldFileNameRaw = getWikiWordFileNameRaw(word);
        
        File oldFile = new File(wikiDataDirPath, oldFileNameRaw);
        // The directory part of the old relative path is kept. For a bare name getParent is null,
        // and File(null, child) yields just the child, so the new path is also bare.
        String head = new File(oldFileNameRaw).getParent();
        String newFileNameNode = createWikiWordFileName(newWord);
        if (newFileNameNode == null)
        	throw new DbWriteAccessException("No free file name for %s", newWord);
        String newRelPath = new File(head, newFileNameNode).getPath();
        
        // The file is moved before the row is updated, so a failed move throws before the database
        // row changes.
        if (!oldFile.renameTo(new File(wikiDataDirPath, newRelPath)))
        	throw new DbWriteAccessException(String.format("Couldn't rename file %s to %s", oldFile.getPath(), new File(wikiDataDirPath, newRelPath).getPath()));
        
        // Now update the database with the new WikiWord
		connWrap.execSql("update wikiwords set word = ?, filepath = ?, filenamelowercase = ?, metadataprocessed = 0 where word = ?",
                newWord, newRelPath, newFileNameNode.toLowerCase(), word);
    }

	@Override
	public synchronized void renameWord(String word,
			String toWord) throws DbWriteAccessException {

		connWrap.beginSingleTransaction();

		try {
			// Every table that refers to the page by word is repointed before the page row itself
			// is renamed in _renameContent.
			connWrap.execSql("update wikirelations set word = ? where word = ?",
	                toWord, word);
	        if (writeCompatVer == 2)
	            connWrap.execSql("update wikiwordprops set word = ? where word = ?",
	                    toWord, word);
	        else
	            connWrap.execSql("update wikiwordattrs set word = ? where word = ?",
	                    toWord, word);
	        
	        connWrap.execSql("update todos set word = ? where word = ?",
	                toWord, word);
	        
	        connWrap.execSql("update wikiwordmatchterms set word = ? where word = ?",
	                toWord, word);
			
	        _renameContent(word, toWord);

			connWrap.setSingleTransactionSuccessful();
			wikiDocument.newDatabaseChangeCount();
		} finally {
			connWrap.endSingleTransaction();
		}
	}
	
	/**
	 * Uses the same candidate search as createWikiWordFileName, but with ".data" names checked
	 * against datablocksexternal.
	 */
	protected String _createDataBlockFileName(String unifName) {
		// The caller needs to open and create the file to reserve the name
		boolean asciiOnly = false;
		
        CompatibleFilenameIterator cfi = new CompatibleFilenameIterator(unifName, ".data",
                asciiOnly);
        String filenode;
        int i = 0;
        for (; i < 30; i++) {
        	// At most 30 rounds of trying to find an available file name
	        filenode = cfi.next();
	        String fn = filenode.toLowerCase();
	        Object[] vals = connWrap.execSqlQuerySingleColumn("select filenamelowercase from datablocksexternal where filenamelowercase = ?",
	        		fn);
	        
	        if (vals.length > 0)
	        	continue;
	        
	        File candidate = new File(wikiDataDirPath, filenode);
	        if (!candidate.exists())
	        	return filenode;
        }
        return null;
    }

	@Override
	public List<String> getDataBlockUnifNamesStartingWith(String prefix) {
		// Results combine internally and externally stored blocks; union also removes names that
		// occur in both.
		String prefixEsc = ConnectWrapSqlite.escapeForGlob(prefix);
		
		Object[] vals = connWrap.execSqlQuerySingleColumn("select distinct(unifiedname) from datablocks where unifiedname glob (? || '*')"
	                + " union select distinct(unifiedname) from datablocksexternal where unifiedname glob (? || '*')",
	                prefixEsc, prefixEsc);
		return Utilities.castList(vals);
	}
	@Override
	public List<String> getDataBlockUnifNamesStartingEndingWith(String prefix, String postfix) { 
		String prefixEsc = ConnectWrapSqlite.escapeForGlob(prefix);
		String postfixEsc = ConnectWrapSqlite.escapeForGlob(postfix);
	    // Matches names that start with prefix and end with postfix: prefix "img/" and postfix
	    // ".png" matches "img/logo.png".
	    Object[] vals = connWrap.execSqlQuerySingleColumn("select distinct(unifiedname) from datablocks where unifiedname glob (? || '*' || ?)"
	                + " union select distinct(unifiedname) from datablocksexternal where unifiedname glob (? || '*' || ?)",
	                prefixEsc, postfixEsc, prefixEsc, postfixEsc);
	    return Utilities.castList(vals);
	}
	
	   protected void _renameExternalDataBlock(String unifName,
				String toUnifName) throws DbWriteAccessException {
		   Object item = connWrap.execSqlQuerySingleItem("select filepath from datablocksexternal where unifiedname = ?", unifName);
		   
		   // Nothing to do if no external datablock with this name exists
		   if (item != null) {
			   String oldRelPath = (String)item;
			   String newFileName = _createDataBlockFileName(toUnifName);
			   if (newFileName == null)
				   throw new DbWriteAccessException("No free file name for %s", toUnifName);
			   // As in _renameContent, the directory part of the old path is kept for the new file
			   // name.
			   String head = new File(oldRelPath).getParent();
			   String newRelPath = new File(head, newFileName).getPath();
			   
	            File oldFile = new File(wikiDataDirPath, oldRelPath);
	            if (!oldFile.renameTo(new File(wikiDataDirPath, newRelPath))) {
	            	throw new DbWriteAccessException(String.format("Couldn't rename file %s to %s", oldFile.getPath(), new File(wikiDataDirPath, newRelPath).getPath()));
	            }
	            
	            connWrap.execSql("update datablocksexternal set unifiedname = ?, filepath = ?, filenamelowercase = ? where unifiedname = ?",
	                    toUnifName, newRelPath, newFileName.toLowerCase(), unifName);
		   }
	   }
	   
	   @Override
	   public synchronized void renameDataBlock(String unifName,
				String toUnifName) throws DbWriteAccessException {
			connWrap.beginSingleTransaction();
			
			try {
			   // When in a transaction it does not matter whether
			   // we first query internally-saved or externally-saved datablocks
			   // The result will not overlap anyway
			   Object oldUnifName = connWrap.execSqlQuerySingleItem("select unifiedname from datablocks where unifiedname = ?",
			   		unifName);

			   // A name found among internal blocks only needs its row renamed; otherwise the
			   // external path is tried, and that does nothing when no external block has the
			   // name.
			   if (oldUnifName != null) {
					connWrap.execSql("update datablocks set unifiedname = ? where unifiedname = ?",
						   toUnifName, unifName);
					
					connWrap.setSingleTransactionSuccessful();
					wikiDocument.newDatabaseChangeCount();
				} else {
					_renameExternalDataBlock(unifName, toUnifName);

					connWrap.setSingleTransactionSuccessful();
					wikiDocument.newDatabaseChangeCount();
				}
			} finally {
				connWrap.endSingleTransaction();
			}
		}

		@Override
		public synchronized void deleteDataBlock(String unifName) {
			connWrap.beginSingleTransaction();

			try {
				connWrap.execSql("delete from datablocks where unifiedname = ?", unifName);
				// An external block has both a file and a row; the file is removed first, then its
				// row.
				Object filenameItem = connWrap.execSqlQuerySingleItem("select filepath from datablocksexternal where unifiedname = ?", unifName);
				if (filenameItem != null) {
					// Deletes both file and database entry				
					File f = new File(wikiDataDirPath, (String)filenameItem);
					f.delete();
					connWrap.execSql("delete from datablocksexternal where unifiedname = ?", unifName);
				}

				connWrap.setSingleTransactionSuccessful();
				wikiDocument.newDatabaseChangeCount();
			} finally {
				connWrap.endSingleTransaction();
			}
	}

	@Override
	public synchronized void deleteWikiPage(String word, boolean delContent)
			throws WikiDataException {
		// The page named after the wiki itself cannot be deleted.
		if (word.equals(wikiDocument.getWikiName())) {
			throw new WikiDataException("You cannot delete the root wiki node");
		}
		
		connWrap.beginSingleTransaction();

		try {
			deleteChildRelationships(word);
			deleteAttributes(word);
			deleteTodos(word);
	        if (delContent)
	        	_deleteContent(word);
	
	        // Delete match terms of both types
	        deleteWikiWordMatchTerms(word, false);
	        // Both groups of match terms are removed, with and without flag 16.
	        deleteWikiWordMatchTerms(word, true);
	        
			connWrap.setSingleTransactionSuccessful();
			wikiDocument.newDatabaseChangeCount();
		} finally {
			connWrap.endSingleTransaction();
		}
	}

	@Override
	public synchronized void deleteWikiPage(String word) throws WikiDataException {
		deleteWikiPage(word, true);
	}

	protected void _deleteContent(String word) throws DbWriteAccessException {
        // The path has to be looked up before the row is deleted, because it comes from that row.
        String filePath = getWikiWordFileName(word);
        connWrap.execSql("delete from wikiwords where word = ?", word);
        
        if (filePath != null) {
	        File f = new File(filePath);
	        // A page whose file is already missing is not an error; only a failed delete of an
	        // existing file throws.
	        if (f.exists() && f.isFile()) {
	            if (!f.delete()) {
	            	throw new DbWriteAccessException("Couldn't delete file %s", filePath);
	            }
	        }
        }
    }

	@Override
	public synchronized void deleteTodos(String word) {
		connWrap.execSql("delete from todos where word = ?", word);
	}

	@Override
	public synchronized void deleteAttributes(String word) {
        if (writeCompatVer == 2)
            connWrap.execSql("delete from wikiwordprops where word = ?", word);
        else
            connWrap.execSql("delete from wikiwordattrs where word = ?", word);
     }

	@Override
	public synchronized void deleteChildRelationships(String word) {
		connWrap.execSql("delete from wikirelations where word = ?", word);
	}

	@Override
	public synchronized String getWikiPageNameForLinkTerm(String linkTermRaw) {
		// Only terms with type flag 2 set are considered. Matching is exact and case-sensitive on
		// matchterm.
		return connWrap.execSqlQuerySingleItem("select word from wikiwordmatchterms where (type & 2) != 0 and matchterm = ?", linkTermRaw);
	}

	@Override
	public synchronized String getFirstWikiPageName() {
		// Calling this and then getNextWikiPageName with each result walks all page names in order
		// by word; the strict greater-than keeps any name from being returned twice.
		return connWrap.execSqlQuerySingleItem("select word from wikiwords order by word limit 1");
	}

	@Override
	public synchronized String getNextWikiPageName(String word) {
		return connWrap.execSqlQuerySingleItem("select word from wikiwords where word > ? order by word limit 1", word);
	}

}
