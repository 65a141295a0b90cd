/*
 * A mutable Image backed by its own ARGB_8888 Android bitmap, filled with one colour when built.
 * getGraphics creates one CanvasPainter over that bitmap on first call and returns the same one
 * afterwards, so all callers share it.
 */
package app.graphics;

import android.graphics.Bitmap;

import app.ui.Graphics;
import app.ui.Image;

/**
 * A mutable image: a bitmap of its own, filled with one colour at first, that can be drawn on.
 */
public class PlaceholderImage extends Image {
    private Bitmap bitmap;
    private CanvasPainter painter;

    public PlaceholderImage(int width, int height, boolean alpha, int fillColor) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Without alpha, the fill's alpha byte is forced to 0xFF so the image starts opaque:
        // 0x00123456 becomes 0xFF123456.
        bitmap.eraseColor(alpha ? fillColor : fillColor | 0xFF000000);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public boolean isMutable() {
        return true;
    }

    @Override
    public Graphics getGraphics() {
        if (painter == null) {
            painter = new CanvasPainter(bitmap);
        }
        return painter;
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void getRGB(int[] argb, int offset, int scanLength, int x, int y, int width, int height) {
        bitmap.getPixels(argb, offset, scanLength, x, y, width, height);
    }
}
