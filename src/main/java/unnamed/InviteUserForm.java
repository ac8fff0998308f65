package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Form used for inviting users to join a group chat. Shows to the user all
 * eligible contacts.
 **/
public final class InviteUserForm extends Form implements CommandListener {
    
    /** The command object associated with OK button. */
    private Command okCommand = new Command(Localization.translate("menu.ButtonOk"), Command.OK, 0);
    
    /** The command object associated with Cancel button. */
    private Command cancelCommand = new Command(Localization.translate("menu.ButtonCancel"), Command.CANCEL, 0);
    
    /** The group to which users are to be invited. */
    private Group room;
    
    /** The user that can receive invitations. */
    private Vector users;
    
    /** The selection list containing the users to send the invite to. */
    private ChoiceGroup userChoices;

    /**
     * Creates the invitation form.
     **/
    public InviteUserForm(Group room, ContactEntry[] contactList) {
        super(Localization.translate("main.Title") + " - " +
            Localization.format("main.screens.InviteUserTitle", new Object[] { room.getDisplayName() }));
        this.room = room;
        
        users = new Vector();
        userChoices = new ChoiceGroup(null, Choice.MULTIPLE);

        // users holds only the invitable contacts, in choice order, so choice index i maps to
        // users.elementAt(i), not to contactList[i].
        for (int i=0; i<contactList.length; i++) {
            if (contactList[i].isInvitable()) {
                userChoices.append(contactList[i].getDisplayName(), null);
                users.addElement(contactList[i]);
            }
        }
        
        append(userChoices);
        
        addCommand(okCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }
    
    /**
     * Invoked when a command is activated.
     **/
    public final void commandAction(Command command, Displayable displayable) {
        if (command.equals(okCommand)) {
            // send invitations to each checked user
            Vector stringVector = new Vector();
            
            for (int i=0; i<userChoices.size(); i++) {
                if (userChoices.isSelected(i)) {
                    stringVector.addElement(
                        ((ContactEntry) users.elementAt(i)).jid);
                }
            }

            // No invitation is sent when nothing is ticked, but the form still closes.
            if (stringVector.size() > 0) {
                String[] jids = new String[stringVector.size()];
                stringVector.copyInto(jids);
                
                ChatApp.getConnection().inviteUsersToGroup(
                    jids, room.jid, room.displayName);
            }
        }
        else if (!command.equals(cancelCommand)) {
            // Commands other than OK and Cancel leave the form open.
            return;
        }

        // remove the form and show the main screen
        ChatApp.screenShown(this);
    }
}
