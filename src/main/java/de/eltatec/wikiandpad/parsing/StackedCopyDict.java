package de.eltatec.wikiandpad.parsing;

import java.util.HashMap;
import java.util.Map;

/**
 * StackedDict whose new level starts as a copy of the level below, so the top level alone holds
 * every visible entry. Changes to a level are gone when it is popped.
 */
public class StackedCopyDict<K, V> extends StackedDict<K, V> {
    public StackedCopyDict(Map<K, V> baseDict) {
        super(baseDict);
    }

    @Override
    protected Map<K, V> newLevel(Map<K, V> below) {
        return new HashMap<K, V>(below);
    }
}
