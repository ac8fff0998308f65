/*
 * Registers a user and drives the roster's key lock: '*' locks the keys, every later key, '#' and
 * the left soft key included, only brings up the locked notice, and '*' unlocks again. With the
 * keys free, '#' turns sounds off and then on. The Dialogs pending queue is checked empty after
 * each notice, so a new notice replaces the open one rather than waiting behind it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Harness.awaitPopup;
import static unnamed.Harness.text;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class KeyLockTest {

    @Test
    public void starLocksAndUnlocksTheKeysAndHashTogglesSounds() throws Exception {
        Harness.start();
        RosterScreen roster = Harness.registerSkipImport("+4917000000", "pw", "Ann");

        // Read before locking, to show that none of the swallowed keys changed
        // Settings.isHideOffline().
        boolean sound = Settings.isHideOffline();
        Harness.key('*');
        awaitPopup(text("main.InfoKeyboardLocked"));
        // each swallowed key's notice takes the place of the one before: one notice at a time
        for (int key : new int[] {'5', roster.getKeyCode(Canvas.DOWN), roster.getKeyCode(Canvas.FIRE), '#', '0', PlatformInfo.getLeftSoftKey()}) {
            Harness.key(key);
            awaitPopup(text("main.InfoKeyboardIsLocked"));
            assertEquals(0, ((java.util.Vector) Harness.staticField(Dialogs.class, "pending")).size());
        }
        Harness.command(text("menu.ButtonOk"));
        assertEquals(sound, Settings.isHideOffline());
        assertFalse(ChatApp.isSoundsOff());

        Harness.key('*');
        awaitPopup(text("main.InfoKeyboardUnlocked"));
        assertEquals(0, ((java.util.Vector) Harness.staticField(Dialogs.class, "pending")).size());
        Harness.command(text("menu.ButtonOk"));
        assertFalse(Dialogs.isOpen());
        assertTrue(Harness.current() instanceof RosterScreen);

        Harness.key('#');
        awaitPopup(text("main.InfoSoundsDisabled"));
        assertTrue(ChatApp.isSoundsOff());
        Harness.command(text("menu.ButtonOk"));
        Harness.key('#');
        awaitPopup(text("main.InfoSoundsEnabled"));
        assertFalse(ChatApp.isSoundsOff());
    }
}
