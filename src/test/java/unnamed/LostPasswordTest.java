/*
 * Drives the lost-password path from the welcome screen into the account form. A save with only a
 * phone number raises a password alert, whose lost-password command asks for confirmation.
 * Confirming ends on an alert built from the localized manual-reset text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class LostPasswordTest {

    /** Lost password from the password alert: the SMS cannot go out, so the alert tells number and text to send by hand. */
    @Test
    public void lostPasswordEndsInTheManualResetAlert() throws Exception {
        Harness.start();
        Harness.await(WelcomeForm.class);
        Harness.key(53);
        AccountEditForm form = Harness.await(AccountEditForm.class);
        ((TextField) Harness.field(form, "phoneField")).setString("+4917044400");
        Harness.command(Harness.text("menu.ButtonSave"));
        Harness.await(Alert.class);
        Harness.command(Harness.text("menu.ButtonLost"));
        // The alert is matched by its text, because an Alert is already current before the
        // lost-password command and would satisfy a wait on the class alone.
        Harness.until("lost password alert", () -> ((Alert) Harness.current()).getString()
            .equals(Harness.text("menu.screens.EditAccountLostPasswordText")));
        Harness.command(Harness.text("menu.ButtonYes"));
        String manual = Localization.format("menu.screens.EditAccountPasswordResetText", new Object[] {"15550123456", "RESET"});
        Harness.until("manual reset alert", () -> manual.equals(((Alert) Harness.current()).getString()));
    }
}
