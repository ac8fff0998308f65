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
        Harness.command(Harness.text("menu.ButtonRetry"));
        Harness.until("second error screen", () -> Harness.current() instanceof ConnectionErrorScreen && Harness.current() != error);

        Harness.startServer();
        Harness.command(Harness.text("menu.ButtonRetry"));
        Harness.await(AccountEditForm.class);
    }
}
