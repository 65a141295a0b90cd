/*
 * Starts the game and checks its first state: state 10 on map 1 with the world page shown, and a
 * frame that the loop has painted.
 */
package host.core.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import game.Game;
import game.Game2;

import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The activity starts the midlet, the loop runs the game and the field is painted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void firstFrameShowsTheFieldWithItsHud() {
        GamePlay game = new GamePlay();
        assertEquals(10, Game.getInstance().getState());
        assertEquals(1, Game2.getInstance().mapId);
        assertEquals("world.ui", game.page());
        // Painting may come after the start, so this polls the activity's frame for up to 5000 ms
        // until more than three distinct colours show.
        assertTrue("a painted map has several colours", game.waitUntil(() -> colours(game.activity.getFrame()) > 3, 5000));
    }

    /**
     * Samples every eighth pixel across and down, so a 240 by 320 frame would give 30 by 40 = 1200
     * samples; the bitmap's lock is held while reading.
     */
    private static int colours(Bitmap frame) {
        HashSet colours = new HashSet();
        synchronized (frame) {
            for (int y = 0; y < frame.getHeight(); y += 8) {
                for (int x = 0; x < frame.getWidth(); x += 8) {
                    colours.add(frame.getPixel(x, y));
                }
            }
        }
        return colours.size();
    }
}
