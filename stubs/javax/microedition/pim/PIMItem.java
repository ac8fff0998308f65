/*
 * Stand-in for JSR-75 javax.microedition.pim.PIMItem (not part of the MIDlet): only the members
 * unnamed.ContactLoader uses, with the JSR-75 constant values. See PIM for the address book file.
 */
package javax.microedition.pim;

public interface PIMItem {
    int BINARY = 0;
    int BOOLEAN = 1;
    int DATE = 2;
    int INT = 3;
    int STRING = 4;
    int STRING_ARRAY = 5;

    /** The fields that hold at least one value. */
    int[] getFields();

    int countValues(int field);

    String getString(int field, int index);

    String[] getStringArray(int field, int index);
}
