package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Form for the alerts of incoming messages, opened from the settings menu (entry 20): vibration,
 * and the sound as the alert sound setting, where 0 is silent and n plays sound n-1.
 **/
public final class AlertSettingsForm extends Form implements CommandListener {

    /** The number of sounds SoundBank loads from /sounds.dat. */
    private static final int SOUND_COUNT = 1;

    /** The command object associated with OK button. */
    private Command okCommand = new Command(Localization.translate("menu.ButtonOk"), Command.OK, 0);

    /** The command object associated with Cancel button. */
    private Command cancelCommand = new Command(Localization.translate("menu.ButtonCancel"), Command.CANCEL, 1);

    /** One entry, ticked when vibration is on. */
    private ChoiceGroup vibrateChoice;

    /** Silent, then one entry per sound; the choice index is the alert sound value. */
    private ChoiceGroup soundChoice;

    public AlertSettingsForm() {
        super(Localization.translate("main.Title") + " - " +
            Localization.translate("menu.MenuEntryAlerts"));

        vibrateChoice = new ChoiceGroup(null, Choice.MULTIPLE);
        vibrateChoice.append(Localization.translate("main.screens.AlertSettingsVibrate"), null);
        vibrateChoice.setSelectedIndex(0, Settings.isVibrateEnabled());
        append(vibrateChoice);

        soundChoice = new ChoiceGroup(Localization.translate("main.screens.AlertSettingsSoundLabel"), Choice.EXCLUSIVE);
        soundChoice.append(Localization.translate("main.screens.AlertSettingsSilent"), null);
        for (int i=1; i<=SOUND_COUNT; i++) {
            soundChoice.append(Localization.format("main.screens.AlertSettingsSound", new Object[] { new Integer(i) }), null);
        }
        // An alert sound beyond the sounds offered plays nothing, like silent.
        soundChoice.setSelectedIndex(Settings.getAlertSound() <= SOUND_COUNT ? Settings.getAlertSound() : 0, true);
        append(soundChoice);

        addCommand(okCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }

    /**
     * Invoked when a command is activated. On OK, stores both settings; then closes the form.
     **/
    public final void commandAction(Command command, Displayable displayable) {
        if (command.equals(okCommand)) {
            Settings.setVibrateEnabled(vibrateChoice.isSelected(0));
            Settings.setAlertSound(soundChoice.getSelectedIndex());
        }
        else if (!command.equals(cancelCommand)) {
            return;
        }

        ChatApp.screenShown(this);
    }
}
