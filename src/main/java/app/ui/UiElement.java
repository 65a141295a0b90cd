package app.ui;

/**
 * Something the display can show.
 */
public abstract class UiElement {
    /**
     * Called when the element leaves the screen.
     */
    public void hideNotify() {
    }
}
