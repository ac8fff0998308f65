package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Popup shown once after the account was set up: it offers to import buddies from the phone's
 * address book. Now (key 3 or FIRE) opens ImportContactForm, Later (key 1) only closes.
 */
public final class ImportContactsScreen extends BaseScreen {

    public ImportContactsScreen(RosterScreen roster) {
        super(roster, false);

        TextBlock tb = new TextBlock(this);
        tb.setColor(0x524848);
        tb.addText(Localization.translate("main.screens.ImportContactTitle"), 1, Fonts.boldFont);
        tb.addText(" ");
        tb.addText(Localization.translate("main.popups.AskImportContactsText"));
        appendItem(tb);
    }

    public final void handleKey(int key) {
        if (key == Canvas.KEY_NUM3 || (parent.getGameAction(key) == Canvas.FIRE)) {
            parent.goBack();
            ChatApp.getDisplay().setCurrent(new ImportContactForm());
        } else if (key == Canvas.KEY_NUM1) {
            parent.goBack();
        } else {
            parent.handleKey(key);
        }
    }

    public final void onItemSelected(Item2 item) {
    }
}
