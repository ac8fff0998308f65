/*
 * A popup that shows the sent and received byte counts, the platform info and the app version in
 * one TextBlock. The values are read once in the constructor, so they stay fixed while the popup
 * is open.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class SystemInfoPopup extends BaseScreen {
    public SystemInfoPopup(GameScreen gameScreen) {
        super(gameScreen, false);

        TextBlock tb = new TextBlock(this);
        tb.setColor(5392456);
        tb.addText(Localization.translate("main.popups.SystemInfoTitle"), 1, Fonts.boldFont);
        // Bytes are shown as KiB plus tenths. For example, 2600 bytes gives 2 and 552*10/1024 = 5,
        // so "2,5". The comma is fixed in the string.
        String sent = Integer.toString(ChatConnection.getBytesSent() / 1024) + "," + Integer.toString((ChatConnection.getBytesSent() % 1024) * 10 / 1024);
        String received = Integer.toString(ChatConnection.getBytesReceived() / 1024) + "," + Integer.toString((ChatConnection.getBytesReceived() % 1024) * 10 / 1024);

        tb.addText(Localization.format("main.popups.SystemInfoBytesSent", new String[]{sent}));
        tb.addText(Localization.format("main.popups.SystemInfoBytesReceived", new String[]{received}));
        tb.addText(Localization.format("main.popups.SystemInfoPlatform", new Object[]{PlatformInfo.getPlatformInfo()}));
        tb.addText(Localization.format("main.popups.SystemInfoVersion", new Object[]{ChatApp.getVersion()}));
        appendItem(tb);
    }

    public final void handleKey(int key) {
        // Key 3, FIRE and key 1 all close the popup through parent.goBack; every other key is
        // passed on to parent.handleKey.
        if (key == Canvas.KEY_NUM3 || (parent.getGameAction(key) == Canvas.FIRE)) {
            // key 3 or fire closes the popup
            parent.goBack();
        } else if (key == Canvas.KEY_NUM1) {
            // cancel
            parent.goBack();
        } else {
            parent.handleKey(key);
        }
    }

    public final void onItemSelected(Item2 item2) {
        // do nothing
    }
}
