package game;

/**
 * The arena's run: the opponents beaten in a row and the next one's level.
 */
public class ArenaMenu {
	private static ArenaMenu instance;
	public int round;
	public int wins;

	public static ArenaMenu getInstance() {
		if (instance == null) {
			instance = new ArenaMenu();
		}
		return instance;
	}

	/** Starts the arena over from its first round. */
	public void reset() {
		round = 0;
		wins = 0;
	}

	/** Level of the next arena opponent: five levels per round. */
	public int nextLevel() {
		// Round 0 gives level 5 and round 2 gives 15.
		return 5 + round * 5;
	}
}
