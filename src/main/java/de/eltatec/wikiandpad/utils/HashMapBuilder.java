package de.eltatec.wikiandpad.utils;

import java.util.HashMap;

/**
 * Fills a HashMap in one expression: new HashMapBuilder<K, V>().put(k, v).put(...).getHashMap()
 */
public class HashMapBuilder<K, V> {
    protected HashMap<K, V> map = new HashMap<K, V>();

    public HashMapBuilder<K, V> put(K key, V value) {
        map.put(key, value);
        return this;
    }

    /**
     * The filled map itself, not a copy.
     */
    public HashMap<K, V> getHashMap() {
        return map;
    }
}
