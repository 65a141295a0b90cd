package game;

import app.lifecycle.MidletBase;
import app.ui.UiRoot;

public class GameMIDLet extends MidletBase {
	private UiRoot display;
	private GameView menu;
	public static GameMIDLet instance;

	/**
	 * Drops the menu and requests a collection; an unconditional destroyApp also calls notifyDestroyed().
	 */
	@Override
	public void destroyApp(boolean unconditional) {
		menu = null;
		System.gc();
		if (unconditional) {
			notifyDestroyed();
		}
	}

	/**
	 * The static instance is set first, so GameView.createInstance can already reach it.
	 */
	public GameMIDLet() {
		instance = this;
		display = UiRoot.attach(this);
		menu = GameView.createInstance(this);
		display.setScreen(menu);
	}

	@Override
	public void startApp() {
	}

	@Override
	public void pauseApp() {
	}
}
