/*
 * Holds a rectangle, an integer state and an optional Indicator built from a sprite id and a
 * drawing mode. The no-argument constructor leaves state 0 with a zero rectangle and no indicator.
 * The other constructors set state to 1 unless a state is given. Beyond construction, only dispose
 * touches the indicator.
 */
package app.menu;

public class Frame {
    public Indicator indicator;
    private int state;
    private int left;
    private int top;
    private int width;
    private int height;

    public Frame() {
        // State 0 is produced only by this constructor; every other constructor stores 1 or the
        // caller's value.
        this.state = 0;
        this.indicator = null;
    }

    public Frame(int spriteId, byte mode, int x, int y, int w, int h) {
        // A spriteId of -1 means no indicator, so indicator may be null and dispose checks for
        // that.
        if (spriteId != -1) {
            this.indicator = new Indicator();
            this.indicator.setSpriteId(spriteId);
            // Overwrites the default mode 4 that the Indicator constructor sets, so the chosen
            // mode governs how the icon is drawn and measured.
            this.indicator.mode = mode;
        } else {
            this.indicator = null;
        }
        this.left = x;
        this.top = y;
        this.width = w;
        this.height = h;
        this.state = 1;
    }

    public Frame(int spriteId, byte mode, int x, int y, int w, int h, int state) {
        if (spriteId != -1) {
            this.indicator = new Indicator();
            this.indicator.setSpriteId(spriteId);
            this.indicator.mode = mode;
        } else {
            this.indicator = null;
        }
        this.left = x;
        this.top = y;
        this.width = w;
        this.height = h;
        this.state = state;
    }

    public Frame(int x, int y, int w, int h) {
        this.indicator = null;
        this.left = x;
        this.top = y;
        this.width = w;
        this.height = h;
        this.state = 1;
    }

    public int getState() {
        return this.state;
    }

    public void setLeft(int value) {
        this.left = value;
    }

    public int getLeft() {
        return this.left;
    }

    public void setTop(int value) {
        this.top = value;
    }

    public int getTop() {
        return this.top;
    }

    public void setWidth(int value) {
        this.width = value;
    }

    public int getWidth() {
        return this.width;
    }

    public void setHeight(int value) {
        this.height = value;
    }

    public int getHeight() {
        return this.height;
    }

    public void dispose() {
        if (this.indicator != null) this.indicator.dispose();
    }
}
