/*
 * Builds on the server a group that Ann has joined and Bob belongs to, then starts the app as Ann
 * through a Relay that can cut the connection and push its own frames. Bob's type-81 frames show
 * Ann's group status: 1 while her connection is gone and 0 once she is back. After the reconnect
 * the test injects a message with an empty sender, a user-info update and a last frame. That last
 * frame leaves the app on the error screen with Quit as its only command.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class ReconnectTest {

    /**
     * Sits between the MIDlet and the server: cut() drops the connection and holds the next one
     * until release(); inject() sends a packet to the MIDlet as the server would.
     */
    static final class Relay extends Thread {
        /**
         * Port 0 lets the system pick a free port, which the MIDlet is then started on through
         * listen.getLocalPort().
         */
        final ServerSocket listen = new ServerSocket(0);
        volatile boolean hold;
        volatile Socket client, server;

        Relay() throws Exception {
            setDaemon(true);
            start();
        }

        public void run() {
            try {
                while (true) {
                    Socket c = listen.accept();
                    while (hold) Thread.sleep(20);
                    // The server side is opened only after hold is cleared, so after cut() the
                    // app's new connection waits without a server and the test can see the splash
                    // screen first.
                    Socket s = new Socket("127.0.0.1", Harness.port);
                    // Both sockets are replaced on every accepted connection, so cut() and
                    // inject() always act on the latest one.
                    client = c;
                    server = s;
                    pipe(c.getInputStream(), s);
                    pipe(s.getInputStream(), c);
                }
            } catch (Exception e) {
                // test over
            }
        }

        /** Copies whole frames, so that inject() never lands inside one. */
        private void pipe(final InputStream in, final Socket to) {
            new Thread(() -> {
                try {
                    ByteArrayOutputStream frame = new ByteArrayOutputStream();
                    for (int b; (b = in.read()) != -1; ) {
                        frame.write(b);
                        // A zero byte ends a frame, as PacketTest checks. Bytes are written on
                        // only then, so each write carries a whole frame.
                        if (b == 0) {
                            write(to, frame.toByteArray());
                            frame.reset();
                        }
                    }
                } catch (Exception e) {
                    // cut
                }
            }).start();
        }

        private static void write(Socket to, byte[] data) throws Exception {
            // Locking on the target socket keeps a pipe thread's frame and an injected frame from
            // interleaving on one stream.
            synchronized (to) {
                OutputStream out = to.getOutputStream();
                out.write(data);
                out.flush();
            }
        }

        void cut() throws Exception {
            // hold is set before closing, so the app's reconnect attempt is held in run() instead
            // of passing straight through.
            hold = true;
            client.close();
            server.close();
        }

        void inject(int type, Object... children) throws Exception {
            Packet p = new Packet();
            p.type = type;
            p.children.addAll(Arrays.asList(children));
            write(client, p.serialize());
        }
    }

    private static void expectGroupPresence(Harness.Peer peer, String group, String status, String member) throws Exception {
        assertEquals(Arrays.asList(group, status, member), peer.expect(81).children);
    }

    /**
     * A lost connection brings the splash, then the roster back with the own nick kept and the
     * group rejoined; a system message shows as a notice; "client too old" ends on the error screen.
     */
    @Test
    public void reconnectsThenSystemMessageThenClientTooOld() throws Exception {
        Harness.startServer();
        Harness.Peer ann = Harness.peer("+4917055500", "Ann");
        Harness.Peer bob = Harness.peer("+4917055511", "Bob");
        ann.send(113, "Club");
        String club = (String) ann.expect(113).children.elementAt(0);
        ann.send(25, new Vector<Object>(Arrays.asList(new Vector<Object>(Arrays.asList(club, "Club", "1", "")))));
        ann.send(50, new Vector<Object>(Arrays.asList(bob.jid)), club, "Club");
        bob.expect(50);
        bob.send(50, ann.jid, club, "Club", "1");
        bob.send(81, club);
        bob.expect(81);
        ann.close();
        expectGroupPresence(bob, club, "1", ann.jid);
        // Storing Ann's verified account before the MIDlet starts makes it log in by itself, with
        // no welcome screen.
        Harness.beforeStart = () -> {
            Account.setPhone("4917055500");
            Account.setPassword("pw");
            Account.setNick("Ann");
            Account.setVerified(true);
            Account.save();
        };
        Relay relay = new Relay();
        Harness.startMidlet(relay.listen.getLocalPort());
        Harness.await(RosterScreen.class);
        expectGroupPresence(bob, club, "0", ann.jid);
        // The rejoin must be answered before the cut, so the next group presence Bob reads is the
        // one caused by the cut.
        Harness.until("the join answered", () -> HistoryStore.findEntry(club).status == 0);

        relay.cut();
        Harness.await(SplashScreen.class);
        expectGroupPresence(bob, club, "1", ann.jid);
        relay.hold = false;
        Harness.await(RosterScreen.class);
        expectGroupPresence(bob, club, "0", ann.jid);
        bob.send(21, ann.jid);
        assertEquals("Ann", bob.expect(21).children.elementAt(1));

        relay.inject(48, "", "Down at ten");
        Harness.awaitPopup(Localization.format("main.InfoSystemMessage", new Object[] {"Down at ten"}));
        Harness.command(Harness.text("menu.ButtonOk"));
        relay.inject(22, bob.jid, "Bobby", "", "");
        Harness.until("the user info's nick", () -> "Bobby".equals(((ContactEntry) HistoryStore.findEntry(bob.jid)).alias));

        relay.inject(127, "70", "Too old");
        Harness.await(ConnectionErrorScreen.class);
        // The error screen is awaited again after the reader has stopped, so it must stay current
        // once the connection is closed.
        Harness.until("reader done", () -> !ChatConnection.isConnected());
        Harness.await(ConnectionErrorScreen.class);
        assertEquals(Harness.text("menu.ButtonQuit"), Harness.labels());
        Harness.command(Harness.text("menu.ButtonQuit"));
        Harness.await(QuitScreen.class);
    }
}
