/*
 * Debug console scene driven by kind: 0 is the main menu, 1 picks a scene, room and encounter
 * flag, and 2 picks a pet. update reads one frame of key input and changes the indices, and
 * drawScene paints the same indices over the top 100 pixels. onStateChanged switches kind and, on
 * entering 1, copies the session's map and area into the indices. Confirming in mode 1 writes them
 * back, sets a spawn point and asks Game to change state.
 */
package game;

import app.animation.GameData;
import app.pet.PurchaseScene;
import app.ui.Graphics;

public class MenuScene extends PurchaseScene {
	/**
	 * Lazy singleton; leave does nothing, so the same console and its indices persist between
	 * visits.
	 */
	private static MenuScene instance = null;
	public static boolean encounter = true;
	public StringBuffer buffer;

	public Game2 session = Game2.getInstance();
	private ArenaMenu arena = ArenaMenu.getInstance();
	private String[] mainMenuItems = { "1: Scene control", "2: Pet control" };
	private String[] subMenuItems = { "Select Scene", "Select room", "Encounter debugging" };
	/**
	 * Room count for each of the 12 scenes, matching the 12 names and 12 spawn pairs; it bounds
	 * roomIndex.
	 */
	private int[] roomCounts = { 2, 7, 8, 8, 13, 7, 2, 13, 7, 8, 15, 29 };
	/**
	 * Running sum of roomCounts (scene 3 starts at 2+7+8 = 17), so offset plus roomIndex gives a
	 * distinct room number across all scenes.
	 */
	private int[] sceneOffsets = { 0, 2, 9, 17, 25, 38, 45, 47, 60, 67, 75, 90 };
	public byte cursor = 0;
	public byte menuIndex = 0;
	public byte sceneIndex = 0;
	public byte roomIndex = 0;
	public byte petIndex = 0;

	/**
	 * One x, y pair per scene, read at sceneIndex*2 and sceneIndex*2+1.
	 */
	private short[] spawnCoords = { 0, 0, 198, 198, 151, 55, 80, 63, 118, 118, 118, 132, 112, 174, 160, 368, 136, 136,
			230, 245, 167, 135, 168, 198 };
	private String[] sceneNames = { "CG scenes", "Village", "Green Lake", "Rough wood", "Clay", "Blackstone",
			"Black Dragon Temple", "Heaven", "Ancient", "Gym center", "Animal Maze", "Indoor" };

	public static MenuScene getInstance() {
		if (MenuScene.instance == null) {
			MenuScene.instance = new MenuScene();
		}
		return MenuScene.instance;
	}

	@Override
	public void leave() {
	}

	@Override
	public void update() {
		if (this.active) {
			advanceKeyState();
			switch (kind) {

				case 2: {

					// Each handled key breaks out of the switch, so only the first matching key
					// acts in a frame. The pet index wraps: going down from 0 selects the last
					// pet, and going up past the last returns to 0.
					if (isKeyJustPressed(4100)) {
						petIndex--;
						if (petIndex < 0) {
							this.petIndex = (byte) (GameData.tables[0].length - 1);
						}
						break;
					}
					if (isKeyJustPressed(8448)) {
						petIndex++;
						if (petIndex > GameData.tables[0].length - 1) {
							this.petIndex = 0;
						}
						break;
					}

					if (isKeyJustPressed(196640)) {
						arena.reset();
						session.resetSession();
						Game.getInstance().changeState((byte) 12);
					}

				}
					break;

				case 0: {

					// There are no breaks here, so the cursor can move and the confirm key can act
					// in the same frame, using the new cursor.
					if (isKeyJustPressed(4100)) cursor = 0;
					if (isKeyJustPressed(8448)) cursor = 1;
					if (isKeyJustPressed(196640)) {
						switch (cursor) {
							case 1:
								// Cursor 1 opens pet control (kind 2). Cursor 0 opens scene
								// control (kind 1), which also loads the session's current map and
								// area.
								onStateChanged((byte) 2);
								break;
							case 0:
								onStateChanged((byte) 1);
								break;
						}

					}

				}
					break;

				case 1: {
					// sceneControl
					if (isKeyJustPressed(16400)) {
						// Switching sub-item restarts room selection at 0; menuIndex is clamped to
						// 0..2, not wrapped.
						this.roomIndex = 0;
						menuIndex--;
						if (menuIndex <= 0) {
							this.menuIndex = 0;
						}
						break;
					}
					if (isKeyJustPressed(32832)) {
						this.roomIndex = 0;
						menuIndex++;
						if (menuIndex > subMenuItems.length - 1) {
							this.menuIndex = (byte) (subMenuItems.length - 1);
						}
						break;
					}
					if (isKeyJustPressed(4100)) {
						// Acts on the selected sub-item: it decrements the scene or room, clamped
						// at 0, or flips the encounter flag.
						if (menuIndex == 0) {
							sceneIndex--;
							if (sceneIndex <= 0) {
								this.sceneIndex = 0;
							}
							break;
						}
						if (menuIndex == 1) {
							roomIndex--;
							if (roomIndex <= 0) {
								this.roomIndex = 0;
							}
							break;
						}
						if (menuIndex == 2) {
							encounter = encounter ? false : true;

						}
						break;
					}
					if (isKeyJustPressed(8448)) {
						if (menuIndex == 0) {
							sceneIndex++;
							// The scene index stops at the last entry, 11.
							if (sceneIndex >= roomCounts.length - 1) {
								this.sceneIndex = (byte) (roomCounts.length - 1);
							}
							break;
						}
						if (menuIndex == 1) {
							roomIndex++;
							// The room index stops at the scene's last room, for example 6 for
							// scene 1, which has 7 rooms.
							if (roomIndex >= roomCounts[sceneIndex] - 1) {
								this.roomIndex = (byte) (roomCounts[sceneIndex] - 1);
							}
							break;
						}
						if (menuIndex == 2) {
							encounter = encounter ? false : true;

						}
						break;
					}
					if (isKeyJustPressed(196640)) {
						// Confirm writes the choice back to the session, clears destinationMap,
						// stops this scene's input and requests a start.
						session.mapId = sceneIndex;
						session.areaId = roomIndex;
						Game2.getInstance().destinationMap = -1;
						Game2.startRequested = true;
						active = false;
						// The spawn point is rounded down to a multiple of Party frame 2. With a
						// step of 16, scene 2's pair (151, 55) becomes (144, 48).
						session.spawnX = (short) (spawnCoords[sceneIndex << 1]
								- spawnCoords[sceneIndex << 1] % Party.getInstance().getFrame((byte) 2));

						session.spawnY = (short) (spawnCoords[(sceneIndex << 1) + 1]
								- spawnCoords[(sceneIndex << 1) + 1] % Party.getInstance().getFrame((byte) 2));
						session.leaveRoom();
						Game.getInstance().changeState((byte) 9);

						break;
					}
					// Key 1024, or a tap in the top strip (0,0)-(640,10), switches Game to state
					// 10.
					if (isKeyJustPressed(1024)
							|| consumeTap(0, 0, 640, 10)) {
						Game.getInstance().changeState((byte) 10);
						break;
					}
				}
					break;

			}
		}
	}

	@Override
	public void onStateChanged(byte state) {
		// Keeps the previous kind in subKind before switching.
		subKind = kind;
		switch (state) {

			case 1:

				// Only scene control pulls in the session's position, so that mode opens on the
				// current map and area.
				this.sceneIndex = (byte) session.mapId;
				this.roomIndex = (byte) session.areaId;
				break;
		}

		kind = state;
	}

	@Override
	public void drawScene(Graphics g) {
		g.setColor(0xffffff);
		// Clears only the top 100 pixels to white before drawing the current mode.
		g.fillRect(0, 0, this.getScreenWidth(), 100);
		switch (kind) {

			case 0: {

				g.setColor(0xff0000);
				g.drawString("Console", getScreenWidth() >> 1, 10, Graphics.TOP | Graphics.HCENTER);

				g.setColor(0);
				for (int i = 0; i < mainMenuItems.length; i++) {
					if (cursor == i) {
						g.setColor(0xff0000);
					} else {
						g.setColor(0);
					}
					g.drawString(mainMenuItems[i], 10, i * 20 + 30, Graphics.TOP | Graphics.LEFT);

				}

			}
				break;

			case 1: {

				g.setColor(0xff0000);
				g.drawString(mainMenuItems[cursor], getScreenWidth() >> 1, 10, Graphics.TOP | Graphics.HCENTER);
				for (int i = 0; i < subMenuItems.length; i++) {
					if (menuIndex == i) {
						g.setColor(0xff0000);
					} else {
						g.setColor(0);
					}
					// Sub-items are laid out in a row, 80 pixels apart, starting at x=30.
					g.drawString(subMenuItems[i], i * 80 + 30, 30, Graphics.TOP | Graphics.LEFT);
				}

				g.setColor(0);
				g.drawString("Scenes: " + sceneIndex + "  " + sceneNames[sceneIndex], 10, 50,
						Graphics.TOP | Graphics.LEFT);
				// The room name message is sceneOffsets[scene] + 384 + room; scene 3, room 4 gives
				// 17 + 384 + 4 = 405.
				g.drawString("Room: " + roomIndex + "  "
								+ getMessage(sceneOffsets[sceneIndex] + 384
										+ roomIndex), 10,
						70, Graphics.TOP | Graphics.LEFT);
				if (encounter) {
					g.drawString("Encounter", 120, 70, Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawString("Can't encounter", 120, 70, Graphics.TOP | Graphics.LEFT);

				}

			}
				break;

			case 2: {
				g.setColor(0xff0000);
				g.drawString(mainMenuItems[1], getScreenWidth() >> 1, 10, Graphics.TOP | Graphics.HCENTER);
				// The pet name comes from the first column of the pet's row in table 0.
				g.drawString("Current pet:" + petIndex + " name: "
								+ getMessage(GameData.tables[0][petIndex][0]),
						getScreenWidth() >> 1, 30, Graphics.TOP | Graphics.HCENTER);
			}

				break;

		}
	}

	public MenuScene() {
	}

	@Override
	public boolean enter() {
		if (this.buffer == null) {
			this.buffer = new StringBuffer();
		}
		return true;
	}

}
