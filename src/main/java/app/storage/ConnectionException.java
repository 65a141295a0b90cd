/*
 * Base checked exception of the storage package, constructible with or without a message.
 */
package app.storage;

public class ConnectionException extends Exception {
	public ConnectionException() {
		super();
	}

	public ConnectionException(String msg) {
		super(msg);
	}
}
