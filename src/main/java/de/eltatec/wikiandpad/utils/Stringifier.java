package de.eltatec.wikiandpad.utils;

/**
 * Interface to handle the stringification of objects.
 *
 */
public interface Stringifier<T> {
	public String toString(T object);
	
	public static Default<Object> DEFAULT = new Default<Object>();
	
	public static class Default<T> implements Stringifier<T> {
		@Override
		public String toString(T object) {
			// A null object throws NullPointerException.
			return object.toString();
		}
	}
}
