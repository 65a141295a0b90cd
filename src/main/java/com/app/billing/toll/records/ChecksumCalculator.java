package com.app.billing.toll.records;

import app.ui.Font;

public class ChecksumCalculator {
    /**
     * Sums the font's character widths; an empty string gives 0 and a null string throws.
     */
    public static int computeChecksum(String str, Font font) {
        int check = 0;
        for (int i = 0; i < str.length(); i++) {
            check += font.charWidth(str.charAt(i));
        }
        return check;
    }
}
