package app.ui;

import emulator.core.device.Platform;

import java.util.Vector;

/**
 * A screen whose content scrolls vertically (MIDP Screen). The subclass lays out and paints the
 * content and moves through it on the up (1) and down (6) game actions.
 */
public abstract class Page extends UiElement {
    /** the host screen that shows this page */
    protected Object owner;
    /** top of the visible part of the content, and its height */
    protected int scrollY;
    /**
     * Stays 0 until the first paint, so a key pressed before it sees an empty visible part.
     */
    protected int viewportHeight;
    private Vector commands = new Vector();

    protected Page(Object owner) {
        this.owner = owner;
    }

    public int getContentWidth() {
        return Platform.getEnvironment().getGraphics().getWidth();
    }

    public int getContentHeight() {
        return Platform.getEnvironment().getGraphics().getHeight();
    }

    public void addCommand(GameFlow command) {
        commands.addElement(command);
    }

    /**
     * top and bottom are the edges of the visible part of the content; returns how far to scroll.
     */
    abstract int traverse(int gameAction, int top, int bottom);

    /** Paints the whole content from the origin down and returns its height. */
    abstract int paintItems(Graphics g);

    /** Moves the scroll position so that what must be seen is visible. */
    abstract void adjustScroll();

    /** Paints the visible part of the content, a screen high, from the origin of g down. */
    void paint(Graphics g) {
        // Taken at every paint and before adjustScroll, so scrolling follows the current screen
        // height.
        viewportHeight = getContentHeight();
        adjustScroll();
        // Moves the content up by scrollY so its visible part starts at the origin. The second
        // translate gives g back to the caller unchanged.
        g.translate(0, -scrollY);
        paintItems(g);
        g.translate(0, scrollY);
    }

    void processKey(int keyCode) {
        int gameAction = KeyMap.getGameAction(keyCode);
        // Only up and down scroll the page. Other keys leave scrollY as it is.
        if (gameAction == 1 || gameAction == 6)
            scrollY += traverse(gameAction, scrollY, scrollY + viewportHeight);
    }

    Vector getCommands() {
        return commands;
    }
}
