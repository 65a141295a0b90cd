package app.lifecycle;

import app.ui.UiRoot;
import host.bridge.ContextSource;

public abstract class MidletBase {
	private boolean running;

	/**
	 * Package-private so only the bridge in this package can read the flag that start() sets.
	 */
	static boolean isRunning(MidletBase midlet) {
		return midlet.running;
	}

	/**
	 * Returns the value it stores, so a caller can set and test the flag in one expression.
	 */
	static boolean setRunning(MidletBase midlet, boolean value) {
		midlet.running = value;
		return value;
	}

	public final String translate(String key) {
		return ContextSource.getProperty(key);
	}

	protected abstract void onResume();

	protected abstract void onPause(boolean unconditional);

	protected abstract void onStart();

	/**
	 * Sets running before asking the host to finish, so a later onPause from the bridge skips the
	 * midlet's own callback.
	 */
	public final void start() {
		running = true;
		ContextSource.finish();
	}

	/**
	 * The bridge is installed before UiRoot.attach, so host callbacks can reach this midlet before
	 * the UI is attached.
	 */
	protected MidletBase() {
		ContextSource.setBridge(new MidletBridge(this));
		UiRoot.attach(this);
	}
}
