package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class MessageComposer extends TextBox implements CommandListener {
   private ChatCallback handler;

   public MessageComposer(ChatCallback handler) {
      // No title, empty text, at most 400 characters, constraint 0 (TextField.ANY).
      super((String)null, "", 400, 0);
      this.handler = handler;
      this.addCommand(new Command(Localization.translate("menu.ButtonSend"), 4, 0));
      this.addCommand(new Command(Localization.translate("menu.ButtonBack"), 2, 1));
      this.setCommandListener(this);
   }

   public final void commandAction(Command command, Displayable displayable) {
      // Type 2 is BACK and returns without sending. Any other command sends; empty text or a
      // failed send keeps the composer open with its text.
      if(command.getCommandType() != 2) {
         String text;
         if((text = this.getString()).equals("") || !this.handler.sendText(text)) {
            return;
         }

         this.setString("");
      }

      this.handler.onReturn(this);
   }
}
