package host.bridge;

/**
 * What a running midlet holds on the host's display; released when the midlet is destroyed.
 */
public interface ContextHandle {
    /**
     * Gives up the midlet's hold on the host's display.
     */
    void release();
}
