/*
 * Registers an account and then works through roster menu entries. It sets the style form twice,
 * checking that chat mode 1 opens the support chat as a ChatForm and mode 0 as a ChatScreen, then
 * saves the alert settings. It then opens the two info popups, whose texts are compared with all
 * whitespace removed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Harness.command;
import static unnamed.Harness.text;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;

import org.junit.Test;

public class SettingsTest {

    /** Chooses the chat and roster style in the style form (menu 11) and saves. */
    static void style(int roster, int chat) throws Exception {
        Harness.choose(11);
        EditStyleForm form = Harness.await(EditStyleForm.class);
        ((ChoiceGroup) Harness.field(form, "rosterChoice")).setSelectedIndex(roster, true);
        ((ChoiceGroup) Harness.field(form, "chatChoice")).setSelectedIndex(chat, true);
        command(text("menu.ButtonOk"));
        Harness.await(RosterScreen.class);
    }

    /** Opens the support chat from the roster and returns its screen, then closes it. */
    static Object openChat() throws Exception {
        // The support row ends every roster, so it gives a chat to open with no peer needed.
        Harness.selectRow(ChatApp.getSupportBuddy().jid);
        command(text("menu.ButtonChat"));
        // The wait is on ChatCallback because the chat style decides whether a ChatForm or a
        // ChatScreen opens.
        Harness.until("chat", () -> Harness.current() instanceof ChatCallback);
        Object chat = Harness.current();
        command(text("menu.ButtonBack"));
        Harness.await(RosterScreen.class);
        return chat;
    }

    @Test
    public void styleAlertsSystemInfoAndAbout() throws Exception {
        Harness.start();
        Harness.registerSkipImport("+4917044400001", "secret", "Ann");

        style(2, 1);
        assertEquals(2, Settings.getRosterMode());
        assertEquals(1, Settings.getChatMode());
        assertTrue(openChat() instanceof ChatForm);
        style(0, 0);
        assertEquals(0, Settings.getRosterMode());
        assertTrue(openChat() instanceof ChatScreen);

        Harness.choose(20);
        // vibrateChoice is cleared and soundChoice gets its first entry, which read back below as
        // vibration off and alert sound 0.
        AlertSettingsForm alerts = Harness.await(AlertSettingsForm.class);
        ((ChoiceGroup) Harness.field(alerts, "vibrateChoice")).setSelectedIndex(0, false);
        ((ChoiceGroup) Harness.field(alerts, "soundChoice")).setSelectedIndex(0, true);
        command(text("menu.ButtonOk"));
        Harness.await(RosterScreen.class);
        assertFalse(Settings.isVibrateEnabled());
        assertEquals(0, Settings.getAlertSound());

        // Whitespace is stripped from the expected texts to match popupText, which the prefix and
        // suffix checks compare against.
        String version = Localization.format("main.popups.SystemInfoVersion", new Object[] {"1.0.0"}).replaceAll("\\s+", "");
        Harness.choose(23);
        String info = Harness.popupText();
        assertTrue(info, info.startsWith(text("main.popups.SystemInfoTitle").replaceAll("\\s+", "")));
        assertTrue(info, info.endsWith(version));
        command(Command.OK);
        assertEquals(null, Dialogs.current());

        Harness.choose(22);
        // The about popup is expected as the title followed directly by the same version line.
        Harness.awaitPopup(text("main.Title") + version);
        command(Command.OK);
        assertEquals(null, Dialogs.current());
    }
}
