/*
 * Lets the user add a contact reached through a gateway whose entry is in the passed table. The
 * constructor offers each gateway of key "i", "m", "a", "y" or "g" whose Contact2 has status 0 in
 * a popup choice, and itemStateChanged retunes the address field for the chosen one. On OK,
 * commandAction checks the address and name, builds an id from the address plus "@" and the
 * gateway key, and looks it up with HistoryStore.findEntry. A found entry is named, the form
 * registers as a listener and addContact is sent, and handleEvent finishes on event type 19 by
 * subscribing to presence and leaving the screen.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public final class AddGatewayUserForm extends Form implements CommandListener, ContactEventListener, ItemStateListener {
  private ChoiceGroup gatewayChoice;
  private TextField addressField;
  private TextField nameField;
  private Command okCommand;
  private Command cancelCommand;
  /**
   * Entry found for the typed address on the last OK. handleEvent reads its jid, so it relies on
   * OK having set it first.
   */
  private ContactEntry pendingContact;
  private int icqIndex;
  private int msnIndex;
  private int aimIndex;
  private int yahooIndex;
  private int gtalkIndex;

  public AddGatewayUserForm(Hashtable gateways) {
    super(new StringBuffer().append(Localization.translate("main.Title")).append(" - ").append(Localization.translate("main.screens.AddGatewayUserTitle")).toString());
    okCommand = new Command(Localization.translate("menu.ButtonOk"), Command.OK, 0);
    cancelCommand = new Command(Localization.translate("menu.ButtonCancel"), Command.CANCEL, 1);
    // -2 marks a gateway that is not offered, so it never matches the -1 selected index of an
    // empty choice. Each index is set only when its entry is appended, so it is the entry's
    // position in the choice.
    icqIndex = -2;
    msnIndex = -2;
    aimIndex = -2;
    yahooIndex = -2;
    gtalkIndex = -2;
    // With an empty table no choice or fields are built and OK is never added, so Cancel is the
    // only command.
    if(!gateways.isEmpty()) {
      gatewayChoice = new ChoiceGroup(Localization.translate("main.screens.AddGatewayUserChoiceGatewayLabel"), ChoiceGroup.POPUP);
      // Entries are appended in the fixed order i, m, a, y, g, and a gateway counts only if it is
      // present with status 0. Example: if only "m" and "g" qualify, msnIndex becomes 0,
      // gtalkIndex 1 and the other three stay -2.
      if(gateways.containsKey("i") && ((Contact2)gateways.get("i")).status == 0) {
        icqIndex = gatewayChoice.size();
        gatewayChoice.append(Localization.translate("main.screens.AddGatewayUserChoiceGatewayICQ"), null);
      }

      if(gateways.containsKey("m") && ((Contact2)gateways.get("m")).status == 0) {
        msnIndex = gatewayChoice.size();
        gatewayChoice.append(Localization.translate("main.screens.AddGatewayUserChoiceGatewayMSN"), null);
      }

      if(gateways.containsKey("a") && ((Contact2)gateways.get("a")).status == 0) {
        aimIndex = gatewayChoice.size();
        gatewayChoice.append(Localization.translate("main.screens.AddGatewayUserChoiceGatewayAim"), null);
      }

      if(gateways.containsKey("y") && ((Contact2)gateways.get("y")).status == 0) {
        yahooIndex = gatewayChoice.size();
        gatewayChoice.append(Localization.translate("main.screens.AddGatewayUserChoiceGatewayYahoo"), null);
      }

      if(gateways.containsKey("g") && ((Contact2)gateways.get("g")).status == 0) {
        gtalkIndex = gatewayChoice.size();
        gatewayChoice.append(Localization.translate("main.screens.AddGatewayUserChoiceGatewayGtalk"), null);
      }

      this.append(gatewayChoice);
      this.setItemStateListener(this);
      // The address field is created before the direct call below, since the handler writes its
      // label and constraints.
      addressField = new TextField("", "", 20, TextField.ANY);
      // The initial selection raises no state event, so the handler is called directly to set up
      // the field for entry 0. Until then its label is empty.
      itemStateChanged(gatewayChoice);
      this.append(addressField);
      nameField = new TextField(Localization.translate("main.screens.AddGatewayUserNameLabel"), "", 20, TextField.ANY);
      this.append(nameField);
      this.addCommand(okCommand);
    }

    this.addCommand(cancelCommand);
    this.setCommandListener(this);
  }

  /**
   * Each branch clears the field before changing constraints, so text typed for one gateway never
   * carries over to another. Any exception is swallowed and leaves the field as it was.
   */
  public final void itemStateChanged(Item item) {
    // Only changes to the gateway choice matter here, although the form's other items report to
    // this listener too.
    if(gatewayChoice != null && item != null && gatewayChoice.equals(item)) {
      try {
        if(gatewayChoice.getSelectedIndex() == icqIndex) {
          addressField.setLabel(Localization.translate("main.screens.AddGatewayUserAddressICQLabel"));
          addressField.setString("");
          // Numeric entry for the "i" gateway. The others get EMAILADDR or NON_PREDICTIVE below.
          addressField.setConstraints(TextField.NUMERIC);
          return;
        }

        if(gatewayChoice.getSelectedIndex() == msnIndex) {
          addressField.setLabel(Localization.translate("main.screens.AddGatewayUserAddressMSNLabel"));
          addressField.setString("");
          addressField.setConstraints(TextField.EMAILADDR);
          return;
        }

        if(gatewayChoice.getSelectedIndex() == aimIndex) {
          addressField.setLabel(Localization.translate("main.screens.AddGatewayUserAddressAimLabel"));
          addressField.setString("");
          addressField.setConstraints(TextField.NON_PREDICTIVE);
          return;
        }

        if(gatewayChoice.getSelectedIndex() == yahooIndex) {
          addressField.setLabel(Localization.translate("main.screens.AddGatewayUserAddressYahooLabel"));
          addressField.setString("");
          addressField.setConstraints(TextField.NON_PREDICTIVE);
          return;
        }

        if(gatewayChoice.getSelectedIndex() == this.gtalkIndex) {
          addressField.setLabel(Localization.translate("main.screens.AddGatewayUserAddressGtalkLabel"));
          addressField.setString("");
          addressField.setConstraints(TextField.EMAILADDR);
        }

      } catch (Exception e) {
        ;
      }
    }
  }

  /**
   * OK first clears pendingContact, then takes the branch whose stored index equals the selection.
   * Each branch rejects a bad address with a modal error alert and returns, and otherwise sets
   * pendingContact from the lookup. A name under two characters then raises its own alert, and a
   * found entry gets the name, status 1 and kind 1 before the add request. Cancel hands control
   * back through ChatApp.screenShown.
   */
  public final void commandAction(Command command, Displayable displayable) {
    AddGatewayUserForm form;
    StringBuffer buffer;
    String suffix;
    if(command.equals(this.okCommand)) {
      this.pendingContact = null;
      Alert alert;
      if(this.gatewayChoice != null && this.gatewayChoice.getSelectedIndex() == this.icqIndex) {
        // The "i" gateway only needs a non-empty field, because the numeric constraint already
        // limits it to digits. Every other gateway also requires an '@'.
        if(this.addressField.size() == 0) {
          (alert = new Alert(Localization.translate("main.screens.AddGatewayUserAddressICQLabel"), Localization.translate("main.screens.AddGatewayUserErrorAddressICQ"), null, AlertType.ERROR)).setTimeout(Alert.FOREVER);
          ChatApp.getDisplay().setCurrent(alert, this);
          return;
        }

        form = this;
        // The normalized number with "@i" appended is the lookup key.
        buffer = new StringBuffer().append(StringUtil.normalize(this.addressField.getString()));
        suffix = "@i";
        form.pendingContact = (ContactEntry)HistoryStore.findEntry(buffer.append(suffix).toString());
      } else if(this.gatewayChoice != null && this.gatewayChoice.getSelectedIndex() == this.msnIndex) {
        if(this.addressField.size() == 0 || this.addressField.getString().indexOf("@") == -1) {
          (alert = new Alert(Localization.translate("main.screens.AddGatewayUserAddressMSNLabel"), Localization.translate("main.screens.AddGatewayUserErrorAddressMSN"), null, AlertType.ERROR)).setTimeout(Alert.FOREVER);
          ChatApp.getDisplay().setCurrent(alert, this);
          return;
        }

        form = this;
        // the '@' of the address is escaped so it can be used inside the gateway JID
        buffer = new StringBuffer().append(StringUtil.replace(this.addressField.getString(), "@", "\\40"));
        // Example: "bob@host" becomes "bob\40host@m".
        suffix = "@m";
        form.pendingContact = (ContactEntry)HistoryStore.findEntry(buffer.append(suffix).toString());
      } else if(this.gatewayChoice != null && this.gatewayChoice.getSelectedIndex() == this.aimIndex) {
        if(this.addressField.size() == 0 || this.addressField.getString().indexOf("@") == -1) {
          (alert = new Alert(Localization.translate("main.screens.AddGatewayUserAddressAimLabel"), Localization.translate("main.screens.AddGatewayUserErrorAddressAim"), null, AlertType.ERROR)).setTimeout(Alert.FOREVER);
          ChatApp.getDisplay().setCurrent(alert, this);
          return;
        }

        form = this;
        // The "a" gateway keeps its '@' unescaped, so "bob@host" gives "bob@host@a". The "y"
        // gateway below does the same with "@y".
        buffer = new StringBuffer().append(this.addressField.getString());
        suffix = "@a";
        form.pendingContact = (ContactEntry)HistoryStore.findEntry(buffer.append(suffix).toString());
      } else if(this.gatewayChoice != null && this.gatewayChoice.getSelectedIndex() == this.yahooIndex) {
        if(this.addressField.size() == 0 || this.addressField.getString().indexOf("@") == -1) {
          (alert = new Alert(Localization.translate("main.screens.AddGatewayUserAddressYahooLabel"), Localization.translate("main.screens.AddGatewayUserErrorAddressYahoo"), null, AlertType.ERROR)).setTimeout(Alert.FOREVER);
          ChatApp.getDisplay().setCurrent(alert, this);
          return;
        }

        form = this;
        buffer = new StringBuffer().append(this.addressField.getString());
        suffix = "@y";
        form.pendingContact = (ContactEntry)HistoryStore.findEntry(buffer.append(suffix).toString());
      } else if(this.gatewayChoice != null && this.gatewayChoice.getSelectedIndex() == this.gtalkIndex) {
        if(this.addressField.size() == 0 || this.addressField.getString().indexOf("@") == -1) {
          (alert = new Alert(Localization.translate("main.screens.AddGatewayUserAddressGtalkLabel"), Localization.translate("main.screens.AddGatewayUserErrorAddressGtalk"), null, AlertType.ERROR)).setTimeout(Alert.FOREVER);
          ChatApp.getDisplay().setCurrent(alert, this);
          return;
        }

        form = this;
        // Escaped like the "m" address, then suffixed with "@g".
        buffer = new StringBuffer().append(StringUtil.replace(this.addressField.getString(), "@", "\\40"));
        suffix = "@g";
        form.pendingContact = (ContactEntry)HistoryStore.findEntry(buffer.append(suffix).toString());
      }

      // The name is checked after the address, so a valid address with a one-letter name still
      // ends in this alert. If the lookup returned null and the name is long enough, nothing is
      // shown and the form stays open.
      if(this.nameField.size() < 2) {
        (alert = new Alert(Localization.translate("main.screens.AddGatewayUserNameLabel"), Localization.translate("main.screens.AddGatewayUserErrorName"), null, AlertType.ERROR)).setTimeout(Alert.FOREVER);
        ChatApp.getDisplay().setCurrent(alert, this);
      } else if(this.pendingContact != null) {
        this.pendingContact.displayName = this.nameField.getString();
        this.pendingContact.status = 1;
        this.pendingContact.kind = 1;
        // With OK removed, a second request cannot be issued while this one is pending. The form
        // then waits for handleEvent.
        this.removeCommand(this.okCommand);
        // The listener is registered before addContact so that an event raised by the request can
        // reach handleEvent.
        ChatConnection.addListener(this);
        ChatApp.getConnection().addContact(this.pendingContact.jid, this.pendingContact.displayName);
      }
    } else if(command.equals(this.cancelCommand)) {
      ChatApp.screenShown(this);
      return;
    }

  }

  /**
   * Only event type 19 is acted on, and all others are ignored. It subscribes to presence of the
   * pending entry's jid, then unregisters the form so later events no longer reach it, and leaves
   * the screen.
   */
  public final void handleEvent(Event event) {
    switch(event.type) {
    case 19:
      ChatApp.getConnection().subscribePresence(this.pendingContact.jid, 0);
      ChatConnection.removeListener(this);
      ChatApp.screenShown(this);
    default:
    }
  }
}
