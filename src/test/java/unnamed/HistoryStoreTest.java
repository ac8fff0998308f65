/*
 * Tests HistoryStore, which keeps contact and group entries by id and two static logs, one of chat
 * messages and one of group messages, and saves the chat log to the record store. The app starts
 * once for the class; before each test the two logs are cleared by reflection, while entries and
 * saved records carry over from test to test. Helpers build MessageData values and print a log as
 * one string of texts, so each check is a single string compare.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The store of known contacts and the message logs the roster and chats read. */
public class HistoryStoreTest {

    /**
     * Boots the app and waits for the WelcomeForm once, before any test reaches HistoryStore.
     */
    @BeforeClass
    public static void startForTheRecordStore() throws Exception {
        Harness.start();
        Harness.await(WelcomeForm.class);
    }

    /** Each test starts with empty logs in memory (the record stores stay). */
    @Before
    public void emptyLogs() throws Exception {
        // The logs are static Vectors, so without this each test would see the lines of earlier
        // tests; the save test calls this method again to mimic a restart.
        for (String name : new String[] {"history", "globalHistory"}) {
            Field f = HistoryStore.class.getDeclaredField(name);
            f.setAccessible(true);
            ((Vector) f.get(null)).removeAllElements();
        }
    }

    private static MessageData message(String sender, String group, String text, boolean read, int time) {
        MessageData m = new MessageData();
        m.sender = sender;
        m.group = group;
        m.text = text;
        m.read = read;
        m.timestamp = time;
        return m;
    }

    /**
     * Joins the texts with spaces and marks unread ones with a trailing "!", so an unread u then a
     * read m2 print as "u! m2"; trim drops the last space, and an empty array gives an empty
     * string.
     */
    private static String texts(MessageData[] ms) {
        StringBuilder b = new StringBuilder();
        for (MessageData m : ms) b.append(m.text).append(m.read ? "" : "!").append(' ');
        return b.toString().trim();
    }

    @Test
    public void mergeUserGatewayOverwritesOnlySetValuesOfTheStoredEntry() {
        // findEntry creates the entry for an unknown number; the test expects status 8, kind 0 and
        // slot 0 on a new one.
        ContactEntry stored = (ContactEntry) HistoryStore.findEntry("491701234567");
        assertEquals("new entry: status 8, kind 0, slot 0", "8 0 0",
            stored.status + " " + stored.kind + " " + stored.slot);
        ContactEntry update = new ContactEntry("491701234567");
        update.alias = "Ann";
        update.status = 0;
        // Merging returns the entry already stored, not the update passed in.
        assertSame(stored, HistoryStore.mergeUserGateway(update));
        // This update sets neither alias nor status, yet the stored entry must keep Ann and 0, so
        // only values the update sets are copied.
        update = new ContactEntry("491701234567");
        update.kind = 3;
        update.slot = 2;
        update.displayName = "Annie";
        HistoryStore.mergeUserGateway(update);
        assertEquals("Annie Ann 0 3 2", stored.displayName + " " + stored.alias + " " + stored.status
            + " " + stored.kind + " " + stored.slot);
        assertSame(stored, HistoryStore.findEntry("491701234567"));
    }

    @Test
    public void groupsAreRegisteredForChatRoomJidsAndMergedTheSameWay() {
        assertTrue(HistoryStore.findEntry("77@c") instanceof Group);
        assertEquals("a new group without a status is not joined", 1, HistoryStore.findEntry("77@c").status);
        Group listed = new Group("78@c");
        listed.displayName = "Team";
        listed.status = 0;
        Group stored = (Group) HistoryStore.mergeGroup(listed);
        assertEquals("a new group keeps the status it comes with", 0, stored.status);
        // This update carries only a member count: name and status stay, and sortIndex is expected
        // at -1 because nothing has set it.
        Group info = new Group("78@c");
        info.memberCount = 4;
        assertSame(stored, HistoryStore.mergeGroup(info));
        assertEquals("Team 4 -1 0", stored.displayName + " " + stored.memberCount + " "
            + stored.sortIndex + " " + stored.status);
        // A status that is set does overwrite, so this merge brings the stored status to 1.
        Group left = new Group("78@c");
        left.status = 1;
        HistoryStore.mergeGroup(left);
        assertSame(stored, HistoryStore.findEntry("78@c"));
        assertEquals("Team 4 1", stored.displayName + " " + stored.memberCount + " " + stored.status);
    }

    @Test
    public void readMessagesBeyondTwentyAConversationAndTwoHundredInAllAreDropped() {
        String a = "491700000001";
        // Unread lines are never dropped by either limit; this one must outlast everything below.
        HistoryStore.addHistory(message(a, null, "u", false, 1));
        for (int i = 0; i < 12; i++) {
            // my own lines (sender null, group the peer) count in the same conversation
            HistoryStore.addHistory(message(null, a, "m" + i, true, 10 + 2 * i));
            HistoryStore.addHistory(message(a, null, "p" + i, true, 11 + 2 * i));
        }
        // The 24 read lines get times 10 to 33; keeping 20 drops the four oldest, m0 p0 m1 p1,
        // while the unread u stays first.
        assertEquals("u! m2 p2 m3 p3 m4 p4 m5 p5 m6 p6 m7 p7 m8 p8 m9 p9 m10 p10 m11 p11",
            texts(HistoryStore.findHistory(a)));
        // 200 read lines from 200 new peers, numbers 491711000000 to 491711000199, all newer than
        // a's lines; once the read total passes 200 the oldest go first, so all 20 of a's read
        // lines go and x0 survives.
        for (int i = 0; i < 200; i++) {
            HistoryStore.addHistory(message("49171" + (1000000 + i), null, "x" + i, true, 100 + i));
        }
        assertEquals("u!", texts(HistoryStore.findHistory(a)));
        assertEquals("x0", texts(HistoryStore.findHistory("491711000000")));
    }

    @Test
    public void savedHistoryLoadsBackInOrderAndCountsTheUnread() throws Exception {
        String a = "491700000002", b = "491700000003";
        // Entries outlive emptyLogs, so the unread counts are zeroed first to keep the expected 1
        // independent of earlier tests.
        HistoryStore.findEntry(a).unreadCount = 0;
        HistoryStore.findEntry(b).unreadCount = 0;
        HistoryStore.addHistory(message(a, null, "hi", false, 1000));
        HistoryStore.addHistory(message(null, a, "yo", true, 1001));
        // A non-ASCII letter and a line break must come back unchanged after saving and loading.
        HistoryStore.addHistory(message(b, null, "é\nzwei", false, 1002));
        HistoryStore.addHistory(message(b, null, "ok", true, 0));
        assertTrue(HistoryStore.saveHistory());
        // Clears memory only, so everything found below must come from what saveHistory stored.
        emptyLogs();
        assertEquals(2, HistoryStore.loadHistory());
        MessageData[] ofA = HistoryStore.findHistory(a);
        assertEquals("hi! yo", texts(ofA));
        assertNull(ofA[0].group);
        assertNull(ofA[1].sender);
        assertEquals(1001, ofA[1].timestamp);
        assertEquals("é\nzwei! ok", texts(HistoryStore.findHistory(b)));
        assertTrue("a zero time becomes now", HistoryStore.findHistory(b)[1].timestamp > 1000000000);
        assertEquals(1, HistoryStore.findEntry(a).unreadCount);
        assertEquals(1, HistoryStore.findEntry(b).unreadCount);
    }

    @Test
    public void groupLogKeepsFiveAGroupAndItsLatestTime() {
        // Each group gets seven lines: in 5@c times rise from 500 and only g1 is unread; in 6@c
        // times fall from 900 to 894.
        for (int i = 0; i < 7; i++) {
            HistoryStore.addGlobalHistory(message("4917" + i, "5@c", "g" + i, i != 1, 500 + i));
            HistoryStore.addGlobalHistory(message("4917" + i, "6@c", "h" + i, true, 900 - i));
        }
        // Five read lines are kept per group, dropped in the order they arrived: g0 goes, the
        // unread g1 stays.
        assertEquals("g1! g2 g3 g4 g5 g6", texts(HistoryStore.globalHistoryFor("5@c")));
        assertEquals(506, HistoryStore.latestTimestampFor("5@c"));
        // In 6@c the kept lines are h2 to h6, so the latest time is 898 from h2, not 900 from the
        // dropped h0; a group with no lines gives 0.
        assertEquals(898, HistoryStore.latestTimestampFor("6@c"));
        assertEquals(0, HistoryStore.latestTimestampFor("7@c"));
    }
}
