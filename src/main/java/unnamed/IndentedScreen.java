package unnamed;

/**
 * A submenu: it takes the look of the menu it opens from, and sits a little to the right of it
 * and above its bottom edge, so the menu stays visible behind it.
 */
public final class IndentedScreen extends NavigableScreen {

    public IndentedScreen(GameScreen parent) {
        super(parent, indented((Theme) parent.getStyle()));
    }

    private static Theme indented(Theme parentTheme) {
        Theme theme = new Theme(parentTheme);
        theme.padding[0] = parentTheme.padding[0] + 10;
        theme.padding[3] = parentTheme.padding[3] + 6;
        return theme;
    }
}
