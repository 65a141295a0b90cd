package game;

import app.animation.Hero;
import app.animation.Layout;
import app.media.Actor;
import app.media.Display;
import app.media.SceneLayers;
import app.pet.PurchaseScene;
import app.ui.Graphics;

public class EncounterScene extends PurchaseScene {
	private static EncounterScene instance = null;
	private byte phase = 0;
	public boolean finished = false;
	private boolean running = false;
	private int mapX;
	private int mapY;
	private Actor navigator;
	private SceneLayers layers = null;
	private Layout map = null;
	private Hero focus = null;

	/**
	 * Lazy singleton; leave clears it, so the next call builds a new scene.
	 */
	public static EncounterScene getInstance() {
		if (instance == null) {
			instance = new EncounterScene();
		}

		return instance;
	}

	/**
	 * Starting clears finished, so a run that is started again starts fresh.
	 */
	public void start() {
		finished = false;
		running = true;
	}

	public void stop() {
		running = false;
	}

	/**
	 * Steps only while running is set; phase 0 ends when the actor passes below the screen, and
	 * phase 2 ends when it rises above the map top.
	 */
	@Override
	public void update() {
		if (running) {
			switch (phase) {
				case 0: {
					navigator.advance(navigator.getFrame((byte) 0));
					if (navigator.posY - map.originY > getScreenHeight()) {
						finished = true;
					}
					break;
				}

				case 1:
				default: {
					break;
				}

				case 2: {
					navigator.advance(navigator.getFrame((byte) 0));
					if (navigator.posY - map.originY < 0) {
						finished = true;
					}
				}
			}

			layers.update();
		}
	}

	public void setPhase(byte newPhase) {
		phase = newPhase;
		navigator.setHeading(newPhase);
		// The x value is the same in every phase: half the screen width minus the map start x.
		short x = (short) ((getScreenWidth() >> 1) - mapX);
		short y;
		switch (newPhase) {
			case 0:
				x = (short) ((getScreenWidth() >> 1) - mapX);
				y = 10;
				break;

			case 2:
				x = (short) ((getScreenWidth() >> 1) - mapX);
				// In phase 2 the actor starts 10 pixels above the bottom edge, so it can move up
				// and off.
				y = (short) (getScreenHeight() - 10);
				break;

			default:
				y = 0;
				break;
		}

		navigator.setPosition(x, y);
		navigator.setAnimation(newPhase, (byte) -1, false);
	}

	@Override
	public void onStateChanged(byte state) {
		// The old kind is kept in subKind before the new state is stored.
		subKind = kind;
		switch (state) {
			case 2: {
				start();
				break;
			}

			case 3: {
				finished = false;
				Display.getInstance().setTextId(0, 12);
				Display.getInstance().show(5, 1, getScreenWidth(), 30, 30);
				break;
			}

			case 1: {
				Display.getInstance().setTextId(0, 13);
				Display.getInstance().show(5, 1, getScreenWidth(), 30, 30);
				break;
			}

			default: {
				break;
			}
		}
		kind = state;
	}

	@Override
	public void drawScene(Graphics g) {
		map.canvas.setColor(2996676);
		// Clears the buffer to the sea colour; the image width is used for both sides.
		map.canvas.fillRect(0, 0, map.image.getWidth(), map.image.getWidth());
		layers.render(map.canvas);
		g.drawImage(map.image, mapX, mapY, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * The map must be loaded and mapX set before setPhase, which reads mapX.
	 */
	@Override
	public boolean enter() {
		map.loadMap(101);
		layers.setMap(map);
		mapX = map.startX;
		mapY = map.startY;
		navigator.frames = new short[3];
		navigator.setFrame((byte) 0, (short) 5);
		navigator.loadMotion(343, false);
		setPhase(phase);
		navigator.enable();
		layers.addSprite(navigator);
		focus.followTarget(navigator, getScreenWidth(), getScreenHeight(), true);
		layers.setFocus(focus);
		layers.update();
		return true;
	}

	@Override
	public void leave() {
		// Clears every field and the singleton; calling update or draw after this fails with null
		// fields.
		navigator = null;
		layers = null;
		instance = null;
		map = null;
		focus = null;
	}

	public EncounterScene() {
		focus = new Hero();
		map = new Layout();
		layers = new SceneLayers();
		navigator = new Actor();
	}

}
