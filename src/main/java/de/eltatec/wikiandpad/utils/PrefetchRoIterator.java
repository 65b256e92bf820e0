package de.eltatec.wikiandpad.utils;

import java.util.Iterator;

/**
 * Read-only iterator which keeps the next element in a member variable.
 */
public abstract class PrefetchRoIterator<E> implements Iterator<E> {
    protected E nextResult = null;
    
    public void init() {
        next();
    }
    
    /**
     * Returns the held element and lets prefetch, which subclasses implement, fetch the next one
     * into nextResult.
     */
    public E next() {
        E result = nextResult;
        prefetch();
        return result;
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }

    public abstract boolean hasNext();
    public abstract void prefetch();
}
