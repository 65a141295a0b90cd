/*
 * Receives activation, pointer, key and reset events from an input source.
 */
package app.pet;

public interface InputListener {
	void setActive(boolean active);

	void pointerPressed(int x, int y);

	void pointerReleased(int x, int y);

	void keyPressed(int keyCode);

	void keyReleased(int keyCode);

	void reset();
}
