package app.graphics;

import android.graphics.Bitmap;

import app.ui.Image;

import java.util.HashMap;

/**
 * An image whose bitmap may be stored upscaled; all sizes and bounds checks use logical pixels.
 */
public class BitmapImage extends Image {
    private Bitmap bitmap;
    // The bitmap is stored upscaled by this factor; sizes are reported unscaled.
    public int scale = 1;
    private HashMap extras = new HashMap();

    public BitmapImage(Bitmap bitmap2) {
        this.bitmap = bitmap2;
    }

    public BitmapImage(Bitmap bitmap2, int n) {
        this.bitmap = bitmap2;
        this.scale = n;
    }

    @Override
    public void getRGB(int[] arrn, int n, int n2, int n3, int n4, int n5, int n6) {
        // A negative scan length walks rows upward, so its bounds check runs against offset 0
        // instead of the array length.
        int n7 = n2 >= 0 ? n2 : -n2;
        if (n5 > 0) {
            if (n6 <= 0) return;
            // The area is checked against logical size; an upscaled bitmap is read at that size.
            if (n3 < 0 || n4 < 0 || n3 + n5 > this.getWidth() || n4 + n6 > this.getHeight()) {
                throw new IllegalArgumentException("Specified area exceeds bounds of image");
            }
            if (n7 < n5) {
                throw new IllegalArgumentException("abs value of scanlength is less than width");
            }
            if (arrn == null) {
                throw new NullPointerException("null rgbData");
            }
            if (n < 0 || n + n5 > arrn.length) {
                throw new ArrayIndexOutOfBoundsException();
            }
            if (n2 < 0) {
                if ((n6 - 1) * n2 + n < 0) {
                    throw new ArrayIndexOutOfBoundsException();
                }
            } else if ((n6 - 1) * n2 + n + n5 > arrn.length) {
                throw new ArrayIndexOutOfBoundsException();
            }
            Bitmap source = this.scale == 1 ? this.bitmap
                    : Bitmap.createScaledBitmap(this.bitmap, this.getWidth(), this.getHeight(), false);
            source.getPixels(arrn, n, n2, n3, n4, n5, n6);
        } else return;
    }

    @Override
    public int getHeight() {
        // Integer division truncates; for example 31 pixels at scale 2 reports 15.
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
