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
	private boolean paused2 = false;
	private int cameraY;
	private int cameraX;
	private Actor navigator;
	private SceneLayers renderer = null;
	private Layout dataModel = null;
	private Hero sceneRenderer = null;

	/**
	 * Lazy singleton; onEnter clears it, so the next call builds a new scene.
	 */
	public static EncounterScene getInstance() {
		if (instance == null) {
			instance = new EncounterScene();
		}

		return instance;
	}

	/**
	 * Pausing clears finished, so a run that is paused again starts fresh.
	 */
	public void pause() {
		finished = false;
		paused2 = true;
	}

	public void resume() {
		paused2 = false;
	}

	/**
	 * Steps only while paused2 is set; phase 0 ends when the actor passes below the screen, and
	 * phase 2 ends when it rises above the map top.
	 */
	@Override
	public void clear() {
		if (paused2) {
			switch (phase) {
				case 0: {
					navigator.advance(navigator.getFrame((byte) 0));
					if (navigator.posY - dataModel.originY > getScreenHeight()) {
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
					if (navigator.posY - dataModel.originY < 0) {
						finished = true;
					}
				}
			}

			renderer.update();
		}
	}

	public void setPhase(byte newPhase) {
		phase = newPhase;
		navigator.setHeading(newPhase);
		// The x value is the same in every phase: half the screen width minus the map start x.
		short x = (short) ((getScreenWidth() >> 1) - cameraY);
		short y;
		switch (newPhase) {
			case 0:
				x = (short) ((getScreenWidth() >> 1) - cameraY);
				y = 10;
				break;

			case 2:
				x = (short) ((getScreenWidth() >> 1) - cameraY);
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
				pause();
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
		dataModel.canvas.setColor(2996676);
		// Clears the buffer to the sea colour; the image width is used for both sides.
		dataModel.canvas.fillRect(0, 0, dataModel.image.getWidth(), dataModel.image.getWidth());
		renderer.render(dataModel.canvas);
		g.drawImage(dataModel.image, cameraY, cameraX, 20);
	}

	/**
	 * The map must be loaded and cameraY set before setPhase, which reads cameraY.
	 */
	@Override
	public boolean copy() {
		dataModel.loadMap(101);
		renderer.setMap(dataModel);
		cameraY = dataModel.startX;
		cameraX = dataModel.startY;
		navigator.frames = new short[3];
		navigator.setFrame((byte) 0, (short) 5);
		navigator.loadMotion(343, false);
		setPhase(phase);
		navigator.enable();
		renderer.addSprite(navigator);
		sceneRenderer.followTarget(navigator, getScreenWidth(), getScreenHeight(), true);
		renderer.setFocus(sceneRenderer);
		renderer.update();
		return true;
	}

	@Override
	public void onEnter() {
		// Clears every field and the singleton; calling update or draw after this fails with null
		// fields.
		navigator = null;
		renderer = null;
		instance = null;
		dataModel = null;
		sceneRenderer = null;
	}

	public EncounterScene() {
		sceneRenderer = new Hero();
		dataModel = new Layout();
		renderer = new SceneLayers();
		navigator = new Actor();
	}

}
