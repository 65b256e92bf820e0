/*
 * Checks that a PrefetchRoIterator subclass supplying only hasNext and prefetch yields its
 * prefetched values in order through next, and that init runs before the first hasNext so that
 * nextResult holds the first value.
 */
package de.eltatec.wikiandpad.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PrefetchRoIteratorTest {

    @Test
    public void nextAdvancesThroughPrefetch() {
        PrefetchRoIterator<Integer> counter = new PrefetchRoIterator<Integer>() {
            private int count = 0;

            @Override
            public boolean hasNext() {
                return nextResult != null;
            }

            @Override
            public void prefetch() {
                // Yields 1, 2 and 3, then null, which makes hasNext false and ends the loop.
                nextResult = count < 3 ? ++count : null;
            }
        };
        counter.init();
        List<Integer> result = new ArrayList<Integer>();
        while (counter.hasNext())
            result.add(counter.next());
        assertEquals(Arrays.asList(1, 2, 3), result);
    }
}
