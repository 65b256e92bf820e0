package de.eltatec.wikiandpad.utils;

import java.util.Iterator;

/**
 * 
 *         Make it possible to return an iterator which also is iterable.
 *         This way the return type can be used in a for loop.
 */
public interface IterableIterator<T> extends Iterator<T>, Iterable<T> {}
