/*
 * Shows a farewell screen with the user's nick over a centred background image, then ends the
 * MIDlet from a timer two seconds after construction. Key presses and item selections are ignored
 * while it waits.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen shown while quitting; closes the MIDlet after two seconds.
 **/
public final class QuitScreen extends BaseCanvas {
    /** The timer scheduled for exiting the MIDlet. */
    private java.util.Timer exitTimer;

    public QuitScreen() {
        super(true);

        final Image background = ImageCache.getImage(8);

        // set the user margin
        Style style = getStyle();
        style.margin[0] = 
            style.margin[2] = 2;
        style.margin[1] = 5;

        style.background.image = background;
        style.background.alignment = Graphics.HCENTER | Graphics.VCENTER;

        // The padding centres the background: a 176-pixel width with a 120-pixel image gives 28 on
        // each side, and Math.max keeps it at zero when the image is larger than the screen.
        style.padding[0]  = style.padding[2]  = Math.max(
            0, (getWidth()  - background.getWidth())  / 2);
        style.padding[1]   = style.padding[3] = Math.max(
            0, (getHeight() - background.getHeight()) / 2);

        // create the exit text block
        TextBlock textBlock = new TextBlock(this);
        textBlock.setColor(0x524848);

        textBlock.addText(Localization.format("main.screens.QuitTitle",
            new Object[] { Account.getNick() }), 1,
                Fonts.titleFont);
        
        textBlock.addText(" ");
        textBlock.addText(Localization.translate("main.screens.QuitText"), 1);

        // add the items to the canvas
        appendItem(new GapItem(this, (getHeight() - textBlock.height)/2));
        appendItem(textBlock);
        
        exitTimer = new java.util.Timer();
        exitTimer.schedule(new java.util.TimerTask() {
            public final void run() {
                ChatApp.getMidlet().notifyDestroyed();
            }
        }, 2 * 1000);
    }

    /**
     * {@inheritDoc}
     **/
    public final void handleKey(int key) {
    }
    
    /**
     * {@inheritDoc}
     **/
    public final void onItemSelected(Item2 item) {
    }
}
