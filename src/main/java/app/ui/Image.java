/*
 * Makes images through the display of Platform's environment, and the static factories return
 * whatever it builds. The base type reports itself immutable and refuses a Graphics unless a
 * subclass overrides isMutable and getGraphics.
 */
package app.ui;

import emulator.core.device.Platform;

import java.io.IOException;

/**
 * An image made by the device display: loaded ones are immutable, blank ones can be drawn on.
 */
public abstract class Image {
    public static Image createImage(int width, int height) {
        // A blank image has no alpha and is filled with 0xFFFFFFFF.
        return display().createImage(width, height, false, 0xFFFFFFFF);
    }

    public static Image createImage(String name) throws IOException {
        return display().loadImage(name);
    }

    public static Image createRGBImage(int[] argb, int width, int height, boolean alpha) {
        return display().createImageFromPixels(argb, width, height, alpha);
    }

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void getRGB(int[] argb, int offset, int scanLength, int x, int y, int width, int height);

    public boolean isMutable() {
        return false;
    }

    public Graphics getGraphics() {
        throw new IllegalStateException("Image is immutable");
    }

    private static emulator.core.device.Graphics display() {
        return Platform.getEnvironment().getGraphics();
    }
}
