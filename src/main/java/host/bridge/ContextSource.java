package host.bridge;

import app.lifecycle.MidletBase;

/**
 * Joins the midlet to its host. The host subclasses it, installs itself with setHost before the
 * midlet is built, and answers for properties, the end of the midlet and the record stores.
 */
public abstract class ContextSource {
    private static ContextSource host;
    private static ContextBridge bridge;
    private static MidletBase current;

    protected abstract String getAppProperty(String key);

    protected abstract void notifyDestroyed();

    protected abstract StoreBackend getRecordStoreManager();

    public static void setHost(ContextSource source) {
        host = source;
    }

    public static String getProperty(String key) {
        // setHost must have run first, because host is null until then.
        return host.getAppProperty(key);
    }

    public static void finish() {
        host.notifyDestroyed();
    }

    public static void setBridge(ContextBridge contextBridge) {
        bridge = contextBridge;
    }

    public static ContextBridge getBridge() {
        return bridge;
    }

    public static void beforeResume(MidletBase midlet) {
        current = midlet;
    }

    public static Object current() {
        return current;
    }

    /**
     * The bridge registered for the midlet, or null once it has been released.
     */
    public static ContextBridge getContext(MidletBase midlet) {
        // Matched by identity, so a bridge left over from another midlet instance is never handed
        // out.
        return bridge != null && bridge.midlet == midlet ? bridge : null;
    }

    public static void releaseContext(ContextBridge context) {
        // Only the registered bridge is cleared, and current is cleared with it; a stale or null
        // bridge is ignored.
        if (context != null && context == bridge) {
            bridge = null;
            current = null;
        }
    }

    public static StoreBackend getStoreBackend() {
        return host.getRecordStoreManager();
    }
}
