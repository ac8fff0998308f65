package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One image within a TextLine. Its width includes padding on both sides, as set by
 * TextBlock.addImage.
 */
public final class ImageCell {
    public Image image;
    public int width;

    private ImageCell(TextBlock p) {
        width = 0;
    }

    public ImageCell(TextBlock textblock, TextBlockMarker q) {
        this(textblock);
    }
}
