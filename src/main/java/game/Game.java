/*
 * Runs one scene at a time (the field, a battle or the console) and saves and restores the game.
 * changeState only records the new state, and the next update calls enter, which sets up the new
 * scene before that scene's own update runs. State 7 moves on to 9, and 9 to 10, within the same
 * enter call. Painting and input go straight to the current scene. Saving writes record 1 of the
 * record store as a fixed sequence of fields, and restart must read them back in exactly that
 * order; saveFull adds record 2 with the auto-play flag and the hatch progress.
 */
package game;

import app.animation.Layout;
import app.media.AnimatedSprite;
import app.media.SoundPlayer;
import app.media.Display;
import app.menu.UiManager;
import app.pet.PurchaseScene;
import app.storage.StreamConnection;
import app.ui.Graphics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * The game's top state machine, driven by GameView: it runs one scene at a time (the field, a
 * battle, the console), changes between them and keeps the saved game.
 * States: 0 ended, 7 new game, 9 map change, 10 field, 11 battle, 12 arena battle, 13 console.
 */
public class Game {
	/**
	 * Name of the record store that canRestart, writeRecord and restart open.
	 */
	private static final String STORE = "petsave";
	private static Game instance;
	/**
	 * Queue of int[] events; Game2.readEvent takes them from eventIndex onward and empties the
	 * queue once the index passes its end.
	 */
	public static Vector pendingEvents = new Vector();
	public static boolean eventsLocked;
	public static byte[] eventData = new byte[2];
	public static int eventIndex;
	public static int difficulty;
	public static byte dialogType;
	public static byte dialogIndex;
	public static boolean tipShown;
	public static AnimatedSprite activeSprite;
	public static int hatchProgress;
	public static int leaderIndex = -1;
	public static int partnerIndex = -1;
	/** Music: /data/sound/0.mid on the field, 1.mid in battle. */
	public static SoundPlayer sound = new SoundPlayer(2, -1, (byte) 0, "/data/sound/");
	/** Play time in ms: timeBase (saved) + timeBonus (now) - timeUsed (session start). */
	public long timeBase;
	public long timeBonus;
	public long timeUsed;
	/**
	 * Starts at 2, which enter has no case for; init replaces it with 7 or 9 before its first
	 * update.
	 */
	private byte state = 2;
	/**
	 * False means enter still has to run for the current state.
	 */
	private boolean entered;
	/**
	 * The running scene; null until the first enter sets it.
	 */
	private PurchaseScene scene;

	/**
	 * Created on the first call; every later call returns the same Game.
	 */
	public static Game getInstance() {
		if (instance == null) {
			instance = new Game();
		}
		return instance;
	}

	/** The scene that is running now. */
	public static PurchaseScene current() {
		return getInstance().scene;
	}

	/** {"h:mm", "hh:mm:ss"} of a duration in ms. */
	public static String[] formatTime(long ms) {
		// Example: 3,725,000 ms gives s=3725, h=1, m=2, s=5, so the result is {"1:02",
		// "01:02:05"}; hours are not wrapped, so 100 hours shows as "100:…".
		long s = ms / 1000;
		long h = s / 3600;
		long m = s / 60 % 60;
		s %= 60;
		String mm = (m < 10 ? "0" : "") + m;
		String ss = (s < 10 ? "0" : "") + s;
		return new String[] { h + ":" + mm, (h < 10 ? "0" : "") + h + ":" + mm + ":" + ss };
	}

	/** Loads the data and continues the saved game, or starts a new one on the first map. */
	public void init() {
		// timeUsed and timeBonus start equal, so this session's elapsed time starts at zero.
		timeUsed = System.currentTimeMillis();
		timeBonus = timeUsed;
		PetMenu.getInstance();
		if (canRestart()) {
			restart();
			Party.getInstance().lockMovement();
			changeState((byte) 9);
		} else {
			changeState((byte) 7);
		}
		// Runs enter now, so the first scene is set up before the first frame is painted.
		update();
	}

	public byte getState() {
		return state;
	}

	/** The change takes effect at the start of the next update, outside the running scene's frame. */
	public void changeState(byte newState) {
		state = newState;
		entered = false;
	}

	private void enter() {
		entered = true;
		Game2 field = Game2.getInstance();
		switch (state) {
			case 7:
				Party.getInstance().clearInstance();
				field.party = Party.getInstance();
				field.party.setupOpening();
				field.party.lockMovement();
				field.resetSession();
				field.mapId = 1;
				field.areaId = 0;
				field.destinationMap = -1;
				timeBase = 0;
				// Changes to 9 and calls enter again, so a new game enters its first room in the
				// same call.
				changeState((byte) 9);
				enter();
				break;
			case 9:
				// The field itself is not left here, because enterRoom below rebuilds its room
				// anyway.
				if (scene != null && scene != field) {
					scene.leave();
				}
				scene = field;
				field.setActive(true);
				field.enterRoom();
				field.onStateChanged((byte) 0);
				// The state becomes 10 while entered is set back to true, so the next update does
				// not run case 10; the music check below then sees state 10 and plays the field
				// track.
				changeState((byte) 10);
				entered = true;
				break;
			case 10:
				// Returning from a battle or the console only reactivates the field; its room is
				// not reloaded.
				if (scene != field) {
					if (scene != null) {
						scene.leave();
					}
					scene = field;
					field.setActive(true);
					field.onStateChanged((byte) 0);
				}
				break;
			case 11:
			case 12:
				BattleState battle = BattleState.getInstance();
				// Arena battles (state 12) get battleType 1; ordinary battles get 0.
				battle.battleType = state == 12 ? 1 : 0;
				scene = battle;
				battle.setActive(true);
				battle.enter();
				break;
			case 13:
				MenuScene console = MenuScene.getInstance();
				scene = console;
				console.setActive(true);
				console.enter();
				console.onStateChanged((byte) 0);
				break;
		}
		// Track 0 plays for the field and track 1 for both battle states; the console (13) leaves
		// the music as it is.
		if (PurchaseScene.soundOn && state >= 10 && state <= 12) {
			sound.play(state == 10 ? 0 : 1, 1);
		}
	}

	public void update() {
		// Refreshed every frame so that the play time computed in playRecord is current.
		timeBonus = System.currentTimeMillis();
		if (!entered) {
			enter();
			PetMenu.getInstance().setTarget(scene);
		}
		// States 0 and 1 stop the scene's updates.
		if (state > 1 && scene != null) {
			if (activeSprite != null) {
				activeSprite.update();
			}
			scene.update();
			Display.getInstance().update();
		}
	}

	/**
	 * Layers from bottom to top: the scene, then the UI pages, then the active sprite shifted by
	 * the map origin to screen coordinates, then Display.
	 */
	public void paint(Graphics g) {
		if (scene != null) {
			scene.drawScene(g);
		}
		UiManager.getInstance().paint(g);
		if (activeSprite != null) {
			activeSprite.draw(g, -Layout.getInstance().originX, -Layout.getInstance().originY);
		}
		Display.getInstance().paint(g);
	}

	public void handleKeyPressed(int keyCode) {
		if (scene != null) {
			scene.keyPressed(keyCode);
		}
	}

	public void handleKeyReleased(int keyCode) {
		if (scene != null) {
			scene.keyReleased(keyCode);
		}
	}

	public void handlePointerPressed(int x, int y) {
		// Both the open UI page and the scene receive the same press.
		if (UiManager.getInstance().currentPage != null) {
			UiManager.getInstance().currentPage.pointerPressed(x, y, 0);
		}
		if (scene != null) {
			scene.pointerPressed(x, y);
		}
	}

	public void handlePointerReleased(int x, int y) {
		if (scene != null) {
			scene.pointerReleased(x, y);
		}
	}

	/** The canvas was hidden: held keys are dropped and the field opens its game menu. */
	public void suspend() {
		if (scene != null) {
			scene.reset();
			// The game menu opens only when the field is in its walking kind, 0.
			if (scene == Game2.getInstance() && scene.kind == 0) {
				Game2.getInstance().openGameMenu();
			}
		}
	}

	public boolean canRestart() {
		try {
			// A save exists only if the store opens and holds at least one record; any exception
			// counts as no save.
			StreamConnection store = StreamConnection.open(STORE, true);
			boolean found = store.getNumRecords() > 0;
			store.closeRecordStore();
			return found;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Writes only record 1; record 2 keeps whatever it held before.
	 */
	public boolean save() {
		try {
			writeRecord(1, playRecord());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** The play record and the purchase record. */
	public boolean saveFull() {
		try {
			writeRecord(1, playRecord());
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeBoolean(PurchaseScene.autoPlay);
			out.writeInt(hatchProgress);
			writeRecord(2, bytes.toByteArray());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void writeRecord(int id, byte[] data) throws Exception {
		StreamConnection store = StreamConnection.open(STORE, true);
		// Record ids start at 1. With at least id records the record is overwritten; otherwise one
		// is appended, so on a fresh store saveFull's second write becomes record 2.
		if (store.getNumRecords() >= id) {
			store.setRecord(id, data, 0, data.length);
		} else {
			store.addRecord(data, 0, data.length);
		}
		store.closeRecordStore();
	}

	private byte[] playRecord() throws Exception {
		Game2 field = Game2.getInstance();
		Party party = Party.getInstance();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Total play time is the saved base plus this session's span.
		out.writeLong(timeBase + timeBonus - timeUsed);
		out.writeInt(difficulty);
		out.writeShort(field.mapId);
		out.writeShort(field.areaId);
		// The position and heading are read back into the field's spawn point, which enterRoom
		// hands to the party.
		out.writeShort(party.posX);
		out.writeShort(party.posY);
		out.writeByte(party.heading);
		out.writeByte(party.mode);
		out.writeInt(party.unitCount);
		// Each unit's state is written as a length-prefixed int array.
		for (int i = 0; i < party.unitCount; i++) {
			writeInts(out, party.units[i].saveState());
		}
		writeList(out, party.storedUnits);
		writeList(out, party.commonEntries);
		writeList(out, party.rareEntries);
		writeList(out, party.typeTwoEntries);
		writeList(out, party.switches);
		writeList(out, party.statusEntries);
		writeTable(out, party.flags);
		writeTable(out, party.slotStates);
		writeTable(out, party.recordedIds);
		// Three byte rows share one table; restart unpacks them as counts[0], counts[1] and
		// counts[2][0..2].
		writeTable(out, new byte[][] { party.slotCounts, party.formStates, { party.typeTwoCount, party.typeTwoHigh, party.typeTwoLow } });
		out.writeInt(party.getStamina());
		out.writeInt(party.getMood());
		out.writeInt(party.activeForm);
		out.writeInt(party.unlocked.length);
		for (int i = 0; i < party.unlocked.length; i++) {
			out.writeBoolean(party.unlocked[i]);
		}
		writeTable(out, field.savedStates);
		out.writeInt(field.savedCoords.length);
		for (int i = 0; i < field.savedCoords.length; i++) {
			short[] row = field.savedCoords[i];
			// A length of -1 marks a room with no kept coordinates, so restart leaves that row
			// null.
			out.writeInt(row == null ? -1 : row.length);
			for (int j = 0; row != null && j < row.length; j++) {
				out.writeShort(row[j]);
			}
		}
		// The task fields come last; adding a field here needs the matching read at the same point
		// in restart.
		out.writeInt(BattleRules.mainTaskProgress);
		out.writeInt(BattleRules.sideTaskCount);
		out.writeInt(BattleRules.sideTaskStates.length);
		for (int i = 0; i < BattleRules.sideTaskStates.length; i++) {
			writeInts(out, BattleRules.sideTaskStates[i]);
		}
		return bytes.toByteArray();
	}

	/** Loads the saved game; the caller then changes to state 9 to enter its room. */
	public void restart() {
		try {
			StreamConnection store = StreamConnection.open(STORE, true);
			byte[] data = store.getRecord(1);
			// Record 2 is optional, because save alone never writes it.
			byte[] extra = store.getNumRecords() >= 2 ? store.getRecord(2) : null;
			store.closeRecordStore();
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			// Loaded into the running Party: PetMenu and Game2 keep theirs.
			Party party = Party.getInstance();
			Game2 field = Game2.getInstance();
			field.party = party;
			timeBase = in.readLong();
			// Resetting timeUsed makes play time continue from timeBase instead of counting the
			// time before loading.
			timeUsed = System.currentTimeMillis();
			difficulty = in.readInt();
			field.mapId = in.readShort();
			field.areaId = in.readShort();
			// Clearing the destinations makes enterRoom use mapId/areaId and the spawn point set
			// just below.
			field.destinationMap = -1;
			field.destinationEvent = -1;
			field.spawnX = in.readShort();
			field.spawnY = in.readShort();
			Game2.spawnDirection = in.readByte();
			party.mode = in.readByte();
			party.unitCount = in.readInt();
			for (int i = 0; i < party.unitCount; i++) {
				// Each saved unit gets a new BattleCreature filled from its int array.
				party.units[i] = new BattleCreature();
				party.units[i].loadState(readInts(in));
			}
			readList(in, party.storedUnits);
			readList(in, party.commonEntries);
			readList(in, party.rareEntries);
			readList(in, party.typeTwoEntries);
			readList(in, party.switches);
			readList(in, party.statusEntries);
			party.flags = readTable(in);
			party.slotStates = readTable(in);
			party.recordedIds = readTable(in);
			byte[][] counts = readTable(in);
			party.slotCounts = counts[0];
			party.formStates = counts[1];
			party.typeTwoCount = counts[2][0];
			party.typeTwoHigh = counts[2][1];
			party.typeTwoLow = counts[2][2];
			party.setStamina(in.readInt());
			party.setMood(in.readInt());
			party.activeForm = in.readInt();
			party.unlocked = new boolean[in.readInt()];
			for (int i = 0; i < party.unlocked.length; i++) {
				party.unlocked[i] = in.readBoolean();
			}
			field.savedStates = readTable(in);
			field.savedCoords = new short[in.readInt()][];
			for (int i = 0; i < field.savedCoords.length; i++) {
				int n = in.readInt();
				if (n >= 0) {
					field.savedCoords[i] = new short[n];
					for (int j = 0; j < n; j++) {
						field.savedCoords[i][j] = in.readShort();
					}
				}
			}
			BattleRules.mainTaskProgress = in.readInt();
			BattleRules.sideTaskCount = in.readInt();
			BattleRules.sideTaskStates = new int[in.readInt()][];
			for (int i = 0; i < BattleRules.sideTaskStates.length; i++) {
				BattleRules.sideTaskStates[i] = readInts(in);
			}
			if (extra != null) {
				DataInputStream ex = new DataInputStream(new ByteArrayInputStream(extra));
				PurchaseScene.autoPlay = ex.readBoolean();
				hatchProgress = ex.readInt();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Format: an int count, then each int; readInts reads the same layout.
	 */
	private static void writeInts(DataOutputStream out, int[] values) throws Exception {
		out.writeInt(values.length);
		for (int i = 0; i < values.length; i++) {
			out.writeInt(values[i]);
		}
	}

	private static int[] readInts(DataInputStream in) throws Exception {
		int[] values = new int[in.readInt()];
		for (int i = 0; i < values.length; i++) {
			values[i] = in.readInt();
		}
		return values;
	}

	private static void writeList(DataOutputStream out, Vector list) throws Exception {
		out.writeInt(list.size());
		for (int i = 0; i < list.size(); i++) {
			writeInts(out, (int[]) list.elementAt(i));
		}
	}

	private static void readList(DataInputStream in, Vector list) throws Exception {
		// The list is cleared first, so loading replaces its contents instead of appending to
		// them.
		list.removeAllElements();
		int n = in.readInt();
		for (int i = 0; i < n; i++) {
			list.addElement(readInts(in));
		}
	}

	private static void writeTable(DataOutputStream out, byte[][] table) throws Exception {
		out.writeInt(table.length);
		for (int i = 0; i < table.length; i++) {
			// A null row is written as length -1, while an empty row is written as 0 and reads
			// back as an empty array.
			out.writeInt(table[i] == null ? -1 : table[i].length);
			if (table[i] != null) {
				out.write(table[i]);
			}
		}
	}

	private static byte[][] readTable(DataInputStream in) throws Exception {
		byte[][] table = new byte[in.readInt()][];
		for (int i = 0; i < table.length; i++) {
			int n = in.readInt();
			if (n >= 0) {
				table[i] = new byte[n];
				// readFully either fills the row exactly or throws EOFException, which ends
				// restart's loading.
				in.readFully(table[i]);
			}
		}
		return table;
	}
}
