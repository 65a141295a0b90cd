/*
 * Wraps one MediaPlayer as a Player. It keeps a state number that realize and prefetch each
 * advance one step and that close sets to CLOSED. realize also prepares the MediaPlayer, start and
 * stop map to start and pause, and setMediaTime seeks. Looping is handled either by the
 * MediaPlayer itself or by a LoopListener. The listener and deallocate calls only log.
 */
package app.media2;

import android.media.MediaPlayer;
import android.util.Log;

final class PlayerImpl implements Player {

    // States: 100 unrealized, 200 realized, 300 prefetched, 400 started, 0 closed
    PlayerImpl(MediaPlayer player, String contentType) {
        this.player = player;
        this.contentType = contentType;
        this.state = UNREALIZED;
    }

    @Override
    public long setMediaTime(long now) {
        Log.i("devlog", "Player.setMediaTime");
        // The value is narrowed to int for seekTo and returned unchanged, so the caller gets back
        // the requested time, not the actual position.
        player.seekTo((int) now);
        return now;
    }

    @Override
    public Control getControl(String controlType) {
        Log.i("devlog", "Player.getControl: " + controlType);
        // Only the exact string "VolumeControl" yields a control, and each call makes a new one.
        // Any other type gives null.
        if ("VolumeControl".equals(controlType))
            return new VolumeControl(this);
        return null;
    }

    @Override
    public void realize() {
        Log.i("devlog", "Player.realize");
        // The state only moves forward from UNREALIZED. prepare runs on every call, and its
        // exceptions are printed rather than thrown.
        if (state == UNREALIZED)
            state = REALIZED;
        try {
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setLoopCount(int loopCount) {
        Log.i("devlog", String.format("Player.setLoopCount: %d", loopCount));
        // -1 loops natively; a count above 1 is played out by a completion listener that restarts
        // the sound, because a natively looping MediaPlayer never reports completion.
        player.setLooping(loopCount < 0);
        // With a count of 3, LoopListener restarts the sound twice and playback stops after the
        // third completion. A count of 0 or 1 clears any earlier listener and plays once.
        player.setOnCompletionListener(loopCount > 1 ? new LoopListener(this, loopCount) : null);
    }

    @Override
    public void addPlayerListener(PlayerListener listener) {
        Log.i("devlog", "Player.addPlayerListener");
    }

    @Override
    public void prefetch() {
        Log.i("devlog", "Player.prefetch");
        // Advances only from REALIZED, so calling prefetch before realize leaves the state at
        // UNREALIZED.
        if (state == REALIZED)
            state = PREFETCHED;
    }

    @Override
    public void removePlayerListener(PlayerListener listener) {
        Log.i("devlog", "Player.removePlayerListener");
    }

    @Override
    public void start() {
        Log.i("devlog", "Player.start");
        try {
            // Start is skipped while the sound is already playing, and errors from a player in the
            // wrong state are printed.
            if (!player.isPlaying())
                player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {
        Log.i("devlog", "Player.stop");
        try {
            // Stopping pauses, so a later start resumes from the same position.
            player.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deallocate() {
        Log.i("devlog", "Player.deallocate");
    }

    @Override
    public void close() {
        Log.i("devlog", "Player.close");
        // A released MediaPlayer can't be used, which is why getState checks for CLOSED before it
        // calls isPlaying.
        player.release();
        state = CLOSED;
    }

    @Override
    public int getState() {
        Log.i("devlog", "Player.getState");
        // A playing player always reports 400, whatever the stored state; a closed one reports 0.
        return state != CLOSED && player.isPlaying() ? STARTED : state;
    }

    final MediaPlayer player;
    final String contentType;
    int state;
}
