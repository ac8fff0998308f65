/*
 * Renames one roster contact and deletes another through the roster's menu, then checks that the
 * server keeps only the renamed one. awaitRows compares the names in order; the tail holds the
 * separator and the support contact. The row order, "Bob,Carl" and then "Carl,Zed", follows the
 * names.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Harness.awaitRows;
import static unnamed.Harness.text;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class EditContactTest {

    @Test
    public void renamesOneContactAndRemovesAnother() throws Exception {
        Harness.start();
        Harness.registerSkipImport("+4917000000", "pw", "Ann");
        Harness.Peer bob = Harness.peer("+4917000001", "Bob");
        Harness.Peer carl = Harness.peer("+4917000002", "Carl");
        bob.befriend();
        carl.befriend();
        String tail = ",-," + text("main.supportName");
        awaitRows("Bob,Carl" + tail);

        Harness.key('2');
        Harness.choose(3);
        EditUserForm form = Harness.await(EditUserForm.class);
        ((TextField) Harness.field(form, "nameField")).setString("Zed");
        Harness.command(text("menu.ButtonOk"));
        Harness.await(RosterScreen.class);
        awaitRows("Carl,Zed" + tail);
        // The new name is kept on the HistoryStore entry, not only on the row.
        assertEquals("Zed", HistoryStore.findEntry(bob.jid).displayName);

        Harness.key('2');
        Harness.choose(5);
        Harness.awaitPopup(Localization.format("main.popups.AskDeleteText", new Object[] {"Carl"}));
        Harness.command(text("menu.ButtonYes"));
        // Deleting sends Carl a type 20 packet with Ann's number and "4"; in befriend a "3" in
        // that place ends the wait for acceptance.
        assertEquals("[4917000000, 4]", carl.expect(20).children.toString());
        awaitRows("Zed" + tail);
        assertTrue(!Dialogs.isOpen());

        // The server keeps both changes: another login of the account reads its roster.
        // Quit first, so that the MIDlet does not log in again over the other login.
        ChatApp.shutdown();
        Harness.await(QuitScreen.class);
        // A fresh login without creating asks with 17 for the roster; its first child lists only
        // Bob, with "3" and the new name.
        Harness.Peer again = new Harness.Peer("+4917000000", "pw", false);
        again.send(17);
        assertEquals("[[" + bob.jid + ", 3, Zed]]", again.expect(17).children.elementAt(0).toString());
    }
}
