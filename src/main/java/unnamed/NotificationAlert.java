package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Popup showing one notice, such as a removed buddy or a message that was not delivered. Key 3,
 * FIRE and key 1 close it; every other key goes to the screen underneath.
 */
public final class NotificationAlert extends BaseScreen {

    public NotificationAlert(GameScreen parent, String text) {
        this(parent, text, 1);
    }

    /**
     * align places the text as TextBlock does: 0 left, 1 centred, 2 right. ChatApp may pass a
     * null parent (no roster yet, or after a logout); Dialogs then lends its owner.
     */
    public NotificationAlert(GameScreen parent, String text, int align) {
        super(parent != null ? parent : Dialogs.getOwner(), false);

        TextBlock tb = new TextBlock(this);
        tb.setColor(0x524848);
        tb.addText(text, align);
        appendItem(tb);
    }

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
