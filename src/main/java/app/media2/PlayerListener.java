/*
 * Empty listener type that add and removePlayerListener accept and only log.
 */
package app.media2;

public interface PlayerListener {
}
