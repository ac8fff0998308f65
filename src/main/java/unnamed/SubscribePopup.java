package unnamed;

import javax.microedition.lcdui.AlertType;

/**
 * Popup showing the AskSubscribeText prompt for one contact entry.
 */
public final class SubscribePopup extends BaseScreen {
   private ContactEntry subscription;

   public SubscribePopup(GameScreen screen, ContactEntry subscription) {
      super(screen, false);
      this.subscription = subscription;
      TextBlock text;
      (text = new TextBlock(this)).setColor(5392456);
      text.addText(Localization.format("main.popups.AskSubscribeText", new Object[]{subscription.getDisplayName()}));
      this.appendItem(text);
   }

   public final void handleKey(int keyCode) {
      // Key 51 ('3') or FIRE adds the contact under its alias and sends subscription 1, then 0 when
      // the entry is not subscribed. Key 49 ('1') declines with mode 2. Other keys go to the parent.
      if(keyCode != 51 && this.parent.getGameAction(keyCode) != 8) {
         if(keyCode == 49) {
            this.subscription.kind = 4;
            ChatApp.getConnection().subscribePresence(this.subscription.jid, 2);
            this.parent.goBack();
         } else {
            this.parent.handleKey(keyCode);
         }
      } else {
         ChatApp.getConnection().addContact(this.subscription.jid, this.subscription.alias);
         ChatApp.getConnection().subscribePresence(this.subscription.jid, 1);
         if(!this.subscription.isSubscribed()) {
            ChatApp.getConnection().subscribePresence(this.subscription.jid, 0);
         }

         this.parent.goBack();
      }
   }

   public final void onActivate() {
      if(!ChatApp.isSoundsOff()) {
         AlertType.CONFIRMATION.playSound(ChatApp.getDisplay());
      }

   }

   public final void onItemSelected(Item2 item) {
   }
}
