package host.core.app;

import game.Game;
import game.Game2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * How the game is started here (README, Start): runs it in its activity, types the keys of the
 * system property "keys" and writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameRunner {
    @Test
    public void run() throws Exception {
        GamePlay game = new GamePlay();
        game.play(System.getProperty("keys", ""));
        game.waitMs(500);
        Game2 field = Game2.getInstance();
        System.out.println("state " + Game.getInstance().getState() + ", page " + game.page() + ", map " + field.mapId
                + " area " + field.areaId + ", party at " + field.party.posX + "," + field.party.posY
                + ", screen " + game.screenshot("screen.png").getAbsolutePath());
    }
}
