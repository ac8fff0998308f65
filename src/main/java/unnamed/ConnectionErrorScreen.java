package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen error dialog shown when the connection fails. It offers Retry and Quit, or only
 * Quit.
 */
public final class ConnectionErrorScreen extends BaseCanvas implements CommandListener {
    public ConnectionErrorScreen(int errorType) {
        super(false);

        Image background = ImageCache.getImage(8);

        // center dialog
        Style style = getStyle();
        style.margin[1] = 5;
        style.margin[0] = style.margin[2] = 2;
        style.background.image = background;
        style.background.alignment = Graphics.HCENTER | Graphics.VCENTER;

        // Padding centres the dialog image. For example, a 240 px screen and a 200 px image give
        // 20 px on each side. If the image is larger than the screen, padding is clamped to 0.
        style.padding[0] = style.padding[2] = Math.max(0, (getWidth() - background.getWidth()) / 2);
        style.padding[1] = style.padding[3] = Math.max(0, (getHeight() - background.getHeight()) / 2);

        // Formatting the error dialog

        TextBlock tb = new TextBlock(this);
        tb.setColor(5392456);
        tb.addText(Localization.translate("main.screens.ConnectionErrorTitle"), 1, Fonts.boldFont);
        tb.addText(" ");
        // Types 2 and 1 have their own texts. Every other type gets the generic text.
        if (errorType == 2) {
            tb.addText(Localization.translate("main.screens.ConnectionErrorTextTerminated"));
        } else if (errorType == 1) {
            tb.addText(Localization.translate("main.screens.ConnectionErrorTextClientVersion"));
        } else {
            tb.addText(Localization.translate("main.screens.ConnectionErrorText"));
        }

        appendItem(tb);

        // add retry command and quit command
        if (errorType != 1) {
            // Type 1 shows the client-version text, so it gets no Retry command and Quit is the
            // only way out.
            addCommand(new Command(Localization.translate("menu.ButtonRetry"), Command.OK, 0));
        }
        addCommand(new Command(Localization.translate("menu.ButtonQuit"), Command.BACK, 1));
        setCommandListener(this);
    }

    public final void handleKey(int key) {
        // do nothing
    }

    public final void onItemSelected(Item2 item) {
        // do nothing
    }

    public final void commandAction(Command c, Displayable displayable) {
        // Only the Retry command has type OK, so any other command (Quit) shuts the client down.
        if (c.getCommandType() == Command.OK) {
            // retry the connection
            ChatApp.screenShown(this);
        } else {
            // quit the client
            ChatApp.shutdown();
        }
    }
}
