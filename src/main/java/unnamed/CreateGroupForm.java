package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form for creating a group, opened from the main menu (entry 6): the group name and the buddies
 * to invite. The group is created with createGroup; once the server reports it created (event 11,
 * which the roster adds and saves), the ticked buddies are invited and the form closes.
 **/
public final class CreateGroupForm extends Form implements CommandListener, ContactEventListener {

    /** The command object associated with OK button. */
    private Command okCommand = new Command(Localization.translate("menu.ButtonOk"), Command.OK, 0);

    /** The command object associated with Cancel button. */
    private Command cancelCommand = new Command(Localization.translate("menu.ButtonCancel"), Command.CANCEL, 1);

    /** The text field for the group name. */
    private TextField nameField;

    /** The buddies that can receive invitations, in choice order. */
    private Vector users;

    /** The selection list of the buddies to invite. */
    private ChoiceGroup userChoices;

    public CreateGroupForm(ContactEntry[] contactList) {
        super(Localization.translate("main.Title") + " - " +
            Localization.translate("menu.MenuEntryCreateGroup"));

        nameField = new TextField(Localization.translate("main.screens.AddGatewayUserNameLabel"),
            "", 20, TextField.ANY);
        append(nameField);

        users = new Vector();
        userChoices = new ChoiceGroup(Localization.translate("menu.MenuEntryInviteUser"), Choice.MULTIPLE);

        // As in InviteUserForm, only invitable buddies are offered, so choice index i maps to
        // users.elementAt(i).
        for (int i=0; i<contactList.length; i++) {
            if (contactList[i].isInvitable()) {
                userChoices.append(contactList[i].getDisplayName(), null);
                users.addElement(contactList[i]);
            }
        }

        // A choice group without entries is left out.
        if (users.size() > 0) {
            append(userChoices);
        }

        addCommand(okCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }

    /**
     * Invoked when a command is activated. OK sends the creation request and waits for event 11;
     * Cancel closes the form.
     **/
    public final void commandAction(Command command, Displayable displayable) {
        if (command.equals(okCommand)) {
            if (EditUserForm.refuseShortName(nameField, this)) {
                return;
            }

            // OK is removed so the group cannot be created twice while the request is pending.
            // The listener is registered before the request goes out, so the reply cannot arrive
            // unheard.
            removeCommand(okCommand);
            ChatConnection.addListener(this);
            // The server names the group after the text sent and answers with its jid and name.
            ChatApp.getConnection().createGroup(nameField.getString());
        }
        else if (command.equals(cancelCommand)) {
            ChatConnection.removeListener(this);
            ChatApp.screenShown(this);
        }
    }

    /**
     * On event 11 (the group was created) invites the ticked buddies to it and closes the form.
     * Adding and saving the group is left to the roster, which hears the same event.
     **/
    public final void handleEvent(Event event) {
        switch (event.type) {
        case 11:
            Group group = (Group) event.data;
            Vector stringVector = new Vector();

            for (int i=0; i<userChoices.size(); i++) {
                if (userChoices.isSelected(i)) {
                    stringVector.addElement(((ContactEntry) users.elementAt(i)).jid);
                }
            }

            // No invitation is sent when nothing is ticked.
            if (stringVector.size() > 0) {
                String[] jids = new String[stringVector.size()];
                stringVector.copyInto(jids);

                ChatApp.getConnection().inviteUsersToGroup(jids, group.jid, group.displayName);
            }

            ChatConnection.removeListener(this);
            ChatApp.screenShown(this);
            break;
        }
    }
}
