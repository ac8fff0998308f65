/*
 * Lays out, scrolls and paints a vertical list of Item2 entries inside a box on the host
 * GameScreen, with an optional header, footer, scroll bar and an overlay screen that takes every
 * key. layout() turns the Style and host bounds into the box and the viewport inside it, and items
 * are stacked from the viewport top minus scrollOffset. Inserts, removals, moves and key handling
 * keep selectedIndex, focusIndex and scrollOffset in step, and ask the host to repaint once
 * painted is set. paint() redraws everything on its first call or for a full-area clip, and
 * otherwise redraws only what meets the clip.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ItemList {
   public GameScreen host;
   public Vector items = new Vector();
   public Item2 header = null;
   public Item2 footer = null;
   public BaseScreen overlay = null;
   public ScrollBarItem scrollBar = null;
   public int width;
   public int height;
   /**
    * Items that the 200 ms timer refreshes while they lie in the viewport; adding the same item
    * twice stores it twice.
    */
   public Vector animatedItems = new Vector();
   /**
    * Created with the first animated item and cancelled when the last one is removed.
    */
   public Timer animTimer;
   /**
    * Pixels the content has scrolled up; each item's top is the viewport top plus the heights
    * above it minus this value.
    */
   public int scrollOffset = 0;
   /**
    * contentX and contentY are the viewport's offset inside the box: past the left margin, and
    * past the header plus the top margin.
    */
   public int contentX = 0;
   public int contentY = 0;
   public int viewportHeight = 0;
   public int viewportWidth = 0;
   public int totalItemHeight = 0;
   /**
    * Widest item added, capped at getAvailableWidth(); layout() shrinks the box to fit it.
    */
   public int contentWidth = 0;
   public Style style;
   public int left;
   public int top;
   public int boxWidth;
   public int boxHeight;
   /**
    * -1 means no item is selected.
    */
   public int selectedIndex = -1;
   /**
    * Index last passed to scrollToIndex; scrollPage starts its search from here.
    */
   public int focusIndex = 0;
   /**
    * Set by the first full paint; until then, mutators change state without asking the host to
    * repaint.
    */
   public boolean painted = false;

   public ItemList(GameScreen host, int width, int height, Style style) {
      this.host = host;
      this.height = height;
      this.width = width;
      this.style = style;
   }

   private void appendItemInternal(Item2 item, boolean relayout) {
      this.insertItemInternal(item, -1, relayout, false);
   }

   /**
    * An index of -1 appends. The new top is placed after all existing items, which is exact for an
    * append; after a mid-list insert, the next full paint reassigns every top.
    */
   private void insertItemInternal(Item2 item, int index, boolean relayout, boolean select) {
      if(index >= 0) {
         this.items.insertElementAt(item, index);
      } else {
         this.items.addElement(item);
      }

      item.left = this.left + this.contentX;
      item.top = this.top + this.contentY + this.totalItemHeight - this.scrollOffset;
      this.totalItemHeight += item.height;
      this.updateContentWidth(item.width);
      // select forces the selection onto index. Otherwise the first selectable item added takes
      // the selection, and an insert at or before the selected index shifts it, e.g. selected 3
      // plus an insert at 2 gives 4.
      if(select) {
         this.selectedIndex = index;
      } else if(item.isSelectable() && this.selectedIndex == -1) {
         this.selectedIndex = index == -1?this.getItemCount() - 1:index;
      } else if(index >= 0 && this.selectedIndex >= index && this.selectedIndex < this.getItemCount() - 1) {
         ++this.selectedIndex;
      }

      // Layout has to run again because the box size depends on contentWidth and totalItemHeight.
      if(relayout) {
         this.layout();
         if(this.painted) {
            this.host.repaintAll();
         }
      }

   }

   public final void addItem(Item2 item) {
      this.appendItemInternal(item, true);
   }

   public final void insertItemAt(Item2 item, int index) {
      this.insertItemInternal(item, index, true, false);
   }

   /**
    * Only the last item triggers layout and repaint, so a batch costs one relayout; an empty array
    * triggers neither.
    */
   public final void addItems(Item2[] newItems) {
      for(int index = 0; index < newItems.length; ++index) {
         this.appendItemInternal(newItems[index], index == newItems.length - 1);
      }

   }

   public final void addAnimatedItem(Item2 item) {
      this.animatedItems.addElement(item);
      if(this.animTimer == null) {
         this.animTimer = new Timer();
         // First run 200 ms after creation, then every 200 ms at a fixed rate.
         this.animTimer.scheduleAtFixedRate(new AnimationTask(this), 200L, 200L);
      }

   }

   public final Item2 getItem(int index) {
      return (Item2)this.items.elementAt(index);
   }

   public final int[] getContentRect() {
      return new int[]{this.contentX, this.contentY, this.viewportWidth, this.viewportHeight};
   }

   public final int[] getViewRect() {
      return new int[]{this.left, this.top, this.boxWidth, this.boxHeight};
   }

   public final int getAvailableWidth() {
      // Indices 0 and 2 of padding and margin are the left and right sides, as layout() uses them.
      return this.width - this.style.padding[0] - this.style.padding[2] - this.style.margin[0] - this.style.margin[2] - (this.scrollBar != null?this.scrollBar.width:0);
   }

   public final Item2 getSelectedItem() {
      return this.selectedIndex != -1?this.getItem(this.selectedIndex):null;
   }

   public final int getScrollPercent() {
      // Returns -1 when all items fit and 0 at the top. Otherwise it returns how far down the
      // viewport's bottom edge reaches, as a percentage, e.g. viewport 100, total 400 and offset
      // 100 give 200 * 100 / 400 = 50.
      return this.viewportHeight >= this.totalItemHeight?-1:(this.scrollOffset == 0?0:(this.viewportHeight + this.scrollOffset) * 100 / this.totalItemHeight);
   }

   /**
    * Only full vertical containment counts, so a partly shown item is not visible; horizontal
    * position is ignored.
    */
   private boolean isItemVisible(Item2 item) {
      return item.top >= this.top + this.contentY && item.top + item.height <= this.top + this.contentY + this.viewportHeight;
   }

   /**
    * On each axis the item overlaps if its start lies in the range (both ends inclusive), its end
    * lies in it, or it spans it. For example, an item at x 10..30 meets the range 0..10, because
    * 10 <= 0 + 10.
    */
   private static boolean intersects(Item2 item, int x, int y, int w, int h) {
      int itemLeft = item.left;
      int itemRight = itemLeft + item.width;
      int itemTop = item.top;
      int itemBottom = itemTop + item.height;
      return (itemLeft >= x && itemLeft <= x + w || itemRight > x && itemRight <= x + w || itemLeft < x && itemRight > x + w)
            && (itemTop >= y && itemTop <= y + h || itemBottom > y && itemBottom <= y + h || itemTop < y && itemBottom > y + h);
   }

   public final boolean intersectsView(Item2 item) {
      return intersects(item, this.left, this.top, this.boxWidth, this.boxHeight);
   }

   public final void handleKey(int keyCode) {
      if(this.overlay != null) {
         this.overlay.handleInput(keyCode);
      } else {
         if(this.selectedIndex != -1) {
            ((Item2)this.items.elementAt(this.selectedIndex)).handleKey(keyCode);
         }

         // The selected item sees the key first, and the same key is still used for navigation
         // below.
         switch(this.host.getGameAction(keyCode)) {
         // DOWN and UP scroll a page when there is no further selectable item.
         case Canvas.LEFT:
            this.moveSelection(false);
            break;
         case Canvas.RIGHT:
            this.moveSelection(true);
            break;
         case Canvas.DOWN:
            if(!this.moveSelection(true)) {
               this.scrollPage(true);
            }
            break;
         case Canvas.FIRE:
            // FIRE goes on to the host only when nothing is selected
            if(this.selectedIndex != -1) {
               break;
            }
         default:
            this.host.handleKey(keyCode);
            break;
         case Canvas.UP:
            if(!this.moveSelection(false)) {
               this.scrollPage(false);
            }
         }

      }
   }

   /**
    * A partial repaint when the list is already painted and the clip is smaller than the whole
    * width by height area; otherwise a full repaint that repositions every part.
    */
   public final void paint(Graphics g) {
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();
      Item2 item;
      int y;
      if(this.painted && (clipX != 0 || clipY != 0 || clipWidth != this.width || clipHeight != this.height)) {
         // partial repaint limited to the requested clip
         if(clipX < this.left) {
            clipX = this.left;
         }

         if(clipY < this.top) {
            clipY = this.top;
         }

         if(clipWidth > this.left - clipX + this.boxWidth) {
            clipWidth = this.left - clipX + this.boxWidth;
         }

         if(clipHeight > this.top - clipY + this.boxHeight) {
            clipHeight = this.top - clipY + this.boxHeight;
         }

         g.setClip(clipX, clipY, clipWidth, clipHeight);
         this.style.background.paintInArea(g, this.host);

         // Items are drawn at the positions stored by the last full paint; this path does not
         // recompute them.
         for(int index = 0; index < this.items.size(); ++index) {
            if(intersects(item = this.getItem(index), clipX, clipY, clipWidth, clipHeight)) {
               this.clipToView(g, item, clipX, clipY, clipWidth, clipHeight);
               item.paint(g, this.selectedIndex == index);
            }
         }

         if(this.header != null && intersects(this.header, clipX, clipY, clipWidth, clipHeight)) {
            // Unlike the footer and scroll bar, the header is clipped only to its own bounds.
            g.setClip(this.header.left, this.header.top, this.header.width, this.header.height);
            this.header.paint(g, false);
         }

         if(this.footer != null && intersects(this.footer, clipX, clipY, clipWidth, clipHeight)) {
            clipItem(g, this.footer, clipX, clipY, clipWidth, clipHeight);
            this.footer.paint(g, false);
         }

         if(this.scrollBar != null && intersects(this.scrollBar, clipX, clipY, clipWidth, clipHeight)) {
            clipItem(g, this.scrollBar, clipX, clipY, clipWidth, clipHeight);
            this.scrollBar.paint(g, false);
         }

         if(this.overlay != null) {
            g.setClip(0, 0, this.width, this.height);
            this.overlay.draw(g);
         }
      } else {
         // full repaint: lays out all items again
         this.painted = true;
         // When all items fit, any leftover offset is dropped so the list starts at the top.
         if(this.totalItemHeight < this.viewportHeight) {
            this.scrollOffset = 0;
         }

         g.setClip(this.left, this.top, this.boxWidth, this.boxHeight);
         this.style.background.paintInArea(g, this.host);
         if(this.style.background.fillColor != this.style.color) {
            g.setColor(this.style.color);
            g.drawRect(this.left, this.top, this.boxWidth - 1, this.boxHeight - 1);
         }

         // Each item goes directly under the previous one. Every item gets a position, even
         // off-screen, and scrolling and the partial path read those positions.
         y = this.top + this.contentY - this.scrollOffset;

         for(int index = 0; index < this.items.size(); ++index) {
            (item = this.getItem(index)).top = y;
            item.left = this.left + this.contentX;
            item.width = this.viewportWidth;
            if(intersects(item, this.left + this.contentX, this.top + this.contentY, this.viewportWidth, this.viewportHeight)) {
               // Clipping to the viewport within the box keeps scrolled items off the header,
               // footer and margins.
               this.clipToView(g, item, this.left, this.top, this.boxWidth, this.boxHeight);
               item.paint(g, this.selectedIndex == index);
            }

            y += item.height;
         }

         if(this.header != null) {
            // The header sits at the box top and the footer at the box bottom, both at full box
            // width, and both are drawn after the items so they cover them.
            this.header.top = this.top;
            this.header.left = this.left;
            this.header.width = this.boxWidth;
            clipItem(g, this.header, this.left, this.top, this.boxWidth, this.boxHeight);
            this.header.paint(g, false);
         }

         if(this.footer != null) {
            this.footer.top = this.top + this.boxHeight - this.footer.height;
            this.footer.left = this.left;
            this.footer.width = this.boxWidth;
            clipItem(g, this.footer, this.left, this.top, this.boxWidth, this.boxHeight);
            this.footer.paint(g, false);
         }

         if(this.scrollBar != null) {
            // The scroll bar stands just right of the viewport, at viewport height. It gets the
            // range the content can scroll and the current offset.
            this.scrollBar.left = this.left + this.contentX + this.viewportWidth;
            this.scrollBar.top = this.top + this.contentY;
            this.scrollBar.height = this.viewportHeight;
            this.scrollBar.scrollExtent = this.totalItemHeight - this.viewportHeight;
            this.scrollBar.scrollOffset = this.scrollOffset;
            clipItem(g, this.scrollBar, this.left, this.top, this.boxWidth, this.boxHeight);
            this.scrollBar.paint(g, false);
         }

         // The one-pixel shadow lies just outside the box. It is drawn only when the box does not
         // fill the area and the right and bottom padding leave room for it.
         if((this.style.layout & 16) == 0 && this.style.padding[2] > 0 && this.style.padding[3] > 0) {
            // translucent shadow along the bottom and right edges
            try {
               // An exception from these calls ends only the shadow; the catch swallows it and
               // painting goes on.
               int shadowColor = 1077097267;
               int[] line = new int[this.boxWidth];

               int i;
               for(i = 0; i < line.length; ++i) {
                  line[i] = shadowColor;
               }

               g.setClip(this.left + 1, this.top + this.boxHeight, this.boxWidth, 1);
               g.drawRGB(line, 0, 1, this.left + 1, this.top + this.boxHeight, this.boxWidth, 1, true);
               line = new int[this.boxHeight];

               for(i = 0; i < line.length; ++i) {
                  line[i] = shadowColor;
               }

               g.setClip(this.left + this.boxWidth, this.top + 1, 1, this.boxHeight);
               g.drawRGB(line, 0, 1, this.left + this.boxWidth, this.top + 1, 1, this.boxHeight, true);
            } catch (Exception e) {
            }
         }

         // If the selection is not the focus item, this scrolls to it; since painted is now set,
         // that asks the host for another full repaint.
         this.scrollToSelected();
         if(this.overlay != null) {
            g.setClip(0, 0, this.width, this.height);
            this.overlay.draw(g);
         }
      }

   }

   /**
    * The selection is adjusted as if the item were only removed, and its height is taken off
    * because insertItemInternal adds it back. For example, with selection 5, moving 2 to 7 leaves
    * selection 4, still the same item.
    */
   public final void moveItem(int from, int to) {
      boolean wasSelected;
      if(!(wasSelected = this.selectedIndex == from) && this.selectedIndex > from && this.selectedIndex >= 0) {
         --this.selectedIndex;
      }

      Item2 item = this.getItem(from);
      this.totalItemHeight -= item.height;
      this.items.removeElementAt(from);
      this.insertItemInternal(item, to, true, wasSelected);
   }

   /**
    * forward searches below the selection and backward above it; with wrap, a second pass restarts
    * from the other end if the first found nothing. Returns true only if a different item ends up
    * selected, so wrapping back onto the same lone selectable item returns false.
    */
   private boolean moveSelectionCore(boolean forward, boolean wrap, boolean notify) {
      int previous = this.selectedIndex;
      boolean notifyPrevious = notify;
      int pass;
      int index;
      Item2 item;
      if(forward) {
         for(pass = 0; pass <= (wrap?1:0) && previous == this.selectedIndex; ++pass) {
            index = pass == 0?this.selectedIndex + 1:0;

            while(index < this.items.size()) {
               if((item = this.getItem(index)).isSelectable()) {
                  this.selectedIndex = index;
                  // The first forward pass aligns the item's bottom with the viewport bottom; the
                  // wrap pass jumps to the start and aligns the item's top.
                  if(!this.scrollToIndex(index, item, forward && pass == 0, true)) {
                     if(this.painted && notify) {
                        this.host.repaintItem(item, false);
                     }
                  } else {
                     // A scroll has already requested a full repaint, so the old item is not
                     // repainted separately. Scrolling repaints even when notify is false.
                     notifyPrevious = false;
                  }
                  break;
               }

               ++index;
            }
         }
      } else {
         for(pass = 0; pass <= (wrap?1:0) && previous == this.selectedIndex; ++pass) {
            // From -1 the first pass starts at -2 and finds nothing, so only the wrap pass, from
            // the last item, can select.
            index = (pass == 0?this.selectedIndex:this.getItemCount()) - 1;

            while(index > -1) {
               if((item = this.getItem(index)).isSelectable()) {
                  this.selectedIndex = index;
                  if(!this.scrollToIndex(index, item, forward || pass == 1, true)) {
                     if(this.painted && notify) {
                        this.host.repaintItem(item, false);
                     }
                  } else {
                     notifyPrevious = false;
                  }
                  break;
               }

               --index;
            }
         }
      }

      if(previous != this.selectedIndex) {
         if(previous != -1 && notifyPrevious && this.painted) {
            this.host.repaintItem(this.getItem(previous), false);
         }

         return true;
      } else {
         return false;
      }
   }

   public final boolean moveSelection(boolean forward) {
      return this.moveSelectionCore(forward, true, true);
   }

   /**
    * Scans from focusIndex for the first item not fully visible. A later item is brought into view
    * by scrollToIndex; if the focus item itself overhangs, the list moves by at most one viewport.
    * Returns false for an empty list, or when nothing from the focus item on needs scrolling.
    */
   public final boolean scrollPage(boolean forward) {
      if(this.getItemCount() > 0) {
         if(forward) {
            for(int index = this.focusIndex; index < this.items.size(); ++index) {
               Item2 item;
               if(!this.isItemVisible(item = this.getItem(index))) {
                  if(index != this.focusIndex) {
                     return this.scrollToIndex(index, item, forward, true);
                  }

                  int bottom;
                  // A focus item cut off only at its top fails this test, and the scan moves on.
                  if((bottom = item.top + item.height - this.contentY - this.top) > this.viewportHeight) {
                     // e.g. a viewport of 100 and an item bottom 250 below the viewport top scroll
                     // by min(100, 150) = 100.
                     this.scrollOffset += Math.min(this.viewportHeight, bottom - this.viewportHeight);
                     if(this.painted) {
                        this.host.repaintAll();
                     }

                     return true;
                  }
               }
            }
         } else {
            for(int index = this.focusIndex; index >= 0; --index) {
               Item2 item;
               if(!this.isItemVisible(item = this.getItem(index))) {
                  if(index != this.focusIndex) {
                     return this.scrollToIndex(index, item, forward, true);
                  }

                  if(item.top - this.contentY - this.top < 0) {
                     this.scrollOffset += Math.max(-this.viewportHeight, item.top - this.contentY - this.top);
                     if(this.painted) {
                        this.host.repaintAll();
                     }

                     return true;
                  }
               }
            }
         }
      }

      return false;
   }

   /**
    * Records index as focusIndex in any case, and scrolls only when the item is not fully visible.
    * With alignBottom and an item shorter than the viewport, the item's bottom meets the viewport
    * bottom, e.g. viewport 100 and an item bottom at 130 add 30 to the offset. Otherwise the
    * item's top goes to the viewport top. Returns true when it scrolled, which callers take to
    * mean a full repaint was requested.
    */
   private boolean scrollToIndex(int index, Item2 item, boolean alignBottom, boolean repaint) {
      if(!this.isItemVisible(item)) {
         if(alignBottom && item.height < this.viewportHeight) {
            this.scrollOffset -= this.viewportHeight - (item.top + item.height - this.contentY - this.top);
            if(this.totalItemHeight + this.scrollOffset < this.viewportHeight) {
               this.scrollOffset = this.viewportHeight - this.totalItemHeight;
            }
         } else {
            this.scrollOffset += item.top - this.contentY - this.top;
         }

         this.focusIndex = index;
         if(this.painted && repaint) {
            this.host.repaintAll();
         }

         return true;
      } else {
         this.focusIndex = index;
         return false;
      }
   }

   /**
    * A removed selected item passes the selection to the nearest selectable item above, else
    * below, with no wrap and no per-item repaint; with none, the selection is -1. For example,
    * removing selected 3 when only 5 is selectable picks 5, which the decrement below turns into
    * 4.
    */
   public final void removeItemAt(int index) {
      if(index == this.selectedIndex && !this.moveSelectionCore(false, false, false) && !this.moveSelectionCore(true, false, false)) {
         this.selectedIndex = -1;
      }

      Item2 item = this.getItem(index);
      this.totalItemHeight -= item.height;
      // An item that starts above the viewport shifts the rest up, so the offset follows it.
      if(item.top < this.top + this.contentY) {
         this.scrollOffset -= item.height;
      }

      this.removeAnimatedItem(item);
      this.items.removeElementAt(index);
      if(index < this.selectedIndex) {
         --this.selectedIndex;
      }

      // focusIndex, which scrollPage reads directly, likewise stays on an existing item.
      if((index < this.focusIndex || this.focusIndex == this.items.size()) && this.focusIndex > 0) {
         --this.focusIndex;
      }

      if(this.painted) {
         this.host.repaintAll();
      }

   }

   /**
    * Removes only the first occurrence; an item that is not in the list is ignored.
    */
   public final void removeItem(Item2 item) {
      int index;
      if((index = this.items.indexOf(item)) != -1) {
         this.removeItemAt(index);
      }

   }

   public final void removeAnimatedItem(Item2 item) {
      this.animatedItems.removeElement(item);
      // A cancelled java.util.Timer cannot schedule again, so it is dropped and addAnimatedItem
      // creates a new one.
      if(this.animatedItems.size() == 0 && this.animTimer != null) {
         this.animTimer.cancel();
         this.animTimer = null;
      }

   }

   /**
    * Sets the clip to the item's bounds intersected with the rectangle, e.g. item left 5 and width
    * 50 with x 10 and w 20 give left 10 and width 20.
    */
   private static void clipItem(Graphics g, Item2 item, int x, int y, int w, int h) {
      int clipLeft;
      if((clipLeft = item.left) < x) {
         clipLeft = x;
      }

      int clipTop;
      if((clipTop = item.top) < y) {
         clipTop = y;
      }

      int clipWidth;
      if((clipWidth = item.left - clipLeft + item.width) > x - clipLeft + w) {
         clipWidth = x - clipLeft + w;
      }

      int clipHeight;
      if((clipHeight = item.top - clipTop + item.height) > y - clipTop + h) {
         clipHeight = y - clipTop + h;
      }

      g.setClip(clipLeft, clipTop, clipWidth, clipHeight);
   }

   /**
    * Intersects the viewport with the rectangle first, then the item with that result.
    */
   private void clipToView(Graphics g, Item2 item, int x, int y, int w, int h) {
      int viewLeft;
      if((viewLeft = this.left + this.contentX) < x) {
         viewLeft = x;
      }

      int viewTop;
      if((viewTop = this.top + this.contentY) < y) {
         viewTop = y;
      }

      int viewWidth;
      if((viewWidth = this.left + this.contentX - viewLeft + this.viewportWidth) > x - viewLeft + w) {
         viewWidth = x - viewLeft + w;
      }

      int viewHeight;
      if((viewHeight = this.top + this.contentY - viewTop + this.viewportHeight) > y - viewTop + h) {
         viewHeight = y - viewTop + h;
      }

      clipItem(g, item, viewLeft, viewTop, viewWidth, viewHeight);
   }

   /**
    * Scrolls to the item, aligning its bottom when it lies after the current focus; the selection
    * is left as it is.
    */
   public final void focusItem(int index) {
      if(index != this.focusIndex) {
         this.scrollToIndex(index, this.getItem(index), index > this.focusIndex, true);
      }

   }

   /**
    * Before the first paint this only records the index, and only if that item is selectable.
    * After the first paint, the same index, an out-of-range index or an unselectable item is
    * ignored; otherwise the old item is repainted and the new one is scrolled to or repainted.
    */
   public final void selectIndex(int index) {
      if(!this.painted) {
         Item2 item;
         if((item = this.getItem(index)).isSelectable()) {
            this.selectedIndex = index;
         }

      } else {
         int previous;
         if((previous = this.selectedIndex) != index && index >= 0 && index < this.items.size()) {
            Item2 item;
            if((item = this.getItem(index)).isSelectable()) {
               this.selectedIndex = index;
               if(previous != -1) {
                  this.host.repaintItem(this.getItem(previous), false);
               }

               if(!this.scrollToIndex(this.selectedIndex, item, previous < this.selectedIndex, true)) {
                  this.host.repaintItem(item, false);
               }

            }
         }
      }
   }

   /**
    * This and the setters for header, scroll bar and size run layout again, because the viewport
    * depends on those sizes; they then repaint once painted is set. null removes the part.
    */
   public final void setFooter(Item2 footer) {
      this.footer = footer;
      this.layout();
      if(this.painted) {
         this.host.repaintAll();
      }

   }

   public final void setHeader(Item2 header) {
      this.header = header;
      this.layout();
      if(this.painted) {
         this.host.repaintAll();
      }

   }

   /**
    * Raises the width only, up to the available width; removals never lower it.
    */
   private void updateContentWidth(int itemWidth) {
      if(itemWidth > this.getAvailableWidth()) {
         this.contentWidth = this.getAvailableWidth();
      } else if(itemWidth > this.contentWidth) {
         this.contentWidth = itemWidth;
      }

   }

   /**
    * No relayout, because the overlay is drawn over the whole area without changing the list's
    * geometry.
    */
   public final void setOverlay(BaseScreen overlay) {
      this.overlay = overlay;
      if(this.painted) {
         this.host.repaintAll();
      }

   }

   public final void setScrollBar(ScrollBarItem scrollBar) {
      this.scrollBar = scrollBar;
      this.layout();
      if(this.painted) {
         this.host.repaintAll();
      }

   }

   public final int getItemCount() {
      return this.items.size();
   }

   public final void setSize(int width, int height) {
      this.width = width;
      this.height = height;
      this.layout();
      if(this.painted) {
         this.host.repaintAll();
      }

   }

   /**
    * The box size is the view less padding. Unless flag 16 is set, it shrinks to the widest item
    * and the stacked items, plus header, footer, margins and scroll bar.
    */
   private void layout() {
      int scrollBarWidth = this.scrollBar != null?this.scrollBar.width:0;
      int headerHeight = this.header != null?this.header.height:0;
      int footerHeight = this.footer != null?this.footer.height:0;
      int[] view = new int[]{0, 0, this.width, this.height};
      int[] bounds = new int[]{0, 0, this.width, this.height};
      // flag 16 makes the list fill the whole area; otherwise it shrinks to its content
      if((this.style.layout & 16) == 0) {
         view = this.host.getViewBounds();
         bounds = this.host.getItemBounds();
      }

      this.boxWidth = view[2] - this.style.padding[0] - this.style.padding[2];
      this.boxHeight = view[3] - this.style.padding[1] - this.style.padding[3];
      if((this.style.layout & 16) == 0) {
         int neededWidth = this.contentWidth + this.style.margin[0] + this.style.margin[2] + scrollBarWidth;
         if(this.boxWidth > neededWidth) {
            this.boxWidth = neededWidth;
         }

         int neededHeight = this.totalItemHeight + this.style.margin[1] + this.style.margin[3] + headerHeight + footerHeight;
         if(this.boxHeight > neededHeight) {
            this.boxHeight = neededHeight;
         }
      }

      // flags 1/2: align right/center horizontally, 4/8: align bottom/center vertically
      if((this.style.layout & 1) > 0) {
         // Right alignment puts the box's right edge one right padding inside the bounds, e.g.
         // bounds 0..240, boxWidth 100 and padding 2 give left 138. Centring gives (240 - 100) / 2
         // = 70 past view[0].
         this.left = view[0] - this.boxWidth + bounds[2] + bounds[0] - this.style.padding[2];
      } else if((this.style.layout & 2) > 0) {
         this.left = view[0] + (-this.boxWidth + bounds[2] + bounds[0]) / 2;
      } else {
         this.left = this.style.padding[0];
      }

      if((this.style.layout & 4) > 0) {
         this.top = view[1] - this.boxHeight + bounds[3] + bounds[1] - this.style.padding[3];
      } else if((this.style.layout & 8) > 0) {
         this.top = view[1] + (-this.boxHeight + bounds[3] + bounds[1]) / 2;
      } else {
         this.top = this.style.padding[1];
      }

      // The viewport starts below the header and top margin and ends above the bottom margin and
      // footer, e.g. boxHeight 200, header 20, margins 2 and no footer give contentY 22 and
      // viewportHeight 176.
      this.contentY = headerHeight + this.style.margin[1];
      this.contentX = this.style.margin[0];
      this.viewportHeight = this.boxHeight - this.contentY - this.style.margin[3] - footerHeight;
      this.viewportWidth = this.boxWidth - this.style.margin[0] - this.style.margin[2] - scrollBarWidth;
   }

   /**
    * Called on each full paint, so a selection set before painting or changed without scrolling is
    * brought into view.
    */
   private void scrollToSelected() {
      if(this.selectedIndex >= 0 && this.selectedIndex != this.focusIndex) {
         boolean forward = this.selectedIndex > this.focusIndex;
         Item2 item = this.getItem(this.selectedIndex);
         this.scrollToIndex(this.selectedIndex, item, forward, true);
      }

   }

   /**
    * Runs on the Timer's own thread every 200 ms. It refreshes only the animated items whose last
    * assigned positions meet the viewport.
    */
   private static final class AnimationTask extends TimerTask {
      private final ItemList list;

      AnimationTask(ItemList list) {
         this.list = list;
      }

      public final void run() {
         for(int index = 0; index < this.list.animatedItems.size(); ++index) {
            Item2 item;
            if(intersects(item = (Item2)this.list.animatedItems.elementAt(index), this.list.left + this.list.contentX, this.list.top + this.list.contentY, this.list.viewportWidth, this.list.viewportHeight)) {
               item.refresh();
            }
         }

      }
   }
}
