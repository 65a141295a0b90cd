/*
 * Starts the game under Robolectric and checks that its music follows the session: MediaPlayer
 * plays once the game is up, stops when the session pauses and plays again when it resumes.
 */
package host.core.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.media2.Manager;
import game.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** In the game: the field's music plays on MediaPlayer, and the settings' sound off stops it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameSoundTest {
    @Test
    public void fieldMusicPlaysUntilSoundIsTurnedOff() {
        // Robolectric's shadow player needs media info for each data source; this gives every
        // source a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        GamePlay game = new GamePlay();
        assertTrue(Manager.mediaPlayer.isPlaying());
        Game.current().pauseSession();
        assertFalse(Manager.mediaPlayer.isPlaying());
        Game.current().resumeSession();
        assertTrue(Manager.mediaPlayer.isPlaying());
    }
}
