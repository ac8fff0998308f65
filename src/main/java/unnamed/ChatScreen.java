package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * The usual chat with one contact or a group: ChatForm's chat on a canvas. The lines fill the
 * canvas, newest at the bottom; text is written in a MessageComposer. The Commands are the
 * dialog labels: Write, and Back (one-to-one) or Menu (group, with the GroupMenu).
 */
public final class ChatScreen extends BaseCanvas implements CommandListener, ChatCallback, MenuActionListener {
  /** Background of the chat, the roster's. */
  private static final int BACKGROUND_COLOR = 0xFEFBE5;
  /** Colour of the message text. */
  private static final int TEXT_COLOR = 0x524848;

  private Contact2 contact;
  private int lastStatus;
  private boolean isGroupChat;

  /**
   * mode is the chat setting the chat was opened with; every value but 1 (ChatForm) gives this
   * same canvas.
   */
  public ChatScreen(Contact2 contact, int mode) {
    super(false);
    this.setTitle(Localization.format("main.chat.Title", new Object[]{contact.getDisplayName()}));
    this.contact = contact;
    // Decided once, as in ChatForm: presence changes are announced as online, away or offline
    // only for one-to-one chats.
    this.isGroupChat = contact instanceof Group;
    if(!this.isGroupChat) {
      this.lastStatus = this.computeStatus();
    }

    Style style = this.getStyle();
    style.background.fillColor = BACKGROUND_COLOR;
    // The border is drawn only when it differs from the fill, so this draws none.
    style.color = BACKGROUND_COLOR;
    // Set before any line is built, since the lines wrap at the width the scroll bar leaves.
    ScrollBarItem scrollBar = new ScrollBarItem(this);
    scrollBar.style.background.image = ImageCache.getImage(5);
    scrollBar.setThumbImage(ImageCache.getImage(6));
    this.setScrollBar(scrollBar);

    MessageData[] messages = null;
    if(contact instanceof ContactEntry) {
      messages = HistoryStore.findHistory(contact.jid);
    } else if(contact instanceof Group) {
      messages = HistoryStore.globalHistoryFor(contact.jid);
      if(contact.status != 0) {
        // A group whose status is not 0 is subscribed here, with the time of its newest line.
        ChatApp.getConnection().subscribePresenceGroup(contact.jid, 0, HistoryStore.latestTimestampFor(contact.jid));
      }
    }

    if(messages != null) {
      for(int i = 0; i < messages.length; ++i) {
        this.appendLine(messages[i]);
      }
    }

    this.scrollToEnd();
    this.setCommandListener(this);
    Dialogs.attach(this, null, Localization.translate(this.isGroupChat?"menu.ButtonMenu":"menu.ButtonBack"), Localization.translate("menu.ButtonWrite"));
  }

  public final void addMessage(MessageData message) {
    this.appendLine(message);
    this.scrollToEnd();
  }

  private void appendLine(MessageData message) {
    this.appendItem(ChatListScreen.createMessageItem(this, message, this.isGroupChat, TEXT_COLOR));
  }

  private void scrollToEnd() {
    if(this.getItemCount() > 0) {
      this.list.focusItem(this.getItemCount() - 1);
    }
  }

  public final boolean isContact(String jid) {
    return this.contact.jid.equals(jid);
  }

  public final void onStatusChanged(Contact2 contact) {
    if(this.isGroupChat) {
      if(contact.status == 0) {
        this.addSystemMessage(contact, Localization.translate("main.GroupChatInfoUserEntered"));
      } else {
        this.addSystemMessage(contact, Localization.translate("main.GroupChatInfoUserLeaved"));
      }

    } else {
      int status;
      // Only a change in the mapped status is announced, as in ChatForm.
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

  /**
   * As ChatForm: a one-to-one line is stored and shown once it is sent; a group line is shown
   * when the server repeats it to every member (event 12). Empty text is never sent.
   */
  public final boolean sendText(String message) {
    MessageData data;
    (data = new MessageData()).sender = null;
    data.group = this.contact.jid;
    data.text = message;
    data.read = true;
    if(!data.text.equals("")) {
      if(this.contact instanceof ContactEntry) {
        if(ChatApp.getConnection().sendMessage(this.contact.jid, data.text)) {
          HistoryStore.addHistory(data);
          this.addMessage(data);
          if(((ContactEntry)this.contact).refreshIfStale() && ChatApp.getContactList().hasBuddy((ContactEntry)this.contact)) {
            ChatApp.getContactList().refreshContact(this.contact, false);
          }

          return true;
        }
      } else if(this.contact instanceof Group && ChatApp.getConnection().sendGroupMessage(this.contact.jid, data.text)) {
        return true;
      }
    }

    return false;
  }

  /**
   * The composer is done, sent or not: the chat is shown again.
   */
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
    // Status 0 or 5 maps to 1; status 2, 3 or 4 maps to 2; any other value maps to 0.
    if(this.contact.status != 0 && this.contact.status != 5) {
      return this.contact.status != 2 && this.contact.status != 3 && this.contact.status != 4?0:2;
    } else {
      return 1;
    }
  }

  /**
   * Global keys (lock, sounds) first, as on the roster; the rest goes to the list, which scrolls.
   */
  public final void keyPressed(int keyCode) {
    if(!ChatApp.handleKey(keyCode)) {
      super.keyPressed(keyCode);
    }
  }

  /**
   * Keys the list does not use. FIRE, which reaches here because no line is selectable, writes.
   */
  public final void handleKey(int keyCode) {
    if(this.getGameAction(keyCode) == Canvas.FIRE && !Dialogs.isOpen()) {
      this.write();
    }
  }

  /**
   * The lines are not selectable, so no item is ever activated.
   */
  public final void onItemSelected(Item2 item) {
  }

  /**
   * The popups over the chat are Dialogs', so a popup closing itself closes the dialog.
   */
  public final void goBack() {
    Dialogs.close();
  }

  /**
   * An OK-type command goes to an open dialog as key 3 and any other as key 1, as in ChatForm.
   * Without a dialog, OK writes and the other command opens the group menu or closes the chat.
   */
  public final void commandAction(Command command, Displayable displayable) {
    if(!ChatApp.isKeyboardLocked()) {
      if(Dialogs.isOpen()) {
        Dialogs.current().handleInput(command.getCommandType() == Command.OK?Canvas.KEY_NUM3:Canvas.KEY_NUM1);
      } else if(command.getCommandType() == Command.OK) {
        this.write();
      } else if(this.isGroupChat) {
        GroupMenu menu;
        (menu = new GroupMenu(this, this.contact)).listener = this;
        Dialogs.show(menu, Localization.translate("menu.ButtonCancel"), Localization.translate("menu.ButtonCancel"));
      } else {
        this.close();
      }
    }
  }

  private void write() {
    ChatApp.getDisplay().setCurrent(new MessageComposer(this));
  }

  private void close() {
    Dialogs.detach(this);
    ChatApp.screenShown(this);
  }

  public final void onMenuItem(int menuIndex) {
    Dialogs.close();
    switch(menuIndex) {
    case 1:
      ChatApp.getConnection().requestGroupUsers(this.contact.jid);
      break;
    case 2:
      ChatApp.getDisplay().setCurrent(new InviteUserForm((Group)this.contact, ChatApp.getContactList().getBuddies()));
      break;
    case 3:
      this.close();
      break;
    case 4:
      Dialogs.show(new QuitPopup(this), Localization.translate("menu.ButtonNo"), Localization.translate("menu.ButtonYes"));
    }

  }
}
