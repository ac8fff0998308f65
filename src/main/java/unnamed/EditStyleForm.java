package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Form for the screen style, opened from the settings menu (entry 11). The roster style is the
 * roster mode setting: 0 commands, 1 full screen, any other value the toolbar; it is read when the
 * roster is built. The chat style is the chat mode setting: 1 the chat form, any other value the
 * chat canvas; it is read when a chat opens.
 **/
public final class EditStyleForm extends Form implements CommandListener {

    /** The command object associated with OK button. */
    private Command okCommand = new Command(Localization.translate("menu.ButtonOk"), Command.OK, 0);

    /** The command object associated with Cancel button. */
    private Command cancelCommand = new Command(Localization.translate("menu.ButtonCancel"), Command.CANCEL, 1);

    /** Roster style; the choice index is the setting value. */
    private ChoiceGroup rosterChoice;

    /** Chat style; index 0 is the canvas (value 0) and index 1 the form (value 1). */
    private ChoiceGroup chatChoice;

    public EditStyleForm() {
        super(Localization.translate("main.Title") + " - " +
            Localization.translate("menu.MenuEntryStyle"));

        rosterChoice = new ChoiceGroup(Localization.translate("main.screens.EditStyleRosterLabel"), Choice.EXCLUSIVE);
        rosterChoice.append(Localization.translate("main.screens.EditStyleRosterCommands"), null);
        rosterChoice.append(Localization.translate("main.screens.EditStyleRosterFullScreen"), null);
        rosterChoice.append(Localization.translate("main.screens.EditStyleRosterToolbar"), null);
        // Any value other than 0 and 1 shows the toolbar, so it selects the third entry.
        rosterChoice.setSelectedIndex(Settings.getRosterMode() == 0 || Settings.getRosterMode() == 1 ? Settings.getRosterMode() : 2, true);
        append(rosterChoice);

        chatChoice = new ChoiceGroup(Localization.translate("main.screens.EditStyleChatLabel"), Choice.EXCLUSIVE);
        chatChoice.append(Localization.translate("main.screens.EditStyleChatCanvas"), null);
        chatChoice.append(Localization.translate("main.screens.EditStyleChatForm"), null);
        chatChoice.setSelectedIndex(Settings.getChatMode() == 1 ? 1 : 0, true);
        append(chatChoice);

        addCommand(okCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }

    /**
     * Invoked when a command is activated. On OK, stores both styles; then closes the form.
     **/
    public final void commandAction(Command command, Displayable displayable) {
        if (command.equals(okCommand)) {
            Settings.setRosterMode(rosterChoice.getSelectedIndex());
            Settings.setChatMode(chatChoice.getSelectedIndex());
        }
        else if (!command.equals(cancelCommand)) {
            return;
        }

        ChatApp.screenShown(this);
    }
}
