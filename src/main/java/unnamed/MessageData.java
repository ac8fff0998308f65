package unnamed;

/**
 * One chat line. group is set for group messages; timestamp is in seconds, 0 when the server sent
 * none.
 */
public final class MessageData {
    public String sender;
    public String group;
    public String text;
    public int timestamp;
    public boolean read;
}
