package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Harness.field;
import static unnamed.Harness.text;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class AddContactTest {

    @Test
    public void addsAGatewayContactFromThePlaceholder() throws Exception {
        // The account was made on another phone, with an ICQ registration.
        Harness.startWithAccount("+4917000000", "pw", 29, "i", "12345", "secret");
        RosterScreen roster = Harness.registerSkipImport("+4917000000", "pw", "Ann");
        Harness.until("ICQ online", () -> ((java.util.Hashtable) field(roster, "gateways")).containsKey("i"));

        Harness.gameKey(Canvas.UP);
        assertTrue(roster.getSelectedItem() instanceof AddUserItem);
        Harness.gameKey(Canvas.FIRE);
        AddGatewayUserForm form = Harness.await(AddGatewayUserForm.class);
        ((TextField) field(form, "addressField")).setString("55555");
        ((TextField) field(form, "nameField")).setString("Icq Pal");
        Harness.command(text("menu.ButtonOk"));
        Harness.await(RosterScreen.class);
        Harness.awaitRows("Icq Pal,-," + text("main.supportName"));

        // with the gateway offline none is offered, and nothing can be asked for
        ChatApp.getConnection().sendGatewayPresence("i", 1);
        Harness.until("ICQ offline", () -> ((Contact2) ((java.util.Hashtable) field(roster, "gateways")).get("i")).status == 1);
        Harness.choose(1);
        form = Harness.await(AddGatewayUserForm.class);
        assertEquals("", ((TextField) field(form, "addressField")).getLabel());
        ((TextField) field(form, "addressField")).setString("66666");
        ((TextField) field(form, "nameField")).setString("Nobody");
        Harness.command(text("menu.ButtonOk"));
        assertNull(field(form, "pendingContact"));
        Harness.command(text("menu.ButtonCancel"));
        Harness.await(RosterScreen.class);

        // Quit first, so that the MIDlet does not log in again over the other login.
        ChatApp.shutdown();
        Harness.await(QuitScreen.class);
        // The server keeps the contact: another login of the account reads its roster.
        Harness.Peer again = new Harness.Peer("+4917000000", "pw", false);
        again.send(17);
        assertEquals("[[55555@i, 5, Icq Pal]]", again.expect(17).children.elementAt(0).toString());
    }
}
