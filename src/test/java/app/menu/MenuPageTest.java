package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.core.app.GamePlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J5: a .ui page opens from its file (over the running game); keys and taps move and report the focus. */
@RunWith(RobolectricTestRunner.class)
public class MenuPageTest {
    private int[] focus;
    private int[] tap;
    private final Transformer sink = new Transformer() {
        public void transform(int[] path, int[] outcomes, int[] inputs) {
            focus = outcomes;
            tap = inputs;
        }
    };

    private Scroller list(UiManager ui) {
        return ((Panel) ui.currentPage.getNodeInfo(0)).primaryBackground;
    }

    @Test
    public void gameMenuListFollowsKeysAndTaps() {
        new GamePlay();
        UiManager ui = UiManager.getInstance();
        ui.openPage("/data/ui/gamemenu.ui", 257, sink);
        assertEquals("Pets", ui.currentPage.getNodeInfo(1).getLabel().displayText);
        assertEquals(7, list(ui).itemCount);
        ui.currentPage.keyDown(1);
        ui.currentPage.keyDown(1);
        assertEquals(2, list(ui).focusIndex);
        assertEquals(2, focus[0]);
        ui.currentPage.keyDown(0);
        ui.currentPage.keyDown(0);
        ui.currentPage.keyDown(0);
        assertEquals("the list wraps", 6, list(ui).focusIndex);

        // a tap on a row moves the focus there; a tap on the focused row confirms (6)
        ui.currentPage.pointerPressed(120, 146, 0);
        assertEquals(3, list(ui).focusIndex);
        assertEquals(-1, tap[3]);
        ui.currentPage.pointerPressed(120, 146, 0);
        assertEquals(6, tap[3]);
        ui.currentPage.pointerPressed(200, 305, 0);
        assertEquals("Back button", 7, tap[3]);
        focus = null;
        assertFalse("a tap on nothing reports nothing", ui.currentPage.pointerPressed(120, 280, 0));
        assertEquals(null, focus);

        // a page opened again is one page: once removed it is gone
        ui.openPage("/data/ui/gamemenu.ui", 257, sink);
        assertTrue(ui.isLastPage("/data/ui/gamemenu.ui"));
        ui.removePage("/data/ui/gamemenu.ui");
        assertFalse(ui.hasPage("/data/ui/gamemenu.ui"));
    }
}
