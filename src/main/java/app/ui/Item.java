package app.ui;

import java.util.Vector;

/**
 * Something an ItemGroup shows. It paints itself at the origin, may take the focus, and has
 * commands of its own that the group offers while it has the focus.
 */
public abstract class Item {
    /**
     * The group offers these only while the item has the focus.
     */
    Vector commands = new Vector();
    /** whether the item has the focus; paint shows it */
    protected boolean focused;

    public void addCommand(GameFlow command) {
        commands.addElement(command);
    }

    protected abstract int getHeight();

    /** Paints the item from the origin down and returns its height. */
    protected abstract int paint(Graphics g);

    protected abstract boolean isFocusable();

    /** The fire key, while the item has the focus. */
    protected abstract void activate();

    /** Any other key, while the item has the focus. */
    protected abstract void keyPressed(int keyCode);

    void setFocused(boolean focused) {
        this.focused = focused;
    }

    /**
     * top and bottom are the edges of the visible part of the group, relative to the item's top.
     * Returns how far to scroll to show more of the item towards gameAction, at most a screenful,
     * or Integer.MAX_VALUE when it is shown to its edge that way.
     */
    int traverse(int gameAction, int top, int bottom, boolean hadFocus) {
        // Up with part of the item hidden above scrolls back by that part, at most a screen. Top
        // 30 and bottom 130 give -30.
        if (gameAction == 1 && top > 0)
            return -Math.min(top, bottom - top);
        // Down scrolls by what is hidden below, at most a screen. Height 300, top 30 and bottom
        // 130 give min(170, 100) = 100.
        if (gameAction == 6 && bottom < getHeight())
            return Math.min(getHeight() - bottom, bottom - top);
        return Integer.MAX_VALUE;
    }
}
