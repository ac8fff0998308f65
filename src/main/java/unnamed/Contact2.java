package unnamed;

/**
 * A roster entry as the connection and the screens know it: a buddy (ContactEntry), a group
 * (Group) or a gateway. Jid forms: a phone number alone ("491701234567") is a plain user; a
 * transport user ends in "@i", "@m", "@a", "@y" or "@g" (ICQ, MSN, AIM, Yahoo, Google Talk); a
 * group is its numeric id followed by "@c" ("1234@c"). A gateway itself is its letter alone
 * ("i", "m", ...).
 */
public class Contact2 {

    public String jid;
    /**
     * null while unknown; HistoryStore treats null as unset when merging.
     */
    public String displayName;
    /**
     * -1 while unset. 0 online, 1 offline, 2 away, 3 busy, 4 not available, 5 free to chat,
     * 6 invisible, 8 unknown (the default of a new ContactEntry).
     */
    public int status;
    public int unreadCount;

    public Contact2(String jid) {
        this.jid = jid;
        this.displayName = null;
        this.status = -1;
    }

    /**
     * The display name, or the jid while no name is known.
     */
    public final String getDisplayName() {
        if ((displayName == null) || (displayName.length() == 0)) {
            return jid;
        }
        return displayName;
    }

    /**
     * Whether the jid is a plain user jid, with no transport or group suffix.
     */
    public final boolean isPlainJid() {
        return jid.indexOf('@') == -1;
    }

    /**
     * Group jids end in "@c".
     */
    public static boolean isChatRoomJid(String jid) {
        return jid.endsWith("@c");
    }

    /**
     * "icq", "msn", "aim", "yahoo" or "gtalk" for a transport jid, null for any other jid. The first
     * letter is the gateway's own jid.
     */
    public static String getTransportName(String jid) {
        if (jid.endsWith("@i")) {
            return "icq";
        } else if (jid.endsWith("@m")) {
            return "msn";
        } else if (jid.endsWith("@a")) {
            return "aim";
        } else if (jid.endsWith("@y")) {
            return "yahoo";
        } else if (jid.endsWith("@g")) {
            return "gtalk";
        }
        return null;
    }

    public static boolean isTransportJid(String jid) {
        return getTransportName(jid) != null;
    }
}
