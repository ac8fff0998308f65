package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Shows a registration form for a gateway of the specified type.
 **/
public final class EditGatewayForm extends Form implements CommandListener, ContactEventListener {
    /** The command object associated with OK button. */
    private Command okCommand = new Command(Localization.translate("menu.ButtonOk"), Command.OK, 0);

    /** The command object associated with Cancel button. */
    private Command cancelCommand = new Command(Localization.translate("menu.ButtonCancel"), Command.CANCEL, 1);
    
    /** The type of this gateway. */
    private String gatewayType;
    
    /** The hash containing gateways information. */
    private Hashtable gateways;
    
    /** The text field for the username. */
    private TextField usernameField;
    
    /** The text field for the password. */
    private TextField passwordField;

    public EditGatewayForm(String gatewayType, Hashtable gateways) {
        super(Localization.translate("main.Title") + " - " +
            Localization.translate("main.screens.EditGatewayTitle"));
        
        this.gateways = gateways;

        // Any unrecognised type falls through to the ICQ branch. The one-letter code stored here
        // is what is sent to the connection and used as the key in gateways.
        if (gatewayType.equals("msn")) {
            append(new StringItem(Localization.translate("main.screens.EditGatewayMSNLabel"), null));
            usernameField = new TextField(Localization.translate("main.screens.EditGatewayMSNUsernameLabel"),
                "", 30, TextField.EMAILADDR);
            this.gatewayType = "m";
        }
        else if (gatewayType.equals("aim")) {
            append(new StringItem(Localization.translate("main.screens.EditGatewayAimLabel"), null));
            usernameField = new TextField(Localization.translate("main.screens.EditGatewayAimUsernameLabel"),
                "", 30, TextField.NON_PREDICTIVE);
            this.gatewayType = "a";
        }
        else if (gatewayType.equals("yahoo")) {
            append(new StringItem(Localization.translate("main.screens.EditGatewayYahooLabel"), null));
            usernameField = new TextField(Localization.translate("main.screens.EditGatewayYahooUsernameLabel"),
                "", 30, TextField.NON_PREDICTIVE);
            this.gatewayType = "y";
        }
        else if (gatewayType.equals("gtalk")) {
            append(new StringItem(Localization.translate("main.screens.EditGatewayGtalkLabel"), null));
            usernameField = new TextField(Localization.translate("main.screens.EditGatewayGtalkUsernameLabel"),
                "", 30, TextField.EMAILADDR);
            this.gatewayType = "g";
        }
        else {
            append(new StringItem(Localization.translate("main.screens.EditGatewayICQLabel"), null));
            usernameField = new TextField(Localization.translate("main.screens.EditGatewayICQUsernameLabel"),
                "", 20, TextField.DECIMAL);
            this.gatewayType = "i";
        }

        append(usernameField);
        
        passwordField = new TextField(Localization.translate("main.screens.EditGatewayPasswordLabel"),
            "", 20, TextField.PASSWORD);
        append(passwordField);
        
        // Only Cancel is offered at first; OK is added once the server answers with event 17 or
        // 1003.
        addCommand(cancelCommand);
        setCommandListener(this);
        // The listener is registered before the request below, so the reply event can reach this
        // form.
        ChatConnection.addListener(this);
        
        // now obtain information about this gateway from the server
        ChatApp.getConnection().requestGatewayInfo(this.gatewayType);
    }
    
    /**
     * Invoked when a command is activated. On OK, sends the registration
     * to the server; on Cancel, closes the form.
     **/
    public final void commandAction(Command command, Displayable screen) {
        if (command.equals(okCommand)) {
            // request gateway registration from the server, setting 
            // the credentials used by this gateway
            ChatApp.getConnection().sendGatewayPresence(gatewayType,
                1);
            ChatApp.getConnection().registerGateway(gatewayType,
                usernameField.getString(), passwordField.getString());
            
            // No commands are offered while registration is pending; event 1003 restores both, and
            // event 16 closes the form.
            removeCommand(okCommand);
            removeCommand(cancelCommand);
        }
        else if (command.equals(cancelCommand)) {
            ChatConnection.removeListener(this);
            ChatApp.screenShown(this);
        }
    }
    
    /**
     * Catches event notifications for showing information about gateways.
     *
     * @param   event   object containing information about the event
     **/
    public final void handleEvent(Event event) {
        switch (event.type) {
        case 17:
            // user information from the server
            Vector userInfo = (Vector) event.data;

            // check if we have any data worth noting
            if (userInfo.size() > 2) {
                usernameField.setString((String) userInfo.elementAt(1));
                passwordField.setString((String) userInfo.elementAt(2));
            }

            addCommand(okCommand);
            break;
            
        case 1003:
            addCommand(cancelCommand);
            addCommand(okCommand);
            break;
            
        case 16:
            // With an empty password, the entry is removed from gateways under the one-letter code
            // instead of sending presence.
            if (passwordField.getString().length() > 0) {
                ChatApp.getConnection().sendGatewayPresence(
                    gatewayType, 0);
            }
            else {
                // no password: drop this gateway from the table
                gateways.remove(gatewayType);
            }

            // Event 16 closes the form and unregisters it, the same as Cancel.
            ChatConnection.removeListener(this);
            ChatApp.screenShown(this);
            break;
        }
    }
}
