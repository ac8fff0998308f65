/*
 * Holds one image and the width TextBlock gives it on a line, which is the image width plus
 * padding on both sides.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageCell {
    public Image image;
    public int width;

    private ImageCell(TextBlock owner) {
        width = 0;
    }

    public ImageCell(TextBlock owner, TextBlockMarker marker) {
        this(owner);
    }
}
