package de.eltatec.wikiandpad.stubs;

import android.database.sqlite.SQLiteDatabase;

import de.eltatec.wikiandpad.utils.StringOps;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Stand-in for the desktop wiki program that makes the wikis this app opens, which can't be had:
 * makes an empty wiki, a "<name>.wiki" config file and the database data/wikiovw.sli from
 * wikiovw-schema.sql.
 */
public class EmptyWiki {
	/**
	 * Makes &lt;dir&gt;/&lt;name&gt;.wiki and &lt;dir&gt;/data/wikiovw.sli and returns the .wiki file.
	 */
	public static File create(File dir, String name) {
		File dataDir = new File(dir, "data");
		dataDir.mkdirs();
		File configFile = new File(dir, name + ".wiki");
		try {
			StringOps.writeEntireFile(configFile.getPath(),
					"[main]\nwiki_name = " + name + "\nwiki_database_type = original_sqlite\n", true);
			
			InputStream is = EmptyWiki.class.getResourceAsStream("/wikiovw-schema.sql");
			String schema;
			try {
				schema = new Scanner(is, "UTF-8").useDelimiter("\\A").next();
			} finally {
				is.close();
			}
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dataDir, "wikiovw.sli"), null);
			try {
				// execSQL runs one statement at a time
				for (String stmt : schema.replaceAll("(?m)^--.*$", "").split(";\\s*\\n")) {
					if (stmt.trim().length() > 0)
						db.execSQL(stmt);
				}
			} finally {
				db.close();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return configFile;
	}
}
