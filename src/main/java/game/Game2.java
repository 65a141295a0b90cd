package game;

import app.animation.Hero;
import app.animation.Layout;
import app.menu.MenuController;
import app.media.Actor;
import app.media.Display;
import app.media.SceneLayers;
import app.pet.PurchaseScene;
import app.ui.Graphics;

import java.util.Vector;

/**
 * The field: the objects of the current room, the party walking among them, the camera, the HUD
 * page and the dialog box. kind 0 is walking; other kinds are menu pages that the PetMenu view
 * drives.
 */
public class Game2 extends PurchaseScene {
	private static Game2 instance;
	public static boolean startRequested;
	public static int focusedIndex = -1;
	public static int pendingIndex = -1;
	public static int missionIndex = -1;
	public static byte spawnDirection;
	public static int outcome;
	public static Vector indexLabels;
	public static Vector selectedPets;
	public static int hatchBoost;
	public static int activeModelIndex = -1;
	public static byte pendingRoute;
	public static boolean teachingDone;
	public static Vector bagList = new Vector();
	/** First room number of each map; room (map, area) is numbered sceneOffsets[map] + area. */
	private static int[] sceneOffsets = { 0, 2, 9, 17, 25, 38, 45, 47, 60, 67, 75, 90, 119 };

	public Party party;
	public Unit[] objects = new Unit[0];
	public Hero camera;
	public SceneLayers layers;
	public DialogText dialog;
	public MenuController hud;
	public Vector movers = new Vector();
	public short mapId;
	public short areaId;
	public short destinationMap = -1;
	public short destinationArea;
	public short destinationEvent = -1;
	public short spawnX = -1;
	public short spawnY = -1;
	public int targetIndex = -1;
	public Actor activeMission;
	public int missionState;
	/** Per room, slot * objects + unit id: slot 0 order, 1 visible, 2 heading; -1 = as loaded. */
	public byte[][] savedStates = new byte[sceneOffsets[sceneOffsets.length - 1]][];
	/** Per room, axis * objects + unit id; -1 = as loaded. */
	public short[][] savedCoords = new short[sceneOffsets[sceneOffsets.length - 1]][];
	private int lastTile = -1;
	private boolean encountersPaused;
	private boolean cutsceneRunning;
	private int indicator = 1;

	public static Game2 getInstance() {
		if (instance == null) {
			instance = new Game2();
		}
		return instance;
	}

	public Game2() {
		party = Party.getInstance();
		camera = Hero.getInstance();
		layers = new SceneLayers();
		dialog = DialogText.getInstance();
		panel = app.menu.UiManager.getInstance();
		view = PetMenu.getInstance();
	}

	public static int roomIndex(int map, int area) {
		return sceneOffsets[map] + area;
	}

	/** Drops the rooms' kept state, so every room loads as its data gives it. */
	public void resetSession() {
		for (int i = 0; i < savedStates.length; i++) {
			savedStates[i] = null;
			savedCoords[i] = null;
		}
		// The room still loaded (the console's arena returns to it) keeps rows, "as loaded", for its units to write
		if (objects.length > 0) {
			// Uses the current unit count, matching what setUnitValue indexes with.
			newRows(roomIndex(mapId, areaId), objects.length);
		}
	}

	/** Gives room row kept-state rows for n units, all -1 ("as loaded"). */
	private void newRows(int row, int n) {
		savedStates[row] = new byte[n * 3];
		savedCoords[row] = new short[n * 2];
		for (int i = 0; i < n * 3; i++) {
			savedStates[row][i] = -1;
		}
		for (int i = 0; i < n * 2; i++) {
			savedCoords[row][i] = -1;
		}
	}

	/**
	 * Loads the destination room (or mapId/areaId when no destination is set), builds its
	 * objects with their kept state and places the party. Game's state 9 calls it.
	 */
	public void enterRoom() {
		if (destinationMap >= 0) {
			mapId = destinationMap;
			areaId = destinationArea;
		}
		// The old room's units are released before the new map replaces Layout's data.
		leaveRoom();
		int row = roomIndex(mapId, areaId);
		Layout map = Layout.getInstance();
		map.loadMap(row);
		short[][] records = map.objects;
		int n = records.length;
		// Rows are created the first time a room is entered and then kept for later visits.
		if (savedStates[row] == null) {
			newRows(row, n);
		}
		byte[] states = savedStates[row];
		short[] coords = savedCoords[row];
		objects = new Unit[n];
		for (int i = 0; i < n; i++) {
			// Works on a copy, so the kept state never changes the map's own records.
			short[] attrs = new short[records[i].length];
			System.arraycopy(records[i], 0, attrs, 0, attrs.length);
			// Attribute 2 is the order, 5 the visibility, and 3 and 4 the x and y position.
			if (states[i] != -1) {
				attrs[2] = states[i];
			}
			if (states[n + i] != -1) {
				attrs[5] = states[n + i];
			}
			if (coords[i] != -1) {
				attrs[3] = coords[i];
				attrs[4] = coords[n + i];
			}
			Unit u = new Unit();
			u.loadFromData(attrs, i);
			// The heading is not a load attribute, so it is applied after the unit is built.
			if (states[2 * n + i] != -1) {
				u.setHeading(states[2 * n + i]);
			}
			objects[i] = u;
			layers.addSprite(u);
		}
		short[] entry = new short[map.entry.length];
		System.arraycopy(map.entry, 0, entry, 0, entry.length);
		// Priority: a named entry point of the destination, then the spawn point from a save, then
		// the map's default entry.
		if (destinationEvent >= 0 && destinationEvent < map.entries.length) {
			entry[0] = map.entries[destinationEvent][0];
			entry[1] = map.entries[destinationEvent][1];
			entry[2] = map.entries[destinationEvent][2];
		} else if (spawnX >= 0 && spawnY >= 0) {
			entry[0] = spawnX;
			entry[1] = spawnY;
			entry[2] = spawnDirection;
		}
		// Cleared so the next room entry does not reuse this destination or spawn point.
		destinationMap = -1;
		destinationEvent = -1;
		spawnX = -1;
		spawnY = -1;
		startRequested = false;
		focusedIndex = -1;
		pendingIndex = -1;
		targetIndex = -1;
		party.enterMap(entry);
		party.enable();
		party.layer = 1;
		layers.addSprite(party);
		camera.followTarget(party, 0, 0, true);
		layers.setFocus(camera);
		layers.setMap(map);
		layers.update();
		dialog.setLayout(8, getScreenHeight() - 80);
		dialog.setSize(getScreenWidth() - 16, 44);
		showHud();
		kind = 0;
	}

	/** Leaves the current room: its objects and markers are released. */
	public void leaveRoom() {
		for (int i = 0; i < objects.length; i++) {
			if (objects[i] != null && objects[i].unitId != -1) {
				objects[i].releaseResources();
			}
		}
		objects = new Unit[0];
		layers.clear();
		movers.removeAllElements();
		TaskData.markers.removeAllElements();
		activeMission = null;
		cutsceneRunning = false;
	}

	/** Opens the field's HUD page over the map. */
	public void showHud() {
		if (!panel.hasPage("/data/ui/world.ui")) {
			panel.openPage("/data/ui/world.ui", 257, view);
		}
		hud = panel.getPage("/data/ui/world.ui");
	}

	public void setHudVisible(boolean visible) {
		if (visible) {
			showHud();
		} else if (hud != null) {
			panel.removePage("/data/ui/world.ui");
			hud = null;
		}
	}

	/** Hides the HUD buttons (1, 6-8), leaving the page itself. */
	public void collapseHud() {
		if (hud != null) {
			hud.getNodeInfo(1).setVisible(false);
			for (int i = 6; i <= 8; i++) {
				hud.getNodeInfo(i).setVisible(false);
			}
		}
	}

	public void expandHud() {
		if (hud != null) {
			hud.getNodeInfo(1).setVisible(true);
			for (int i = 6; i <= 8; i++) {
				hud.getNodeInfo(i).setVisible(true);
			}
		}
	}

	public void setUnitValue(short unitId, int slot, byte value, boolean persist) {
		if (persist && unitId >= 0 && unitId < objects.length) {
			// Nothing is written unless persist is set and the id is inside the current room's
			// units.
			savedStates[roomIndex(mapId, areaId)][slot * objects.length + unitId] = value;
		}
	}

	public void setUnitCoordinate(short unitId, int axis, int value) {
		if (unitId >= 0 && unitId < objects.length) {
			savedCoords[roomIndex(mapId, areaId)][axis * objects.length + unitId] = (short) value;
		}
	}

	public boolean isUnitSelected(short unitId) {
		return activeMission != null && activeMission.target instanceof Unit && ((Unit) activeMission.target).unitId == unitId;
	}

	public Unit getFocusedUnit() {
		return focusedIndex >= 0 && focusedIndex < objects.length ? objects[focusedIndex] : null;
	}

	/** 2: the party left the mission's unit (its marker hides); 3: the mission is dropped. */
	public void setMissionState(int state) {
		missionState = state;
		if (activeMission != null) {
			activeMission.disable();
			if (state == 3) {
				activeMission = null;
			}
		}
	}

	/** Plays marker animation kind over the unit; kind 13 is the interaction bubble. */
	public void spawnEffect(byte kind, int x, int y, Unit unit) {
		for (int i = 0; i < TaskData.markers.size(); i++) {
			Actor m = (Actor) TaskData.markers.elementAt(i);
			// Each unit has at most one marker. A later effect reuses and moves it.
			if (m.target == unit) {
				m.setPosition(x, y);
				m.setAnimation(kind, (byte) -1, true);
				m.enable();
				// Kind 13 sets the indicator to 0, so the action key acts on the focused unit.
				indicator = kind == 13 ? 0 : indicator;
				return;
			}
		}
		Actor marker = new Actor();
		marker.loadMotion(259, false);
		marker.reset();
		marker.setAnimation(kind, (byte) -1, true);
		marker.setPosition(x, y);
		marker.setTarget(unit);
		marker.layer = 2;
		marker.enable();
		TaskData.markers.addElement(marker);
		layers.addSprite(marker);
		if (kind == 13) {
			indicator = 0;
		}
	}

	/** A touched trigger object shows its text once; its order 1 marks it as used. */
	public void triggerEvent(short index) {
		Unit u = objects[index];
		// Acts only on an unused trigger (order 0) and only while no dialog is showing.
		if (u.currentOrder == 0 && !DialogText.active) {
			short text = Layout.getInstance().objectTexts[index];
			if (text != 0) {
				dialog.start((byte) 0, getMessage(text), 0);
			}
			u.currentOrder = 1;
			// Persisting order 1 keeps the trigger used after the room is left and entered again.
			setUnitValue(u.unitId, 0, (byte) 1, true);
		}
	}

	public void setIndicator(int value) {
		indicator = value;
	}

	/** Wild creatures can appear: the room has some, and they are not paused or switched off. */
	public boolean canEncounter() {
		short[][] wild = Layout.getInstance().encounters;
		return !encountersPaused && MenuScene.encounter && wild != null && wild.length > 0;
	}

	public void setPaused(boolean paused) {
		encountersPaused = paused;
	}

	public boolean isCutsceneRunning() {
		return cutsceneRunning;
	}

	/** The focused unit talks: its text is typed into the dialog box. */
	public void onCutsceneStart() {
		Unit u = getFocusedUnit();
		if (u == null) {
			return;
		}
		short text = Layout.getInstance().objectTexts[focusedIndex];
		if (text != 0) {
			// The unit turns to face the party. Headings are 0 to 3, so party heading 1 gives 3.
			u.setHeading((byte) ((party.heading + 2) % 4));
			dialog.start((byte) 0, getMessage(text), 0);
			cutsceneRunning = true;
		}
	}

	public void renderBackground(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
		if (app.animation.GameData.tile != null) {
			layers.drawGrid(g);
		}
	}

	/** Opens the game menu over the field. */
	public void openGameMenu() {
		onStateChanged((byte) 6);
	}

	@Override
	public void update() {
		advanceKeyState();
		dialog.update();
		if (kind == 29) {
			EncounterScene crossing = EncounterScene.getInstance();
			crossing.update();
			if (crossing.finished) {
				crossing.leave();
				onStateChanged((byte) 0);
				// When the crossing ends, the field goes back to walking and state 9 loads the
				// destination room.
				Game.getInstance().changeState((byte) 9);
			}
			return;
		}
		// In any menu kind the PetMenu view takes the frame and the field stands still.
		if (kind != 0) {
			view.update();
			return;
		}
		if (DialogText.active) {
			if (isKeyJustPressed(196640) || consumeTap(0, 0, getScreenWidth(), getScreenHeight())) {
				dialog.advance();
			}
		} else if (Game.eventIndex < Game.pendingEvents.size()) {
			readEvent();
		} else {
			cutsceneRunning = false;
			readField();
		}
		// Reading the dialog or the field may have opened a menu. In that case the party and units
		// do not move this frame.
		if (kind != 0) {
			return;
		}
		// a tapped object the walk has reached (the party's target) is opened or used, once
		if (pendingIndex >= 0 && party.target == objects[pendingIndex]) {
			focusedIndex = pendingIndex;
			party.completeAction();
		} else {
			party.update();
		}
		countStep();
		for (int i = 0; i < objects.length; i++) {
			if (objects[i].unitId != -1) {
				objects[i].updateBehaviour();
			}
		}
		layers.update();
		// A battle starts only from the field state (10). Energy is refilled first, so it does not
		// trigger again on return.
		if (canEncounter() && party.isEnergyEmpty() && Game.getInstance().getState() == 10) {
			party.energy = party.computeEnergy();
			Game.getInstance().changeState((byte) 11);
		}
	}

	/**
	 * The next evolution queued by a level-up ({species, name text}, BattleCreature.checkEvolution):
	 * the party's pet of that species gets its evolve page, as from its settings. The queue empties
	 * once read.
	 */
	private void readEvent() {
		// The queue is cleared once its last entry is read, so eventIndex starts again from 0.
		int species = ((int[]) Game.pendingEvents.elementAt(Game.eventIndex++))[0];
		if (Game.eventIndex >= Game.pendingEvents.size()) {
			Game.pendingEvents.removeAllElements();
			Game.eventIndex = 0;
		}
		for (int i = 0; i < party.unitCount; i++) {
			if (party.units[i].getSpeciesId() == species) {
				openGameMenu();
				onStateChanged((byte) 7);
				view.petIndex = i;
				view.subMenu = 5;
				view.showEvolve();
				return;
			}
		}
	}

	/** An incubated egg (hatchBoost = steps it needs) counts each tile the party enters. */
	private void countStep() {
		// The tile key is (posY / 16) * 4096 + posX / 16. For example, (40, 70) gives 4 * 4096 + 2
		// = 16386.
		int tile = (party.posY >> 4) * 4096 + (party.posX >> 4);
		// Without an incubated egg the count is reset. With one, it stops at hatchBoost.
		if (hatchBoost == 0) {
			Game.hatchProgress = 0;
		} else if (tile != lastTile && lastTile != -1 && Game.hatchProgress < hatchBoost) {
			Game.hatchProgress++;
		}
		lastTile = tile;
	}

	/** The incubated egg has been walked enough steps to hatch. */
	public boolean canHatch() {
		return hatchBoost > 0 && Game.hatchProgress >= hatchBoost;
	}

	/** Keys and taps on the field: walk, act on the focused object, open the menus. */
	private void readField() {
		byte dir = -1;
		if (isKeyHeld(8448)) {
			dir = 0;
		} else if (isKeyHeld(32832)) {
			dir = 1;
		} else if (isKeyHeld(4100)) {
			dir = 2;
		} else if (isKeyHeld(16400)) {
			dir = 3;
		}
		// a key step that an object stops ends there (a push the check has begun goes on)
		if (party.actionState == 1 && party.path == null && !party.checkCollisions() && party.actionState == 1) {
			party.setState((byte) 0, party.heading);
		}
		if (dir >= 0) {
			// a step ends on the next tile's centre (Party.stepToward), the next one starts there
			if (party.actionState == 0 || party.actionState == 1 && (party.heading != dir || party.posX == party.destX && party.posY == party.destY)) {
				int x = party.posX;
				int y = party.posY;
				// Even directions move along y and odd directions along x. Direction 0 or 1 adds
				// +24 and 2 or 3 adds -8 from the tile's top. For posY 40 that gives 56 or 24.
				if (dir % 2 == 0) {
					y = y / 16 * 16 + (dir == 0 ? 24 : -8);
				} else {
					x = x / 16 * 16 + (dir == 1 ? 24 : -8);
				}
				party.path = null;
				pendingIndex = -1;
				party.destX = x;
				party.destY = y;
				// The path target is given both in pixels and in units of the party's frame size.
				party.setTarget(x, y, x / party.getAltFrame((byte) 0), y / party.getAltFrame((byte) 0));
				party.setHeading(dir);
				if (!party.tryEnterTile(dir)) {
					// a refused step turns the leader, who then faces what stands there
					party.setState((byte) 0, dir);
					focusedIndex = party.findInteraction();
				}
			}
		}
		if (view.checkKey(14)) {
			consumeTap(0, 0, getScreenWidth(), getScreenHeight());
			openGameMenu();
		} else if (view.checkKey(15)) {
			consumeTap(0, 0, getScreenWidth(), getScreenHeight());
			openGameMenu();
			onStateChanged((byte) 7);
		} else if (isKeyJustPressed(196640)) {
			Unit u = indicator == 0 ? getFocusedUnit() : null;
			// With no focused unit, the unit the party is headed for is used instead.
			if (u == null && party.target instanceof Unit) {
				u = (Unit) party.target;
			}
			if (u != null) {
				act(u);
			} else {
				openGameMenu();
			}
		} else if (isKeyJustPressed(2048)) {
			Game.getInstance().changeState((byte) 13);
		} else if (isKeyJustPressed(262144)) {
			view.openBodyShop();
			onStateChanged((byte) 14);
		} else if (pointerX >= 0 && consumeTap(0, 0, getScreenWidth(), getScreenHeight())) {
			Layout map = Layout.getInstance();
			// The tap is turned from screen to map coordinates by adding the map origin.
			int wx = pressedX + map.originX;
			int wy = pressedY + map.originY;
			pendingIndex = -1;
			for (int i = 0; i < objects.length; i++) {
				Unit u = objects[i];
				// A unit is hit when the tap is within 16 of it horizontally and within 24
				// vertically.
				if (u.unitId != -1 && u.isActive() && Math.abs(u.posX - wx) < 16 && Math.abs(u.posY - wy) < 24) {
					pendingIndex = i;
					party.setTarget(u);
					break;
				}
			}
			// The party walks to the tapped tile whether or not a unit was hit.
			party.path = new Vector();
			party.moveToTile(wx, wy);
		}
	}

	/** The party acts on the unit it faces: open a chest, talk, or use it. */
	void act(Unit u) {
		party.setTarget(u);
		if (u.behavior == 3) {
			party.interactWithChest();
		} else if (u.behavior == 0 && u.typeId == 1) {
			onCutsceneStart();
		} else if (u.behavior == 0 && u.typeId == 18) {
			// a service keeper: its row's column 11 is the menu kind it opens (1 town services,
			// 16 pet bank, 27 wharf store, 28 wharf), column 12 the wharf
			onStateChanged((byte) u.menuKind);
		} else {
			party.releaseFollowers();
		}
	}

	@Override
	public void onStateChanged(byte state) {
		// 29: the crossing the wharf page set up runs until its actor has left the screen.
		if (state == 29) {
			EncounterScene.getInstance().enter();
			EncounterScene.getInstance().onStateChanged((byte) 2);
		}
		// 33 goes back to the game menu from a page it led to: there it is the game menu, kind 6
		state = state == 33 ? 6 : state;
		// subKind keeps the kind being left.
		subKind = kind;
		kind = state;
		// Any kind other than walking pauses the dialog.
		DialogText.paused = state != 0;
		// the page of the new kind opens over the one its handler is about to remove
		switch (state) {
			case 0:
				panel.removePage("/data/ui/gamemenu.ui");
				showHud();
				break;
			case 1:
				view.showShopMenu();
				break;
			case 2:
			case 26:
				view.battleMode = (byte) (state == 2 ? 1 : 2);
				view.openShop(4, (byte) 0);
				break;
			case 32:
				view.battleMode = 3;
				view.openShop(3, (byte) 2);
				break;
			case 3:
				view.showShopBuy();
				break;
			case 6:
				if (!panel.hasPage("/data/ui/gamemenu.ui")) {
					panel.openPage("/data/ui/gamemenu.ui", 257, view);
				}
				break;
			case 7:
			case 17:
			case 19:
				// the new list has its first pet in focus (a Back to the game menu left petIndex on its row)
				view.petIndex = 0;
				view.refreshPartyList(0);
				break;
			case 8:
				view.openBag();
				break;
			case 9:
				view.showRecord();
				break;
			case 10:
				// the page opens on its Main tab (the game menu left petIndex on its row)
				view.petIndex = 0;
				view.showTaskMenu();
				break;
			case 11:
				view.openPetMap();
				break;
			case 12:
				view.showBadgeMenu();
				break;
			case 13:
				panel.openPage("/data/ui/gamesystem.ui", 257, view);
				break;
			case 4:
				view.showHelpScreen();
				break;
			case 30:
				view.openGameSystem();
				break;
			case 15:
				view.showPetState();
				break;
			case 16:
				view.showShop();
				break;
			case 24:
				view.openRideMenu();
				break;
			case 27:
				view.openWharfStore();
				break;
			case 31:
				view.openShopBuy();
				break;
			case 28:
				// Only reached with a focused unit, whose wharfIndex picks the row of
				// wharfDestinations.
				short wharf = getFocusedUnit().wharfIndex;
				// The last argument is 384 plus the room number. Room 12, for example, gives 396.
				view.showWharf((byte) wharf, view.wharfDestinations[wharf].length > 2 ? 1 : 0, 384 + roomIndex(mapId, areaId));
				break;
		}
	}

	@Override
	public void drawScene(Graphics g) {
		// During a crossing only the crossing is drawn, not the room.
		if (kind == 29) {
			EncounterScene.getInstance().drawScene(g);
			return;
		}
		renderBackground(g);
		layers.render(g);
		if (DialogText.active) {
			// Above the HUD's buttons; text without a colour code is black (DialogText's first colour)
			g.setColor(0xFFF8E0);
			g.fillRect(4, getScreenHeight() - 84, getScreenWidth() - 8, 52);
			g.setColor(0x404040);
			g.drawRect(4, getScreenHeight() - 84, getScreenWidth() - 8, 52);
			dialog.render(g);
		}
	}

	@Override
	public boolean enter() {
		enterRoom();
		return true;
	}

	@Override
	public void leave() {
		leaveRoom();
		// Removes the HUD page, so the next scene does not draw it.
		setHudVisible(false);
	}
}
