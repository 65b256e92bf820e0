/*
 * Yields an endless series of file name candidates: first the quoted base name plus suffix, then
 * the base with "~" and a tag computed from the base name, then the base with "~" and random
 * strings. Each source character is kept as its own stack entry, quoted or not, so cutting the
 * name to maxLength drops whole entries from the end and never splits a quoted sequence. The step
 * field picks which candidate next returns. Callers stop asking once a name is free.
 */
package de.eltatec.wikiandpad.utils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Stack;

/**
 * Given a base name and a suffix returns an iterator which returns filenames:
 * 1. base_name+suffix
 * 2. base_name~checksum+suffix
 * 3. base_name~random+suffix
 * 4. base_name~random+suffix
 * ...
 * It keeps the base name as readable as possible and stays within the maximum
 * length by truncating the base name.
 * Characters not accepted for file names are quoted
 */
public class CompatibleFilenameIterator implements Iterator<String> {
    
    // contains Windows' forbidden characters:
    public static final String FORBIDDEN_CHARACTERS = ":/\\*?\"'<>|;![]%@~";
    // characters not accepted at beginning of the filename
    public static final String FORBIDDEN_START = FORBIDDEN_CHARACTERS + ".$ -";
    // escaping characters
    public static final String ESCAPING_CHARACTERS = "%@~";
    
    /**
     * Sets built from the strings above, for the per-character checks in the constructor.
     */
    public static final HashSet<Character> FORBIDDEN_CHARACTERS_SET =
        StringOps.stringToSet(FORBIDDEN_CHARACTERS);
    public static final HashSet<Character> FORBIDDEN_START_SET =
        StringOps.stringToSet(FORBIDDEN_START);

    
    protected String baseName;
    protected String suffix;
    protected boolean asciiOnly;
    protected int maxLength;
    protected int randomLength;
    /**
     * One entry per source character; popping removes the last character's whole quoted form.
     */
    protected Stack<String> baseQuoted; // set in constructor
    /**
     * Length of the joined entries plus the suffix, and after step1 also the "~" and the tag.
     */
    protected int overallLength; // set in constructor
    
    /**
     * 0 gives the plain name, 1 the tag name, 2 and more random names.
     */
    protected int step = 0;
    protected String beforeRandom;
    
    @Override
    public boolean hasNext() {
        // Never ends.
        return true;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    
    public CompatibleFilenameIterator(String baseName, String suffix, boolean asciiOnly) {
        // Defaults: at most 120 characters, tags of 10 characters.
        this(baseName, suffix, asciiOnly, 120, 10);
    }
    
    public CompatibleFilenameIterator(String baseName, String suffix, boolean asciiOnly,
            int maxLength, int randomLength) {
        this.baseName = baseName;
        this.suffix = suffix;
        this.asciiOnly = asciiOnly;
        this.maxLength = maxLength;
        this.randomLength = randomLength;
        
        // quote everything that can't be part of a file name
        baseQuoted = new Stack<String>();
        if (baseName.length() > 0) {
            char c;
            c = baseName.charAt(0);
            // The first character uses the stricter set, which also rejects '.', '$', space and
            // '-'. Control characters below 32 and, with asciiOnly, characters above 127 are
            // quoted too.
            if ((c < 32) || FORBIDDEN_START_SET.contains(c) || (asciiOnly && (c > 127))) {
                baseQuoted.push(StringOps.strQuoteChar(c));
            } else {
                baseQuoted.push(Character.toString(c));
            }
            for (int i = 1; i<baseName.length(); i++) {
                c = baseName.charAt(i);
                if ((c < 32) || FORBIDDEN_CHARACTERS_SET.contains(c) || (asciiOnly && (c > 127))) {
                    baseQuoted.push(StringOps.strQuoteChar(c));
                } else {
                    baseQuoted.push(Character.toString(c));
                }
            }
        }
        
        // Example: base "abc", suffix ".txt", maxLength 6 gives 3 + 4 = 7, so "c" is popped and
        // the total is 6, giving "ab.txt".
        overallLength = 0;
        for(String s: baseQuoted) overallLength += s.length();
        overallLength += suffix.length();
        while(overallLength > maxLength) overallLength -= baseQuoted.pop().length();
    }
    
    protected String step0() {
        String ret;
        // An empty base skips the plain name, which would be only the suffix, and goes straight to
        // the tag name.
        if (baseName.length() > 0) {
            step = 1;
            ret = StringOps.strJoin(baseQuoted)+suffix;
        } else {
            step = 1;
            ret = step1();
        }
        return ret;
    }
    
    protected String step1() {
        // Reserves room for "~" and the tag. With base "abc", ".txt", maxLength 10 and
        // randomLength 3, 7 + 4 = 11 pops "c", giving "ab~" plus a 3-character tag plus ".txt", 10
        // characters.
        overallLength += randomLength+1;
        while(overallLength > maxLength) overallLength -= baseQuoted.pop().length();
        beforeRandom = StringOps.strJoin(baseQuoted)+"~";
        // The tag is computed from the unquoted baseName.
        String hashStr = StringOps.getMd5B36ByString(baseName, randomLength);
        step = 2;
        return beforeRandom + hashStr + suffix;
    }
    
    protected String stepMore() {
        // Reuses the prefix from step1, so the length stays within the same budget.
        return beforeRandom + StringOps.createRandomString(randomLength) + suffix;
    }
    
    @Override
    public String next() {
        String ret;
        switch (step) {
        case 0: ret = step0(); break;
        case 1: ret = step1(); break;
        default: ret = stepMore(); break;
        }
        return ret;
    }

}
