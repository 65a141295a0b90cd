package emulator.core.device.view;

/**
 * The device's UI factory; the game draws everything itself and asks nothing of it.
 */
public interface Viewport {
}
