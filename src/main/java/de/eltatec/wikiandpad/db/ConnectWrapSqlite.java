package de.eltatec.wikiandpad.db;

import android.database.AbstractWindowedCursor;
import android.database.sqlite.SQLiteDatabase;

import de.eltatec.wikiandpad.utils.Utilities;

/**
 * Thin wrapper around an SQLiteDatabase. It adds nestable "single" transactions: only the
 * outermost begin opens a real transaction, and inner begins are only counted.
 */
public class ConnectWrapSqlite {
	protected SQLiteDatabase database;
	
	protected int innerBogusTransactionCount = 0;
	
	/**
	 * The cursor must already be on a row. Returns Long, Double, String or byte[] by the cell's
	 * stored type, and null for SQL NULL.
	 */
	public static Object getObjectForItem(AbstractWindowedCursor cursor, int index) {
		Object result = null;
		if (!cursor.isNull(index)) {
			if (cursor.isLong(index)) {
				result = cursor.getLong(index);
			}
			else if (cursor.isFloat(index)) {
				result = cursor.getDouble(index);
			}
			else if (cursor.isString(index)) {
				result = cursor.getString(index);
			}
			else if (cursor.isBlob(index)) {
				result = cursor.getBlob(index);
			}
		}
		return result;
	}

	/**
	 * Escapes the glob special characters by wrapping each in [...]
	 */
	public static String escapeForGlob(String input) {
		// Example: "a*b?" becomes "a[*]b[?]", so GLOB matches those characters literally.
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < input.length(); ++i) {
			char ch = input.charAt(i);
			switch (ch) {
				case '*':
				case '[':
				case ']':
				case '?':
					result.append("[" + ch + "]");
					break;
					
				default:
					result.append(ch);
					break;
			}
		}
		
		return result.toString();
	}
	
	public ConnectWrapSqlite(SQLiteDatabase database) {
		this.database = database;
	}
	
	public void close() {
		database.close();
	}
	
	public void beginTransaction() {
		database.beginTransaction();
	}
	
	public void endTransaction() {
		database.endTransaction();
	}
	
	public void setTransactionSuccessful() {
		database.setTransactionSuccessful();
	}
	
	public boolean inTransaction() {
		return database.inTransaction();
	}
	
	/**
	 * For handling of transactions in this data layer.
	 * In cases when this method was called, but transaction shall abort
	 * <b>not</b> by an exception, call {@link #endSingleTransaction()} to revert the 
	 * transaction.
	 */
	public void beginSingleTransaction() {
		// Every call must be paired with exactly one endSingleTransaction(), or the counter and
		// the real transaction get out of step.
		if (inTransaction()) {
			// there is an transaction already; mark it with counter as bogus-transaction
			++innerBogusTransactionCount;
		} else {
			// there is no transaction active; now begin it
			database.beginTransaction();
		}
	}
	
	/**
	 * For handling of transactions in this data layer.
	 * Ends the transaction begun by {@link #beginSingleTransaction()}.
	 */
	public void endSingleTransaction() {
		if (innerBogusTransactionCount > 0) {
			// in a bogus-transaction, then only decrement counter (commit occurs in outer-level-transaction)
			--innerBogusTransactionCount;
		} else {
			// Without an open transaction this does nothing, so an extra end call is harmless.
			if (inTransaction()) {
				// in real transaction, then end it
				database.endTransaction();
			}
		}
	}
	
	/**
	 * For handling of transactions in this data layer. 
	 */
	public void setSingleTransactionSuccessful() {
		// Outside a transaction this does nothing. Inner levels cannot mark success; only the
		// outermost level does.
		if (inTransaction()) {
			if (innerBogusTransactionCount <= 0) {
				// in real transaction, then set commit to occur only in outer-level-transaction
				database.setTransactionSuccessful();				
			}
		}
	}

	public int getInnerBogusTransactionCount() {
		return innerBogusTransactionCount;
	}
	
	/**
	 * Overwrites the nesting depth directly, bypassing the begin/end pairing.
	 */
	public void setInnerBogusTransactionCount(int innerBogusTransactionCount) {
		this.innerBogusTransactionCount = innerBogusTransactionCount;
	}
	
	// -- SQL exec and query --
	// ------------------------

	public void execSql(String sqlstat, Object... params) {
		database.execSQL(sqlstat, params);
	}
	
	/**
	 * @param sqlstat
	 * @param params, array of objects (for queries, they are converted to String)
	 * @return Array over rows; each row is an array of columns; 
	 * 	 	   each column is a Object (Long, Double, String, byte[], or null);
	 */
	public Object[][] execSqlQuery(String sqlstat, Object... params) {
		// Each param is converted with toString(), so a null param throws NullPointerException.
		// Example: Integer 5 is bound as "5".
		String[] sParams = new String[params.length];
		for (int i = 0; i < params.length; ++i) {
			sParams[i] = params[i].toString();
		}
		
		AbstractWindowedCursor result = (AbstractWindowedCursor)database.rawQuery(sqlstat, sParams);
			
		try {
			int colCount = result.getColumnCount();
			// A result with no columns gives an empty table, never null.
			if (colCount == 0) {
				return new Object[0][0];
			}
			
			// The table is sized from getCount() up front. Each moveToNext() advances one row in
			// step with i.
			Object[][] resultTable = new Object[result.getCount()][];
			for (int i = 0; i < resultTable.length; ++i) {
				result.moveToNext();
				Object[] row = new Object[colCount];
				for (int c = 0; c < colCount; ++c) {
					row[c] = getObjectForItem(result, c);
				}
				resultTable[i] = row;
			}
			
			return resultTable;
		}
		finally {
			result.close();
		}
		
	}

	/**
	 * @param sqlstat
	 * @param params, array of objects (for queries, they are converted to String)
	 * @return Array over rows, here restricted to the first column; 
	 * 	 	   each column is a Object (Long, Double, String, byte[], or null);
	 */
	public Object[] execSqlQuerySingleColumn(String sqlstat, Object... params) {
		return Utilities.extractColumn(
				execSqlQuery(sqlstat, params), 0);
	}
	
	/**
	 * @param sqlstat
	 * @param params, array of objects (for queries, they are converted to String)
	 * @return The first column of the first row of the query result; null if not found.
	 */
	@SuppressWarnings("unchecked")
	public <T> T execSqlQuerySingleItem(String sqlstat, Object... params) {
		String[] sParams = new String[params.length];
		for (int i = 0; i < params.length; ++i) {
			sParams[i] = params[i].toString();
		}
		
		AbstractWindowedCursor result = (AbstractWindowedCursor)database.rawQuery(sqlstat, sParams);
		
		try {
			int colCount = result.getColumnCount();
			// Returns null both when there are no rows and when the first cell is SQL NULL;
			// callers cannot tell these apart.
			if ((colCount == 0) || (result.getCount() == 0)) { 
				return null;
			}
			
			result.moveToNext();
			return (T)getObjectForItem(result, 0);
		}
		finally {
			result.close();
		}
	}
	
	/**
	 * Access to settings table
	 */
	public <T> T getSettingsValue(String key) {
		return execSqlQuerySingleItem("select value from settings where key=?", key);
	}

	public int getSettingsInt(String key, int defaultValue) {
		int result = defaultValue;
		// The value is read as a String, so it must be stored as text. Text that is not an int
		// leaves defaultValue.
		String valueStr = execSqlQuerySingleItem("select value from settings where key=?", key);
		if (valueStr != null) {
			try {
				result = Integer.parseInt(valueStr);
			} catch (NumberFormatException e) {}
		}
		return result;		
	}

	
}
