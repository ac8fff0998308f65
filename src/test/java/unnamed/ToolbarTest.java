package unnamed;

import org.junit.Test;

public class ToolbarTest {

    /**
     * The full-screen roster has a toolbar instead of Commands: the left soft key answers a popup
     * and opens and closes the main menu, the right one opens the selected chat.
     */
    @Test
    public void softKeysDriveTheFullScreenRoster() throws Exception {
        Harness.startServer();
        Harness.beforeStart = () -> {
            Settings.setRosterMode(1);
            Settings.save();
        };
        Harness.startMidlet(Harness.port);
        Harness.register("+4917066677", "pw", "Eve");
        Harness.await(RosterScreen.class);
        Harness.until("import prompt", () -> Dialogs.current() instanceof ImportContactsScreen);
        Harness.key(-6);
        Harness.until("prompt answered Later", () -> !Dialogs.isOpen());
        Harness.key(-6);
        Harness.until("main menu", () -> Dialogs.current() instanceof MainMenu);
        Harness.key(-6);
        Harness.until("menu closed", () -> !Dialogs.isOpen());
        Harness.key(-7);
        Harness.await(ChatScreen.class);
    }
}
