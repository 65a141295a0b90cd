package framework.app.ui;

import app.ui.Graphics;
import app.ui.UiElement;
import emulator.core.device.Platform;

/**
 * A screen the midlet paints itself and that receives raw keys and pointer events. The host calls
 * paint, the key and pointer methods and hideNotify; the subclass overrides the on... callbacks.
 */
public abstract class BaseCanvas extends UiElement {
    /**
     * Key codes are negative so they never clash with character codes such as '2' or '5'.
     */
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int FIRE = -5;
    public static final int SOFT_LEFT = -6;
    public static final int SOFT_RIGHT = -7;

    private boolean fullScreen;
    private Object inputHandler;
    /**
     * Set by requestRepaint and cleared by flushRepaints, so any number of requests in between
     * gives a single repaint.
     */
    private boolean repaintPending;

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public int getScreenWidth() {
        return Platform.getEnvironment().getGraphics().getWidth();
    }

    public int getScreenHeight() {
        return Platform.getEnvironment().getGraphics().getHeight();
    }

    /**
     * Keeps the object that handles this canvas's input, for the host to reach.
     */
    public void setInputHandler(Object handler) {
        inputHandler = handler;
    }

    public void requestRepaint() {
        repaintPending = true;
    }

    /**
     * Has a pending repaint done now: the display tells its listener, which paints this canvas.
     */
    public void flushRepaints() {
        if (repaintPending) {
            // Cleared before the display is told, so a repaint requested during this paint stays
            // pending for the next flush.
            repaintPending = false;
            // Always the whole screen, whatever part needed painting.
            Platform.getEnvironment().getGraphics().setClipRect(0, 0, getScreenWidth(), getScreenHeight());
        }
    }

    /**
     * Final, so subclasses paint and take input only through the on... methods.
     */
    public final void paint(Graphics graphics) {
        onPaint(graphics);
    }

    public final void keyPressed(int keyCode) {
        onKeyPressed(keyCode);
    }

    public final void keyReleased(int keyCode) {
        onKeyReleased(keyCode);
    }

    public final void pointerPressed(int x, int y) {
        onPointerPressed(x, y);
    }

    public final void pointerReleased(int x, int y) {
        onPointerReleased(x, y);
    }

    /**
     * Not final, unlike the input methods. An override that skips super.hideNotify also skips
     * onSuspend.
     */
    @Override
    public void hideNotify() {
        onSuspend();
    }

    protected abstract void onPaint(Graphics graphics);

    protected void onKeyPressed(int keyCode) {
    }

    protected void onKeyReleased(int keyCode) {
    }

    protected void onPointerPressed(int x, int y) {
    }

    protected void onPointerReleased(int x, int y) {
    }

    protected void onSuspend() {
    }
}
