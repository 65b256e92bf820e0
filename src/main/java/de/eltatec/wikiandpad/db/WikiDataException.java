package de.eltatec.wikiandpad.db;

/**
 * Base checked exception of the data layer. Read, write and file-not-found exceptions extend it,
 * so one catch covers all of them.
 */
public class WikiDataException extends Exception {

	/**
	 * @see java.lang.Exception#Exception()
	 */
	public WikiDataException() {
		super();
	}

	/**
	 * @param detailMessage
	 * @param throwable
	 * @see java.lang.Exception#Exception(java.lang.String, java.lang.Throwable)
	 */
	public WikiDataException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	/**
	 * @param detailMessage
	 * @see java.lang.Exception#Exception(java.lang.String)
	 */
	public WikiDataException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * The message is built with String.format(format, params).
	 */
	public WikiDataException(String format, String...params ) {
		super(String.format(format, (Object[])params));
	}

	/**
	 * @param throwable
	 * @see java.lang.Exception#Exception(java.lang.Throwable)
	 */
	public WikiDataException(Throwable throwable) {
		super(throwable);
	}

}
