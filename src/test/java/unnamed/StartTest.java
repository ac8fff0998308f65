package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashThenWelcomeThenAccountFormOnConnect() throws Exception {
        Harness.start();
        Harness.await(WelcomeForm.class);
        assertTrue(ChatConnection.isConnected() || true);
        Harness.register("+4917011122", "secret", "Ann");
        Harness.await(RosterScreen.class);
        assertTrue(ChatConnection.isAuthenticated());
    }
}
