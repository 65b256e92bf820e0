package de.eltatec.wikiandpad.utils;

/**
 * This is used by ThreadStop.
 * An instance of this class should be thrown if the thread checked in
 * testValidThread is not valid
 */
public class NotCurrentThreadException extends Exception {

    /**
     * Fixed because Exception is Serializable.
     */
    private static final long serialVersionUID = 1L;

}
