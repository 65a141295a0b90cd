/*
 * Wraps an antialiased Paint built for one typeface, size and underline setting, and measures text
 * with it, truncating every width to int. The size passed in is divided by the activity's display
 * density, or by 1 when no activity is held. metrics is captured at construction.
 */
package app.graphics;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import host.core.app.AppHolder;
import emulator.core.device.font.TextMeasurer;

public class FontPaint implements TextMeasurer {
    public static Typeface defaultTypeface = null;
    public Paint paint;
    public Paint.FontMetricsInt metrics;

    public FontPaint(Typeface typeface, float size, boolean underline) {
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Context context = AppHolder.activityRef.get();
        float density = context != null ? context.getResources().getDisplayMetrics().density : 1.0f;
        this.paint.setTypeface(typeface);
        this.paint.setTextSize(size / density);
        this.paint.setUnderlineText(underline);
        this.paint.setDither(false);
        this.metrics = this.paint.getFontMetricsInt();
    }

    public int getLineHeight() {
        // Refills metrics in place and returns the font's recommended line spacing from
        // Paint.getFontMetricsInt.
        return this.paint.getFontMetricsInt(metrics);
    }

    public int measureChar(char c) {
        return (int)this.paint.measureText(new char[]{c}, 0, 1);
    }

    public int measureString(String string) {
        return (int)this.paint.measureText(string);
    }

    public int measureSubstring(String string, int offset, int length) {
        // For strings, Paint takes an end index, so the count is turned into offset + length.
        return (int)this.paint.measureText(string, offset, offset + length);
    }

    public int measureChars(char[] chars, int offset, int length) {
        // For char arrays, Paint takes an offset and a count, so length is a count.
        return (int)this.paint.measureText(chars, offset, length);
    }

}
