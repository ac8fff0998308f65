/*
 * Checks how a text block breaks its content into lines at the real canvas width and default font:
 * greedy word wrap, cutting of over-wide words, images wider than the line, and newlines. The
 * lines helper reads the block's private lines vector and checks each line against the width and
 * the block's total height. Each test therefore only compares the line texts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** Line breaking of the text blocks every popup, notice and chat line is made of. */
public class TextBlockTest {
    /**
     * Shared by all tests and set once in the class setup, after the client has started.
     */
    static BaseCanvas host;
    static Font font;
    static int width;

    @BeforeClass
    public static void startForTheFonts() throws Exception {
        Harness.start();
        Harness.await(WelcomeForm.class);
        // The anonymous canvas only hosts the blocks; its key and selection handlers do nothing.
        host = new BaseCanvas(true) {
            public void handleKey(int keyCode) {
            }

            public void onItemSelected(Item2 item) {
            }
        };
        font = Fonts.defaultFont;
        width = host.getAvailableWidth();
    }

    /** The text of each line; checks that each fits the width and the block sums the lines. */
    private static List<String> lines(TextBlock tb) throws Exception {
        List<String> result = new ArrayList<String>();
        int height = 0;
        for (Object o : (Vector) Harness.field(tb, "lines")) {
            TextLine line = (TextLine) o;
            StringBuilder text = new StringBuilder();
            for (Object cell : line.cells) text.append(((TextCell) cell).text);
            assertTrue("'" + text + "' fits in " + width, font.stringWidth(text.toString()) <= width);
            result.add(text.toString());
            height += line.height;
        }
        assertEquals(height, tb.height);
        return result;
    }

    @Test
    public void wordsWrapAtTheLastSpaceThatFits() throws Exception {
        StringBuilder text = new StringBuilder("Hello");
        while (font.stringWidth(text.toString()) < 4 * width) text.append(" the quick brown fox jumps");
        TextBlock tb = new TextBlock(host, text.toString());
        List<String> lines = lines(tb);
        assertTrue(lines.size() >= 4);
        // Joining with single spaces rebuilds the input only if each break consumed exactly one
        // space.
        assertEquals("only the spaces at the breaks are dropped", text.toString(), String.join(" ", lines));
        // Greedy check: the first word of each following line, plus a space, would overflow the
        // line before it.
        for (int i = 0; i + 1 < lines.size(); i++) {
            String next = lines.get(i + 1).split(" ")[0];
            assertTrue("'" + next + "' would have fitted after '" + lines.get(i) + "'",
                font.stringWidth(lines.get(i) + " " + next) > width);
        }
    }

    @Test
    public void aWordWiderThanTheLineIsCutWithoutLosingCharacters() throws Exception {
        StringBuilder word = new StringBuilder();
        while (font.stringWidth(word.toString()) < 2 * width + width / 2) word.append("abcdefghij");
        TextBlock tb = new TextBlock(host, "ok");
        tb.addText(word.toString());
        List<String> lines = lines(tb);
        assertEquals("ok", lines.get(0));
        assertEquals(4, lines.size());
        assertEquals(word.toString(), lines.get(1) + lines.get(2) + lines.get(3));
    }

    @Test
    public void textAfterAnImageWiderThanTheLineStartsAFreshLine() throws Exception {
        TextBlock tb = new TextBlock(host);
        tb.addImage(javax.microedition.lcdui.Image.createImage(width + 10, 8), 0, 0, false);
        tb.addText("after the image");
        Vector lines = (Vector) Harness.field(tb, "lines");
        assertEquals(2, lines.size());
        assertEquals("after the image", ((TextCell) ((TextLine) lines.elementAt(1)).cells.elementAt(0)).text);
    }

    @Test
    public void newlinesAndMoveToDecideWhereTheNextTextStarts() throws Exception {
        TextBlock tb = new TextBlock(host);
        tb.addText("one\ntwo", 0, font, 0, false);
        tb.addText("+", 0, font, 0, false);
        // text whose first word no longer fits behind the line's text starts a fresh line
        StringBuilder fill = new StringBuilder("x");
        while (font.stringWidth(fill + "yy") <= width - font.stringWidth("two+")) fill.append('x');
        tb.addText(fill + "yy zz");
        tb.addText("three");
        assertEquals(java.util.Arrays.asList("one", "two+", fill + "yy zz", "three"), lines(tb));
        // Four lines, each one font height tall.
        assertEquals(4 * font.getHeight(), tb.height);
    }
}
