/*
 * Feeds text straight to Localization's private parser and checks what translate and format
 * return: properties-file syntax, argument filling, and "???" for anything missing. The last test
 * loads the shipped messages file, scans the main sources for literal keys passed to translate or
 * format, and fails with one file-and-key line for each key that has no text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;

/** How the messages file is read and how format() fills in the arguments. */
public class LocalizationTest {

    /** Gives Localization's own parser this text as the messages file. */
    private static void load(InputStream in) throws Exception {
        Field messages = Localization.class.getDeclaredField("messages");
        messages.setAccessible(true);
        // A fresh table each time, so keys from an earlier load cannot satisfy a later check.
        messages.set(null, new Hashtable());
        Method loadStream = Localization.class.getDeclaredMethod("loadStream", InputStream.class);
        loadStream.setAccessible(true);
        loadStream.invoke(null, in);
    }

    @Test
    public void linesEscapesAndContinuationsAreReadAsPropertiesFiles() throws Exception {
        // Encoded as ISO-8859-1, the charset of properties files, so ü and ß reach the parser as
        // one byte each; the last line has no line end.
        load(new ByteArrayInputStream(("# comment = no\r\n"
            + "! also=no\n"
            + "\n"
            + "  plain = Hello  world \n"
            + "colon:a\\tb\\u00e9\\=\\\\\n"
            + "spaced value\n"
            + "key\\=with\\ eq=v\n"
            + "long=first \\\n"
            + "     second \\\n"
            + "\tthird\n"
            + "crlf=one \\\r\n"
            + "  two\r\n"
            + "path=C:\\\\\n"
            + "next=n\n"
            + "latin=gr\u00fc\u00df\n"
            + "dup=old\n"
            + "dup=new").getBytes(StandardCharsets.ISO_8859_1)));
        assertEquals("???", Localization.translate("# comment"));
        assertEquals("???", Localization.translate("! also"));
        // Whitespace before the key and around the = is dropped, but the value keeps its inner and
        // trailing spaces.
        assertEquals("Hello  world ", Localization.translate("plain"));
        assertEquals("a\tb\u00e9=\\", Localization.translate("colon"));
        // With no = or :, the first space ends the key.
        assertEquals("value", Localization.translate("spaced"));
        assertEquals("v", Localization.translate("key=with eq"));
        // Each continued line loses its leading spaces and tab, while the space before each
        // backslash stays.
        assertEquals("first second third", Localization.translate("long"));
        assertEquals("a CRLF line end is one", "one two", Localization.translate("crlf"));
        assertEquals("???", Localization.translate("two"));
        // In the file the value is C: followed by two backslashes, which is one escaped backslash,
        // so the line does not continue and next is read as its own key.
        assertEquals("an even count of backslashes ends the line", "C:\\", Localization.translate("path"));
        assertEquals("n", Localization.translate("next"));
        assertEquals("gr\u00fc\u00df", Localization.translate("latin"));
        assertEquals("new", Localization.translate("dup"));
    }

    @Test
    public void formatFillsNumberedArgumentsAndMarksWhatIsMissing() throws Exception {
        load(new ByteArrayInputStream(("two=Hello {0}, you have {1} new\n"
            + "bad={2}|{x}|{0}\n"
            + "open=Hi {1").getBytes(StandardCharsets.ISO_8859_1)));
        assertEquals("Hello Ann, you have 3 new", Localization.format("two", new Object[] {"Ann", 3}));
        // {2} is past the two arguments, {x} is not a number and {0} is null: each becomes ???.
        assertEquals("???|???|???", Localization.format("bad", new Object[] {null, "b"}));
        // A brace left unclosed is still filled with argument 1.
        assertEquals("Hi b", Localization.format("open", new Object[] {"a", "b"}));
        // translate fills no arguments, so each placeholder becomes ???.
        assertEquals("Hello ???, you have ??? new", Localization.translate("two"));
        assertEquals("???", Localization.format("missing.key", new Object[] {"a"}));
    }

    /** Every key the code translates has a text in the shipped messages file. */
    @Test
    public void everyKeyTheCodeUsesHasAText() throws Exception {
        load(Localization.class.getResourceAsStream("/i18n/messages.properties"));
        // Captures the literal first argument of each translate or format call; keys built at run
        // time don't match, so they go unchecked.
        Pattern call = Pattern.compile("Localization\\s*\\.\\s*(?:translate|format)\\(\\s*\"([^\"]+)\"\\s*[,)]");
        StringBuilder missing = new StringBuilder();
        int keys = 0;
        // Resolved against the working directory, and Files.list does not descend into subfolders.
        try (Stream<Path> files = Files.list(Paths.get("src/main/java/unnamed"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Matcher m = call.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                while (m.find()) {
                    keys++;
                    // Three arguments fill placeholders up to {2}, so a result of exactly ???
                    // marks a key with no text.
                    if ("???".equals(Localization.format(m.group(1), new Object[] {"a", "b", "c"}))) {
                        missing.append(file.getFileName()).append(": ").append(m.group(1)).append('\n');
                    }
                }
            }
        }
        assertEquals("", missing.toString());
        // Guards against the pattern silently matching nothing.
        assertEquals(true, keys > 150);
    }
}
