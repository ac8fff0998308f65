package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

/**
 * Dialog to import phone numbers from the PIM contact list
 * into this contact-list.
 */
public final class ImportContactForm extends Form implements CommandListener {
    /**
     * Thread to load and parse the contacts without freezing the form.
     */
    private Thread loaderThread;
    /**
     * The last contact-entry created from a selected number.
     */
    private ContactEntry pendingEntry;
    /**
     * For when at least one valid contact-entry has been found.
     */
    private ChoiceGroup contactChoices;
    /**
     * Number of loaded entries and the sum of their numbers.
     */
    private int entryCount = 0, valueSum = 0;
    /**
     * To show the progress and result.
     */
    private StringItem statusItem;
    /**
     * Submit and cancel-commands.
     */
    private Command okCommand = new Command(
        Localization.translate("menu.ButtonOk"),
        Command.OK, 0), cancelCommand = new Command(Localization.translate(
            "menu.ButtonCancel"),
        Command.CANCEL, 1);

    /**
     * The loading text appended here is item 0; updateProgress treats a form with exactly one item
     * as not yet showing a counter.
     */
    public ImportContactForm() {
        super(Localization.translate("main.Title") + " - " +
            Localization.translate("main.screens.ImportContactTitle"));

        // show a progress dialog
        this.append(new StringItem("",
                Localization.translate(
                    "main.screens.ImportContactInfoLoadingConctacts"),
                Item.PLAIN));

        // load the PIM-contacts in a separate thread, so that the form stays responsive.
        this.loaderThread = new Thread(new ContactLoader(this));
        // ContactLoader calls updateProgress, showMessage and showContacts from this thread, not
        // from the UI thread.
        this.loaderThread.start();

        this.addCommand(cancelCommand);
        this.setCommandListener(this);
    }

    /**
     * When another (name, numbers)-record has been parsed/imported,
     * update the progress dialog with the current entry and number-count.
     */
    public final void updateProgress(int numberCount) {
        // entryCount counts contacts with at least one usable number and valueSum counts their
        // numbers, so three contacts with five numbers show "3 (5)".
        entryCount++;
        valueSum += numberCount;

        // first call to updateProgress?
        if (this.size() == 1) {
            // add an label with it's corresponding progress

            statusItem = new StringItem("",
                    Integer.toString(entryCount) + " (" +
                    Integer.toString(valueSum) + ")",
                    Item.PLAIN);
            // Appended after the loading text, so size() is 2 from now on and later calls only
            // update the text.
            this.append(statusItem);
        } else {
            statusItem.setText(Integer.toString(entryCount) + " (" +
                Integer.toString(valueSum) + ")");
        }
        // Keeps the counter on its own line below the loading text.
        statusItem.setLayout(Item.LAYOUT_NEWLINE_BEFORE);
    }

    /**
     * Clears the form and shows a message, e.g. when loading the contacts failed.
     *
     * @param msgId the id to the localized message, without the "main.screens.ImportContact." prefix.
     */
    public final void showMessage(String msgId) {
        // Replaces everything, including the progress counter, with the single message.
        this.deleteAll();

        // Fallback to the untranslated message-id? Otherwise use the localization.
        String message = (Localization.translate(
                    "main.screens.ImportContact." + msgId) == "???") ? msgId
                                                                     : Localization.translate(
                "main.screens.ImportContact." + msgId);
        this.append(new StringItem("", message, Item.PLAIN));
    }

    /**
     * After contacts have been loaded, this shows one selectable line
     * per phone-number.
     *
     * @param contacts the loaded contacts
     */
    public final void showContacts(NamedItems[] contacts) {
        // are there any usable, non-blank contacts?
        if (contacts.length == 0) {
            // fill the form with a footer message, for the situation
            // when no contacts are found.
            this.deleteAll();
            // An empty result keeps only the cancel command, so the dialog can only be closed.
            this.append(new StringItem("",
                    Localization.translate(
                        "main.screens.ImportContactInfoNoEntries"), Item.PLAIN));
        } else {
            // okCommand is added only on this branch, so commandAction only sees it once
            // contactChoices exists.
            this.deleteAll();
            // enable the selection/submit-action.
            this.addCommand(okCommand);

            // MULTIPLE lets the user pick any number of lines; the null label means the group has
            // no heading.
            contactChoices = new ChoiceGroup(null, Choice.MULTIPLE);

            for (int i = 0; i < contacts.length; i++) {
                NamedItems contact = contacts[i];
                String name = contact.name;
                Vector items = contact.items;

                // build a list, with one line per number, with the name of the entry by default.
                for (int m = 0; m < items.size(); m++) {
                    // Each line is "name, number"; commandAction splits on ", " to get both back,
                    // which is why ContactLoader removes commas from names.
                    contactChoices.append((name + ", " +
                        items.elementAt(
                            m)), null);
                }
            }

            this.append(contactChoices);
        }
    }

    /**
     * On submit, adds the selected numbers to the contact-list;
     * on submit or cancel, closes the dialog.
     */
    public final void commandAction(Command command, Displayable ignored) {
        // okCommand or cancelCommand?
        if (command.equals(this.okCommand)) {
            // no other commands are allowed after
            this.removeCommand(this.okCommand);

            // get the selected items
            for (int m = 0; m < contactChoices.size(); m++) {
                if (!contactChoices.isSelected(m)) {
                    continue;
                }

                // each line is "name, +number"
                String line = contactChoices.getString(m);
                String[] columns = StringUtil.split(line, ", ");
                // columns[1] is the number with its leading "+"; dropping the first character
                // gives the jid, e.g. "+4912345" becomes "4912345".
                String jid = columns[1];
                jid = StringUtil.trim(jid.substring(1));

                // Looks the number up, creating and registering a new entry when it is not yet
                // known.
                pendingEntry = (ContactEntry) HistoryStore.findEntry(jid);

                // save the first/last name and the number
                if (pendingEntry != null) {
                    // cut the name at 20 characters
                    pendingEntry.displayName = (columns[0].length() >= 20) 
                        ? columns[0].substring(0, 20) 
                        : columns[0];
                    pendingEntry.status = 1;
                    pendingEntry.kind = 1;

                    // The connection gets the possibly shortened name, e.g. a 25-character name is
                    // sent as its first 20 characters.
                    ChatApp.getConnection().addContact(pendingEntry.jid, pendingEntry.displayName);
                    ChatApp.getConnection().subscribePresence(pendingEntry.jid, 0);
                }
            }
        } else if (!command.equals(this.cancelCommand)) {
            // Any other command leaves the dialog open.
            return;
        }

        // close the dialog-screen.
        ChatApp.screenShown(this);
    }
}
