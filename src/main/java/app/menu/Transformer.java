package app.menu;

/**
 * Callback handed to each MenuController that UiManager opens.
 */
public interface Transformer {
    void transform(int[] path, int[] extra, int[] output);
}
