package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/** The frame format both sides of the connection rest on. */
public class PacketTest {

    private static Vector vector(Object... items) {
        return new Vector(Arrays.asList(items));
    }

    private static Packet roundTrip(Packet p) {
        byte[] bytes = p.serialize();
        assertEquals("a frame ends with exactly one zero", 0, bytes[bytes.length - 1]);
        for (int i = 0; i < bytes.length - 1; i++) {
            assertEquals("no zero inside the frame, at " + i, true, bytes[i] != 0);
        }
        Packet back = new Packet();
        back.parse(Arrays.copyOf(bytes, bytes.length - 1));
        assertEquals(p.type, back.type);
        return back;
    }

    @Test
    public void nestedVectorsEmptyStringsAndUtf8TextComeBackAsSent() {
        Packet p = new Packet();
        p.type = 24;
        // a roster-groups answer: items two deep, empty names and notes at every position
        p.children = vector(vector(vector("1@c", "Grüße ✓ 日本", "1", ""), vector("", "", "0", "x"),
            vector()), "", vector("only"), "");
        assertEquals(p.children, roundTrip(p).children);
    }

    @Test
    public void controlBytesAreEscapedAndANullChildGoesOutEmpty() {
        Packet p = new Packet();
        p.type = 48;
        p.children = vector("\u0000\u0001\u0002\u0003\u0004\u0014end", null, "\u0004");
        Vector back = roundTrip(p).children;
        assertEquals(vector("\u0000\u0001\u0002\u0003\u0004\u0014end", "", "\u0004"), back);
    }
}
