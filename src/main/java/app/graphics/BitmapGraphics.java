/*
 * Implements the device Graphics interface on Android. It decodes images from resources, streams
 * or byte arrays into BitmapImage objects, builds images from ARGB pixel arrays, and reports a
 * screen size taken from Settings. Pixel arrays go through createImageFromPixels, which forces
 * opacity when alpha is off, and then through scaleBitmap. scaleBitmap picks a 2x, 3x or 4x
 * upscaler from the static scaleFactor, which every instance shares; loadStream and loadBytes
 * decode without upscaling. Clip changes from setClipRect are written into one reused Rect and
 * pushed to each registered ClipListener.
 */
package app.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import emulator.core.android.config.Settings;
import emulator.core.device.Graphics;
import emulator.core.device.ResourceLoader;
import emulator.core.ui.listener.ClipListener;

import app.ui.Image;
import host.bridge.ContextSource;

import scaler.Scaler2x;
import scaler.Scaler3x;
import scaler.Scaler4x;
import scaler.ScalerSetup;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class BitmapGraphics implements Graphics {

    /**
     * Logical screen width, set by computeSize; getWidth and getScaledWidth both return it
     * unchanged.
     */
    public int width;
    public int height;
    // Upscaling factor applied to loaded bitmaps (1 = no scaling).
    public static int scaleFactor = 1;
    /**
     * Raw list of ClipListener objects; null entries are skipped when notifying, and a listener
     * added twice is notified twice.
     */
    private ArrayList listeners = new ArrayList();
    private ResourceLoader loader;
    /**
     * Reused for every clip notification, so listeners receive the same Rect instance each time
     * and see it change on the next updateClip.
     */
    private Rect bounds = new Rect();

    @Override
    public int getHeight() {
        return this.height;
    }

    /**
     * The loader is kept for loadImage. The size is computed at once from Settings, so Settings
     * must be configured before construction.
     */
    public BitmapGraphics(ResourceLoader loader, int width, int height) {
        this.loader = loader;
        this.computeSize(width, height);
    }

    @Override
    public Image createImage(int width, int height, boolean alpha, int fillColor) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException();
        }
        return new PlaceholderImage(width, height, alpha, fillColor);
    }

    /**
     * Reads every source pixel into a row-major array. The scaler for the current factor then
     * writes an array factor-squared times larger, which becomes an ARGB_8888 bitmap factor times
     * wider and taller. Example: a 10x8 bitmap at factor 3 yields 720 ints and a 30x24 bitmap
     * stored with scale 3, so BitmapImage still reports 10x8. Any factor other than 2, 3 or 4
     * wraps the original bitmap at scale 1.
     */
    public Image scaleBitmap(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BitmapImage bitmapImage = null;
        switch (BitmapGraphics.scaleFactor) {
            case 2: {
                // ScalerSetup.init runs before every upscale, not once per instance.
                ScalerSetup.init();
                int[] scaled = new int[bitmap.getWidth() * bitmap.getHeight() * 4];
                Scaler2x.scale(pixels, scaled, bitmap.getWidth(), bitmap.getHeight());
                Bitmap scaledBitmap = Bitmap.createBitmap(scaled, bitmap.getWidth() * 2, bitmap.getHeight() * 2, Bitmap.Config.ARGB_8888);
                bitmapImage = new BitmapImage(scaledBitmap, 2);
                break;
            }
            case 3: {
                int[] scaled = new int[bitmap.getWidth() * bitmap.getHeight() * 9];
                ScalerSetup.init();
                Scaler3x.scale(pixels, scaled, bitmap.getWidth(), bitmap.getHeight());
                Bitmap scaledBitmap = Bitmap.createBitmap(scaled, bitmap.getWidth() * 3, bitmap.getHeight() * 3, Bitmap.Config.ARGB_8888);
                bitmapImage = new BitmapImage(scaledBitmap, 3);
                break;
            }
            case 4: {
                int[] scaled = new int[bitmap.getWidth() * bitmap.getHeight() * 16];
                ScalerSetup.init();
                Scaler4x.scale(pixels, scaled, bitmap.getWidth(), bitmap.getHeight());
                Bitmap scaledBitmap = Bitmap.createBitmap(scaled, bitmap.getWidth() * 4, bitmap.getHeight() * 4, Bitmap.Config.ARGB_8888);
                bitmapImage = new BitmapImage(scaledBitmap, 4);
                break;
            }
            default: {
                bitmapImage = new BitmapImage(bitmap);
            }
        }
        return bitmapImage;
    }

    /**
     * The decoded bitmap is wrapped at scale 1, with no upscaling.
     */
    public Image loadStream(InputStream inputStream) {
        return new BitmapImage(BitmapFactory.decodeStream(inputStream));
    }

    @Override
    public Image loadImage(String name) throws IOException {
        Object object;
        Object object2 = ContextSource.current();
        object = object2 == null ? this : object2;
        object2 = this.loader.getResourceAsStream(object.getClass(), name);
        if (object2 != null) {
            try (InputStream inputStream = (InputStream)object2) {
                return this.loadStream(inputStream);
            }
        }
        throw new IOException(name + " could not be found.");
    }

    @Override
    public Image loadBytes(byte[] data, int offset, int length) {
        return new BitmapImage(BitmapFactory.decodeByteArray(data, offset, length));
    }

    @Override
    public Image createImageFromPixels(int[] argb, int width, int height, boolean alpha) {
        if (argb == null) {
            return new PlaceholderImage(width, height, alpha, 0);
        }
        if (width <= 0) throw new IllegalArgumentException();
        if (height <= 0) {
            throw new IllegalArgumentException();
        }
        if (!alpha) {
            // Without alpha processing every pixel is made fully opaque.
            int i;
            int[] opaque = new int[argb.length];
            for (i = 0; i < argb.length; ++i) {
                // Example: 0x00123456 becomes 0xFF123456; the color bits are kept and alpha is set
                // to 255. Writing into a new array leaves the caller's array unchanged.
                opaque[i] = 0xFF000000 | argb[i] & 0xFFFFFF;
            }
            argb = opaque;
        }
        return this.scaleBitmap(Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888));
    }

    /**
     * With fixed size on, the arguments are ignored. Otherwise the Settings screen fractions scale
     * them and the result is truncated: width 480 with screenLeft 0.25 and screenRight 0.75 gives
     * 240.
     */
    public void computeSize(int width, int height) {
        if (Settings.fixedSize) {
            this.width = Settings.fixedWidth;
            this.height = Settings.fixedHeight;
            return;
        } else {
            this.width = (int)(width * (Settings.screenRight - Settings.screenLeft));
            this.height = (int)(height * (Settings.screenBottom - Settings.screenTop));
        }
    }

    @Override
    public void setClipRect(int x, int y, int width, int height) {
        this.updateClip(x, y, width, height);
    }

    public void addClipListener(ClipListener clipListener) {
        this.listeners.add(clipListener);
    }

    @Override
    public void setSmoothing(boolean smoothing) {
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    /**
     * Turns x, y, width, height into edges, so (10, 20, 30, 40) gives right 40 and bottom 60.
     * Listeners are then notified in the order they were added.
     */
    public void updateClip(int x, int y, int width, int height) {
        this.bounds.left = x;
        this.bounds.top = y;
        this.bounds.right = x + width;
        this.bounds.bottom = y + height;
        for (int i = 0; i < this.listeners.size(); ++i) {
            ClipListener clipListener = (ClipListener)this.listeners.get(i);
            if (clipListener == null) continue;
            clipListener.onClipChanged(this.bounds);
        }
    }

    public void removeClipListener(ClipListener clipListener) {
        this.listeners.remove(clipListener);
    }

    @Override
    public void setDithering(boolean dithering) {
    }

    @Override
    public int getScaledHeight() {
        return height;
    }

    @Override
    public int getScaledWidth() {
        return width;
    }

}
