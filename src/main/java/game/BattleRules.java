package game;

/**
 * Task lists and the flags the menus keep between battles and shop visits.
 */
public class BattleRules {
	public static Object pendingDialog;
	public static boolean returnToShop;
	/** Main tasks: names in the first half, descriptions in the second half. */
	public static String[] mainTasks = new String[0];
	public static int mainTaskProgress;
	/** Side tasks: names in the first half, descriptions in the second half. */
	public static String[] sideTasks = new String[0];
	/** Per side task {task id, state}; state 3 means finished. */
	public static int[][] sideTaskStates = new int[0][2];
	public static int sideTaskCount;

	/** Battles may be fought: the party has a pet that can still fight. */
	public static boolean isEnabled() {
		Party party = Party.getInstance();
		for (int i = 0; i < party.unitCount; i++) {
			if (party.units[i].isAlive()) {
				return true;
			}
		}
		return false;
	}
}
