/*
 * Cuts one image into frames of a given width and cycles through them: advanceFrame moves
 * frameIndex on once per elapsed delay, and drawFrame draws the current frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedImage {
   private Image[] frames;
   public int frameIndex;
   private long lastFrameTime;
   private int frameDelay;

   public AnimatedImage(Item2 owner, Image image, int frameWidth, int frameDelay) {
      this.frameDelay = frameDelay;
      this.setFrames(image, frameWidth);
   }

   public final void drawFrame(Graphics g, int x, int y, int anchor) {
      // a single-frame image blinks: it is drawn only on even ticks
      if(this.frames.length != 1 || this.frameIndex == 0) {
         g.drawImage(this.frames[this.frameIndex], x, y, anchor);
      }

   }

   /**
    * Returns true whenever more than frameDelay ms have passed, so the caller knows to redraw; the
    * first call only records the time. With one frame the index runs 0, 1, 0, which drives
    * drawFrame's blinking.
    */
   public final boolean advanceFrame() {
      int frameCount = this.frames.length;
      long now;
      if((now = System.currentTimeMillis()) - this.lastFrameTime > this.frameDelay) {
         if(this.lastFrameTime != 0L) {
            ++this.frameIndex;
            if(this.frameIndex >= frameCount && this.frameIndex != 1) {
               this.frameIndex = 0;
            }
         }

         this.lastFrameTime = now;
         return true;
      } else {
         return false;
      }
   }

   public final void setFrames(Image image, int frameWidth) {
      this.frames = null;
      this.frames = ImageSplitter.splitFrames(image, frameWidth);
      this.frameIndex = 0;
   }
}
