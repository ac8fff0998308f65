/*
 * Exercises ItemList through a bare BaseCanvas whose handleKey and onItemSelected only record
 * their arguments in static lists, so a test can tell which keys the list kept and which reached
 * the screen. Rows are anonymous selectable items or GapItems, which the tests rely on never being
 * selected. Every check follows a paint into an off-screen image the size of the screen, just as
 * the canvas repaints after each key.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Selection, scrolling and key routing of the list every screen and popup is built on. */
public class ItemListTest {
    static final List<Object> keysToScreen = new ArrayList<Object>();
    static final List<Item2> activated = new ArrayList<Item2>();
    static Image image;
    BaseCanvas screen;

    @BeforeClass
    public static void startForTheDevice() throws Exception {
        Harness.start();
        Harness.await(WelcomeForm.class);
    }

    @Before
    public void newScreen() {
        keysToScreen.clear();
        activated.clear();
        screen = new BaseCanvas(true) {
            public void handleKey(int keyCode) {
                keysToScreen.add(keyCode);
            }

            public void onItemSelected(Item2 item) {
                activated.add(item);
            }
        };
        image = Image.createImage(screen.getWidth(), screen.getHeight());
    }

    /** A row of the given height that can be selected, added to the screen. */
    private Item2 row(int height) {
        Item2 row = selectable(screen, height);
        screen.appendItem(row);
        return row;
    }

    /**
     * Takes the host as a GameScreen, so the same row works on a BaseCanvas and inside a BaseItem;
     * it paints nothing, and only its height matters.
     */
    private static Item2 selectable(GameScreen host, int height) {
        Item2 row = new Item2(host) {
            public boolean isSelectable() {
                return true;
            }

            public void paint(Graphics g, boolean highlighted) {
            }
        };
        row.height = height;
        return row;
    }

    private Item2 gap(int height) {
        Item2 gap = new GapItem(screen, height);
        screen.appendItem(gap);
        return gap;
    }

    /** Presses the key of a game action and paints, as the canvas does after each key. */
    private void press(int gameAction) {
        screen.keyPressed(screen.getKeyCode(gameAction));
        paint();
    }

    private void paint() {
        screen.list.paint(image.getGraphics());
    }

    /**
     * A row only partly inside the viewport fails this check.
     */
    private void assertSelectedAndVisible(Item2 expected) {
        assertSame(expected, screen.getSelectedItem());
        ItemList list = screen.list;
        assertTrue("selected row in view", expected.top >= list.top + list.contentY
            && expected.top + expected.height <= list.top + list.contentY + list.viewportHeight);
    }

    @Test
    public void selectionSkipsRowsThatCannotBeSelectedAndWrapsAtTheEnds() {
        // The rows total 40 + 5h/4, more than one screen, so d lies past the first page; reaching
        // it must scroll, DOWN from d and UP from a wrap around, gaps are skipped each time, and
        // RIGHT and LEFT move like DOWN and UP.
        int h = screen.getHeight();
        gap(20);
        Item2 a = row(h / 4);
        gap(20);
        Item2 b = row(h / 4);
        gap(h / 2);
        Item2 d = row(h / 4);
        paint();
        assertSelectedAndVisible(a);
        press(Canvas.DOWN);
        assertSelectedAndVisible(b);
        press(Canvas.RIGHT);
        assertSelectedAndVisible(d);
        press(Canvas.DOWN);
        assertSelectedAndVisible(a);
        press(Canvas.UP);
        assertSelectedAndVisible(d);
        press(Canvas.LEFT);
        assertSelectedAndVisible(b);
        assertEquals("the moves stay in the list", 0, keysToScreen.size());
    }

    @Test
    public void withNothingToSelectUpAndDownScrollAPageAtATime() {
        // No row can be selected, so DOWN pages; with view 320 the content is 1120 high and the
        // last offset 800, so the presses give 320, 640, then 800 because a full page would
        // overshoot, then 800 again.
        int view = screen.getHeight();
        gap(3 * view);
        gap(view / 2);
        paint();
        List<Integer> offsets = new ArrayList<Integer>();
        for (int i = 0; i < 4; i++) {
            press(Canvas.DOWN);
            offsets.add(screen.list.scrollOffset);
        }
        int end = 3 * view + view / 2 - view;
        assertEquals("a page, a page, the next row, the end",
            java.util.Arrays.asList(view, 2 * view, end, end), offsets);
        // Each UP must lower the offset; the loop stops once it reaches 0, within four presses.
        for (int i = 0; i < 4 && screen.list.scrollOffset > 0; i++) {
            int before = screen.list.scrollOffset;
            press(Canvas.UP);
            assertTrue(screen.list.scrollOffset < before);
        }
        assertEquals(0, screen.list.scrollOffset);
    }

    @Test
    public void removedRowsLeaveTheViewInPlaceAndPagingGoesOnAfterTheLastOneGoes() {
        // Gaps of view, view, view and view/2; after one DOWN the second gap is at the top.
        int view = screen.getHeight();
        Item2 first = gap(view);
        Item2 second = gap(view);
        gap(view);
        Item2 last = gap(view / 2);
        paint();
        press(Canvas.DOWN);
        assertEquals(view, screen.list.scrollOffset);
        // The third gap moves up into the second's place, so the offset holds at view.
        screen.removeItem(second);
        paint();
        assertEquals("the row in view goes, the view stays", view, screen.list.scrollOffset);
        screen.removeItem(first);
        paint();
        assertEquals("the row above goes, the rest moves up with it", 0, screen.list.scrollOffset);
        // The content is now view + view/2 high, so one DOWN can only reach view/2.
        press(Canvas.DOWN);
        assertEquals(view / 2, screen.list.scrollOffset);
        // With the last gap gone the content fits the screen, and UP must bring the offset back to
        // 0.
        screen.removeItem(last);
        paint();
        press(Canvas.UP);
        assertEquals(0, screen.list.scrollOffset);
    }

    @Test
    public void aFormItemKeepsTheFocusWhileItsSelectionMoves() {
        // The rows live in the item's own list, item.view; traverse returning true for both moves
        // means the item keeps the focus while that list's selection goes down and back up.
        BaseItem item = new BaseItem(screen.getWidth(), screen.getHeight()) {
            public void handleKey(int keyCode) {
            }

            public void onItemSelected(Item2 item) {
            }
        };
        List<Item2> rows = new ArrayList<Item2>();
        for (int i = 0; i < 2; i++) {
            rows.add(selectable(item, 30));
            item.appendItem(rows.get(i));
        }
        item.draw(image.getGraphics());
        assertTrue(item.traverse(Canvas.DOWN, 0, 0, new int[4]));
        assertSame(rows.get(1), item.view.getSelectedItem());
        assertTrue(item.traverse(Canvas.UP, 0, 0, new int[4]));
        assertSame(rows.get(0), item.view.getSelectedItem());
    }

    @Test
    public void selectIndexTakesOnlyRowsThatCanBeSelected() {
        int h = screen.getHeight();
        List<Item2> rows = new ArrayList<Item2>();
        for (int i = 0; i < 8; i++) rows.add(row(h / 3));
        Item2 gap = gap(h / 3);
        paint();
        // Neither the gap's index nor an index past the end may move the selection, so it stays on
        // row 0.
        screen.selectIndex(screen.list.items.indexOf(gap));
        screen.selectIndex(99);
        assertSelectedAndVisible(rows.get(0));
        // Rows of h/3 put row 6 at 2h, off the first screen, so selecting it must scroll; the
        // paint lets the check see the new offset.
        screen.selectIndex(6);
        paint();
        assertSelectedAndVisible(rows.get(6));
        screen.selectIndex(1);
        paint();
        assertSelectedAndVisible(rows.get(1));
    }

    @Test
    public void fireActivatesTheSelectedRowOtherKeysGoToTheScreenAndAPopupTakesThemAll() {
        Item2 a = row(30);
        row(30);
        paint();
        press(Canvas.FIRE);
        assertEquals(1, activated.size());
        assertSame(a, activated.get(0));
        // 53 is Canvas.KEY_NUM5; it is not a move, so the list hands it to handleKey.
        screen.keyPressed(53);
        assertEquals("FIRE was the row's", java.util.Arrays.asList((Object) 53), keysToScreen);

        final List<Integer> keysToPopup = new ArrayList<Integer>();
        // While the popup shows, the list below must neither move nor activate: the popup's
        // handleKey gets only 49, which is KEY_NUM1, and FIRE, not DOWN.
        screen.showPopup(new BaseScreen(screen, false) {
            public void handleKey(int keyCode) {
                keysToPopup.add(keyCode);
            }

            public void onItemSelected(Item2 item) {
            }
        });
        press(Canvas.DOWN);
        screen.keyPressed(49);
        press(Canvas.FIRE);
        assertSame("the list below keeps its selection", a, screen.getSelectedItem());
        assertEquals(1, activated.size());
        assertEquals(java.util.Arrays.asList(49, screen.getKeyCode(Canvas.FIRE)), keysToPopup);
        // Once goBack closes the popup, keys reach the list again and DOWN moves from a to index
        // 1.
        screen.goBack();
        press(Canvas.DOWN);
        assertEquals(1, screen.list.selectedIndex);
    }
}
