/*
 * Shows a chat with one contact or a group: a ChatListScreen of past and new messages above a
 * 160-character input field. The constructor loads stored history. commandAction sends the typed
 * text through sendText or, when a dialog is open, passes the command to that dialog.
 * onStatusChanged turns presence changes into system lines, and onMenuItem carries out the choices
 * of the group menu that handleSendCommand opens.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

public final class ChatForm extends Form implements CommandListener, ChatCallback, MenuActionListener {
  private Contact2 contact;
  private ChatListScreen messageList;
  private TextField inputField;
  private int lastStatus;
  private boolean isGroupChat;

  public ChatForm(Contact2 contact) {
    super(Localization.format("main.chat.Title", new Object[]{contact.getDisplayName()}));
    this.contact = contact;
    this.isGroupChat = contact instanceof Group;
    if(!this.isGroupChat) {
      // Only one-to-one chats track status, so that onStatusChanged can tell when it changes.
      this.lastStatus = this.computeStatus();
    }

    MessageData[] messages = null;
    if(contact instanceof ContactEntry) {
      // A contact's history is looked up by jid, and a group uses its global history.
      messages = HistoryStore.findHistory(contact.jid);
    } else if(contact instanceof Group) {
      messages = HistoryStore.globalHistoryFor(contact.jid);
      if(contact.status != 0) {
        // A group whose status is not 0 is subscribed here, with the time of its newest line.
        ChatApp.getConnection().subscribePresenceGroup(contact.jid, 0, HistoryStore.latestTimestampFor(contact.jid));
      }
    }

    this.inputField = new TextField(null, "", 160, TextField.ANY);
    this.inputField.setLayout(Item.LAYOUT_2 | Item.LAYOUT_BOTTOM);
    // The list takes the form height less the input height, counted as at least 20, less 2.
    // Example: height 200 with a 30-pixel field gives 168, and with a 15-pixel field gives 178.
    this.messageList = new ChatListScreen(ChatApp.getDisplay(), this.getWidth(), this.getHeight() - Math.max(this.inputField.getPreferredHeight(), 20) - 2, messages, this.isGroupChat);
    this.append(this.messageList);
    this.append(this.inputField);
    this.setCommandListener(this);
    // The left label is the menu label for a group and the back label otherwise, matching what
    // handleSendCommand does on a non-OK command.
    Dialogs.attach(this.messageList, Localization.translate(this.isGroupChat?"menu.ButtonMenu":"menu.ButtonBack"), Localization.translate("menu.ButtonWrite"), this);
    ChatApp.getDisplay().setCurrentItem(this.inputField);
  }

  public final void refreshInput() {
    Dialogs.close();
    ChatApp.getDisplay().setCurrentItem(this.inputField);
  }

  public final void addMessage(MessageData message) {
    this.messageList.addMessage(message, this.isGroupChat);
  }

  public final boolean isContact(String jid) {
    return this.contact.jid.equals(jid)?true:false;
  }

  public final void onStatusChanged(Contact2 contact) {
    if(this.isGroupChat) {
      // In a group, status 0 means the member entered and any other status means they left.
      if(contact.status == 0) {
        this.addSystemMessage(contact, Localization.translate("main.GroupChatInfoUserEntered"));
      } else {
        this.addSystemMessage(contact, Localization.translate("main.GroupChatInfoUserLeaved"));
      }

    } else {
      int status;
      // Only a change of the computed status adds a line. Statuses 2 and 3 both map to 2, so
      // moving between them is silent.
      if((status = this.computeStatus()) != this.lastStatus) {
        switch(status) {
        case 0:
          this.addSystemMessage(contact, Localization.translate("main.ChatInfoUserOffline"));
          break;
        case 1:
          this.addSystemMessage(contact, Localization.translate("main.ChatInfoUserOnline"));
          break;
        case 2:
          this.addSystemMessage(contact, Localization.translate("main.ChatInfoUserAway"));
        }

        this.lastStatus = status;
      }
    }
  }

  public final void commandAction(Command command, Displayable displayable) {
    if(!ChatApp.isKeyboardLocked()) {
      if(Dialogs.isOpen()) {
        // An OK-type command is passed to the open dialog as key 3, and any other command as key 1.
        Dialogs.current().handleInput(command.getCommandType() == Command.OK?Canvas.KEY_NUM3:Canvas.KEY_NUM1);
      } else {
        this.handleSendCommand(command.getCommandType() == Command.OK);
      }
    }
  }

  public final boolean sendText(String message) {
    ChatApp.getDisplay().setCurrentItem(this.inputField);
    MessageData data;
    (data = new MessageData()).sender = null;
    data.group = this.contact.jid;
    data.text = message;
    data.read = true;
    // Empty text is not sent and false is returned, so the field is left as it was.
    if(!data.text.equals("")) {
      if(this.contact instanceof ContactEntry) {
        // For a contact, the message is stored and shown only after sendMessage succeeds. The
        // roster row is refreshed if refreshIfStale returns true and the buddy is listed.
        if(ChatApp.getConnection().sendMessage(this.contact.jid, data.text)) {
          HistoryStore.addHistory(data);
          this.addMessage(data);
          if(((ContactEntry)this.contact).refreshIfStale() && ChatApp.getContactList().hasBuddy((ContactEntry)this.contact)) {
            ChatApp.getContactList().refreshContact(this.contact, false);
          }

          return true;
        }
      } else if(this.contact instanceof Group && ChatApp.getConnection().sendGroupMessage(this.contact.jid, data.text)) {
        this.inputField.setString("");
        return true;
      }
    }

    return false;
  }

  public final void onReturn(Object returnValue) {
    ChatApp.getDisplay().setCurrent(this);
  }

  private void addSystemMessage(Contact2 contact, String text) {
    MessageData message;
    (message = new MessageData()).sender = contact.jid;
    message.text = text;
    message.read = true;
    message.timestamp = TimeUtil.now();
    this.addMessage(message);
  }

  // 1 = online, 2 = away, 0 = offline
  private int computeStatus() {
    // Example: status 0 or 5 gives 1, statuses 2 to 4 give 2, and any other value, such as 1,
    // gives 0.
    if(this.contact.status != 0 && this.contact.status != 5) {
      return this.contact.status != 2 && this.contact.status != 3 && this.contact.status != 4?0:2;
    } else {
      return 1;
    }
  }

  private void handleSendCommand(boolean send) {
    // OK sends. Any other command opens the group menu, or for a contact leaves the chat.
    if(send) {
      if(this.sendText(this.inputField.getString())) {
        this.inputField.setString("");
      }

    } else if(this.isGroupChat) {
      GroupMenu menu;
      (menu = new GroupMenu(this.messageList, this.contact)).listener = this;
      Dialogs.show(menu, Localization.translate("menu.ButtonCancel"), Localization.translate("menu.ButtonCancel"));
      ChatApp.getDisplay().setCurrentItem(this.inputField);
      ChatApp.getDisplay().setCurrentItem(this.messageList);
    } else {
      Dialogs.detach(this.messageList);
      ChatApp.screenShown(this);
    }
  }

  public final void onMenuItem(int menuIndex) {
    Dialogs.close();
    // The dialog is closed before acting. Index 1 asks for the group's users, 2 opens an invite
    // form over the buddies, 3 leaves the chat and 4 asks to quit.
    switch(menuIndex) {
    case 1:
      ChatApp.getConnection().requestGroupUsers(this.contact.jid);
      break;
    case 2:
      ChatApp.getDisplay().setCurrent(new InviteUserForm((Group)this.contact, ChatApp.getContactList().getBuddies()));
      break;
    case 3:
      Dialogs.detach(this.messageList);
      ChatApp.screenShown(this);
      break;
    case 4:
      Dialogs.show(new QuitPopup(this.messageList), Localization.translate("menu.ButtonNo"), Localization.translate("menu.ButtonYes"));
    }

  }
}
