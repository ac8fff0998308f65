package unnamed;

/**
 * What ChatConnection hands to its listeners: a type and the data that goes with it. A new Event()
 * has type -1, which ChatConnection does not dispatch.
 */
public final class Event {
    public int type;
    public Object data;

    public Event() {
        this(-1);
    }

    public Event(int type) {
        this.type = type;
    }
}
