package host.core.app;

import app.media2.Manager;
import game.Game;
import game.Game2;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * How the game is started here (README, Start): runs it in its activity, types the keys of the
 * system property "keys" and writes the screen to target/screen.png. The record stores (the saved
 * game) are kept in target/stores from one start to the next, as a phone keeps them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameRunner {
    @Test
    public void run() throws Exception {
        File stores = new File("target/stores");
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // Copies the .rms stores kept from the last start into the app's files folder before the
        // game is created, so the game can find the saved game.
        copyStores(stores, files);
        // Robolectric's MediaPlayer shadow needs media info for every data source. This gives each
        // source 1000 ms of length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        GamePlay game = new GamePlay();
        game.play(System.getProperty("keys", ""));
        // Gives the game time after the last key before its state is read and the screen is
        // written.
        game.waitMs(500);
        Game2 field = Game2.getInstance();
        System.out.println("state " + Game.getInstance().getState() + ", page " + game.page() + ", map " + field.mapId
                + " area " + field.areaId + ", music " + (Manager.mediaPlayer != null && Manager.mediaPlayer.isPlaying() ? "on" : "off") + ", party at " + field.party.posX + "," + field.party.posY
                + ", screen " + game.screenshot("screen.png").getAbsolutePath());
        // Copies the stores back, so the next start continues from here.
        copyStores(files, stores);
    }

    private static void copyStores(File from, File to) throws Exception {
        to.mkdirs();
        File[] list = from.listFiles();
        // listFiles gives null for a folder that does not exist yet (the first start), and then
        // nothing is copied.
        for (int i = 0; list != null && i < list.length; i++) {
            if (list[i].getName().endsWith(".rms")) {
                // Without REPLACE_EXISTING, Files.copy throws when the target store already
                // exists.
                Files.copy(list[i].toPath(), new File(to, list[i].getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
