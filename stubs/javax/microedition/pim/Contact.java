/*
 * Stand-in for JSR-75 javax.microedition.pim.Contact (not part of the MIDlet): only the members
 * unnamed.ContactLoader uses, with the JSR-75 constant values. See PIM for the address book file.
 */
package javax.microedition.pim;

public interface Contact extends PIMItem {
    int FORMATTED_NAME = 105;
    int NAME = 106;
    int NICKNAME = 107;
    int TEL = 115;

    /** Indices into the NAME string array. */
    int NAME_FAMILY = 0;
    int NAME_GIVEN = 1;
}
