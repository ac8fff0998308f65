/*
 * Registers an account, then opens the profile form from the roster three times. Each time it
 * changes fields and saves, waiting until the roster is back and the connection reports
 * authenticated. The results are checked from the buddy's side, from the stored account and by a
 * fresh login with the old number.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class ProfileTest {

    private static AccountEditForm openProfile() throws Exception {
        Harness.await(RosterScreen.class);
        Harness.choose(2);
        return Harness.await(AccountEditForm.class);
    }

    private static void save() throws Exception {
        Harness.command(Harness.text("menu.ButtonSave"));
        // Requiring authentication as well as the roster keeps the next openProfile from starting
        // while the save is still going through on the connection.
        Harness.until("roster", () -> Harness.current() instanceof RosterScreen && ChatConnection.isAuthenticated());
    }

    /** Nick, birthday and gender reach the server; a new password is set there; a new phone is a new account. */
    @Test
    public void profilePasswordAndPhoneChanges() throws Exception {
        Harness.start();
        Harness.register("+4917033300", "pw", "Ann");
        Harness.skipImport();
        Harness.Peer bob = Harness.peer("+4917033311", "Bob");

        AccountEditForm form = openProfile();
        ((TextField) Harness.field(form, "nickField")).setString("Anna");
        Calendar birthday = Calendar.getInstance();
        birthday.set(1985, Calendar.DECEMBER, 24);
        ((DateField) Harness.field(form, "birthdayField")).setDate(birthday.getTime());
        ((ChoiceGroup) Harness.field(form, "genderGroup")).setSelectedIndex(1, true);
        save();
        bob.awaitNick("4917033300", "Anna");
        Account.isSetUp();
        // The date chosen above, 24 December 1985, is expected as the single number 19851224, with
        // year, month and day side by side. Gender index 1 reads back as 2.
        assertEquals(19851224, Account.getBirthday());
        assertEquals(2, Account.getGender());

        form = openProfile();
        ((TextField) Harness.field(form, "passwordField")).setString("pw2");
        save();

        form = openProfile();
        ((TextField) Harness.field(form, "phoneField")).setString("+4917033399");
        save();
        bob.send(21, "4917033399");
        assertEquals("4917033399", bob.expect(21).children.elementAt(0));
        // The phone is blanked first, so the next assertion passes only if isSetUp puts the saved
        // number back in place.
        Account.setPhone("");
        Account.isSetUp();
        assertEquals("4917033399", Account.getPhone());
        // the old account now has the new password
        new Harness.Peer("+4917033300", "pw2", false).close();
    }
}
