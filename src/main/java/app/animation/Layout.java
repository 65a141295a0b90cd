package app.animation;

import app.pet.PurchaseScene;
import app.pet.RandomSource;
import app.ui.Graphics;
import app.ui.Image;

/**
 * A tile map of 16-pixel tiles and its view. /data/map/<id> is read by RandomSource.readSections:
 * head (width, height, tileset image id, start x, start y), four layers of width x height values
 * (layer 0 the terrain codes Party and Unit test, layers 1-3 tileset cells or -1; 1 and 2 are drawn
 * under the sprites, 3 over them), the entry record Party.enterMap takes, one row per map object
 * in the layout Unit.loadFromData reads, the objects' text ids, the entry points and the wild
 * creatures.
 */
public class Layout {
	private static final int TILE = 16;
	private static Layout instance;

	private int width;
	private int height;
	public int startX;
	public int startY;
	/** Top-left corner of the view in map pixels. */
	public int originX;
	public int originY;
	public short[] entry;
	public short[][] objects;
	/** Per map object its text id (0 none); entry points {x, y, heading}; wild creatures {species, min level, max level}. */
	public short[] objectTexts;
	public short[][] entries;
	public short[][] encounters;
	/** An image of the whole map, and its Graphics, for scenes drawn off screen. */
	public Image image;
	public Graphics canvas;
	private short[][][] layers;
	private Image tileset;

	public static Layout getInstance() {
		if (instance == null) {
			instance = new Layout();
		}
		return instance;
	}

	public void loadMap(int id) {
		short[][][] data = RandomSource.readSections("/data/map/" + id);
		width = data[0][0][0];
		height = data[0][0][1];
		tileset = RandomSource.loadImage("/data/img/", "img_" + data[0][0][2]);
		startX = data[0][0][3];
		startY = data[0][0][4];
		layers = new short[][][] { data[1], data[2], data[3], data[4] };
		entry = data[5][0];
		objects = data[6];
		objectTexts = data[7][0];
		entries = data[8];
		encounters = data[9];
		originX = 0;
		originY = 0;
		// Each load makes a new image the size of the whole map.
		image = Image.createImage(width * TILE, height * TILE);
		canvas = image.getGraphics();
	}

	/** The layer's value at map pixel (x, y); -1 outside the map. */
	public byte getTile(int layer, int x, int y) {
		if (isBlocked(x, y)) {
			return -1;
		}
		// Layers are indexed [row][column] by tile. The value is cut to a byte, so it must fit in
		// -128 to 127.
		return (byte) layers[layer][y / TILE][x / TILE];
	}

	/** Points outside the map block. */
	public boolean isBlocked(int x, int y) {
		// The right and bottom edges are exclusive: pixel width * 16 is already outside.
		return x < 0 || y < 0 || x >= width * TILE || y >= height * TILE;
	}

	/** The tile {column, row} of pixel (x, y) in tiles of size pixels. */
	public int[] toTile(int x, int y, int size) {
		return new int[] { x / size, y / size };
	}

	/** Draws layers 1 and 2, the ground under the sprites. */
	public void render(Graphics g) {
		renderLayer(g, 1);
		renderLayer(g, 2);
	}

	/** Draws the tiles of one layer that lie in the view. */
	public void renderLayer(Graphics g, int layer) {
		int across = tileset.getWidth() / TILE;
		// originX is negative while a small map is centred, so the first column is held at 0.
		int firstX = Math.max(0, originX / TILE);
		int firstY = Math.max(0, originY / TILE);
		// Division gives the column under the screen's right edge, so a partly shown column is
		// still drawn. The last column caps it.
		int lastX = Math.min(width - 1, (originX + PurchaseScene.getScreenWidth()) / TILE);
		int lastY = Math.min(height - 1, (originY + PurchaseScene.getScreenHeight()) / TILE);
		for (int ty = firstY; ty <= lastY; ty++) {
			for (int tx = firstX; tx <= lastX; tx++) {
				int cell = layers[layer][ty][tx];
				// Negative cells, -1 in the file, are empty and draw nothing.
				if (cell >= 0) {
					// Cell c comes from column c % across and row c / across of the tileset. For
					// example, across 10 and cell 23 read the 16x16 block at (48, 32).
					g.drawImageRegion(tileset, (cell % across) * TILE, (cell / across) * TILE, TILE, TILE, 0,
							tx * TILE - originX, ty * TILE - originY, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}

	/** Centres the view on map pixel (x, y). */
	public void setCenter(int x, int y) {
		originX = x - PurchaseScene.getScreenWidth() / 2;
		originY = y - PurchaseScene.getScreenHeight() / 2;
	}

	/** Keeps the view inside the map; a map smaller than the screen is centred. */
	public void clampView() {
		originX = clamp(originX, width * TILE - PurchaseScene.getScreenWidth());
		originY = clamp(originY, height * TILE - PurchaseScene.getScreenHeight());
	}

	private static int clamp(int origin, int max) {
		if (max < 0) {
			// A map narrower than the screen gives a negative max, and half of it centres the map.
			// For example, a 160-pixel map on a 240-pixel screen gives max -80 and origin -40, so
			// the map is drawn from x 40.
			return max / 2;
		}
		return origin < 0 ? 0 : (origin > max ? max : origin);
	}
}
