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

    public TypefaceCache(DisplayMetrics metrics) {
        displayMetrics = metrics;
    }

    static FontPaint getFontPaint(Font font) {
        boolean underline;
        int cacheable;
        FontPaint fontPaint = (FontPaint)cache.get(font);
        if (fontPaint == null) {
            Typeface typeface = Typeface.SANS_SERIF;
            if (font.getFace() == 0) {
                typeface = Typeface.SANS_SERIF;
            } else if (font.getFace() == 32) {
                typeface = Typeface.MONOSPACE;
            } else if (font.getFace() == 64) {
                typeface = Typeface.SANS_SERIF;
            }
            // cacheable: whether the result may be cached (not when the custom font could not be loaded)
            if (Settings.fontAsset != null) {
                Context context = (Context) AppHolder.activityRef.get();
                cacheable = 1;
                if (context != null) {
                    if ((typeface = (Typeface) cachedTypeface.get()) == null) {
                        typeface = Typeface.createFromAsset(context.getAssets(), Settings.fontAsset);
                        cachedTypeface = new WeakReference<>(typeface);
                    }
                } else {
                    // Without a context the default face is used but not cached, so the asset font
                    // can load on a later call.
                    cacheable = 0;
                }
            } else {
                cacheable = 1;
            }
            if ((font.getStyle() & 0) != 0) {
            }
            // Style bits: 1 is bold, 2 is italic and 4 is underline; the first two map onto
            // Typeface style flags.
            int style = (font.getStyle() & 1) != 0 ? 1 : 0;
            if ((font.getStyle() & 2) != 0) {
                style |= 2;
            }
            underline = (font.getStyle() & 4) != 0;
            int size;
            if (font.getSize() == 8) {
                size = Settings.smallFontSize;
            } else if (font.getSize() == 0) {
                size = Settings.mediumFontSize;
            } else if (font.getSize() == 16) {
                size = Settings.largeFontSize;
            } else size = 0;
            // Sizes are sp values converted to pixels with the stored display metrics.
            fontPaint = new FontPaint(Typeface.create(typeface, style), TypedValue.applyDimension(2, size, displayMetrics), underline);
            if (cacheable != 0) {
                cache.put(font, fontPaint);
            }
        }
        return fontPaint;
    }

    @Override
    public int measureChar(Font font, char c) {
        return TypefaceCache.getFontPaint(font).measureChar(c);
    }

    @Override
    public int measureString(Font font, String string) {
        return TypefaceCache.getFontPaint(font).measureString(string);
    }

    @Override
    public int measureSubstring(Font font, String string, int offset, int length) {
        return TypefaceCache.getFontPaint(font).measureSubstring(string, offset, length);
    }

    @Override
    public int measureChars(Font font, char[] chars, int offset, int length) {
        return TypefaceCache.getFontPaint(font).measureChars(chars, offset, length);
    }

    @Override
    public int getLineHeight(Font font) {
        return TypefaceCache.getFontPaint(font).getLineHeight();
    }
}
