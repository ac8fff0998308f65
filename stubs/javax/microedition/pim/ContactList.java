/*
 * Stand-in for JSR-75 javax.microedition.pim.ContactList (not part of the MIDlet). See PIM for
 * the address book file.
 */
package javax.microedition.pim;

public interface ContactList extends PIMList {
}
