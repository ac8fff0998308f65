/*
 * Builds the context menu for a roster contact with a custom Theme. For a Group it lists the
 * user-list, invite and quit-group entries with action ids 1, 2 and 3, with a separator before the
 * quit entry, and focuses the last entry. Any other contact gets no entries.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GroupMenu extends NavigableScreen {
    public GroupMenu(GameScreen gameScreen, Contact2 contact) {
        super(gameScreen);

        // custom style
        final Theme style = (Theme) getStyle();
        style.textColor = 5392456;
        style.background.fillColor = 14744830;
        style.focusTextColor = 5680585;
        style.focusBackground.fillColor = 814734;
        style.focusBackground.image = ImageCache.getImage(4);
        style.focusBackground.tiling = 1;
        style.focusBackground.alignment = Graphics.LEFT | Graphics.VCENTER;
        style.highlightTextColor = 7722486;

        Vector items = new Vector();

        if (contact instanceof Group) {
            items.addElement(new MenuEntryItem(this, 1, Localization.translate("menu.MenuEntryListUsers"), true, null));
            items.addElement(new MenuEntryItem(this, 2, Localization.translate("menu.MenuEntryInviteUser"), true, null));
            items.addElement(new SeparatorItem(this));
            items.addElement(new MenuEntryItem(this, 3, Localization.translate("menu.MenuEntryQuitGroup"), true, null));
        }

        // The Vector is copied because addItems takes an Item2 array; for a non-Group contact that
        // array is empty.
        Item2[] menuItems = new Item2[items.size()];
        items.copyInto(menuItems);
        addItems(menuItems);

        // focus bottom item
        selectIndex(getItemCount() - 1);
    }
}
