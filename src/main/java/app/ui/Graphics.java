/*
 * Base drawing surface in which the drawing, clipping, font and image methods are stubs that print
 * a stack trace and return. Only translation is stored here: translate adds up offsets that
 * getTranslateX and getTranslateY read back. setColorRGB and setGray reduce to setColor, and
 * drawChar reduces to drawString, so a subclass that overrides those two methods also covers the
 * derived ones. The clip getters return 0 unless they are overridden.
 */
package app.ui;

public class Graphics {
    /**
     * The anchor flags are separate bits, so a horizontal and a vertical flag can be OR-ed
     * together, for example LEFT | TOP = 20.
     */
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
    public static final int BASELINE = 64;

    public void setColor(int rgb) {
        unsupported();
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        unsupported();
    }

    public void drawRect(int x, int y, int width, int height) {
        unsupported();
    }

    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        unsupported();
    }

    public void clipRect(int x, int y, int width, int height) {
        unsupported();
    }

    public void setClip(int x, int y, int width, int height) {
        unsupported();
    }

    /**
     * Returns 0 after printing the stack trace unless a subclass overrides it.
     */
    public int getClipX() {
        unsupported();
        return 0;
    }

    public int getClipY() {
        unsupported();
        return 0;
    }

    public int getClipWidth() {
        unsupported();
        return 0;
    }

    public int getClipHeight() {
        unsupported();
        return 0;
    }
    public void translate(int x, int y) {
        // Offsets add up, so translate(5, 0) followed by translate(-2, 0) leaves translateX at 3.
        // ItemGroup.paintItems relies on this to undo its total shift.
        translateX += x;
        translateY += y;
    }
    
    public void setColorRGB(int r, int g, int b) {
        // Packs the channels as 0xRRGGBB: r=1, g=2, b=3 gives 65536 + 512 + 3 = 66051. The
        // channels are added, not masked, so a value above 255 spills into the next channel.
        setColor((r << 16) + (g << 8) + b);
    }
    
    public void fillRect(int x, int y, int width, int height) {
        unsupported();
    }
    
    public void copyRegion(int x1, int y1, int width, int height, int x2, int y2) {
        unsupported();
    }
    
    public void drawImage(Image image, int x, int y, int anchor) {
        unsupported();
    }
    
    public void drawImageRegion(Image image, int x1, int y1, int width,
            int height, int transform, int x2, int y2, int anchor) {
        unsupported();
    }
    
    public void setFont(Font font) {
        unsupported();
    }

    public void drawChar(char ch, int x, int y, int anchor) {
        // Wrapping the character in a one-character string lets drawString handle the anchor.
        char[] chars = new char[1];
        chars[0] = ch;
        drawString(new String(chars), x, y, anchor);
    }

    public void drawString(String string, int x, int y, int anchor) {
        unsupported();
    }
    
    public void drawStringRegion(
        String string, int offset, int len, int x, int y, int anchor
    ) {
        unsupported();
    } 

    public void drawRGB(int[] rgbBuffer, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha) {
        unsupported();
    }
    
    public int getTranslateX() {
        return translateX;
    }   
    
    public int getTranslateY() {
        return translateY;
    }

    public void setGray(int v) {
        // Only 0 to 255 is accepted, so setGray(128) becomes setColor with r, g and b all set to
        // 128.
        if ((v < 0) || (v > 255)) {
            throw new IllegalArgumentException();
        }
        setColorRGB(v, v, v);
    }
    
    public void drawRoundRect(int x, int y, int width, int height) {
        unsupported();
    } 
    
    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        unsupported();
    }
    
    public void drawArc(int x, int y, int width, int height) {
        unsupported();
    }
    
    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        unsupported();
    }
    
    public void drawEllipse(int x, int y, int width, int height) {
        unsupported();
    }
    
    public void fillEllipse(int x, int y, int width, int height) {
        unsupported();
    }

    private void unsupported() {
        // The exception is thrown and caught at once, so each stub logs a stack trace and returns
        // normally instead of failing the caller.
        try {
            throw new RuntimeException("Must be implemented in DisplayGraphics");
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
    private int translateX = 0;
    private int translateY = 0;
}
