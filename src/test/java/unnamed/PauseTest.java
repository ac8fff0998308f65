package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest {

    private static boolean inputOk() throws Exception {
        return (Boolean) Harness.staticField(ChatConnection.class, "inputOk");
    }

    /**
     * While paused the connection keeps a silent input open; a message while paused is stored and
     * counted. Resume restores the check. (resumeRequest is a no-op in the emulator.)
     */
    @Test
    public void pauseThenMessageThenResume() throws Exception {
        Harness.start();
        Harness.register("+4917077700", "pw", "Ann");
        Harness.skipImport();
        Harness.Peer bob = Harness.peer("+4917077711", "Bob");

        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(true, inputOk());
        // a ping deadline missed while paused does not drop the connection
        java.lang.reflect.Field deadline = ChatConnection.class.getDeclaredField("pingDeadline");
        deadline.setAccessible(true);
        deadline.set(null, 1L);
        Object input = Harness.staticField(ChatConnection.class, "input");
        ChatApp.getConnection().keepAlive();
        bob.send(48, "4917077700", "wake up");
        Harness.until("message stored", () -> HistoryStore.findHistory(bob.jid).length == 1);
        assertEquals(1, HistoryStore.findEntry(bob.jid).unreadCount);
        assertSame(input, Harness.staticField(ChatConnection.class, "input"));

        MIDletBridge.getMIDletAccess().startApp();
        assertEquals(false, inputOk());
        Harness.await(RosterScreen.class);
        assertEquals(true, ChatConnection.isAuthenticated());
    }
}
