package app.io;

/**
 * A connection that messages are sent over.
 */
public interface MessageConnection {
    /**
     * Ends the connection; no message is meant to be sent over it afterwards.
     */
    void close();
}
