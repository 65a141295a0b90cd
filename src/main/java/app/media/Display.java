package app.media;

import app.pet.PurchaseScene;
import app.ui.Graphics;

/**
 * Screen overlay drawn over the running scene: a text banner, a dimming background and the dark
 * mask with a lit ellipse around the screen centre.
 */
public class Display {
	private static Display instance;
	private int[] textIds = new int[2];
	private int bannerKind;
	private int bannerAlign;
	private int bannerWidth;
	private int bannerHeight;
	private int bannerTicks;
	private int lightWidth;
	private int lightHeight;
	private int background;
	/**
	 * Starts at 1, so no background colour is laid until setBackground picks mode 2.
	 */
	private int backgroundMode = 1;
	/** 255 is full brightness; lower values dim the screen behind the background colour. */
	public int brightness = 255;
	/** Dark mask, ARGB, screen sized; null when no light radius is set. */
	public PixelBuffer tint;

	public static Display getInstance() {
		if (instance == null) {
			instance = new Display();
		}
		return instance;
	}

	public void setTextId(int slot, int textId) {
		textIds[slot] = textId;
	}

	/** Shows the banner with text slot 0 for the given ticks; align 1 centres it vertically. */
	public void show(int kind, int align, int width, int height, int ticks) {
		bannerKind = kind;
		bannerAlign = align;
		bannerWidth = width;
		bannerHeight = height;
		bannerTicks = ticks;
	}

	/** Sets the half width and half height of the lit area. */
	public void setOrigin(int halfWidth, int halfHeight) {
		lightWidth = halfWidth;
		lightHeight = halfHeight;
	}

	/** Rebuilds the dark mask for the current light size. */
	public void refresh() {
		int w = PurchaseScene.getScreenWidth();
		int h = PurchaseScene.getScreenHeight();
		// A zero or negative half size removes the mask instead of building one.
		if (lightWidth <= 0 || lightHeight <= 0) {
			tint = null;
			return;
		}
		int[] pixels = new int[w * h];
		int cx = w >> 1;
		int cy = h >> 1;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// long because the right-hand side is the fourth power of the half sizes. For
				// example, 240 x 240 gives 3.3e9, past int range.
				long dx = x - cx;
				long dy = y - cy;
				// Outside the ellipse (dx/a)^2 + (dy/b)^2 > 1 the screen is darkened.
				if (dx * dx * lightHeight * lightHeight + dy * dy * lightWidth * lightWidth > (long) lightWidth * lightWidth * lightHeight * lightHeight) {
					// Pixels inside the ellipse stay 0, fully transparent.
					pixels[y * w + x] = 0xD0000000;
				}
			}
		}
		tint = new PixelBuffer();
		tint.setPixels(pixels, w, h);
	}

	/** mode 2 lays the colour over the screen at (255 - brightness) opacity; mode 1 removes it. */
	public void setBackground(int color, int mode) {
		background = color & 0xFFFFFF;
		backgroundMode = mode;
	}

	public void update() {
		if (bannerTicks > 0) {
			bannerTicks--;
		}
	}

	public void paint(Graphics g) {
		int w = PurchaseScene.getScreenWidth();
		int h = PurchaseScene.getScreenHeight();
		if (tint != null && tint.pixels != null) {
			g.drawRGB(tint.pixels, 0, tint.width, 0, 0, tint.width, tint.height, true);
		}
		if (backgroundMode == 2 && brightness < 255) {
			// One row is filled once and drawn h times instead of a screen-sized array.
			int[] row = new int[w];
			// brightness must stay 0 to 255 to fit the alpha byte. For example, brightness 55
			// gives alpha 200.
			int argb = ((255 - brightness) << 24) | background;
			for (int i = 0; i < w; i++) {
				row[i] = argb;
			}
			for (int y = 0; y < h; y++) {
				g.drawRGB(row, 0, w, 0, y, w, 1, true);
			}
		}
		if (bannerTicks > 0) {
			// Align 1 centres the banner vertically; any other align puts it at the top.
			int y = bannerAlign == 1 ? (h - bannerHeight) >> 1 : 0;
			g.setColor(0);
			g.fillRect((w - bannerWidth) >> 1, y, bannerWidth, bannerHeight);
			// Kind 5 draws white text; every other kind draws yellow.
			g.setColor(bannerKind == 5 ? 0xFFFFFF : 0xFFFF00);
			g.drawString(PurchaseScene.getMessage(textIds[0]), w >> 1, y + (bannerHeight >> 1), Graphics.HCENTER | Graphics.TOP);
		}
	}
}
