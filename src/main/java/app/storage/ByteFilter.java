/*
 * Predicate deciding whether a given byte array is accepted.
 */
package app.storage;

/**
 * Filtering interface
 */
public interface ByteFilter {

	boolean accept(byte[] candidate);
}
