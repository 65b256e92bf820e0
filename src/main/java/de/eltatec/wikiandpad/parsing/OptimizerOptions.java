package de.eltatec.wikiandpad.parsing;

/**
 * This class can be used to tweak special options for optimizing the parser.
 */
public class OptimizerOptions {
    /**
     * Set this to true to use regex combining for MatchFirst parse elements.
     * (Default is false)
     */
    public boolean regexcombine = false;
}
