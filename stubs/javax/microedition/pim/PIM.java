/*
 * Stand-in for JSR-75 javax.microedition.pim.PIM (not part of the MIDlet; no registry serves the
 * JSR-75 API for the emulator): only the members unnamed.ContactLoader uses, with the JSR-75
 * constant values.
 *
 * The address book is the UTF-8 text file named by the system property pim.contacts
 * (-Dpim.contacts=FILE), one contact a line: the formatted name, then its phone numbers, split by
 * ';', e.g.
 *
 *     Ann Smith;+49 170 1234567;030 12345
 *
 * Empty lines and lines starting with '#' are skipped. Without the property the address book is
 * empty; a file that cannot be read makes openPIMList throw a PIMException.
 */
package javax.microedition.pim;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public abstract class PIM {
    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;

    protected PIM() {
    }

    public static PIM getInstance() {
        return new PIM() {
        };
    }

    /** Only CONTACT_LIST is there; the list is read from the file at each call. */
    public PIMList openPIMList(int pimListType, int mode) throws PIMException {
        if (pimListType != CONTACT_LIST) {
            throw new PIMException("list type not supported: " + pimListType);
        }
        List<AddressBookContact> contacts = new ArrayList<>();
        String file = System.getProperty("pim.contacts");
        if (file != null) {
            try {
                for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
                    if (line.trim().length() > 0 && !line.trim().startsWith("#")) {
                        contacts.add(new AddressBookContact(line));
                    }
                }
            } catch (IOException e) {
                throw new PIMException("cannot read " + file + ": " + e.getMessage());
            }
        }
        return new AddressBook(contacts);
    }

    private static final class AddressBook implements ContactList {
        private final List<AddressBookContact> contacts;

        AddressBook(List<AddressBookContact> contacts) {
            this.contacts = contacts;
        }

        public Enumeration items() {
            return Collections.enumeration(contacts);
        }

        public int getFieldDataType(int field) {
            switch (field) {
                case Contact.FORMATTED_NAME:
                case Contact.NICKNAME:
                case Contact.TEL:
                    return PIMItem.STRING;
                case Contact.NAME:
                    return PIMItem.STRING_ARRAY;
                default:
                    throw new IllegalArgumentException("field not supported: " + field);
            }
        }

        /** The file was read whole at open, so nothing is held. */
        public void close() {
        }
    }

    /** One line of the file: FORMATTED_NAME (when not empty) and the TEL values. */
    private static final class AddressBookContact implements Contact {
        private final String name;
        private final List<String> numbers = new ArrayList<>();

        AddressBookContact(String line) {
            String[] parts = line.split(";");
            name = parts[0].trim();
            for (int i = 1; i < parts.length; i++) {
                if (parts[i].trim().length() > 0) {
                    numbers.add(parts[i].trim());
                }
            }
        }

        public int[] getFields() {
            List<Integer> fields = new ArrayList<>();
            if (name.length() > 0) {
                fields.add(FORMATTED_NAME);
            }
            if (!numbers.isEmpty()) {
                fields.add(TEL);
            }
            int[] result = new int[fields.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = fields.get(i);
            }
            return result;
        }

        public int countValues(int field) {
            return field == FORMATTED_NAME ? (name.length() > 0 ? 1 : 0)
                : field == TEL ? numbers.size() : 0;
        }

        public String getString(int field, int index) {
            if (field == FORMATTED_NAME && index == 0 && name.length() > 0) {
                return name;
            }
            if (field == TEL) {
                return numbers.get(index);
            }
            throw new IndexOutOfBoundsException("no value " + index + " in field " + field);
        }

        public String[] getStringArray(int field, int index) {
            throw new IndexOutOfBoundsException("no value " + index + " in field " + field);
        }
    }
}
