package emulator.core.device;

/**
 * The device's input method; the game reads keys through its canvas and asks nothing of it.
 */
public interface Renderer {
}
