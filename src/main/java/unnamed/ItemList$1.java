package unnamed;

import java.util.TimerTask;

/**
 * Runs on the timer thread every 200 ms; animated items outside the viewport are skipped.
 */
public final class ItemList$1 extends TimerTask {
   private final ItemList list;

   ItemList$1(ItemList list) {
      this.list = list;
   }

   public final void run() {
      for(int index = 0; index < this.list.animatedItems.size(); ++index) {
         Item2 item;
         if(ItemList.overlaps(item = (Item2)this.list.animatedItems.elementAt(index), this.list.left + this.list.contentX, this.list.top + this.list.contentY, this.list.viewportWidth, this.list.viewportHeight)) {
            item.refresh();
         }
      }

   }
}
