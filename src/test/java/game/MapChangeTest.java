/*
 * Drives a running game through GamePlay. Taps walk the party to the east warp, back through area
 * 1's west edge, and to a door. Then a destination and spawn are set by hand and state change 29
 * is fired with EncounterScene at phase 0. After each move waitForRoom polls until the area is
 * loaded, the state is 10 and field.kind is 0; the party's position is then checked.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.animation.Layout;
import host.core.app.GamePlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The warp at the east end of map 1 area 0 leads to area 1 and back, the door to area 1, and
 * the crossing (EncounterScene) to the room the wharf page chose; each places the party at its
 * spawn point.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapChangeTest {
    private GamePlay game;
    private Game2 field;

    @Test
    public void warpDoorAndCrossing() {
        game = new GamePlay();
        field = Game2.getInstance();

        // The tap at x 230 scrolls the camera first, so the later tap at 316, past the 240-pixel
        // screen, still lands on screen.
        tap(230, 120);
        assertTrue("the camera follows east", Layout.getInstance().originX > 0);
        tap(316, 120);
        waitForRoom(1);
        assertPlace("map 3's entry", 24, 104);

        tap(8, 104);
        waitForRoom(0);
        assertPlace("map 2's entry point 0", 296, 120);

        tap(168, 120);
        tap(168, 8);
        waitForRoom(1);
        assertPlace("the door also leads to map 3's entry", 24, 104);

        // These four fields are what the crossing reads, so they must be set before state 29 is
        // fired.
        field.destinationMap = 1;
        field.destinationArea = 0;
        field.spawnX = 200;
        field.spawnY = 200;
        EncounterScene.getInstance().setPhase((byte) 0);
        field.onStateChanged((byte) 29);
        waitForRoom(0);
        assertEquals(10, Game.getInstance().getState());
        assertPlace("the crossing ends at the chosen spawn point", 200, 200);
    }

    private void tap(int x, int y) {
        // Taps take map coordinates; subtracting the camera origin turns them into screen points.
        game.tap(x - Layout.getInstance().originX, y - Layout.getInstance().originY);
        game.settle();
    }

    private void waitForRoom(int area) {
        // Up to 40 waits of 250 ms, about 10 seconds, before the area is asserted.
        for (int n = 0; n < 40 && (field.areaId != area || Game.getInstance().getState() != 10 || field.kind != 0); n++) {
            game.waitMs(250);
        }
        assertEquals(area, field.areaId);
    }

    private void assertPlace(String what, int x, int y) {
        assertEquals(what, x, field.party.posX);
        assertEquals(what, y, field.party.posY);
    }
}
