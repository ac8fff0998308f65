package unnamed;

/**
 * The look of one Item2: its background painter and one colour (the text colour of text items
 * and the toolbar).
 */
public final class BackgroundHolder {
    public BackgroundPainter background = new BackgroundPainter();
    public int textColor;
}
