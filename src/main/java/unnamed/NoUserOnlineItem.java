/*
 * Draws a selectable roster row with one localized line saying no user is online. It is as tall as
 * the larger of the font and the big icon plus two pixels, and as wide as the parent's available
 * width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An item which indicates that no users are currently online.
 **/
public final class NoUserOnlineItem extends Item2 {

    public NoUserOnlineItem(GameScreen parent) {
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

        // Both branches set fillColor and image because the style object persists between paints,
        // so a highlighted look would otherwise carry over to the plain one.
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

        g.drawString(
            Localization.translate("main.roster.ItemNameNoUserOnline"),
                    left + 2, top + (height-Fonts.font.getHeight())/2, Graphics.LEFT | Graphics.TOP);
    }
}
