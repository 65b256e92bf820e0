/*
 * Lets parser elements report a regex, its flag mask, and completeness.
 */
package de.eltatec.wikiandpad.parsing;

import java.util.regex.Pattern;

public interface NecessaryRegexProvider {
    public Pattern getRegex();
    public int getRegexFlagsMask();
    public boolean isRegexComplete();
}
