package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The fonts every screen draws with.
 */
public final class Fonts {
    /**
     * Text blocks and menus.
     */
    public static final Font defaultFont = Font.getDefaultFont();
    /**
     * Roster rows.
     */
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /**
     * The roster title bar and popup titles.
     */
    public static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    /**
     * Tool bar labels.
     */
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Titles of full screens.
     */
    public static final Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
}
