package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Display;

/**
 * The message list of ChatForm: a form item showing the chat lines, newest at the bottom. Its
 * static createMessageItem builds the item of one line for this list and for ChatScreen.
 */
public final class ChatListScreen extends BaseItem {
  /** Colour of the sender and time of my own lines. */
  private static final int OWN_NAME_COLOR = 0x0C6E8E;
  /** Colour of the sender and time of all other lines. */
  private static final int NAME_COLOR = 0xB03A2E;

  private int textColor;

  /**
   * The list takes the colours of the form it sits in. messages are the stored lines to show
   * first, oldest first; null shows none.
   */
  public ChatListScreen(Display display, int width, int height, MessageData[] messages, boolean group) {
    super(width, height);
    Style style = this.getStyle();
    style.background.fillColor = display.getColor(Display.COLOR_BACKGROUND);
    // The border is drawn only when it differs from the fill, so this draws none.
    style.color = style.background.fillColor;
    this.textColor = display.getColor(Display.COLOR_FOREGROUND);
    // Set before any line is built, since the lines wrap at the width the scroll bar leaves.
    this.setScrollBar(new ScrollBarItem(this));
    if(messages != null) {
      for(int i = 0; i < messages.length; ++i) {
        this.appendItem(createMessageItem(this, messages[i], group, this.textColor));
      }
    }

    this.scrollToEnd();
  }

  /**
   * Appends one line and scrolls it into view.
   */
  public final void addMessage(MessageData message, boolean group) {
    this.appendItem(createMessageItem(this, message, group, this.textColor));
    this.scrollToEnd();
  }

  private void scrollToEnd() {
    if(this.getItemCount() > 0) {
      this.view.focusItem(this.getItemCount() - 1);
    }
  }

  /**
   * The item of one chat line on the given screen: a text block with the sender and time above
   * the text, one item per line, so a scroll step moves by a line. My own lines are those without
   * a sender in a one-to-one chat and those from my own jid in a group, whose server repeats them
   * to me; a group line without a sender is a notice of the group and is shown under the group's
   * name. Showing a line marks it read, so HistoryStore no longer counts it as new.
   */
  public static Item2 createMessageItem(GameScreen screen, MessageData message, boolean group, int textColor) {
    ContactEntry me = ChatApp.getContactList().me;
    Contact2 from;
    if(message.sender != null) {
      from = HistoryStore.findEntry(message.sender);
    } else if(group) {
      from = HistoryStore.findEntry(message.group);
    } else {
      from = me;
    }

    TextBlock block = new TextBlock(screen);
    String header = from.getDisplayName();
    // A line without a time shows only the sender.
    if(message.timestamp > 0) {
      header = header + " (" + formatTime(message.timestamp) + ")";
    }

    block.addText(header, 0, Fonts.smallFont, from == me?OWN_NAME_COLOR:NAME_COLOR, true);
    block.addText(message.text, 0, Fonts.defaultFont, textColor, true);
    message.read = true;
    return block;
  }

  /**
   * Hours and minutes of a time in seconds since 1970, in the local time zone: "09:05".
   */
  private static String formatTime(int seconds) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date((long)seconds * 1000L));
    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    int minute = calendar.get(Calendar.MINUTE);
    return (hour < 10?"0":"") + hour + ":" + (minute < 10?"0":"") + minute;
  }

  /**
   * Keys the list does not use for scrolling do nothing here; the form's commands write and
   * close.
   */
  public final void handleKey(int keyCode) {
  }

  /**
   * The lines are not selectable, so no item is ever activated.
   */
  public final void onItemSelected(Item2 item) {
  }

  /**
   * The popups over this list are Dialogs' (the group menu), so closing one closes the dialog.
   */
  public final void goBack() {
    Dialogs.close();
  }
}
