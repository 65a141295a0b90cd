/*
 * Keeps the player's party as one shared actor: up to six battle creatures, a storage list, item,
 * status and switch lists, per-group sighting records, and the avatar's movement on the map. Each
 * frame, update dispatches on actionState. The walking states call checkCollisions to pick a
 * target or blocker among Game2's objects, then findRoute to choose a state from the Layout tile
 * codes ahead; setState maps state and heading onto an animation row and sets HUD visibility.
 * moveToTile sets a destination, and advance and stepToward walk toward it, popping path points.
 * enterMap must run first, since it places the actor, builds the parent actor, enables tickTimers
 * and seeds the energy countdown.
 */
package game;

import app.pet.PurchaseScene;
import app.pet.RandomSource;
import app.animation.GameData;
import app.animation.Hero;
import app.animation.Layout;
import app.media.Actor;
import app.media.Display;
import java.util.Vector;

public class Party extends Actor {
	
	/**
	 * Set when update's state 5 finishes its spin and picks a warp destination, just before the
	 * game switches to state 9.
	 */
	public static boolean warpPending;
	
	/**
	 * Lazily built by getInstance and dropped by clearInstance, so every caller shares one party
	 * until it is cleared.
	 */
	private static Party instance;

	/**
	 * Fixed six slots; only indexes 0 to unitCount-1 are filled, and the insert, remove and
	 * reorder methods keep that prefix packed.
	 */
	public BattleCreature[] units;
	/**
	 * Rows of {fromMap, fromArea, toMap, toArea, boundsRow}; update's state 5 scans them for the
	 * current map and area.
	 */
	public static byte[][] warpTable = { { 9, 2, 9, 3, 0 } };
	/**
	 * Each row holds groups of four shorts {minUnitId, maxUnitId, spawnX, spawnY}; the warp picks
	 * the first group whose id range contains the target's unitId.
	 */
	public static short[][] regionBounds = { { 0, 3, 176, 304 } };
	public int unitCount;
	/**
	 * typeTwoCount, typeTwoHigh and typeTwoLow are raised only by recordSlot when a record reaches
	 * state 2; High and Low split by column 22 of table 0 being 2 or 1.
	 */
	public byte typeTwoCount;
	public byte typeTwoHigh;
	public byte typeTwoLow;
	/**
	 * Eight rows of two bytes; other methods test column 0 of a row against 2 (row 3 lets the
	 * party onto code-2 tiles, rows 1, 2 and 5 let some object types become targets, and row 0
	 * triggers a display re-centre in setFlag).
	 */
	public byte[][] flags;

	/**
	 * Only index 6 is read in this class, in checkCollisions for type-15 objects.
	 */
	public boolean[] unlocked;
	/**
	 * Counted down by tickTimers; when it reaches exactly 0 the mode drops to 0 and it is parked
	 * at -1 so that branch fires once. While it is positive, loadMotion switches to mode 1.
	 */
	public int cooldown;
	/**
	 * Item entries are {id, count, keep}. Column 5 of the item's table-4 row picks the list: 0
	 * means commonEntries, anything else rareEntries. A nonzero keep stops removeCount from
	 * dropping the entry at count zero.
	 */
	public Vector rareEntries;
	public Vector commonEntries;
	/**
	 * Start id of each of the 7 record groups. Group g covers ids groupOffsets[g] to
	 * groupOffsets[g] + groupSizes[g] - 1, so id 70 in group 4 maps to slot 70 - 64 = 6.
	 */
	public int[] groupOffsets = { 0, 16, 32, 48, 64, 76, 88 };
	/**
	 * Must stay parallel to groupOffsets and to the slotStates row lengths set in the constructor.
	 * For every group but the last, offset plus size equals the next offset.
	 */
	public int[] groupSizes = { 16, 16, 16, 16, 12, 12, 12 };

	/**
	 * Objects gathered by checkCollisions while walking into them; checkCollisions empties it at
	 * the start of each call, and releaseFollowers sets their order and then nulls it.
	 */
	public Vector followers = null;
	/**
	 * Entries are {id, on, 0}. setSwitchOn and setSwitchOff flip index 1, and equipSwitch keeps
	 * one unit's frame 5 pointing at each switched-on id.
	 */
	public Vector switches;

	public Vector typeTwoEntries;
	/**
	 * Entries are {slot, active, charges}. Slots 7, 8 and 9 use charges; other slots use the
	 * active flag.
	 */
	public Vector statusEntries;
	/**
	 * Each entry is an int array of nine header values {species, level, trait, condition, grade,
	 * nature, hp, exp, extra} followed by skill data; addStoredUnit and createStoredUnit write and
	 * read this exact order.
	 */
	public Vector storedUnits;
	public Vector events;
	public Vector entries; 
	/**
	 * Per group, the state stored for each id at index groupId - groupOffsets[group]. recordSlot
	 * overwrites a state only while it is 0 or 1.
	 */
	public byte[][] slotStates;
	/**
	 * slotCounts[g] is how many ids of group g are already in recordedIds[g], which lists them in
	 * first-seen order from index 0 and pads the rest with -1.
	 */
	public byte[] slotCounts;
	public byte[][] recordedIds;
	public byte[] formStates;
	public Vector list;
	/**
	 * Five slots starting at -1; enqueue writes at queueSize, so at most five entries fit.
	 */
	public short[] queue;
	public byte queueSize;
	/**
	 * Cycles during walking: each step adds the step length while below 8, otherwise resets to 4.
	 * With a step of 4 it runs 0, 4, 8, 4, 8, and it returns to 0 when a step is refused.
	 */
	private int stepProgress;
	/**
	 * Frame counter for the spin states 5, 8, 9 and 10 (counting up to 16, or down in state 10)
	 * and for the push/pull state 7.
	 */
	private int animCounter;
	/**
	 * A value of 1 at index f makes isFormAvailable(f) false.
	 */
	public byte[] lockFlags;
	/**
	 * 1 after setModeOn and 0 after setModeOff; while it is 1, enterMap, transform and revertForm
	 * swap in sprite 107.
	 */
	public byte mode;
	/**
	 * destX and destY hold the pixel destination set by moveToTile; advance compares distances to
	 * it, and stepToward snaps to it near the goal.
	 */
	public int destY;

	public int destX;
	/**
	 * Step length in pixels, refreshed from alt frame 0 or 1 by findRoute, tryEnterTile and
	 * transform. Walking advances by it and the tile probes look this far ahead.
	 */
	private int tileSize;
	/**
	 * tileX and tileY hold the destination in tile units. tileX of -1 means no tile target, as
	 * setTarget reports.
	 */
	public int tileY;
	public int tileX;
	/**
	 * Pending waypoints as short[] {x, y}; stepToward pops index 0 with each arrival, and several
	 * stop paths null it.
	 */
	public Vector path;
	/**
	 * While the encounter flag is set, tickTimers counts it down and unpauses the game once it
	 * reaches 0 or below.
	 */
	public int pauseTimer;
	/**
	 * Steps left before the countdown empties; seeded from computeEnergy in enterMap and lowered
	 * by tickTimers.
	 */
	public int energy;
	/**
	 * Starts at 1000; canAfford checks it when the item's column 4 is 0, otherwise it checks mood.
	 */
	private int stamina;
	private int mood;
	public int energyMin;
	public int energyMax;
	public boolean loaded;
	/**
	 * The state last passed to setState. update, stepToward and advance branch on it, and only
	 * states 0 and 1 keep the HUD visible.
	 */
	public byte actionState;
	/**
	 * -1 when no form is active, otherwise the form index last passed to transform.
	 */
	public int activeForm;
	/**
	 * Once set, it stays on; tickTimers only lowers energy while it is true.
	 */
	public boolean moveLocked;
	
	/**
	 * Sets up fixed sizes: six unit slots, seven record groups sized from groupSizes, four form
	 * and lock bytes, and a five-slot queue. It also seeds commonEntries with item 0 at count 0
	 * and keep flag 1, so removeCount never drops that entry.
	 */
	public Party() {
		frames = new short[3];
		altFrames = new short[3];
		units = new BattleCreature[6];
		flags = new byte[8][2];
		unlocked = new boolean[21];
		rareEntries = new Vector();
		commonEntries = new Vector();
		commonEntries.addElement(new int[] {
				0, 0, 1
		});
		switches = new Vector();
		typeTwoEntries = new Vector();
		statusEntries = new Vector();
		storedUnits = new Vector();
		events = new Vector();
		slotStates = new byte[7][];
		slotCounts = new byte[7];
		recordedIds = new byte[7][];
		queue = new short[] {
				-1, -1, -1, -1, -1
		};
		// Every recordedIds slot starts at -1; isNewRecord only scans the first slotCounts[g]
		// slots, so the padding is never compared.
		for(int i = 0 ; i < recordedIds.length ; i++) {
			recordedIds[i] = new byte[groupSizes[i]];
			for(int j = 0 ; j < recordedIds[i].length ; j++) {
				recordedIds[i][j] = -1;
			}
		}
		// Row lengths match groupSizes, so getSlotState can index with groupId -
		// groupOffsets[group].
		slotStates[0] = new byte[16];
		slotStates[1] = new byte[16];
		slotStates[2] = new byte[16];
		slotStates[3] = new byte[16];
		slotStates[4] = new byte[12];
		slotStates[5] = new byte[12];
		slotStates[6] = new byte[12];
		formStates = new byte[4];
		lockFlags = new byte[4];
		mode = 0;
		for(int x = 0 ; x < 8 ; x++) {
			flags[x][0] = 0;
			flags[x][1] = 0;
		}
		for(int x = 0 ; x < 4 ; x++) {
			formStates[x] = 0;
		}
		stamina = 1000;
		mood = 0;
		activeForm = -1;
		loaded = false;
	}
	
	/**
	 * If the id is present, it passes while the stored count is below 99, whatever quantity is
	 * asked. A new id passes when quantity is at most 99. For example, a stored count of 98 with
	 * quantity 10 returns true.
	 */
	private static boolean canAdd(int id, int quantity, Vector items) {
		for(int i = 0 ; i < items.size() ; i++) {
			int[] entry = (int[]) items.elementAt(i);
			if(entry[0] == id) {
				return entry[1] < 99;
			}
		}
		return quantity <= 99;
	}
	
	/**
	 * False when the id is absent. Otherwise true if count minus quantity is not negative, for
	 * example count 3 and quantity 5 gives -2, so false.
	 */
	private static boolean hasAtLeast(int id, int quantity, Vector items) {
		for(int i = 0 ; i < items.size() ; i++) {
			int[] entry = (int[]) items.elementAt(i);
			if(entry[0] == id) {
				return entry[1] - quantity >= 0;
			}
		}
		return false;
	}
	
	/**
	 * For an existing id, the count is raised and capped at 99 (90 + 20 gives 99) and the method
	 * returns true. For a new id, it appends {id, quantity, 0} uncapped and returns false, so
	 * callers get true only when an entry was merged.
	 */
	private static boolean addCount(int id, int quantity, Vector items) {
		for(int i = 0 ; i < items.size() ; i++) {
			int[] entry = (int[]) items.elementAt(i);
			if(entry[0] == id) {
				entry[1] += quantity;
				if(entry[1] >= 99) {
					entry[1] = 99;
				}
				return true;
			}
		}
		items.addElement(new int[] { id, quantity, 0 });
		return false;
	}
	
	/**
	 * Subtracts from the first matching entry and drops it once the count is zero or below, but
	 * only when its keep flag (index 2) is 0. Returns false only when the id is absent.
	 */
	private static boolean removeCount(int id, int quantity, Vector items) {
		for(int i = 0 ; i < items.size() ; i++) {
			int[] entry = (int[]) items.elementAt(i);
			if(entry[0] == id) {
				entry[1] -= quantity;
				if(entry[1] <= 0 && entry[2] == 0) {
					items.removeElementAt(i);
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Creates the party on first use; after clearInstance the next call builds a fresh one with
	 * empty lists.
	 */
	public static Party getInstance() {
		if(instance == null) {
			instance = new Party();
		}
		return instance;
	}
	
	/**
	 * The order matters: the unit is built from storage before removal, because removing first
	 * would shift the Vector and make index name a different entry. The caller must ensure
	 * unitCount is below six.
	 */
	public void withdrawUnit(int index) {
		units[unitCount] = createStoredUnit(index);
		unitCount++;
		removeStoredUnit(index);
	}
	
	/**
	 * Picks a walking state for the tile ahead using the 16-pixel body box (posX-8 to posX+7). It
	 * probes the two leading corners and the centre. If only one corner is passable, it slides
	 * sideways toward it; if both are, it enters the centre tile. If neither is, it probes 16
	 * pixels to each side. The result comes from enterTile, or false when the way ahead is
	 * blocked.
	 */
	public boolean findRoute() {
		boolean hasOpen = false;
		tileSize = getAltFrame((byte) 0);
		int leftEdge = posX - 8;
		int topEdge = posY - 8;
		int rightEdge = posX + 7;
		int bottomEdge = posY + 7;
		byte[] tiles = new byte[] {
				-1, -1, -1, -1, -1
		};
		// each direction falls through to the next one when no way around is found
		switch(heading) {
			// Heading 2 is upward (-Y); a blocked cell one step above the top edge ends the search
			// at once.
			case 2 :
				if(Layout.getInstance().isBlocked(posX, topEdge - tileSize)) {
					return hasOpen;
				}
				tiles[0] = Layout.getInstance().getTile(0, leftEdge, topEdge - tileSize);
				tiles[1] = Layout.getInstance().getTile(0, rightEdge, topEdge - tileSize);
				tiles[2] = Layout.getInstance().getTile(0, posX, topEdge - tileSize);
				// Right corner only passable gives a slide in direction 1, left corner only gives
				// direction 3, and with both passable it goes straight through the centre.
				// Sideways slides use alt frame 1 as the step.
				if(checkFlag(tiles[0]) || checkFlag(tiles[1])) {
					if(!checkFlag(tiles[0])) {
						tileSize = getAltFrame((byte) 1);
						return enterTile(tiles[1], (byte) 1);
					}
					if(!checkFlag(tiles[1])) {
						tileSize = getAltFrame((byte) 1);
						return enterTile(tiles[0], (byte) 3);
					}
					if(enterTile(tiles[2], (byte) 2)) {
						hasOpen = true;
					}
					return hasOpen;
				}
				// Standing on a code-3 tile with both corners blocked stops here without trying a
				// sideways detour.
				if(Layout.getInstance().getTile(0, posX, posY) == 3) {
					return hasOpen;
				}
				// Looks 16 pixels left and right, both ahead and at the current row. A free
				// diagonal is preferred; when both diagonals are free, a passable side at the
				// current row decides the direction.
				tiles[0] = Layout.getInstance().getTile(0, posX - 16, topEdge - tileSize);
				tiles[1] = Layout.getInstance().getTile(0, posX + 16, topEdge - tileSize);
				tiles[3] = Layout.getInstance().getTile(0, posX - 16, posY);
				tiles[4] = Layout.getInstance().getTile(0, posX + 16, posY);
				tileSize = getAltFrame((byte) 1);
				if(!checkFlag(tiles[0])) {
					return enterTile(tiles[1], (byte) 1);
				}
				if(!checkFlag(tiles[1])) {
					return enterTile(tiles[0], (byte) 3);
				}
				if(checkFlag(tiles[4])) {
					return enterTile(tiles[1], (byte) 1);
				}
				if(checkFlag(tiles[3])) {
					return enterTile(tiles[0], (byte) 3);
				}
			// Heading 0 is downward (+Y) and mirrors heading 2 with the probe below the bottom
			// edge.
			case 0 :
				if(Layout.getInstance().isBlocked(posX, bottomEdge + tileSize)) {
					return hasOpen;
				}
				tiles[0] = Layout.getInstance().getTile(0, leftEdge, bottomEdge + tileSize);
				tiles[1] = Layout.getInstance().getTile(0, rightEdge, bottomEdge + tileSize);
				tiles[2] = Layout.getInstance().getTile(0, posX, bottomEdge + tileSize);
				if(checkFlag(tiles[0]) || checkFlag(tiles[1])) {
					if(!checkFlag(tiles[0])) {
						tileSize = getAltFrame((byte) 1);
						return enterTile(tiles[1], (byte) 1);
					} else if(!checkFlag(tiles[1])) {
						tileSize = getAltFrame((byte) 1);
						return enterTile(tiles[0], (byte) 3);
					} else {
						return enterTile(tiles[2], (byte) 0);
					}
				}
				if(Layout.getInstance().getTile(0, posX, posY) == 3) {
					return hasOpen;
				}
				tiles[0] = Layout.getInstance().getTile(0, leftEdge - 16, bottomEdge + tileSize);
				tiles[1] = Layout.getInstance().getTile(0, rightEdge + 16, bottomEdge + tileSize);
				tiles[3] = Layout.getInstance().getTile(0, posX - 16, posY);
				tiles[4] = Layout.getInstance().getTile(0, posX + 16, posY);
				tileSize = getAltFrame((byte) 1);
				if(!checkFlag(tiles[0])) {
					return enterTile(tiles[1], (byte) 1);
				}
				if(!checkFlag(tiles[1])) {
					return enterTile(tiles[0], (byte) 3);
				}
				if(checkFlag(tiles[4])) {
					return enterTile(tiles[1], (byte) 1);
				}
				if(checkFlag(tiles[3])) {
					return enterTile(tiles[0], (byte) 3);
				}
			// For horizontal headings the same scheme probes the top and bottom corners, and a
			// slide uses direction 2 (up) or 0 (down).
			case 3 :
				if(Layout.getInstance().isBlocked(leftEdge - tileSize, posY)) {
					return hasOpen;
				}
				tiles[0] = Layout.getInstance().getTile(0, leftEdge - tileSize, topEdge);
				tiles[1] = Layout.getInstance().getTile(0, leftEdge - tileSize, bottomEdge);
				tiles[2] = Layout.getInstance().getTile(0, leftEdge - tileSize, posY);
				if(checkFlag(tiles[0]) || checkFlag(tiles[1])) {
					if(!checkFlag(tiles[0])) {
						tileSize = getAltFrame((byte) 1);
						return enterTile(tiles[1], (byte) 0);
					} else if(!checkFlag(tiles[1])) {
						tileSize = getAltFrame((byte) 1);
						return enterTile(tiles[0], (byte) 2);
					} else {
						return enterTile(tiles[2], (byte) 3);
					}
				}
				if(Layout.getInstance().getTile(0, posX, posY) == 3) {
					return hasOpen;
				}
				tiles[0] = Layout.getInstance().getTile(0, leftEdge - tileSize, topEdge - 16);
				tiles[1] = Layout.getInstance().getTile(0, leftEdge - tileSize, bottomEdge + 16);
				tiles[3] = Layout.getInstance().getTile(0, posX, posY - 16);
				tiles[4] = Layout.getInstance().getTile(0, posX, posY + 16);
				tileSize = getAltFrame((byte) 1);
				if(!checkFlag(tiles[0])) {
					return enterTile(tiles[1], (byte) 0);
				}
				if(!checkFlag(tiles[1])) {
					return enterTile(tiles[0], (byte) 2);
				}
				if(checkFlag(tiles[4])) {
					return enterTile(tiles[1], (byte) 0);
				}
				if(checkFlag(tiles[3])) {
					return enterTile(tiles[0], (byte) 2);
				}
			case 1 :
				if(Layout.getInstance().isBlocked(tileSize + rightEdge, posY)) {
					return hasOpen;
				}
				tiles[0] = Layout.getInstance().getTile(0, tileSize + rightEdge, topEdge);
				tiles[1] = Layout.getInstance().getTile(0, tileSize + rightEdge, bottomEdge);
				tiles[2] = Layout.getInstance().getTile(0, tileSize + rightEdge, posY);
				if(checkFlag(tiles[0]) || checkFlag(tiles[1])) {
					if(!checkFlag(tiles[0])) {
						tileSize = getAltFrame((byte) 1);
						return enterTile(tiles[1], (byte) 0);
					}
					if(!checkFlag(tiles[1])) {
						tileSize = getAltFrame((byte) 1);
						return enterTile(tiles[0], (byte) 2);
					}
					return enterTile(tiles[2], (byte) 1);
				}
				if(Layout.getInstance().getTile(0, posX, posY) == 3) {
					return hasOpen;
				}
				tiles[0] = Layout.getInstance().getTile(0, tileSize + rightEdge, topEdge - 16);
				tiles[1] = Layout.getInstance().getTile(0, tileSize + rightEdge, bottomEdge + 16);
				tiles[3] = Layout.getInstance().getTile(0, posX, posY - 16);
				tiles[4] = Layout.getInstance().getTile(0, posX, posY + 16);
				tileSize = getAltFrame((byte) 1);
				if(!checkFlag(tiles[0])) {
					return enterTile(tiles[1], (byte) 0);
				}
				if(!checkFlag(tiles[1])) {
					return enterTile(tiles[0], (byte) 2);
				}
				if(checkFlag(tiles[4])) {
					return enterTile(tiles[1], (byte) 0);
				}
				if(checkFlag(tiles[3])) {
					return enterTile(tiles[0], (byte) 2);
				}
			// Any heading outside 0 to 3 is treated as passable.
			default:
				return true;
		}
	}
	
	/**
	 * gainStamina and setStamina change the value without clamping; hasStamina compares against
	 * it.
	 */
	public void gainStamina(int amount) {
		stamina += amount;
	}
	
	/**
	 * True only when the tile 16 pixels ahead in the heading is passable and the tile underfoot
	 * has code 3. update's state 6 keeps advancing by frame 2 while this holds.
	 */
	public boolean isBlockedAhead() {
		boolean r = true;
		switch(heading) {
			case 0 :
				r = checkFlag(Layout.getInstance().getTile(0, posX, posY + 16));
				break;
			case 1 :
				r = checkFlag(Layout.getInstance().getTile(0, posX + 16, posY));
				break;
			case 2 :
				r = checkFlag(Layout.getInstance().getTile(0, posX, posY - 16));
				break;
			case 3 :
				r = checkFlag(Layout.getInstance().getTile(0, posX - 16, posY));
				break;
		}
		if(r) {
			if(Layout.getInstance().getTile(0, posX, posY) != 3) {
				r = false;
			}
		}
		return r;
	}
	
	public void setStamina(int value) {
		stamina = value;
	}
	
	/**
	 * True only when the tile one alt-frame-0 step ahead is passable and the tile underfoot has
	 * code 2. setState and update then switch idle to state 3 and walk to state 2.
	 */
	public boolean isAheadClear() {
		boolean r = true;
		switch(heading) {
			case 0 :
				r = checkFlag(Layout.getInstance().getTile(0, posX, posY + getAltFrame((byte) 0)));
				break;
			case 1 :
				r = checkFlag(Layout.getInstance().getTile(0, posX + getAltFrame((byte) 0), posY));
				break;
			case 2 :
				r = checkFlag(Layout.getInstance().getTile(0, posX, posY - getAltFrame((byte) 0)));
				break;
			case 3 :
				r = checkFlag(Layout.getInstance().getTile(0, posX - getAltFrame((byte) 0), posY));
				break;
		}
		if(r) {
			if(Layout.getInstance().getTile(0, posX, posY) != 2) {
				r = false;
			}
		}
		return r;
	}
	
	/**
	 * Acts on the current target as a chest. Order 1 means already opened. Type 0 opens directly;
	 * type 1 needs one item 17 from group 2. Opening sets order 1, adds the stored item when
	 * isSlotAvailable allows it, and shows a message; the avatar then returns to idle.
	 */
	public void interactWithChest() {
		if(((Unit) target).currentOrder == 1) {
			Game2.getInstance().dialog.reset();
			Game2.getInstance().dialog.start((byte) 0, "This box is empty", 0);
		} else if(((Unit) target).typeId == 0) {
			((Unit) target).setOrder((byte) 1);
			if(isSlotAvailable(((Unit) target).itemId, ((Unit) target).itemCount, (byte) (((Unit) target).itemGroup))) {
				addItem(((Unit) target).itemId, ((Unit) target).itemCount, (byte) (((Unit) target).itemGroup));
				
				String msg = null;
				// The reward label comes from table 4 for group 0 items and from table 3 for group
				// 2 items. Other item groups leave msg null.
				if(((Unit) target).itemGroup == 0) {
					msg = PurchaseScene.getMessage(GameData.tables[4][((Unit) target).itemId][0]);
				} else if(((Unit) target).itemGroup == 2) {
					msg = PurchaseScene.getMessage(GameData.tables[3][((Unit) target).itemId][0]);
				}
				Game2.getInstance().dialog.start((byte) 0, new StringBuffer().append("Receive: ").append(msg).toString(), 0);
			} else {
				Game2.getInstance().dialog.start((byte) 0, "Your bag is full", 0);
			}
			setState((byte) 0, heading);
		} else if(((Unit) target).typeId == 1) {
			// For a type-1 chest, the key is taken as soon as the order is set to 1, before the
			// bag capacity is checked.
			if(hasItem(17, 1, (byte) 2)) {
				((Unit) target).setOrder((byte) 1);
				removeItem(17, 1, (byte) 2);
				if(isSlotAvailable(((Unit) target).itemId, ((Unit) target).itemCount, (byte) (((Unit) target).itemGroup))) {
					addItem(((Unit) target).itemId, ((Unit) target).itemCount, (byte) (((Unit) target).itemGroup));
					
					String msg = null;
					if(((Unit) target).itemGroup == 0) {
						msg = PurchaseScene.getMessage(GameData.tables[4][((Unit) target).itemId][0]);
					} else if(((Unit) target).itemGroup == 2) {
						msg = PurchaseScene.getMessage(GameData.tables[3][((Unit) target).itemId][0]);
					}
					Game2.getInstance().dialog.start((byte) 0, new StringBuffer().append("Receive: ").append(msg).toString(), 0);
				} else {
					Game2.getInstance().dialog.start((byte) 0, "Your bag is full", 0);
				}
			} else {
				Game2.getInstance().dialog.start((byte) 0, "You need a key to open it", 0);
			}
			setState((byte) 0, heading);
		}
	}
	
	public boolean hasStamina(int requirement) {
		return stamina >= requirement;
	}
	
	public void gainMorale(int amount) {
		mood += amount;
	}
	
	/**
	 * Applies only when a target exists and still has order 0. Types 7 and 6 release every
	 * gathered follower (order 1 plus an attack marker display) and drop the list. Type 16 is left
	 * unchanged, and any other type is set to order 1. Returns whether a target was handled.
	 */
	public boolean releaseFollowers() {
		boolean moved = false;
		if(target != null && ((Unit) target).currentOrder == 0) {
			TaskData.interacted = true;
			if(((Unit) target).typeId == 7 || ((Unit) target).typeId == 6) {
				if(followers != null) {
					for(int i = 0 ; i < followers.size() ; i++) {
						Unit f = ((Unit) followers.elementAt(i));
						f.setOrder((byte) 1);
						f.displayAttackMarker();
					}
					followers.removeAllElements();
					followers = null;
				}
			}else if(((Unit) target).typeId != 16) {
			    ((Unit) target).setOrder((byte) 1);
			}
			moved = true;
		}
		return moved;
	}
	
	/**
	 * Rebuilds entries in place, common items first and then rare ones, keeping only those whose
	 * table-4 column 4 is 0. The same int arrays are shared, so a count change is visible through
	 * both lists.
	 */
	public void rebuildVisibleItems() {
		if(entries == null) {
			entries = new Vector();
		} else {
			entries.removeAllElements();
		}
		for(int i = 0 ; i < commonEntries.size() ; i++) {
			int[] entry = (int[]) commonEntries.elementAt(i);
			if(GameData.tables[4][entry[0]][4] == 0) {
				entries.addElement(entry);
			}
		}
		for(int i = 0 ; i < rareEntries.size() ; i++) {
			int[] entry = (int[]) rareEntries.elementAt(i);
			if(GameData.tables[4][entry[0]][4] == 0) {
				entries.addElement(entry);
			}
		}
	}
	
	public void setMood(int value) {
		mood = value;
	}
	
	/**
	 * 0 while fewer than six units are carried. With a full party it is 1 while storage holds
	 * under 100 entries, otherwise 2.
	 */
	public byte getLevelTier() {
		byte tier = 0;
		if(unitCount < 6) {
			tier = 0;
		} else {
			if(storedUnits.size() < 100) {
				 tier = 1;
			}else {
			     tier = 2;
			}
		}
		return tier;
	}
	
	public boolean hasMorale(int requirement) {
		return mood >= requirement;
	}
	
	/**
	 * Walks the avatar toward its tile target when it is idle or walking (actionState up to 2) and
	 * no cutscene runs. Otherwise it just moves one step through the base actor. Within two
	 * attempts it either finishes (pops the next path point, or stops and may act on the focused
	 * unit) or advances and checks the way. It then aligns the perpendicular axis with the target
	 * tile before turning.
	 */
	public void stepToward(int tile) {
		if(tile > 0) {
			Game2 game = Game2.getInstance();
			if(actionState <= 2 && !game.isCutsceneRunning()) {
				int i = 0;
				while(i < 2) {
					boolean ret = false;
					Unit u = game.getFocusedUnit();
					// A focused index equal to the pending one means the chosen object is reached,
					// which counts as arrival whatever the tile distance.
					if(Game2.focusedIndex < 0 || Game2.focusedIndex != Game2.pendingIndex) {
						ret = false;
					} else {
						ret = true;
					}
					// A 1x1 rect means the current tile must equal the target tile exactly;
					// pending path points are consumed one per arrival.
					if(ret || overlapsRect(tileX, tileY, posX / tile, posY / tile, 1, 1)) {	
						if(!ret) {
							if(path != null && path.size() != 0) {
								short[] point = (short[]) path.elementAt(0);
								path.removeElementAt(0);
								moveToTile(point[0], point[1]);
								return;
							}
						}
						path = null;
						if(actionState == 2) {
							setState((byte) 3, heading);
						} else {
							setState((byte) 0, heading);
						}
						// Only a type 1 or 18 unit with behavior 0 is acted on, and only outside
						// dialogs and cutscenes with actionState under 5; pendingIndex is cleared
						// first so the act fires once.
						if(u != null && (u.typeId == 1 || u.typeId == 18) && u.behavior == 0 && Game2.focusedIndex == Game2.pendingIndex) {
							Game2.pendingIndex = -1;
							if(!game.isCutsceneRunning() && actionState < 5 && !DialogText.active && !DialogText.paused) {
								game.act(u);
								return;
							}
						}
						return;
					}
					super.advance(tile);
					setHeading(tileKind);
					// A clear way with a route found, or form 2 being active, moves on to the axis
					// alignment below instead of retrying.
					if(checkCollisions() && findRoute() || formStates[2] == 2) {			
						break;
					}
					// Within two tiles of the target (4x4 rect), the position snaps to the
					// destination when waypoints remain, and the loop tries again.
					if(overlapsRect(tileX, tileY, posX / tile, posY / tile, 4, 4)) {
						if(path != null) {
							if(path.size() > 0) {
								posX = destX;
								posY = destY;
							}
						}				    
						i++;
						continue;
					}
					if(target == null) {
						path = null;
						if(actionState == 2) {
							setState((byte) 3, heading);
							return;
						}
						setState((byte) 0, heading);
					}
					return;
				}
				// While moving vertically, once the Y alignment reports true, it turns toward the
				// target column (1 if the target is right, 3 if left). Otherwise it tries the tile
				// ahead, and it stops if that fails.
				switch(heading) {
					case 0 :
					case 2 :
						if(stepYTowards(tile, tileY * tile)) {
							byte dir = heading;
							if(tileX * tile > posX) {
								dir = 1;
							} else if(tileX * tile < posX) {
								dir = 3;
							}
							if(actionState == 2) {
								setState((byte) 2, dir);
							} else if(actionState == 1) {
								setState((byte) 1, dir);
							}
							return;
						}
						if(tryEnterTile(heading) && checkCollisions()) {
							return;
						}
						if(actionState == 2) {
							setState((byte) 3, heading);
						} else {
							setState((byte) 0, heading);
						}
						return;
					case 1 :
					case 3 :
						if(stepXTowards(tile, tileX * tile)) {
							byte dir = heading;
							if(tileY * tile < posY) {
								dir = 2;
							} else if(tileY * tile > posY) {
								dir = 0;
							}
							if(actionState == 2) {
								setState((byte) 2, dir); 
							} else if(actionState == 1) {
								setState((byte) 1, dir);
							}
							return;
						}
						if(tryEnterTile(heading) && checkCollisions()) {
							return;
						}
						if(actionState == 2) {
							setState((byte) 3, heading); 
						} else {
							setState((byte) 0, heading);
						}
						return;
					default :
						return;
				}
			} 
			super.advance(tile);
		}
	}
	
	public boolean canStoreUnit() {
		return storedUnits.size() < 100;
	}
	
	/**
	 * For each carried unit, frame 1 minus alt frame 1 is computed and the largest is returned. A
	 * largest gap of 0 becomes -1. It reads gaps[0], so at least one unit must be carried.
	 */
	public int getMaxDamageGap() {
		int total = 0;
		int[] gaps = new int[unitCount];
		for(int i = 0 ; i < unitCount ; i++) {
			gaps[i] = units[i].getFrame((byte) 1) - units[i].getAltFrame((byte) 1);
		}
		total = gaps[0];
		for(int i = 1 ; i < gaps.length ; i++) {
			if(total < gaps[i]) {
				total = gaps[i];
			}
		}
		if(total == 0) {
			total = -1;
		}
		return total;
	}
	
	/** Random encounters on: from now on each step on encounter ground counts energy down. */
	public void lockMovement() {
		moveLocked = true;
	}
	
	/**
	 * Map 4 area 1 uses a fixed range of 4 to 8. Elsewhere the range is taken from the energyMin/energyMax
	 * values loaded in enterMap.
	 */
	public int computeEnergy() {
		int qty = 0;
		if(Game2.getInstance().mapId == 4 && Game2.getInstance().areaId == 1) {
			qty = RandomSource.nextInRange(4, 8);
		} else {
			qty = RandomSource.nextInRange(energyMin, energyMax);
		}
		return qty;
	}
	
	/**
	 * Runs once per step taken. Nothing happens during cutscenes or while TaskData.activeFlag is
	 * 0, which enterMap sets to 1.
	 */
	public void tickTimers() {
		if(!Game2.getInstance().isCutsceneRunning()) {
			if(!(TaskData.activeFlag == 0)) {
				pauseTimer--;
				if(pauseTimer <= 0) {
					Game2.getInstance().setPaused(false);
					pauseTimer = 0;
				}
				// cooldown only triggers setMode(0) when it lands exactly on 0; afterwards it is
				// -1 and keeps falling, which still satisfies the later cooldown <= 0 test.
				cooldown--;
				if(cooldown == 0) {
					setMode(0);
					cooldown = -1;
				}
				if(Game2.getInstance().canEncounter()) {
					if(cooldown <= 0) {
						// energy drops only while encounters are allowed, movement is locked and
						// energy is positive, and never while form 1 or form 3 is active
						// (formStates value 2).
						if(moveLocked) {
							if(energy > 0) {
								if(!(formStates[1] == 2)) {
									if(!(formStates[3] == 2)) {
										energy--;
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	public boolean isEnergyEmpty() {
		return energy <= 0;
	}
	
	public int getStamina() {
		return stamina;
	}
	
	public int getMood() {
		return mood;
	}
	
	/**
	 * Seeds a new game with one party creature and status slot 0 added in the inactive state.
	 */
	public final void setupOpening() {
		addUnit(68, 7, (short) -1, (byte) 2, (short) 2, (byte) -1, new int[] {
				1, 40, 45
		});
		addStatus(0);
	}
	
	public void refreshState() {
		setState((byte) 0, heading);
	}
	
	/**
	 * Resolves an interaction once the avatar has walked up to the focused unit along a path and
	 * that unit is the blocking target. It stops the walk, clears the pending index and locks the
	 * unit. A behavior-3 unit is opened as a chest; anything else goes through releaseFollowers.
	 * update runs every call, whether or not the interaction fired.
	 */
	public void completeAction() {
		Game2 game = Game2.getInstance();
		Unit u = game.getFocusedUnit();
		if(actionState <= 2 && !game.isCutsceneRunning() && path != null && u != null && target == u && u.isBlocking()) {
			if(actionState == 2) {
				setState((byte) 3, heading);
			} else {
				setState((byte) 0, heading);
			}
			Game2.pendingIndex = -1;
			u.locked = true;
			if(u.behavior == 3) {
				interactWithChest();
			} else {
				releaseFollowers();
			}
		}
		update();
	}
	
	/**
	 * groupId must lie inside the group's range from groupOffsets/groupSizes, or the index goes
	 * out of bounds.
	 */
	public byte getSlotState(byte group, int groupId) {
		return slotStates[group][groupId - groupOffsets[group]];
	}
	
	/**
	 * Returns the held count for an item, or 0 when it is not held. Group 0 picks the common or
	 * rare list by table-4 column 5, and group 2 reads typeTwoEntries. Other groups always give 0.
	 */
	public int findEntryValue(int index, byte group) {
		int value = 0;
		switch(group) {
			case 0 :
				if(GameData.tables[4][index][5] == 0) {
					for(int i = 0 ; i < commonEntries.size() ; i++) {
						int[] entry = (int[]) commonEntries.elementAt(i);
						if(entry[0] == index) {
							value = entry[1];
							break;
						}
					}
				} else {
					for(int i = 0 ; i < rareEntries.size() ; i++) {
						int[] entry = (int[]) rareEntries.elementAt(i);
						if(entry[0] == index) {
							value = entry[1];
							break;
						}
					}
				}
				break;
			case 2 :
				for(int i = 0 ; i < typeTwoEntries.size() ; i++) {
					int[] entry = (int[]) typeTwoEntries.elementAt(i);
					if(entry[0] == index) {
						value = entry[1];
						break;
					}
				}
				break;
		}
		return value;
	}
	
	/**
	 * Switches actionState and picks the animation. Most states use row state*3 + orientation,
	 * with orientation 3 reusing orientation 1's row. For example, state 3 facing 2 gives row 11,
	 * and facing 3 gives row 10. Idle and walk are promoted to 3 and 2 when isAheadClear holds and
	 * form 2 is not active.
	 */
	public void setState(byte state, byte orientation) {
		switch(state) {
			case 0 :
				if(formStates[2] != 2 && isAheadClear()) {
					setState((byte) 3, orientation);
					return;
				} else {
					if(orientation == 3) {					
						setAnimation((byte) 1, (byte) -1, false);
					} else {
						setAnimation(orientation, (byte) -1, false);
					}
					setHeading(orientation);
				}
				break;
			case 1 :
				if(formStates[2] != 2 && isAheadClear()) {
					setState((byte) 2, orientation);
					return;
				}
				
				// Animation row formula: state*3 + orientation. For example, state 1 facing 2
				// gives 5. getDirection() below 6 selects the facing-aware variant instead.
				if(getDirection() < 6) {
					if(orientation == 3) {					
						setMotion((byte) 4, (byte) -1, orientation);
					} else {
						setMotion((byte) (orientation + 3), (byte) -1, orientation);
					}
					break;
				}
				if(orientation == 3) {					
					setAnimation((byte) ((state * 3) + 1), (byte) -1, false);
				} else {
					setAnimation((byte) ((state * 3) + orientation), (byte) -1, false);
				}
				setHeading(orientation);
				break;
			case 2 :
				// State 2 uses a different animation row when the tile ahead is not clear. It
				// keeps the row of the previous actionState, for example row 4 when arriving from
				// state 1 facing 1.
				if(isAheadClear()) {
					if(getDirection() < 9) {
						if(orientation == 3) {					
							setMotion((byte) 7, (byte) -1, orientation);
						} else {
							setMotion((byte) (orientation + 6), (byte) -1, orientation);
						}
					} else if(orientation == 3) {					
						setAnimation((byte) ((state * 3) + 1), (byte) -1, false);
					} else {
						setAnimation((byte) ((state * 3) + orientation), (byte) -1, false);
					}
				} else {
					if(orientation == 3) {					
						setAnimation((byte) ((actionState * 3) + 1), (byte) -1, false);
					} else {
						setAnimation((byte) ((actionState * 3) + orientation), (byte) -1, false);
					}
				}
				setHeading(orientation);
				break;
			case 3 :
				if(orientation == 3) {					
					setAnimation((byte) ((state * 3) + 1), (byte) -1, false);
				} else {
					setAnimation((byte) ((state * 3) + orientation), (byte) -1, false);
				}
				setHeading(orientation);
				break;
			case 4 :
				setAnimation((byte) (state * 3), (byte) -2, false);
				setHeading(orientation);
				stepProgress = 0;
				break;
			// State 5 records the entry direction and starting position for update's
			// spin-and-approach, and resets the frame counter.
			case 5 :
				animCounter = 0;
				setTileKind(orientation);
				setStep(posX, posY);
				if(orientation == 3) {					
					setAnimation((byte) 1, (byte) -1, false);
				} else {
					setAnimation(orientation, (byte) -1, false);
				}
				setHeading(orientation);
				break;
			case 6 :
				if(orientation == 3) {
					setAnimation((byte) 1, (byte) -1, false);
				} else {
					setAnimation(orientation, (byte) -1, false);
				}
				setHeading(orientation);
				break;
			case 7 :
				if(orientation == 3) {
					setAnimation((byte) 4, (byte) -1, false);
				} else {
					setAnimation((byte) (orientation + 3), (byte) -1, false);
				}
				setHeading(orientation);
				break;
			case 8 :
			case 9 :
				animCounter = 0;
				setHeading(orientation);
				break;
		}
		// The HUD shows only in idle (0) and walking (1); every other state hides it, when a HUD
		// exists.
		actionState = state;
		if(actionState != 0 && actionState != 1) {
			if(Game2.getInstance().hud != null) {
				Game2.getInstance().setHudVisible(false);
			}
		} else {
			if(Game2.getInstance().hud != null) {
				Game2.getInstance().setHudVisible(true);
			}
		}
	}
	
	/**
	 * Records that an id of a group was seen in a state. The first sighting appends the id to
	 * recordedIds, raises slotCounts and stores the state. A repeat sighting only overwrites while
	 * the stored state is 0 or 1. A state-2 record adds to the type-two tallies each time it is
	 * written, so an id rising from 1 to 2 counts once and later records of 2 add nothing.
	 */
	public void recordSlot(byte group, int groupId, byte slot) {
		if(isNewRecord(group, groupId)) {
			recordedIds[group][slotCounts[group]] = (byte) groupId;
			slotCounts[group] += 1;
			if(slot == 2) {
				typeTwoCount += 1;
				if(GameData.tables[0][groupId][22] == 2) {
					typeTwoHigh += 1;
				} else if(GameData.tables[0][groupId][22] == 1) {
					typeTwoLow += 1;
				}
			}
			slotStates[group][groupId - groupOffsets[group]] = slot;
		} else if(getSlotState(group, groupId) <= 1) {
			if(slot == 2) {
				typeTwoCount += 1;
				if(GameData.tables[0][groupId][22] == 2) {
					typeTwoHigh += 1;
				} else if(GameData.tables[0][groupId][22] == 1) {
					typeTwoLow += 1;
				}
			}
			slotStates[group][groupId - groupOffsets[group]] = slot;
		}
	}
	
	/**
	 * Wraps stepToward with a divergence check. If the destination did not change but the
	 * Manhattan distance grew by more than 1, the path is dropped and the avatar stops. For
	 * example, a distance of 40 before and 42 after stops it, while 41 does not.
	 */
	@Override
	public void advance(int tile) {
		int distance = Math.abs(destX - posX) + Math.abs(destY - posY);
		int oldDestX = destX;
		int oldDestY = destY;
		stepToward(tile);
		if(actionState <= 2) {
			if(!Game2.getInstance().isCutsceneRunning()) {
				if(destX == oldDestX) {
					if(destY == oldDestY) {
						int newDistance = Math.abs(destX - posX) + Math.abs(destY - posY);
						if(newDistance > distance + 1) {
							path = null;
							if(actionState == 2) {
								setState((byte) 3, heading);
							} else {
								setState((byte) 0, heading);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Opens a gap at position by shifting units position to unitCount-1 up one slot, then fills
	 * it. For example, inserting at 1 with three units moves units 1 and 2 to 2 and 3. unitCount
	 * must be below six.
	 */
	public void insertUnit(int position, int species, int level, short trait, byte condition, short grade, byte nature, int[] skillState) {
		units[unitCount] = new BattleCreature();
		System.arraycopy(units, position, units, position + 1, unitCount - position);
		units[position] = null;
		units[position] = new BattleCreature();
		units[position].initialize(species, level, trait, condition, grade, nature);
		units[position].loadSkills(skillState);
		unitCount++;
	}
	
	/**
	 * Packs the unit into the nine-value header plus skills, which is the layout createStoredUnit
	 * reads back, and records its species in state 2 under the group from table 0 column 1.
	 */
	public void addStoredUnit(int species, int level, short trait, byte condition, short grade, byte nature, int hp, int exp, int extra, int[] skills) {
		int i = 0;
		int[] buffer = new int[9 + skills.length];
		buffer[i++] = species;
		buffer[i++] = level;
		buffer[i++] = trait;
		buffer[i++] = condition;
		buffer[i++] = grade;
		buffer[i++] = nature;
		buffer[i++] = hp;
		buffer[i++] = exp;
		buffer[i++] = extra;
		System.arraycopy(skills, 0, buffer, i, skills.length);
		storedUnits.addElement(buffer);
		recordSlot((byte) GameData.tables[0][species][1], species, (byte) 2);
	} 
	
	/**
	 * Appends at the end of the party and records the species in state 2, using the unit's own
	 * species data for the group.
	 */
	public void addUnit(int species, int level, short trait, byte condition, short grade, byte nature, int[] skillState) {
		units[unitCount] = new BattleCreature();
		units[unitCount].initialize(species, level, trait, condition, grade, nature);
		units[unitCount].loadSkills(skillState);
		recordSlot((byte) units[unitCount].speciesData((byte) 1), species, (byte) 2);
		unitCount++;
	}
	
	/**
	 * No bounds check: a sixth call writes past the five-slot queue.
	 */
	public void enqueue(short index) {
		queue[queueSize] = index;
		queueSize++;
	} 
	
	/**
	 * Expects the stored-unit layout: nine header values, then skill data from index 9 onward.
	 */
	public void addUnitData(int[] buffer) {
		units[unitCount] = new BattleCreature();
		units[unitCount].initialize(buffer[0], buffer[1], (short) buffer[2], (byte) buffer[3], (short) buffer[4], (byte) buffer[5]);
		units[unitCount].restoreState((short) buffer[6], buffer[7], buffer[8]);
		int[] raw = new int[buffer.length - 9];
		for(int i = 0 ; i < raw.length ; i++) {
			raw[i] = buffer[9 + i];
		}
		units[unitCount].loadSkills(raw);
		recordSlot((byte) units[unitCount].speciesData((byte) 1), buffer[0], (byte) 2);
		unitCount++;
	}
	
	/**
	 * data holds {x, y, facing, value0, value1, value2, energyMin, energyMax}. energyMin and energyMax must
	 * be set before computeEnergy uses them.
	 */
	public void enterMap(short[] data) {
		// Without an active form the base motion is loaded before transform, which ignores -1. The
		// order here matters: position, state and frames are set after reset, then the energy
		// range is stored before computeEnergy reads it.
		if(activeForm == -1) {
			loadMotion(0, false);
		}
		transform(activeForm);
		reset();
		posX = data[0];
		posY = data[1];
		setState((byte) 0, (byte) data[2]);
		setFrame((byte) 0, data[3]);
		setFrame((byte) 1, data[4]);
		setFrame((byte) 2, data[5]);
		if(activeForm == -1) {
			copyFrames();
		}
		TaskData.activeFlag = 1;
		energyMin = data[6];
		energyMax = data[7];
		energy = computeEnergy();
		if(mode == 1) {
			replaceSprite(0, 107, true);
		}
		// The parent actor is created once with motion 337 and reused on later map entries; its
		// animation depends on whether the party motion's level id is 4.
		if(parent == null) {
			parent = new Actor();
			parent.loadMotion(337, false);
		}
		parent.setPosition(posX, posY);
		if(motion.levelId == 4) {
			parent.setAnimation((byte) 0, (byte) 0, false);
		} else {
			parent.setAnimation((byte) 1, (byte) 0, false);
		}
		parent.enable();
		setTarget((app.animation.Actor) null);
		loaded = true;
	}
	
	/**
	 * True where the party may step: a wall (1) never, water (2) only while flags[3][0] == 2, any
	 * other code (ground 0, ice 3) always.
	 */
	public boolean checkFlag(byte flag) {
		boolean result = false;
		switch(flag) {
			case 1 :
				break;
			case 2 :
				if(flags[3][0] == 2) {
					result = true;
				}
				break;
			default:
				result = true;
				break;
		}
		return result;
	} 
	
	/**
	 * Group 0 checks capacity in the common or rare list. In group 2, ids 12 and up are counted
	 * items, and ids below 12 are switches that fit only when not yet owned. Other groups are
	 * never available.
	 */
	public boolean isSlotAvailable(int typeId, int quantity, byte slot) {
		boolean ret = false;
		switch(slot) {
			case 0 :
				if(GameData.tables[4][typeId][5] == 0) {
					ret = canAdd(typeId, quantity, commonEntries);
				} else {
					ret = canAdd(typeId, quantity, rareEntries);
				}
				break;
			case 2 :
				if(typeId >= 12) {
					ret = canAdd(typeId, quantity, typeTwoEntries);
				} else {
					ret = isSwitchMissing(typeId);
				}
				break;
		}
		return ret;
	}
	
	/**
	 * Stores the target tile and reports whether one is set; tileX of -1 means none.
	 */
	public boolean setTarget(int tx, int ty, int tileX, int tileY) {
		this.tileX = tileX;
		this.tileY = tileY;
		boolean changed = false;
		if(this.tileX != -1) {
			changed = true;
		}
		return changed;
	} 
	
	/**
	 * Inclusive box test with half-extents w/2 and h/2 (integer division). With w=1 the half-width
	 * is 0, so x must equal cx; with w=4 it is two tiles each way.
	 */
	public boolean overlapsRect(int x, int y, int cx, int cy, int w, int h) {
		return x >= cx - w / 2 && x <= cx + w / 2 && y >= cy - h / 2 && y <= cy + h / 2;
	}
	
	/**
	 * Reapplies mode 1 after every motion load while the cooldown is running.
	 */
	@Override
	public boolean loadMotion(int dir, boolean collision) {
		super.loadMotion(dir, collision);
		if(cooldown > 0) {
			setMode(1);
		}
		return true;
	}
	
	/**
	 * Moves its own box one alt-frame-0 step ahead in the heading and tests it against the unit's
	 * box at the unit's position. A null unit box never collides, and type-14 units use the
	 * stretched test in collidesAt.
	 */
	public boolean collidesWith(Unit unit, short[] ownBox, short[] unitBox) {
		boolean collided = false;
		if(unitBox == null) {
			collided = false;
		} else {
			switch(heading) {
				case 0 :
					if(unit.typeId == 14) {
						return collidesAt(unit, unitBox, ownBox, posX, posY + getAltFrame((byte) 0));
					}
					int rx = posX;
					int ry = posY + getAltFrame((byte) 0);
					int rx2 = unit.posX;
					int ry2 = unit.posY;
					if(RandomSource.intersects(rx, ry, rx2, ry2, ownBox, unitBox)) {
						collided = true;
					}
					break;
				case 1 :
					if(unit.typeId == 14) {
						return collidesAt(unit, unitBox, ownBox, posX + getAltFrame((byte) 0), posY);
					}
					rx = posX + getAltFrame((byte) 0);
					ry = posY;
					rx2 = unit.posX;
					ry2 = unit.posY;
					if(RandomSource.intersects(rx, ry, rx2, ry2, ownBox, unitBox)) {
						collided = true;
					}
					break;
				case 2 :
					if(unit.typeId == 14) {
						return collidesAt(unit, unitBox, ownBox, posX, posY - getAltFrame((byte) 0));
					}
					rx = posX;
					ry = posY - getAltFrame((byte) 0);
					rx2 = unit.posX;
					ry2 = unit.posY;
					if(RandomSource.intersects(rx, ry, rx2, ry2, ownBox, unitBox)) {
						collided = true;
					}
					break;
				case 3 :
					if(unit.typeId == 14) {
						return collidesAt(unit, unitBox, ownBox, posX - getAltFrame((byte) 0), posY);
					}
					rx = posX - getAltFrame((byte) 0);
					ry = posY;
					rx2 = unit.posX;
					ry2 = unit.posY;
					if(RandomSource.intersects(rx, ry, rx2, ry2, ownBox, unitBox)) {
						collided = true;
					}
					break;
			}
		}
		return collided;
	}
	
	/**
	 * Stretches the unit's box by stackCount*16 pixels in the unit's own direction before testing
	 * the probe point. For example, with stackCount 2 and direction 2 the box starts 32 pixels
	 * higher and is 32 pixels taller.
	 */
	public boolean collidesAt(Unit unit, short[] unitBox, short[] ownBox, int x, int y) {
		switch(unit.getDirection()) {
			case 0 :
				int rx = unit.posX + unitBox[0];
				int ry = unit.posY + unitBox[1];
				int rw = unitBox[2];
				int rh = unitBox[3] + (unit.stackCount << 4);
				int rx2 = x;
				int ry2 = y;
				if(RandomSource.intersectsRect(rx, ry, rw, rh, rx2, ry2, ownBox)) {
					return true;
				}
				break;
			case 1 :
				rx = unit.posX + unitBox[0];
				ry = unit.posY + unitBox[1];
				rw = unitBox[2] + (unit.stackCount << 4);
				rh = unitBox[3];
				rx2 = x;
				ry2 = y;
				if(RandomSource.intersectsRect(rx, ry, rw, rh, rx2, ry2, ownBox)) {
					return true;
				}
				break;
			case 2 :
				rx = unit.posX + unitBox[0];
				ry = unit.posY + unitBox[1] - (unit.stackCount << 4);
				rw = unitBox[2];
				rh = unitBox[3] + (unit.stackCount << 4);
				rx2 = x;
				ry2 = y;
				if(RandomSource.intersectsRect(rx, ry, rw, rh, rx2, ry2, ownBox)) {
					return true;
				}
				break;
			case 3 :
				rx = unit.posX + unitBox[0] - (unit.stackCount << 4);
				ry = unit.posY + unitBox[1];
				rw = unitBox[2] + (unit.stackCount << 4);
				rh = unitBox[3];
				rx2 = x;
				ry2 = y;
				if(RandomSource.intersectsRect(rx, ry, rw, rh, rx2, ry2, ownBox)) {
					return true;
				}
				break;
		}
		return false;
	}
	
	/**
	 * Any write re-centres the display while flags[0][0] is 2, using half of the looked-up value
	 * for both axes.
	 */
	public void setFlag(byte group, byte slot, byte value) {
		flags[group][slot] = value;
		if(flags[0][0] == 2) {
			Display.getInstance().setOrigin(GameData.lookup((byte) 2, (short) 0, (byte) 5) / 2, GameData.lookup((byte) 2, (short) 0, (byte) 5) / 2);
			Display.getInstance().refresh();
		}
	} 
	
	/**
	 * Stores the buffer as given, so it must already follow the nine-value header layout.
	 */
	public void storeUnit(int[] data) {
		storedUnits.addElement(data);
		recordSlot((byte) GameData.tables[0][data[0]][1], data[0], (byte) 2);
	}
	
	/**
	 * Turns a tile code into a walking state facing dir, and records the current heading as
	 * tileKind first. Codes 0 and -1 walk (state 1), and code 3 enters state 6. Code 2 enters
	 * state 2 only when checkFlag allows it. Any other code returns true with no state change.
	 */
	public boolean enterTile(byte kind, byte dir) {
		boolean result = false;
		tileKind = heading;
		switch(kind) {
			case 0 :
			case -1 :
				setState((byte) 1, dir);
				break;
			// Code 1 sets state 2 only when standing on a code-2 tile and always reports false.
			case 1 :
				if(Layout.getInstance().getTile(0, posX, posY) == 2) {
					setState((byte) 2, dir);
				}
				return result;
			case 2 :
				if(checkFlag((byte) 2)) {
					setState((byte) 2, dir);
				} else {
					return result;
				}
				break;
			case 3 :
				setState((byte) 6, dir);
				break;
		}
		return true;
	}
	
	/**
	 * Only the first slotCounts[group] recorded ids are compared, so the -1 padding never matches.
	 */
	public boolean isNewRecord(byte group, int slot) {
		boolean result = false;
		for(int i = 0 ; i < slotCounts[group] ; i++) {
			if(recordedIds[group][i] == slot) {
				return result;
			}
		}
		result = true;
		return result;
	}
	
	/**
	 * Group 2 looks only at typeTwoEntries, so switch ids below 12 are never found here.
	 */
	public boolean hasItem(int typeId, int quantity, byte slot) {
		boolean ret = false;
		switch(slot) {
			case 0 :
				if(GameData.tables[4][typeId][5] == 0) {
					ret = hasAtLeast(typeId, quantity, commonEntries);
				} else {
					ret = hasAtLeast(typeId, quantity, rareEntries);
				}
				break;
			case 2 :
				ret = hasAtLeast(typeId, quantity, typeTwoEntries);
				break;
		}
		return ret;
	}
	
	/**
	 * Column 4 of the item's row in table slot chooses the resource: 0 checks stamina, anything
	 * else checks mood.
	 */
	public boolean canAfford(int typeId, int limit, int slot) {
		boolean result = false;
		result = GameData.tables[slot][typeId][4] == 0 ? hasStamina(limit) : hasMorale(limit);
		return result;
	}
	
	public byte getFlag(byte group, byte slot) {
		return flags[group][slot];
	}
	
	/**
	 * Follows isSlotAvailable's split. Group-2 ids below 12 add a switch entry, with no duplicate
	 * check here. Item 17 is stored five per unit, so adding 2 stores 10. The return value is
	 * addCount's merged flag, or true for a switch.
	 */
	public boolean addItem(int typeId, int quantity, byte slot) {
		boolean ret = false;
		switch(slot) {
			case 0 :
				if(GameData.tables[4][typeId][5] == 0) {
					ret = addCount(typeId, quantity, commonEntries);
				} else {
					ret = addCount(typeId, quantity, rareEntries);
				}
				break;
			case 2 :
				if(!(typeId >= 12)) {
					ret = addSwitch(typeId);
				} else {
					if(typeId == 17) {
						ret = addCount(typeId, 5 * quantity, typeTwoEntries);
					} else {
						ret = addCount(typeId, quantity, typeTwoEntries);
					}
				}
				break;
		}
		return ret;
	}
	
	/**
	 * Returns false when the item is not found. Switches cannot be removed this way, since group 2
	 * only searches typeTwoEntries.
	 */
	public boolean removeItem(int typeId, int quantity, byte slot) {
		boolean result = false;
		switch(slot) {
			case 0 :
				if(GameData.tables[4][typeId][5] == 0) {
					result = removeCount(typeId, quantity, commonEntries);
				} else { 
					result = removeCount(typeId, quantity, rareEntries);
				}
				break;
			case 2 :
				result = removeCount(typeId, quantity, typeTwoEntries);
				break;
		}
		return result;
	}
	
	/**
	 * A one-probe version of findRoute that looks only at the centre tile ahead, with no corner
	 * sliding. While form 2 is active it reports true without probing.
	 */
	public boolean tryEnterTile(byte direction) {
		boolean changed = true;
		if(formStates[2] != 2) {
			int lx = posX - 8;
			int ty = posY - 8;
			int rx = posX + 7;
			int by = posY + 7;
			byte[] tiles = new byte[] {
					-1, -1, -1, -1, -1
			};
			switch(direction) {
				case 0 :
					if(Layout.getInstance().isBlocked(posX, by + tileSize)) {
						changed = false;
					} else {
						tiles[2] = Layout.getInstance().getTile(0, posX, by + tileSize);
						tileSize = getAltFrame((byte) 1);
						changed = enterTile(tiles[2], (byte) 0);
					}
					break;
				case 1 :
					if(Layout.getInstance().isBlocked(rx + tileSize, posY)) {
						changed = false;
					} else {
						tiles[2] = Layout.getInstance().getTile(0, rx + tileSize, posY);
						tileSize = getAltFrame((byte) 1);
						changed = enterTile(tiles[2], (byte) 1);
					}
					break;
				case 2 :
					if(Layout.getInstance().isBlocked(posX, ty - tileSize)) {
						changed = false;
					} else {
						tiles[2] = Layout.getInstance().getTile(0, posX, ty - tileSize);
						tileSize = getAltFrame((byte) 1);
						changed = enterTile(tiles[2], (byte) 2);
					}
					break;
				case 3 :
					if(Layout.getInstance().isBlocked(lx - tileSize, posY)) {
						changed = false;
					} else {
						tiles[2] = Layout.getInstance().getTile(0, lx - tileSize, posY);
						tileSize = getAltFrame((byte) 1);
						changed = enterTile(tiles[2], (byte) 3);
					}
					break;
			}
		}
		return changed;
	}
	
	/**
	 * Probes from 25 pixels above the given point, one tileSize in the heading. update uses it for
	 * the walk with form 2 active.
	 */
	public boolean isBlockedAt(int worldX, int worldY) {
		boolean blocked = false;
		switch(heading) {
			case 0 :
				blocked = Layout.getInstance().isBlocked(worldX, worldY - 25 + tileSize);
				break;
			case 1 :
				blocked = Layout.getInstance().isBlocked(worldX + tileSize, worldY - 25);
				break;
			case 2 :
				blocked = Layout.getInstance().isBlocked(worldX, worldY - 25 - tileSize);
				break;
			case 3 :
				blocked = Layout.getInstance().isBlocked(worldX - tileSize, worldY - 25);
				break;
		}
		return blocked;
	}
	
	/**
	 * Adds charges to the first matching status, capped at 99. A missing slot is added as a new
	 * inactive entry holding value uncapped.
	 */
	public void addStatusCharges(int slot, int value) {
		int[] status;
		for(int i = 0 ; i < statusEntries.size() ; i++) {
			status = (int[]) statusEntries.elementAt(i);
			if(status[0] == slot) {
				status[2] = status[2] + value;
				if(status[2] >= 99) {
					status[2] = 99;
				}
				return;
			}
		}
		status = new int[] { slot, 0, value };
		statusEntries.addElement(status);
	}
	
	public boolean hasForm(int layer) {
		return formStates[layer] != 0;
	}
	
	/**
	 * Only the first status entry is examined. For slots 7 to 9 the result is 0 when the added
	 * charges stay within 99 and 1 when they exceed it. Other slots or a non-matching first entry
	 * give -1. With an empty list, quantities above 99 give 1 and others give -1.
	 */
	public int checkStatusCapacity(int slot, int quantity) {
		int result = -1;
		if(statusEntries.size() > 0) {
			int[] status = (int[]) statusEntries.elementAt(0);
			if(status[0] == slot) {
				switch(slot) {
					case 7 :
					case 9 :
					case 8 :
						result = status[2] + quantity <= 99 ? 0 : 1;
						break;
					default:
						result = -1;
						break;
				}
			}
		} else {
			result = quantity > 99 ? 1 : -1;
		}
		return result;
	}
	
	public boolean isFormAvailable(int form) {
		return lockFlags[form] != 1;
	}
	
	/**
	 * form -1 is a no-op. formStates value 2 marks the active form and 1 an acquired one. Forms 0
	 * and 1 move at speed 8, others at 4.
	 */
	public void transform(int form) {
		// Sets the new form active but does not demote a previously active one; only revertForm
		// turns every value 2 back to 1. After loading motion form + 1, tileSize is resynced from
		// the new step.
		if(form != -1) {
			formStates[form] = 2;
			motion.unload();
			loadMotion(form + 1, false);
			reset();
			if(mode == 1) {
				replaceSprite(1, 107, true);
			}
			setState((byte) 0, heading);
			if(formStates[form] == 2 && form == 0 || formStates[form] == 2 && form == 1) {
				setAltFrame((byte) 0, (short) 8);
			} else {
				setAltFrame((byte) 0, (short) 4);
			}
			if(formStates[2] == 2 && Game2.getInstance().hud != null) {
				Game2.getInstance().collapseHud();
			}
			tileSize = getAltFrame((byte) 0);
			activeForm = form;
		}
	}
	
	/**
	 * For slots 7 to 9 it applies the bonus to the unit and spends one charge, replacing the entry
	 * with {slot, 0, charges-1}. At zero charges the entry is removed instead, and the call
	 * returns true. Any other slot is switched active when inactive and returns false.
	 */
	public boolean useStatus(int slot, int unitIndex) {
		boolean ret = false;
		int[] status;
		for(int i = 0 ; i < statusEntries.size() ; i++) {
			status = (int[]) statusEntries.elementAt(i);
			if(status[0] == slot) {
				switch(slot) {
					case 7 :
					case 9 :
					case 8 :
						units[unitIndex].copyFramesBonus((byte) slot);
						if(status[2] > 0) {
							status[2] -= 1;
							statusEntries.setElementAt(new int[] { status[0], 0, status[2] }, i);
						} else if(status[2] <= 0) {
							statusEntries.removeElementAt(i);
						}
						ret = true;
						return ret;
					default :
						if(status[1] == 0) {
							statusEntries.setElementAt(new int[] { status[0], 1, status[2] }, i);
							return ret;
						}
						break;
				}
			}
		}
		return ret;
	}
	
	/**
	 * First it frees the switch the unit already holds. If id is already switched on, its current
	 * holder is cleared: the first party unit with it in frame 5, or else the first stored buffer
	 * whose index 2 equals id. Then id is switched on and given to this unit.
	 */
	public void equipSwitch(int id, int unitIndex) {
		if(units[unitIndex].getFrame((byte) 5) >= 0) {
			setSwitchOff(units[unitIndex].getFrame((byte) 5));
			units[unitIndex].setAltFrame((byte) 5, (short) -1);
		} 
		if(isSwitchOn(id)) {
			setSwitchOff(id);
			boolean removed = false;
			for(int i = 0 ; i < unitCount ; i++) {
				if(units[i].getFrame((byte) 5) == id) {
					units[i].setAltFrame((byte) 5, (short) -1);
					removed = true;
					break;
				} 
			}
			if(!removed) {
				for(int i = 0 ; i < storedUnits.size() ; i++) {
					int[] unit = (int[]) storedUnits.elementAt(i);
					if(unit[2] == id) {
						unit[2] = -1;
						break;
					}
				}
			}
		}
		setSwitchOn(id);
		units[unitIndex].setAltFrame((byte) 5, (short) id);
	}
	
	/**
	 * Only behavior-3 objects are checked: their box is grown by 16 in width and height, and a
	 * blocking one that overlaps becomes the target. It always returns true.
	 */
	public boolean checkObject(int index) {
		switch(Game2.getInstance().objects[index].behavior) {
			case 3 :
				short[] box = Game2.getInstance().objects[index].motion.getHitBoxes();
				short ax = box[0];
				short ay = box[1];
				short aw = (short) (box[2] + 16);
				short ah = (short) (box[3] + 16);
				if(Game2.getInstance().objects[index].isBlocking()) {
					if(collidesWith(Game2.getInstance().objects[index], motion.getHitBoxes(), new short[] {
							ax, ay, aw, ah
					})) {
						setTarget(Game2.getInstance().objects[index]);
					}
				}
				break;
		}
		return true;
	}
	
	public void moveBy(int amount) {
		super.advance(amount);
	} 
	
	/**
	 * Sets a new walk goal. With an empty, non-null path the goal is flattened onto the dominant
	 * axis; for example, dx 30 and dy 10 keep the current y. Heading follows the larger tile
	 * offset: offsets (3, -1) give 1, and (0, -2) give 2.
	 */
	public void moveToTile(int x, int y) {
		short step = getAltFrame((byte) 0);
		if(path != null) {
			if(path.size() == 0) {
				if(Math.abs(x - posX) >= Math.abs(y - posY)) {
					y = posY;
				} else {
					x = posX;
				}
			}
		}
		destX = x;
		destY = y;
		int[] data = Layout.getInstance().toTile(x, y, step);
		int dx = data[0];
		int dy = data[1];
		if(setTarget(x, y, dx, dy)) {
			if(dx == posX / step && dy == posY / step) {
				setState((byte) 0, heading);
				return;
			} else {
				int offsetX = dx - posX / step;
				int offsetY = dy - posY / step;
				byte dir = 0;
				if(Math.abs(offsetX) >= Math.abs(offsetY)) {
					if(offsetX > 0) {
						dir = 1;
					} else {
						dir = 3;
					}
				} else {
					if(offsetY > 0) {
						dir = 0;
					} else {
						dir = 2;
					}
				}
				setHeading(dir);
				setState((byte) 1, dir);
				setTileKind(dir);
			}
		} else {
			setState((byte) 1, heading);
		}
		// When the first heading is refused, up to three more headings are tried. Each turn adds 1
		// to the heading mod 4, and the first that clears collisions and finds a route takes one
		// step.
		if(!checkCollisions() && findRoute()) {
			// try the remaining directions in turn
			for(int i = 1 ; i < 4 ; i++) {
				byte dir = (byte) ((heading + 1) % 4);
				setHeading(dir);
				setTileKind(dir);
				if(checkCollisions() && findRoute()) {
					super.advance(step);
					return;
				}
			}
		}
	}
	
	/**
	 * Counts living units other than index, so this is true when at least one other unit can still
	 * fight.
	 */
	public boolean hasOtherAlive(int index) {
		boolean anyAlive = false;
		int count = 0;
		for(int i = 0 ; i < unitCount ; i++) {
			if(i != index) {
				if(units[i].isAlive()) {
					count++;
				}
			}
		}
		if(count > 0) {
			anyAlive = true;
		}
		return anyAlive;
	}
	
	/**
	 * Slot 0 starts inactive. Slots 1 to 4 also grant the matching form as acquired (formStates
	 * value 1).
	 */
	public boolean addStatus(int slot) {
		// Slot 0 starts inactive, and every other slot starts active with zero charges. Duplicates
		// are not checked, and the call always returns true.
		boolean active = false;
		int[] status;
		if(slot == 0) {
			status = new int[] { slot, 0, 0 };
		} else {
			status = new int[] { slot, 1, 0 };
			if(slot == 1 || slot == 2 || slot == 3 || slot == 4) {
				formStates[slot - 1] = 1;
			}
		}
		statusEntries.addElement(status);
		active = true;
		return active;
	}
	
	/**
	 * Only the first active entry for the slot is switched off; inactive matches are skipped.
	 */
	public void deactivateStatus(int slot) {
		int[] status;
		for(int i = 0 ; i < statusEntries.size() ; i++) {
			status = (int[]) statusEntries.elementAt(i);
			if(status[0] == slot) {
				if(status[1] == 1) {
					statusEntries.setElementAt(new int[] { status[0], 0, status[2] }, i);
					return;
				}
			}
		}
	}
	
	public boolean isStatusActive(int slot) {
		boolean ret = false;
		int[] status;
		for(int i = 0 ; i < statusEntries.size() ; i++) {
			status = (int[]) statusEntries.elementAt(i);
			if(status[0] == slot) {
				if(status[1] == 1) {
					ret = true;
					return ret;
				}
			}
		}
		return ret;
	}
	
	public boolean addSwitch(int index) {
		boolean ret = false;
		int[] block = new int[] { index, 0, 0 };
		switches.addElement(block);
		ret = true;
		return ret;
	}
	
	/**
	 * True when no switch entry has this id; isSlotAvailable uses it to refuse duplicate switches.
	 */
	public boolean isSwitchMissing(int index) {
		boolean ret = false;
		for(int i = 0 ; i < switches.size() ; i++) {
			int[] block = (int[]) switches.elementAt(i);
			if(block[0] == index) {
				return ret;
			}
		}
		ret = true;
		return ret;
	}
	
	/**
	 * Drops the shared instance; the next getInstance call builds a new party.
	 */
	public void clearInstance() {
		unitCount = 0;
		instance = null;
	}
	
	public boolean isSwitchOn(int typeId) {
		boolean ret = false;
		for(int i = 0 ; i < switches.size() ; i++) {
			int[] block = (int[]) switches.elementAt(i);
			if(block[0] == typeId) {
				if(block[1] == 1) {
					ret = true;
					return ret;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Per-frame driver. While tracking a target whose order is not 0, the avatar follows its
	 * trail; otherwise it dispatches on actionState. The walking states 1 and 2 step by tileSize
	 * when checkCollisions and findRoute allow and then tick the timers. States 5, 8, 9 and 10 run
	 * 16-frame spins tied to warps and objects.
	 */
	public void update() {
		int count = 0;
		int boundsRow = 0;
		if(isTracking() && ((Unit) target).currentOrder != 0) {
			followTrail(((Actor) target).motion, motion);
		} else {
			int i = 0;
			switch(actionState) {
				// State 6 keeps moving by frame 2 while isBlockedAhead holds, then takes one
				// alt-frame-1 step and returns to idle.
				case 6 :
					if(!isBlockedAhead()) {
						advance(getAltFrame((byte) 1));
						setState((byte) 0, heading);
						return;
					}
					advance(getFrame((byte) 2));
					return;
				case 0 :
					if(formStates[2] != 2 && isAheadClear()) {
						setState((byte) 3, heading);
					}
					break;
				// Push/pull with a linked target. The target's actionState 0 advances 7 frames of 4 px,
				// while actionState 2 walks back and then unlinks both.
				case 7 :
					if(target != null) {
						if(((Unit) target).actionState == 0) {
							// The counter rises 0 to 7 with a 4-pixel advance each frame, then at
							// 7 sets the idle animation and lets the target choose its move,
							// leaving the counter at 8.
							if(animCounter < 7) {
								advance(4);
								animCounter++;
							} else if(animCounter == 7) {
								if(heading == 3) {
									setAnimation((byte) 1, (byte) -1, false);
								} else {
									setAnimation(heading, (byte) -1, false);
								}
								setHeading(heading);
								((Unit) target).chooseMove();
								animCounter++;
							}
						} else if(target != null) {
							if(((Unit) target).actionState == 2) {
								// Counter 8 resets state 7 and drops to 7. Counts 7 to 1 advance 4
								// each, and at 0 both sides unlink and the avatar goes idle.
								if(animCounter < 8 && animCounter > 0) {   
									advance(4);
									animCounter--;
								} else if(animCounter == 8) {
									setState((byte) 7, heading);
									animCounter--;
								} else {
									((Unit) target).actionState = 0;
									((Unit) target).setTarget(null);
									setTarget((app.animation.Actor) null);
									setState((byte) 0, heading);
								}
							}
						}
					}
					break;
				case 1 :
					if(formStates[2] != 2) {
						Game2.focusedIndex = findInteraction();
						if(checkCollisions() && findRoute()) {
							advance(tileSize);
							if(stepProgress < 8) {
								stepProgress += tileSize;
							} else {
								stepProgress = 4;
							}
							tickTimers();
						} else {
							stepProgress = 0;
						}
					} else {
						// With form 2 active, walking ignores tile codes and object blocking. It
						// only needs a free probe from isBlockedAt, and it re-scans behavior-3
						// objects for a target.
						if(!isBlockedAt(posX, posY)) {
							Game2.focusedIndex = findInteraction();
							setTarget((app.animation.Actor) null);
							for(count = 0 ; count < (Game2.getInstance().objects).length ; count++) {
								checkObject(count);
							}
							advance(getAltFrame((byte) 0));
							if(stepProgress < 8) {
								stepProgress += getAltFrame((byte) 0);
							} else {
								stepProgress = 4;
							}
							tickTimers();
						}
					}
					break;
				case 2 :
					if(checkCollisions() && findRoute()) {
						advance(tileSize);
						if(stepProgress < 8) {
							stepProgress += tileSize;
						} else {
							stepProgress = 4;
						}
						tickTimers();
					} else {
						stepProgress = 0;
					}
					break;
				// The first 16 frames pull the avatar 4 pixels per frame toward the target's
				// position (16 above its y on the vertical axis) while spinning. Once the counter
				// reaches 16, the warp starts.
				case 5 :
					if(animCounter < 16) { 
						switch(tileKind) {
							case 0 :
							case 2 :
								if(tileKind == 2) {	
									if(posY > target.getPosY() - 16) {
										move(tileKind, 4);
									}
								} else {
									if(posY < target.getPosY() - 16) {
										move(tileKind, 4);
									}
								}
								if(stepX > target.getPosX()) {
									if(posX > target.getPosX()) {   	
										move(3, 4);
									} else {
										setPosX(target.getPosX());
									}
								} else if(stepX < target.getPosX()) {
									if(posX < target.getPosX()) {
										move(1, 4);
									} else {
										setPosX(target.getPosX());
									}
								}
								
								break;
							case 1 :
							case 3 :
								if(tileKind == 3) {					
									if(posX > target.getPosX()) {
										move(tileKind, 4);
									}
								} else {
									if(posX < target.getPosX()) {
										move(tileKind, 4);
									}
								}
								if(stepY > target.getPosY() - 16) {
									if(posY > target.getPosY() - 16) {   	
										move(2, 4);
									} else {
										setPosY(target.getPosY() - 16);
									}
								} else if(stepY < target.getPosY() - 16) {		
									if(posY < target.getPosY() - 16) {					
										move(0, 4);
									} else {
										setPosY(target.getPosY() - 16);
									}
								}
								
								break;
						}
						// The spin cycles animation rows 0, 1, 2, 1 and headings 0 to 3 from the
						// counter mod 4; for example, counter 7 gives row 1 and heading 3.
						if(animCounter % 4 == 3) {					
							setAnimation((byte) 1, (byte) -1, false);
						} else {
							setAnimation((byte) (animCounter % 4), (byte) -1, false);
						}
						setHeading((byte) (animCounter % 4));
						animCounter++;
					} else {
						// With the shown tables, map 9 area 2 warps to map 9 area 3 using bounds
						// row 0, and a target unitId from 0 to 3 spawns at (176, 304). Without a
						// matching warp row, row 0 is still used for the spawn.
						boundsRow = 0;
						for(count = 0 ; count < (warpTable).length ; count++) {
							if(Game2.getInstance().mapId == warpTable[count][0] && Game2.getInstance().areaId == warpTable[count][1]) {
								Game2.getInstance().mapId = warpTable[count][2];
								Game2.getInstance().areaId = warpTable[count][3];
								boundsRow = warpTable[count][4];
								break;
							}
						}
						for(i = 0 ; i < (regionBounds[boundsRow]).length / 4 ; i++) {
							if(((Unit) target).unitId >= regionBounds[boundsRow][i << 2] && ((Unit) target).unitId <= regionBounds[boundsRow][(i << 2) + 1]) {
								Game2.getInstance().spawnX = regionBounds[boundsRow][(i << 2) + 2];
								Game2.getInstance().spawnY = regionBounds[boundsRow][(i << 2) + 3];
								break;
							}
						}
						warpPending = true;
						Game2.getInstance().targetIndex = -1;
						lockMovement();
						Game.getInstance().changeState((byte) 9);
					}
					break;
				case 9 :
					if(animCounter < 16) {
						if(animCounter % 4 == 3) {					
							setAnimation((byte) 1, (byte) -1, false);
						} else {
							setAnimation((byte) (animCounter % 4), (byte) -1, false);
						}
						setHeading((byte) (animCounter % 4));
						animCounter++;
					} else {
						// Snaps to the object's position rounded down to a multiple of frame 2;
						// for example, x 100 with frame 2 of 16 gives 96. The parent actor moves
						// along with it.
						int x = Game2.getInstance().objects[Game2.getInstance().targetIndex].posX - Game2.getInstance().objects[Game2.getInstance().targetIndex].posX % getFrame((byte) 2);
						int y = Game2.getInstance().objects[Game2.getInstance().targetIndex].posY - Game2.getInstance().objects[Game2.getInstance().targetIndex].posY % getFrame((byte) 2);
						setPosition(x, y);
						this.parent.setPosition(x, y);
						setState((byte) 10, heading);
						Hero.getInstance().setMoveSpeed(8);
						Hero.getInstance().setArrived(false);
					}
					break;
				// State 10 starts with the counter at 16 from state 9 and spins it back down to 0,
				// then idles facing the object's facing and moves 32 pixels.
				case 10 :
					if(animCounter > 0) {
						if(animCounter % 4 == 3) {					
							setAnimation((byte) 1, (byte) -1, false);
						} else {
							setAnimation((byte) (animCounter % 4), (byte) -1, false);
						}
						setHeading((byte) (animCounter % 4));
						animCounter--;
					} else {
						setState((byte) 0, Game2.getInstance().objects[Game2.getInstance().targetIndex].facing);
						moveBy(32);
					}
					break;
				case 8 :
					if(animCounter < 16) {
						if(animCounter % 4 == 3) {					
							setAnimation((byte) 1, (byte) -1, false);
						} else {
							setAnimation((byte) (animCounter % 4), (byte) -1, false);
						}
						setHeading((byte) (animCounter % 4));
						animCounter++;
					} else {
						int x = Game2.getInstance().objects[Game2.getInstance().targetIndex].posX - Game2.getInstance().objects[Game2.getInstance().targetIndex].posX % getFrame((byte) 2);
						int y = Game2.getInstance().objects[Game2.getInstance().targetIndex].posY - Game2.getInstance().objects[Game2.getInstance().targetIndex].posY % getFrame((byte) 2);
						setPosition(x, y);
						this.parent.setPosition(x, y);
						setState((byte) 0, Game2.getInstance().objects[Game2.getInstance().targetIndex].facing);
						moveBy(32);
						Hero.getInstance().setMoveSpeed(8);
						Hero.getInstance().setArrived(false);
					}
					break;
			}
		}
	}
	
	/**
	 * Returns false when the switch id is not owned; setSwitchOff mirrors this with 0.
	 */
	public boolean setSwitchOn(int slot) {
		boolean ret = false;
		int[] block;
		for(int i = 0 ; i < switches.size() ; i++) {
			block = (int[]) switches.elementAt(i);
			if(block[0] == slot) {
				block[1] = 1;
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Only form 2 restricts standing: both body corners (posX-8, posY-8) and (posX+7, posY+7) must
	 * be on code-0 tiles.
	 */
	public boolean canStand() {
		if(activeForm == 2) {
			if(Layout.getInstance().getTile(0, posX + 7, posY + 7) != 0 || Layout.getInstance().getTile(0, posX - 8, posY - 8) != 0) {
				return false;
			}
		}
		return true;
	}
	
	public boolean setSwitchOff(int slot) {
		boolean ret = false;
		for(int i = 0 ; i < switches.size() ; i++) {
			int[] block = (int[]) switches.elementAt(i);
			if(block[0] == slot) {
				block[1] = 0;
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Restores the base motion, demotes each active form to acquired, and resets the step (alt
	 * frame 0) from frame 0.
	 */
	public void revertForm() {
		motion.unload();				
		loadMotion(0, false);
		reset();
		for(int i = 0 ; i < 4 ; i++) {
			if(formStates[i] == 2) {
				formStates[i] = 1;
			}
		}
		if(mode == 1) {
			replaceSprite(0, 107, true);
		}
		if(Game2.getInstance().hud != null) {
			Game2.getInstance().expandHud();
		}
		setAltFrame((byte) 0, getFrame((byte) 0));
		activeForm = -1;
	}
	
	/**
	 * Shifts later units down over index and nulls each vacated slot; for example, removing 1 from
	 * [a, b, c] leaves [a, c].
	 */
	public void removeUnit(int index) {
		units[index] = null;
		for(int i = index ; i < unitCount - 1 ; i++) {
			units[i] = units[i + 1];
			units[i + 1] = null;
		}
		unitCount--;
	}
	
	/**
	 * setModeOn and setModeOff choose sprite layer 1 when any form is active, else layer 0, and
	 * load sprite 107 for mode 1 or 100 for mode 0.
	 */
	public void setModeOn() {
		boolean transformed = false;
		mode = 1;
		for(int i = 0 ; i < 4 ; i++) {
			if(formStates[i] == 2) {
				transformed = true;
				break;
			}
		}
		if(transformed) {
			replaceSprite(1, 107, true);
		} else {
			replaceSprite(0, 107, true);
		}
	}
	
	/**
	 * Only the first unit of that species is removed.
	 */
	public void removeUnitByType(int typeId) {
		for(int i = 0 ; i < unitCount ; i++) {
			if(units[i].getSpeciesId() == typeId) {
				removeUnit(i);
				break;
			}
		}
	}
	
	public void setModeOff() {
		boolean transformed = false;
		mode = 0;
		for(int i = 0 ; i < 4 ; i++) {
			if(formStates[i] == 2) {
				transformed = true;
				break;
			}
		}
		if(transformed) {
			replaceSprite(1, 100, true);
		} else {
			replaceSprite(0, 100, true);
		}
	}
	
	/**
	 * Moves the unit to slot 0 and shifts the ones before it up; for example, index 2 in [a, b, c]
	 * gives [c, a, b].
	 */
	public void moveUnitToFront(int index) {
		BattleCreature unit = units[index];
		int i = index;
		for(; i > 0 ; i--) {
			units[i] = units[i - 1];
		}
		units[0] = unit;
	}
	
	/**
	 * Returns the index of the first active object the avatar touches that is behavior 0, type 1
	 * or 18, and uses one of the listed motion level ids. Effect 13 is spawned 40 pixels above it,
	 * and its marker is cleared according to its team. Behavior-2 objects touched earlier in the
	 * scan fire their events along the way.
	 */
	public short findInteraction() {
		for(short index = 0 ; index < (Game2.getInstance().objects).length ; index++) {
			if(Game2.getInstance().objects[index].isActive()) {
				if((Game2.getInstance().objects[index].motion.levelId <= 85 || Game2.getInstance().objects[index].motion.levelId == 226 || Game2.getInstance().objects[index].motion.levelId == 92 || Game2.getInstance().objects[index].motion.levelId == 102 || Game2.getInstance().objects[index].motion.levelId == 137)
						&& Game2.getInstance().objects[index].behavior == 0
						&& (Game2.getInstance().objects[index].typeId == 1 || Game2.getInstance().objects[index].typeId == 18)
						&& collidesWith(Game2.getInstance().objects[index], motion.getHitBoxes(), Game2.getInstance().objects[index].motion.getHitBoxes())) {
					if(Game2.getInstance().objects[index].getTeam() == 0) {
						Game2.getInstance().spawnEffect((byte) 13, Game2.getInstance().objects[index].posX, Game2.getInstance().objects[index].posY - 40, Game2.getInstance().objects[index]);
						if(Game2.getInstance().objects[index].selectionMarker != null) {
							Game2.getInstance().objects[index].selectionMarker.disable();
						}
						return (short) index;
					} else if(Game2.getInstance().objects[index].getTeam() == 1) {
						Game2.getInstance().spawnEffect((byte) 13, Game2.getInstance().objects[index].posX, Game2.getInstance().objects[index].posY - 40, Game2.getInstance().objects[index]);
						if(TaskData.markers != null && TaskData.markers.size() > 0) {
							for(int j = 0 ; j < TaskData.markers.size() ; j++) {
								if(((Actor) TaskData.markers.elementAt(j)).target.equals(Game2.getInstance().objects[index])) {
									((Actor) TaskData.markers.elementAt(j)).disable();
									break;
								}
							}
						} 
						return (short) index;
					} else {
						Game2.getInstance().spawnEffect((byte) 13, Game2.getInstance().objects[index].posX, Game2.getInstance().objects[index].posY - 40, Game2.getInstance().objects[index]);
						if(Game2.getInstance().objects[index].effectType != 0) {
							Game2.getInstance().objects[index].displaySelection();
						}
						return (short) index;
					}
				}
				if(Game2.getInstance().objects[index].behavior == 2) {
					if(collidesWith(Game2.getInstance().objects[index], motion.getHitBoxes(), Game2.getInstance().objects[index].motion.getHitBoxes())) {
						Game2.getInstance().triggerEvent(index);
					}
				}
			}
		}
		// Nothing matched: the indicator is reset and the prompt flag cleared, and -1 tells
		// callers no object is focused.
		Game2.getInstance().setIndicator(1);
		TaskData.hasPrompt = false;
		return -1;
	}
	
	public void removeStoredUnit(int index) {
		storedUnits.removeElementAt(index);
	}
	
	/**
	 * Reads the nine-value header in order, then everything left as skill data; the stored entry
	 * is not removed.
	 */
	public BattleCreature createStoredUnit(int index) {
		BattleCreature unit = new BattleCreature();
		int[] buffer = (int[]) storedUnits.elementAt(index);
		int i = 0;
		int species = buffer[i++];
		int level = buffer[i++];
		short trait = (short) buffer[i++];
		byte condition = (byte) buffer[i++];
		short grade = (short) buffer[i++];
		byte nature = (byte) buffer[i++];
		short hp = (short) buffer[i++];
		int exp = buffer[i++];
		int extra = buffer[i++];
		int[] skills = new int[buffer.length - i];
		System.arraycopy(buffer, i, skills, 0, skills.length);
		unit.initialize(species, level, trait, condition, grade, nature);
		unit.restoreState(hp, exp, extra);
		unit.loadSkills(skills);
		return unit;
	}
	
	/**
	 * Decides whether the avatar may step forward. It clears the target and the gathered
	 * followers, then scans every object, returning false for the first blocking overlap that
	 * stops movement. Some object types become the target, and some are knocked out (order 1 plus
	 * effect 2) instead of blocking. Returns true only when nothing in the scan blocked.
	 */
	public boolean checkCollisions() {
		setTarget((app.animation.Actor) null);
		short other = 0;
		if((followers != null) && (followers.size() > 0)) {
			followers.removeAllElements();
		}
		boolean ret = true;
		for(int index = 0 ; index < (Game2.getInstance().objects).length ; index++) {
			checkObject(index);
			if(Game2.getInstance().objects[index].isBlocking()) {	
				if(collidesWith(Game2.getInstance().objects[index], motion.getHitBoxes(), Game2.getInstance().objects[index].motion.getHitBoxes())) {
					switch(Game2.getInstance().objects[index].behavior) { 
						case 0 :
							switch(Game2.getInstance().objects[index].typeId) { 
								case 0 :
								case 14 :
									return false;
								// Types 7 and 6 block while not in order 2, unless form 3 is
								// active, in which case they are knocked out instead. With the
								// matching flag row at 2 they also become the target and a
								// follower: type 7 only when no follower is gathered yet, type 6
								// every time.
								case 7 :
									if(Game2.getInstance().objects[index].currentOrder != 2) {	
										if(formStates[3] != 2) {			
											if(flags[1][0] == 2) {	
												setTarget(Game2.getInstance().objects[index]);
												if(followers == null) {
													followers = new Vector();
												}
												if(followers.size() <= 0) {
													followers.addElement(Game2.getInstance().objects[index]);
													Game2.getInstance().objects[index].createAttackMarker(30);
												}
											}
											ret = false;
										} else {
											Game2.getInstance().objects[index].setOrder((byte) 1);
											Game2.getInstance().spawnEffect((byte) 2, Game2.getInstance().objects[index].posX, Game2.getInstance().objects[index].posY - 40, Game2.getInstance().objects[index]);
										}
									}
									break;
								case 6 :
									if(Game2.getInstance().objects[index].currentOrder != 2) {	
										if(formStates[3] != 2) {
											if(flags[2][0] == 2) {
												setTarget(Game2.getInstance().objects[index]);
												if(followers == null) {
													followers = new Vector();
												}
												followers.addElement(Game2.getInstance().objects[index]);
												Game2.getInstance().objects[index].createAttackMarker(20);
											}
											ret = false;
										} else {
											Game2.getInstance().objects[index].setOrder((byte) 1);
											Game2.getInstance().spawnEffect((byte) 2, Game2.getInstance().objects[index].posX, Game2.getInstance().objects[index].posY - 40, Game2.getInstance().objects[index]); 
										}
									}
									break;
								case 5 :
									if(Game2.getInstance().objects[index].currentOrder != 2) {
										if(flags[5][0] == 2) {
											setTarget(Game2.getInstance().objects[index]);
										}
										return false;
									}
									break;
								// Types 9 and 10 on tile codes other than 1 and 2 start the linked
								// push/pull state 7 when approached horizontally (9) or vertically
								// (10). A different heading lets the avatar pass, and on code 1 or
								// 2 they block.
								case 9 :
									if(Layout.getInstance().getTile(0, posX, posY) != 2 && Layout.getInstance().getTile(0, posX, posY) != 1) {
										if(heading == 3 || heading == 1) {
											animCounter = 0;
											setState((byte) 7, heading);
											Game2.getInstance().objects[index].setTarget(this);
											setTarget(Game2.getInstance().objects[index]);
											return false;
										}
										break;
									} else {
										return false;
									}
								case 10 :
									if(Layout.getInstance().getTile(0, posX, posY) != 2 && Layout.getInstance().getTile(0, posX, posY) != 1) {
										if(heading == 0 || heading == 2) {
											animCounter = 0;
											setState((byte) 7, heading);
											Game2.getInstance().objects[index].setTarget(this);
											setTarget(Game2.getInstance().objects[index]);
											return false;
										}
										break;
									} else {
										return false;
									}
								// An active type-8 object blocks while its target's stack is not
								// full, or when moving it 8 pixels in the heading would overlap
								// another blocking type 8 or 11. Otherwise it is set to order 1
								// with the avatar's heading, and it still blocks this step.
								case 8 :
									if(Game2.getInstance().objects[index].isActive()) {
										if(((Unit) Game2.getInstance().objects[index].target) != null) {
											if(((Unit) Game2.getInstance().objects[index].target).maxStack > ((Unit) Game2.getInstance().objects[index].target).stackCount) {
												return false;
											}
										}
										for(other = 0 ; other < (Game2.getInstance().objects).length ; other++) {
											if(Game2.getInstance().objects[other].isBlocking()) {
												if(!Game2.getInstance().objects[other].equals(Game2.getInstance().objects[index])) {
													if(Game2.getInstance().objects[other].behavior == 0) {
														if(Game2.getInstance().objects[other].typeId == 8 || Game2.getInstance().objects[other].typeId == 11) {
															switch(heading) {
																case 0 :
																	if(RandomSource.intersects(Game2.getInstance().objects[index].getPosX(), Game2.getInstance().objects[index].getPosY() + 8, Game2.getInstance().objects[other].getPosX(), Game2.getInstance().objects[other].getPosY(), Game2.getInstance().objects[index].motion.getHitBoxes(), Game2.getInstance().objects[other].motion.getHitBoxes())) {
																		return false;
																	}
																	break;
																case 1 :
																	if(RandomSource.intersects(Game2.getInstance().objects[index].getPosX() + 8, Game2.getInstance().objects[index].getPosY(), Game2.getInstance().objects[other].getPosX(), Game2.getInstance().objects[other].getPosY(), Game2.getInstance().objects[index].motion.getHitBoxes(), Game2.getInstance().objects[other].motion.getHitBoxes())) {
																		return false;
																	}
																	break;
																case 2 :
																	if(RandomSource.intersects(Game2.getInstance().objects[index].getPosX(), Game2.getInstance().objects[index].getPosY() - 8, Game2.getInstance().objects[other].getPosX(), Game2.getInstance().objects[other].getPosY(), Game2.getInstance().objects[index].motion.getHitBoxes(), Game2.getInstance().objects[other].motion.getHitBoxes())) {
																		return false;
																	}
																	break;
																case 3 :
																	if(RandomSource.intersects(Game2.getInstance().objects[index].getPosX() - 8, Game2.getInstance().objects[index].getPosY(), Game2.getInstance().objects[other].getPosX(), Game2.getInstance().objects[other].getPosY(), Game2.getInstance().objects[index].motion.getHitBoxes(), Game2.getInstance().objects[other].motion.getHitBoxes())) {
																		return false;
																	}
																	break;
															}
														}
													}
												}
											}
										}
										Game2.getInstance().objects[index].setOrder((byte) 1);
										Game2.getInstance().objects[index].setHeading(heading);
										return false;
									}
									break;
								// Types 4 and 11 become the target and block only while active and
								// not in order 2.
								case 4 :
								case 11 :
									if(Game2.getInstance().objects[index].currentOrder != 2) {
										if(Game2.getInstance().objects[index].isActive()) {
											setTarget(Game2.getInstance().objects[index]);
											return false;
										}
									}
									break;
								// Type 15 needs unlocked[6] to become a blocking target; without
								// it, it is knocked out and the avatar passes.
								case 15 :
									if(Game2.getInstance().objects[index].currentOrder != 2) {
										if(unlocked[6]) {
											setTarget(Game2.getInstance().objects[index]);
											return false;
										} else {
											Game2.getInstance().objects[index].setOrder((byte) 1);
											Game2.getInstance().spawnEffect((byte) 2, Game2.getInstance().objects[index].posX, Game2.getInstance().objects[index].posY - 40, Game2.getInstance().objects[index]);
										}
									}
									break;
								// Type 16 becomes the target but never blocks.
								case 16 :
									setTarget(Game2.getInstance().objects[index]);
									break;
							}
							break;
						// Behavior 1 blocks only for type 3, while behavior 3 always blocks.
						case 1 :
							if(Game2.getInstance().objects[index].typeId == 3) {
								return false;
							}
							break;
						case 3 :
							return false;
					}
				}
			}
		}
		return ret;
	}
	
}
