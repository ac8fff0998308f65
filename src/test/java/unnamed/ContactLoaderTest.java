package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.Test;

/** Which address-book numbers the import offers, and in what form. */
public class ContactLoaderTest {

    @Test
    public void importOffersInternationalNumbersOfNamedContactsSortedByName() throws Exception {
        File book = File.createTempFile("contacts", ".txt");
        book.deleteOnExit();
        Files.write(book.toPath(), Arrays.asList(
            "Zed;+49 170 2222222;0049 (170) 3333333",
            "ann;030 12345",
            "Me;+49 170 111 22 333",
            "Bob;12345;+49 170 4444444;0170 4444445",
            "Buddy;+49 170 5555555",
            "Smith, John;+49 170 6666666",
            ";+49 170 7777777"), StandardCharsets.UTF_8);
        System.setProperty("pim.contacts", book.getPath());
        Harness.start();
        Harness.await(WelcomeForm.class);
        Harness.register("+4917011122333", "secret", "Me");
        Harness.await(RosterScreen.class);
        ChatApp.getContactList().updateContact(HistoryStore.findEntry("491705555555"));

        final ImportContactForm form = new ImportContactForm();
        // the choice group is set before it is filled, and put on the form once filled
        Harness.until("the loaded contacts", () -> Harness.field(form, "contactChoices") != null && form.size() > 0);
        ChoiceGroup choices = (ChoiceGroup) Harness.field(form, "contactChoices");
        String[] lines = new String[choices.size()];
        for (int i = 0; i < lines.length; i++) lines[i] = choices.getString(i);
        // national numbers get the country code of the own number (49), "00" becomes "+";
        // non-international numbers, the own number, roster buddies and unnamed entries are left out
        assertEquals(Arrays.asList(
            "ann, +493012345",
            "Bob, +491704444444",
            "Bob, +491704444445",
            "Smith John, +491706666666",
            "Zed, +491702222222",
            "Zed, +491703333333"), Arrays.asList(lines));
    }
}
