/*
 * Extends Style with a font, text colours and background painters for the normal, focused,
 * disabled and highlighted states; the default constructor also sets padding, margins, layout
 * flags and fill colours.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class Theme extends Style {
   public Font font;
   public BackgroundPainter focusBackground;
   public BackgroundPainter normalBackground;
   public int textColor;
   public int focusTextColor;
   public int disabledTextColor;
   public int focusDisabledTextColor;
   public BackgroundPainter highlightBackground;
   public int highlightTextColor;

   public Theme() {
      this.font = Fonts.defaultFont;
      this.focusBackground = new BackgroundPainter();
      this.normalBackground = new BackgroundPainter();
      this.textColor = 0;
      this.focusTextColor = 16777215;
      this.disabledTextColor = 10066329;
      this.focusDisabledTextColor = 13421772;
      this.highlightBackground = new BackgroundPainter();
      this.highlightTextColor = 7722486;
      // Bit 4 is the bottom-alignment flag that ItemList.layout() reads.
      super.layout = 4;
      super.padding = new int[]{2, 2, 2, 2};
      super.margin = new int[]{2, 2, 2, 2};
      super.color = 0;
      // The box background and the focus background get their own fill colours; the normal and
      // highlight painters are left as constructed.
      super.background.fillColor = 14744830;
      this.focusBackground.fillColor = 255;
   }

   /**
    * Copies another theme: after the base copy, padding and margin become fresh arrays of 2s, and
    * every Theme field takes the other theme's value.
    */
   public Theme(Theme other) {
      super(other);
      this.font = Fonts.defaultFont;
      this.focusBackground = new BackgroundPainter();
      this.normalBackground = new BackgroundPainter();
      this.textColor = 0;
      this.focusTextColor = 16777215;
      this.disabledTextColor = 10066329;
      this.focusDisabledTextColor = 13421772;
      this.highlightBackground = new BackgroundPainter();
      this.highlightTextColor = 7722486;
      super.padding = new int[]{2, 2, 2, 2};
      super.margin = new int[]{2, 2, 2, 2};
      this.font = other.font;
      // The three background painters are shared by reference, so a change to one shows in both
      // themes.
      this.focusBackground = other.focusBackground;
      this.normalBackground = other.normalBackground;
      this.textColor = other.textColor;
      this.focusTextColor = other.focusTextColor;
      this.disabledTextColor = other.disabledTextColor;
      this.focusDisabledTextColor = other.focusDisabledTextColor;
      this.highlightBackground = other.highlightBackground;
      this.highlightTextColor = other.highlightTextColor;
   }
}
