package app.media2;

import android.media.MediaPlayer;

/**
 * Restarts the player after each completion until it has played loopCount times.
 */
class LoopListener implements MediaPlayer.OnCompletionListener {
    final PlayerImpl source;
    final int loopCount;
    int index;

    LoopListener(PlayerImpl source, int loopCount) {
        this.source = source;
        this.loopCount = loopCount;
        this.index = 0;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Counting starts at zero, so playback ends on the loopCount-th completion.
        ++index;
        if (index < loopCount)
            mp.start();
    }
}
