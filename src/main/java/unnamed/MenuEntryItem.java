/*
 * A menu row with an optional icon and a label. The constructors set its height from the Theme
 * font and the icon, and its width through computeWidth. paint draws the row in one of four colour
 * states, and handleKey reports activation through screen.onItemSelected. actionId and submenu are
 * only stored, for others to read.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuEntryItem extends Item2 {
    public int actionId;
    public String label;
    public boolean selectable;
    public Image icon = null;
    public NavigableScreen submenu;
    private Theme theme;

    /**
     * theme, label and icon must all be set before computeWidth runs, because it reads them.
     */
    public MenuEntryItem(GameScreen gameScreen, int actionId, String label, boolean selectable, NavigableScreen submenu) {
        super(gameScreen);
        this.actionId = actionId;
        this.label = label;
        this.selectable = selectable;
        this.submenu = submenu;
        theme = (Theme) gameScreen.getStyle();
        // The extra 2 leaves one pixel above and below, which matches the centring in paint.
        height = theme.font.getHeight() + 2;
        width = computeWidth();
    }

    /**
     * icon must not be null, because its height is read directly. The row height is the taller of
     * font and icon plus 2, so both can be centred.
     */
    public MenuEntryItem(GameScreen gameScreen, int actionId, String label, boolean selectable, Image icon, NavigableScreen submenu) {
        super(gameScreen);
        this.actionId = actionId;
        this.label = label;
        this.selectable = selectable;
        this.icon = icon;
        this.submenu = submenu;
        theme = (Theme) gameScreen.getStyle();
        height = Math.max(theme.font.getHeight(), icon.getHeight()) + 2;
        width = computeWidth();
    }

    public final boolean isSelectable() {
        return selectable;
    }

    public final void handleKey(int key) {
        // Either key 3 or FIRE passes this entry to screen.onItemSelected.
        if (key == Canvas.KEY_NUM3 || screen.getGameAction(key) == Canvas.FIRE) {
            screen.onItemSelected(this);
        }
    }

    public final void paint(Graphics g, boolean selected) {
        (selected ? theme.focusBackground : theme.normalBackground).paintBackground(g);
        int x = left;
        if (icon != null) {
            g.drawImage(icon, x + 1, top + (height - icon.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
            // The label starts 2 px after the icon; with a 16 px icon it is drawn at left + 19.
            x += icon.getWidth() + 2;
        }
        // Four colours cover focused or not and selectable or not.
        g.setColor(selected ? (selectable ? theme.focusTextColor : theme.focusDisabledTextColor)
                : (selectable ? theme.textColor : theme.disabledTextColor));
        g.setFont(theme.font);
        g.drawString(label, x + 1, top + (height - theme.font.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Width is the label plus 2, plus the icon and 2 more, capped at screen.getAvailableWidth().
     * For example, a 90 px label with a 16 px icon gives 110, and a cap of 100 gives 100.
     */
    private int computeWidth() {
        int w = theme.font.stringWidth(label) + 2;
        if (icon != null) w += icon.getWidth() + 2;
        if (w > screen.getAvailableWidth()) {
            return screen.getAvailableWidth();
        } else {
            return w;
        }
    }
}
