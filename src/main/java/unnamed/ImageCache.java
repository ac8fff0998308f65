package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The skin images, loaded once at start-up and looked up by index:
 * 0 unchecked and 1 checked menu mark, 2 roster title bar, 3 tool bar, 4 highlight bar of
 * the focused row, 5 scroll bar track, 6 scroll bar thumb, 8 background of the full-screen
 * dialogs (welcome, quit, connection error, splash). Index 7 is not used and stays null.
 */
public final class ImageCache {
    /** The resource of each index. */
    private static final String[] paths = {
        "/images/unchecked.png",
        "/images/checked.png",
        "/images/titlebar.png",
        "/images/toolbar.png",
        "/images/highlight.png",
        "/images/scrolltrack.png",
        "/images/scrollthumb.png",
        null,
        "/images/dialog.png",
    };

    private static Image[] images;

    public static void loadImages() {
        images = new Image[paths.length];

        for (int i=0; i<paths.length; i++) {
            if (paths[i] != null) {
                try {
                    images[i] = Image.createImage(paths[i]);
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static Image getImage(int index) {
        return images[index];
    }
}
