package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;

/**
 * Popup asking whether to join the group a buddy invited me to. The answer goes back to the
 * inviter with mode 1 (accepted) or 2 (declined); accepting also adds the group to my roster
 * groups and joins it.
 */
public final class GroupInvitePopup extends BaseScreen {
    private Group group;
    private ContactEntry inviter;

    public GroupInvitePopup(GameScreen parent, Group group, ContactEntry inviter) {
        super(parent, false);
        this.group = group;
        this.inviter = inviter;

        TextBlock tb = new TextBlock(this);
        tb.setColor(5392456);
        tb.addText(Localization.format("main.popups.AskGroupInvitationText",
            new Object[] {inviter.getDisplayName(), group.getDisplayName()}));
        appendItem(tb);
    }

    /**
     * Key 3 or FIRE accepts, key 1 declines, and any other key goes to the parent.
     */
    public final void handleKey(int key) {
        if (key == Canvas.KEY_NUM3 || (parent.getGameAction(key) == Canvas.FIRE)) {
            ChatApp.getConnection().sendGroupInvitation(inviter.jid, group.jid, group.getDisplayName(), 1);
            // Joined as the roster joins its listed groups: status 1 until the group's presence
            // answer (event 23) sets it.
            RosterScreen roster = ChatApp.getContactList();
            group.status = 1;
            roster.updateContact(group);
            ChatApp.getConnection().saveRosterGroups(roster.getGroups());
            ChatApp.getConnection().subscribePresenceGroup(group.jid, 0, HistoryStore.latestTimestampFor(group.jid));
            parent.goBack();
        } else if (key == Canvas.KEY_NUM1) {
            ChatApp.getConnection().sendGroupInvitation(inviter.jid, group.jid, group.getDisplayName(), 2);
            parent.goBack();
        } else {
            parent.handleKey(key);
        }
    }

    public final void onActivate() {
        if (!ChatApp.isSoundsOff()) {
            AlertType.CONFIRMATION.playSound(ChatApp.getDisplay());
        }
    }

    public final void onItemSelected(Item2 item) {
    }
}
