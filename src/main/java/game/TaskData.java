package game;

import java.util.Vector;

/**
 * Field flags shared by Party, Unit and the menus while a map is played.
 */
public class TaskData {
	/** Marker actors spawned over units; each marker's target is its unit. */
	public static Vector markers = new Vector();
	/** Non-zero while the party's step timers run (set when a map is entered). */
	public static int activeFlag;
	public static boolean hasPrompt;
	public static boolean inProgress;
	public static boolean interacted;
	public static boolean catchStarted;
	public static int shopFlag;
	public static int displayMode;

	/** The field is idle: no cutscene, no dialog and no unit action in progress. */
	public static boolean ready() {
		// Game2.getInstance() is reached only when no unit action runs and no dialog is active.
		return !inProgress && !DialogText.active && !Game2.getInstance().isCutsceneRunning();
	}

	/** A battle may be left: no catch is running. */
	public static boolean canLeave() {
		return !catchStarted;
	}

	/**
	 * Clears the markers and the step and prompt flags; shopFlag and displayMode keep their values
	 * across a reset.
	 */
	public static void reset() {
		markers.removeAllElements();
		activeFlag = 0;
		hasPrompt = false;
		inProgress = false;
		interacted = false;
		catchStarted = false;
	}
}
