/*
 * Read-only iterator that passes on only those elements of a base iterator for which the
 * subclass's filter returns true. It fetches one match ahead into nextResult, so hasNext is known
 * before next is called.
 */
package de.eltatec.wikiandpad.utils;

import java.util.Iterator;

public abstract class FilteredRoIterator<T> implements IterableIterator<T> {
    protected T nextResult = null;
    protected boolean _hasNext = false;
    protected Iterator<T> baseIterator = null;
    
    public FilteredRoIterator() {}
    
    /**
     * The first next call only fetches the first match; its null result is dropped. The
     * no-argument constructor needs init before use.
     */
    public void init(Iterator<T> base) {
        baseIterator = base;
        next();
    }
    
    public FilteredRoIterator(Iterator<T> base) {
        init(base);
    }
    
    @Override
    public boolean hasNext() {
        return _hasNext;
    }

    public abstract boolean filter(T obj);
    
    @Override
    public T next() {
        T result = nextResult;
        _hasNext = false;
        while(baseIterator.hasNext()) {
            T t = baseIterator.next();
            if (filter(t)) {
                nextResult = t;
                _hasNext = true;
                break;
            }
        }
        return result;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Returns itself, so it can be used once in a for-each loop.
     */
    public Iterator<T> iterator() {
        return this;
    }

}
