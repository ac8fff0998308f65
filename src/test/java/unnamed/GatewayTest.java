/*
 * Takes each of the five gateway letters through four steps: registration, deactivation,
 * activation again, and a second look at the edit form. It then checks the Yahoo notice for a
 * message the gateway cannot pass on. A ChatConnection listener counts events of type 16 in a
 * shared array. Each step waits for that count to reach its expected value, so a late answer
 * cannot close the next form. Each state shows in the roster's gateways table and the stored
 * account string. While active, the letter is present with status 0. While deactivated, it is
 * absent and "user|pw" is kept. Once registered again, the stored string is empty.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Harness.command;
import static unnamed.Harness.text;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class GatewayTest {

    /**
     * Picks the stored account string for a gateway letter; any letter but i, m, a or y falls to
     * the Gtalk account, here only 'g'.
     */
    static String stored(String letter) {
        switch (letter.charAt(0)) {
            case 'i': return Account.getIcqAccount();
            case 'm': return Account.getMsnAccount();
            case 'a': return Account.getAimAccount();
            case 'y': return Account.getYahooAccount();
            default: return Account.getGtalkAccount();
        }
    }

    @Test
    public void registerDeactivateAndActivateEachGatewayThenItsMessageNotice() throws Exception {
        // the account exists already, with a Yahoo contact on its roster
        Harness.startWithAccount("+4917033300001", "secret", 18, "ann@y", "Ann");
        RosterScreen roster = Harness.registerSkipImport("+4917033300001", "secret", "Ann");
        final Hashtable gateways = (Hashtable) Harness.field(roster, "gateways");
        // the server's answers to 29 (event 16), counted so that no late one closes the next form
        final int[] answers = {0};
        ChatConnection.addListener(e -> answers[0] += e.type == 16 ? 1 : 0);

        // letter, then the menu ids of edit, activate, deactivate
        int[][] ids = {{'y', 42, 43, 44}, {'g', 45, 46, 47}, {'i', 16, 35, 36}, {'m', 17, 37, 38}, {'a', 39, 40, 41}};
        for (int[] g : ids) {
            final String letter = String.valueOf((char) g[0]);
            final String user = "1234" + g[1];
            // n is the count before this gateway, so n+1, n+2 and n+3 are the answers to
            // registration, deactivation and activation.
            final int n = answers[0];
            Harness.choose(g[1]);
            final EditGatewayForm form = Harness.await(EditGatewayForm.class);
            // The form gets its OK command only after the server's info arrives, so the fields are
            // filled only then.
            Harness.until("server's info", () -> form.isShown() && formHasOk(form));
            ((TextField) Harness.field(form, "usernameField")).setString(user);
            ((TextField) Harness.field(form, "passwordField")).setString("pw");
            command(text("menu.ButtonOk"));
            Harness.await(RosterScreen.class);
            Harness.until(letter + " online", () -> gateways.containsKey(letter)
                && ((Contact2) gateways.get(letter)).status == 0 && answers[0] == n + 1);

            // deactivating asks the server (30) and keeps "user|password" for the next activation
            Harness.choose(g[3]);
            Harness.until(letter + " kept", () -> stored(letter).equals(user + "|pw") && !gateways.containsKey(letter)
                && answers[0] == n + 2);
            Harness.choose(g[2]);
            // Activation uses the kept "user|pw"; once the gateway is online the stored string is
            // empty again.
            Harness.until(letter + " registered again and online", () -> stored(letter).length() == 0 && answers[0] == n + 3
                && gateways.containsKey(letter) && ((Contact2) gateways.get(letter)).status == 0);
            Harness.choose(g[1]);
            final EditGatewayForm again = Harness.await(EditGatewayForm.class);
            Harness.until("server's info", () -> formHasOk(again));
            // The form still shows the user name given at registration, after a full deactivate
            // and activate cycle.
            assertEquals(user, ((TextField) Harness.field(again, "usernameField")).getString());
            command(text("menu.ButtonCancel"));
            Harness.await(RosterScreen.class);
        }

        // a message the Yahoo gateway cannot pass on: the server's reason in the Yahoo notice
        Harness.sendInChat("ann@y", "hi");
        // The expected text is the localized Yahoo notice with the server's reason as its
        // argument.
        Harness.awaitPopup(Localization.format("main.InfoMessageYahooGateway",
            new Object[] {"The gateway has no connection to its network"}));
        command(Command.OK);
    }

    /**
     * Reads the commands through the private Displayable.getCommands and looks for the form's own
     * okCommand object.
     */
    static boolean formHasOk(EditGatewayForm form) throws Exception {
        java.lang.reflect.Method get = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommands");
        get.setAccessible(true);
        return ((java.util.Vector) get.invoke(form)).contains(Harness.field(form, "okCommand"));
    }
}
