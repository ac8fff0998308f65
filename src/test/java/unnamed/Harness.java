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

    /**
     * Starts the server on a free port, or on Harness.port when a test set it (freePort()); its
     * support account has the password "pw".
     */
    static void startServer() throws Exception {
        if (port == 0) port = freePort();
        Thread server = new Thread() {
            public void run() {
                try {
                    new ChatServer("0", "pw").serve(port);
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

    /**
     * Starts the server, makes the account on "another phone" that sends it one packet (e.g. 18,
     * a roster entry) and awaits the answer, then starts the MIDlet.
     */
    static void startWithAccount(String phone, String password, int type, Object... children) throws Exception {
        startServer();
        Peer before = new Peer(phone, password, true);
        before.send(type, children);
        before.expect(type);
        before.close();
        startMidlet(port);
    }

    static void startMidlet(int serverPort, String... jadLines) throws Exception {
        System.setProperty("java.awt.headless", "true");
        loadMessages();
        File jad = File.createTempFile("chat", ".jad");
        jad.deleteOnExit();
        FileWriter w = new FileWriter(jad);
        w.write("MIDlet-Name: Chat\nMIDlet-Version: 1.0.0\nMIDlet-Vendor: unnamed\n"
            + "MIDlet-1: Chat,,main.Loader\nKulemba-Server: 127.0.0.1:" + serverPort + "\n");
        for (String line : jadLines) w.write(line + "\n");
        w.close();
        String[] args = {"--rms", "memory", "--appclassloader", "system", "main.Loader",
            "--propertiesjad", jad.getPath()};
        if (beforeStart == null) {
            Headless.main(args);
            return;
        }
        // Headless.main's steps, with the hook between set-up and start (its record store is ready)
        org.microemu.app.Common emulator = (org.microemu.app.Common) field(new Headless(), "emulator");
        emulator.initParams(new java.util.ArrayList<String>(java.util.Arrays.asList(args)),
            new org.microemu.app.util.DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
            org.microemu.device.j2se.J2SEDevice.class);
        beforeStart.run();
        emulator.initMIDlet(true);
    }

    /** A loopback port where nothing listens (yet). */
    static int freePort() throws Exception {
        ServerSocket probe = new ServerSocket(0);
        int free = probe.getLocalPort();
        probe.close();
        return free;
    }

    /** The labels of the current screen's commands, comma separated. */
    static String labels() throws Exception {
        Method get = Displayable.class.getDeclaredMethod("getCommands");
        get.setAccessible(true);
        StringBuffer b = new StringBuffer();
        for (Object c : (Vector) get.invoke(current())) b.append(b.length() > 0 ? "," : "").append(((Command) c).getLabel());
        return b.toString();
    }

    /** Waits for the import prompt of the first setup on the roster and answers Later. */
    static void skipImport() throws Exception {
        until("import prompt", () -> Dialogs.current() instanceof ImportContactsScreen);
        command(text("menu.ButtonLater"));
    }

    /** Runs after the emulator's set-up, before the MIDlet starts: e.g. Account.save() of a stored account. */
    static Runnable beforeStart;

    /** Reads a private static field. */
    static Object staticField(Class c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /**
     * Localization reads "/i18n/messages.properties" through Runtime's class. In the emulator's
     * MIDlet class loader that call is rewritten to read the MIDlet's jar; with --appclassloader
     * system on Java 9+ it finds nothing (a java.base class), and every text would be "???". So
     * the same file is handed to Localization's own parser here, as the jar would give it.
     */
    static void loadMessages() throws Exception {
        Field messages = Localization.class.getDeclaredField("messages");
        messages.setAccessible(true);
        messages.set(null, new java.util.Hashtable());
        Method load = Localization.class.getDeclaredMethod("loadStream", InputStream.class);
        load.setAccessible(true);
        load.invoke(null, Localization.class.getResourceAsStream("/i18n/messages.properties"));
    }

    static Displayable current() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    interface Check {
        boolean holds() throws Exception;
    }

    /** Waits up to ten seconds for the check to hold. */
    static void until(String what, Check check) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !holds(check); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; current screen: " + current());
            }
        }
    }

    /** A check reads lists the MIDlet's threads change meanwhile: one changed under it is read again. */
    private static boolean holds(Check check) throws Exception {
        try {
            return check.holds();
        } catch (java.util.ConcurrentModificationException e) {
            return false;
        }
    }

    /** Waits for a screen of the given class to be current and returns it. */
    static <T> T await(final Class<T> type) throws Exception {
        until(type.getSimpleName(), () -> type.isInstance(current()));
        return type.cast(current());
    }

    /**
     * Presses the key and waits until the display's event thread has handled it (the emulator
     * queues key events, while commands run at once); fails when it never does.
     */
    static void key(int keyCode) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        final java.util.concurrent.CountDownLatch handled = new java.util.concurrent.CountDownLatch(1);
        ChatApp.getDisplay().callSerially(handled::countDown);
        try {
            if (!handled.await(10, TimeUnit.SECONDS)) throw new AssertionError("key " + keyCode + " not handled");
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Gives the current screen the command with this label, as its soft key would. */
    static void command(String label) throws Exception {
        command("command " + label, c -> c.getLabel().equals(label));
    }

    /**
     * Gives the current screen its first wanted command. A popup's soft keys are labelled just
     * after it opens, so a missing command is looked for again.
     */
    private static void command(String what, java.util.function.Predicate<Command> wanted) throws Exception {
        Method get = Displayable.class.getDeclaredMethod("getCommands");
        get.setAccessible(true);
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            Displayable d = current();
            for (Object c : ((Vector) get.invoke(d)).toArray()) {
                if (wanted.test((Command) c)) {
                    MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command) c, d);
                    return;
                }
            }
        }
        throw new AssertionError("no " + what + " on " + current());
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
        await(WelcomeForm.class);
        key(53);
        AccountEditForm form = await(AccountEditForm.class);
        ((javax.microedition.lcdui.TextField) field(form, "phoneField")).setString(phone);
        ((javax.microedition.lcdui.TextField) field(form, "passwordField")).setString(password);
        ((javax.microedition.lcdui.TextField) field(form, "nickField")).setString(nick);
        ((javax.microedition.lcdui.DateField) field(form, "birthdayField")).setDate(new java.util.Date(631152000000L));
        command(text("menu.ButtonSave"));
    }

    /** Presses the key of a game action (Canvas.UP, DOWN, FIRE...) on the current canvas. */
    static void gameKey(int action) {
        key(((javax.microedition.lcdui.Canvas) current()).getKeyCode(action));
    }

    /**
     * The roster's rows top to bottom, comma separated: the contact's name, "+" for AddUserItem,
     * "0" for NoUserOnlineItem, "-" for a separator.
     */
    static String rows() {
        RosterScreen r = ChatApp.getContactList();
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < r.getItemCount(); i++) {
            Item2 item = r.getItem(i);
            b.append(i == 0 ? "" : ",").append(item instanceof ContactItem
                ? ((ContactItem) item).getContact().getDisplayName() : item instanceof AddUserItem
                ? "+" : item instanceof NoUserOnlineItem ? "0" : "-");
        }
        return b.toString();
    }

    /** Waits until the roster shows these rows (see rows()). */
    static void awaitRows(final String rows) throws Exception {
        try {
            until("rows " + rows, () -> rows.equals(rows()));
        } catch (AssertionError e) {
            org.junit.Assert.assertEquals(rows, rows());
        }
    }

    /** The text of the open popup's text blocks without white space, or null when none is open. */
    static String popupText() throws Exception {
        BaseScreen popup = Dialogs.current();
        return popup == null ? null : listText(popup.view);
    }

    /** The text of a list's text blocks (a popup's, the chat lines) without white space. */
    static String listText(ItemList list) throws Exception {
        StringBuffer b = new StringBuffer();
        for (Object item : list.items) {
            if (item instanceof TextBlock) {
                for (Object line : (Vector) field(item, "lines")) {
                    for (Object cell : ((TextLine) line).cells) b.append(((TextCell) cell).text);
                }
            }
        }
        return b.toString().replaceAll("\\s+", "");
    }

    /** Waits until the open popup shows this text (white space aside). */
    static void awaitPopup(String text) throws Exception {
        final String squeezed = text.replaceAll("\\s+", "");
        try {
            until("popup " + text, () -> squeezed.equals(popupText()));
        } catch (AssertionError e) {
            org.junit.Assert.assertEquals(squeezed, popupText());
        }
    }

    /** Writes the address book of the PIM stand-in ("Name;number;number" lines); before start. */
    static void addressBook(String... lines) throws Exception {
        File f = File.createTempFile("pim", ".txt");
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        for (String line : lines) w.write(line + "\n");
        w.close();
        System.setProperty("pim.contacts", f.getPath());
    }

    /** A new peer account with the password "pw" and this nick. */
    static Peer peer(String phone, String nick) throws Exception {
        Peer p = new Peer(phone, "pw", true);
        p.send(23, nick, "", "");
        return p;
    }

    /** Registers, then answers the first start's import prompt with "Later": the bare roster. */
    static RosterScreen registerSkipImport(String phone, String password, String nick) throws Exception {
        register(phone, password, nick);
        RosterScreen roster = await(RosterScreen.class);
        skipImport();
        return roster;
    }

    /** Moves the selection of a list with UP/DOWN keys onto the item. */
    static void select(ItemList list, Item2 item) {
        for (int i = 0; list.getSelectedItem() != item; i++) {
            if (i > 40) throw new AssertionError("cannot select " + item);
            gameKey(list.selectedIndex < list.items.indexOf(item) ? javax.microedition.lcdui.Canvas.DOWN : javax.microedition.lcdui.Canvas.UP);
        }
    }

    /** Selects the roster row of this jid with the keys. */
    static void selectRow(String jid) throws Exception {
        RosterScreen r = ChatApp.getContactList();
        for (int i = 0; i < r.getItemCount(); i++) {
            Item2 item = r.getItem(i);
            if (item instanceof ContactItem && ((ContactItem) item).getContact().jid.equals(jid)) {
                select(r.list, item);
                return;
            }
        }
        throw new AssertionError("no row " + jid + " in " + rows());
    }

    /** Opens the canvas chat of this roster row and sends the line from its composer. */
    static ChatScreen sendInChat(String jid, String line) throws Exception {
        selectRow(jid);
        command(text("menu.ButtonChat"));
        ChatScreen chat = await(ChatScreen.class);
        command(text("menu.ButtonWrite"));
        await(MessageComposer.class).setString(line);
        command(text("menu.ButtonSend"));
        await(ChatScreen.class);
        return chat;
    }

    /**
     * Chooses the entry with this action id in the menu open on the current canvas (the main menu
     * when none is open, through the "Menu" soft key): DOWN/UP to each entry on its path, FIRE.
     */
    static void choose(int actionId) throws Exception {
        if (Dialogs.current() == null) command(text("menu.ButtonMenu"));
        Vector path = new Vector();
        if (!menuPath(Dialogs.current(), actionId, path)) throw new AssertionError("no menu entry " + actionId);
        for (Object o : path) {
            MenuEntryItem e = (MenuEntryItem) o;
            ItemList list = ((BaseScreen) e.screen).view;
            if (e.submenu != null && list.overlay == e.submenu) continue; // still open
            while (list.overlay != null) key('1'); // back out of a deeper submenu
            select(list, e);
            gameKey(javax.microedition.lcdui.Canvas.FIRE);
        }
    }

    /** Gives the current screen its command of this type (Command.OK, BACK...). */
    static void command(int type) throws Exception {
        command("command of type " + type, c -> c.getCommandType() == type);
    }

    private static boolean menuPath(BaseScreen menu, int actionId, Vector path) {
        for (Object o : menu.view.items) {
            if (!(o instanceof MenuEntryItem)) continue;
            MenuEntryItem e = (MenuEntryItem) o;
            path.addElement(e);
            if (e.submenu == null ? e.actionId == actionId : menuPath(e.submenu, actionId, path)) return true;
            path.removeElement(e);
        }
        return false;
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

        /**
         * Asks the MIDlet's user for presence; the user accepts on the roster's popup, so both
         * list each other.
         */
        void befriend() throws Exception {
            send(82, StringUtil.normalize(Account.getPhone()));
            until("subscription popup", () -> Dialogs.current() instanceof SubscribePopup);
            command(text("menu.ButtonAccept"));
            while (!"3".equals(expect(20).children.elementAt(1))) {
                // the answer to the asking (5) comes first
            }
        }

        /** Asks for jid's nick until the server answers with this one: the MIDlet does not wait for its profile packet. */
        void awaitNick(String jid, String nick) throws Exception {
            until("nick " + nick + " on the server", () -> {
                send(21, jid);
                return nick.equals(expect(21).children.elementAt(1));
            });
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
