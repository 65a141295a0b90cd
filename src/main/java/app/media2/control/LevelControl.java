package app.media2.control;

import app.media2.Control;

/**
 * The volume of a player, 0 to 100.
 */
public interface LevelControl extends Control {
    /**
     * level is on the 0 to 100 scale stated above.
     */
    int setLevel(int level);
}
