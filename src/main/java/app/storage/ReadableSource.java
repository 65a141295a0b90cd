/*
 * Iteration contract pairing a hasMore test with readNext, which returns an int and may throw
 * ProtocolException.
 */
package app.storage;

public interface ReadableSource {
	boolean hasMore();
	int readNext() throws ProtocolException;
}
