package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form for the name and note of a group, opened from the main menu (entry 12). The changed group
 * list is stored on the server with saveRosterGroups.
 **/
public final class EditGroupForm extends Form implements CommandListener {

    /** The command object associated with OK button. */
    private Command okCommand = new Command(Localization.translate("menu.ButtonOk"), Command.OK, 0);

    /** The command object associated with Cancel button. */
    private Command cancelCommand = new Command(Localization.translate("menu.ButtonCancel"), Command.CANCEL, 1);

    /** The group being edited. */
    private Group group;

    /** The text field for the name. */
    private TextField nameField;

    /** The text field for the note. */
    private TextField noteField;

    public EditGroupForm(Group group) {
        super(Localization.translate("main.Title") + " - " +
            Localization.translate("menu.MenuEntryEditGroup"));
        this.group = group;

        nameField = new TextField(Localization.translate("main.screens.AddGatewayUserNameLabel"),
            group.getDisplayName(), 64, TextField.ANY);
        append(nameField);

        // A group read without a note has a null note, which shows as an empty field.
        noteField = new TextField(Localization.translate("main.screens.EditGroupNoteLabel"),
            group.note, 255, TextField.ANY);
        append(noteField);

        addCommand(okCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }

    /**
     * Invoked when a command is activated. On OK, stores the name and note and saves the group
     * list; then closes the form.
     **/
    public final void commandAction(Command command, Displayable displayable) {
        if (command.equals(okCommand)) {
            if (EditUserForm.refuseShortName(nameField, this)) {
                return;
            }

            group.displayName = nameField.getString();
            group.note = noteField.getString();
            // Groups are sorted by name, so the roster re-places it before the list is saved.
            ChatApp.getContactList().refreshContact(group, false);
            ChatApp.getConnection().saveRosterGroups(ChatApp.getContactList().getGroups());
        }
        else if (!command.equals(cancelCommand)) {
            return;
        }

        ChatApp.screenShown(this);
    }
}
