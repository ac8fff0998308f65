package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Harness.awaitPopup;
import static unnamed.Harness.text;

import org.junit.Test;

public class KeyLockTest {

    @Test
    public void starLocksAndUnlocksTheKeysAndHashTogglesSounds() throws Exception {
        Harness.start();
        Harness.registerSkipImport("+4917000000", "pw", "Ann");

        Harness.key('*');
        awaitPopup(text("main.InfoKeyboardLocked"));
        Harness.key('0');
        Harness.command(text("menu.ButtonOk"));
        assertFalse(Settings.isSoundEnabled());
        assertEquals(text("main.InfoKeyboardLocked").replaceAll("\\s+", ""), Harness.popupText());

        Harness.key('*');
        Harness.command(text("menu.ButtonOk"));
        awaitPopup(text("main.InfoKeyboardIsLocked"));
        Harness.command(text("menu.ButtonOk"));
        awaitPopup(text("main.InfoKeyboardUnlocked"));
        Harness.command(text("menu.ButtonOk"));
        assertFalse(Dialogs.isOpen());

        Harness.key('#');
        awaitPopup(text("main.InfoSoundsDisabled"));
        assertTrue(ChatApp.isSoundsOff());
        Harness.command(text("menu.ButtonOk"));
        Harness.key('#');
        awaitPopup(text("main.InfoSoundsEnabled"));
        assertFalse(ChatApp.isSoundsOff());
    }
}
