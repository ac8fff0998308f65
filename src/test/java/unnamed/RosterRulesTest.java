/*
 * Registers once for all tests, then sets each contact's name and status directly on its
 * HistoryStore entry and hands it to refreshContact, reading the order back as a comma-joined row
 * string. "+" is the add-user placeholder shown while there is no buddy row. "0" is the row shown
 * when buddies exist but all are hidden.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Harness.rows;
import static unnamed.Harness.text;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The roster's order and placement rules, on the running roster. Each test leaves it empty.
 */
public class RosterRulesTest {
    private static RosterScreen roster;
    /**
     * The separator and support row that close every expected row string.
     */
    private static String tail;

    @BeforeClass
    public static void startWithAnEmptyRoster() throws Exception {
        Harness.start();
        roster = Harness.registerSkipImport("+4917000000", "pw", "Ann");
        tail = "-," + text("main.supportName");
        Harness.awaitRows("+," + tail);
    }

    /**
     * New jids such as "11" are given entries here as well, so findEntry must return one for a jid
     * it has not seen before. Name and status are set before refreshContact so the roster places
     * the row by them.
     */
    private static Contact2 place(String jid, String name, int status) {
        Contact2 c = HistoryStore.findEntry(jid);
        c.displayName = name;
        c.status = status;
        roster.refreshContact(c, false);
        return c;
    }

    private static void remove(String... jids) {
        for (String jid : jids) roster.removeContact(HistoryStore.findEntry(jid));
        assertEquals("+," + tail, rows());
    }

    @Test
    public void unreadThenOnlineThenAwayThenOthersEachByNameIgnoringCase() {
        // The expected order groups statuses 0 and 5 together, then 2, 3 and 4, then 1, 6 and 8,
        // with unread rows above all. Within a group, names compare ignoring case, so amy comes
        // before Bob and Al before eve.
        place("11", "eve", 1);
        place("12", "Bob", 5);
        place("13", "cat", 4);
        place("14", "Al", 6);
        place("15", "amy", 0);
        place("16", "dan", 3);
        place("17", "fox", 8);
        place("18", "Ben", 2);
        Contact2 zed = HistoryStore.findEntry("19");
        zed.unreadCount = 1;
        place("19", "zed", 1);
        assertEquals("zed,amy,Bob,Ben,cat,dan,Al,eve,fox," + tail, rows());

        // A change of presence moves the row; equal rank and name keep the arrival order.
        place("13", "cat", 0);
        // This second amy has the same rank and name as the first and lands after it, which
        // getItem(1) still holding jid 15 confirms.
        place("20", "amy", 0);
        assertEquals("zed,amy,amy,Bob,cat,Ben,dan,Al,eve,fox," + tail, rows());
        assertEquals("15", ((ContactItem) roster.getItem(1)).getContact().jid);
        remove("11", "12", "13", "14", "15", "16", "17", "18", "19", "20");
    }

    @Test
    public void placeholderAddUserWithoutBuddiesNoUserOnlineWhenNoneShown() {
        // The finally block restores the setting so the later tests see offline buddies again.
        Settings.setHideOffline(true); // hides offline buddies
        try {
            place("21", "Kim", 1);
            assertEquals("0," + tail, rows());
            place("21", "Kim", 0);
            assertEquals("Kim," + tail, rows());
            place("21", "Kim", 1);
            assertEquals("0," + tail, rows());
            // Unread messages show a hidden buddy.
            HistoryStore.findEntry("21").unreadCount = 2;
            place("21", "Kim", 1);
            assertEquals("Kim," + tail, rows());
            HistoryStore.findEntry("21").unreadCount = 0;
            place("21", "Kim", 1);
            remove("21");
        } finally {
            Settings.setHideOffline(false);
        }
    }

    @Test
    public void groupsSortedBetweenTwoSeparatorsAfterBuddiesAndPlaceholder() {
        // The "@c" entries are the groups here. The first one brings a separator and goes below
        // it, sorted by name ignoring case, while the placeholder stays above until a buddy takes
        // its place.
        place("1@c", "Zoo", 1);
        assertEquals("+,-,Zoo," + tail, rows());
        place("2@c", "ant", 1);
        assertEquals("+,-,ant,Zoo," + tail, rows());
        place("31", "Kim", 0);
        assertEquals("Kim,-,ant,Zoo," + tail, rows());
        place("2@c", "zz", 1);
        assertEquals("Kim,-,Zoo,zz," + tail, rows());
        roster.removeContact(HistoryStore.findEntry("1@c"));
        assertEquals("Kim,-,zz," + tail, rows());
        roster.removeContact(HistoryStore.findEntry("31"));
        assertEquals("+,-,zz," + tail, rows());
        // The last group takes its separator with it.
        remove("2@c");
    }
}
