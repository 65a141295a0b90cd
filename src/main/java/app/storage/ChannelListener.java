/*
 * Receives open, close and error notifications from a StreamConnection, each with the source and
 * an int event code.
 */
package app.storage;

/**
 * Listener attached through StreamConnection.setListener.
 */
public interface ChannelListener {
	void onOpened(StreamConnection source, int event);
	void onClosed(StreamConnection source, int event);
	void onError(StreamConnection source, int event);
}
