package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class RegisterTest {

    private static AccountEditForm form;

    /** Fills the form and saves; birthday null keeps the date shown. */
    private static void save(String phone, String password, String nick, Date birthday) throws Exception {
        // The emulator shows a screen later, on its event thread: the form, shown again while it
        // is current, could hide this try's alert. So only the last try's alert gives way to it.
        if (Harness.current() != form) ChatApp.getDisplay().setCurrent(form);
        Harness.await(AccountEditForm.class);
        ((TextField) Harness.field(form, "phoneField")).setString(phone);
        ((TextField) Harness.field(form, "passwordField")).setString(password);
        ((TextField) Harness.field(form, "nickField")).setString(nick);
        if (birthday != null) ((DateField) Harness.field(form, "birthdayField")).setDate(birthday);
        Harness.command(Harness.text("menu.ButtonSave"));
    }

    private static void rejected(String errorKey) throws Exception {
        assertEquals(Harness.text(errorKey), Harness.await(Alert.class).getString());
    }

    /** Each bad field shows its alert and sends nothing; a good form registers, then offers the import. */
    @Test
    public void checksThenRegistersThenOffersImport() throws Exception {
        Harness.start();
        Harness.await(WelcomeForm.class);
        Harness.key(53);
        form = Harness.await(AccountEditForm.class);
        int sent = ChatConnection.getBytesSent();
        save("+4917011122", "pw", "Ann", null);
        rejected("menu.screens.EditAccountErrorBirthday");
        Date birthday = new Date(500000000000L); // 1985
        save("+04917011122", "pw", "Ann", birthday);
        rejected("menu.screens.EditAccountErrorPhonenumber");
        save("+4917011122", "", "Ann", birthday);
        rejected("menu.screens.EditAccountErrorPassword");
        save("+4917011122", "pw", "A", birthday);
        rejected("menu.screens.EditAccountErrorNick");
        assertEquals(sent, ChatConnection.getBytesSent());

        save("+4917011122", "pw", "Ann", birthday);
        Harness.await(RosterScreen.class);
        Harness.until("import prompt", () -> Dialogs.current() instanceof ImportContactsScreen);
        Harness.Peer bob = Harness.peer("+4917011133", "Bob");
        bob.awaitNick("4917011122", "Ann");
        Account.setNick("");
        assertTrue(Account.isSetUp());
        assertEquals("Ann", Account.getNick());

        Harness.command(Harness.text("menu.ButtonNow"));
        Harness.await(ImportContactForm.class);
    }
}
