/*
 * Shows the chat roster as a scrollable list of canvas items and keeps it in step with connection
 * events, menu choices and key presses. Contact data lives in HistoryStore; this class keeps only
 * jid strings in three vectors and looks entries up again whenever it needs them. Connection
 * events arrive in handleEvent, which merges the incoming data through HistoryStore and then calls
 * updateContact or removeContact; these route to placeBuddy or placeGroup, which keep each vector
 * sorted and move, insert or replace the matching screen item at the same position. Menu choices
 * come back through onMenuItem from the MainMenu that openMenu shows, and gateway presence is
 * tracked in the gateways map plus five pending flags that pair an info request with its reply
 * event.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Main roster canvas. The screen items must stay in step with the vectors below: visible buddies
 * in buddyOrder order from index 0, then the placeholder if there is one, then a separator, then
 * the groups, then one more separator (only while groups exist) and the support item last.
 */
final public class RosterScreen
    extends BaseCanvas
    implements CommandListener, ContactEventListener, MenuActionListener {

    /**
     * Set by the roster list event (3); event 2 uses it to ask for the roster and groups again
     * only while no roster has arrived yet.
     */
    private boolean rosterReceived = false;
    /**
     * Jids of every known buddy, shown or hidden, in the order they were first placed; placeBuddy
     * adds to it, removeContact removes from it, and updatePlaceholder, hasBuddy and getBuddies
     * read it.
     */
    private Vector buddies = new Vector();
    /**
     * Jids of the buddies shown now, sorted by compareRank. Index k here is also screen item index
     * k, so indexes from this vector go straight to moveItem, removeItemAt and selectIndex.
     */
    private Vector buddyOrder = new Vector();
    /**
     * Group jids sorted by compareNames; group index k sits at screen index k +
     * getGroupStartIndex().
     */
    private Vector groups = new Vector();
    /**
     * Gateway presence keyed by the gateway's letter ("i", "m", "a", "y", "g"): event 18 adds or
     * updates an entry and event 17 removes it. The map is shared with the forms built here.
     */
    private Hashtable gateways = new Hashtable();
    private RosterTitleItem statusBar;
    /**
     * Footer with two soft-key labels. It is null when the form factor is 0; then LCDUI commands
     * reach commandAction instead and handleKey does nothing.
     */
    private TwoLabelItem toolBar;
    /**
     * Type-ahead state; keyPressed reads typedText after each key it accepts.
     */
    private T9Input typeAhead = new T9Input();
    /**
     * The menu shown now, or null. Cases of onMenuItem that keep the menu open call its setters to
     * show the new state.
     */
    private MainMenu activeMenu;
    /**
     * Entry for the user's own account; its status and slot are what setPresence sends and what
     * the status bar shows.
     */
    public ContactEntry me;
    /**
     * Item at index 0 while buddyOrder is empty: an AddUserItem when there are no buddies at all,
     * a NoUserOnlineItem when every buddy is hidden, null otherwise. Its presence shifts the group
     * start index by one.
     */
    private Item2 placeholder;
    private ContactItem supportItem;

    /**
     * Set by the matching menu item (36, 38, 41, 44, 47) when gateway info is requested; event 17
     * acts on a reply only while its flag is set and then clears it.
     */
    private boolean pendingIcq = false;
    private boolean pendingMsn = false;
    private boolean pendingAim = false;
    private boolean pendingYahoo = false;
    private boolean pendingGtalk = false;


    /**
     * Form factor 1 is passed to the base canvas as true; any non-zero value builds the toolbar
     * footer, while 0 relies on LCDUI commands delivered to commandAction.
     */
    public RosterScreen(int formFactor) {
        super(formFactor == 1);
        Style style = getStyle();
        style.background.fillColor = 0xFEFBE5;

        if (formFactor != 0) {
            toolBar = new TwoLabelItem(this);
            BackgroundHolder holder = toolBar.style;
            holder.textColor = 0xFFFFFF;
            holder.background.image = ImageCache.getImage(3);
            holder.background.fillColor = 0x084664;
            setFooter(toolBar);
        }
        else {
            setCommandListener(this);
        }

        // Registers for connection events before the roster is requested below, so the replies
        // reach handleEvent; onHide removes this listener and in this class only the constructor
        // adds it.
        ChatConnection.addListener(this);

        Dialogs.attach(this, toolBar, Localization.translate("menu.ButtonMenu"),
            Localization.translate("menu.ButtonChat"));

        // The own entry is found by the normalized account phone; its display name is then
        // replaced by the localized "me" text that embeds the nick.
        me = (ContactEntry) HistoryStore.findEntry(StringUtil.normalize(Account.getPhone()));
        me.displayName = Localization.format("main.MeName", new Object[] {Account.getNick()});

        statusBar = new RosterTitleItem(this, me);
        setHeader(statusBar);

        ScrollBarItem scrollBar = new ScrollBarItem(this);
        scrollBar.style.background.image = ImageCache.getImage(5);
        scrollBar.setThumbImage(ImageCache.getImage(6));
        setScrollBar(scrollBar);

        // This separator divides buddies and placeholder from the groups; getGroupStartIndex
        // counts it as the +1.
        appendItem(new SeparatorItem(this));

        // The support item shows the support buddy. refreshContact routes that contact here and
        // never into the buddy or group lists.
        supportItem = new SupportContactItem(this, ChatApp.getSupportBuddy());
        appendItem(supportItem);

        // When already logged in, own status becomes 0 and the roster and groups are requested
        // now; otherwise event 2 does the same after login.
        if (ChatConnection.isAuthenticated()) {
            me.status = 0;
            ChatApp.getConnection().requestRoster();
            ChatApp.getConnection().requestRosterGroups();
        }

        // With no buddies yet this inserts an AddUserItem at index 0, so the screen starts as
        // [AddUserItem, separator, support item].
        updatePlaceholder();
    }

    private static Display getDisplay() {
        return ChatApp.getDisplay();
    }

    /**
     * Soft keys for the toolbar form factor: ignored when this screen is hidden or has no toolbar.
     * The left soft key closes an open menu; any other key goes to the open dialog or drives
     * openMenu.
     */
    public final void handleKey(int keyCode) {
        if (!isShown()) {
            return;
        }

        if (toolBar != null) {
            if (keyCode == PlatformInfo.getLeftSoftKey() && activeMenu != null) {
                activeMenu = null;
                Dialogs.close();
            }
            else {
                // While a dialog is open, the two toolbar keys go to the dialog as keys 1 and 3.
                if (Dialogs.isOpen()) { // Dialogs open
                    if (TwoLabelItem.isOkKey(keyCode)) {
                        Dialogs.current().handleInput(KEY_NUM1);
                    }
                    else if (toolBar.isSecondKey(keyCode)) {
                        Dialogs.current().handleInput(KEY_NUM3);
                    }
                }
                else {
                    if (TwoLabelItem.isOkKey(keyCode)) {
                        // With no dialog open, the OK key opens the menu, and the second key
                        // activates the selected item through openMenu(true).
                        openMenu(false);
                    }
                    else if (toolBar.isSecondKey(keyCode)) {
                        openMenu(true);
                    }
                }
            }
        }
    }

    /**
     * ChatApp.handleKey gets the first chance and stops processing when it takes the key.
     * Type-ahead only runs with no dialog open; a key it accepts jumps to the next visible buddy
     * whose name starts with a typed character and never reaches super.keyPressed, even when
     * nothing matched.
     */
    public final void keyPressed(int keyCode) {
        if (ChatApp.handleKey(keyCode)) {
            return;
        }

        if (!Dialogs.isOpen()) {
            if (typeAhead.pressKey(keyCode)) {
                String word = typeAhead.typedText;

                // Each typed character is tried in turn; the first character that matches any
                // visible buddy wins, so later characters only act as fallbacks.
                for (int i = 0; i < word.length(); i++) {
                    // A selection that is not a visible buddy (a group, the support item, a
                    // separator) yields -1, which start++ turns into a search from index 0.
                    int start = getSelectedContact() == null ? -1 : buddyOrder.indexOf(getSelectedContact().jid);

                    start++;

                    // search cyclically from the entry after the selected one
                    for (int k = 0; k < buddyOrder.size(); k++) {
                        // Example: with 5 visible buddies and the selection at index 3, start is 4
                        // and k = 0..4 gives indexes 4, 0, 1, 2, 3, so the selected buddy is
                        // checked last.
                        int index = k + start;

                        if (index >= buddyOrder.size()) {
                            index -= buddyOrder.size();
                        }

                        Contact2 contact = HistoryStore.findEntry((String) buddyOrder.elementAt(index));
                        // Only the first character of the display name is compared, lower-cased;
                        // the typed character is compared as it stands.
                        String currentWord = contact.getDisplayName().substring(0, 1).toLowerCase();

                        if (currentWord.equals(word.substring(i, i + 1))) {
                            // Because buddyOrder index equals item index, the match is selected
                            // directly.
                            selectIndex(index);
                            return;
                        }
                    }
                }

                return;
            }
        }

        super.keyPressed(keyCode);
    }

    public final void goBack() {
        Dialogs.close();
    }

    /**
     * Contact items open a chat; an AddUserItem opens the add form with the shared gateways map.
     * Other items do nothing here.
     */
    public final void onItemSelected(Item2 item) {
        if (item instanceof ContactItem) {
            Contact2 contact = ((ContactItem) item).getContact();
            ChatApp.openChat(contact);
            // Clearing the count goes back through updateContact because, with hide offline on,
            // unread messages are what keep an offline buddy visible, so the buddy may drop out of
            // the list here.
            if (contact.unreadCount > 0) {
                contact.unreadCount = 0;
                updateContact(contact);
            }
        }
        else if (item instanceof AddUserItem) {
            ChatApp.getDisplay().setCurrent(new AddGatewayUserForm(gateways));
        }
    }

    /**
     * On every show this screen takes ownership of dialogs and selects the first visible buddy
     * with unread messages, or failing that the first group with unread messages; otherwise the
     * selection is left as it was.
     */
    public final void showNotify() { 
        Dialogs.setOwner(this);
        for (int i = 0; i < buddyOrder.size(); i++) {
            ContactEntry contact = (ContactEntry) HistoryStore.findEntry((String) buddyOrder.elementAt(i));
            if (contact.unreadCount > 0) {
                selectIndex(i);
                return;
            }
        }
        for (int i = 0; i < groups.size(); i++) {
            Group group = (Group) HistoryStore.findEntry((String) groups.elementAt(i));
            if (group.unreadCount > 0) {
                // Groups sit after the buddies, placeholder and separator, hence the offset.
                selectIndex(i + getGroupStartIndex());
                return;
            }
        }
    }
    public final void onHide() {
        ChatConnection.removeListener(this);
    }

    /**
     * Returns the contact behind the selected item, which can be a buddy, a group or the support
     * buddy; null for separators, the placeholder or no selection.
     */
    private Contact2 getSelectedContact() {
        Item2 current = getSelectedItem();

        if (current != null &&
            current instanceof ContactItem) {

            return ((ContactItem) current).getContact();
        }
        return null;
    }

    /**
     * Status 6 is handled apart: leaving it sends request 0 and then presence with the current
     * slot, entering it sends request 1 and no presence, and any other change just sends presence.
     * me.status is stored in every branch before the status bar is redrawn.
     */
    public final void setStatus(int status) {
        if (me.status == 6) {
            me.status = status;
            ChatApp.getConnection().sendRequest(0);
            ChatApp.getConnection().setPresence(status, me.slot);
        }
        else if (status == 6) {
            ChatApp.getConnection().sendRequest(1);
            me.status = status;
        }
        else {
            me.status = status;
            ChatApp.getConnection().setPresence(status, me.slot);
        }

        statusBar.redraw();
    }

    /**
     * With activate true this acts as selecting the current item. Otherwise a MainMenu is built
     * for the current selection (possibly null), the own entry and the gateway map, with this
     * screen as its listener so choices come back to onMenuItem.
     */
    private void openMenu(boolean activate) {
        if (activate) {
            Item2 current = getSelectedItem();
            if (current != null) {
                onItemSelected(current);
            }
            return;
        }

        activeMenu = new MainMenu(this, getSelectedContact(), me, gateways);
        activeMenu.listener = this;
        Dialogs.show(activeMenu, Localization.translate("menu.ButtonClose"),
            Localization.translate("menu.ButtonOk"));
    }

    public final void updateContact(Contact2 contact) {
        refreshContact(contact, false);
    }

    /**
     * With select true the contact's item is also selected at its new position. Any Contact2 that
     * is neither a ContactEntry nor a Group, and is not the support buddy, is ignored.
     */
    public final void refreshContact(Contact2 c, boolean select) {
        if (c.equals(ChatApp.getSupportBuddy())) {
            focusContact(c);
            return;
        }
        if (c instanceof ContactEntry) {
            placeBuddy((ContactEntry) c, select);
        }
        else if (c instanceof Group) {
            placeGroup((Group) c, select);
        }
    }

    /**
     * Re-places every known buddy, hidden ones included, so each is shown or hidden again under
     * the current hide-offline setting; groups are untouched. Repaints are off during the loop so
     * the many moves redraw once.
     */
    public final void reloadRoster() {
        setRepaintEnabled(false);
        ContactEntry[] list = getBuddies();
        for (int i = 0; i < list.length; i++) {
            refreshContact(list[i], false);
        }
        setRepaintEnabled(true);
    }

    /**
     * The group's jid is taken out of the vector and put back by a linear scan: it goes before the
     * first existing group it compares less than, or at the end, so groups with equal names keep
     * later placements after earlier ones.
     */
    private void placeGroup(Group group, boolean select) {
        // The first group brings a separator just before the support item. Groups are then inserted
        // between the two separators.
        if (groups.size() == 0) {
            // getItemCount() - 1 is the support item's index, so the new separator lands just
            // before it. The size check runs before the old entry is removed, so re-placing the
            // only group finds size 1 and adds no second separator.
            insertItemAt(new SeparatorItem(this), getItemCount() - 1);
        }

        // oldIndex is the position before removal and still matches the item on screen, which
        // moveGroupItem relies on.
        int oldIndex = groups.indexOf(group.jid);
        if (oldIndex != -1) {
            groups.removeElementAt(oldIndex);
        }

        int k = 0;
        boolean append = true;
        while (k < groups.size()) {
            Group current = (Group) HistoryStore.findEntry((String) groups.elementAt(k));
            if (group.compareNames(current) < 0) {
                groups.insertElementAt(group.jid, k);
                // Example: groups [A, C] and a new B: at k = 0 B does not sort before A, at k = 1
                // it sorts before C, so B is inserted at 1 and moveGroupItem(B, -1, 1) inserts a
                // new item at start + 1.
                moveGroupItem(group, oldIndex, k);

                if (select) {
                    selectIndex(k + getGroupStartIndex());
                }
                append = false;
                break;
            }
            k++;
        }
        if (append) {
            k = groups.size();
            groups.addElement(group.jid);
            // Example: groups [A, B, C] and A renamed to sort last: A is removed giving [B, C], no
            // entry compares greater, so it is appended at 2 and moveGroupItem(A, 0, 2) is called.
            moveGroupItem(group, oldIndex, k);

            if (select) {
                selectIndex(k + getGroupStartIndex());
            }
        }
    }

    /**
     * oldIndex -1 creates a new item. Same index only swaps in the new contact object. Otherwise
     * the existing item is moved with moveItem.
     */
    private void moveGroupItem(Group group, int oldIndex, int newIndex) {
        // The offset is recomputed on each call from the current buddy count and placeholder,
        // since both shift where groups begin.
        int offset = getGroupStartIndex();

        if (oldIndex != -1) {
            if (oldIndex != newIndex) {
                moveItem(offset + oldIndex, offset + newIndex);
            }
            else {
                // Same position: the item stays where it is and is pointed at the given object.
                ContactItem item = (ContactItem) getItem(offset + oldIndex);
                item.setContact(group);
            }
        }
        else {
            insertItemAt(new ContactItem(this, group), offset + newIndex);
        }
    }

    /**
     * Adds the jid to buddies if it is new, takes it out of buddyOrder and puts it back in rank
     * order if it should be visible; a buddy that becomes hidden loses its item. buddies is never
     * shrunk here.
     */
    private void placeBuddy(ContactEntry contact, boolean select) {
        if (!buddies.contains(contact.jid)) {
            buddies.addElement(contact.jid);
        }

        int oldIndex = buddyOrder.indexOf(contact.jid);
        if (oldIndex != -1) {
            buddyOrder.removeElementAt(oldIndex);
        }

        // A buddy is shown if its status is 0, 2, 3, 4 or 5, if it has unread messages, or for any
        // status while hide offline is off. Menu item 21 toggles it and reloads the roster.
        boolean append = true;
        if (contact.status == 0 ||
            contact.status == 2 ||
            contact.status == 5 ||
            contact.status == 3 ||
            contact.status == 4 ||
            contact.unreadCount > 0 ||
            !Settings.isHideOffline()) {

            int k = 0;
            while (k < buddyOrder.size()) {
                ContactEntry current = (ContactEntry) HistoryStore.findEntry((String) buddyOrder.elementAt(k));
                // Insert before the first buddy that ranks after this one; buddies that rank equal
                // stay ahead of it.
                if (contact.compareRank(current) < 0) {
                    buddyOrder.insertElementAt(contact.jid, k);
                    // Example: buddyOrder [x, y] and a new z ranking before y: z is inserted at 1
                    // and, with oldIndex -1, a new item is inserted at screen index 1.
                    moveBuddyItem(contact, oldIndex, k);

                    if (select) {
                        selectIndex(k);
                    }
                    append = false;
                    break;
                }
                k++;
            }
            if (append) {
                k = buddyOrder.size();
                buddyOrder.addElement(contact.jid);
                moveBuddyItem(contact, oldIndex, k);

                if (select) {
                    selectIndex(k);
                }
            }
        }
        else if (oldIndex != -1) {
            // Hidden now but shown before: nothing was moved yet, so oldIndex is still the item's
            // screen index.
            removeItemAt(oldIndex);
        }

        // Runs on every path, so adding the first buddy or hiding the last visible one swaps the
        // placeholder.
        updatePlaceholder();
    }

    /**
     * Puts the contact into the support item and selects it. That is the entry just before
     * getItemCount().
     */
    public final void focusContact(Contact2 contact) {
        supportItem.setContact(contact); 
        selectIndex(getItemCount() - 1);
    }

    /**
     * Three states: no buddies at all, buddies but none visible, some visible. The early returns
     * keep an existing placeholder of the right kind instead of rebuilding it; insertion at index
     * 0 fits because buddyOrder is empty in both cases that insert.
     */
    private void updatePlaceholder() {
        if (buddies.size() == 0) {
            if (placeholder != null &&
                placeholder instanceof AddUserItem) {
                return;
            }
            if (placeholder != null) {
                removeItem(placeholder);
                placeholder = null;
            }
            placeholder = new AddUserItem(this);
            insertItemAt(placeholder, 0);
        }
        else if (buddyOrder.size() == 0) {
            if (placeholder != null &&
                placeholder instanceof NoUserOnlineItem) {
                return;
            }
            if (placeholder != null) {
                removeItem(placeholder);
                placeholder = null;
            }
            placeholder = new NoUserOnlineItem(this);
            insertItemAt(placeholder, 0);
        }
        else {
            if (placeholder != null) {
                removeItem(placeholder);
                placeholder = null;
            }
        }
    }

    /**
     * Same three cases as moveGroupItem, but buddy vector indexes are screen indexes, so no offset
     * is added.
     */
    private void moveBuddyItem(ContactEntry contact, int oldIndex, int newIndex) {
        if (oldIndex != -1) {
            if (oldIndex != newIndex) {
                moveItem(oldIndex, newIndex);
            }
            else {
                ContactItem item = (ContactItem) getItem(oldIndex);
                item.setContact(contact);
            }
        }
        else {
            insertItemAt(new ContactItem(this, contact), newIndex);
        }
    }

    /**
     * Example: 3 visible buddies and no placeholder give 4 (items 0 to 2 buddies, 3 the
     * separator); no visible buddies with a placeholder give 0 + 1 + 1 = 2.
     */
    private int getGroupStartIndex() {
        return buddyOrder.size() + 1 + (placeholder == null ? 0 : 1);
    }

    /**
     * Buddies are looked up first, then groups; a jid in neither is ignored. A hidden buddy only
     * leaves buddies, since it has no item.
     */
    public final void removeContact(Contact2 contact) {
        int index;

        if ((index = buddies.indexOf(contact.jid)) != -1) {
            buddies.removeElementAt(index);
            if ((index = buddyOrder.indexOf(contact.jid)) != -1) {
                removeItemAt(index);
                buddyOrder.removeElementAt(index);
                HistoryStore.removeHistory(contact.jid);
            }
            // Removing the last buddy, or the last visible one, brings a placeholder back.
            updatePlaceholder();
        }
        else if ((index = groups.indexOf(contact.jid)) != -1) {

            // Item index comes from the group's position plus the group offset, which does not
            // depend on groups, so it is the same before or after the vector change.
            removeItemAt(getGroupStartIndex() + index);
            groups.removeElementAt(index);
            // The separator before the support item is now second to last.
            if (groups.size() == 0) {
                removeItemAt(getItemCount() - 2);
            }
            HistoryStore.removeGlobalHistory(contact.jid);
        }
    }

    /**
     * True for hidden buddies too, since buddies holds every known buddy.
     */
    public final boolean hasBuddy(ContactEntry contact) {
        return buddies.contains(contact.jid);
    }

    public final boolean hasGroup(Group group) {
        return groups.contains(group.jid);
    }

    /**
     * Resolves each jid through HistoryStore; the array follows first-placement order, not screen
     * order, and includes hidden buddies.
     */
    public final ContactEntry[] getBuddies() {
        ContactEntry[] list = new ContactEntry[buddies.size()];
        for (int i = 0; i < buddies.size(); i++) {
            list[i] = (ContactEntry) HistoryStore.findEntry((String) buddies.elementAt(i));
        }
        return list;
    }

    /**
     * Resolves each group jid; the array follows the sorted screen order. Event 11 sends it to the
     * connection with saveRosterGroups.
     */
    public final Group[] getGroups() {
        Group[] list = new Group[groups.size()];
        for (int i = 0; i < groups.size(); i++) {
            list[i] = (Group) HistoryStore.findEntry((String) groups.elementAt(i));
        }
        return list;
    }

    /**
     * Ignored while the keyboard is locked. The OK command maps to dialog key 3 or activates the
     * selection. Any other command maps to key 1 or opens the menu.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (ChatApp.isKeyboardLocked()) {
            return;
        }

        if (Dialogs.isOpen()) { // Dialogs open
            // The OK command plays the role of the toolbar's second key and any other command the
            // role of the OK key, matching the mapping in handleKey.
            Dialogs.current().handleInput(command.getCommandType() == Command.OK ? 
                KEY_NUM3 : KEY_NUM1);
        }
        else {
            openMenu(command.getCommandType() == Command.OK);
        }
    }

    /**
     * Runs a menu choice. Cases ending in break reach the tail, which drops activeMenu and calls
     * Dialogs.close; cases that return leave the menu open and refresh it through its setters.
     * Unknown item numbers only reach the tail.
     */
    public final void onMenuItem(int item) {
        switch (item) {
            case 5 : {
                // Items 5 and 9 both show the delete confirmation for the current selection.
                BaseScreen popup = new DeleteConfirmPopup(this, getSelectedContact());
                Dialogs.show(popup, Localization.translate("menu.ButtonNo"),
                    Localization.translate("menu.ButtonYes"));
                break;
            }
            case 1 : {
                ChatApp.getDisplay().setCurrent(new AddGatewayUserForm(gateways));
                break;                  
            }
            case 3: {
                // The cast requires the selection to be a buddy; items 12, 8, 33 and 34 likewise
                // require a group.
                ChatApp.getDisplay().setCurrent(new EditUserForm((ContactEntry) getSelectedContact()));
                break;
            }
            case 2 : {
                ChatApp.getDisplay().setCurrent(new AccountEditForm(1));
                break;
            }
            case 11 : {
                ChatApp.getDisplay().setCurrent(new EditStyleForm());
                activeMenu = null;
                Dialogs.close();
                return;
            }
            case 6 : {
                ChatApp.getDisplay().setCurrent(new CreateGroupForm(getBuddies()));
                break;
            }
            case 13 : {
                // Status items go through setStatus so status 6 gets its extra request, then the
                // menu shows the new presence.
                setStatus(0);
                activeMenu.setPresence(me);
                return;
            }
            case 14 : {
                setStatus(2);
                activeMenu.setPresence(me);
                return;
            }
            case 15 : {
                setStatus(6);
                activeMenu.setPresence(me);
                return;
            }
            case 30 : {
                setStatus(3);
                activeMenu.setPresence(me);
                return;
            }
            case 29 : {
                setStatus(5);
                activeMenu.setPresence(me);
                return;
            }
            case 9 : {
                BaseScreen popup = new DeleteConfirmPopup(this, getSelectedContact());
                Dialogs.show(popup, Localization.translate("menu.ButtonNo"),
                    Localization.translate("menu.ButtonYes"));
                break;
            }
            case 12 : {
                ChatApp.getDisplay().setCurrent(new EditGroupForm(((Group) getSelectedContact())));
                break;
            }
            case 8 : {
                ChatApp.getDisplay().setCurrent(new InviteUserForm(((Group) getSelectedContact()), getBuddies()));
                break;
            }
            case 20 : {
                ChatApp.getDisplay().setCurrent(new AlertSettingsForm());
                break;
            }
            case 21 : {
                // Toggling the setting alone changes nothing on screen; reloadRoster re-places
                // every buddy under the new value.
                Settings.setHideOffline(!Settings.isHideOffline());
                reloadRoster();
                activeMenu.updateHideOfflineItem();
                return;
            }
            case 10 : {
                BaseScreen popup = new QuitPopup(this);
                Dialogs.show(popup, Localization.translate("menu.ButtonNo"),
                    Localization.translate("menu.ButtonYes"));
                break;
            }
            case 22 : {
                BaseScreen popup = new AboutScreen(this);
                Dialogs.show(popup, Localization.translate("menu.ButtonClose"),
                    Localization.translate("menu.ButtonOk"));
                break;
            }
            case 23 : {
                BaseScreen popup = new SystemInfoPopup(this);
                Dialogs.show(popup, Localization.translate("menu.ButtonClose"),
                    Localization.translate("menu.ButtonOk"));
                break;
            }
            case 24 : {
                // Mood items set slot 0 to 6. While status is 6 no presence is sent now; the slot
                // still takes effect later because setStatus passes me.slot when leaving 6.
                me.slot = 0;
                if (me.status != 6) {
                    ChatApp.getConnection().setPresence(me.status, me.slot);
                }
                activeMenu.setMood(me);
                return;
            }
            case 25 : {
                me.slot = 1;
                if (me.status != 6) {
                    ChatApp.getConnection().setPresence(me.status, me.slot);
                }
                activeMenu.setMood(me);
                return;
            }
            case 26 : {
                me.slot = 2;
                if (me.status != 6) {
                    ChatApp.getConnection().setPresence(me.status, me.slot);
                }
                activeMenu.setMood(me);
                return;
            }
            case 27 : {
                me.slot = 3;
                if (me.status != 6) {
                    ChatApp.getConnection().setPresence(me.status, me.slot);
                }
                activeMenu.setMood(me);
                return;
            }
            case 28 : {
                me.slot = 4;
                if (me.status != 6) {
                    ChatApp.getConnection().setPresence(me.status, me.slot);
                }
                activeMenu.setMood(me);
                return;
            }
            case 31 : {
                me.slot = 5;
                if (me.status != 6) {
                    ChatApp.getConnection().setPresence(me.status, me.slot);
                }
                activeMenu.setMood(me);
                return;
            }
            case 32 : {
                me.slot = 6;
                if (me.status != 6) {
                    ChatApp.getConnection().setPresence(me.status, me.slot);
                }
                activeMenu.setMood(me);
                return;
            }
            case 33: {
                Contact2 contact = ((Group) getSelectedContact());
                // Items 33 and 34 differ only in the mode passed (0 or 1) and the state shown in
                // the menu; both pass the newest stored timestamp for the group.
                ChatApp.getConnection().subscribePresenceGroup(
                    contact.jid, 0,
                    HistoryStore.latestTimestampFor(contact.jid));
                activeMenu.setGroupStatus(true);
                return;
            }
            case 34: {
                Contact2 contact = ((Group) getSelectedContact());
                ChatApp.getConnection().subscribePresenceGroup(
                    contact.jid, 1,
                    HistoryStore.latestTimestampFor(contact.jid));
                activeMenu.setGroupStatus(false);
                return;
            }
            case 35 : {
                // A stored "user|password" pair from event 17 is registered again and then cleared
                // and saved, so it is used only once. ICQ presence is sent in every case here.
                String account = Account.getIcqAccount();
                if (account.length() > 0) {
                    String parts[] = StringUtil.split(account, "|");
                    ChatApp.getConnection().registerGateway("i", parts[0], parts[1]);
                    Account.setIcqAccount("");
                    Account.save();
                }

                ChatApp.getConnection().sendGatewayPresence("i", 0);
                activeMenu.setIcqActive(true);
                return;
            }
            case 36: {
                // The flag pairs this request with the reply in event 17, which holds the
                // credentials to store; the menu shows the gateway inactive right away.
                pendingIcq = true;
                ChatApp.getConnection().requestGatewayInfo("i");
                activeMenu.setIcqActive(false);
                return;
            }
            case 37 : {
                // A stored pair is registered again and cleared; presence is sent only when no
                // pair is stored. Items 40, 43 and 46 do the same for their gateway letters.
                String account = Account.getMsnAccount();
                if (account.length() > 0) {
                    String parts[] = StringUtil.split(account, "|");
                    ChatApp.getConnection().registerGateway("m", parts[0], parts[1]);
                    Account.setMsnAccount("");
                    Account.save();
                }
                else {
                    ChatApp.getConnection().sendGatewayPresence("m", 0);
                }
                activeMenu.setMsnActive(true);
                return;
            }
            case 38: {
                pendingMsn = true;
                ChatApp.getConnection().requestGatewayInfo("m");
                activeMenu.setMsnActive(false);
                return;
            }
            case 40 : {
                String account = Account.getAimAccount();
                if (account.length() > 0) {
                    String parts[] = StringUtil.split(account, "|");
                    ChatApp.getConnection().registerGateway("a", parts[0], parts[1]);
                    Account.setAimAccount("");
                    Account.save();
                }
                else {
                    ChatApp.getConnection().sendGatewayPresence("a", 0);
                }
                activeMenu.setAimActive(true);
                return;
            }
            case 41: {
                pendingAim = true;
                ChatApp.getConnection().requestGatewayInfo("a");
                activeMenu.setAimActive(false);
                return;
            }
            case 16 : {
                // Gateway edit forms get the gateway name and the shared gateways map, which event
                // 18 keeps current.
                ChatApp.getDisplay().setCurrent(new EditGatewayForm("icq", gateways));
                break;
            }
            case 17 : {
                ChatApp.getDisplay().setCurrent(new EditGatewayForm("msn", gateways));
                break;
            }
            case 39 : {
                ChatApp.getDisplay().setCurrent(new EditGatewayForm("aim", gateways));
                break;
            }
            case 42 : {
                ChatApp.getDisplay().setCurrent(new EditGatewayForm("yahoo", gateways));
                break;
            }
            case 45 : {
                ChatApp.getDisplay().setCurrent(new EditGatewayForm("gtalk", gateways));
                break;
            }
            case 43 : {
                String account = Account.getYahooAccount();
                if (account.length() > 0) {
                    String parts[] = StringUtil.split(account, "|");
                    ChatApp.getConnection().registerGateway("y", parts[0], parts[1]);
                    Account.setYahooAccount("");
                    Account.save();
                }
                else {
                    ChatApp.getConnection().sendGatewayPresence("y", 0);
                }
                activeMenu.setYahooActive(true);
                return;
            }
            case 44: {
                pendingYahoo = true;
                ChatApp.getConnection().requestGatewayInfo("y");
                activeMenu.setYahooActive(false);
                return;
            }
            case 46 : {
                String account = Account.getGtalkAccount();
                if (account.length() > 0) {
                    String parts[] = StringUtil.split(account, "|");
                    ChatApp.getConnection().registerGateway("g", parts[0], parts[1]);
                    Account.setGtalkAccount("");
                    Account.save();
                }
                else {
                    ChatApp.getConnection().sendGatewayPresence("g", 0);
                }
                activeMenu.setGtalkActive(true);
                return;
            }
            case 47: {
                pendingGtalk = true;
                ChatApp.getConnection().requestGatewayInfo("g");
                activeMenu.setGtalkActive(false);
                return;
            }
            case 18: {
                // The reply comes back as event 15, which opens the member list form.
                ChatApp.getConnection().requestGroupUsers(getSelectedContact().jid);
                break;
            }
        }

        activeMenu = null;
        Dialogs.close();
    }

    /**
     * Dispatches a connection event by type; each case casts event.data to the type it expects,
     * and types not listed are ignored.
     */
    public final void handleEvent(Event event) {
        switch (event.type) {
            case 0: {
                return;
            }
            case 1: {
                // Types 1 and 2 only change the own status shown in the header; type 2 also asks
                // for the roster until one has arrived.
                me.status = 1;
                statusBar.redraw();
                return;
            }
            case 2: {
                me.status = 0;
                statusBar.redraw();
                if (!rosterReceived) {
                    ChatApp.getConnection().requestRoster();
                    ChatApp.getConnection().requestRosterGroups();
                }
                break;
            }
            case 3: {

                // Each roster entry is merged into HistoryStore and placed; index 0 is then the
                // first visible buddy or the placeholder.
                rosterReceived = true;
                ContactEntry[] contacts = (ContactEntry[]) event.data;
                for (int i = 0; i < contacts.length; i++) {
                    updateContact(HistoryStore.mergeUserGateway(contacts[i]));
                }
                if (contacts.length > 0) {
                    selectIndex(0);
                }
                break;
            }
            case 4: {
                ContactEntry contact = (ContactEntry) event.data;
                // Read before mergeUserGateway, so the previous kind can still be compared with the
                // incoming one.
                ContactEntry local = (ContactEntry) HistoryStore.findEntry(contact.jid);

                // Kind 4 means removal. A notice appears only when the contact has no transport
                // name, or when the first character of its transport name is a key in gateways.
                if (contact.kind == 4) {
                    // remove contact
                    String name = Contact2.getTransportName(contact.jid);

                    if (name == null || gateways.containsKey(name.substring(0, 1))) {
                        if (local.kind == 5) {
                            NotificationAlert notice = new NotificationAlert(this, Localization.format("main.roster.InfoInvitationRejected", new Object[] {local.getDisplayName()}));
                            Dialogs.show(notice, Localization.translate("menu.ButtonClose"),
                                Localization.translate("menu.ButtonOk"));
                        }
                        else if (local.kind != 4) {
                            NotificationAlert notice = new NotificationAlert(this, Localization.format("main.roster.InfoUserRemoved", new Object[] {local.getDisplayName()}));
                            Dialogs.show(notice, Localization.translate("menu.ButtonClose"),
                                Localization.translate("menu.ButtonOk"));
                        }
                    }

                    // The stored entry's kind is reset before removeContact drops it from the
                    // lists.
                    local.kind = 0;
                    removeContact(local);
                }
                else {
                    // A pending invitation (kind 5) that now has another kind counts as accepted;
                    // the notice uses the stored entry's name before the merge.
                    if (local.kind == 5 && contact.kind != 5) {
                        NotificationAlert notice = new NotificationAlert(this, Localization.format("main.roster.InfoInvitationAccepted", new Object[] {local.getDisplayName()}));
                        Dialogs.show(notice, Localization.translate("menu.ButtonClose"),
                            Localization.translate("menu.ButtonOk"));
                    }

                    local = (ContactEntry) HistoryStore.mergeUserGateway(contact);
                    updateContact(local);
                }
                break;
            }
            case 5: {
                ContactEntry contact = (ContactEntry) event.data;
                contact = (ContactEntry) HistoryStore.mergeUserGateway(contact);

                // Only a merged entry of kind 2 gets the subscribe popup; any other kind is
                // ignored.
                if (contact.kind == 2) {
                    SubscribePopup popup = new SubscribePopup(this, contact);
                    Dialogs.show(popup, Localization.translate("menu.ButtonReject"),
                        Localization.translate("menu.ButtonAccept"));
                    break;
                }
                else {
                    return;
                }
            }
            case 6: {
                ContactEntry contact = (ContactEntry) event.data;

                contact = (ContactEntry) HistoryStore.mergeUserGateway(contact);
                // Only buddies already in the list are re-placed; an unknown jid is merged into
                // HistoryStore but not shown.
                if (hasBuddy(contact)) {
                    placeBuddy(contact, false);
                }
                break;
            }
            case 7: {
                ContactEntry contact = (ContactEntry) event.data;
                contact = (ContactEntry) HistoryStore.mergeUserGateway(contact);

                // Kinds 3 and 5 ignore the request; otherwise the entry is marked kind 2.
                if (contact.kind == 3 ||
                    contact.kind == 5) {

                    return;
                }
                contact.kind = 2;

                // Without an alias the nick is requested instead of showing the popup now; case 5
                // shows the same popup for any merged entry of kind 2.
                if (contact.alias == null) {
                    ChatApp.getConnection().requestNick(contact.jid);
                }
                else {
                    SubscribePopup popup = new SubscribePopup(this, contact);
                    Dialogs.show(popup, Localization.translate("menu.ButtonReject"),
                        Localization.translate("menu.ButtonAccept"));
                }
                break;
            }
            case 9: {
                Group[] list = (Group[]) event.data;
                for (int i = 0; i < list.length; i++) {
                    Group group = (Group) HistoryStore.mergeGroup(list[i]);
                    // Every listed group is marked status 1; expanded groups subscribe from their
                    // newest stored timestamp, the others only ask for group info, and each is
                    // then placed.
                    group.status = 1;
                    if (group.expanded) {
                        ChatApp.getConnection().subscribePresenceGroup(group.jid,
                            0, HistoryStore.latestTimestampFor(group.jid));
                    }
                    else {
                        ChatApp.getConnection().requestGroupInfo(group.jid);
                    }
                    updateContact(group);
                }
                break;
            }

            // show invite
            case 10: {
                Contact2[] pair = (Contact2[]) event.data;
                // pair[0] is the inviting user and pair[1] the group; both are merged before the
                // popup shows them.
                GroupInvitePopup invitePopup = new GroupInvitePopup(this,
                    (Group) HistoryStore.mergeGroup((Group) pair[1]),
                    (ContactEntry) HistoryStore.mergeUserGateway((ContactEntry) pair[0]));
                Dialogs.show(invitePopup, Localization.translate("menu.ButtonReject"),
                    Localization.translate("menu.ButtonAccept"));
                break;
            }
            case 11: {
                Group group = (Group) event.data;
                group = (Group) HistoryStore.mergeGroup(group);
                // A new group starts with status 0, one member and sort index 1; it is placed
                // before getGroups runs, so the saved list includes it.
                group.status = 0;

                group.memberCount = 1;
                group.sortIndex = 1;

                updateContact(group);
                ChatApp.getConnection().saveRosterGroups(getGroups());
                break;
            }
            case 13: {
                Group group = (Group) event.data;
                updateContact(HistoryStore.mergeGroup(group));
                break;
            }
            case 15: {
                Vector pair = (Vector) event.data;
                String jid = (String) pair.elementAt(0);
                String[] list = (String[]) pair.elementAt(1);

                Group group = (Group) HistoryStore.findEntry(jid);
                // The member count is taken from the reply's jid list, and each jid is resolved
                // through HistoryStore for the form.
                group.memberCount = list.length;
                ContactEntry[] members = new ContactEntry[list.length];
                for (int i = 0; i < list.length; i++) {
                    members[i] = (ContactEntry) HistoryStore.findEntry(list[i]);
                }
                getDisplay().setCurrent(new GroupUsersForm(group, members));
                break;
            }
            // data holds a gateway letter, then two credential parts. Lists of 2 or fewer elements
            // are ignored. Only the first pending gateway that matches the letter is handled.
            case 17: {
                Vector data = (Vector) event.data;
                if (data.size() > 2) {
                    if (pendingIcq && "i".equals((String) data.elementAt(0))) {
                        // The gateway is registered with empty credentials and dropped from the
                        // shared map, and the received pair is kept in the account for a later
                        // re-register.
                        ChatApp.getConnection().registerGateway("i", "", "");
                        gateways.remove("i");
                        // For example, data ("i", "u", "p") stores "u|p", which menu item 35 later
                        // splits back into "u" and "p".
                        Account.setIcqAccount(((String) data.elementAt(1)) + "|" + ((String) data.elementAt(2)));
                        Account.save();
                        pendingIcq = false;
                    }
                    else if (pendingMsn && "m".equals((String) data.elementAt(0))) {
                        ChatApp.getConnection().registerGateway("m", "", "");
                        gateways.remove("m");
                        Account.setMsnAccount(((String) data.elementAt(1)) + "|" + ((String) data.elementAt(2)));
                        Account.save();
                        pendingMsn = false;
                    }
                    else if (pendingAim && "a".equals((String) data.elementAt(0))) {
                        ChatApp.getConnection().registerGateway("a", "", "");
                        gateways.remove("a");
                        Account.setAimAccount(((String) data.elementAt(1)) + "|" + ((String) data.elementAt(2)));
                        Account.save();
                        pendingAim = false;
                    }
                    else if (pendingYahoo && "y".equals((String) data.elementAt(0))) {
                        ChatApp.getConnection().registerGateway("y", "", "");
                        gateways.remove("y");
                        Account.setYahooAccount(((String) data.elementAt(1)) + "|" + ((String) data.elementAt(2)));
                        Account.save();
                        pendingYahoo = false;
                    }
                    else if (pendingGtalk && "g".equals((String) data.elementAt(0))) {
                        ChatApp.getConnection().registerGateway("g", "", "");
                        gateways.remove("g");
                        Account.setGtalkAccount(((String) data.elementAt(1)) + "|" + ((String) data.elementAt(2)));
                        Account.save();
                        pendingGtalk = false;
                    }
                }
                break;
            }
            case 18: {
                Contact2 gateway = (Contact2) event.data;
                // A known gateway only gets its status updated. An unknown one is added unless its
                // status is 1.
                if (gateways.containsKey(gateway.jid)) {
                    ((Contact2) gateways.get(gateway.jid)).status = gateway.status;
                }
                else if (gateway.status != 1) {
                    gateways.put(gateway.jid, gateway);
                }
                break;
            }
            case 20: {
                ContactEntry contact = (ContactEntry) event.data;
                // Asks the connection to remove the contact; the list changes later, when the
                // removal arrives as event 4.
                ChatApp.getConnection().removeContact(contact.jid);
                break;
            }
            case 21: {
                Contact2[] pair = (Contact2[]) event.data;
                Contact2 member = pair[0];
                Contact2 group = pair[1];

                // The member is merged so its name is known; the group info request then refreshes
                // the group.
                HistoryStore.mergeUserGateway((ContactEntry) member);

                NotificationAlert notice = new NotificationAlert(this, Localization.format("main.roster.InfoGroupInvitationAccepted", new Object[] {group.getDisplayName()}));
                Dialogs.show(notice, Localization.translate("menu.ButtonClose"),
                    Localization.translate("menu.ButtonOk"));

                ChatApp.getConnection().requestGroupInfo(group.jid);
                break;
            }
            case 22: {
                Contact2[] pair = (Contact2[]) event.data;
                Contact2 member = pair[0];
                member = HistoryStore.mergeUserGateway((ContactEntry) member);

                // The notice text is the member's name followed by the formatted message, which
                // also receives the name.
                NotificationAlert notice = new NotificationAlert(this, member.getDisplayName() +
                    Localization.format("main.roster.InfoGroupInvitationDeclined", new Object[] {member.getDisplayName()}));
                Dialogs.show(notice, Localization.translate("menu.ButtonClose"),
                    Localization.translate("menu.ButtonOk"));
                break;
            }
        }
    }
}
