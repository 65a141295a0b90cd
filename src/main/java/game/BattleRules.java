package game;

import app.animation.GameData;
import app.pet.PurchaseScene;

/**
 * Task lists and the flags the menus keep between battles and shop visits.
 */
public class BattleRules {
	public static Object pendingDialog;
	public static boolean returnToShop;
	/** Main tasks (/data/tables section 9): names in the first half, descriptions in the second half. */
	public static String[] mainTasks = tasks(9);
	public static int mainTaskProgress;
	/** Side tasks (section 10): names in the first half, descriptions in the second half. */
	public static String[] sideTasks = tasks(10);
	/** Per side task {task id, state}; state 3 means finished. A new game has a row for each, not begun; a saved game loads its own. */
	public static int[][] sideTaskStates = new int[sideTasks.length / 2][2];
	/**
	 * Declared after sideTasks and sideTaskStates, whose values it needs during class
	 * initialization.
	 */
	public static int sideTaskCount = sideTaskStates.length;

	static {
		for (int i = 0; i < sideTaskCount; i++) {
			// Each row gets its task id. Its state stays 0, not begun.
			sideTaskStates[i][0] = i;
		}
	}

	/** The names, then the descriptions, of the tasks in a table of rows {name text, description text}. */
	private static String[] tasks(int table) {
		short[][] rows = GameData.tables[table];
		String[] texts = new String[rows.length * 2];
		for (int i = 0; i < rows.length; i++) {
			// Row i's name goes to slot i and its description to slot rows.length + i. With 4
			// rows, description 0 sits at 4.
			texts[i] = PurchaseScene.getMessage(rows[i][0]);
			texts[rows.length + i] = PurchaseScene.getMessage(rows[i][1]);
		}
		return texts;
	}

	/** Battles may be fought: the party has a pet that can still fight. */
	public static boolean isEnabled() {
		Party party = Party.getInstance();
		// Only the first unitCount units count, so an empty party can never battle.
		for (int i = 0; i < party.unitCount; i++) {
			if (party.units[i].isAlive()) {
				return true;
			}
		}
		return false;
	}
}
