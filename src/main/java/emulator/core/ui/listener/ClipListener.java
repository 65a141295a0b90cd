package emulator.core.ui.listener;

import android.graphics.Rect;

/**
 * Told of each area of the display that needs painting again.
 */
public interface ClipListener {
    /**
     * Called once for each area. A repaint flushed by BaseCanvas covers the whole screen.
     */
    void onClipChanged(Rect area);
}
