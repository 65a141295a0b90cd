package host.core.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import game.DialogText;
import game.Game2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** An NPC's words are typed into the dialog box, a colour code in its colour; the box closes by itself or on a key. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogTest {
    /**
     * The box's own colour, as an opaque ARGB pixel.
     */
    private static final int BOX = 0xFFFFF8E0;

    @Test
    public void npcWordsTypeOutInTheirColoursAndCloseByThemselvesOrOnAKey() {
        GamePlay game = new GamePlay();
        // The party faces the NPC, unit 0 of the first map (walking there is FieldTest's).
        Game2.focusedIndex = 0;
        Game2.getInstance().setIndicator(0);
        game.press("F");
        assertTrue(DialogText.active);
        // Left alone, the box closes 2.5 s after the last letter.
        game.waitMs(4000);
        assertFalse(DialogText.active);

        game.press("F");
        assertTrue(DialogText.active);
        int typed = count(game, false);

        // A key while typing shows the whole page; the box stays open.
        game.press("F");
        assertTrue(DialogText.active);
        assertTrue("more text than while typing", count(game, false) > typed + 50);
        assertTrue("the #C00000 words are red", count(game, true) > 20);

        game.press("F");
        assertFalse(DialogText.active);
        // With the box gone, most of the 222 × 45 = 9990 pixels in the area differ from the box
        // colour.
        assertTrue("the box is gone", count(game, false) > 3000);
    }

    /** Pixels inside the box that are not the box's colour, or only the red ones. */
    private static int count(GamePlay game, boolean red) {
        Bitmap frame = game.activity.getFrame();
        int n = 0;
        // The frame is locked so the game loop does not draw into it while it is read.
        synchronized (frame) {
            for (int y = 240; y < 285; y++) {
                for (int x = 8; x < 230; x++) {
                    int p = frame.getPixel(x, y);
                    int r = (p >> 16) & 0xFF;
                    int g = (p >> 8) & 0xFF;
                    // A red pixel here means r > 140 with g and b below 90; #C00000 has r = 192.
                    if (red ? r > 140 && g < 90 && (p & 0xFF) < 90 : p != BOX) {
                        n++;
                    }
                }
            }
        }
        return n;
    }
}
