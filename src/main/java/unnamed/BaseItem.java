/*
 * Puts an ItemList inside an LCDUI Form as a CustomItem. Sizing, painting, key presses and
 * selection all go to the list, and repaints are clipped to item rectangles. traverse turns the
 * form's focus moves into selection and paging inside the list, and traverseOut resets
 * firstTraverse so the next entry is handled afresh.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;

public abstract class BaseItem extends CustomItem implements GameScreen {
  public ItemList view;
  /**
   * When false, repaintItem and repaintAll do nothing.
   */
  public boolean visible = true;
  /**
   * True from construction and again after traverseOut, until the next traverse call.
   */
  public boolean firstTraverse = true;

  public BaseItem(int x, int y) {
    super(null);
    this.view = new ItemList(this, x, y, new Style());
  }

  public final void appendItem(Item2 item) {
    this.view.addItem(item);
  }

  public final void addItems(Item2[] items) {
    this.view.addItems(items);
  }

  public final void addAnimatedItem(Item2 item) {
    this.view.addAnimatedItem(item);
  }

  public final int getHeight() {
    return this.view.height;
  }

  public final int getWidth() {
    return this.view.width;
  }

  public final int[] getItemBounds() {
    return this.view.getContentRect();
  }

  public final int[] getViewBounds() {
    return this.view.getViewRect();
  }

  public final int getAvailableWidth() {
    return this.view.getAvailableWidth();
  }

  public final Style getStyle() {
    return this.view.style;
  }

  /**
   * Minimum and preferred sizes all equal the list's current size, whatever size the form offers.
   */
  public int getMinContentHeight() {
    return this.getHeight();
  }

  public int getMinContentWidth() {
    return this.getWidth();
  }

  public int getPrefContentHeight(int height) {
    return this.getMinContentHeight();
  }

  public int getPrefContentWidth(int width) {
    return this.getMinContentWidth();
  }

  public abstract void handleKey(int keyCode);

  public void goBack() {
    this.showPopup(null);
  }

  public final void keyPressed(int key) {
    this.view.handleKey(key);
  }

  public final void keyRepeated(int key) {
    this.view.handleKey(key);
  }

  public final void paint(Graphics graphics, int width, int height) {
    this.draw(graphics);
  }

  public final void draw(Graphics graphics) {
    this.view.paint(graphics);
  }

  public final boolean moveSelection(boolean direction) {
    return this.view.moveSelection(direction);
  }

  public final void repaintItem(Item2 item, boolean repaint) {
    if(this.visible && this.view.intersectsView(item)) {
      // Only the item's rectangle is redrawn, and only when this item is visible and the item
      // intersects the list's view.
      this.repaint(item.left, item.top, item.width, item.height);
    }

  }

  public final void repaintAll() {
    if(this.visible) {
      this.repaint();
    }

  }

  public final void removeAnimatedItem(Item2 item) {
    this.view.removeAnimatedItem(item);
  }

  public final void focusItem(int index) {
    this.view.focusItem(index);
  }

  public final void showPopup(BaseScreen view) {
    this.view.setOverlay(view);
  }

  public final void setScrollBar(ScrollBarItem scrollBar) {
    this.view.setScrollBar(scrollBar);
  }

  public final int getItemCount() {
    return this.view.getItemCount();
  }

  /**
   * Returning true keeps focus inside the item, and false lets the form move focus on.
   */
  public boolean traverse(int direction, int width, int height, int[] viewport) {
    if(this.view.overlay != null) {
      // The first traversal after focus enters an overlay is consumed without a key. Later ones
      // pass KEY_NUM2 for up and KEY_NUM8 for other directions to the overlay.
      if(!this.firstTraverse) {
        this.view.handleKey(direction == Canvas.UP?Canvas.KEY_NUM2:Canvas.KEY_NUM8);
      }

      this.firstTraverse = false;
      return true;
    } else {
      this.firstTraverse = false;
      // Up moves the selection back, then tries a page back, and down does the same forward.
      // Either success keeps focus, while left and right go straight to the scroll check.
      if(direction == Canvas.UP) {
        if(this.moveSelection(false) || this.view.scrollPage(false)) {
          return true;
        }
      } else if(direction == Canvas.DOWN && (this.moveSelection(true) || this.view.scrollPage(true))) {
        return true;
      }

      // keep focus unless already scrolled to the edge in the traversal direction
      int scrollPercent;
      // Example: a percent of -1 returns false and lets focus leave, and so do 0 with UP and 100
      // with DOWN. A percent of 50 keeps focus in any direction.
      return (scrollPercent = this.view.getScrollPercent()) != -1 && (scrollPercent != 0 || direction != Canvas.UP) && (scrollPercent != 100 || direction != Canvas.DOWN);
    }
  }

  /**
   * Reset here so the next traversal into this item is treated as the first.
   */
  public void traverseOut() {
    this.firstTraverse = true;
  }

  public abstract void onItemSelected(Item2 item);
}
