/*
 * Drives the client through each subscription path against scripted peers: requests sent from an
 * address book import are answered yes and no, requests received are accepted or rejected, and a
 * peer removes me. Each step waits for the popup naming the peer and dismisses it with a command.
 * It then checks the roster rows or the packet that peer received.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Harness.awaitPopup;
import static unnamed.Harness.awaitRows;
import static unnamed.Harness.text;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.Test;

public class SubscriptionTest {

    /**
     * Builds the localized notice the client shows, with the peer's name or jid as its only
     * parameter.
     */
    private static String notice(String key, String name) {
        return Localization.format(key, new Object[] {name});
    }

    @Test
    public void requestsAcceptedAndRejectedBothWaysAndTheirNotices() throws Exception {
        Harness.addressBook("Eve;+4917000005", "Fay;+4917000006");
        Harness.start();
        Harness.Peer eve = Harness.peer("+4917000005", "Eve");
        Harness.Peer fay = Harness.peer("+4917000006", "Fay");
        Harness.register("+4917000000", "pw", "Ann");
        // me is the number without its plus sign, as the packets name it; every expected roster
        // listing ends with the same two fixed rows.
        String me = "4917000000", tail = ",-," + text("main.supportName");
        Harness.await(RosterScreen.class);
        // I ask Eve and Fay, through the address book import.
        Harness.until("import prompt", () -> Dialogs.current() instanceof ImportContactsScreen);
        Harness.command(text("menu.ButtonNow"));
        ImportContactForm form = Harness.await(ImportContactForm.class);
        Harness.until("numbers", () -> Harness.field(form, "contactChoices") != null);
        ((ChoiceGroup) Harness.field(form, "contactChoices")).setSelectedFlags(new boolean[] {true, true});
        Harness.command(text("menu.ButtonOk"));
        Harness.await(RosterScreen.class);
        awaitRows("Eve,Fay" + tail);
        eve.expect(82);
        fay.expect(82);

        // Mode 1 approves my request and mode 2 denies it; the denied peer drops out of the rows.
        eve.send(82, me, "1");
        awaitPopup(notice("main.roster.InfoInvitationAccepted", "Eve"));
        Harness.command(text("menu.ButtonOk"));
        fay.send(82, me, "2");
        awaitPopup(notice("main.roster.InfoInvitationRejected", "Fay"));
        Harness.command(text("menu.ButtonOk"));
        awaitRows("Eve" + tail);

        // Gus asks me and I accept: both list each other and presence flows.
        Harness.Peer gus = Harness.peer("+4917000007", "Gus");
        gus.send(82, me);
        awaitPopup(notice("main.popups.AskSubscribeText", gus.jid));
        Harness.command(text("menu.ButtonAccept"));
        // 5 and 3 are the server's asked and mutual roster kinds: Gus first hears its own request
        // listed, then my approval carrying my nick.
        assertEquals("[" + me + ", 5]", gus.expect(20).children.toString());
        assertEquals("[" + me + ", 3, Ann]", gus.expect(20).children.toString());
        assertEquals("[" + me + ", 0, 0]", gus.expect(80).children.toString());
        gus.send(80, "2");
        awaitRows("Gus,Eve" + tail);
        assertEquals(2, HistoryStore.findEntry(gus.jid).status);

        // Hal asks me and I reject: Hal hears the denial.
        Harness.Peer hal = Harness.peer("+4917000008", "Hal");
        hal.send(82, me);
        awaitPopup(notice("main.popups.AskSubscribeText", hal.jid));
        Harness.command(text("menu.ButtonReject"));
        assertEquals("[" + me + ", 2]", hal.expect(82).children.toString());
        assertTrue(!Harness.rows().contains("Hal"));

        // Gus removes me.
        gus.send(19, me);
        awaitPopup(notice("main.roster.InfoUserRemoved", "Gus"));
        awaitRows("Eve" + tail);
    }
}
