package unnamed;

/**
 * What the device tells about itself, through the MIDP system properties, and its soft key codes.
 */
public final class PlatformInfo {

    /**
     * The language of microedition.locale, such as "en" for "en-US"; "en" when none is set.
     */
    public static String getLanguage() {
        String locale = System.getProperty("microedition.locale");
        if ((locale == null) || (locale.length() < 2)) {
            return "en";
        }
        return locale.substring(0, 2).toLowerCase();
    }

    /**
     * The device name from microedition.platform, "-" when none is set.
     */
    public static String getPlatformInfo() {
        String platform = System.getProperty("microedition.platform");
        return (platform == null) ? "-" : platform;
    }

    public static boolean isBlackBerry() {
        String platform = System.getProperty("microedition.platform");
        return (platform != null) && (platform.startsWith("RIM") || (platform.indexOf("BlackBerry") != -1));
    }

    /**
     * Whether the OK key is the left soft key, as on the devices this build knows.
     */
    public static boolean isGenericPlatform() {
        return true;
    }

    public static int getLeftSoftKey() {
        return -6;
    }

    public static int getRightSoftKey() {
        return -7;
    }

    /**
     * Whether the WMA API (javax.wireless.messaging) is there.
     */
    public static boolean hasWirelessMessaging() {
        try {
            Class.forName("javax.wireless.messaging.MessageConnection");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * The idle time, in seconds, after which the connection first sends a keep-alive ping; the
     * connection lowers it when the network drops idle sockets sooner.
     */
    public static int getIdleTimeout() {
        return 60;
    }
}
