/*
 * Maps Font objects to FontPaint instances, creating each on first request and caching it in a
 * static map that all instances share, and answers text measurement through those paints. A font's
 * face picks a built-in typeface unless Settings names a font asset. That asset is loaded once and
 * held through a weak reference, so it is reused while still reachable. Style bits become bold,
 * italic and underline. The size constant selects a Settings size in sp, which is converted to
 * pixels with the display metrics given to the latest constructor.
 */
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

public class TypefaceCache
        implements TextMetricsProvider {
    /**
     * Keys are Font objects, so lookups depend on Font's equals and hashCode.
     */
    private static HashMap cache = new HashMap();
    public static WeakReference cachedTypeface = new WeakReference<>(null);
    /**
     * Static and replaced by each new instance; it must be set before getFontPaint first misses
     * the cache.
     */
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
            if (font.getFace() == Font.FACE_SYSTEM) {
                typeface = Typeface.SANS_SERIF;
            } else if (font.getFace() == Font.FACE_MONOSPACE) {
                typeface = Typeface.MONOSPACE;
            } else if (font.getFace() == Font.FACE_PROPORTIONAL) {
                typeface = Typeface.SANS_SERIF;
            }
            // cacheable: whether the result may be cached (not when the custom font could not be loaded)
            if (Settings.fontAsset != null) {
                Context context = AppHolder.activityRef.get();
                cacheable = 1;
                if (context != null) {
                    if ((typeface = (Typeface) cachedTypeface.get()) == null) {
                        typeface = Typeface.createFromAsset(context.getAssets(), Settings.fontAsset);
                        cachedTypeface = new WeakReference<>(typeface);
                    }
                } else {
                    // Without an activity the asset cannot be opened, so the face-based typeface
                    // is used and the result is not cached; a later call can retry once an
                    // activity exists.
                    cacheable = 0;
                }
            } else {
                cacheable = 1;
            }
            int style = (font.getStyle() & Font.STYLE_BOLD) != 0 ? Typeface.BOLD : Typeface.NORMAL;
            if ((font.getStyle() & Font.STYLE_ITALIC) != 0) {
                style |= Typeface.ITALIC;
            }
            underline = (font.getStyle() & Font.STYLE_UNDERLINED) != 0;
            int size;
            if (font.getSize() == Font.SIZE_SMALL) {
                size = Settings.smallFontSize;
            } else if (font.getSize() == Font.SIZE_MEDIUM) {
                size = Settings.mediumFontSize;
            } else if (font.getSize() == Font.SIZE_LARGE) {
                size = Settings.largeFontSize;
            } else size = 0;
            // Example: 16 sp with scaled density 2 gives 32 pixels here, and FontPaint divides by
            // a density of 2 to set a text size of 16.
            fontPaint = new FontPaint(Typeface.create(typeface, style), TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, displayMetrics), underline);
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
