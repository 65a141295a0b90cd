/*
 * Wraps an Android Bitmap as an Image that may be stored upscaled, reporting width and height
 * divided by the scale so callers always see logical size. getRGB checks the area, scan length and
 * destination array range before copying pixels, and reads from a logical-size copy when the
 * bitmap is upscaled.
 */
package app.graphics;

import android.graphics.Bitmap;

import app.ui.Image;

import java.util.HashMap;

public class BitmapImage extends Image {
    private Bitmap bitmap;
    // The bitmap is stored upscaled by this factor; sizes are reported unscaled.
    public int scale = 1;
    private HashMap extras = new HashMap();

    public BitmapImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Used for upscaled bitmaps; scale must be at least 1, because getWidth and getHeight divide
     * by it.
     */
    public BitmapImage(Bitmap bitmap, int scale) {
        this.bitmap = bitmap;
        this.scale = scale;
    }

    @Override
    public void getRGB(int[] argb, int offset, int scanLength, int x, int y, int width, int height) {
        int absScanLength = scanLength >= 0 ? scanLength : -scanLength;
        if (width > 0) {
            if (height <= 0) return;
            // The area is checked against logical size; an upscaled bitmap is read at that size.
            if (x < 0 || y < 0 || x + width > this.getWidth() || y + height > this.getHeight()) {
                throw new IllegalArgumentException("Specified area exceeds bounds of image");
            }
            if (absScanLength < width) {
                throw new IllegalArgumentException("abs value of scanlength is less than width");
            }
            if (argb == null) {
                throw new NullPointerException("null rgbData");
            }
            if (offset < 0 || offset + width > argb.length) {
                throw new ArrayIndexOutOfBoundsException();
            }
            if (scanLength < 0) {
                if ((height - 1) * scanLength + offset < 0) {
                    throw new ArrayIndexOutOfBoundsException();
                }
            } else if ((height - 1) * scanLength + offset + width > argb.length) {
                throw new ArrayIndexOutOfBoundsException();
            }
            Bitmap source = this.scale == 1 ? this.bitmap
                    : Bitmap.createScaledBitmap(this.bitmap, this.getWidth(), this.getHeight(), false);
            source.getPixels(argb, offset, scanLength, x, y, width, height);
        } else return;
    }

    @Override
    public int getHeight() {
        // Integer division truncates: a 31-pixel-tall bitmap at scale 2 reports 15.
        return this.bitmap.getHeight() / this.scale;
    }

    @Override
    public int getWidth() {
        return this.bitmap.getWidth() / this.scale;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }
}
