package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The roster's placeholder row while it lists no buddy at all; activating it opens the form to add
 * one.
 */
public final class AddUserItem extends Item2 {

    public AddUserItem(GameScreen parent) {
        super(parent);

        height = Math.max(Fonts.font.getHeight(), IconCache.getBigIconHeight()) + 2;
        width = parent.getAvailableWidth();

        style.background.tiling = 1;
    }

    public final boolean isSelectable() {
        return true;
    }

    public final void paint(Graphics g, boolean highlighted) {
        g.setFont(Fonts.font);

        // Each branch sets both fill and image, as the other roster rows do.
        if (highlighted) {
            style.background.fillColor = 0x0C6E8E;
            style.background.image = ImageCache.getImage(4);
            style.background.paintBackground(g);

            g.setColor(0xFFFFFF);
        }
        else {
            style.background.fillColor = 0xFF000000;
            style.background.image = null;
            style.background.paintBackground(g);

            g.setColor(0x524848);
        }

        g.drawString(Localization.translate("menu.MenuEntryAddUser"),
            left + 2, top + (height - Fonts.font.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
    }
}
