/*
 * Logs in to an existing number with a wrong password, expects the authentication alert, then
 * corrects the password in the account form and reaches the roster.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class WrongPasswordTest {

    /** A taken phone with the wrong password: the server's 127 "10" ends in the form's alert; the right one logs in. */
    @Test
    public void wrongPasswordShowsTheAlertThenTheRightOneLogsIn() throws Exception {
        Harness.start();
        // Creates the account with the password right beforehand, so the number is already taken.
        new Harness.Peer("+4917022200", "right", true).close();
        Harness.register("+4917022200", "wrong", "Ann");
        assertEquals(Harness.text("menu.screens.EditAccountErrorAuthenticationFailed"),
            Harness.await(javax.microedition.lcdui.Alert.class).getString());

        Harness.command(Harness.text("menu.ButtonBack"));
        AccountEditForm form = Harness.await(AccountEditForm.class);
        ((TextField) Harness.field(form, "passwordField")).setString("right");
        Harness.command(Harness.text("menu.ButtonSave"));
        Harness.await(RosterScreen.class);
        // After the in-memory password is blanked, only isSetUp can bring right back, so the check
        // shows the corrected password was stored.
        Account.setPassword("");
        Account.isSetUp();
        assertEquals("right", Account.getPassword());
    }
}
