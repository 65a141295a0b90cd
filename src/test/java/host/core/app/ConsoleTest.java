package host.core.app;

import static org.junit.Assert.assertEquals;

import game.ArenaMenu;
import game.Game;
import game.Game2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** '#' on the field opens the console; it jumps to another room of the map, and its arena entry starts the arena over. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConsoleTest {
    @Test
    public void consoleJumpsToAnotherRoomAndStartsTheArenaOver() {
        GamePlay game = new GamePlay();
        Game2 field = Game2.getInstance();
        game.press("#");
        assertEquals(13, Game.getInstance().getState());

        // Scene control, "Select room", room 1 of the village, go.
        game.play("F R D F W300");
        assertEquals(10, Game.getInstance().getState());
        assertEquals(1, field.mapId);
        assertEquals(1, field.areaId);
        // Room 1's spawn point is (198, 198).
        assertEquals(198, field.party.posX);
        assertEquals(198, field.party.posY);

        // Round 3 is set so that the reset to 0 shows.
        ArenaMenu.getInstance().round = 3;
        game.play("# D F F");
        // State 12 is the arena.
        assertEquals(12, Game.getInstance().getState());
        assertEquals(0, ArenaMenu.getInstance().round);
    }
}
