package unnamed;

/**
 * The clock in seconds since 1970, the unit of message timestamps here and on the server.
 */
public final class TimeUtil {
    /**
     * now() when the user last acted (a key, a screen change).
     */
    private static int lastActivity;

    public static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Marks the user as active now.
     */
    public static void refreshTime() {
        lastActivity = now();
    }
}
