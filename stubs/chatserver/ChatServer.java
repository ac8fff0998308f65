/*
 * Stand-in for the chat server that unnamed.ChatConnection talks to (not part of the MIDlet): a
 * small desktop program written from the client's packets. It keeps accounts, rosters and
 * subscriptions, presence and mood, 1:1 messages (held for offline users), groups, invitations,
 * group messages with their history, and gateway registrations in memory, and routes between the
 * connected clients. Frames are decoded with the client's own unnamed.Packet, jids are built
 * with unnamed.StringUtil.normalize, so chat.jar must be on the class path:
 *
 *     java -cp target/chat.jar:target/chat-stubs.jar chatserver.ChatServer [port [lowest-version [support-password]]]
 *
 * It listens on 127.0.0.1, port 5222 by default, and logs one line per packet to stdout. A hello
 * of a client older than lowest-version (e.g. 1.2.0; 0, the default, accepts all) is refused as
 * too old. The support account (the client's built-in number 144) logs in with support-password,
 * or not at all without one. Each line typed on stdin goes to every logged-in user as a system
 * message.
 */
package chatserver;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import unnamed.Contact2;
import unnamed.Packet;
import unnamed.StringUtil;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class ChatServer {

    /** Roster kinds as the client reads them (ContactEntry): added, both list each other, asked. */
    static final int ADDED = 1, MUTUAL = 3, REMOVED = 4, ASKED = 5;
    /** Gateway letters: ICQ, MSN, AIM, Yahoo, Google Talk. */
    static final String GATEWAYS = "imayg";
    /** The support contact's number, built into the client. */
    static final String SUPPORT = "144";
    /** Group lines kept for the "since" replay when a member (re)joins. */
    static final int HISTORY = 100;

    /** One roster line of a user: the peer's kind and the name the user gave it. */
    static final class Entry {
        int kind;
        String name;

        Entry(int kind, String name) {
            this.kind = kind;
            this.name = name;
        }
    }

    /** An account. Its jid is the normalized phone number. */
    static final class User {
        final String jid;
        String password;
        String nick = "", birthday = "", gender = "";
        /** 1 offline; otherwise the status the client last set (0 online ... 6 invisible). */
        int status = 1, slot = 0;
        final Map<String, Entry> roster = new LinkedHashMap<>();
        /** The group list as the client saved it: [jid, name, expanded, note]. */
        List<Vector> groups = new ArrayList<>();
        /** Gateway letter to {user, password}, and the gateway's presence while logged in. */
        final Map<String, String[]> gateways = new HashMap<>();
        final Map<String, Integer> gatewayStatus = new HashMap<>();
        Session session;

        User(String jid, String password) {
            this.jid = jid;
            this.password = password;
        }
    }

    /** A group chat: members, those present (joined), pending invitations and recent lines. */
    static final class Room {
        final String jid, name;
        final Set<String> members = new LinkedHashSet<>(), present = new LinkedHashSet<>(),
            invited = new LinkedHashSet<>();
        /** [from, text, time] */
        final List<String[]> lines = new ArrayList<>();

        Room(String jid, String name) {
            this.jid = jid;
            this.name = name;
        }
    }

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Room> rooms = new HashMap<>();
    /** Packets for users that are offline (or have no account yet), sent at their login. */
    private final Map<String, List<Packet>> held = new HashMap<>();
    /** Open subscription requests, "from to". */
    private final Set<String> requests = new LinkedHashSet<>();
    private int nextRoomId = 1001;
    /** A hello of an older client version is refused. */
    private final String lowestVersion;

    /** The support account logs in with supportPassword; null leaves it unusable. */
    public ChatServer(String lowestVersion, String supportPassword) {
        this.lowestVersion = lowestVersion;
        users.put(SUPPORT, new User(SUPPORT, supportPassword));
    }

    public static void main(String[] args) throws IOException {
        final ChatServer server = new ChatServer(args.length > 1 ? args[1] : "0", args.length > 2 ? args[2] : null);
        Thread console = new Thread() {
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
                    for (String line; (line = in.readLine()) != null; ) {
                        server.systemMessage(line);
                    }
                } catch (IOException e) {
                    // no console
                }
            }
        };
        console.setDaemon(true);
        console.start();
        server.serve(args.length > 0 ? Integer.parseInt(args[0]) : 5222);
    }

    /** Sends the line to every logged-in user as a message with an empty sender. */
    synchronized void systemMessage(String line) {
        for (User u : users.values()) {
            if (u.session != null) {
                u.session.send(packet(48, "", line));
            }
        }
    }

    public void serve(int port) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("chat server listening on 127.0.0.1:" + port);
        while (true) {
            new Session(server.accept()).start();
        }
    }

    /** One client connection, read on its own thread; all state changes hold the server lock. */
    final class Session extends Thread {
        private final Socket socket;
        private final OutputStream out;
        User user;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        public void run() {
            try {
                InputStream in = new BufferedInputStream(socket.getInputStream());
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) != -1) {
                    if (b != 0) {
                        frame.write(b);
                    } else if (frame.size() == 0) {
                        // keep-alive: a lone zero is answered with one
                        log("<<", this, "keep-alive");
                        write(new byte[] {0});
                    } else {
                        Packet p = new Packet();
                        p.parse(frame.toByteArray());
                        frame.reset();
                        synchronized (ChatServer.this) {
                            log("<<", this, p.type + " " + p.children);
                            try {
                                handle(this, p);
                            } catch (RuntimeException e) {
                                log("--", this, "ignored: malformed packet (" + e + ")");
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // connection lost
            } finally {
                synchronized (ChatServer.this) {
                    logout(this);
                }
                close();
            }
        }

        void send(Packet p) {
            log(">>", this, p.type + " " + p.children);
            write(p.serialize());
        }

        private void write(byte[] data) {
            try {
                synchronized (out) {
                    out.write(data);
                    out.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }

        public String toString() {
            return user != null ? user.jid : "#" + socket.getPort();
        }
    }

    private static void log(String direction, Session s, String what) {
        String line = direction + " " + s + " " + what;
        System.out.println(line.length() > 200 ? line.substring(0, 200) + "..." : line);
    }

    static Packet packet(int type, Object... children) {
        Packet p = new Packet();
        p.type = type;
        for (Object c : children) {
            p.children.addElement(c);
        }
        return p;
    }

    /** Child i as a String, "" when absent or nested. */
    static String arg(Packet p, int i) {
        return (i < p.children.size() && p.children.elementAt(i) instanceof String)
            ? (String) p.children.elementAt(i) : "";
    }

    static int num(String s, int unset) {
        return s.length() == 0 ? unset : Integer.parseInt(s);
    }

    /** Whether the dotted version a is older than b: 1.2 is older than 1.10, 1.0 is 1.0.0. */
    static boolean older(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int m = i < x.length ? num(x[i], 0) : 0, n = i < y.length ? num(y[i], 0) : 0;
            if (m != n) {
                return m < n;
            }
        }
        return false;
    }

    static String now() {
        return Long.toString(System.currentTimeMillis() / 1000);
    }

    /** Sends to a logged-in user, or keeps the packet for the next login when hold is set. */
    private void deliver(String jid, Packet p, boolean hold) {
        User u = users.get(jid);
        if (u != null && u.session != null) {
            u.session.send(p);
        } else if (hold) {
            held.computeIfAbsent(jid, k -> new ArrayList<>()).add(p);
        }
    }

    private static Packet presence(User u) {
        return packet(80, u.jid, "" + u.status, "" + u.slot);
    }

    /** Tells everyone who lists u as a mutual buddy about u's presence. */
    private void broadcastPresence(User u) {
        for (User v : users.values()) {
            Entry e = v.roster.get(u.jid);
            if (v != u && v.session != null && e != null && e.kind == MUTUAL) {
                v.session.send(presence(u));
            }
        }
    }

    private void handle(Session s, Packet p) {
        switch (p.type) {
            case 112: // hello [language, version]
                s.send(older(arg(p, 1), lowestVersion)
                    ? packet(127, "70", "This client is too old: version " + lowestVersion + " or newer is needed")
                    : packet(112));
                return;
            case 115: // close
                s.send(packet(115));
                s.close();
                return;
            case 16:
                login(s, arg(p, 0), arg(p, 1));
                return;
            case 27:
                createUser(s, arg(p, 0), arg(p, 1));
                return;
        }
        User me = s.user;
        if (me == null) {
            log("--", s, "ignored: not logged in");
            return;
        }
        String a0 = arg(p, 0), a1 = arg(p, 1), a2 = arg(p, 2);
        switch (p.type) {
            case 23: // profile [nick, birthday, gender]
                me.nick = a0;
                me.birthday = a1;
                me.gender = a2;
                return;
            case 80: // presence [status, slot], trailing zeros dropped
                me.status = num(a0, 0);
                me.slot = num(a1, 0);
                broadcastPresence(me);
                return;
            case 114: // request: 1 enters status 6 (no presence follows), 0 leaves it
                if (a0.equals("1")) {
                    me.status = 6;
                    broadcastPresence(me);
                }
                return;
            case 17: {
                Vector items = new Vector();
                for (Map.Entry<String, Entry> e : me.roster.entrySet()) {
                    Vector item = new Vector();
                    item.addElement(e.getKey());
                    item.addElement("" + e.getValue().kind);
                    if (e.getValue().name != null) {
                        item.addElement(e.getValue().name);
                    }
                    items.addElement(item);
                }
                s.send(packet(17, items));
                return;
            }
            case 18: { // add or rename [jid, nick]
                Entry e = me.roster.get(a0);
                if (e == null) {
                    me.roster.put(a0, new Entry(ADDED, a1));
                } else {
                    e.name = a1;
                }
                s.send(packet(18));
                return;
            }
            case 19:
                removeContact(me, a0);
                return;
            case 21: { // nick [jid]
                User u = users.get(a0);
                if (u != null) {
                    s.send(packet(21, u.jid, u.nick.length() > 0 ? u.nick : u.jid));
                }
                return;
            }
            case 82:
                subscription(me, a0, num(a1, 0));
                return;
            case 48: { // message [jid, text]
                User to = users.get(a0);
                if (to == null) {
                    Packet error = packet(127, "30", "No such user", a0);
                    if (Contact2.isTransportJid(a0)) {
                        String letter = Contact2.getTransportName(a0).substring(0, 1);
                        error.children.addElement(me.gateways.containsKey(letter)
                            ? "The gateway has no connection to its network" : "The gateway is not registered");
                    }
                    s.send(error);
                } else if (to.session != null) {
                    to.session.send(packet(48, me.jid, a1));
                } else {
                    // a held message carries its time, which the client counts as offline
                    deliver(to.jid, packet(48, me.jid, a1, now()), true);
                }
                return;
            }
            case 24: {
                Vector items = new Vector();
                for (Vector g : me.groups) {
                    items.addElement(g);
                }
                s.send(packet(24, items));
                return;
            }
            case 25: { // save groups [[jid, name, expanded, note]...], no child when empty
                me.groups = new ArrayList<>();
                if (p.children.size() > 0) {
                    for (Object g : (Vector) p.children.elementAt(0)) {
                        me.groups.add((Vector) g);
                    }
                }
                return;
            }
            case 113: { // create group [name]: the server picks the jid
                Room r = new Room((nextRoomId++) + "@c", a0);
                r.members.add(me.jid);
                r.present.add(me.jid);
                rooms.put(r.jid, r);
                s.send(packet(113, r.jid, r.name));
                return;
            }
            case 26: { // group info [jid] -> [jid, present members, all members]
                Room r = rooms.get(a0);
                if (r != null) {
                    s.send(packet(26, r.jid, "" + r.present.size(), "" + r.members.size()));
                }
                return;
            }
            case 28: { // group users [jid] -> [jid, [present members]]
                Room r = rooms.get(a0);
                if (r != null) {
                    s.send(packet(28, r.jid, new Vector(r.present)));
                }
                return;
            }
            case 81:
                groupPresence(me, a0, num(a1, 0), Long.parseLong(a2.length() == 0 ? "0" : a2));
                return;
            case 49: { // group message [jid, text]
                Room r = rooms.get(a0);
                if (r == null || !r.members.contains(me.jid)) {
                    s.send(packet(127, "31", "Not a member of this group"));
                    return;
                }
                String[] line = {me.jid, a1, now()};
                r.lines.add(line);
                if (r.lines.size() > HISTORY) {
                    r.lines.remove(0);
                }
                Set<String> to = new LinkedHashSet<>(r.present);
                to.add(me.jid);
                for (String jid : to) {
                    deliver(jid, packet(49, r.jid, a1, me.jid, line[2]), false);
                }
                return;
            }
            case 50:
                invitation(me, p);
                return;
            case 29: { // gateway register [letter, user, password]; no user unregisters
                if (a0.length() != 1 || GATEWAYS.indexOf(a0) == -1) {
                    s.send(packet(127, "1d", "Unknown gateway"));
                    return;
                }
                if (a1.length() == 0 || a2.length() == 0) {
                    me.gateways.remove(a0);
                    me.gatewayStatus.remove(a0);
                } else {
                    me.gateways.put(a0, new String[] {a1, a2});
                }
                s.send(packet(29));
                // a registered gateway comes online with it, as at login
                if (me.gateways.containsKey(a0)) {
                    me.gatewayStatus.put(a0, 0);
                    s.send(packet(83, a0, "0"));
                }
                return;
            }
            case 30: { // gateway info [letter]
                String[] g = me.gateways.get(a0);
                s.send(g != null ? packet(30, a0, g[0], g[1]) : packet(30, a0));
                return;
            }
            case 83: { // gateway presence [letter, status]; an unregistered gateway stays offline
                int status = 1;
                if (me.gateways.containsKey(a0)) {
                    status = num(a1, 0);
                    me.gatewayStatus.put(a0, status);
                }
                s.send(packet(83, a0, "" + status));
                return;
            }
            default:
                log("--", s, "ignored: unknown packet " + p.type);
        }
    }

    private void login(Session s, String phone, String password) {
        User u = users.get(StringUtil.normalize(phone));
        if (u == null || !password.equals(u.password)) {
            s.send(packet(127, "10", "Wrong phone number or password"));
            return;
        }
        if (u.session != null && u.session != s) {
            // a new login replaces the old connection
            Session old = u.session;
            logout(old);
            old.close();
        }
        if (s.user != null && s.user != u) {
            logout(s);
        }
        s.user = u;
        u.session = s;
        s.send(packet(16));
        List<Packet> waiting = held.remove(u.jid);
        if (waiting != null) {
            for (Packet p : waiting) {
                s.send(p);
            }
        }
        for (String r : requests) {
            String[] fromTo = r.split(" ");
            if (fromTo[1].equals(u.jid)) {
                s.send(packet(82, fromTo[0], "0"));
            }
        }
        // registered gateways come online with the user
        for (String letter : u.gateways.keySet()) {
            u.gatewayStatus.put(letter, 0);
            s.send(packet(83, letter, "0"));
        }
        for (Map.Entry<String, Entry> e : u.roster.entrySet()) {
            User buddy = users.get(e.getKey());
            if (e.getValue().kind == MUTUAL && buddy != null && buddy.session != null && buddy.status != 1) {
                s.send(presence(buddy));
            }
        }
    }

    /** Drops the session's login: the user goes offline and leaves the groups it was present in. */
    private void logout(Session s) {
        User u = s.user;
        s.user = null;
        if (u == null || u.session != s) {
            return;
        }
        u.session = null;
        u.gatewayStatus.clear();
        if (u.status != 1) {
            u.status = 1;
            u.slot = 0;
            broadcastPresence(u);
        }
        for (Room r : rooms.values()) {
            if (r.present.remove(u.jid)) {
                for (String jid : r.present) {
                    deliver(jid, packet(81, r.jid, "1", u.jid), false);
                }
            }
        }
    }

    /** createUser [phone, password]: registers, or changes the password of the logged-in user. */
    private void createUser(Session s, String phone, String password) {
        String jid = StringUtil.normalize(phone);
        if (s.user != null && s.user.jid.equals(jid)) {
            s.user.password = password;
            s.send(packet(27));
        } else if (jid.length() == 0) {
            s.send(packet(127, "1b", "400"));
        } else if (users.containsKey(jid)) {
            s.send(packet(127, "1b", "409"));
        } else {
            users.put(jid, new User(jid, password));
            s.send(packet(27));
        }
    }

    /**
     * remove [jid]: the peer leaves my roster and I leave the peer's; open requests between us are
     * dropped. Each side hears 20 [jid, 4].
     */
    private void removeContact(User me, String jid) {
        me.roster.remove(jid);
        requests.remove(me.jid + " " + jid);
        requests.remove(jid + " " + me.jid);
        me.session.send(packet(20, jid, "" + REMOVED));
        User peer = users.get(jid);
        if (peer != null && peer.roster.remove(me.jid) != null) {
            deliver(peer.jid, packet(20, me.jid, "" + REMOVED), true);
        }
    }

    /** subscription [jid, mode]: 0 asks the peer, 1 approves the peer's request, 2 denies it. */
    private void subscription(User me, String jid, int mode) {
        if (mode == 0) {
            Entry mine = me.roster.get(jid);
            if (mine != null && mine.kind == MUTUAL) {
                return;
            }
            if (requests.contains(jid + " " + me.jid)) {
                // the peer asked me already: asking back approves
                approve(me, users.get(jid));
                return;
            }
            if (mine == null) {
                mine = new Entry(ADDED, null);
                me.roster.put(jid, mine);
            }
            mine.kind = ASKED;
            me.session.send(mine.name != null ? packet(20, jid, "" + ASKED, mine.name) : packet(20, jid, "" + ASKED));
            if (Contact2.isTransportJid(jid)) {
                return; // no network behind the gateway to pass the request on to
            }
            requests.add(me.jid + " " + jid);
            // an unknown number gets the request once it has an account and logs in
            deliver(jid, packet(82, me.jid, "0"), false);
        } else if (mode == 1) {
            if (requests.contains(jid + " " + me.jid)) {
                approve(me, users.get(jid));
            }
        } else if (mode == 2) {
            requests.remove(jid + " " + me.jid);
            deliver(jid, packet(82, me.jid, "2"), true);
        }
    }

    /** me approves asker's request: both rosters list each other and presence flows. */
    private void approve(User me, User asker) {
        requests.remove(asker.jid + " " + me.jid);
        requests.remove(me.jid + " " + asker.jid);
        Entry mine = link(me, asker);
        Entry theirs = link(asker, me);
        deliver(asker.jid, packet(20, me.jid, "" + MUTUAL, theirs.name), true);
        deliver(me.jid, packet(20, asker.jid, "" + MUTUAL, mine.name), true);
        if (me.status != 1 && asker.session != null) {
            asker.session.send(presence(me));
        }
        if (asker.status != 1 && me.session != null) {
            me.session.send(presence(asker));
        }
    }

    private static Entry link(User owner, User peer) {
        Entry e = owner.roster.get(peer.jid);
        if (e == null) {
            e = new Entry(MUTUAL, null);
            owner.roster.put(peer.jid, e);
        }
        e.kind = MUTUAL;
        if (e.name == null) {
            e.name = peer.nick.length() > 0 ? peer.nick : peer.jid;
        }
        return e;
    }

    /**
     * group presence [jid, 0 join / 1 leave, since]: the sender hears [jid, status], the other
     * present members [jid, status, member]; a join then replays the lines newer than since.
     */
    private void groupPresence(User me, String jid, int status, long since) {
        Room r = rooms.get(jid);
        if (status == 0) {
            if (r == null || !r.members.contains(me.jid)) {
                me.session.send(packet(127, "31", "Not a member of this group"));
                return;
            }
            boolean joined = r.present.add(me.jid);
            me.session.send(packet(81, jid, "0"));
            if (joined) {
                for (String other : r.present) {
                    if (!other.equals(me.jid)) {
                        deliver(other, packet(81, jid, "0", me.jid), false);
                    }
                }
            }
            for (String[] line : r.lines) {
                if (Long.parseLong(line[2]) > since) {
                    me.session.send(packet(49, jid, line[1], line[0], line[2]));
                }
            }
        } else {
            if (r != null && r.present.remove(me.jid)) {
                for (String other : r.present) {
                    deliver(other, packet(81, jid, "" + status, me.jid), false);
                }
            }
            me.session.send(packet(81, jid, "" + status));
        }
    }

    /**
     * 50 is an invitation [[users], jid, name] (or [user, jid, name] for one), or an answer
     * [inviter, jid, name, mode] with mode 1 (accept: the invitee becomes a member) or 2 (decline).
     */
    private void invitation(User me, Packet p) {
        String jid = arg(p, 1), name = arg(p, 2), mode = arg(p, 3);
        Room r = rooms.get(jid);
        if (p.children.elementAt(0) instanceof Vector || mode.length() == 0 || mode.equals("0")) {
            if (r == null || !r.members.contains(me.jid)) {
                log("--", me.session, "ignored: invitation to a group the sender is not in");
                return;
            }
            List<String> invitees = new ArrayList<>();
            if (p.children.elementAt(0) instanceof Vector) {
                invitees.addAll((Vector) p.children.elementAt(0));
            } else {
                invitees.add(arg(p, 0));
            }
            for (String user : invitees) {
                r.invited.add(user);
                deliver(user, packet(50, me.jid, jid, name), true);
            }
            return;
        }
        if (r != null && r.invited.remove(me.jid) && mode.equals("1")) {
            r.members.add(me.jid);
            boolean listed = false;
            for (Vector g : me.groups) {
                listed |= jid.equals(g.elementAt(0));
            }
            if (!listed) {
                Vector g = new Vector();
                g.addElement(jid);
                g.addElement(name);
                g.addElement("1");
                g.addElement("");
                me.groups.add(g);
            }
        }
        deliver(arg(p, 0), packet(50, me.jid, jid, name, mode), true);
    }
}
