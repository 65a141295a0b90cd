package app.ui;

import framework.app.ui.BaseCanvas;

/**
 * Game actions of key codes: up 1, down 6, fire 8, from the arrow keys or the keypad's 2, 8 and 5.
 */
public class KeyMap {
    public static int getGameAction(int keyCode) {
        // Arrow codes are negative, so they never clash with keypad characters such as '2'.
        switch (keyCode) {
            case BaseCanvas.UP:
            case '2':
                return 1;
            case BaseCanvas.DOWN:
            case '8':
                return 6;
            case BaseCanvas.FIRE:
            case '5':
                return 8;
        }
        // Every other key gives 0, left, right and the soft keys included.
        return 0;
    }
}
