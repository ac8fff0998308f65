/*
 * Stand-in for JSR-75 javax.microedition.pim.PIMList (not part of the MIDlet): only the members
 * unnamed.ContactLoader uses. See PIM for the address book file.
 */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {
    /** The items of the list, in file order. */
    Enumeration items() throws PIMException;

    /** PIMItem.STRING, PIMItem.STRING_ARRAY, ...; IllegalArgumentException for other fields. */
    int getFieldDataType(int field);

    /** Ends the use of the list. */
    void close() throws PIMException;
}
