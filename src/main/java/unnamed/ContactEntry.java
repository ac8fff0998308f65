package unnamed;

/**
 * A buddy: a user the roster can list. kind is the roster relation: 0 none, 1 added by me
 * (asked, not yet answered), 2 asks me, 3 both list each other, 4 removed, 5 invited (the
 * server's answer to my asking). alias is the user's own nick, slot the mood shown next to the
 * status. -1 and null mean unset, as HistoryStore.mergeUserGateway reads them.
 */
public final class ContactEntry extends Contact2 {

    public int kind;
    public String alias;
    public int slot;

    /**
     * Every field but the jid unset: status, kind and slot -1, names null.
     */
    public ContactEntry(String jid) {
        super(jid);
        kind = -1;
        alias = null;
        slot = -1;
    }

    /**
     * A fully known entry, such as the support contact.
     */
    public ContactEntry(String jid, int status, String displayName) {
        this(jid);
        this.status = status;
        this.displayName = displayName;
    }

    /**
     * A contact known only by its jid takes its nick as display name once one has arrived. True
     * when the name changed, so the roster places its row again.
     */
    public final boolean refreshIfStale() {
        if ((displayName == null) && (alias != null)) {
            displayName = alias;
            return true;
        }
        return false;
    }

    /**
     * Whether I already asked for, or have, this user's presence (kinds 1, 3 and 5).
     */
    public final boolean isSubscribed() {
        return (kind == 1) || (kind == 3) || (kind == 5);
    }

    /**
     * Only plain users can join a group, and only while neither side has asked, refused or
     * removed (kinds 2, 4 and 5 cannot).
     */
    public final boolean isInvitable() {
        return isPlainJid() && (kind != 2) && (kind != 4) && (kind != 5);
    }

    /**
     * Roster order, negative when this entry goes first: buddies with unread messages, then online
     * (status 0 or 5), then away (2, 3 or 4), then all others; within each, by display name
     * ignoring case.
     */
    public final int compareRank(ContactEntry other) {
        int rank = rank() - other.rank();
        if (rank != 0) {
            return rank;
        }
        return getDisplayName().toLowerCase().compareTo(other.getDisplayName().toLowerCase());
    }

    private int rank() {
        if (unreadCount > 0) {
            return 0;
        }
        if ((status == 0) || (status == 5)) {
            return 1;
        }
        if ((status == 2) || (status == 3) || (status == 4)) {
            return 2;
        }
        return 3;
    }

    /**
     * The user's address inside the jid: the part before the transport suffix, with an escaped
     * "@" ("\40") restored. "123" gives "123", "ann\40example.com@m" gives "ann@example.com".
     */
    public static String extractAddress(String jid) {
        int at = jid.lastIndexOf('@');
        if (at != -1) {
            jid = jid.substring(0, at);
        }
        return StringUtil.replace(jid, "\\40", "@");
    }
}
