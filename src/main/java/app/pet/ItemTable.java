/*
 * Holds a 50 by 5 integer grid and three counters, all starting at zero.
 */
package app.pet;

final class ItemTable {
	public int[][] cells;
	public int selectedCount;
	public int filledCount;
	public int lastIndex;

	ItemTable() {
		cells = new int[50][5];
		selectedCount = 0;
		filledCount = 0;
		lastIndex = 0;
	}
}
