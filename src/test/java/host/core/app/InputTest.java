/*
 * Drives the running game through GamePlay's key presses and screen taps, then checks the party's
 * position on the field and the name of the current UI page.
 */
package host.core.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.Game2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Android keys and touches reach the game: a key walks the leader, a tap presses menu items. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InputTest {
    @Test
    public void keyWalksAndTapsPressMenuItems() {
        GamePlay game = new GamePlay();
        Game2 field = Game2.getInstance();
        int x = field.party.posX;
        int y = field.party.posY;
        // A step to the right may change only x; the check that y stays equal rules out a diagonal
        // move.
        game.press("R");
        assertTrue("the d-pad walks right", field.party.posX > x);
        assertEquals(y, field.party.posY);

        game.tap(30, 308);
        assertEquals("the HUD's Menu button opens the game menu", "gamemenu.ui", game.page());
        // The same point is tapped twice: per the message below, the first tap moves focus to the
        // Bag row and the second opens it.
        game.tap(120, 90);
        game.tap(120, 90);
        assertEquals("a tap moves to the Bag row, the next one opens it", "bag.ui", game.page());
    }
}
