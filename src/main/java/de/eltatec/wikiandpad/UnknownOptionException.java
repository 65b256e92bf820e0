/*
 * Unchecked exception that WikiConfig throws for option names missing from its default map; the
 * varargs constructor builds the message with String.format.
 */
package de.eltatec.wikiandpad;

public class UnknownOptionException extends RuntimeException
{
	public UnknownOptionException() { super(); }
	public UnknownOptionException(String detailMessage, Throwable throwable) { super(detailMessage, throwable); }
	public UnknownOptionException(String detailMessage) { super(detailMessage); }
	public UnknownOptionException(String formatMessage, String... args) { super(String.format(formatMessage, (Object[])args)); }
	public UnknownOptionException(Throwable throwable) { super(throwable); }
}
