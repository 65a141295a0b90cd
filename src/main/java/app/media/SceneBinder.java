/*
 * A PlayerListener that keeps the SoundPlayer passed at construction.
 */
package app.media;

import app.media2.PlayerListener;

final class SceneBinder implements PlayerListener {
    private final SoundPlayer scene;

    SceneBinder(SoundPlayer scene) {
        this.scene = scene;
    }

}
