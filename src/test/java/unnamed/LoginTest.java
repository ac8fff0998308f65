package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LoginTest {

    /** A stored account logs in by itself at start: no welcome or account form, the buddy sees it come online. */
    @Test
    public void storedAccountLogsInByItself() throws Exception {
        Harness.startServer();
        Harness.Peer ann = Harness.peer("+4917011122", "Ann");
        Harness.Peer bob = Harness.peer("+4917011133", "Bob");
        ann.send(82, bob.jid, "0");
        bob.expect(82);
        bob.send(82, ann.jid, "1");
        ann.expect(20); // the asking
        ann.expect(20); // the answer: each lists the other
        ann.close();
        Harness.beforeStart = () -> {
            Account.setPhone("4917011122");
            Account.setPassword("pw");
            Account.setNick("Ann");
            Account.setVerified(true);
            Account.save();
        };
        Harness.startMidlet(Harness.port);
        Harness.await(RosterScreen.class);
        assertEquals(ann.jid, bob.expect(80).children.elementAt(0));
        Harness.awaitRows("Bob,-," + Harness.text("main.supportName"));
        assertNull(Dialogs.current());
    }
}
