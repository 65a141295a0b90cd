/*
 * Caches one text renderer per style. Style 1 gets a ScenePool that draws and measures with the
 * default Font. Any other style, including negatives, gets a plain TextRenderer(0). Each entry is
 * created on first request and reused afterwards.
 */
package game;

import app.menu.TextRenderer;
import app.ui.Font;
import app.ui.Graphics;

public class ScenePool extends TextRenderer {
	/**
	 * There are three slots, but only indices 0 and 1 are ever filled.
	 */
	public static TextRenderer[] instances = new TextRenderer[3];
	public static int count = 0;
	Font font = Font.getDefault();

	public static TextRenderer getInstance(byte style) {
		switch (style < 0 ? 0 : style) {
			default:
			case 0: {
				if (instances[0] == null) {
					instances[0] = new TextRenderer(0);
				}

				return instances[0];
			}

			case 1: {
				if (instances[1] == null) {
					instances[1] = new ScenePool(1);
				}

				return instances[1];
			}
		}
	}

	@Override
	public void drawText(String text, int x, int y, int anchor, int color, Graphics g) {
		g.setColor(color);
		g.setFont(font);
		g.drawString(text, x, y, anchor);
	}

	@Override
	public int measureSpan(String text, int offset, int length) {
		return font.substringWidth(text, offset, length);
	}

	@Override
	public int measureWidth(String text) {
		return font.stringWidth(text);
	}

	@Override
	public int getFontSize() {
		return font.getHeight();
	}

	public ScenePool(int style) {
		super(style);
		// lineHeight is taken from the font height, the same value getFontSize reports.
		lineHeight = font.getHeight();
	}

}
