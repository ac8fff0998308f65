package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas screen around one ItemList: the list fills the canvas, takes the keys and paints
 * everything, header, footer, scroll bar and popup included. RosterScreen, ChatScreen,
 * SplashScreen and the full-screen notices are built on it.
 */
public abstract class BaseCanvas extends Canvas implements GameScreen {
    public ItemList list;

    /**
     * While false, repaintAll and repaintItem request nothing; setRepaintEnabled(true) repaints
     * the whole canvas once.
     */
    private boolean repaintEnabled = true;

    /**
     * fullScreen hides the title and the command bar, as the toolbar roster, the welcome and the
     * quit screen want. The list style fills the whole canvas (Style's default flag 16).
     */
    public BaseCanvas(boolean fullScreen) {
        setFullScreenMode(fullScreen);
        list = new ItemList(this, getWidth(), getHeight(), new Style());
    }

    public abstract void handleKey(int keyCode);

    /**
     * Called with the item the user activated (FIRE on a selected item).
     */
    public abstract void onItemSelected(Item2 item);

    /** Appends an item to the list. */
    public final void appendItem(Item2 item) {
        list.addItem(item);
    }

    /** Inserts an item at the given list index. */
    public final void insertItemAt(Item2 item, int index) {
        list.insertItemAt(item, index);
    }

    public final Item2 getItem(int index) {
        return list.getItem(index);
    }

    /** Removes the item at the given list index. */
    public final void removeItemAt(int index) {
        list.removeItemAt(index);
    }

    /** Removes the item, if it is in the list. */
    public final void removeItem(Item2 item) {
        list.removeItem(item);
    }

    /** Moves an item; to indexes the list after the item has been taken out. */
    public final void moveItem(int from, int to) {
        list.moveItem(from, to);
    }

    public final void selectIndex(int index) {
        list.selectIndex(index);
    }

    /** The selected item, or null. */
    public final Item2 getSelectedItem() {
        return list.getSelectedItem();
    }

    /** The number of items in the list. */
    public final int getItemCount() {
        return list.getItemCount();
    }

    /** The footer, drawn over the bottom of the list. */
    public final void setFooter(Item2 item) {
        list.setFooter(item);
    }

    /** The header, drawn over the top of the list. */
    public final void setHeader(Item2 item) {
        list.setHeader(item);
    }

    public final void setScrollBar(ScrollBarItem scrollBar) {
        list.setScrollBar(scrollBar);
    }

    public final void setRepaintEnabled(boolean enabled) {
        repaintEnabled = enabled;
        if (enabled) {
            repaint();
        }
    }

    public final Style getStyle() {
        return list.style;
    }

    public final int[] getViewBounds() {
        return list.getViewRect();
    }

    public final int[] getItemBounds() {
        return list.getContentRect();
    }

    public final int getAvailableWidth() {
        return list.getAvailableWidth();
    }

    public final void repaintAll() {
        if (repaintEnabled) {
            repaint();
        }
    }

    public final void repaintItem(Item2 item, boolean value) {
        if (repaintEnabled) {
            repaint(item.left, item.top, item.width, item.height);
        }
    }

    /** Starts ticking the item's refresh (animation) every 200 ms. */
    public final void addAnimatedItem(Item2 item) {
        list.addAnimatedItem(item);
    }

    /** Stops ticking the item's refresh. */
    public final void removeAnimatedItem(Item2 item) {
        list.removeAnimatedItem(item);
    }

    /** Shows the popup over the list; it takes every key until goBack. */
    public final void showPopup(BaseScreen screen) {
        list.setOverlay(screen);
    }

    /**
     * Removes the popup. Screens whose popups are Dialogs' override this with Dialogs.close().
     */
    public void goBack() {
        list.setOverlay(null);
    }

    public void keyPressed(int keyCode) {
        list.handleKey(keyCode);
    }

    protected void sizeChanged(int w, int h) {
        // setFullScreenMode may report the new size before the list exists.
        if (list != null) {
            list.setSize(w, h);
        }
    }

    /**
     * The part of the canvas outside the list box (the padding) gets the list's fill colour.
     */
    protected void paint(Graphics g) {
        BackgroundPainter background = list.style.background;
        if ((background.fillColor & 0xFF000000) == 0) {
            g.setColor(background.fillColor);
            g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        }
        list.paint(g);
    }
}
