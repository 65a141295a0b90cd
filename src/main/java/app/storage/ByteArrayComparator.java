/*
 * Ordering callback that compares two byte arrays and returns an int result.
 */
package app.storage;

public interface ByteArrayComparator {
	int compare(byte[] left, byte[] right);
}
