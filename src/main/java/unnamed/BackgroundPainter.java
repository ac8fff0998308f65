package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Paints a background: a fill colour, then an optional image placed by alignment (a Graphics
 * anchor such as HCENTER | VCENTER) and repeated by tiling (0 once, 1 across, 2 down, 3 both).
 * A fillColor with any of the top eight bits set, such as 0xFF000000, fills nothing.
 */
public final class BackgroundPainter {
    public int fillColor = 0xFF000000;
    public Image image;
    public int tiling;
    public int alignment;

    /**
     * Paints the current clip; the image is placed within the clip rectangle, which is the item's
     * bounds when an item paints itself.
     */
    public final void paintBackground(Graphics g) {
        paintArea(g, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
    }

    /**
     * Paints the current clip; the image is placed within the host's whole area, so a partial
     * repaint draws it where the full one did.
     */
    public final void paintInArea(Graphics g, GameScreen host) {
        paintArea(g, 0, 0, host.getWidth(), host.getHeight());
    }

    private void paintArea(Graphics g, int x, int y, int w, int h) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        if ((fillColor & 0xFF000000) == 0) {
            g.setColor(fillColor);
            g.fillRect(clipX, clipY, clipWidth, clipHeight);
        }
        if (image == null) {
            return;
        }
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        int left;
        if ((alignment & Graphics.HCENTER) != 0) {
            left = x + (w - imageWidth) / 2;
        } else if ((alignment & Graphics.RIGHT) != 0) {
            left = x + w - imageWidth;
        } else {
            left = x;
        }
        int top;
        if ((alignment & Graphics.VCENTER) != 0) {
            top = y + (h - imageHeight) / 2;
        } else if ((alignment & Graphics.BOTTOM) != 0) {
            top = y + h - imageHeight;
        } else {
            top = y;
        }
        int right = left + imageWidth;
        int bottom = top + imageHeight;
        // Tiling repeats the image from the area's edge to the end of the clip; the first tile
        // drawn is the one holding the clip's left or top edge.
        if ((tiling & 1) != 0) {
            left = x;
            if (clipX > x) {
                left += (clipX - x) / imageWidth * imageWidth;
            }
            right = clipX + clipWidth;
        }
        if ((tiling & 2) != 0) {
            top = y;
            if (clipY > y) {
                top += (clipY - y) / imageHeight * imageHeight;
            }
            bottom = clipY + clipHeight;
        }
        for (int ty = top; ty < bottom; ty += imageHeight) {
            for (int tx = left; tx < right; tx += imageWidth) {
                g.drawImage(image, tx, ty, Graphics.LEFT | Graphics.TOP);
            }
        }
    }
}
