package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PresenceTest {

    @Test
    public void presenceAndMoodFromTheMenuReachTheBuddy() throws Exception {
        Harness.start();
        RosterScreen roster = Harness.registerSkipImport("+4917000000", "pw", "Ann");
        Harness.Peer bob = Harness.peer("+4917000001", "Bob");
        bob.befriend();
        String me = "[4917000000, ";
        assertEquals(me + "0, 0]", bob.expect(80).children.toString());

        // Away, busy, free to chat, online: the menu entry ids and the status Bob hears.
        int[][] presence = {{14, 2}, {30, 3}, {29, 5}, {13, 0}};
        for (int[] p : presence) {
            Harness.choose(p[0]);
            assertEquals(me + p[1] + ", 0]", bob.expect(80).children.toString());
        }
        // The moods by slot 1 to 6, then 0.
        int[] moods = {24, 25, 26, 27, 28, 31, 32};
        for (int slot = 1; slot <= moods.length; slot++) {
            Harness.choose(moods[slot % moods.length]);
            assertEquals(me + "0, " + (slot % moods.length) + "]", bob.expect(80).children.toString());
        }

        // Invisible (6, no entry of the menu) is a request; a mood chosen meanwhile goes out
        // when it is left.
        roster.onMenuItem(15);
        assertEquals(me + "6, 0]", bob.expect(80).children.toString());
        Harness.choose(25);
        Harness.choose(13);
        assertEquals(me + "0, 1]", bob.expect(80).children.toString());
    }
}
