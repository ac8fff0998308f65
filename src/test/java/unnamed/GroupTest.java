/*
 * Takes one account through the life of groups against the local server. The steps are: creating a
 * group with invitations, answering invitations, group chat on the canvas and the form, going
 * offline and online in a group, the member list, editing and deleting, and last the list the
 * server keeps after quitting. The peers Bob, Cid and Dan play the other members. Most checks wait
 * for a packet with expected leading children through the local expect. That expect drops
 * same-type packets that do not match. Groups are looked up by jid in HistoryStore, and each step
 * depends on the state the step before leaves.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Harness.command;
import static unnamed.Harness.text;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class GroupTest {
    /**
     * The user's number as it appears in packets, without the plus sign the account is registered
     * with.
     */
    static final String ME = "4917022200001";

    /** The next packet of this type whose children start with these, skipping others. */
    static Packet expect(Harness.Peer p, int type, String... first) throws Exception {
        for (;;) {
            Packet k = p.expect(type);
            // Only the leading children are compared, so a longer packet still matches; a packet
            // with fewer children than first throws IndexOutOfBoundsException, and a mismatch is
            // dropped before waiting again.
            if (k.children.subList(0, first.length).equals(Arrays.asList(first))) return k;
        }
    }

    /** Ticks the choice whose label contains the text. */
    static void tick(ChoiceGroup choice, String text) {
        for (int i = 0; i < choice.size(); i++) {
            // Every label containing the text is ticked, not only the first; a text matching
            // nothing ticks nothing.
            if (choice.getString(i).contains(text)) choice.setSelectedIndex(i, true);
        }
    }

    static Group group(String jid) {
        return (Group) HistoryStore.findEntry(jid);
    }

    @Test
    public void createInviteJoinChatLeaveListEditAndDeleteGroups() throws Exception {
        Harness.start();
        final RosterScreen roster = Harness.registerSkipImport("+" + ME, "secret", "Ann");
        Harness.Peer bob = Harness.peer("+4917022200002", "Bob");
        Harness.Peer cid = Harness.peer("+4917022200003", "Cid");
        Harness.Peer dan = Harness.peer("+4917022200004", "Dan");
        bob.befriend();
        cid.befriend();
        Harness.until("two buddies", () -> roster.getBuddies().length == 2);

        // create "Team" inviting both buddies: each gets 50 [me, group, name]
        Harness.choose(6);
        CreateGroupForm create = Harness.await(CreateGroupForm.class);
        ((TextField) Harness.field(create, "nameField")).setString("Team");
        tick((ChoiceGroup) Harness.field(create, "userChoices"), "Bob");
        tick((ChoiceGroup) Harness.field(create, "userChoices"), "Cid");
        command(text("menu.ButtonOk"));
        // The group jid is made by the server, so it is read from Bob's invitation (second child)
        // and used in every later check.
        final String team = (String) expect(bob, 50, ME).children.elementAt(1);
        assertEquals(Arrays.asList(ME, team, "Team"), expect(cid, 50, ME).children);
        Harness.await(RosterScreen.class);
        Harness.until("Team listed", () -> roster.hasGroup(group(team)));

        // the invitees answer: the inviter hears 21 (accepted) and 22 (declined)
        bob.send(50, ME, team, "Team", "1");
        Harness.awaitPopup(Localization.format("main.roster.InfoGroupInvitationAccepted", new Object[] {"Team"}));
        command(text("menu.ButtonOk"));
        cid.send(50, ME, team, "Team", "2");
        // Bob's reply with "1" gives the accepted popup; Cid's with "2" gives the declined one,
        // whose expected text starts with the name.
        Harness.awaitPopup("Cid" + Localization.format("main.roster.InfoGroupInvitationDeclined", new Object[] {"Cid"}));
        command(text("menu.ButtonOk"));

        // invited by Bob: accept "Club", decline "Bar"; Bob hears the answers
        bob.send(113, "Club");
        // Bob creates Club with 113 and reads its jid from the answer; his invitation then carries
        // the invitees as a Vector.
        final String club = (String) bob.expect(113).children.elementAt(0);
        bob.send(50, new Vector<String>(Arrays.asList(ME)), club, "Club");
        Harness.until("invitation", () -> Dialogs.current() instanceof GroupInvitePopup);
        command(text("menu.ButtonAccept"));
        expect(bob, 50, ME, club, "Club", "1");
        // Accepting answers Bob with 50 ending in "1" and then announces Ann in the group with 81,
        // "0" and her number.
        expect(bob, 81, club, "0", ME);
        Harness.until("Club listed", () -> roster.hasGroup(group(club)));
        bob.send(113, "Bar");
        String bar = (String) bob.expect(113).children.elementAt(0);
        bob.send(50, new Vector<String>(Arrays.asList(ME)), bar, "Bar");
        Harness.until("invitation", () -> Dialogs.current() instanceof GroupInvitePopup);
        command(text("menu.ButtonReject"));
        expect(bob, 50, ME, bar, "Bar", "2");
        // A declined invitation adds no group row.
        assertFalse(roster.hasGroup(group(bar)));

        // group chat on the canvas: 49 goes to every present member, the sender too
        bob.send(81, team, "0", "0");
        // memberCount reaching 2 is taken as Bob's presence having arrived.
        Harness.until("Bob present", () -> group(team).memberCount == 2);
        Harness.selectRow(team);
        command(text("menu.ButtonChat"));
        final ChatScreen chat = Harness.await(ChatScreen.class);
        command(text("menu.ButtonWrite"));
        Harness.await(MessageComposer.class).setString("hello all");
        command(text("menu.ButtonSend"));
        // The message reaches Bob as 49 with the group jid first and the text second.
        assertEquals("hello all", expect(bob, 49, team).children.elementAt(1));
        Harness.await(ChatScreen.class);
        Harness.until("own line", () -> Harness.listText(chat.list).endsWith("helloall"));
        bob.send(49, team, "hi Ann");
        Harness.until("Bob's line", () -> Harness.listText(chat.list).endsWith("hiAnn"));

        // its menu: invite Cid again, then quit the chat
        command(text("menu.ButtonMenu"));
        Harness.choose(2);
        InviteUserForm invite = Harness.await(InviteUserForm.class);
        tick((ChoiceGroup) Harness.field(invite, "userChoices"), "Cid");
        command(text("menu.ButtonOk"));
        expect(cid, 50, ME, team, "Team");
        Harness.await(ChatScreen.class);
        command(text("menu.ButtonMenu"));
        Harness.choose(3);
        Harness.await(RosterScreen.class);

        // offline and online in the group (menu 34, 33): the other members hear 81
        Harness.selectRow(team);
        Harness.choose(34);
        // Going offline, then online, in the group reaches Bob as 81 with "1", then "0", and Ann's
        // number.
        expect(bob, 81, team, "1", ME);
        Harness.choose(33);
        expect(bob, 81, team, "0", ME);
        command(Command.BACK);
        command(Command.BACK);

        // list the members (menu 18) and add Dan, whom Bob brought in
        bob.send(50, new Vector<String>(Arrays.asList(dan.jid)), team, "Team");
        // Dan first takes Bob's invitation; his reply and presence then bring memberCount to 3.
        dan.expect(50);
        dan.send(50, bob.jid, team, "Team", "1");
        dan.send(81, team, "0", "0");
        Harness.until("Dan present", () -> group(team).memberCount == 3);
        Harness.selectRow(team);
        Harness.choose(18);
        GroupUsersForm users = Harness.await(GroupUsersForm.class);
        final ChoiceGroup members = (ChoiceGroup) Harness.field(users, "userChoices");
        tick(members, "+" + dan.jid);
        // setSelectedIndex fires no listener, so itemStateChanged is called by hand; after the
        // first tick Dan's label gains his nick, and after the second OK sends Dan 82 with Ann's
        // number and "0".
        users.itemStateChanged(members); // as the platform does on a user's tick
        Harness.until("Dan's nick", () -> Arrays.toString(labels(members)).contains("Dan (+" + dan.jid));
        tick(members, "+" + dan.jid);
        users.itemStateChanged(members);
        command(text("menu.ButtonOk"));
        expect(dan, 82, ME, "0");
        Harness.await(RosterScreen.class);

        // edit Club (25 saves the new name and note), delete Team (81 leave, 25 without it)
        Harness.selectRow(club);
        Harness.choose(12);
        EditGroupForm edit = Harness.await(EditGroupForm.class);
        ((TextField) Harness.field(edit, "nameField")).setString("Club2");
        ((TextField) Harness.field(edit, "noteField")).setString("fun");
        command(text("menu.ButtonOk"));
        Harness.await(RosterScreen.class);
        assertTrue(Harness.rows().contains("Club2"));
        Harness.selectRow(team);
        Harness.choose(9);
        Harness.awaitPopup(Localization.format("main.popups.AskDeleteTextGroup", new Object[] {"Team"}));
        command(text("menu.ButtonYes"));
        // Deleting Team tells Bob with 81 and "1", the same packet as going offline in the group.
        expect(bob, 81, team, "1", ME);
        assertFalse(roster.hasGroup(group(team)));

        // the form chat of Club: its menu opens on "quit", which closes the chat
        Settings.setChatMode(1);
        Harness.selectRow(club);
        command(text("menu.ButtonChat"));
        Harness.await(ChatForm.class);
        command(text("menu.ButtonMenu"));
        // OK on the opened menu takes its first entry, quit, which returns to the roster.
        command(Command.OK);
        Harness.await(RosterScreen.class);

        // the saved group list, as the server keeps it once the MIDlet has quit
        Harness.choose(10);
        command(text("menu.ButtonYes"));
        // Waiting for the disconnect keeps the next login from meeting the MIDlet's own session.
        Harness.until("disconnected", () -> !ChatConnection.isConnected());
        Harness.Peer again = new Harness.Peer("+" + ME, "secret", false);
        again.send(24);
        // The answer to 24 has one row per saved group: Team is gone, and Club has the new name at
        // index 1 and the note at index 3.
        Vector saved = (Vector) again.expect(24).children.elementAt(0);
        assertEquals(1, saved.size());
        Vector clubRow = (Vector) saved.elementAt(0);
        assertEquals(Arrays.asList(club, "Club2", "fun"),
            Arrays.asList(clubRow.elementAt(0), clubRow.elementAt(1), clubRow.elementAt(3)));
    }

    /**
     * Copies the labels so they can be searched as one string via Arrays.toString.
     */
    static String[] labels(ChoiceGroup c) {
        String[] s = new String[c.size()];
        for (int i = 0; i < s.length; i++) s[i] = c.getString(i);
        return s;
    }
}
