/*
 * Holds one run of text with its font, colour and measured pixel width, as TextBlock lays it out
 * on a row.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class TextCell {
    public String text;
    public Font font;
    public int color;
    public int width;

    private TextCell(TextBlock owner) {
        color = 0;
        width = 0;
    }

    public TextCell(TextBlock owner, TextBlockMarker marker) {
        this(owner);
    }
}
