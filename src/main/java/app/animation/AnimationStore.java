package app.animation;

import app.pet.RandomSource;

/**
 * Frame and part tables of the animation sets, loaded on demand from /data/anim/<key> and shared
 * with a use count. A file has five sections (see AnimationData): offsets (one row per part:
 * sprite slot, source x, source y, width, height), parts (one row per part group, four shorts a
 * part: part id, x, y, transform), frames (one row per animation: ticks, part group, ...), hit
 * boxes and anchors (one {x, y, w, h} row per part group).
 */
public class AnimationStore {
	/**
	 * Indexed by store key, so keys run 0 to 15; useCounts runs in step.
	 */
	private static AnimationData[] loaded = new AnimationData[16];
	private static int[] useCounts = new int[16];

	public static AnimationData load(int key) {
		if (loaded[key] == null) {
			short[][][] data = RandomSource.readSections("/data/anim/" + key);
			AnimationData a = new AnimationData();
			a.offsets = new short[data[0].length * 5];
			for (int i = 0; i < data[0].length; i++) {
				System.arraycopy(data[0][i], 0, a.offsets, i * 5, 5);
			}
			a.partData = data[1];
			a.frames = data[2];
			a.hitBoxes = data[3];
			a.anchors = data[4];
			loaded[key] = a;
		}
		// Counted on every call, including the one that loads the set, so each load needs one
		// matching unloadIfUnused.
		useCounts[key]++;
		return loaded[key];
	}

	/** Drops the set of animation id levelId whatever its use count. */
	public static void unload(int levelId) {
		int key = AnimationIndex.entries[levelId][0];
		useCounts[key] = 0;
		loaded[key] = null;
	}

	/** Counts one use of the set of animation id levelId off, and drops the set at 0. */
	public static boolean unloadIfUnused(int levelId) {
		int key = AnimationIndex.entries[levelId][0];
		// Reset to 0 so that a release after unload still drops the set and leaves the count at 0,
		// not negative.
		if (--useCounts[key] <= 0) {
			useCounts[key] = 0;
			loaded[key] = null;
			return true;
		}
		return false;
	}
}
