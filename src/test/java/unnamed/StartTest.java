package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    /** First run: the splash loads everything, the welcome screen waits for a key, then it connects to the account form. */
    @Test
    public void splashThenWelcomeThenAccountFormOnConnect() throws Exception {
        Harness.start("Kulemba-Msisdn: 4917011122");
        Harness.await(WelcomeForm.class);
        SplashScreen splash = (SplashScreen) Harness.staticField(ChatApp.class, "splashScreen");
        String status = Harness.listText(splash.list);
        assertTrue(status, status.endsWith(Harness.text("main.SplashStatusLoadingHistory").replaceAll("\\s+", "")));
        assertFalse(ChatConnection.isConnected());

        Harness.key(53);
        AccountEditForm form = Harness.await(AccountEditForm.class);
        assertTrue(ChatConnection.isConnected());
        // the phone comes from the JAD; with no login yet the only way out is Quit
        assertEquals("+4917011122", ((javax.microedition.lcdui.TextField) Harness.field(form, "phoneField")).getString());
        Harness.command(Harness.text("menu.ButtonQuit"));
        Harness.await(QuitScreen.class);
    }
}
