package de.eltatec.wikiandpad.db;

/**
 * A subclass of WikiDataException, so a catch of the base type also handles write failures.
 */
public class DbWriteAccessException extends WikiDataException {

	/**
	 * @see java.lang.Exception#Exception()
	 */
	public DbWriteAccessException() {
		super();
	}

	/**
	 * @param detailMessage
	 * @param throwable
	 * @see java.lang.Exception#Exception(java.lang.String, java.lang.Throwable)
	 */
	public DbWriteAccessException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	/**
	 * @param detailMessage
	 * @see java.lang.Exception#Exception(java.lang.String)
	 */
	public DbWriteAccessException(String detailMessage) {
		super(detailMessage);
	}
	
	/**
	 * Two String arguments select this formatting constructor. A String plus a Throwable selects
	 * the chaining one instead.
	 */
	public DbWriteAccessException(String format, String...params ) {
		super(String.format(format, (Object[])params));
	}

	/**
	 * @param throwable
	 * @see java.lang.Exception#Exception(java.lang.Throwable)
	 */
	public DbWriteAccessException(Throwable throwable) {
		super(throwable);
	}

}
