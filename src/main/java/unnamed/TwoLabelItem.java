/*
 * A non-selectable bar with two labels in the small font. On the generic platform leftText sits at
 * the left edge and rightText at the right; on other platforms they swap sides. isOkKey and
 * isSecondKey use the same swap, so leftText goes with the key isOkKey accepts and rightText with
 * the key isSecondKey accepts.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TwoLabelItem extends Item2 {
    private String leftText;
    private String rightText;

    public TwoLabelItem(GameScreen gameScreen) {
        super(gameScreen);

        // standard style
        style.background.fillColor = 13421772;
        style.background.tiling = 1;
        style.textColor = 0;
        height = Fonts.smallFont.getHeight() + 2;
        width = gameScreen.getWidth();
    }

    /**
     * Each setter repaints at once; a null text is simply not drawn.
     */
    public final void setLeftText(String leftText) {
        this.leftText = leftText;
        screen.repaintItem(this, false);
    }

    public final void setRightText(String rightText) {
        this.rightText = rightText;
        screen.repaintItem(this, false);
    }

    public final boolean isSelectable() {
        return false;
    }

    public final void paint(Graphics g, boolean selected) {
        style.background.paintBackground(g);
        g.setFont(Fonts.smallFont);
        g.setColor(style.textColor);
        if (leftText != null) {
            if (PlatformInfo.isGenericPlatform()) {
                g.drawString(leftText, left + 2, top + 1, Graphics.LEFT | Graphics.TOP);
            } else {
                g.drawString(leftText, left + width - 2, top + 1, Graphics.RIGHT | Graphics.TOP);
            }
        }
        if (rightText != null) {
            if (PlatformInfo.isGenericPlatform()) {
                g.drawString(rightText, left + width - 2, top + 1, Graphics.RIGHT | Graphics.TOP);
            } else {
                g.drawString(rightText, left + 2, top + 1, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * Static because it needs only PlatformInfo; isSecondKey also needs screen to map FIRE.
     */
    public static boolean isOkKey(int key) {
        return (PlatformInfo.getLeftSoftKey() == key && PlatformInfo.isGenericPlatform()) ||
                (PlatformInfo.getRightSoftKey() == key && !PlatformInfo.isGenericPlatform());
    }

    public final boolean isSecondKey(int key) {
        // FIRE counts as the second key on every platform, alongside the soft key opposite the OK
        // key.
        if (PlatformInfo.getRightSoftKey() == key && PlatformInfo.isGenericPlatform() ||
                PlatformInfo.getLeftSoftKey() == key && !PlatformInfo.isGenericPlatform()
                || Canvas.FIRE == screen.getGameAction(key)) return true;
        return false;
    }
}
