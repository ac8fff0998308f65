/*
 * Base for items laid out on a GameScreen. Each item keeps its screen, its bounds and a
 * BackgroundHolder style, and subclasses decide whether it can be selected and how it paints, with
 * or without highlight.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class Item2 {
    public GameScreen screen;
    public int left;
    public int top;
    public int width;
    public int height;
    public BackgroundHolder style;

    public Item2(GameScreen screen) {
        this.screen = screen;
        style = new BackgroundHolder();
    }

    public abstract boolean isSelectable();

    /**
     * Only FIRE is acted on, and it passes this item to screen.onItemSelected. Subclasses may
     * override this.
     */
    public void handleKey(int key) {
        switch (screen.getGameAction(key)) {
            case Canvas.FIRE:
                screen.onItemSelected(this);
                break;

            default:
                break;
        }
    }

    public abstract void paint(Graphics g, boolean highlighted);

    public void refresh() {
    }
}
