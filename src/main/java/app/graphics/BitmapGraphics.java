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

/**
 * Graphics backed by Android bitmaps; its size comes from the screen settings, and loaded images
 * are upscaled by scaleFactor.
 */
public class BitmapGraphics implements Graphics {

    public int width;
    public int height;
    // Upscaling factor applied to loaded bitmaps (1 = no scaling).
    public static int scaleFactor = 1;
    private ArrayList listeners = new ArrayList();
    private ResourceLoader loader;
    private Rect bounds = new Rect();

    @Override
    public int getHeight() {
        return this.height;
    }

    public BitmapGraphics(ResourceLoader loader, int n, int n2) {
        this.loader = loader;
        // Width and height are fixed here; later settings changes are not applied until
        // computeSize is called again.
        this.computeSize(n, n2);
    }

    @Override
    public Image createImage(int n, int n2, boolean bl, int n3) {
        if (n <= 0 || n2 <= 0) {
            throw new IllegalArgumentException();
        }
        return new PlaceholderImage(n, n2, bl, n3);
    }

    /**
     * Upscales by 2, 3 or 4; any other factor wraps the bitmap unscaled. For a 10x8 bitmap at
     * factor 3, the output holds 90x72 pixels and reports 10x8.
     */
    public Image scaleBitmap(Bitmap bitmap) {
        int[] arrn = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(arrn, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BitmapImage bitmapImage = null;
        switch (BitmapGraphics.scaleFactor) {
            case 2: {
                // The output has factor squared pixels for each source pixel, 4 here.
                ScalerSetup.init();
                int[] arrn2 = new int[bitmap.getWidth() * bitmap.getHeight() * 4];
                Scaler2x.scale(arrn, arrn2, bitmap.getWidth(), bitmap.getHeight());
                Bitmap bitmap2 = Bitmap.createBitmap((int[])arrn2, (int)(bitmap.getWidth() * 2), (int)(bitmap.getHeight() * 2), (Bitmap.Config)Bitmap.Config.ARGB_8888);
                bitmapImage = new BitmapImage(bitmap2, 2);
                break;
            }
            case 3: {
                int[] arrn3 = new int[bitmap.getWidth() * bitmap.getHeight() * 9];
                ScalerSetup.init();
                Scaler3x.scale(arrn, arrn3, bitmap.getWidth(), bitmap.getHeight());
                Bitmap bitmap3 = Bitmap.createBitmap((int[])arrn3, (int)(bitmap.getWidth() * 3), (int)(bitmap.getHeight() * 3), (Bitmap.Config)Bitmap.Config.ARGB_8888);
                bitmapImage = new BitmapImage(bitmap3, 3);
                break;
            }
            case 4: {
                int[] arrn4 = new int[bitmap.getWidth() * bitmap.getHeight() * 16];
                ScalerSetup.init();
                Scaler4x.scale(arrn, arrn4, bitmap.getWidth(), bitmap.getHeight());
                Bitmap bitmap4 = Bitmap.createBitmap((int[])arrn4, (int)(bitmap.getWidth() * 4), (int)(bitmap.getHeight() * 4), (Bitmap.Config)Bitmap.Config.ARGB_8888);
                bitmapImage = new BitmapImage(bitmap4, 4);
                break;
            }
            default: {
                bitmapImage = new BitmapImage(bitmap);
            }
        }
        return bitmapImage;
    }

    public Image loadStream(InputStream inputStream) {
        // Streamed images skip scaleBitmap, so they are never upscaled.
        return new BitmapImage(BitmapFactory.decodeStream((InputStream)inputStream));
    }

    @Override
    public Image loadImage(String string) throws IOException {
        Object object;
        Object object2 = ContextSource.current();
        // The class is taken from the context object when one exists and from this graphics
        // otherwise.
        object = object2 == null ? this : object2;
        object2 = this.loader.getResourceAsStream(object.getClass(), string);
        // A missing resource becomes an IOException naming the path.
        if (object2 != null) {
            try (InputStream inputStream = (InputStream)object2) {
                return this.loadStream(inputStream);
            }
        }
        throw new IOException(string + " could not be found.");
    }

    @Override
    public Image loadBytes(byte[] arrby, int n, int n2) {
        return new BitmapImage(BitmapFactory.decodeByteArray((byte[])arrby, (int)n, (int)n2));
    }

    @Override
    public Image createImageFromPixels(int[] arrn, int n, int n2, boolean bl) {
        Image image;
        // A null pixel array yields an empty image of the given size with color 0, before the size
        // checks run.
        if (arrn == null) {
            image = new PlaceholderImage(n, n2, bl, 0);
            return image;
        }
        if (n <= 0) throw new IllegalArgumentException();
        if (n2 <= 0) {
            throw new IllegalArgumentException();
        }
        if (!bl) {
            // Without alpha processing every pixel is made fully opaque.
            int n3;
            int[] arrn2 = new int[arrn.length];
            for (n3 = 0; n3 < arrn.length; ++n3) {
                // Keeps the RGB bits and forces alpha to 0xFF.
                arrn2[n3] = -16777216 | arrn[n3] & 16777215;
            }
            arrn = arrn2;
        }
        return this.scaleBitmap(Bitmap.createBitmap((int[])arrn, (int)n, (int)n2, (Bitmap.Config)Bitmap.Config.ARGB_8888));
    }

    public void computeSize(int n, int n2) {
        if (Settings.fixedSize) {
            this.width = Settings.fixedWidth;
            this.height = Settings.fixedHeight;
            return;
        } else {
            // Screen edges are fractions, so a 480 px input with edges 0.1 and 0.9 gives a width
            // of 384.
            this.width = (int)((float)n * (Settings.screenRight - Settings.screenLeft));
            this.height = (int)((float)n2 * (Settings.screenBottom - Settings.screenTop));
        }
    }

    @Override
    public void setClipRect(int n, int n2, int n3, int n4) {
        this.updateClip(n, n2, n3, n4);
    }

    public void addClipListener(ClipListener clipListener) {
        this.listeners.add(clipListener);
    }

    @Override
    public void setSmoothing(boolean bl) {
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    /**
     * Stores the clip as left, top, right and bottom, then notifies every listener that is not
     * null. All listeners share one Rect, which is reused on each call.
     */
    public void updateClip(int n, int n2, int n3, int n4) {
        this.bounds.left = n;
        this.bounds.top = n2;
        this.bounds.right = n + n3;
        this.bounds.bottom = n2 + n4;
        for (int i2 = 0; i2 < this.listeners.size(); ++i2) {
            ClipListener clipListener = (ClipListener)this.listeners.get(i2);
            if (clipListener == null) continue;
            clipListener.onClipChanged(this.bounds);
        }
    }

    public void removeClipListener(ClipListener clipListener) {
        this.listeners.remove(clipListener);
    }

    @Override
    public void setDithering(boolean bl) {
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
