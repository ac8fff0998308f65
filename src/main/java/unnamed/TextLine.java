package unnamed;

import java.util.Vector;

/**
 * One line of a TextBlock: its TextCell and ImageCell runs, their total width, the height of the
 * tallest, the alignment (0 left, 1 centre, 2 right) and whether the line takes no more cells.
 */
public final class TextLine {
    public int align;
    public int width;
    public int height;
    public boolean full;
    public Vector cells = new Vector();

    public TextLine(TextBlock owner, TextBlockMarker marker) {
    }
}
