package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A visual separator between two consecutive items. This separator is a simple
 * line.
 **/
public final class SeparatorItem extends Item2 {

    public SeparatorItem(GameScreen parent) {
        super(parent);
        
        height = 5;
        width = parent.getAvailableWidth();
    }

    public final boolean isSelectable() {
        return false;
    }

    public final void paint(Graphics g, boolean highlighted) {
        g.setColor(0xF1C17B);
        
        g.drawLine(left, top+2, left + width,  top+2);
    }
}
