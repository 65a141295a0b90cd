/*
 * Keeps one display for the running midlet in a static field. attach makes a new one when the
 * midlet changes and registers it with the host bridge, and setScreen calls hideNotify on the
 * element that leaves.
 */
package app.ui;

import app.lifecycle.MidletBase;
import host.bridge.ContextHandle;
import host.bridge.ContextSource;

/**
 * The midlet's display: which element is on the screen.
 */
public class UiRoot implements ContextHandle {
    private static UiRoot instance;
    private MidletBase midlet;
    private UiElement screen;

    public static UiRoot attach(MidletBase midlet) {
        if (instance == null || instance.midlet != midlet) {
            instance = new UiRoot();
            instance.midlet = midlet;
            ContextSource.getBridge().setHandle(instance);
        }
        return instance;
    }

    /**
     * The display of the running midlet, for the host.
     */
    public static UiRoot getInstance() {
        return instance;
    }

    public void setScreen(UiElement next) {
        // Setting the same element again does not call hideNotify, and release passes null so the
        // element shown is told it leaves.
        if (screen != null && screen != next) {
            screen.hideNotify();
        }
        screen = next;
    }

    public UiElement getScreen() {
        return screen;
    }

    public void release() {
        setScreen(null);
        // Clears the static field only while it still holds this display, so a newer one stays in
        // place.
        if (instance == this) {
            instance = null;
        }
    }
}
