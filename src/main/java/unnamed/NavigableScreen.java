package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * A popup menu of MenuEntryItem rows, styled by a Theme. Activating an entry opens its submenu
 * over this menu, or tells the listener the entry's actionId; a submenu without a listener of its
 * own tells the one of the menu it belongs to. Key 1 closes the menu through its parent.
 */
public abstract class NavigableScreen extends BaseScreen {
    public MenuActionListener listener;

    public NavigableScreen(GameScreen parent) {
        this(parent, new Theme());
    }

    protected NavigableScreen(GameScreen parent, Theme theme) {
        super(parent, theme);
    }

    public final void onItemSelected(Item2 item) {
        MenuEntryItem entry = (MenuEntryItem) item;
        if (entry.submenu != null) {
            showPopup(entry.submenu);
            entry.submenu.onActivate();
            return;
        }
        NavigableScreen menu = this;
        while (menu.listener == null && menu.parent instanceof NavigableScreen) {
            menu = (NavigableScreen) menu.parent;
        }
        if (menu.listener != null) {
            menu.listener.onMenuItem(entry.actionId);
        }
    }

    /**
     * Key 1 closes this menu (a submenu returns to its menu); other keys go to the parent.
     */
    public final void handleKey(int keyCode) {
        if (keyCode == Canvas.KEY_NUM1) {
            parent.goBack();
        } else {
            parent.handleKey(keyCode);
        }
    }
}
