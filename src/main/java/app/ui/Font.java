/*
 * Hands out fonts of the MIDP kind. create checks the face, style and size, then returns the one
 * shared instance for that combination from a static table, so equal fonts are the same object.
 * The measuring methods pass this font to the text metrics of the environment Platform holds, so
 * Platform must have its environment before any font is measured.
 */
package app.ui;

import emulator.core.device.Platform;
import emulator.core.device.TextMetricsProvider;

import java.util.Hashtable;

/**
 * A font by face, style and size; measured by the device's text metrics. One instance is kept for
 * each combination, so fonts can be compared and used as keys.
 */
public class Font {
    public static final int FACE_SYSTEM = 0;
    public static final int FACE_MONOSPACE = 32;
    public static final int FACE_PROPORTIONAL = 64;
    public static final int STYLE_PLAIN = 0;
    public static final int STYLE_BOLD = 1;
    public static final int STYLE_ITALIC = 2;
    public static final int STYLE_UNDERLINED = 4;
    public static final int SIZE_SMALL = 8;
    public static final int SIZE_MEDIUM = 0;
    public static final int SIZE_LARGE = 16;

    private static Hashtable fonts = new Hashtable();
    private int face;
    private int style;
    private int size;

    private Font(int face, int style, int size) {
        this.face = face;
        this.style = style;
        this.size = size;
    }

    public static Font create(int face, int style, int size) {
        // Style may be any mix of the bold, italic and underlined bits, so at most 7; face and
        // size must each be one of their three constants.
        if ((face != FACE_SYSTEM && face != FACE_MONOSPACE && face != FACE_PROPORTIONAL)
                || (style & ~7) != 0
                || (size != SIZE_SMALL && size != SIZE_MEDIUM && size != SIZE_LARGE)) {
            throw new IllegalArgumentException();
        }
        // Packs the three values into separate bytes so each combination gets its own key: bold
        // large monospace gives 32<<16 | 1<<8 | 16 = 2097424.
        Integer key = new Integer(face << 16 | style << 8 | size);
        Font font = (Font) fonts.get(key);
        if (font == null) {
            font = new Font(face, style, size);
            fonts.put(key, font);
        }
        return font;
    }

    public static Font getDefault() {
        return create(FACE_SYSTEM, STYLE_PLAIN, SIZE_MEDIUM);
    }

    public int getFace() {
        return face;
    }

    public int getStyle() {
        return style;
    }

    public int getSize() {
        return size;
    }

    public int getHeight() {
        return metrics().getLineHeight(this);
    }

    public int charWidth(char c) {
        return metrics().measureChar(this, c);
    }

    public int charsWidth(char[] chars, int offset, int length) {
        return metrics().measureChars(this, chars, offset, length);
    }

    public int stringWidth(String string) {
        return metrics().measureString(this, string);
    }

    public int substringWidth(String string, int offset, int length) {
        return metrics().measureSubstring(this, string, offset, length);
    }

    /**
     * Looked up on every measurement, so fonts follow whichever environment Platform holds at that
     * time.
     */
    private static TextMetricsProvider metrics() {
        return Platform.getEnvironment().getTextMetrics();
    }
}
