/*
 * Measures text and line height for a single fixed font, so its calls take no font argument.
 */
package emulator.core.device.font;

/**
 * One device font's measurements.
 */
public interface TextMeasurer {
    int getLineHeight();

    int measureChar(char c);

    int measureString(String string);

    int measureSubstring(String string, int offset, int length);

    int measureChars(char[] chars, int offset, int length);
}
