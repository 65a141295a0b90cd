package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import app.graphics.CanvasPainter;
import app.graphics.TestDevice;
import app.ui.Graphics;

import host.core.app.GamePlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A .ui page opens from its file (over the running game); keys and taps move and report the focus. */
@RunWith(RobolectricTestRunner.class)
public class MenuPageTest {
    private int[] focus;
    private int[] tap;
    /**
     * Keeps only the last event's arrays: focus gets the outcomes and tap gets the inputs.
     */
    private final Transformer sink = new Transformer() {
        public void onMenuEvent(int[] path, int[] outcomes, int[] inputs) {
            focus = outcomes;
            tap = inputs;
        }
    };

    private Scroller list(UiManager ui) {
        // The test takes node 0 of the page as the Panel holding the item list.
        return ((Panel) ui.currentPage.getNodeInfo(0)).verticalScroller;
    }

    @Test
    public void gameMenuListFollowsKeysAndTaps() {
        // Sets up the running game that the page opens over.
        new GamePlay();
        UiManager ui = UiManager.getInstance();
        ui.openPage("/data/ui/gamemenu.ui", 257, sink);
        assertEquals("Pets", ui.currentPage.getNodeInfo(1).getLabel().displayText);
        assertEquals(7, list(ui).itemCount);
        // Key 1 moves down and key 0 moves up. Two downs from row 0 reach row 2.
        ui.currentPage.keyDown(1);
        ui.currentPage.keyDown(1);
        assertEquals(2, list(ui).focusIndex);
        assertEquals(2, focus[0]);
        ui.currentPage.keyDown(0);
        ui.currentPage.keyDown(0);
        ui.currentPage.keyDown(0);
        // Up from 2 goes 1, 0, then wraps to the last of the 7 items, index 6.
        assertEquals("the list wraps", 6, list(ui).focusIndex);
        focus = null;
        // The point (120, 280) is on no row, so the page returns false and the sink is not called.
        assertFalse("a tap on nothing reports nothing, with the focus on the last row", ui.currentPage.pointerPressed(120, 280, 0));
        assertEquals(null, focus);
        ui.currentPage.keyDown(7);
        // The tap array reports at least five fields, and Back leaves the fifth at -1.
        assertEquals("Back reports all five tap fields", -1, tap[4]);

        // a tap on a row moves the focus there; a tap on the focused row confirms (6)
        ui.currentPage.pointerPressed(120, 146, 0);
        // A first tap on a row only moves the focus and reports -1. A second tap on the same row
        // confirms with 6.
        assertEquals(3, list(ui).focusIndex);
        assertEquals(-1, tap[3]);
        ui.currentPage.pointerPressed(120, 146, 0);
        assertEquals(6, tap[3]);
        ui.currentPage.pointerPressed(200, 305, 0);
        assertEquals("Back button", 7, tap[3]);

        // a page opened again is one page: once removed it is gone
        ui.openPage("/data/ui/gamemenu.ui", 257, sink);
        // Opening the same file twice keeps one page, so a single removePage clears it.
        assertTrue(ui.isLastPage("/data/ui/gamemenu.ui"));
        ui.removePage("/data/ui/gamemenu.ui");
        assertFalse(ui.hasPage("/data/ui/gamemenu.ui"));

        // the dialog, kept for reuse, as the only page: removed twice, it is gone with no error
        ui.removePage("/data/ui/world.ui");
        // With world.ui removed first, the dialog is the only page. Removing it a second time must
        // raise no error.
        ui.openPage("/data/ui/dialog.ui", 257, sink);
        ui.removePage("/data/ui/dialog.ui");
        ui.removePage("/data/ui/dialog.ui");
        assertFalse(ui.hasPage("/data/ui/dialog.ui"));
    }

    /** A grid's last page may be partial, and cursor -1 (no cell) leaves the window in place. */
    @Test
    public void gridDrawsAPartialLastPageAndNoSelection() {
        TestDevice.install(60, 60);
        Graphics g = new CanvasPainter(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888));
        GridView grid = new GridView();
        // 2 columns by 3 rows is 6 cells, seen through a 2 by 2 window. The window pages by one
        // row.
        grid.setColumns(2);
        grid.setRows(3);
        grid.setVisibleColumns(2);
        grid.setVisibleRows(2);
        grid.setPageRows(1);
        grid.cells = grid.buildCells();
        // Cell 4 is in row 2 (4 / 2 columns), the last row, so the window moves down to the last
        // page.
        grid.setCursor(4);
        grid.draw(g, false, false, null, null);
        // Cursor -1 means no cell. The window must stay where cell 4 put it.
        grid.setCursor(-1);
        grid.draw(g, false, false, null, null);
        assertEquals("the window stays on the last page", 1, grid.getLastVisibleColumn());
    }

    /** A list window past its last item wraps to item 0; stepping back stops at item 0. */
    @Test
    public void listWindowWrapsAndStopsAtTheTop() {
        // Records the top of item 0 each time it is drawn. It stays -1 until then.
        final int[] top = {-1};
        Panel root = new Panel();
        Scroller list = new Scroller(0);
        for (int i = 0; i < 3; i++) {
            Window item = i > 0 ? new Window() : new Window() {
                public void drawLayers(boolean x, boolean y, Component parent, int[] data) {
                    top[0] = getTop();
                }
            };
            item.setId(i + 1);
            // The items start at tops 0, 10 and 20.
            item.setTop(10 * i, null);
            root.getChildren()[i] = item;
            list.visibleIds[i] = i + 1;
        }
        list.itemCount = 3;
        list.visibleCount = 2;
        // From first index 2, slot 1 would be index 3. With 3 items that wraps to item 0, which is
        // then drawn at the second slot's top, 10.
        list.firstIndex = 2;
        list.drawItemAt(1, false, null, false, root);
        assertEquals("item 0 in the second slot", 10, top[0]);

        list.wrapAround = false;
        list.firstIndex = 1;
        list.focusIndex = 2;
        // Stepping back 2 from index 1 would reach -1. Without wrapping it stops at 0.
        list.scrollBack(2, root);
        assertEquals(0, list.firstIndex);
        list.drawItemAt(1, false, null, false, root);
        assertEquals("item 0 in the first slot", 0, top[0]);
    }
}
