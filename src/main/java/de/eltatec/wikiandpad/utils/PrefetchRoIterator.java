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
     * Only returns the held element without advancing. Subclasses must update nextResult through
     * prefetch, which this class never calls.
     */
    public E next() {
        E result = nextResult;
        return result;
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }

    public abstract boolean hasNext();
    public abstract void prefetch();
}
