/*
 * Runs contact import end to end: the address book holds one person with two numbers, Ann
 * registers, and the roster brings up the import prompt. Pressing Now opens a form listing each
 * number as "name, number" with its spaces removed; choosing the first and pressing Ok must send
 * Bob's peer the expected message and put Bob Peer on the roster beside the support entry.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Harness.text;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.Test;

public class ImportContactTest {

    @Test
    public void listsTheAddressBookNumbersAndAddsTheChosenOnes() throws Exception {
        Harness.addressBook("Bob Peer;+49 170 0000001;+49 170 0000009");
        Harness.start();
        Harness.Peer bob = new Harness.Peer("+491700000001", "pw", true);
        Harness.register("+4917000000", "pw", "Ann");
        Harness.await(RosterScreen.class);
        Harness.until("import prompt", () -> Dialogs.current() instanceof ImportContactsScreen);
        Harness.command(text("menu.ButtonNow"));
        ImportContactForm form = Harness.await(ImportContactForm.class);
        // The choices are filled in after the form appears, so the field is polled until it is
        // set.
        Harness.until("numbers", () -> Harness.field(form, "contactChoices") != null);
        ChoiceGroup numbers = (ChoiceGroup) Harness.field(form, "contactChoices");
        assertEquals(2, numbers.size());
        assertEquals("Bob Peer, +491700000001", numbers.getString(0));
        assertEquals("Bob Peer, +491700000009", numbers.getString(1));

        numbers.setSelectedIndex(0, true);
        Harness.command(text("menu.ButtonOk"));
        Harness.await(RosterScreen.class);
        assertEquals("[4917000000, 0]", bob.expect(82).children.toString());
        Harness.awaitRows("Bob Peer,-," + text("main.supportName"));
    }
}
