package app.animation;

import app.pet.RandomSource;

/**
 * For each animation id: the AnimationStore key, then the image ids of its sprite slots. Read from
 * /data/anim/index, whose first section holds the number of images ImageCache keeps and whose
 * second holds one row per animation id: id, store key, image ids.
 */
public class AnimationIndex {
	public static int[][] entries;

	static {
		short[][][] data = RandomSource.readSections("/data/anim/index");
		ImageCache.allocate(data[0][0][0]);
		int max = 0;
		for (int i = 0; i < data[1].length; i++) {
			max = Math.max(max, data[1][i][0]);
		}
		// Sized by the largest id read, so ids that have no row in the file leave null entries.
		entries = new int[max + 1][];
		for (int i = 0; i < data[1].length; i++) {
			short[] row = data[1][i];
			// The row without its leading id: entries[id][0] is the store key, and the image ids
			// follow.
			entries[row[0]] = new int[row.length - 1];
			for (int k = 1; k < row.length; k++) {
				entries[row[0]][k - 1] = row[k];
			}
		}
	}
}
