package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UnreachableTest {

    /** No server: the error screen offers Retry and Quit; Retry tries again and gets through once the server is up. */
    @Test
    public void errorScreenRetriesUntilTheServerIsThere() throws Exception {
        Harness.port = Harness.freePort();
        Harness.startMidlet(Harness.port);
        Harness.await(WelcomeForm.class);
        Harness.key(53);
        ConnectionErrorScreen error = Harness.await(ConnectionErrorScreen.class);
        assertEquals(Harness.text("menu.ButtonRetry") + "," + Harness.text("menu.ButtonQuit"), Harness.labels());
        // the error screen shows before the failed try has ended: a Retry before that end is lost
        Harness.Check ended = () -> !(Boolean) Harness.staticField(ChatConnection.class, "connecting");
        Harness.until("the try ended", ended);
        Harness.command(Harness.text("menu.ButtonRetry"));
        Harness.until("second error screen", () -> Harness.current() instanceof ConnectionErrorScreen && Harness.current() != error);

        Harness.startServer();
        Harness.until("the try ended", ended);
        Harness.command(Harness.text("menu.ButtonRetry"));
        Harness.await(AccountEditForm.class);
    }
}
