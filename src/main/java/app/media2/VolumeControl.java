/*
 * Volume control for one player: setLevel stores the level in the activity's private preferences
 * and applies it as MediaPlayer volume.
 */
package app.media2;

import android.app.Activity;
import android.content.SharedPreferences;
import app.media2.control.LevelControl;
import host.core.app.AppHolder;

class VolumeControl implements LevelControl {
    VolumeControl(PlayerImpl source) {
        this.owner = source;
        this.level = 0;
    }

    @Override
    public int setLevel(int level) {
        System.out.println("==== Volume.setLevel: " + level);

        Activity activity = AppHolder.activityRef.get();
        if (activity != null) {
            // The level is saved under "volume" only when an activity is present, but the player
            // volume is set either way.
            SharedPreferences.Editor editor = activity.getPreferences(Activity.MODE_PRIVATE).edit();
            editor.putInt("volume", level);
            editor.commit();
        }

        // The level is divided by 100, so 50 becomes 0.5 on both channels.
        float volume = ((float) level) / 100;
        this.owner.player.setVolume(volume, volume);
        this.level = level;
        return level;
    }

    final PlayerImpl owner;
    int level;
}
