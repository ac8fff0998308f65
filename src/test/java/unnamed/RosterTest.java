/*
 * Runs one long scenario on a freshly registered roster with three peers. They set their status
 * and befriend the account in an order that differs from the final rows. The account joins a group
 * by accepting an invitation, toggles hide offline from the menu and with the '0' key, and jumps
 * to names with keys '2' and '3'. A message then moves a buddy to the top as unread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Harness.awaitRows;
import static unnamed.Harness.text;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class RosterTest {

    @Test
    public void buddiesByPresenceGroupsSupportPlaceholderHideOfflineTypeAheadAndUnread() throws Exception {
        Harness.start();
        RosterScreen roster = Harness.registerSkipImport("+4917000000", "pw", "Ann");
        String tail = "-," + text("main.supportName");
        awaitRows("+," + tail);
        Harness.select(roster.list, roster.getItem(0));
        Harness.key('2'); // on the placeholder row: no buddy to find, the screen goes on
        assertTrue(roster.getSelectedItem() instanceof AddUserItem);

        Harness.Peer bob = Harness.peer("+4917000001", "bob");
        Harness.Peer carl = Harness.peer("+4917000002", "Carl");
        Harness.Peer dora = Harness.peer("+4917000003", "dora");
        bob.send(80);
        dora.send(80, "2");
        carl.befriend();
        dora.befriend();
        bob.befriend();
        awaitRows("bob,dora,Carl," + tail);
        // dora's 5 now ranks above bob's 3, as the roster rules expect, so the two rows swap.
        bob.send(80, "3");
        dora.send(80, "5");
        awaitRows("dora,bob,Carl," + tail);

        bob.send(113, "Club");
        String club = (String) bob.expect(113).children.elementAt(0);
        bob.send(50, new Vector<String>(Arrays.asList("4917000000")), club, "Club");
        Harness.until("invitation", () -> Dialogs.current() instanceof GroupInvitePopup);
        Harness.command(text("menu.ButtonAccept"));
        awaitRows("dora,bob,Carl,-,Club," + tail);

        Harness.choose(21); // Settings, Hide offline
        // Only Carl's row goes, so he is the one counted offline, while the group row stays.
        awaitRows("dora,bob,-,Club," + tail);
        Harness.key('1');
        Harness.key('1');
        assertTrue(!Dialogs.isOpen());
        // '0' flips hide offline back off, and Carl's row returns in its old place.
        Harness.key('0');
        awaitRows("dora,bob,Carl,-,Club," + tail);

        Harness.key('2');
        assertEquals("bob", ((ContactItem) roster.getSelectedItem()).getContact().getDisplayName());
        Harness.key('3');
        assertEquals("dora", ((ContactItem) roster.getSelectedItem()).getContact().getDisplayName());

        // The unread message lifts Carl's row above the others, ahead of his offline rank.
        carl.send(48, "4917000000", "hi");
        awaitRows("Carl,dora,bob,-,Club," + tail);
        // the row moves up first, then the selection follows it
        Harness.until("Carl's row selected", () -> roster.getSelectedItem() instanceof ContactItem
            && "Carl".equals(((ContactItem) roster.getSelectedItem()).getContact().getDisplayName()));
        Contact2 c = ((ContactItem) roster.getSelectedItem()).getContact();
        assertEquals(1, c.unreadCount);
    }
}
