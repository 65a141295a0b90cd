/*
 * ConnectionException subtype with no message, since only the implicit constructor exists.
 */
package app.storage;

public class ClosedException extends ConnectionException {
}
