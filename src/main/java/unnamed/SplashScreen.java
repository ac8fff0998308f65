package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen start and reconnect screen: the title over the dialog background, and below it what
 * the client is doing now. The start screen (initialize true) runs ChatApp.initialize() on a
 * thread of its own once it has been shown.
 */
public final class SplashScreen extends BaseCanvas {
    private boolean initialize;
    private TextBlock statusText;

    public SplashScreen(boolean initialize) {
        super(true);
        this.initialize = initialize;

        Image background = ImageCache.getImage(8);

        // center the dialog image, as the other full-screen notices do
        Style style = getStyle();
        style.margin[0] = style.margin[2] = 2;
        style.margin[1] = 5;
        style.background.image = background;
        style.background.alignment = Graphics.HCENTER | Graphics.VCENTER;
        style.padding[0] = style.padding[2] = Math.max(0, (getWidth() - background.getWidth()) / 2);
        style.padding[1] = style.padding[3] = Math.max(0, (getHeight() - background.getHeight()) / 2);

        TextBlock title = new TextBlock(this);
        title.setColor(0x524848);
        title.addText(Localization.translate("main.Title"), 1, Fonts.titleFont);
        title.addText(" ");

        statusText = new TextBlock(this);
        statusText.setColor(0x524848);
        statusText.addText(" ", 1);

        // The gap brings the text to the middle of the screen.
        appendItem(new GapItem(this, Math.max(0, (getHeight() - title.height - statusText.height) / 2 - style.padding[1] - style.margin[1])));
        appendItem(title);
        appendItem(statusText);
    }

    /**
     * Replaces the status line.
     */
    public final void setStatus(String status) {
        statusText.clear(false);
        statusText.addText(status, 1);
    }

    protected final void showNotify() {
        if (initialize) {
            // Only once, however often the screen is shown.
            initialize = false;
            new Thread() {
                public void run() {
                    ChatApp.initialize();
                }
            }.start();
        }
    }

    public final void handleKey(int keyCode) {
    }

    public final void onItemSelected(Item2 item) {
    }
}
