/*
 * Wraps an AnimatedSprite that draws an icon placed inside a label rectangle. The mode selects how
 * it is drawn and measured: mode 3 uses animation frames (drawFrame, getBounds, advance), and mode
 * 2 draws parts chosen by spriteId (drawParts, computeBox). With the default mode 4, draw and
 * update do nothing. Callers set spriteId and mode first, then call init to load the sprite, then
 * call draw and update each frame, and finally dispose to unload it.
 */
package app.menu;

import app.animation.AnimatedSprite;
import app.ui.Graphics;

public class Indicator {
    public byte animation;
    public byte mode;
    private AnimatedSprite sprite;
    private byte frame;
    private short spriteId;

    /**
     * The final defaults are no sprite, spriteId -1, animation -1 and mode 4, so draw and
     * computeBounds do nothing or return null until setSpriteId and init have run.
     */
    public Indicator() {
        this.sprite = null;
        this.frame = 0;
        this.spriteId = -1;
        this.animation = -1;
        this.mode = 4;
        this.sprite = null;
        this.spriteId = -1;
        this.mode = 4;
    }

    public AnimatedSprite getSprite() {
        return this.sprite;
    }

    public void setFrame(byte value) {
        this.frame = value;
    }

    /**
     * Needs a sprite loaded by init, or it throws NullPointerException; it stores value as
     * spriteId and passes value and anim to setAnimationReset with true.
     */
    public void setSpriteFrame(byte value, byte anim) {
        this.spriteId = value;
        this.animation = anim;
        this.sprite.setAnimationReset(value, anim, true);
    }

    public void setSpriteId(int value) {
        // Truncates to short, so for example 65535 becomes -1 and then reads as no sprite.
        this.spriteId = (short)value;
    }

    /**
     * With a levelId of -1 no sprite is loaded, and draw and computeBounds then do nothing or
     * return null.
     */
    public void init(int levelId, boolean wideFrames, byte anim) {
        this.animation = anim;
        if (levelId != -1) {
            (this.sprite = new AnimatedSprite()).load(levelId, wideFrames);
            switch (this.mode) {
                case 3: {
                    // Starts the animation stored by setSpriteId, not the levelId argument, which
                    // is the resource to load.
                    this.sprite.setAnimationReset((byte)this.spriteId, anim, true);
                    break;
                }
            }
        }
    }

    /**
     * Places the sprite's bounding box inside r using a grid code 0 to 8 read row by row: align %
     * 3 picks left, center or right, and align / 3 picks top, middle or bottom. Other values leave
     * the drawing point at r.left, r.top. Subtracting bb.left and bb.top moves the box's own
     * origin onto the target spot. Example: r (10, 20, 100, 40), bb (-5, -8, 30, 16) and align 4
     * give x = 10 + 35 + 5 = 50 and y = 20 + 12 + 8 = 40.
     */
    public void draw(Graphics g, Rect2 r, int align) {
        if (this.sprite != null) {
            // Placement is measured on frame 0 here, whatever frame is then drawn.
            Rect2 bb = this.computeBounds((byte)0);
            if (bb != null) {
                int x = r.left;
                int y = r.top;
                switch (align) {
                    case 0: {
                        x = r.left - bb.left;
                        y = r.top - bb.top;
                        break;
                    }
                    case 1: {
                        x = r.left + (r.width - bb.width) / 2 - bb.left;
                        y = r.top - bb.top;
                        break;
                    }
                    case 2: {
                        x = r.left + (r.width - bb.width) - bb.left;
                        y = r.top - bb.top;
                        break;
                    }
                    case 3: {
                        x = r.left - bb.left;
                        y = r.top + (r.height - bb.height) / 2 - bb.top;
                        break;
                    }
                    case 4: {
                        x = r.left + (r.width - bb.width) / 2 - bb.left;
                        y = r.top + (r.height - bb.height) / 2 - bb.top;
                        break;
                    }
                    case 5: {
                        x = r.left + (r.width - bb.width) - bb.left;
                        y = r.top + (r.height - bb.height) / 2 - bb.top;
                        break;
                    }
                    case 6: {
                        x = r.left - bb.left;
                        y = r.top + (r.height - bb.height) - bb.top;
                        break;
                    }
                    case 7: {
                        x = r.left + (r.width - bb.width) / 2 - bb.left;
                        y = r.top + (r.height - bb.height) - bb.top;
                        break;
                    }
                    case 8: {
                        x = r.left + (r.width - bb.width) - bb.left;
                        y = r.top + (r.height - bb.height) - bb.top;
                        break;
                    }
                }
                // Mode 3 draws the frame index stored by setFrame; mode 2 draws the parts selected
                // by spriteId, anchored top-left; any other mode draws nothing.
                if (this.mode == 3) {
                    this.sprite.drawFrame(g, x, y, this.frame);
                } else if (this.mode == 2) {
                    this.sprite.drawParts(g, this.spriteId, x, y, (byte)0, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * Returns null when spriteId is -1. In modes 2 and 3 the sprite supplies a four-element box
     * read as left, top, width and height, and these modes throw if no sprite is loaded. Any other
     * mode returns a zero rectangle from the fresh array.
     */
    public Rect2 computeBounds(byte frame) {
        Rect2 r;
        if (this.spriteId == -1) {
            r = null;
        } else {
            int[] box = new int[4];
            switch (this.mode) {
                case 2: {
                    box = this.sprite.computeBox(this.spriteId, frame);
                    break;
                }
                case 3: {
                    box = this.sprite.getBounds(this.spriteId, frame);
                    break;
                }
            }
            r = new Rect2(box[0], box[1], box[2], box[3]);
        }
        return r;
    }

    public void update() {
        // Only mode 3 advances. For mode 3 the sprite must already be loaded, or the call throws.
        if (this.mode == 3) {
            this.sprite.advance();
        }
    }

    /**
     * Nulling the sprite after unloading it makes a repeated dispose do nothing and turns draw
     * into a no-op.
     */
    public void dispose() {
        if (this.sprite != null) {
            this.sprite.unload();
            this.sprite = null;
        }
    }
}
