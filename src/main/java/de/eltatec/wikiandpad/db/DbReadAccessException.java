/*
 * Checked WikiDataException subtype raised when reading the wiki data store fails.
 */
package de.eltatec.wikiandpad.db;

public class DbReadAccessException extends WikiDataException {

	public DbReadAccessException() {
		super();
	}

	public DbReadAccessException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public DbReadAccessException(String detailMessage) {
		super(detailMessage);
	}
	
	/**
	 * Builds the message with String.format, and each param fills one format specifier in turn.
	 */
	public DbReadAccessException(String format, String...params ) {
		super(String.format(format, (Object[])params));
	}

	public DbReadAccessException(Throwable throwable) {
		super(throwable);
	}

}
