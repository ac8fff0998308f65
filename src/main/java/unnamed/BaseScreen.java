/*
 * Holds a parent GameScreen and an ItemList. Content, selection, paging and overlays go to the
 * list, while repaint requests and the game-action lookup pass up to the parent. setParent moves
 * the screen under a new parent and resizes the list to it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen nested in a GameScreen. Size and key mapping come from the parent, and drawing and
 * selection go through its own ItemList.
 */
public abstract class BaseScreen implements GameScreen {
  public GameScreen parent;
  public ItemList view;
  public boolean visible = true;
  public boolean useOwnView;

  public BaseScreen(GameScreen parent, boolean flag) {
    // The parent is set before the ItemList is built because getWidth and getHeight read it.
    this.parent = parent;
    this.useOwnView = flag;
    this.view = new ItemList(this, this.getWidth(), this.getHeight(), new RosterStyle(flag));
  }

  public BaseScreen(GameScreen parent, Style style) {
    this.parent = parent;
    // Bit 16 of layout chooses whether this screen uses its own view rectangles.
    this.useOwnView = (style.layout & 16) > 1;
    this.view = new ItemList(this, this.getWidth(), this.getHeight(), style);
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

  public final Item2 getSelectedItem() {
    return this.view.getSelectedItem();
  }

  public final int getGameAction(int keyCode) {
    return this.parent.getGameAction(keyCode);
  }

  public final int getHeight() {
    return this.parent.getHeight();
  }

  public final int getWidth() {
    return this.parent.getWidth();
  }

  public final int[] getItemBounds() {
    // Without its own view, the screen reports the parent's rectangles.
    return this.useOwnView?this.view.getContentRect():this.parent.getItemBounds();
  }

  public final int[] getViewBounds() {
    return this.useOwnView?this.view.getViewRect():this.parent.getViewBounds();
  }

  public final int getAvailableWidth() {
    return this.view.getAvailableWidth();
  }

  public final Style getStyle() {
    return this.view.style;
  }

  public abstract void handleKey(int keyCode);

  public void goBack() {
    this.showPopup(null);
  }

  /**
   * Keys passed here go to the list, unlike handleKey, which each subclass defines.
   */
  public void handleInput(int keyCode) {
    this.view.handleKey(keyCode);
  }

  public final boolean moveSelection(boolean direction) {
    return this.view.moveSelection(direction);
  }

  public void onActivate() {
  }

  public final void draw(Graphics g) {
    this.view.paint(g);
  }

  public final void repaintItem(Item2 newItem, boolean flag) {
    // && binds tighter than ||, so an item whose screen is a BaseScreen is always forwarded, even
    // when this screen is hidden or the item lies outside the view.
    if(this.visible && this.view.intersectsView(newItem) || newItem.screen instanceof BaseScreen) {
      this.parent.repaintItem(newItem, flag);
    }

  }

  public final void repaintAll() {
    if(this.visible) {
      this.parent.repaintAll();
    }

  }

  public final void removeAnimatedItem(Item2 newItem) {
    this.view.removeAnimatedItem(newItem);
  }

  public final void scrollPage(boolean direction) {
    this.view.scrollPage(direction);
  }

  public final void selectIndex(int index) {
    this.view.selectIndex(index);
  }

  public final void setParent(GameScreen newParent) {
    // Attaching to the same parent again changes nothing. A new parent also resizes the list to
    // its size.
    if(!this.parent.equals(newParent)) {
      this.parent = newParent;
      this.view.setSize(newParent.getWidth(), newParent.getHeight());
    }
  }

  public final void showPopup(BaseScreen view) {
    this.view.setOverlay(view);
  }

  public final int getItemCount() {
    return this.view.getItemCount();
  }

  public abstract void onItemSelected(Item2 item);
}
