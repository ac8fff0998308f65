/*
 * A non-selectable header row for the roster. It paints a tiled background image, the contact's
 * status icon, the app and roster title, and the contact's mood icon after the title when there is
 * room.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RosterTitleItem extends Item2 {
    private Contact2 contact;

    public RosterTitleItem(GameScreen gameScreen, Contact2 contact) {
        super(gameScreen);
        // At least 16 px plus 2, or taller if the bold font needs more.
        height = Math.max(16, Fonts.boldFont.getHeight()) + 2;
        width = gameScreen.getWidth();
        this.contact = contact;

        // standard style
        style.background.fillColor = 11461357;
        style.background.image = ImageCache.getImage(2);
        style.background.alignment = Graphics.LEFT | Graphics.BOTTOM;
        style.background.tiling = 1;
    }

    public final void redraw() {
        screen.repaintItem(this, false);
    }

    public final boolean isSelectable() {
        return false;
    }

    public final void paint(Graphics g, boolean selected) {
        style.background.paintBackground(g);
        g.setFont(Fonts.boldFont);
        g.setColor(5392456);
        g.drawImage(IconCache.getBigIcon(contact.status), 1, top + (height - IconCache.getBigIconHeight()) / 2, Graphics.LEFT | Graphics.TOP);
        String text = Localization.translate("main.Title") + " - " + Localization.translate("main.roster.Title");
        int w = Fonts.boldFont.stringWidth(text);
        // The big icon's height is also used as its width here and in the fit test. With width 176
        // and icon height 16, the full title is kept only if it is at most 156 px wide.
        int offset = 1 + (IconCache.getBigIconHeight() + 2);
        // fall back to the short title if the full one does not fit
        if (width - IconCache.getBigIconHeight() - 4 < w) {
            text = Localization.translate("main.roster.Title");
            w = Fonts.boldFont.stringWidth(text);
        }
        g.drawString(text, offset, top + (height - Fonts.boldFont.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
        offset += w + 2;
        // offset is now the title's end plus 2; the mood icon is skipped if it would reach the
        // right edge.
        if (offset + IconCache.getMoodIconHeight() >= width) return;
        // contact must be a ContactEntry; a slot of 0 draws no mood icon.
        int slot = ((ContactEntry) contact).slot;
        if (slot != 0) {
            g.drawImage(IconCache.getMoodIcon(slot), offset, top + (height - IconCache.getMoodIconHeight()) / 2, Graphics.LEFT | Graphics.TOP);
        }
    }
}
