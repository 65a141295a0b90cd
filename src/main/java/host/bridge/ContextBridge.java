package host.bridge;

import app.lifecycle.MidletBase;

/**
 * The host's handle on one midlet: its lifecycle callbacks and its hold on the display.
 */
public abstract class ContextBridge {
    /**
     * Protected so that ContextSource.getContext can match this bridge to its midlet.
     */
    protected MidletBase midlet;
    /**
     * Stays null until the host calls setHandle.
     */
    private ContextHandle handle;

    public ContextBridge(MidletBase midlet) {
        this.midlet = midlet;
    }

    public abstract void startApp();

    public abstract void destroyApp(boolean unconditional);

    public abstract void pauseApp();

    public ContextHandle getHandle() {
        return handle;
    }

    public void setHandle(ContextHandle handle) {
        this.handle = handle;
    }
}
