/*
 * Thin adapter over TextUtil's static text routines. Sizes come from TextUtil fields, and drawText
 * sets the color before drawing.
 */
package app.menu;

import app.ui.Graphics;
import game.TextUtil;

public class TextRenderer {
    public int lineHeight;

    public TextRenderer(int size) {
        this.lineHeight = TextUtil.lineHeight;
    }

    public int getFontSize() {
        return TextUtil.fontSize;
    }

    public int measureSpan(String s, int start, int end) {
        // Passes start + end as TextUtil's third argument, so measureSpan(s, 2, 3) calls
        // substringWidth(s, 2, 5).
        return TextUtil.substringWidth(s, start, start + end);
    }

    public void setText(String s) {
    }

    public void drawText(String s, int x, int y, int align, int color, Graphics g) {
        g.setColor(color);
        TextUtil.drawString(g, s, x, y, align);
    }

    public int measureWidth(String s) {
        return TextUtil.stringWidth(s);
    }
}
