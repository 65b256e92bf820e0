package de.eltatec.wikiandpad.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Small helpers for arrays, lists and sets.
 */
public class Utilities {

    public static <T> HashSet<T> buildHashSet(T[] items) {
        return new HashSet<T>(Arrays.asList(items));
    }

    /**
     * Column col of every row, in row order.
     */
    public static Object[] extractColumn(Object[][] table, int col) {
        Object[] result = new Object[table.length];
        for (int i = 0; i < table.length; i++)
            result[i] = table[i][col];
        return result;
    }

    /**
     * New list of the array's items as T. Like every generic cast it is unchecked: an item of
     * another type only fails where it is read as T.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> castList(Object[] items) {
        List<T> result = new ArrayList<T>(items.length);
        for (Object item : items)
            result.add((T) item);
        return result;
    }

    /**
     * The same list seen with another item type (unchecked, not a copy).
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> castList(List<?> list) {
        return (List<T>) list;
    }

    public static Character[] castArrayNonPrimitive(char[] chars) {
        Character[] result = new Character[chars.length];
        for (int i = 0; i < chars.length; i++)
            result[i] = chars[i];
        return result;
    }

    /**
     * List of n copies of s; n below 1 gives an empty list.
     */
    public static List<String> multiple(String s, int n) {
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < n; i++)
            result.add(s);
        return result;
    }
}
