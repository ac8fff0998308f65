/*
 * Builds the main menu as a tree of IndentedScreen submenus: actions for the selected contact or
 * group, Add user and Create group, Presence with a Mood submenu, Settings with one submenu per
 * gateway, and Quit. Each MenuEntryItem gets an action id, and every entry here that passes a
 * submenu uses id 0. After construction, the public setters change which entries are selectable,
 * or which entry of a pair carries image 1 rather than image 0, and then repaint. The group status
 * and gateway setters work on arrays that the constructor creates only in some branches, so those
 * setters need the same conditions.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class MainMenu extends NavigableScreen {

    /**
     * Online, Chat, Away and Dnd, in that order; setPresence and the constructor address them by
     * these indexes.
     */
    private MenuEntryItem[] presenceItems;
    /**
     * Index i is the entry for ContactEntry.slot value i, because setMood and the constructor both
     * compare the index with slot.
     */
    private MenuEntryItem[] moodItems;
    /**
     * Kept so updateHideOfflineItem can swap its icon and repaint just this item.
     */
    private MenuEntryItem hideOfflineItem;
    /**
     * Null unless the constructor ran the Group branch, which needs a selected Group and a
     * me.status other than 1.
     */
    private MenuEntryItem[] groupStatusItems;
    /**
     * This array and the next four each hold the activate entry at 0 and the deactivate entry at
     * 1.
     */
    private MenuEntryItem[] icqItems;
    private MenuEntryItem[] msnItems;
    private MenuEntryItem[] aimItems;
    private MenuEntryItem[] yahooItems;
    private MenuEntryItem[] gtalkItems;

    /**
     * selected may be null. gateways maps the keys "i", "m", "a", "y" and "g" to a Contact2, and
     * that gateway counts as active only when its status is 0.
     */
    public MainMenu(GameScreen parent, Contact2 selected, ContactEntry me, Hashtable gateways) {
        super(parent);
        // Colours are 0xRRGGBB ints, as MIDP Graphics.setColor takes them. The focused entry also
        // gets image 4 on its background. The result of getStyle is cast to Theme, so the style
        // this screen inherits must be a Theme.
        Theme theme = (Theme) getStyle();
        theme.textColor = 0x524848;
        theme.background.fillColor = 0xe0fcfe;
        theme.focusTextColor = 0x56adc9;
        theme.focusBackground.fillColor = 0x0c6e8e;
        theme.focusBackground.image = ImageCache.getImage(4);
        theme.focusBackground.tiling = 1;
        theme.focusBackground.alignment = Graphics.LEFT | Graphics.TOP;
        theme.highlightTextColor = 0x75d5f6;

        // Top-level entries are collected in order in a Vector, because which ones appear depends
        // on me.status and the selection. They become an array only at the end.
        Vector items = new Vector();

        // With me.status 1, the selection actions, Add user and Create group are all left out, and
        // every gateway Edit entry further down is built disabled.
        if (me.status != 1) {
            if (selected != null) {
                // Only a ContactEntry that is not the support buddy gets Edit and Remove; any
                // other selection that is not a Group adds nothing here.
                if (selected instanceof ContactEntry && !selected.equals(ChatApp.getSupportBuddy())) {
                    items.addElement(new MenuEntryItem(this, 3, Localization.translate("menu.MenuEntryEditUser"), true, null));
                    items.addElement(new MenuEntryItem(this, 5, Localization.translate("menu.MenuEntryRemoveUser"), true, null));
                    items.addElement(new SeparatorItem(this));
                }
                else if (selected instanceof Group) {
                    // List users is enabled only when memberCount is above 0, so the unset value
                    // -1 also disables it. Invite user is enabled only when the group's status is
                    // 0.
                    items.addElement(new MenuEntryItem(this, 18, Localization.translate("menu.MenuEntryListUsers"), ((Group) selected).memberCount > 0, null));
                    items.addElement(new MenuEntryItem(this, 8, Localization.translate("menu.MenuEntryInviteUser"), (selected.status == 0), null));
                    // The group status pair lives in its own submenu. setGroupStatus is called
                    // only after both entries exist, since it writes the icon of each.
                    IndentedScreen gmenu = new IndentedScreen(this);
                    groupStatusItems = new MenuEntryItem[2];
                    groupStatusItems[0] = new MenuEntryItem(gmenu, 33, Localization.format("menu.MenuEntryGroupStatusOnline", new Object[]{selected.getDisplayName()}), true, ImageCache.getImage(0), null);
                    groupStatusItems[1] = new MenuEntryItem(gmenu, 34, Localization.format("menu.MenuEntryGroupStatusOffline", new Object[]{selected.getDisplayName()}), true, ImageCache.getImage(0), null);
                    // Example: a group with status 0 gets image 1 on Online and image 0 on
                    // Offline; any other status gives the reverse.
                    setGroupStatus(selected.status == 0);
                    gmenu.addItems(groupStatusItems);
                    items.addElement(new MenuEntryItem(this, 0, Localization.translate("menu.MenuEntryGroupStatus"), true, gmenu));
                    items.addElement(new MenuEntryItem(this, 12, Localization.translate("menu.MenuEntryEditGroup"), true, null));
                    items.addElement(new MenuEntryItem(this, 9, Localization.translate("menu.MenuEntryDeleteGroup"), true, null));
                    items.addElement(new SeparatorItem(this));
                }
            }

            // These two are added whether or not anything is selected, as long as me.status is not
            // 1.
            items.addElement(new MenuEntryItem(this, 1, Localization.translate("menu.MenuEntryAddUser"), true, null));
            items.addElement(new MenuEntryItem(this, 6, Localization.translate("menu.MenuEntryCreateGroup"), true, null));
            items.addElement(new SeparatorItem(this));
        }

        // Here only the entry exactly matching me.status is disabled. setPresence instead
        // disables Away for every value other than 0, 5 and 3.
        IndentedScreen pmenu = new IndentedScreen(this);
        // Example: me.status 2 disables only Away; me.status 1 matches none of the four, so all
        // four are built enabled.
        presenceItems = new MenuEntryItem[4];
        presenceItems[0] = new MenuEntryItem(pmenu, 13, Localization.translate("menu.MenuEntryPresenceOnline"), (me.status != 0), IconCache.getBigIcon(0), null);
        presenceItems[1] = new MenuEntryItem(pmenu, 29, Localization.translate("menu.MenuEntryPresenceChat"), (me.status != 5), IconCache.getBigIcon(5), null);
        presenceItems[2] = new MenuEntryItem(pmenu, 14, Localization.translate("menu.MenuEntryPresenceAway"), (me.status != 2), IconCache.getBigIcon(2), null);
        presenceItems[3] = new MenuEntryItem(pmenu, 30, Localization.translate("menu.MenuEntryPresenceDnd"), (me.status != 3), IconCache.getBigIcon(3), null);
        pmenu.addItems(presenceItems);
        pmenu.appendItem(new SeparatorItem(this));

        // The mood submenu has pmenu as its parent, so it sits two levels below this menu.
        IndentedScreen moodmenu = new IndentedScreen(pmenu);
        moodItems = new MenuEntryItem[7];
        // Example: me.slot 3 builds Angry disabled and the other six enabled; a slot outside 0 to
        // 6 leaves all seven enabled.
        moodItems[0] = new MenuEntryItem(moodmenu, 24, Localization.translate("menu.MenuEntryMoodUndecided"), (me.slot != 0), IconCache.getMoodIcon(0), null);
        moodItems[1] = new MenuEntryItem(moodmenu, 25, Localization.translate("menu.MenuEntryMoodHappy"), (me.slot != 1), IconCache.getMoodIcon(1), null);
        moodItems[2] = new MenuEntryItem(moodmenu, 26, Localization.translate("menu.MenuEntryMoodSad"), (me.slot != 2), IconCache.getMoodIcon(2), null);
        moodItems[3] = new MenuEntryItem(moodmenu, 27, Localization.translate("menu.MenuEntryMoodAngry"), (me.slot != 3), IconCache.getMoodIcon(3), null);
        moodItems[4] = new MenuEntryItem(moodmenu, 28, Localization.translate("menu.MenuEntryMoodInLove"), (me.slot != 4), IconCache.getMoodIcon(4), null);
        moodItems[5] = new MenuEntryItem(moodmenu, 31, Localization.translate("menu.MenuEntryMoodCool"), (me.slot != 5), IconCache.getMoodIcon(5), null);
        moodItems[6] = new MenuEntryItem(moodmenu, 32, Localization.translate("menu.MenuEntryMoodBored"), (me.slot != 6), IconCache.getMoodIcon(6), null);
        moodmenu.addItems(moodItems);
        pmenu.appendItem(new MenuEntryItem(pmenu, 0, Localization.translate("menu.MenuEntryMood"), true, moodmenu));

        // Presence is added for every me.status, unlike the entries above.
        items.addElement(new MenuEntryItem(this, 0, Localization.translate("menu.MenuEntryPresence"), true, pmenu));

        IndentedScreen smenu = new IndentedScreen(this);
        // The icon follows Settings.isHideOffline(): image 1 when true, 0 when false.
        // updateHideOfflineItem applies the same rule.
        hideOfflineItem = new MenuEntryItem(smenu, 21, Localization.translate("menu.MenuEntryHideOfflineContacts"), true, ImageCache.getImage(Settings.isHideOffline() ? 1 : 0), null);
        smenu.appendItem(hideOfflineItem);
        smenu.appendItem(new SeparatorItem(smenu));

        smenu.appendItem(new MenuEntryItem(smenu, 2, Localization.translate("menu.MenuEntryProfile"), true, null));

        // Gateway submenu: one child per network, each with an Edit entry. When the network's
        // condition holds, it also gets a separator and the activate and deactivate pair.
        IndentedScreen gmenu = new IndentedScreen(smenu);
        IndentedScreen gmenui;

        // gmenui is reused for each network; each child is appended to gmenu before the variable
        // is replaced.
        gmenui = new IndentedScreen(gmenu);
        gmenui.appendItem(new MenuEntryItem(gmenui, 16, Localization.translate("menu.MenuEntryGatewayICQEdit"), (me.status != 1), null));
        // The activate and deactivate pair, and so icqItems, msnItems, aimItems, yahooItems and
        // gtalkItems, exist only when an account is set or the key is in gateways. The matching
        // setter depends on that.
        if ((Account.getIcqAccount().length() > 0) || gateways.containsKey("i")) {
            gmenui.appendItem(new SeparatorItem(gmenui));
            icqItems = new MenuEntryItem[2];
            icqItems[0] = new MenuEntryItem(gmenui, 35, Localization.translate("menu.MenuEntryGatewayICQActivate"), true, ImageCache.getImage(0), null);
            icqItems[1] = new MenuEntryItem(gmenui, 36, Localization.translate("menu.MenuEntryGatewayICQDeactivate"), true, ImageCache.getImage(0), null);
            // Active only when the map has the key and that Contact2's status is 0. Example: an
            // ICQ account with no "i" key passes the test above, but Deactivate gets image 1. Map
            // values are cast to Contact2.
            setIcqActive(gateways.containsKey("i") && (((Contact2) gateways.get("i")).status == 0));
            gmenui.addItems(icqItems);
        }
        gmenu.appendItem(new MenuEntryItem(gmenu, 0, Localization.translate("menu.MenuEntryGatewayICQ"), true, gmenui));

        gmenui = new IndentedScreen(gmenu);
        gmenui.appendItem(new MenuEntryItem(gmenui, 17, Localization.translate("menu.MenuEntryGatewayMSNEdit"), (me.status != 1), null));
        // Same pattern as ICQ, keyed by "m" and the MSN account.
        if ((Account.getMsnAccount().length() > 0) || gateways.containsKey("m")) {
            gmenui.appendItem(new SeparatorItem(gmenui));
            msnItems = new MenuEntryItem[2];
            msnItems[0] = new MenuEntryItem(gmenui, 37, Localization.translate("menu.MenuEntryGatewayMSNActivate"), true, ImageCache.getImage(0), null);
            msnItems[1] = new MenuEntryItem(gmenui, 38, Localization.translate("menu.MenuEntryGatewayMSNDeactivate"), true, ImageCache.getImage(0), null);
            setMsnActive(gateways.containsKey("m") && (((Contact2) gateways.get("m")).status == 0));
            gmenui.addItems(msnItems);
        }
        gmenu.appendItem(new MenuEntryItem(gmenu, 0, Localization.translate("menu.MenuEntryGatewayMSN"), true, gmenui));

        gmenui = new IndentedScreen(gmenu);
        gmenui.appendItem(new MenuEntryItem(gmenui, 39, Localization.translate("menu.MenuEntryGatewayAimEdit"), (me.status != 1), null));
        // Same pattern as ICQ, keyed by "a" and the AIM account.
        if ((Account.getAimAccount().length() > 0) || gateways.containsKey("a")) {
            gmenui.appendItem(new SeparatorItem(gmenui));
            aimItems = new MenuEntryItem[2];
            aimItems[0] = new MenuEntryItem(gmenui, 40, Localization.translate("menu.MenuEntryGatewayAimActivate"), true, ImageCache.getImage(0), null);
            aimItems[1] = new MenuEntryItem(gmenui, 41, Localization.translate("menu.MenuEntryGatewayAimDeactivate"), true, ImageCache.getImage(0), null);
            setAimActive(gateways.containsKey("a") && (((Contact2) gateways.get("a")).status == 0));
            gmenui.addItems(aimItems);
        }
        gmenu.appendItem(new MenuEntryItem(gmenu, 0, Localization.translate("menu.MenuEntryGatewayAim"), true, gmenui));

        gmenui = new IndentedScreen(gmenu);
        gmenui.appendItem(new MenuEntryItem(gmenui, 42, Localization.translate("menu.MenuEntryGatewayYahooEdit"), (me.status != 1), null));
        // Same pattern as ICQ, keyed by "y" and the Yahoo account.
        if ((Account.getYahooAccount().length() > 0) || gateways.containsKey("y")) {
            gmenui.appendItem(new SeparatorItem(gmenui));
            yahooItems = new MenuEntryItem[2];
            yahooItems[0] = new MenuEntryItem(gmenui, 43, Localization.translate("menu.MenuEntryGatewayYahooActivate"), true, ImageCache.getImage(0), null);
            yahooItems[1] = new MenuEntryItem(gmenui, 44, Localization.translate("menu.MenuEntryGatewayYahooDeactivate"), true, ImageCache.getImage(0), null);
            setYahooActive(gateways.containsKey("y") && (((Contact2) gateways.get("y")).status == 0));
            gmenui.addItems(yahooItems);
        }
        gmenu.appendItem(new MenuEntryItem(gmenu, 0, Localization.translate("menu.MenuEntryGatewayYahoo"), true, gmenui));

        gmenui = new IndentedScreen(gmenu);
        gmenui.appendItem(new MenuEntryItem(gmenui, 45, Localization.translate("menu.MenuEntryGatewayGtalkEdit"), (me.status != 1), null));
        // Same pattern as ICQ, keyed by "g" and the Gtalk account.
        if ((Account.getGtalkAccount().length() > 0) || gateways.containsKey("g")) {
            gmenui.appendItem(new SeparatorItem(gmenui));
            gtalkItems = new MenuEntryItem[2];
            gtalkItems[0] = new MenuEntryItem(gmenui, 46, Localization.translate("menu.MenuEntryGatewayGtalkActivate"), true, ImageCache.getImage(0), null);
            gtalkItems[1] = new MenuEntryItem(gmenui, 47, Localization.translate("menu.MenuEntryGatewayGtalkDeactivate"), true, ImageCache.getImage(0), null);
            setGtalkActive(gateways.containsKey("g") && (((Contact2) gateways.get("g")).status == 0));
            gmenui.addItems(gtalkItems);
        }
        gmenu.appendItem(new MenuEntryItem(gmenu, 0, Localization.translate("menu.MenuEntryGatewayGtalk"), true, gmenui));

        smenu.appendItem(new MenuEntryItem(smenu, 0, Localization.translate("menu.MenuEntryGateway"), true, gmenu));

        smenu.appendItem(new MenuEntryItem(smenu, 11, Localization.translate("menu.MenuEntryStyle"), true, null));
        smenu.appendItem(new MenuEntryItem(smenu, 20, Localization.translate("menu.MenuEntryAlerts"), true, null));
        smenu.appendItem(new MenuEntryItem(smenu, 23, Localization.translate("menu.MenuEntrySystemInfo"), true, null));
        smenu.appendItem(new MenuEntryItem(smenu, 22, Localization.translate("menu.MenuEntryAboutKulemba"), true, null));
        // Settings is added for every me.status; only the gateway Edit entries inside it depend on
        // the status.
        items.addElement(new MenuEntryItem(this, 0, Localization.translate("menu.MenuEntrySettings"), true, smenu));

        // A separator and Quit end the top level, whatever was added before them.
        items.addElement(new SeparatorItem(this));
        items.addElement(new MenuEntryItem(this, 10, Localization.translate("menu.MenuEntryQuitKulemba"), true, null));

        // copyInto stores each element into an Item2 array, so every object added to items must be
        // an Item2; addItems then takes the finished list.
        Item2[] menu = new Item2[items.size()];
        items.copyInto(menu);
        addItems(menu);
    }

    /**
     * Disables the entry whose index equals contact.slot and enables all others, assigning only
     * where the value changes, then repaints the whole menu. Example: slot 4 disables In love; a
     * slot outside 0 to 6 enables all seven.
     */
    public final void setMood(ContactEntry contact) {
        for (int i = 0; i < moodItems.length; i++) {
            if ((i == contact.slot) && moodItems[i].selectable) {
                moodItems[i].selectable = false;
            }
            else if ((i != contact.slot) && !moodItems[i].selectable) {
                moodItems[i].selectable = true;
            }
        }
        repaintAll();
    }

    /**
     * Rewrites all four entries on each call, so exactly one ends up disabled and no earlier state
     * carries over; then repaints the whole menu.
     */
    public final void setPresence(ContactEntry contact) {
        if (contact.status == 0) {
            presenceItems[0].selectable = false;
            presenceItems[1].selectable = true;
            presenceItems[2].selectable = true;
            presenceItems[3].selectable = true;
        }
        else if (contact.status == 5) {
            presenceItems[0].selectable = true;
            presenceItems[1].selectable = false;
            presenceItems[2].selectable = true;
            presenceItems[3].selectable = true;
        }
        else if (contact.status == 3) {
            presenceItems[0].selectable = true;
            presenceItems[1].selectable = true;
            presenceItems[2].selectable = true;
            presenceItems[3].selectable = false;
        }
        else {
            presenceItems[0].selectable = true;
            presenceItems[1].selectable = true;
            presenceItems[2].selectable = false;
            presenceItems[3].selectable = true;
        }
        repaintAll();
    }

    /**
     * Reads Settings.isHideOffline() itself rather than taking a value, so call it after that
     * setting changes; only this item is repainted.
     */
    public final void updateHideOfflineItem() {
        hideOfflineItem.icon = ImageCache.getImage(Settings.isHideOffline() ? 1 : 0);
        repaintItem(hideOfflineItem, false);
    }

    /**
     * Puts image 1 on the entry for the current state and image 0 on the other: true marks Online
     * and false marks Offline. It needs groupStatusItems, so call it only for a menu built on a
     * Group with a me.status other than 1.
     */
    public final void setGroupStatus(boolean online) {
        if (online) {
            groupStatusItems[0].icon = ImageCache.getImage(1);
            groupStatusItems[1].icon = ImageCache.getImage(0);
        }
        else {
            groupStatusItems[0].icon = ImageCache.getImage(0);
            groupStatusItems[1].icon = ImageCache.getImage(1);
        }
        repaintAll();
    }

    /**
     * true puts image 1 on Activate and image 0 on Deactivate, and false does the reverse; then it
     * repaints the whole menu.
     */
    public final void setIcqActive(boolean active) {
        if (active) {
            icqItems[0].icon = ImageCache.getImage(1);
            icqItems[1].icon = ImageCache.getImage(0);
        }
        else {
            icqItems[0].icon = ImageCache.getImage(0);
            icqItems[1].icon = ImageCache.getImage(1);
        }
        repaintAll();
    }

    /**
     * Same icon swap as setIcqActive, applied to the MSN pair.
     */
    public final void setMsnActive(boolean active) {
        if (active) {
            msnItems[0].icon = ImageCache.getImage(1);
            msnItems[1].icon = ImageCache.getImage(0);
        }
        else {
            msnItems[0].icon = ImageCache.getImage(0);
            msnItems[1].icon = ImageCache.getImage(1);
        }
        repaintAll();
    }

    /**
     * Same icon swap as setIcqActive, applied to the AIM pair.
     */
    public final void setAimActive(boolean active) {
        if (active) {
            aimItems[0].icon = ImageCache.getImage(1);
            aimItems[1].icon = ImageCache.getImage(0);
        }
        else {
            aimItems[0].icon = ImageCache.getImage(0);
            aimItems[1].icon = ImageCache.getImage(1);
        }
        repaintAll();
    }

    /**
     * Same icon swap as setIcqActive, applied to the Yahoo pair.
     */
    public final void setYahooActive(boolean active) {
        if (active) {
            yahooItems[0].icon = ImageCache.getImage(1);
            yahooItems[1].icon = ImageCache.getImage(0);
        }
        else {
            yahooItems[0].icon = ImageCache.getImage(0);
            yahooItems[1].icon = ImageCache.getImage(1);
        }
        repaintAll();
    }

    /**
     * Same icon swap as setIcqActive, applied to the Gtalk pair.
     */
    public final void setGtalkActive(boolean active) {
        if (active) {
            gtalkItems[0].icon = ImageCache.getImage(1);
            gtalkItems[1].icon = ImageCache.getImage(0);
        }
        else {
            gtalkItems[0].icon = ImageCache.getImage(0);
            gtalkItems[1].icon = ImageCache.getImage(1);
        }
        repaintAll();
    }
}
