package unnamed;

/**
 * Marker type of the TextLine, TextCell and ImageCell constructors; TextBlock passes null.
 */
public final class TextBlockMarker {
    private TextBlockMarker() {
    }
}
