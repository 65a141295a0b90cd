/*
 * Callback given to each MenuController that UiManager creates.
 */
package app.menu;

public interface Transformer {
    void onMenuEvent(int[] path, int[] event, int[] hit);
}
