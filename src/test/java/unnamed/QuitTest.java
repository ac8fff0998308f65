/*
 * Gives the running app one stored message and a flipped hide-offline setting, then quits through
 * the menu's confirmation popup. It then overwrites the in-memory values and shows that
 * Settings.load and HistoryStore.loadHistory bring back what the quit wrote.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class QuitTest {

    /** Quit from the menu saves history and settings; the next start's load paths read them back. */
    @Test
    public void quitSavesHistoryAndSettings() throws Exception {
        Harness.start();
        Harness.register("+4917066600", "pw", "Ann");
        Harness.skipImport();
        Harness.Peer bob = Harness.peer("+4917066611", "Bob");
        bob.send(48, "4917066600", "see you");
        Harness.until("message", () -> HistoryStore.findHistory(bob.jid).length == 1);
        boolean sound = !Settings.isHideOffline();
        Harness.key(48); // '0' flips the stored hide-offline setting
        assertEquals(sound, Settings.isHideOffline());

        Harness.choose(10);
        Harness.until("quit popup", () -> Dialogs.current() instanceof QuitPopup);
        Harness.command(Harness.text("menu.ButtonYes"));
        Harness.await(QuitScreen.class);

        // Setting the opposite value first means the assertion after load holds only if load read
        // the saved value back.
        Settings.setHideOffline(!sound);
        assertTrue(Settings.load());
        assertEquals(sound, Settings.isHideOffline());
        ((Vector) Harness.staticField(HistoryStore.class, "history")).removeAllElements();
        assertEquals(1, HistoryStore.loadHistory());
        MessageData[] history = HistoryStore.findHistory(bob.jid);
        assertEquals(1, history.length);
        assertEquals("see you", history[0].text);
    }
}
