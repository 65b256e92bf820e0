package de.eltatec.wikiandpad.parsing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stack of maps, one level per element being parsed. The lowest level is a copy of the base
 * dict. A new level starts empty; get looks a key up from the top level down, so what a lower
 * level holds is seen at every depth unless a higher level holds the same key.
 */
public class StackedDict<K, V> {
    protected ArrayList<Map<K, V>> levels = new ArrayList<Map<K, V>>();

    public StackedDict(Map<K, V> baseDict) {
        if (baseDict != null)
            levels.add(new HashMap<K, V>(baseDict));
        else
            levels.add(new HashMap<K, V>());
    }

    /**
     * New map for the level above below.
     */
    protected Map<K, V> newLevel(Map<K, V> below) {
        return new HashMap<K, V>();
    }

    /**
     * Adds a level and returns its map to put into.
     *
     * @param name Results name of the element that pushes (may be null); not kept
     */
    public Map<K, V> push(String name) {
        Map<K, V> level = newLevel(peek());
        levels.add(level);
        return level;
    }

    /**
     * Removes the top level; each pop follows its push.
     */
    public Map<K, V> pop() {
        return levels.remove(levels.size() - 1);
    }

    /**
     * The top level's map.
     */
    public Map<K, V> peek() {
        return levels.get(levels.size() - 1);
    }

    public V get(K key) {
        for (int i = levels.size() - 1; i >= 0; i--) {
            Map<K, V> level = levels.get(i);
            if (level.containsKey(key))
                return level.get(key);
        }
        return null;
    }
}
