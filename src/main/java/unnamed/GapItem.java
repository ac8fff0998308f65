/*
 * Reserves blank vertical space of a set height across the screen's available width; it paints
 * nothing and cannot be selected.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GapItem extends Item2 {
   public GapItem(GameScreen screen, int height) {
      super(screen);
      this.height = height;
      this.width = screen.getAvailableWidth();
   }

   public final boolean isSelectable() {
      return false;
   }

   public final void paint(Graphics g, boolean selected) {
   }
}
