/*
 * Keeps the shared registry of contacts and group chats, keyed by jid, and two message logs: a
 * history of direct and room messages, and a global history grouped by room. findEntry looks up or
 * creates entries through the two merge methods, which copy only the fields that are set. Each add
 * method stamps, appends and trims its log. Once TimeUtil.now() has moved more than 900 past that
 * log's last load or save, it rewrites the log's record store. The load methods rebuild the logs
 * from the record stores and raise unread counts through findEntry, so loading also fills the
 * registry.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class HistoryStore {
    /**
     * Every known contact and group, keyed by jid. Only the two merge methods put entries into it.
     */
    private static Hashtable entriesByJid = new Hashtable();
    /**
     * Both logs are kept oldest first: add methods append at the end, and the load methods insert
     * at the front while reading records stored newest first.
     */
    private static Vector history = new Vector(),
        globalHistory = new Vector();
    /**
     * Value of TimeUtil.now() at each log's last load or save. The add methods compare against it
     * to decide when to save.
     */
    private static int historyTime = 0, globalHistoryTime = 0;

    /**
     * Returns the registered entry for jid, or creates and registers one: a Group when
     * Contact2.isChatRoomJid says the jid is a chat room, a ContactEntry otherwise.
     */
    public static Contact2 findEntry(String jid) {
        boolean isChatRoom = Contact2.isChatRoomJid(jid);

        // Search by Jid.
        if (entriesByJid.containsKey(jid)) {
            // Then return the entry.
            if (isChatRoom) {
                return (Group) entriesByJid.get(jid);
            } else {
                return (ContactEntry) entriesByJid.get(jid);
            }
        }

        // Add if chat-room.
        if (isChatRoom) {
            return mergeGroup(new Group(jid));
        }

        // Else add as a contact.
        return mergeUserGateway(new ContactEntry(jid));
    }

    /**
     * Merges a group into the contact-list, if it doesn't exist then
     * it will be added to the contact-list. If it does exist then
     * set values will be merged in.
     *
     * @param  group  group to merge.
     *
     * @return the Group (replaced/added) in the contact-list.
     */
    public static Contact2 mergeGroup(Group group) {
        // An existing group keeps its object. Only fields set on the argument are copied: a
        // non-null name, non-negative memberCount or sortIndex, and a status other than -1. For
        // example, a merge carrying memberCount 3 and status -1 updates the count and leaves the
        // stored status.
        if (entriesByJid.containsKey(group.jid)) {
            Group oldContact = (Group) entriesByJid.get(group.jid);

            if (group.displayName != null) {
                oldContact.displayName = group.displayName;
            }

            if (group.memberCount >= 0) {
                oldContact.memberCount = group.memberCount;
            }

            if (group.sortIndex >= 0) {
                oldContact.sortIndex = group.sortIndex;
            }

            if (group.status != -1) {
                oldContact.status = group.status;
            }

            return oldContact;
        } else {
            // A new group is stored as given, so the caller's object becomes the shared entry. A
            // status still at -1 defaults to 1.
            entriesByJid.put(group.jid, group);

            if (group.status == -1) {
                group.status = 1;
            }

            return group;
        }
    }

    /**
     * Merges a contact into the contact-list, if it doesn't exist then
     * it will be added. If it does exist then set values will be merged in.
     *
     * @param  contact  contact to merge.
     *
     * @return the contact (replaced/added) in the contact-list.
     */
    public static Contact2 mergeUserGateway(ContactEntry contact) {
        // Same rule as mergeGroup: a null name or alias and a -1 status, kind or slot leave the
        // stored value untouched. A merge carrying only a new alias therefore changes only the
        // alias.
        if (entriesByJid.containsKey(contact.jid)) {
            ContactEntry stored = (ContactEntry) entriesByJid.get(contact.jid);

            if (contact.displayName != null) {
                stored.displayName = contact.displayName;
            }

            if (contact.alias != null) {
                stored.alias = contact.alias;
            }

            if (contact.status != -1) {
                stored.status = contact.status;
            }

            if (contact.kind != -1) {
                stored.kind = contact.kind;
            }

            if (contact.slot != -1) {
                stored.slot = contact.slot;
            }

            return stored;
        } else {
            // A new contact is stored as given. Each of status, kind and slot still at -1 gets its
            // default of 8, 0 and 0.
            entriesByJid.put(contact.jid, contact);

            if (contact.status == -1) {
                contact.status = 8;
            }

            if (contact.kind == -1) {
                contact.kind = 0;
            }

            if (contact.slot == -1) {
                contact.slot = 0;
            }

            return contact;
        }
    }

    /**
     * Resets the status of every known contact; groups keep theirs.
     */
    public static void resetAll() {
        // Every contact gets status 1 and slot 0. A group keeps its status (0 joined, 1 left):
        // ChatApp rejoins the joined ones once the connection is back.
        Enumeration iterator = entriesByJid.elements();

        while (iterator.hasMoreElements()) {
            Contact2 entry = (Contact2) iterator.nextElement();
            if (entry instanceof Group) {
                continue;
            }
            entry.status = 1;

            if (entry instanceof ContactEntry) {
                ((ContactEntry) entry).slot = 0;
            }
        }
    }

    /**
     * A timestamp of 0 counts as unset and is replaced by the current time. Between saves, new
     * messages live only in memory.
     */
    public static void addHistory(MessageData message) {
        if (message.timestamp == 0) {
            message.timestamp = TimeUtil.now();
        }

        history.addElement(message);

        trimHistory();

        if (TimeUtil.now() - historyTime > 900) {
            saveHistory();
        }
    }

    public static MessageData[] findHistory(String jid) {
        // Passing the jid as both group and sender returns the room messages of that jid and the
        // messages sent by it, oldest first.
        return filterHistory(jid, jid);
    }

    private static MessageData[] filterHistory(String group, String sender) {
        Vector results = new Vector();

        for (int i = 0; i < history.size(); i++) {
            MessageData data = (MessageData) history.elementAt(i);

            // A message is skipped unless its group equals the group argument or its sender equals
            // the sender argument. A null argument or a null field never matches.
            if (
                (group == null || data.group == null || !data.group.equals(group))
                        && (sender == null || data.sender == null ||
                        !data.sender.equals(sender))) {
                continue;
            }

            results.addElement(data);
        }

        MessageData[] messages = new MessageData[results.size()];
        results.copyInto(messages);

        return messages;
    }

    public static void removeHistory(String jid) {
        // Walks backwards so that removing an element does not shift the ones still to visit.
        for (int i = history.size() - 1; i >= 0; i--) {
            MessageData m = (MessageData) history.elementAt(i);

            if (jid.equals(m.group) || jid.equals(m.sender)) {
                history.removeElementAt(i);
            }
        }
    }

    /**
     * Drops read messages beyond the newest 200 messages
     * and beyond 20 per conversation.
     */
    private static void trimHistory() {
        // Counts kept read messages per conversation. A conversation is the group jid, or the
        // sender for direct messages.
        Hashtable counts = new Hashtable();

        int positionsLeft = 200;

        // Walks from the newest end, and positionsLeft drops for every message, read or not, so a
        // read message goes once 200 newer messages precede it. Unread messages are never removed
        // here. Example: of 25 read messages from one sender within the newest 200, the newest 20
        // stay and the older 5 go.
        for (int i = history.size() - 1; i >= 0; i--) {
            MessageData history = (MessageData) HistoryStore.history.elementAt(i);

            if (history.read) {
                if (positionsLeft <= 0) {
                    HistoryStore.history.removeElementAt(i);
                } else {
                    String jid = (history.group == null) ? history.sender
                                                         : history.group;
                    int count = 0;

                    if (counts.containsKey(jid)) {
                        count = ((Integer) counts.get(jid)).intValue();
                    }

                    if (count >= 20) {
                        HistoryStore.history.removeElementAt(i);
                    } else {
                        counts.put(jid, new Integer(count + 1));
                    }
                }
            }

            positionsLeft--;
        }
    }

    /**
     * Returns how many unread messages with a sender were loaded, or -1 on any exception. Messages
     * read before the failure stay in the log.
     */
    public static int loadHistory() {
        // Resetting the timer here keeps addHistory from saving right after a load.
        historyTime = TimeUtil.now();

        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore("history", true);

            int found = 0;

            // Record ids 1 to getNumRecords() match what saveHistory writes into a freshly deleted
            // store.
            for (int i = 1; i <= store.getNumRecords(); i++) {
                byte[] buf = store.getRecord(i);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(
                            buf));

                MessageData data = new MessageData();
                // Record layout, shared with saveHistory: sender, group and text as UTF strings,
                // then the read flag and an int timestamp. An empty sender or group stands for
                // null.
                data.sender = in.readUTF();

                if (data.sender.length() == 0) {
                    data.sender = null;
                }

                data.group = in.readUTF();

                if (data.group.length() == 0) {
                    data.group = null;
                }

                data.text = in.readUTF();
                data.read = in.readBoolean();
                data.timestamp = in.readInt();

                // Records are stored newest first, so inserting each at the front restores the
                // order. Example: the log [a, b, c] is saved as records c, b, a and read back as
                // [a, b, c].
                history.insertElementAt(data, 0);

                if (!data.read && (data.sender != null)) {
                    // findEntry creates an entry for an unknown sender so that the unread count
                    // has somewhere to go.
                    findEntry(data.sender).unreadCount++;
                    found++;
                }

                in.close();
            }

            store.closeRecordStore();

            return found;
        } catch (Exception ex) {
            ex.printStackTrace();

            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ex2) {
                }
            }

            return -1;
        }
    }

    /**
     * Returns false if any step throws. The old store is deleted first, so a failure partway
     * leaves only the records written before it.
     */
    public static boolean saveHistory() {
        historyTime = TimeUtil.now();

        RecordStore store = null;

        try {
            try {
                RecordStore.deleteRecordStore("history");
            } catch (Exception ex) {
            }

            store = RecordStore.openRecordStore("history", true);

            // Writes newest first so that, when space runs out, the break drops the oldest
            // messages rather than the newest.
            for (int i = history.size() - 1; i >= 0; i--) {
                MessageData data = (MessageData) history.elementAt(i);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();

                DataOutputStream dos = new DataOutputStream(bytes);
                dos.writeUTF((data.sender == null) ? "" : data.sender);
                dos.writeUTF((data.group == null) ? "" : data.group);
                dos.writeUTF(data.text);
                dos.writeBoolean(data.read);
                dos.writeInt(data.timestamp);

                byte[] buf = bytes.toByteArray();

                // Stops once a record would not fit in the space the store reports as available.
                if (buf.length >= store.getSizeAvailable()) {
                    break;
                }

                store.addRecord(buf, 0, buf.length);

                dos.close();
                bytes.close();
            }

            store.closeRecordStore();

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();

            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ex2) {
                }
            }

            return false;
        }
    }

    /**
     * Same flow as addHistory, but for the global log, with its own store and timer.
     */
    public static void addGlobalHistory(MessageData message) {
        if (message.timestamp == 0) {
            message.timestamp = TimeUtil.now();
        }

        globalHistory.addElement(message);

        trimGlobalHistory();

        if (TimeUtil.now() - globalHistoryTime > 900) {
            saveGlobalHistory();
        }
    }

    /**
     * Returns the global messages whose group equals jid, oldest first.
     */
    public static MessageData[] globalHistoryFor(String jid) {
        Vector results = new Vector();

        for (int i = 0; i < globalHistory.size(); i++) {
            MessageData history = (MessageData) globalHistory.elementAt(i);

            if (!history.group.equals(jid)) {
                continue;
            }

            results.addElement(history);
        }

        MessageData[] messages = new MessageData[results.size()];
        results.copyInto(messages);

        return messages;
    }

    /**
     * Returns the highest timestamp among that group's global messages, or 0 when there are none.
     */
    public static int latestTimestampFor(String jid) {
        int latest = 0;

        for (int i = globalHistory.size() - 1; i >= 0; i--) {
            MessageData history = (MessageData) globalHistory.elementAt(i);

            if (!history.group.equals(jid)) {
                continue;
            }

            latest = Math.max(latest, history.timestamp);
        }

        return latest;
    }

    public static void removeGlobalHistory(String jid) {
        // Walks backwards so removals do not skip elements. A message whose group is null never
        // matches.
        for (int i = globalHistory.size() - 1; i >= 0; i--) {
            MessageData history = (MessageData) globalHistory.elementAt(i);

            if (!jid.equals(history.group)) {
                continue;
            }

            globalHistory.removeElementAt(i);
        }
    }

    /**
     * Per group, keeps the five newest messages and every unread one, and removes older read ones.
     * Unread messages still count toward the five. Example: a group whose six newest messages are
     * unread keeps all six and drops every older read message.
     */
    private static void trimGlobalHistory() {
        Hashtable counts = new Hashtable();

        for (int i = globalHistory.size() - 1; i >= 0; i--) {
            MessageData history = (MessageData) globalHistory.elementAt(i);
            int count = 0;

            if (counts.containsKey(history.group)) {
                count = ((Integer) counts.get(history.group)).intValue();
            }

            if ((count >= 5) && history.read) {
                globalHistory.removeElementAt(i);
            } else {
                counts.put(history.group, new Integer(count + 1));
            }
        }
    }

    /**
     * Mirror of loadHistory for the global log, with its own store and timer.
     */
    public static int loadGlobalHistory() {
        globalHistoryTime = TimeUtil.now();

        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore("ghistory", true);

            int found = 0;

            for (int i = 1; i <= store.getNumRecords(); i++) {
                byte[] buf = store.getRecord(i);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(
                            buf));

                MessageData data = new MessageData();
                data.sender = in.readUTF();

                if (data.sender.length() == 0) {
                    data.sender = null;
                }

                data.group = in.readUTF();

                if (data.group.length() == 0) {
                    data.group = null;
                }

                data.text = in.readUTF();
                data.read = in.readBoolean();
                data.timestamp = in.readInt();

                globalHistory.insertElementAt(data, 0);

                if (!data.read && (data.sender != null)) {
                    // For an unread message with a sender, the count is raised on the entry for
                    // the message's group.
                    findEntry(data.group).unreadCount++;
                    found++;
                }

                in.close();
            }

            store.closeRecordStore();

            return found;
        } catch (Exception ex) {
            ex.printStackTrace();

            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ex2) {
                }
            }

            return -1;
        }
    }

    /**
     * Mirror of saveHistory for the global log: the store is deleted first, records are written
     * newest first, and writing stops when space runs out.
     */
    public static boolean saveGlobalHistory() {
        globalHistoryTime = TimeUtil.now();

        RecordStore store = null;

        try {
            try {
                RecordStore.deleteRecordStore("ghistory");
            } catch (Exception ex) {
            }

            store = RecordStore.openRecordStore("ghistory", true);

            for (int i = globalHistory.size() - 1; i >= 0; i--) {
                MessageData data = (MessageData) globalHistory.elementAt(i);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();

                DataOutputStream dos = new DataOutputStream(bytes);
                dos.writeUTF((data.sender == null) ? "" : data.sender);
                dos.writeUTF((data.group == null) ? "" : data.group);
                dos.writeUTF(data.text);
                dos.writeBoolean(data.read);
                dos.writeInt(data.timestamp);

                byte[] buf = bytes.toByteArray();

                if (buf.length >= store.getSizeAvailable()) {
                    break;
                }

                store.addRecord(buf, 0, buf.length);

                dos.close();
                bytes.close();
            }

            store.closeRecordStore();

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();

            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ex2) {
                }
            }

            return false;
        }
    }
}
