/*
 * Shows a one-block popup built from the AskSubscribeText message and the entry's display name. It
 * turns the key pressed into contact and presence calls on the app connection, then goes back.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;

public final class SubscribePopup extends BaseScreen {
   private ContactEntry subscription;

   public SubscribePopup(GameScreen screen, ContactEntry subscription) {
      super(screen, false);
      this.subscription = subscription;
      TextBlock text;
      (text = new TextBlock(this)).setColor(5392456);
      // The display name is the only argument passed to the localised pattern.
      text.addText(Localization.format("main.popups.AskSubscribeText", new Object[]{subscription.getDisplayName()}));
      this.appendItem(text);
   }

   public final void handleKey(int keyCode) {
      // Key 3 or FIRE adds the contact under its alias and sends subscription 1, then 0 when
      // the entry is not subscribed. Key 1 declines with mode 2. Other keys go to the parent.
      if(keyCode != Canvas.KEY_NUM3 && this.parent.getGameAction(keyCode) != Canvas.FIRE) {
         if(keyCode == Canvas.KEY_NUM1) {
            this.subscription.kind = 4;
            ChatApp.getConnection().subscribePresence(this.subscription.jid, 2);
            this.parent.goBack();
         } else {
            this.parent.handleKey(keyCode);
         }
      } else {
         // The contact is added under its alias before any presence request is sent.
         ChatApp.getConnection().addContact(this.subscription.jid, this.subscription.alias);
         ChatApp.getConnection().subscribePresence(this.subscription.jid, 1);
         if(!this.subscription.isSubscribed()) {
            ChatApp.getConnection().subscribePresence(this.subscription.jid, 0);
         }

         this.parent.goBack();
      }
   }

   /**
    * Plays the confirmation sound when the popup becomes active, unless sounds are turned off.
    */
   public final void onActivate() {
      if(!ChatApp.isSoundsOff()) {
         AlertType.CONFIRMATION.playSound(ChatApp.getDisplay());
      }

   }

   /**
    * Selecting the text block does nothing; answers come only through handleKey.
    */
   public final void onItemSelected(Item2 item) {
   }
}
