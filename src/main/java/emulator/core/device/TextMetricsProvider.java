/*
 * Measures characters, strings and line height for any font; Font passes each of its measuring
 * calls here with itself.
 */
package emulator.core.device;

import app.ui.Font;

public interface TextMetricsProvider {
    int measureChar(Font font, char c);

    int measureString(Font font, String string);

    int measureSubstring(Font font, String string, int offset, int length);

    int measureChars(Font font, char[] chars, int offset, int length);

    int getLineHeight(Font font);
}
