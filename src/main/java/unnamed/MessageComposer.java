package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class MessageComposer extends TextBox implements CommandListener {
   private ChatCallback handler;

   public MessageComposer(ChatCallback handler) {
      // No title, empty text, at most 400 characters, any input.
      super(null, "", 400, TextField.ANY);
      this.handler = handler;
      this.addCommand(new Command(Localization.translate("menu.ButtonSend"), Command.OK, 0));
      this.addCommand(new Command(Localization.translate("menu.ButtonBack"), Command.BACK, 1));
      this.setCommandListener(this);
   }

   public final void commandAction(Command command, Displayable displayable) {
      // BACK returns without sending. Any other command sends; empty text or a
      // failed send keeps the composer open with its text.
      if(command.getCommandType() != Command.BACK) {
         String text;
         if((text = this.getString()).equals("") || !this.handler.sendText(text)) {
            return;
         }

         this.setString("");
      }

      this.handler.onReturn(this);
   }
}
