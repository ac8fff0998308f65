package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

/**
 * Shows a list with all the users from a particular group, offering the
 * option to add any of the users to the contact list. For users unknown
 * so far obtains the nick and displays it upon it becomes available.
 **/
public final class GroupUsersForm
    extends Form
    implements ContactEventListener, CommandListener, ItemStateListener
{
    /** The okay menu command. */
    private Command okCommand = new Command(Localization.translate("menu.ButtonOk"), Command.OK, 0);
    
    /** The cancel menu command. */
    private Command cancelCommand = new Command(Localization.translate("menu.ButtonCancel"), Command.CANCEL, 0);
    
    /** The users of the group. */
    private ContactEntry[] users;
    
    /** The selection list containing all the users in this group. */
    private ChoiceGroup userChoices;

    /**
     * Creates the UI for selecting users to add.
     *
     * @param   group       the group whose users are shown
     * @param   users       the array of users from the group
     **/
    public GroupUsersForm(Group group, ContactEntry[] users) {
        super(Localization.format("main.screens.GroupUsersTitle", new Object[] { group.getDisplayName() }));
        this.users = users;
        
        userChoices = new ChoiceGroup(null, Choice.MULTIPLE);

        for (int i=0; i<users.length; i++) {
            if (!ChatApp.getContactList().hasBuddy(users[i]) &&
                    !users[i].equals(ChatApp.getContactList().me)) {
            }
            
            // Every user is appended, whatever the check above finds, so choice index i always
            // matches users[i]; itemStateChanged, commandAction and handleEvent all depend on that
            // match.
            userChoices.append(userLabel(users[i]), null);
        }

        append(userChoices);
        addCommand(okCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
        setItemStateListener(this);
        
        // Registered so that nick updates (event type 5) can refresh labels; commandAction removes
        // it for any command.
        ChatConnection.addListener(this);
    }

    /**
     * Invoked when an item from the choice list changes. Deselects users
     * already known and requests the nick of users without a name.
     **/
    public final void itemStateChanged(Item item) {
        // A tick is undone for users already on the roster or equal to self. It is also undone for
        // users still showing the unknown-name label, after their nick has been requested, so they
        // can be ticked once the label has changed.
        for (int i=0; i<userChoices.size(); i++) {
            if (userChoices.isSelected(i)) {
                if (ChatApp.getContactList().hasBuddy(users[i]) ||
                        users[i].equals(ChatApp.getContactList().me)) {
                    // this user is already on the roster, no need to wait
                    userChoices.setSelectedIndex(i, false);
                }
                else {
                    // this user is not known to us
                    if (userChoices.getString(i).startsWith(
                            Localization.translate("main.screens.GroupUsersUnknownName"))) {
                        // the user nick has not been obtained yet
                        ChatApp.getConnection().requestNick(users[i].jid);
                        userChoices.setSelectedIndex(i, false);
                    }
                }
            }
        }
    }
    
    /**
     * Invoked when a command is activated. On OK, adds the selected users
     * to the contact list; then closes the form.
     **/
    public final void commandAction(Command command, Displayable screen) {
        if (command.equals(okCommand)) {
            
            for (int i=0; i<userChoices.size(); i++) {
                if (userChoices.isSelected(i)) {
                    ChatApp.getConnection().addContact(users[i].jid,
                        users[i].getDisplayName());
                    ChatApp.getConnection().subscribePresence(users[i].jid,
                        0);
                }
            }
        }
        
        // Removed on every command, not only OK, so the form gets no further events once it
        // closes.
        ChatConnection.removeListener(this);
        ChatApp.screenShown(this);
    }

    /**
     * Refreshes the label of a displayed user whose state changed.
     *
     * @param   event   object containing information about the event
     **/
    public final void handleEvent(Event event) {
        switch (event.type) {
        case 5:
            ContactEntry contact = (ContactEntry) event.data;
            
            contact = (ContactEntry) HistoryStore.mergeUserGateway(contact);
            
            // check if this contact is among the users displayed
            for (int i=0; i<users.length; i++) {
                if (users[i].equals(contact)) {
                    // refresh the item's label
                    userChoices.insert(i, userLabel(users[i]), null);
                    userChoices.delete(i+1);
                    // Only the first matching user is refreshed.
                    break;
                }
            }
            
            break;
        }
    }
    
    /**
     * Retrieves the string label for a given user.
     *
     * @param   user    the user to get the label for
     * @return  the label string
     **/
    private static String userLabel(ContactEntry user) {
        String nickname = user.displayName;
        String address  = ContactEntry.extractAddress(user.jid);
        
        if (nickname == null) {
            // check if we can retrieve it from the alias
            nickname = (user.alias == null)
                ? Localization.translate("main.screens.GroupUsersUnknownName")
                : user.alias;
        }
        
        // For example, name "Ann" and address "123" give "Ann (+123)".
        return nickname + " (+" + address + ")";
    }
}
