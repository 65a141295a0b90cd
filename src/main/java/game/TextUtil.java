package game;

import app.ui.Font;
import app.ui.Graphics;

/**
 * Measures and draws the menus' text in the small system font.
 */
public class TextUtil {
	private static Font font = Font.create(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static int fontSize = font.getHeight();
	/**
	 * Each line is two pixels taller than the font.
	 */
	public static int lineHeight = fontSize + 2;

	public static int stringWidth(String s) {
		return font.stringWidth(s);
	}

	/** Width of the characters from begin up to (not including) end. */
	public static int substringWidth(String s, int begin, int end) {
		// The font takes a start and a length, not an end: begin 2 and end 5 measure 3 characters.
		return font.substringWidth(s, begin, end - begin);
	}

	public static void drawString(Graphics g, String s, int x, int y, int anchor) {
		g.setFont(font);
		g.drawString(s, x, y, anchor);
	}
}
