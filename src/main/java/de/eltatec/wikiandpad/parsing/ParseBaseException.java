package de.eltatec.wikiandpad.parsing;

/**
 * Exception class for the basic parsing.
 */
public class ParseBaseException extends Exception {
    /** Original parsed string */
    protected String pstr;
    /** Parsing location */
    protected int loc;
    /** Error message */
    protected String msg;
    /** The ParserExpression that caused the problem */
    protected ParserElement parserElement;
    
    /**
     * Constructor
     * 
     * @param pstr original parsed string
     * @param loc parsing location
     * @param msg a human readable error message
     * @param parserElement the ParserExpression that caused the problem
     */
    public ParseBaseException(String pstr, int loc, String msg, ParserElement parserElement) {
        // A null msg turns the first argument into the message and leaves pstr empty, allowing a
        // (message, loc, null, element) call as NotAny makes.
        if (msg == null) {
            this.msg = pstr;
            this.pstr = "";
        } else {
            this.msg = msg;
            this.pstr = pstr;
        }
        // loc is stored as given in both cases.
        this.loc = loc;
        this.parserElement = parserElement;
    }
    
    /**
     * Get original parsed string
     * 
     * @return String
     */
    public String getPstr() {
        return pstr;
    }
    
    /**
     * Get location of parsing error
     * 
     * @return Integer
     */
    public int getLoc() {
        return loc;
    }
    
    /**
     * Get a human readable string of the error reason
     * 
     * @return String
     */
    public String getMsg() {
        return msg;
    }
    
    /**
     * Get the ParserExpression that caused the problem
     * 
     * @return ParserElement
     */
    public ParserElement getParserElement() {
        return parserElement;
    }
}
