package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The icons, loaded once at start-up. Three sets are each one resource of square frames side by
 * side, split into their frames here: /icons/status.png the big presence icons by status (0
 * online, 1 offline, 2 away, 3 do not disturb, 5 free for chat; 4, 6 and 7 the other states, 8
 * not known yet), /icons/moods.png the mood icons by slot (0 undecided, 1 happy, 2 sad, 3 angry,
 * 4 in love, 5 cool, 6 bored) and /icons/unread.png the unread-message icons for 1 to 9 and more
 * messages. /icons/support.png is the big icon of the support item.
 */
public final class IconCache {
    private static Image[] bigIcons;
    private static Image[] moodIcons;
    private static Image[] smallIcons;
    private static Image supportIcon;

    public static void load() {
        bigIcons = loadFrames("/icons/status.png");
        moodIcons = loadFrames("/icons/moods.png");
        smallIcons = loadFrames("/icons/unread.png");

        try {
            supportIcon = Image.createImage("/icons/support.png");
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a strip of square frames, as wide as it is high each.
     */
    private static Image[] loadFrames(String path) {
        try {
            Image strip = Image.createImage(path);

            return ImageSplitter.splitFrames(strip, strip.getHeight());
        }
        catch (IOException e) {
            e.printStackTrace();

            return null;
        }
    }

    /**
     * The presence icon of the given status.
     **/
    public static Image getBigIcon(int status) {
        return bigIcons[status];
    }

    /**
     * The height, and width, of the presence and support icons.
     **/
    public static int getBigIconHeight() {
        return bigIcons[0].getHeight();
    }

    /**
     * The unread icon for the given positive count of messages, as a strip of one frame;
     * counts above the last icon share the last icon.
     **/
    public static Image getSmallIcon(int count) {
        return smallIcons[Math.min(count, smallIcons.length) - 1];
    }

    /**
     * The height of the unread icons, which is also the width of one frame.
     **/
    public static int getSmallIconHeight() {
        return smallIcons[0].getHeight();
    }

    /**
     * The mood icon of the given slot.
     **/
    public static Image getMoodIcon(int slot) {
        return moodIcons[slot];
    }

    public static int getMoodIconHeight() {
        return moodIcons[0].getHeight();
    }

    /**
     * The icon of the support item on the roster.
     **/
    public static Image getSupportIcon() {
        return supportIcon;
    }
}
