/*
 * ConnectionException subtype that is only constructed without a message.
 */
package app.storage;

public class PermissionException extends ConnectionException {
	public PermissionException() {
		super();
	}
}
