/*
 * Lets the user enter or change the account's phone, password, nick, birthday and gender, and
 * checks the entries on Save. Save writes changed values into Account and then starts the server
 * step the changes need: logout, createUser, login, or a direct profile update. The form registers
 * with ChatConnection in its constructor and stays registered until a branch finishes or the user
 * cancels or quits. Connection results arrive in handleEvent, which chains further login or
 * createUser calls and then saves the account and returns with ChatApp.screenShown. The change
 * flags, submitted and authPending, set during Save, decide which step handleEvent takes.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Form for the account's phone, password, nick, birthday and gender. After Save it stays
 * registered as a connection listener and drives registration or login from the results in
 * handleEvent.
 */
public final class AccountEditForm extends Form
        implements CommandListener, ContactEventListener, ItemCommandListener {
    private TextField phoneField;
    private TextField passwordField;
    private TextField nickField;
    private DateField birthdayField;
    private ChoiceGroup genderGroup;

    private Command saveCommand = new Command(Localization.translate("menu.ButtonSave"), Command.OK, 0);
    private Command cancelCommand = new Command(Localization.translate("menu.ButtonCancel"), Command.CANCEL, 1);
    private Command quitCommand = new Command(Localization.translate("menu.ButtonQuit"), Command.CANCEL, 1);
    /**
     * Attached to the password field in mode 0, to the empty-password alert and to the
     * authentication-failed alert; every route ends in showLostPasswordAlert.
     */
    private Command lostPasswordCommand = new Command(
            Localization.translate("menu.ButtonLost"),
            Localization.translate("menu.ButtonLostLong"),
            Command.OK, 0);
    private Command backCommand = new Command(Localization.translate("menu.ButtonBack"), Command.BACK, 1);
    /**
     * Yes and No appear only on the lost-password alert when SMS can be sent; Yes sends the reset
     * message from commandAction.
     */
    private Command yesCommand = new Command(Localization.translate("menu.ButtonYes"), Command.OK, 0);
    private Command noCommand = new Command(Localization.translate("menu.ButtonNo"), Command.BACK, 1);
    /**
     * Default command of the terms hyperlink; it is handled by the item variant of commandAction.
     */
    private Command gotoCommand = new Command(Localization.translate("menu.ButtonGoto"), Command.ITEM, 0);

    /**
     * Save sets these change flags when an entered value differs from Account, and nothing in this
     * class sets them back to false, so a later Save still counts changes from an earlier attempt.
     */
    private boolean phoneChanged = false;
    private boolean passwordChanged = false;
    private boolean profileChanged = false;
    /**
     * Set by handleEvent on the first type 1000 event after a Save, so that only one extra login
     * is tried; a type 2 event while it is set leads to createUser.
     */
    private boolean authPending = false;
    /**
     * True once Save has passed validation; cleared when a failure alert offers Save again. Type 0
     * events use it to choose between offering Save and resubmitting.
     */
    private boolean submitted = false;

    /**
     * Controls whether the phone field shows a leading "+" and whether Save requires and then
     * strips it.
     */
    private boolean usePlusPrefix = true;


    /**
     * Fills every field from Account. A mode of 0 adds the lost-password item command and the
     * terms text with its link; any other mode leaves both out.
     */
    public AccountEditForm(int mode) {
        super(Localization.translate("main.Title") + " - " + Localization.translate("menu.screens.EditAccountTitle"));

        // on BlackBerry the phone number is entered without a leading plus
        if (PlatformInfo.isBlackBerry()) {
            usePlusPrefix = false;
        }
        phoneField = new TextField(Localization.translate("menu.screens.EditAccountPhonenumberLabel"),
                (usePlusPrefix ? "+" : "") + Account.getPhone(), 20, TextField.PHONENUMBER);
        append(phoneField);

        passwordField = new TextField(Localization.translate("menu.screens.EditAccountPasswordLabel"),
                Account.getPassword(), 10, TextField.PASSWORD);
        append(passwordField);

        if (mode == 0) {
            passwordField.addCommand(lostPasswordCommand);
            passwordField.setItemCommandListener(this);
        }

        nickField = new TextField(Localization.translate("menu.screens.EditAccountNickLabel"), Account.getNick(), 20, TextField.ANY);
        append(nickField);

        birthdayField = new DateField(Localization.translate("menu.screens.EditAccountBirthdayLabel"), DateField.DATE);

        int birthday = Account.getBirthday();


        // A missing birthday (zero or less) becomes the 1900 value, which Save refuses because it
        // only accepts years after 1900, so the user has to pick a real date.
        if (birthday <= 0) birthday = 19000101;

        Calendar calendar = Calendar.getInstance();
        // Birthdays are packed as year*10000 + month*100 + day with a 1-based month; Calendar
        // months start at 0, hence the minus one. The time of day keeps the values from
        // getInstance.
        calendar.set(Calendar.DAY_OF_MONTH, birthday % 100);
        calendar.set(Calendar.MONTH, ((birthday / 100) % 100) - 1);
        calendar.set(Calendar.YEAR, (birthday / 10000));
        birthdayField.setDate(calendar.getTime());
        append(birthdayField);

        genderGroup = new ChoiceGroup(Localization.translate("menu.screens.EditAccountGenderLabel"),
                Choice.EXCLUSIVE);
        genderGroup.append(Localization.translate("menu.screens.EditAccountGenderChoiceFemale"), null);
        genderGroup.append(Localization.translate("menu.screens.EditAccountGenderChoiceMale"), null);
        // Gender is stored 1-based: 1 picks the first choice and 2 the second. A value of 0 or
        // less keeps the group's default selection, which Save later stores as 1 plus its index.
        if (Account.getGender() > 0) genderGroup.setSelectedIndex(Account.getGender() - 1, true);

        append(genderGroup);

        if (mode == 0) {
            append(new StringItem("", Localization.translate("main.screens.EditAccountTerms")));

            StringItem termsItem =
                    new StringItem("", "http://wap.chat.example", Item.HYPERLINK);
            termsItem.setDefaultCommand(gotoCommand);
            termsItem.setItemCommandListener(this);
            append(termsItem);
        }

        addCommand(saveCommand);
        // Without an authenticated connection the form offers Quit instead of Cancel.
        addCommand(ChatConnection.isAuthenticated() ? cancelCommand : quitCommand);
        setCommandListener(this);
        // The listener is removed on Cancel, on Quit and in each branch that finishes with
        // screenShown.
        ChatConnection.addListener(this);
    }

    /**
     * gotoCommand opens the link through platformRequest and ignores any exception; any other item
     * command (only lostPasswordCommand is attached to an item) opens the lost-password alert.
     */
    public final void commandAction(Command command, Item item) {
        if (command.equals(gotoCommand)) {
            try {
                ChatApp.getMidlet().platformRequest("http://wap.chat.example");
            } catch (Exception e) {
            }
        } else {
            showLostPasswordAlert();
        }
    }

    /**
     * Handles the form's own commands and also those of the alerts that set this form as their
     * listener.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command.equals(saveCommand)) {
            // The current year is used below to shift birthdays that lie in the future.
            Calendar now = Calendar.getInstance();
            now.setTime(new Date());
            int year = now.get(Calendar.YEAR);
            Calendar selectedDate = Calendar.getInstance();
            selectedDate.setTime(birthdayField.getDate());

            // The phone is refused if it has fewer than 11 characters or starts with 0. With the
            // plus prefix it is also refused if it lacks the leading "+" or has 0 right after it.
            // For example, "+" followed by ten digits passes, and only the ten digits are stored.
            if (phoneField.size() < 11 ||
                    (usePlusPrefix && (!phoneField.getString().startsWith("+") || phoneField.getString().startsWith("+0")))
                    || phoneField.getString().startsWith("0")) {
                Alert alert = new Alert(Localization.translate("menu.screens.EditAccountPhonenumberLabel"),
                        Localization.translate("menu.screens.EditAccountErrorPhonenumber"), null, AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                ChatApp.getDisplay().setCurrent(alert, this);
                return;
            } else if (passwordField.size() == 0) {
                Alert alert = new Alert(Localization.translate("menu.screens.EditAccountPasswordLabel"));
                alert.addCommand(backCommand);
                alert.addCommand(lostPasswordCommand);
                alert.setString(Localization.translate("menu.screens.EditAccountErrorPassword"));
                alert.setType(AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                alert.setCommandListener(this);
                ChatApp.getDisplay().setCurrent(alert, this);
                return;
            } else if (nickField.size() < 2) {
                Alert alert = new Alert(Localization.translate("menu.screens.EditAccountNickLabel"),
                        Localization.translate("menu.screens.EditAccountErrorNick"), null, AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                ChatApp.getDisplay().setCurrent(alert, this);
                return;
            } else if (selectedDate.get(Calendar.YEAR) <= 1900) {
                Alert alert = new Alert(Localization.translate("menu.screens.EditAccountBirthdayLabel"),
                        Localization.translate("menu.screens.EditAccountErrorBirthday"), null, AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                ChatApp.getDisplay().setCurrent(alert, this);
                return;
            }

            // save account data for auth
            String phone;
            if (usePlusPrefix) {
                // Validation has already ensured a leading "+", so substring(1) drops only that
                // character.
                phone = phoneField.getString().substring(1);
            } else {
                phone = phoneField.getString();
            }
            // Only a difference from the stored value sets a change flag and selects the server
            // branch below.
            if (!phone.equals(Account.getPhone())) {
                Account.setPhone(phone);
                phoneChanged = true;
            }
            String password = passwordField.getString();
            if (!password.equals(Account.getPassword())) {
                Account.setPassword(passwordField.getString());
                passwordChanged = true;
            }
            // If neither phone nor password changed, save now. Otherwise saving waits for the
            // server result in handleEvent.
            if (!Account.isVerified()) {
                Account.setVerified(true);
                if (!phoneChanged && !passwordChanged) {
                    Account.save();
                }
            }


            String nick = nickField.getString();
            if (!nick.equals(Account.getNick())) {
                Account.setNick(nick);
                profileChanged = true;
            }
            // dates in the future are taken to be a century earlier
            int newBirthday = selectedDate.get(Calendar.DAY_OF_MONTH) + (selectedDate.get(Calendar.MONTH) + 1) * 100 + (selectedDate.get(Calendar.YEAR) - ((selectedDate.get(Calendar.YEAR) > year) ? 100 : 0)) * 10000;
            if (newBirthday != Account.getBirthday()) {
                Account.setBirthday(newBirthday);
                profileChanged = true;
            }

            // Choice index 0 is stored as gender 1, index 1 as gender 2.
            int gender = 1 + genderGroup.getSelectedIndex();
            if (gender != Account.getGender()) {
                Account.setGender(gender);
                profileChanged = true;
            }


            // authPending is cleared so that the first authentication failure of this submit again
            // gets its one login retry in handleEvent.
            authPending = false;
            submitted = true;

            // Locked before the request goes out, for its result may re-add Save at once.
            // don't allow the user to press 'save' again
            removeCommand(saveCommand);
            // remove the cancel command (the form is now modal)
            removeCommand(cancelCommand);
            addCommand(quitCommand);

            // A phone change takes priority over a password change. Only logout is called here;
            // createUser follows from a type 0 event in handleEvent, because submitted and
            // phoneChanged are both true.
            if (phoneChanged && ChatConnection.isAuthenticated()) {
                ChatApp.logout();
            } else if (passwordChanged && ChatConnection.isAuthenticated()) {
                // user is authenticated but entered a new password
                ChatApp.getConnection().createUser(phone, password);
            } else if (phoneChanged || passwordChanged) {
                // phone number or password was changed
                ChatApp.getConnection().createUser(phone, password);
            } else {
                // phone number and password have not changed
                if (!ChatConnection.isAuthenticated()) {
                    // The credentials are unchanged and the connection is not authenticated, so a
                    // plain login is sent; handleEvent handles its result.
                    ChatApp.getConnection().login(phone, password);
                } else {
                    if (profileChanged) {
                        // The connection is already authenticated with unchanged credentials, so
                        // the profile is pushed and saved at once, without waiting for a server
                        // result.
                        ChatApp.getConnection().updateProfile(Account.getNick(), Account.getBirthday(), Account.getGender());
                        Account.save();
                    }
                    ChatConnection.removeListener(this);
                    // go back to where the user wanted to go
                    ChatApp.screenShown(this);
                }
            }
        } else if (command.equals(cancelCommand)) {
            // Cancel leaves Account as it is, since Save is the only place that writes to it.
            ChatConnection.removeListener(this);
            // go back to where the user wanted to go
            ChatApp.screenShown(this);
        } else if (command.equals(quitCommand)) {
            ChatConnection.removeListener(this);
            ChatApp.shutdown();
        } else if (command.equals(yesCommand)) {
            Alert resetAlert = null;
            // A failed send shows the manual reset instructions with the number and keyword; a
            // successful send shows a confirmation. Either alert returns to the form.
            if (SmsSender.sendSms("15550123456",
                    "RESET", null) == false) {
                resetAlert = new Alert(Localization.translate("menu.screens.EditAccountPasswordResetTitle"),
                        Localization.format("menu.screens.EditAccountPasswordResetText", new Object[]{"15550123456", "RESET"}),
                        null, AlertType.ERROR);
            } else {
                resetAlert = new Alert(Localization.translate("menu.screens.EditAccountPasswordResetedTitle"),
                        Localization.translate("menu.screens.EditAccountPasswordResetedText"),
                        null, AlertType.CONFIRMATION);
            }
            resetAlert.setTimeout(Alert.FOREVER);
            ChatApp.getDisplay().setCurrent(resetAlert, this);
        } else if (command.equals(lostPasswordCommand)) {
            showLostPasswordAlert();
        } else if (command.equals(backCommand) || command.equals(noCommand)) {
            // Back and No both just dismiss the alert and show the form again.
            ChatApp.getDisplay().setCurrent(this);
        }
    }

    /**
     * Dispatches on event.type; any type not listed here is ignored.
     */
    public final void handleEvent(Event event) {
        Alert alert;
        switch (event.type) {
            case 1:
                // Type 1 locks the form the same way Save does.
                removeCommand(saveCommand);
                // remove the cancel command (the form is now modal)
                removeCommand(cancelCommand);
                addCommand(quitCommand);
                break;
            case 2:
                // After a retry started by type 1000, the stored credentials are registered with
                // createUser. Otherwise the flow finishes: the profile is pushed if it changed,
                // the account is saved if anything changed, and control returns.
                if (authPending) {
                    authPending = false;
                    ChatApp.getConnection().createUser(Account.getPhone(), Account.getPassword());
                } else {
                    if (phoneChanged || passwordChanged || profileChanged) {
                        if (profileChanged) {
                            ChatApp.getConnection().updateProfile(Account.getNick(), Account.getBirthday(), Account.getGender());
                        }
                        Account.save();
                    }
                    ChatConnection.removeListener(this);
                    // go back to where the user wanted to go
                    ChatApp.screenShown(this);
                }
                break;
            case 1001:
                // event.data must not be null here. Any code other than "409" offers Save again
                // and shows the code in the failure alert.
                if (!event.data.equals("409")) {
                    addCommand(saveCommand);
                    submitted = false;
                    alert = new Alert(Localization.translate("menu.screens.EditAccountErrorRegistrationFailed"));
                    alert.setString(Localization.format("main.screens.EditAccountErrorRegistrationFailed", new Object[]{event.data}));
                    alert.setType(AlertType.ERROR);
                    alert.setTimeout(Alert.FOREVER);
                    ChatApp.getDisplay().setCurrent(alert, this);
                } else {
                    // status 409 --> login
                    ChatApp.getConnection().login(Account.getPhone(), Account.getPassword());
                }
                break;
            case 0:
                // if user submitted the form before, submit it now
                if (!submitted) {
                    // If the form was not submitted, Save is simply offered again. If it was, the
                    // request is resent: createUser after a phone change, otherwise login.
                    addCommand(saveCommand);
                } else if (phoneChanged) {
                    ChatApp.getConnection().createUser(Account.getPhone(), Account.getPassword());
                } else {
                    ChatApp.getConnection().login(Account.getPhone(), Account.getPassword());
                }
                break;
            case 14:
                // Type 14 logs in when unauthenticated; once authenticated it pushes a changed
                // profile, always saves the account, and returns.
                if (!ChatConnection.isAuthenticated()) {
                    ChatApp.getConnection().login(Account.getPhone(), Account.getPassword());
                } else {
                    if (profileChanged) {
                        ChatApp.getConnection().updateProfile(Account.getNick(), Account.getBirthday(), Account.getGender());
                    }
                    Account.save();
                    ChatConnection.removeListener(this);
                    // go back to where the user wanted to go
                    ChatApp.screenShown(this);
                }
                break;
            case 1000:
                // On the first occurrence after Save, the code marks the retry as pending and logs
                // in with the stored phone and a fixed password string. A second occurrence gives
                // up: it offers Save again and shows the failure alert with Back and
                // lost-password.
                if (!authPending) {
                    authPending = true;
                    ChatApp.getConnection().login(Account.getPhone(), "empty");
                } else {
                    addCommand(saveCommand);
                    submitted = false;
                    alert = new Alert(Localization.translate("menu.screens.EditAccountErrorAuthenticationFailedTitle"));
                    alert.setString(Localization.translate("menu.screens.EditAccountErrorAuthenticationFailed"));
                    alert.addCommand(backCommand);
                    alert.addCommand(lostPasswordCommand);
                    alert.setType(AlertType.ERROR);
                    alert.setTimeout(Alert.FOREVER);
                    alert.setCommandListener(this);
                    ChatApp.getDisplay().setCurrent(alert, this);
                }
                break;
        }
    }

    /***********************************/
    /*  - - private methods - -        */
    /***********************************/

    private void showLostPasswordAlert() {
        // Shared by the password field's item command, by lostPasswordCommand on the error alerts,
        // and by any other item command.
        Alert alert = new Alert(Localization.translate("menu.screens.EditAccountLostPasswordTitle"));
        // checkPermission returns 0 when the permission is denied.
        if (PlatformInfo.hasWirelessMessaging() && ChatApp.getMidlet().checkPermission("javax.microedition.io.Connector.sms") != 0) {
            // A checkPermission result of -1 (not yet decided) also reaches this branch, since
            // only 0 is excluded.
            alert.addCommand(yesCommand);
            alert.addCommand(noCommand);
            alert.setString(Localization.translate("menu.screens.EditAccountLostPasswordText"));
            alert.setType(AlertType.WARNING);
        } else {
            // Without SMS support the alert only shows the manual reset instructions and a Back
            // command.
            alert.addCommand(backCommand);
            alert.setTitle(Localization.translate("menu.screens.EditAccountPasswordResetTitle"));
            alert.setString(Localization.format("menu.screens.EditAccountPasswordResetText", new Object[]{"15550123456", "RESET"}));
            alert.setType(AlertType.INFO);
        }
        alert.setTimeout(Alert.FOREVER);
        alert.setCommandListener(this);
        ChatApp.getDisplay().setCurrent(alert, this);
    }
}
