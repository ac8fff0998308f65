/*
 * Lays out text and images as a non-selectable item. Content is broken into TextLine rows of
 * TextCell and ImageCell cells, wrapped to the screen's available width, and painted row by row.
 * The block's width tracks its widest row, and its height is the sum of row heights, which
 * ensureLineHeight keeps as rows grow. Each add call repaints the whole screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextBlock extends Item2 {
    /**
     * TextLine rows in paint order; new cells go on the last row unless it is full.
     */
    private Vector lines = new Vector();

    public TextBlock(GameScreen screen) {
        super(screen);
        // style.textColor is the default text colour for the shorter addText overloads. setColor
        // changes it.
        style.textColor = 0;
    }

    public TextBlock(GameScreen screen, String s) {
        super(screen);
        style.textColor = 0;
        addText(s);
    }

    public final boolean isSelectable() {
        return false;
    }

    public final void paint(Graphics g, boolean highlighted) {
        style.background.paintBackground(g);
        int y = top;
        for (int i = 0; i < lines.size(); i++) {
            TextLine line = (TextLine) lines.elementAt(i);
            int x = left;
            // align 1 centres the row and 2 right-aligns it; any other value leaves it at the
            // left. Example: block width 100 and row width 60 give an offset of 20 when centred
            // and 40 when right-aligned.
            if (line.align == 1) {
                x += (width - line.width) / 2;
            }
            else if (line.align == 2) {
                x += width - line.width;
            }
            for (int j = 0; j < line.cells.size(); j++) {
                Object o = line.cells.elementAt(j);
                if (o instanceof TextCell) {
                    TextCell cell = (TextCell) o;
                    g.setFont(cell.font);
                    g.setColor(cell.color);
                    // Cells are centred vertically in the row: a font height of 12 in a row of
                    // height 16 starts 2 pixels down.
                    g.drawString(cell.text, x, y + ((line.height - cell.font.getHeight()) / 2), Graphics.LEFT | Graphics.TOP);
                    x += cell.width;
                }
                else if (o instanceof ImageCell) {
                    ImageCell cell = (ImageCell) o;
                    // Images are centred inside their padded cell width as well as vertically.
                    g.drawImage(cell.image, x + ((cell.width - cell.image.getWidth()) / 2), y + ((line.height - cell.image.getHeight()) / 2), Graphics.LEFT | Graphics.TOP);
                    x += cell.width;
                }
            }
            y += line.height;
        }
    }

    /**
     * The image joins the last row unless that row is full or the image's own width does not fit
     * the room left; padding is not part of that test. Example: room 20, image 16 wide with
     * padding 4, so it joins and adds 24. align applies only when a new row starts, and singleLine
     * closes the row after the image.
     */
    public final void addImage(Image image, int padding, int align, boolean singleLine) {
        int totalWidth = screen.getAvailableWidth();
        TextLine line = (lines.size() > 0) ? (TextLine) lines.lastElement() : null;
        if ((line == null) || line.full || (image.getWidth() > (totalWidth - line.width))) {
            line = new TextLine(this, null);
            line.align = align;
            lines.addElement(line);
        }
        ImageCell cell = new ImageCell(this, null);
        cell.image = image;
        cell.width = image.getWidth() + (2 * padding);
        ensureLineHeight(line, image.getHeight() + (2 * padding));
        line.width += cell.width;
        line.cells.addElement(cell);
        if (singleLine) {
            line.full = true;
        }
        if (line.width > width) {
            width = line.width;
        }
        screen.repaintAll();
    }

    /**
     * The shorter overloads use the default font, style.textColor and endLine true, so each call
     * ends its row.
     */
    public final void addText(String s) {
        addText(s, 0, Fonts.defaultFont, style.textColor, true);
    }

    public final void addText(String s, int align) {
        addText(s, align, Fonts.defaultFont, style.textColor, true);
    }

    public final void addText(String s, int align, Font font) {
        addText(s, align, font, style.textColor, true);
    }

    /**
     * The string is split on newlines, and every piece except the last ends its line. endLine only
     * decides whether later content starts a new line.
     */
    public final void addText(String s, int align, Font font, int color, boolean endLine) {
        String[] items = StringUtil.split(s, "\n");
        for (int j = 0; j < items.length; j++) {
            // Example: "a\nb" with endLine false lays out "a" with endLine true and "b" with
            // false, so content added later joins the row of "b".
            layoutText(items[j], align, font, color, (j == (items.length - 1)) ? endLine : true);
        }
        screen.repaintAll();
    }

    /**
     * If the rest fits in the room left on the last open row, it becomes one cell there. Otherwise
     * a prefix is cut off, the row is marked full, and the loop continues on a new row. The cut
     * falls at the last space that fits, and that space is dropped; failing that, it falls at a
     * later break that fits a whole row, or mid-word.
     */
    private void layoutText(String s, int align, Font font, int color, boolean endLine) {
        int totalWidth = screen.getAvailableWidth();
        TextLine line = (lines.size() > 0) ? (TextLine) lines.lastElement() : null;
        String rest = s;
        while (rest.length() > 0) {
            if ((line == null) || line.full) {
                line = new TextLine(this, null);
                line.align = align;
                lines.addElement(line);
            }
            TextCell cell = new TextCell(this, null);
            cell.color = color;
            cell.font = font;
            int measured;
            int lastPos = 0;
            boolean moveBack = false;
            // Example: with 30 pixels of room, 6 pixels per character and rest "ab cdefg", the
            // scan stops after "e" with lastPos 2. The cell is "ab", the space is skipped and
            // "cdefg" goes to the next row.
            if ((measured = font.stringWidth(rest)) > (totalWidth - line.width)) {
                int i = 0;
                measured = 0;
                while (measured <= (totalWidth - line.width)) {
                    String ch = rest.substring(i, i + 1);
                    measured += font.stringWidth(ch);
                    if (ch.equals(" ")) {
                        lastPos = i;
                    }
                    else if (ch.equals("\n")) {
                        lastPos = i;
                        break;
                    }
                    i++;
                    if (i == rest.length()) {
                        break;
                    }
                }
                // No space was found before the overflow, so measuring continues up to the full
                // width. If a break appears, the piece goes onto a fresh line. A line already over
                // the width measured nothing above, so this starts at the first character.
                if (lastPos == 0) {
                    int j = Math.max(0, i - 1);
                    while (true) {
                        if (measured <= totalWidth) {
                            String ch = rest.substring(j, j + 1);
                            measured += font.stringWidth(ch);
                            if (ch.equals(" ")) {
                                lastPos = j;
                            }
                            else if (ch.equals("\n")) {
                                lastPos = j;
                                break;
                            }
                            j++;
                            if (j == rest.length()) {
                                lastPos = j;
                                break;
                            }
                        }
                        else {
                            break;
                        }
                    }
                    if (lastPos > 0) {
                        line = new TextLine(this, null);
                        line.align = align;
                        lines.addElement(line);
                        // When the scan ran to the end of rest, lastPos equals its length and
                        // nothing is skipped; otherwise the break character at lastPos is dropped.
                        if (lastPos < rest.length()) {
                            moveBack = true;
                        }
                    }
                }
                else {
                    moveBack = true;
                }
                // Reached when neither scan found a break: the word is cut after i-1 characters,
                // at least one, so every pass shortens rest and the loop ends.
                if (lastPos == 0) {
                    lastPos = Math.max(1, i - 1);
                }
                cell.text = rest.substring(0, lastPos);
                cell.width = font.stringWidth(cell.text);
                line.full = true;
                rest = rest.substring(moveBack ? (lastPos + 1) : lastPos);
            }
            else {
                cell.text = rest;
                cell.width = measured;
                rest = "";
            }
            // Row height grows to the tallest font or image in the row; ensureLineHeight also adds
            // that growth to the block's height.
            ensureLineHeight(line, font.getHeight());
            line.width += cell.width;
            line.cells.addElement(cell);
            if (line.width > width) {
                width = line.width;
            }
        }
        // With endLine false the last row stays open, so the next addText or addImage continues on
        // it.
        if (endLine) {
            line.full = true;
        }
    }

    /**
     * Resets the size but keeps style.textColor; it repaints only when asked.
     */
    public final void clear(boolean alsoRepaint) {
        lines.removeAllElements();
        height = 0;
        width = 0;
        if (alsoRepaint) {
            screen.repaintAll();
        }
    }

    /**
     * Affects only text added later through the shorter overloads; existing cells keep their
     * colour.
     */
    public final void setColor(int color) {
        style.textColor = color;
    }

    /**
     * Example: raising a row from 12 to 16 adds 4 to the block's height; a smaller value changes
     * nothing.
     */
    private void ensureLineHeight(TextLine line, int height) {
        if (line.height < height) {
            this.height += height - line.height;
            line.height = height;
        }
    }
}
