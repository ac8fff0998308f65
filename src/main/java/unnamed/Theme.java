package unnamed;

import javax.microedition.lcdui.Font;

public final class Theme extends Style {
   public Font font;
   public BackgroundPainter focusColor;
   public BackgroundPainter normalColor;
   public int borderWidth;
   public int textColor;
   public int shadowColor;
   public int backgroundColor;
   public BackgroundPainter highlightColor;
   public int highlightTextColor;

   public Theme() {
      this.font = Fonts.defaultFont;
      this.focusColor = new BackgroundPainter();
      this.normalColor = new BackgroundPainter();
      this.borderWidth = 0;
      this.textColor = 16777215;
      this.shadowColor = 10066329;
      this.backgroundColor = 13421772;
      this.highlightColor = new BackgroundPainter();
      this.highlightTextColor = 7722486;
      // Bit 4 is the bottom-alignment flag that ItemList.layout() reads.
      super.layout = 4;
      super.padding = new int[]{2, 2, 2, 2};
      super.margin = new int[]{2, 2, 2, 2};
      super.color = 0;
      super.background.fillColor = 14744830;
      this.focusColor.fillColor = 255;
   }

   public Theme(Theme other) {
      super(other);
      this.font = Fonts.defaultFont;
      this.focusColor = new BackgroundPainter();
      this.normalColor = new BackgroundPainter();
      this.borderWidth = 0;
      this.textColor = 16777215;
      this.shadowColor = 10066329;
      this.backgroundColor = 13421772;
      this.highlightColor = new BackgroundPainter();
      this.highlightTextColor = 7722486;
      // Padding and margin return to 2 on every side whatever other had.
      super.padding = new int[]{2, 2, 2, 2};
      super.margin = new int[]{2, 2, 2, 2};
      this.font = other.font;
      // The painters are shared with other, not copied, so changing a fill color through one
      // changes both.
      this.focusColor = other.focusColor;
      this.normalColor = other.normalColor;
      this.borderWidth = other.borderWidth;
      this.textColor = other.textColor;
      this.shadowColor = other.shadowColor;
      this.backgroundColor = other.backgroundColor;
      this.highlightColor = other.highlightColor;
      this.highlightTextColor = other.highlightTextColor;
   }
}
