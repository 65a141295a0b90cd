/*
 * Checked error raised when a player can't be created or prepared.
 */
package app.media2;

public class MediaException extends Exception {

    public MediaException() {
        super();
    }

    public MediaException(String msg) {
        super(msg);
    }
}
