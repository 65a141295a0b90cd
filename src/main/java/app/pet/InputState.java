/*
 * Turns raw key and pointer events into per-frame bit-mask key state and a pending tap position,
 * and forwards every event to an optional delegate listener. Key events collect into pending
 * masks; advanceKeyState, run once per frame by a subclass, copies them into the held,
 * just-pressed and just-released masks that the query methods read.
 */
package app.pet;

public abstract class InputState implements InputListener {
	private InputListener listener;
	private int keyState;
	private int pressedKeys;
	private int releasedKeys;
	private int heldKeys;
	private int justPressedKeys;
	private int justReleasedKeys;
	protected boolean active;
	public int pointerX = -1;
	public int pointerY = -1;
	public int lastPressX = -1;
	public int lastPressY = -1;
	public int pressedY = 0;
	public int pressedX = 0;

	/**
	 * The old delegate is deactivated before the new one is activated, so only one is active at a
	 * time; passing null just detaches.
	 */
	protected final void setListener(InputListener inputListener) {
		if (this.listener != null) {
			this.listener.setActive(false);
			this.listener = null;
		}

		if (inputListener != null) {
			inputListener.setActive(true);
			this.listener = inputListener;
		}
	}

	@Override
	public void setActive(boolean active) {
		// Resetting first drops every key mask, so keys down at switch time aren't reported as
		// held afterwards.
		this.reset();
		this.active = active;
	}

	/**
	 * Bounds are inclusive: x=10, width=20 accepts 10 through 30. A hit copies the point into
	 * pressedX/pressedY and clears the pointer to -1, so one tap is consumed only once.
	 */
	public boolean consumeTap(int x, int y, int width, int height) {
		boolean hit = false;
		if (pointerX >= x && pointerX <= x + width && pointerY >= y
				&& pointerY <= y + height) {
			pressedY = pointerY;
			pressedX = pointerX;
			hit = true;
			pointerX = -1;
			pointerY = -1;
		}

		return hit;
	}

	@Override
	public void pointerPressed(int x, int y) {
		pointerX = x;
		pointerY = y;
		lastPressX = pointerX;
		lastPressY = pointerY;
		if (this.listener != null) {
			this.listener.pointerPressed(x, y);
		}

	}

	@Override
	public void pointerReleased(int x, int y) {
		// Release cancels any tap that consumeTap has not yet taken.
		pointerX = -1;
		pointerY = -1;
		lastPressX = -1;
		lastPressY = -1;
		if (this.listener != null) {
			this.listener.pointerReleased(x, y);
		}

	}

	// Maps device key codes to bit masks.
	public int keyToMask(int keyCode) {
		// An unknown code gives 0, which leaves all masks unchanged.
		int mask = 0;
		switch (keyCode) {
		case -1:
			mask = 4096;
			break;
		case -2:
			mask = 8192;
			break;
		case -3:
			mask = 16384;
			break;
		case -4:
			mask = 32768;
			break;
		case -5:
			mask = 65536;
			break;
		case 42:
			mask = 1024;
			break;
		case 35:
			mask = 2048;
			break;
		case 48:
			mask = 1;
			break;
		case 49:
			mask = 2;
			break;
		case 50:
			mask = 4;
			break;
		case 51:
			mask = 8;
			break;
		case 52:
			mask = 16;
			break;
		case 53:
			mask = 32;
			break;
		case 54:
			mask = 64;
			break;
		case 55:
			mask = 128;
			break;
		case 56:
			mask = 256;
			break;
		case 57:
			mask = 512;
			break;
		// Each of these two bits is shared by two codes.
		case -6:
		case -21:
			mask = 131072;
			break;
		case -7:
		case -22:
			mask = 262144;
		}

		return mask;
	}

	public boolean isKeyJustPressed(int mask) {
		return (this.justPressedKeys & mask) != 0;
	}

	public boolean isKeyJustReleased(int mask) {
		return (this.justReleasedKeys & mask) != 0;
	}

	public boolean isKeyHeld(int mask) {
		return (this.heldKeys & mask) != 0;
	}

	@Override
	public void keyPressed(int keyCode) {
		int mask = this.keyToMask(keyCode);
		// The pending mask keeps a press even if the key is released before the next frame, so a
		// quick tap still counts as just pressed.
		this.pressedKeys |= mask;
		this.keyState |= mask;
		if (this.listener != null) {
			this.listener.keyPressed(keyCode);
		}

	}

	@Override
	public void keyReleased(int keyCode) {
		int mask = this.keyToMask(keyCode);
		this.releasedKeys |= mask;
		this.keyState &= ~mask;
		if (this.listener != null) {
			this.listener.keyReleased(keyCode);
		}

	}

	public void setJustPressedKeys(int keys) {
		this.justPressedKeys = keys;
	}

	@Override
	public void reset() {
		this.keyState = 0;
		this.pressedKeys = 0;
		this.releasedKeys = 0;
		this.heldKeys = 0;
		this.justPressedKeys = 0;
		this.justReleasedKeys = 0;
		if (this.listener != null) {
			this.listener.reset();
		}

	}

	/**
	 * Clearing the pending masks makes each press or release visible for exactly one frame.
	 */
	protected final void advanceKeyState() {
		this.heldKeys = this.keyState;
		this.justPressedKeys = this.pressedKeys;
		this.justReleasedKeys = this.releasedKeys;
		this.pressedKeys = 0;
		this.releasedKeys = 0;
	}
}
