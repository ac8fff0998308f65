package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form for renaming a buddy, opened from the main menu (entry 3). The new name is sent with
 * addContact, as for a new buddy.
 **/
public final class EditUserForm extends Form implements CommandListener {

    /** The command object associated with OK button. */
    private Command okCommand = new Command(Localization.translate("menu.ButtonOk"), Command.OK, 0);

    /** The command object associated with Cancel button. */
    private Command cancelCommand = new Command(Localization.translate("menu.ButtonCancel"), Command.CANCEL, 1);

    /** The buddy being renamed. */
    private ContactEntry contact;

    /** The text field for the name. */
    private TextField nameField;

    public EditUserForm(ContactEntry contact) {
        super(Localization.translate("main.Title") + " - " +
            Localization.translate("menu.MenuEntryEditUser"));
        this.contact = contact;

        // Room for a name the server sent, or for the jid shown while no name is known.
        nameField = new TextField(Localization.translate("main.screens.AddGatewayUserNameLabel"),
            contact.getDisplayName(), 64, TextField.ANY);
        append(nameField);

        addCommand(okCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }

    /**
     * Invoked when a command is activated. On OK, stores and sends the new name; then closes the
     * form.
     **/
    public final void commandAction(Command command, Displayable displayable) {
        if (command.equals(okCommand)) {
            if (refuseShortName(nameField, this)) {
                return;
            }

            contact.displayName = nameField.getString();
            ChatApp.getConnection().addContact(contact.jid, contact.displayName);
            // The roster order depends on the name, so the buddy is placed again.
            if (ChatApp.getContactList().hasBuddy(contact)) {
                ChatApp.getContactList().refreshContact(contact, false);
            }
        }
        else if (!command.equals(cancelCommand)) {
            return;
        }

        ChatApp.screenShown(this);
    }

    /**
     * The rule for a new buddy's name, shared by the forms that name a contact or a group: a name
     * shorter than 2 characters shows an error over the form and is refused.
     **/
    static boolean refuseShortName(TextField nameField, Displayable form) {
        if (nameField.size() >= 2) {
            return false;
        }
        Alert alert = new Alert(Localization.translate("main.screens.AddGatewayUserNameLabel"),
            Localization.translate("main.screens.AddGatewayUserErrorName"), null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        ChatApp.getDisplay().setCurrent(alert, form);
        return true;
    }
}
