/*
 * Shows a quit prompt. Key 3 or FIRE shuts the application down through ChatApp and closes the
 * popup, key 1 only closes it, and every other key goes to the parent screen's handleKey.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class QuitPopup extends BaseScreen {

    public QuitPopup(GameScreen parent) {
        super(parent, false);

        TextBlock body = new TextBlock(this);
        body.setColor(0x524848);

        body.addText(Localization.translate("main.popups.AskQuitText"));

        this.appendItem(body);
    }

    public final void handleKey(int keyCode) {
        if ((keyCode == Canvas.KEY_NUM3) ||
                (parent.getGameAction(keyCode) == Canvas.FIRE)) {
            ChatApp.shutdown();
            parent.goBack();
        } else if (keyCode == Canvas.KEY_NUM1) {
            parent.goBack();
        } else {
            parent.handleKey(keyCode);
        }
    }

    public final void onItemSelected(Item2 item) {
    }
}
