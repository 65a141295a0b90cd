/*
 * Tests SoundPlayer and the media2 Player against Robolectric's MediaPlayer. setUp makes every
 * sound 100 ms long, and play advances the main looper's clock so timed callbacks run. The
 * SoundPlayer tests read Manager.mediaPlayer right after each play call to catch the player that
 * call created. They then check looping, volume, stop, resume and muting through the midi and amr
 * arrays. The remaining tests call Manager.createPlayer directly.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;

import app.media2.Manager;
import app.media2.MediaException;
import app.media2.Player;
import host.core.app.AppHolder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.zip.CRC32;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest {
    @Before
    public void setUp() {
        // Runs before every test, so each one starts with a freshly created activity in
        // AppHolder.activityRef.
        AppHolder.activityRef = new WeakReference<Activity>(Robolectric.buildActivity(Activity.class).create().get());
        // every sound lasts 100 ms on Robolectric's MediaPlayer
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /**
     * Advances the main looper's clock by millis and runs whatever falls due in that time, such as
     * the end of a 100 ms sound.
     */
    private static void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Music loops while an effect plays once beside it; volume, stop and resume. */
    @Test
    public void playsLoopingMusicBesideAnEffect() {
        SoundPlayer sound = new SoundPlayer(2, 1, (byte) 0, "/sound/");
        sound.play(0, 1);
        // Read at once, before the next play call can replace it with the effect's player.
        MediaPlayer music = Manager.mediaPlayer;
        sound.play(0, 0);
        MediaPlayer effect = Manager.mediaPlayer;
        // 250 ms is past the effect's single 100 ms run, so only the looping music should still be
        // playing.
        play(250);
        assertTrue(music.isPlaying());
        assertFalse(effect.isPlaying());
        assertEquals(Player.STARTED, sound.midi[0].getState());

        sound.setVolumeLevel((byte) 3);
        // Volume level 3 is expected to give 0.6 on the music player's left channel.
        assertEquals(0.6f, shadowOf(music).getLeftVolume(), 0.001f);
        sound.stopAll();
        assertFalse(music.isPlaying());
        sound.resume();
        assertTrue(music.isPlaying());
    }

    /** Changing the music closes the old player, even after a stop request; muting stops effects too. */
    @Test
    public void changesMusicAndMutesByTheCurrentIndices() {
        SoundPlayer sound = new SoundPlayer(2, 1, (byte) 0, "/sound/");
        sound.play(0, 1);
        Player first = sound.midi[0];
        // A stop request on the music. The switch to index 1 on the next line must still close the
        // first player and empty slot 0.
        sound.play(-1, 1);
        sound.play(1, 1);
        assertEquals(Player.CLOSED, first.getState());
        assertNull(sound.midi[0]);
        sound.play(0, 0);
        sound.setVolumeLevel((byte) 0);
        // Level 0 mutes, so neither the current music (midi[1]) nor the effect (amr[0]) may stay
        // started.
        assertNotEquals(Player.STARTED, sound.midi[1].getState());
        assertNotEquals(Player.STARTED, sound.amr[0].getState());
    }

    /** Music asked for again after a stop plays again; a volume change starts no effect but the current one. */
    @Test
    public void replaysStoppedMusicAndStartsNoCachedEffect() throws Exception {
        SoundPlayer sound = new SoundPlayer(2, 2, (byte) 0, "/sound/");
        sound.play(0, 1);
        sound.play(-1, 1);
        sound.play(0, 1);
        assertEquals(Player.STARTED, sound.midi[0].getState());
        // An effect placed in amr by hand and realized but never played. The volume change below
        // must leave it unstarted.
        sound.amr[1] = Manager.createPlayer(new ByteArrayInputStream(new byte[4]), "audio/amr");
        sound.amr[1].realize();
        sound.setVolumeLevel((byte) 3);
        assertNotEquals(Player.STARTED, sound.amr[1].getState());
    }

    @Test(expected = MediaException.class)
    public void refusesMusicItCannotOpen() throws Exception {
        byte[] data = new byte[8];
        CRC32 crc = new CRC32();
        crc.update(data);
        // The path the test expects createPlayer to use for these bytes: their CRC32 under a
        // folder of external storage. The IOException registered for that path must surface as a
        // MediaException.
        String path = Environment.getExternalStorageDirectory() + "/tktk/" + crc.getValue() + ".mpeg";
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("unreadable"));
        Manager.createPlayer(new ByteArrayInputStream(data), "audio/mpeg");
    }

    @Test(expected = MediaException.class)
    public void refusesATypeItCannotPlay() throws Exception {
        Manager.createPlayer(new ByteArrayInputStream(new byte[4]), "audio/x-tone-seq");
    }

    @Test
    public void endsAfterItsLoopCount() throws Exception {
        Player player = Manager.createPlayer(new ByteArrayInputStream(new byte[4]), "audio/x-wav");
        player.realize();
        player.prefetch();
        // Three loops of a 100 ms sound last 300 ms, so the player is still started at 250 ms and
        // back in PREFETCHED at 350 ms.
        player.setLoopCount(3);
        player.start();
        play(250);
        assertEquals(Player.STARTED, player.getState());
        play(100);
        assertEquals(Player.PREFETCHED, player.getState());
    }
}
