package app.graphics;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import host.core.app.AppHolder;
import emulator.core.android.config.Settings;
import emulator.core.device.TextMetricsProvider;

import app.ui.Font;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Caches one FontPaint per font descriptor for the whole process; the display metrics come from
 * the last instance constructed.
 */
public class TypefaceCache
        implements TextMetricsProvider {
    private static HashMap cache = new HashMap();
    public static WeakReference cachedTypeface = new WeakReference<>(null);
    private static DisplayMetrics displayMetrics;

    public TypefaceCache(DisplayMetrics displayMetrics2) {
        displayMetrics = displayMetrics2;
    }

    static FontPaint getFontPaint(Font anchor) {
        boolean bl;
        int n;
        FontPaint fontPaint = (FontPaint)cache.get(anchor);
        if (fontPaint == null) {
            Typeface typeface = Typeface.SANS_SERIF;
            if (anchor.getFace() == 0) {
                typeface = Typeface.SANS_SERIF;
            } else if (anchor.getFace() == 32) {
                typeface = Typeface.MONOSPACE;
            } else if (anchor.getFace() == 64) {
                typeface = Typeface.SANS_SERIF;
            }
            // n: whether the result may be cached (not when the custom font could not be loaded)
            if (Settings.fontAsset != null) {
                Context context = (Context) AppHolder.activityRef.get();
                n = 1;
                if (context != null) {
                    if ((typeface = (Typeface) cachedTypeface.get()) == null) {
                        typeface = Typeface.createFromAsset(context.getAssets(), Settings.fontAsset);
                        cachedTypeface = new WeakReference<>(typeface);
                    }
                } else {
                    // Without a context the default face is used but not cached, so the asset font
                    // can load on a later call.
                    n = 0;
                }
            } else {
                n = 1;
            }
            if ((anchor.getStyle() & 0) != 0) {
            }
            // Style bits: 1 is bold, 2 is italic and 4 is underline; the first two map onto
            // Typeface style flags.
            int n2 = (anchor.getStyle() & 1) != 0 ? 1 : 0;
            if ((anchor.getStyle() & 2) != 0) {
                n2 |= 2;
            }
            bl = (anchor.getStyle() & 4) != 0;
            int size;
            if (anchor.getSize() == 8) {
                size = Settings.smallFontSize;
            } else if (anchor.getSize() == 0) {
                size = Settings.mediumFontSize;
            } else if (anchor.getSize() == 16) {
                size = Settings.largeFontSize;
            } else size = 0;
            // Sizes are sp values converted to pixels with the stored display metrics.
            fontPaint = new FontPaint(Typeface.create(typeface, n2), TypedValue.applyDimension(2, size, displayMetrics), bl);
            if (n != 0) {
                cache.put(anchor, fontPaint);
            }
        }
        return fontPaint;
    }

    @Override
    public int measureChar(Font anchor, char c) {
        return TypefaceCache.getFontPaint(anchor).measureChar(c);
    }

    @Override
    public int measureString(Font anchor, String string) {
        return TypefaceCache.getFontPaint(anchor).measureString(string);
    }

    @Override
    public int measureSubstring(Font anchor, String string, int n, int n2) {
        return TypefaceCache.getFontPaint(anchor).measureSubstring(string, n, n2);
    }

    @Override
    public int measureChars(Font anchor, char[] arrc, int n, int n2) {
        return TypefaceCache.getFontPaint(anchor).measureChars(arrc, n, n2);
    }

    @Override
    public int getLineHeight(Font anchor) {
        return TypefaceCache.getFontPaint(anchor).getLineHeight();
    }
}
