/*
 * Asks the user to confirm deleting a contact or group and, on confirmation, removes it. The
 * constructor picks the prompt by type: one for groups, one for contacts whose jid is not plain,
 * and a general one otherwise. Key 3 or FIRE confirms, key 1 cancels, and any other key goes to
 * the parent screen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class DeleteConfirmPopup extends BaseScreen {
   private Contact2 target;
   
   public DeleteConfirmPopup (GameScreen parent, Contact2 target) {
      super(parent, false);
      
      this.target = target;
      
      TextBlock body = new TextBlock(this);
      body.setColor(0x524848);
      
      if (target instanceof Group) {
         body.addText(Localization.format("main.popups.AskDeleteTextGroup",
               new Object[] { target.getDisplayName() }));
      } else if ((target instanceof ContactEntry) &&
            !target.isPlainJid())
      {
         body.addText(Localization.format("main.popups.AskDeleteTextUserGateway",
               new Object[] { target.getDisplayName() }));
      } else {
         body.addText(Localization.format("main.popups.AskDeleteText",
               new Object[] { target.getDisplayName() }));
      }
      
      this.appendItem(body);
   }
   
   public final void handleKey (int keyCode) {
      if (keyCode == Canvas.KEY_NUM3 ||
            parent.getGameAction(keyCode) == Canvas.FIRE)
      {
         // A contact is marked with kind 4 and its removal goes to the connection. A group gets
         // status 1 and a presence call, is taken out of the local list, and the groups that
         // remain are saved.
         if (target instanceof ContactEntry) {
            ((ContactEntry) target).kind = 4;
            ChatApp.getConnection().removeContact(target.jid);
         } else if (target instanceof Group) {
            target.status = 1;
            ChatApp.getConnection().subscribePresenceGroup(target.jid, 1, 0);
            ChatApp.getContactList().removeContact(target);
            ChatApp.getConnection().saveRosterGroups(ChatApp.getContactList().getGroups());
         }
         
         parent.goBack();
      } else if (keyCode == Canvas.KEY_NUM1) {
         parent.goBack();
      } else {
         parent.handleKey(keyCode);
      }
   }
   
   public final void onItemSelected (Item2 item) {
   }
}
