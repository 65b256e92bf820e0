/*
 * Checked WikiDataException subtype whose constructors mirror the parent's, so callers can catch
 * it alone or as WikiDataException.
 */
package de.eltatec.wikiandpad.db;

public class WikiFileNotFoundException extends WikiDataException {
	
	public WikiFileNotFoundException() {
		super();
	}

	public WikiFileNotFoundException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public WikiFileNotFoundException(String detailMessage) {
		super(detailMessage);
	}
	
	/**
	 * Builds the message with String.format, with each String param filling one specifier.
	 */
	public WikiFileNotFoundException(String format, String...params ) {
		super(String.format(format, (Object[])params));
	}

	public WikiFileNotFoundException(Throwable throwable) {
		super(throwable);
	}

}
