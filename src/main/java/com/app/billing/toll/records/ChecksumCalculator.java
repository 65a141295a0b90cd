package com.app.billing.toll.records;

import app.ui.Font;

public class ChecksumCalculator {
    /**
     * Sums accessor values per character; an empty string gives 0 and a null string throws.
     */
    public static int computeChecksum(String str, Font accessor) {
        int check = 0;
        for (int i = 0; i < str.length(); i++) {
            check += accessor.charWidth(str.charAt(i));
        }
        return check;
    }
}
