package app.lifecycle;

import app.ui.UiRoot;
import host.bridge.ContextSource;

public abstract class MidletBase {
	private boolean destroyed;

	/**
	 * Package-private so only the bridge in this package can read the flag that notifyDestroyed() sets.
	 */
	static boolean isDestroyed(MidletBase midlet) {
		return midlet.destroyed;
	}

	/**
	 * Returns the value it stores, so a caller can set and test the flag in one expression.
	 */
	static boolean setDestroyed(MidletBase midlet, boolean value) {
		midlet.destroyed = value;
		return value;
	}

	public final String getAppProperty(String key) {
		return ContextSource.getProperty(key);
	}

	protected abstract void startApp();

	protected abstract void destroyApp(boolean unconditional);

	protected abstract void pauseApp();

	/**
	 * Sets destroyed before asking the host to finish, so a later destroyApp from the bridge skips the
	 * midlet's own callback.
	 */
	public final void notifyDestroyed() {
		destroyed = true;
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
