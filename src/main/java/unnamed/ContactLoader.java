package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMItem;

/**
 * Loads names and phone-numbers from the PIM contact list.
 * Runs on its own thread and reports progress, errors and the result
 * to the import form.
 *
 * @see ImportContactForm
 */
public final class ContactLoader implements Runnable {
    /**
     * We'll need to show our progress and error-messages to the contact-import-Form.
     */
    private ImportContactForm owner;

    /**
     * The found contacts, sorted by name.
     */
    private Vector contacts = new Vector();

    private PIM pim;
    private ContactList contactList;

    public ContactLoader(ImportContactForm owner) {
	super();

	this.owner = owner;
    }

    public final void run() {
	pim = PIM.getInstance();

	try {
	    contactList = (ContactList) pim.openPIMList(PIM.CONTACT_LIST,
		    PIM.READ_ONLY);
	} catch (SecurityException se) {
	    // A refused PIM permission ends the load with a message and no list is shown.
	    owner.showMessage("AccessToPIMRefused");
	    return;
	} catch (Exception e) {
	    owner.showMessage("CanNotAccessPIM");
	    return;
	}


	Enumeration items;

	try {
	    // items() can also fail on permission, so it reports the same two messages.
	    items = contactList.items();
	} catch (SecurityException se) {
	    owner.showMessage("AccessToPIMRefused");
	    closeList();
	    return;
	} catch (Exception e) {
	    owner.showMessage("CanNotAccessPIM");
	    closeList();
	    return;
	}

	if (items == null) {
	    owner.showMessage("CanNotAccessPIM");
	    closeList();
	    return;
	}
	while (items.hasMoreElements()) {
	    // iterate all contacts in the addressbook
	    Contact item = null;
	    try {
		item = (Contact) items.nextElement();
	    } catch (Exception tr) {
		// A failing enumeration stops the loop, but contacts found so far are still passed to
		// showContacts below.
		owner.showMessage("ERROR: items.nextElement()");
		break;
	    }
	    int[] listAttributes = item.getFields();

	    // display name of the contact
	    String name = null;
	    Vector foundNumbers = new Vector();

	    // iterate for each non-blank attribute in the current contact
	    for (int a = 0; a < listAttributes.length; a++) {
		try {
		    int spec = listAttributes[a];

		    int dataType = contactList.getFieldDataType(spec);

		    // a field may hold several values
		    for (int v = 0, valuesCount = item.countValues(spec); v < valuesCount;
			    v++) {
			switch (dataType) {
			case PIMItem.BINARY:
			case PIMItem.BOOLEAN:
			case PIMItem.DATE:
			case PIMItem.INT:
			    break;

			case PIMItem.STRING: {
			    if (spec == Contact.FORMATTED_NAME) {
				// FORMATTED_NAME always overwrites, while NICKNAME and NAME only fill in when no
				// name is set yet, so the result depends on field order.
				name = item.getString(spec, v);
			    }

			    // the nickname is only used when no name has been found
			    if ((spec == Contact.NICKNAME && name == null)) {
				name = item.getString(spec, v);
			    }

			    // only phone-number fields (including vendor-specific ones) are parsed further
			    if (spec != Contact.TEL && spec != 16777251 && spec != 16777252
				    && spec != 16777253) {
				break;
			    }

			    String number;
			    number = item.getString(spec, v);
			    // Spaces go first so the prefix checks below see e.g. "00 49 30" as "004930".
			    number = StringUtil.replace(number, " ", "");

			    // international prefix "00" becomes "+"
			    if (number.indexOf("00") == 0) {
				number = "+" + number.substring(2);
			    }

			    // a national number gets the country prefix
			    if (number.indexOf("0") == 0) {
				// Only numbers still starting with "0" get here, since "00" numbers already became
				// "+..." above; "030123" becomes "+", the country prefix, then "30123".
				number = "+" + Localization.prefixOf(
					Account.getPhone()) +
				    number.substring(1);
			    }

			    // Brackets are removed only from numbers in international form; anything else,
			    // including an empty value, is dropped.
			    if ((number.indexOf("+") == 0)) {
				number = StringUtil.replace(number, "(", "");
				number = StringUtil.replace(number, ")", "");
			    } else {
				// malformed international number
				number = null;
			    }

			    // skip the account's own number and numbers already in the contact-list
			    if ((number != null) && !number.equals("+" + Account.getPhone()) && 
				    !ChatApp.getContactList().hasBuddy(new ContactEntry(
				            StringUtil.trim(StringUtil.replace(number, "+", ""))))) {
				// The contact-list check uses the number without "+", the same jid form
				// ImportContactForm creates.
				foundNumbers.addElement(number);
			    }
			    break;
			}

			case PIMItem.STRING_ARRAY:
			    // family and given name are joined when no name has been found
			    if (spec == Contact.NAME && name == null) {
				String[] names = item.getStringArray(spec, v);

				if (names[Contact.NAME_FAMILY] != null) {
				    name = names[Contact.NAME_FAMILY];
				}

				if (names[Contact.NAME_GIVEN] != null) {
				    name = (name == null) 
				        ? names[Contact.NAME_GIVEN]
				        : (name + " " +
				        names[Contact.NAME_GIVEN]);
				}
			    }
			    break;

			default:

			    // An unknown field type is reported but does not stop reading the contact.
			    owner.showMessage("ERROR: type(" + dataType +
				") for field(" + spec + ") at value(" + v +
				") not found!");
			    break;
			}
		    } // valuesCount
		} catch (Exception dev) {
		    // An exception skips only the rest of this field; later fields of the same contact are
		    // still read.
		    owner.showMessage("ERROR: skipping contact!");
		}
	    } // count fields

	    // Contacts without a name or without any usable number are left out and not counted.
	    if ((name != null) && (foundNumbers.size() != 0)) {
		// add the entry to the current-list
		addSorted(new NamedItems(StringUtil.replace(name, ",", ""),
			foundNumbers));

		owner.updateProgress(foundNumbers.size());
	    }
	} // enumerate all contacts
	closeList();

	NamedItems[] constantList = new NamedItems[contacts.size()];
	contacts.copyInto(constantList);
	this.owner.showContacts(constantList);
    }

    /**
     * Releases the contact list opened by run; a failing close is ignored.
     */
    private void closeList() {
	try {
	    contactList.close();
	} catch (Exception e) {
	}
    }

    /**
     * Adds a contact to the list, sorted by name ignoring case.
     *
     * @param 	newContact  entry to be added
     */
    private void addSorted(NamedItems newContact) {
	String newName = newContact.name;
	boolean added = false;

	if (contacts.size() != 0) {
	    for (int index = 0; index < contacts.size(); index++) {
		NamedItems compared = (NamedItems) contacts.elementAt(index);
		String comparedName = compared.name;

		// Inserted before the first entry with a greater lower-cased name, so equal names keep
		// their arrival order.
		if (newName.toLowerCase().compareTo(comparedName.toLowerCase()) < 0) {
		    contacts.insertElementAt(newContact, index);
		    added = true;
		    break;
		}
	    }
	    if (added) {
		return;
	    }
	}

	contacts.addElement(newContact);
    }
}
