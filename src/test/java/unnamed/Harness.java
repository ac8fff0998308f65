package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import chatserver.ChatServer;

/**
 * Starts the stand-in chat server and the MIDlet in MicroEmulator's headless emulator, in this
 * JVM (each test class gets a JVM of its own), and drives the MIDlet as a user would: keys and
 * commands go to the current screen through the emulator.
 */
final class Harness {
    static int port;

    /** Starts the server and the MIDlet, with extra JAD lines such as "Kulemba-Msisdn: 123". */
    static void start(String... jadLines) throws Exception {
        startServer();
        startMidlet(port, jadLines);
    }

    static void startServer() throws Exception {
        ServerSocket probe = new ServerSocket(0);
        port = probe.getLocalPort();
        probe.close();
        Thread server = new Thread() {
            public void run() {
                try {
                    new ChatServer().serve(port);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        server.setDaemon(true);
        server.start();
        for (long end = System.currentTimeMillis() + 5000; ; Thread.sleep(50)) {
            try {
                new Socket("127.0.0.1", port).close();
                return;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
    }

    static void startMidlet(int serverPort, String... jadLines) throws Exception {
        System.setProperty("java.awt.headless", "true");
        File jad = File.createTempFile("chat", ".jad");
        jad.deleteOnExit();
        FileWriter w = new FileWriter(jad);
        w.write("MIDlet-Name: Chat\nMIDlet-Version: 1.0.0\nMIDlet-Vendor: unnamed\n"
            + "MIDlet-1: Chat,,main.Loader\nKulemba-Server: 127.0.0.1:" + serverPort + "\n");
        for (String line : jadLines) w.write(line + "\n");
        w.close();
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "main.Loader",
            "--propertiesjad", jad.getPath()});
    }

    static Displayable current() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    interface Check {
        boolean holds() throws Exception;
    }

    /** Waits up to ten seconds for the check to hold. */
    static void until(String what, Check check) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !check.holds(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; current screen: " + current());
            }
        }
    }

    /** Waits for a screen of the given class to be current and returns it. */
    static <T> T await(final Class<T> type) throws Exception {
        until(type.getSimpleName(), () -> type.isInstance(current()));
        return type.cast(current());
    }

    static void key(int keyCode) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
    }

    /** Gives the current screen the command with this label, as its soft key would. */
    static void command(String label) throws Exception {
        Displayable d = current();
        Method get = Displayable.class.getDeclaredMethod("getCommands");
        get.setAccessible(true);
        Vector commands = (Vector) get.invoke(d);
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c.getLabel().equals(label)) {
                MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    static String text(String key) {
        return Localization.translate(key);
    }

    /** Reads a private field of the given object. */
    static Object field(Object o, String name) throws Exception {
        for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Registers an account through the account form shown at the first start. */
    static void register(String phone, String password, String nick) throws Exception {
        key(53);
        AccountEditForm form = await(AccountEditForm.class);
        ((javax.microedition.lcdui.TextField) field(form, "phoneField")).setString(phone);
        ((javax.microedition.lcdui.TextField) field(form, "passwordField")).setString(password);
        ((javax.microedition.lcdui.TextField) field(form, "nickField")).setString(nick);
        ((javax.microedition.lcdui.DateField) field(form, "birthdayField")).setDate(new java.util.Date(631152000000L));
        command(text("menu.ButtonSave"));
    }

    /**
     * A second client: a plain socket that speaks the packets, as another phone would.
     */
    static final class Peer {
        final String jid;
        private final Socket socket;
        private final OutputStream out;
        private final BlockingQueue<Packet> received = new LinkedBlockingQueue<Packet>();

        /** Connects; creates the account when password is given for a new phone, then logs in. */
        Peer(String phone, String password, boolean create) throws Exception {
            jid = StringUtil.normalize(phone);
            socket = new Socket("127.0.0.1", port);
            out = socket.getOutputStream();
            Thread reader = new Thread() {
                public void run() {
                    try {
                        InputStream in = socket.getInputStream();
                        ByteArrayOutputStream frame = new ByteArrayOutputStream();
                        for (int b; (b = in.read()) != -1; ) {
                            if (b != 0) {
                                frame.write(b);
                            } else if (frame.size() > 0) {
                                Packet p = new Packet();
                                p.parse(frame.toByteArray());
                                received.add(p);
                                frame.reset();
                            }
                        }
                    } catch (Exception e) {
                        // closed
                    }
                }
            };
            reader.setDaemon(true);
            reader.start();
            send(112, "en", "1.0.0");
            expect(112);
            if (create) {
                send(27, phone, password);
                expect(27);
            }
            send(16, phone, password);
            expect(16);
        }

        void send(int type, Object... children) throws Exception {
            Packet p = new Packet();
            p.type = type;
            for (Object c : children) p.children.addElement(c);
            out.write(p.serialize());
            out.flush();
        }

        /** Waits for the next packet of this type, skipping others. */
        Packet expect(int type) throws Exception {
            for (long end = System.currentTimeMillis() + 10000; ; ) {
                Packet p = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
                if (p == null) throw new AssertionError("no packet " + type + " for " + jid);
                if (p.type == type) return p;
            }
        }

        void close() throws Exception {
            socket.close();
        }
    }
}
