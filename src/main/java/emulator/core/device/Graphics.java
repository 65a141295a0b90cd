package emulator.core.device;

import app.ui.Image;

/**
 * The device display: its size, the images it makes and the repaint requests it passes on.
 */
public interface Graphics {
    int getWidth();

    int getHeight();

    int getScaledWidth();

    int getScaledHeight();

    /**
     * Image.createImage(width, height) passes no alpha and an opaque white fill.
     */
    Image createImage(int width, int height, boolean alpha, int fillColor);

    Image loadImage(String name) throws java.io.IOException;

    Image loadBytes(byte[] data, int offset, int length);

    Image createImageFromPixels(int[] argb, int width, int height, boolean alpha);

    /**
     * BaseCanvas.flushRepaints calls this with the whole screen to have it painted again.
     */
    void setClipRect(int x, int y, int width, int height);

    void setSmoothing(boolean smoothing);

    void setDithering(boolean dithering);
}
