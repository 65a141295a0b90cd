package app.animation;

import app.pet.RandomSource;
import app.ui.Image;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 * The game's texts and record tables, loaded once from /data/texts and /data/tables.
 * /data/texts holds one text a line: its id, a space, the text (UTF-8). /data/tables is read by
 * RandomSource.readSections: section n is table n, one row per record (columns are listed in the
 * file). The tile image /data/img/img_14 is tiled behind scenes and cut into the 16x16 pixel
 * blocks of tiles.
 * /data/effects (also RandomSource.readSections) holds the battle effects. Its first section has
 * one row per effect index: the index, then the template BattleCreature.playSkillEffect expands
 * (the mode, then the mode's own arguments from args[6] of app.media.AnimatedSprite.load on).
 * Section 1 + k is the trigger table of effect mode 20 + k: one row per animation of that mode's
 * set, one value per frame, 0 drawn behind the creature, 1 in front.
 */
public class GameData {
	public static String[] texts;
	public static short[][][] tables;
	public static Image tile;
	public static int[][] tiles;
	public static short[][] effects;
	public static byte[][][] effectTriggers;

	static {
		// copyInto stops when the buffer is full, so only the first 65536 bytes of /data/texts are
		// read.
		byte[] buf = new byte[65536];
		String all;
		try {
			all = new String(buf, 0, RandomSource.copyInto(buf, "/data/texts", 0), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage());
		}
		Hashtable byId = new Hashtable();
		int max = 0;
		int start = 0;
		while (start < all.length()) {
			int end = all.indexOf('\n', start);
			if (end < 0) {
				end = all.length();
			}
			String line = all.substring(start, end);
			start = end + 1;
			int space = line.indexOf(' ');
			// Lines starting with '#' and lines without a space are skipped. An id given twice
			// keeps the text of its last line.
			if (line.startsWith("#") || space < 0) {
				continue;
			}
			int id = Integer.parseInt(line.substring(0, space));
			byId.put(new Integer(id), line.substring(space + 1));
			max = Math.max(max, id);
		}
		texts = new String[max + 1];
		for (int i = 0; i <= max; i++) {
			String s = (String) byId.get(new Integer(i));
			// Ids with no line read as the empty string, not null.
			texts[i] = s == null ? "" : s;
		}
		tables = RandomSource.readSections("/data/tables");
		tile = RandomSource.loadImage("/data/img/", "img_14");
		int[] argb = RandomSource.getPixels(tile);
		int across = tile.getWidth() / 16;
		tiles = new int[across * (tile.getHeight() / 16)][256];
		for (int t = 0; t < tiles.length; t++) {
			for (int p = 0; p < 256; p++) {
				// Tile t lies at column t % across and row t / across, and pixel p at row p / 16
				// and column p % 16. For example, across 8, t 10 and p 17 read source pixel (33,
				// 17).
				tiles[t][p] = argb[((t / across) * 16 + p / 16) * tile.getWidth() + (t % across) * 16 + p % 16];
			}
		}
		short[][][] fx = RandomSource.readSections("/data/effects");
		max = 0;
		for (int i = 0; i < fx[0].length; i++) {
			max = Math.max(max, fx[0][i][0]);
		}
		// Effect indices absent from the file leave null rows.
		effects = new short[max + 1][];
		for (int i = 0; i < fx[0].length; i++) {
			effects[fx[0][i][0]] = new short[fx[0][i].length - 1];
			System.arraycopy(fx[0][i], 1, effects[fx[0][i][0]], 0, fx[0][i].length - 1);
		}
		// Section 0 holds the effects. Section k + 1 becomes effectTriggers[k], for mode 20 + k,
		// and each value is cut to a byte.
		effectTriggers = new byte[fx.length - 1][][];
		for (int k = 0; k < effectTriggers.length; k++) {
			effectTriggers[k] = new byte[fx[k + 1].length][];
			for (int a = 0; a < fx[k + 1].length; a++) {
				effectTriggers[k][a] = new byte[fx[k + 1][a].length];
				for (int f = 0; f < fx[k + 1][a].length; f++) {
					effectTriggers[k][a][f] = (byte) fx[k + 1][a][f];
				}
			}
		}
	}

	public static short lookup(byte table, short row, byte col) {
		return tables[table][row][col];
	}
}
