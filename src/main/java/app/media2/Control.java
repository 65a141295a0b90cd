package app.media2;

/**
 * A control a player offers through getControl.
 */
public interface Control {
}
