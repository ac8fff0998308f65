/*
 * Drives one chat session against the local server through Harness. The peer Bob befriends the
 * registered user, then messages go both ways as packets of type 48. Type 80 packets change Bob's
 * state. The test first uses the canvas chat (ChatScreen with MessageComposer), then the form chat
 * that Settings.setChatMode(1) selects. Each step checks one of these: the chat text with white
 * space removed, the unread count on Bob's ContactEntry, or a popup. The steps build on each
 * other: the form chat reads the history written on the canvas, and the support peer logs in only
 * after the question was sent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class ChatTest {

    /**
     * Gives the localized text with all white space removed, the form Harness.listText returns, so
     * a status notice can be matched against the end of the chat text.
     */
    static String squeezed(String key) {
        return Harness.text(key).replaceAll("\\s+", "");
    }

    @Test
    public void chatOneToOneOnTheCanvasAndTheForm() throws Exception {
        // the account exists already and lists a number that has no account
        Harness.startWithAccount("+4917011100001", "secret", 18, "4917011100009", "Nobody");
        final RosterScreen roster = Harness.registerSkipImport("+4917011100001", "secret", "Ann");
        Harness.Peer bob = Harness.peer("+4917011100002", "Bob");
        bob.befriend();
        // Fetched once; the later until() checks poll this same object's status and unreadCount as
        // the MIDlet's threads change them.
        final ContactEntry b = (ContactEntry) HistoryStore.findEntry(bob.jid);
        bob.send(80, "0");
        // The state packet takes effect asynchronously, so the test polls rather than asserting at
        // once.
        Harness.until("Bob online", () -> b.status == 0);

        // closed chat: the message is counted and its row selected
        bob.send(48, "4917011100001", "hello");
        // The row must be a ContactItem holding the very object b, not merely any row.
        Harness.until("Bob's row selected", () -> roster.getSelectedItem() instanceof ContactItem
            && ((ContactItem) roster.getSelectedItem()).getContact() == b);
        assertEquals(1, b.unreadCount);

        // the canvas chat (default) shows the history and clears the count
        Harness.command(Harness.text("menu.ButtonChat"));
        final ChatScreen chat = Harness.await(ChatScreen.class);
        // listText drops white space, so lines are compared in squeezed form.
        assertTrue(Harness.listText(chat.list).endsWith("hello"));
        assertEquals(0, b.unreadCount);

        Harness.command(Harness.text("menu.ButtonWrite"));
        Harness.await(MessageComposer.class).setString("hi Bob");
        Harness.command(Harness.text("menu.ButtonSend"));
        // expect skips packets of other types; the first child is Ann's number without the plus
        // sign, the second the text.
        Packet sent = bob.expect(48);
        assertEquals("4917011100001", sent.children.elementAt(0));
        assertEquals("hi Bob", sent.children.elementAt(1));
        Harness.await(ChatScreen.class);
        // The sent line shows as "hiBob" because listText removes the space.
        assertTrue(Harness.listText(chat.list).endsWith("hiBob"));

        bob.send(48, "4917011100001", "how are you");
        Harness.until("line", () -> Harness.listText(chat.list).endsWith("howareyou"));
        bob.send(80, "2");
        Harness.until("away line", () -> Harness.listText(chat.list).endsWith(squeezed("main.ChatInfoUserAway")));
        // With the chat open, incoming lines do not raise unreadCount, unlike the first message
        // that came while it was closed.
        assertEquals(0, b.unreadCount);

        // a message nobody can take (the number has no account): not delivered
        Harness.command(Harness.text("menu.ButtonBack"));
        Harness.await(RosterScreen.class);
        // This number was put on the roster by startWithAccount but has no account, so the send
        // ends in the not-delivered popup.
        Harness.sendInChat("4917011100009", "anyone?");
        Harness.awaitPopup(Harness.text("main.ErrorMessageNotDelivered"));
        Harness.command(Harness.text("menu.ButtonOk"));
        Harness.command(Harness.text("menu.ButtonBack"));
        Harness.await(RosterScreen.class);

        // asking support: the question waits for the support account, whose answer comes back
        final ChatScreen help = Harness.sendInChat(ChatApp.getSupportBuddy().jid, "help");
        // Logs in without creating, with "pw", the password Harness.startServer gives the support
        // account; the question sent before this login is still expected from it.
        Harness.Peer support = new Harness.Peer("144", "pw", false);
        assertEquals("help", support.expect(48).children.elementAt(1));
        support.send(48, "4917011100001", "how can we help");
        Harness.until("support's answer", () -> Harness.listText(help.list).endsWith("howcanwehelp"));
        // No popup may be left open once the answer is shown.
        assertTrue(!Dialogs.isOpen());
        Harness.command(Harness.text("menu.ButtonBack"));
        Harness.await(RosterScreen.class);

        // the form chat
        Settings.setChatMode(1);
        Harness.selectRow(bob.jid);
        Harness.command(Harness.text("menu.ButtonChat"));
        ChatForm form = Harness.await(ChatForm.class);
        // The form's lines are the view of its private ChatListScreen; the regex checks that the
        // canvas lines are present in order in the same history.
        final ItemList lines = ((ChatListScreen) Harness.field(form, "messageList")).view;
        assertTrue(Harness.listText(lines).matches(".*hello.*hiBob.*howareyou"));
        ((TextField) Harness.field(form, "inputField")).setString("bye");
        // On the form, Write sends the text of inputField with no composer screen in between.
        Harness.command(Harness.text("menu.ButtonWrite"));
        assertEquals("bye", bob.expect(48).children.elementAt(1));
        assertTrue(Harness.listText(lines).endsWith("bye"));
        bob.send(48, "4917011100001", "ciao");
        Harness.until("line", () -> Harness.listText(lines).endsWith("ciao"));
        bob.send(80, "0");
        // State 0 after away adds the online notice line in the form chat too.
        Harness.until("online line", () -> Harness.listText(lines).endsWith(squeezed("main.ChatInfoUserOnline")));
        Harness.command(Harness.text("menu.ButtonBack"));
        Harness.await(RosterScreen.class);
    }
}
