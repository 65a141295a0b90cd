package app.lifecycle;

import host.bridge.ContextBridge;
import host.bridge.ContextHandle;
import host.bridge.ContextSource;

/**
 * Forwards host lifecycle callbacks to the midlet it was built with.
 */
class MidletBridge extends ContextBridge {
	@Override
	public void startApp() {
		ContextSource.beforeResume(midlet);
		midlet.startApp();
	}

	/**
	 * The handle is released and cleared before the context is released, so a second destroyApp finds
	 * no handle and skips that step.
	 */
	@Override
	public void destroyApp(boolean unconditional) {
		// the midlet's own callback is skipped once it has finished itself
		if (!MidletBase.isDestroyed(midlet)) {
			midlet.destroyApp(unconditional);
		}

		ContextHandle handle = getHandle();
		if (handle != null) {
			handle.release();
			setHandle(null);
		}

		ContextSource.releaseContext(ContextSource.getContext(midlet));
	}

	@Override
	public void pauseApp() {
		midlet.pauseApp();
	}

	/**
	 * Clears the destroyed flag so the midlet's destroyApp runs until notifyDestroyed() is called.
	 */
	public MidletBridge(MidletBase midlet) {
		super(midlet);
		MidletBase.setDestroyed(midlet, false);
	}
}
