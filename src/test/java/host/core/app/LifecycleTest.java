/*
 * Checks that the activity's lifecycle reaches the game: the midlet is the current context source,
 * a pause moves the game off the world page, a resume leaves the activity running, and state 0
 * makes it finish.
 */
package host.core.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import game.Game;
import game.GameMIDLet;
import host.bridge.ContextSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The activity's pause and resume reach the midlet; the game's end closes the activity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LifecycleTest {
    @Test
    public void pauseResumeAndEnd() {
        GamePlay game = new GamePlay();
        assertSame(GameMIDLet.instance, ContextSource.current());
        game.controller.pause();
        // The page changes some time after the pause, so this polls for up to 5000 ms; its result
        // is ignored and the assertion below checks the page itself.
        game.waitUntil(() -> !"world.ui".equals(game.page()), 5000);
        assertTrue("hiding the canvas suspends the game into its menu", game.page() != null && !game.page().equals("world.ui"));
        game.controller.resume();
        assertFalse(game.activity.isFinishing());

        Game.getInstance().changeState((byte) 0);
        assertTrue(game.waitUntil(() -> game.activity.isFinishing(), 10000));
    }
}
