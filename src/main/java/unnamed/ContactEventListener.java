package unnamed;

/**
 * Receives the events ChatConnection dispatches.
 */
public interface ContactEventListener {

    public void handleEvent(Event event);
}
