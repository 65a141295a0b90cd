/*
 * ConnectionException subtype offering both a message constructor and a no-message constructor.
 */
package app.storage;

public class StreamException extends ConnectionException {
	public StreamException() {
		super();
	}

	public StreamException(String msg) {
		super(msg);
	}
}
