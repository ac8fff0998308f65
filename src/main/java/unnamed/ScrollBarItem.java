package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollBarItem extends Item2 {
    
    /** The painter used for the thumb of the scroll bar. */
    private BackgroundPainter thumbPainter;

    /** Margin around the scroll thumb. */
    private int margin = 0;
    
    /** Offset of the view port from the start of the scroll area. */
    public int scrollOffset;
    
    /** Length of the scroll area. */
    public int scrollExtent;

    public ScrollBarItem(GameScreen parent) {
        super(parent);
        
        thumbPainter = new BackgroundPainter();
        
        style.background.fillColor = 0x56ADC9;
        style.background.tiling = 2;

        thumbPainter.fillColor = 0xCCF0F2;
        thumbPainter.tiling = 2;

        width = 5;
    }
    
    public final boolean isSelectable() {
        return true;
    }

    public final void paint(Graphics g, boolean highlighted) {
        style.background.paintBackground(g);

        g.setColor(style.textColor);

        int x = left + margin;
        int y = top  + margin;
        
        // A zero or negative extent skips the divisions below and fills the whole track.
        if (scrollExtent <= 0) {
            // no scrolling, fill the entire item
            g.setClip(x, y, width - 2*margin, height - 2*margin);
        }
        else {
            // Thumb length is in proportion to the visible part, e.g. height 100, extent 300 and
            // margin 0 give 10000 / 400 = 25; it is never below 1.
            int sliderHeight = Math.max(
                (height*height) / (height + scrollExtent - 2*margin), 1 );
            
            // Offset 0 puts the thumb at the top and offset == extent at the bottom, e.g. 150 *
            // (100 - 25) / 300 = 37.
            y += scrollOffset * (height - sliderHeight) / scrollExtent;

            // The clip limits thumbPainter to the thumb rectangle; it is not reset afterwards.
            g.setClip(x, y, width - 2*margin, sliderHeight);
        }
        
        thumbPainter.paintBackground(g);
    }
    
    public final void setThumbImage(Image image) {
        thumbPainter.image = image;
    }
}
