package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Popup with the application's title and version.
 */
public final class AboutScreen extends BaseScreen {

    public AboutScreen(GameScreen parent) {
        super(parent, false);

        TextBlock tb = new TextBlock(this);
        tb.setColor(0x524848);
        tb.addText(Localization.translate("main.Title"), 1, Fonts.boldFont);
        tb.addText(" ");
        tb.addText(Localization.format("main.popups.SystemInfoVersion", new Object[] {ChatApp.getVersion()}), 1);
        appendItem(tb);
    }

    /**
     * Key 3, FIRE and key 1 close the popup; every other key goes to the parent screen.
     */
    public final void handleKey(int key) {
        if (key == Canvas.KEY_NUM3 || (parent.getGameAction(key) == Canvas.FIRE)) {
            parent.goBack();
        } else if (key == Canvas.KEY_NUM1) {
            parent.goBack();
        } else {
            parent.handleKey(key);
        }
    }

    public final void onItemSelected(Item2 item) {
    }
}
