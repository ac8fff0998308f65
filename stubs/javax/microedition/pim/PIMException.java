/*
 * Stand-in for JSR-75 javax.microedition.pim.PIMException (not part of the MIDlet): thrown when
 * the address book file cannot be read. See PIM.
 */
package javax.microedition.pim;

public class PIMException extends Exception {
    public PIMException(String message) {
        super(message);
    }
}
