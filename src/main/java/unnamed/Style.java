package unnamed;

public class Style {
   public int color;

   /**
    * flags read by ItemList.layout(): 1 right, 2 centred across, 4 bottom, 8 centred down, 16 fill
    * the whole area.
    */
   public int layout;

   /**
    * space to other items, four values.
    */
   public int[] margin;


   /**
    * space inside the item borders, four values.
    */
   public int[] padding;

   public BackgroundPainter background;

   public Style() {
       this.color = 0xFFFFFF;
       this.layout = 16;
       this.margin = new int[] {0, 0, 0, 0};
       this.padding = new int[] {0, 0, 0, 0};
       this.background = new BackgroundPainter();
       this.background.fillColor = 0xFFFFFF;
   }

   /**
    * Copies the values of the given style; the arrays and the background are shared.
    */
   public Style(Style style) {
      this.color = style.color;
      this.layout = style.layout;
      // Changing a margin or padding element, or a background field, on the copy also changes the
      // original style.
      this.margin = style.margin;
      this.padding = style.padding;
      this.background = style.background;
   }
}
