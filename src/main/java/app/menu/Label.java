/*
 * Paints one menu item's rectangle as a fill, an outline, an optional icon and text, each taken
 * from the active or inactive set chosen by the caller's flag. A color whose top byte is zero is
 * skipped, so the 0xFFFFFF defaults draw nothing until they are changed. Text goes through
 * RandomSource.drawWrappedText, which receives this label's offset array and readyFlags. Those
 * arrays persist across paints and are reset when the text changes or resetLayout runs. isReady
 * reports whether both flags are set.
 */
package app.menu;

import app.pet.PurchaseScene;
import app.pet.RandomSource;
import app.ui.Font;
import app.ui.Graphics;
import game.ScenePool;

public class Label {
    public Indicator activeIcon;
    public Indicator inactiveIcon;
    public int lineSpacing;
    public int padding;
    public int iconPadding;
    public boolean wrapText;
    public int activeFillColor;
    public int activeFrameColor;
    public int activeTextColor;
    public int inactiveFillColor;
    public int inactiveFrameColor;
    public int inactiveTextColor;
    public byte style;
    public String displayText;
    /**
     * Two-element text offset: index 0 is reset from the width and index 1 from the height of the
     * area.
     */
    public int[] offset;
    private Rect2 bounds;
    private String text;
    private boolean[] readyFlags;
    private boolean activeState;
    private int lastState;

    public Label() {
        this.text = "";
        this.displayText = "";
        this.readyFlags = new boolean[] { false, false };
        this.bounds = null;
        this.offset = new int[2];

        this.offset[1] = this.offset[0] = 0;
        this.lineSpacing = 2;
        this.padding = 4;
        this.iconPadding = 4;
        this.wrapText = false;

        this.activeFillColor = 0xFFFFFF;
        this.activeFrameColor = 16777215;
        this.activeTextColor = 0xFFFFFF;
        this.activeIcon = null;
        this.inactiveFillColor = 0xFFFFFF;
        this.inactiveFrameColor = 0xFFFFFF;
        this.inactiveTextColor = 0xFFFFFF;
        this.inactiveIcon = null;
        this.activeState = false;
        this.style = -1;
        this.lastState = 0;
    }

    private static void fillRect(Graphics g, Rect2 r, int color) {
        // color >> 24 is zero for colors like 0xFFFFFF, which are then skipped. A null Graphics
        // also makes the call do nothing.
        if (g != null && color >> 24 != 0) {
            g.setColor(color);
            g.fillRect(r.left, r.top, r.width, r.height);
        }
    }

    private void drawText(Graphics g, Rect2 r, String text, int color, int padding, boolean wrap, byte style, TextRenderer renderer, byte mode) {
        if (g != null && color >> 24 != 0) {
            // "#P<n>" draws a bar filled to n percent instead of text
            if (text.startsWith("#P") && text.length() > 2) {
                boolean error = false;
                int percent = 0;
                try {
                    percent = Integer.parseInt(text.substring(2).trim());
                } catch (Exception e) {
                    error = true;
                }
                // Example: r.width 80 and text "#P25" give a bar 20 wide, drawn inset by one pixel
                // as 19 by r.height - 1. Text that fails to parse or falls outside 0 to 100 is
                // drawn as ordinary text instead.
                if (!error && percent >= 0 && percent <= 100) {
                    int width = r.width * percent / 100;
                    g.setColor(color);
                    g.fillRect(r.left + 1, r.top + 1, width - 1, r.height - 1);
                    return;
                }
            }
            Font anchor = Font.create(0, 0, 8);
            TextRenderer font = ScenePool.getInstance(style);
            // The offset is reset only when the string differs from the last one drawn. For
            // example, a 100 by 30 area gives offset -50, -30.
            if (!this.text.equals(text)) {
                this.offset[1] = -r.height;
                this.offset[0] = -r.width / 2;
            }
            this.text = text;
            RandomSource.drawWrappedText(g, text, color, r.left, r.top, font.getFontSize(), r.width, r.height, anchor, wrap, padding, this.offset, this.lineSpacing, style, font, mode, this.readyFlags);
        }
    }

    private static void drawFrame(Graphics g, Rect2 r, int color) {
        if (g != null && color >> 24 != 0) {
            g.setColor(color);
            g.drawRect(r.left, r.top, r.width, r.height);
        }
    }

    /**
     * Reads bounds, so setBounds or paint must have run first. It also clears both ready flags, so
     * isReady stays false until they are set again.
     */
    public void resetLayout() {
        this.offset[1] = -this.bounds.height;
        this.offset[0] = -this.bounds.width / 2;
        this.readyFlags[0] = (this.readyFlags[1] = false);
    }

    public void setBounds(Rect2 rect) {
        this.bounds = rect;
    }

    /**
     * Bounds are rebuilt from the arguments on every call. The clip is then widened to the full
     * screen so a narrower clip left by earlier drawing does not cut this item.
     */
    public void paint(Graphics g, int x, int y, int w, int h, boolean active, byte style, byte mode, TextRenderer r) {
        // lastState starts at 0 and becomes -1 on the first paint, so this block runs on the first
        // paint and again whenever the active flag changes.
        if (this.activeState != active || this.lastState == 0) {
            this.lastState = -1;
            this.activeState = active;
        }
        this.setBounds(new Rect2(x, y, w, h));
        g.setClip(0, 0, PurchaseScene.getScreenWidth(), PurchaseScene.getScreenHeight());
        if (active) {
            fillRect(g, this.bounds, this.activeFillColor);
            drawFrame(g, this.bounds, this.activeFrameColor);
            if (this.activeIcon != null) {
                // iconPadding is passed as Indicator.draw's align code; the default 4 centers the
                // icon in the bounds.
                this.activeIcon.draw(g, this.bounds, this.iconPadding);
            }
            this.drawText(g, this.bounds, this.displayText, this.activeTextColor, this.padding, this.wrapText, style, r, mode);
        } else {
            fillRect(g, this.bounds, this.inactiveFillColor);
            drawFrame(g, this.bounds, this.inactiveFrameColor);
            if (this.inactiveIcon != null) {
                this.inactiveIcon.draw(g, this.bounds, this.iconPadding);
            }
            this.drawText(g, this.bounds, this.displayText, this.inactiveTextColor, this.padding, this.wrapText, style, r, mode);
        }
    }

    public void updateAnimation(boolean active) {
        if (active) {
            if (this.activeIcon != null) {
                this.activeIcon.update();
            }
        } else if (this.inactiveIcon != null) {
            this.inactiveIcon.update();
        }
    }

    public boolean isReady() {
        return this.readyFlags[0] && this.readyFlags[1];
    }

    /**
     * Icons are disposed and nulled, so paint and updateAnimation skip them afterwards.
     */
    public void dispose() {
        if (this.activeIcon != null) {
            this.activeIcon.dispose();
            this.activeIcon = null;
        }
        if (this.inactiveIcon != null) {
            this.inactiveIcon.dispose();
            this.inactiveIcon = null;
        }
    }
}
