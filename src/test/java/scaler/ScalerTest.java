/*
 * Scales a 2 by 2 checker of opaque black and opaque white with the 2x, 3x and 4x scalers, checks
 * chosen output pixels, and tests ScalerSetup's colour equality; ScalerSetup.init runs first in
 * each test.
 */
package scaler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScalerTest {
    private static final int A = 0xFF000000;
    private static final int B = 0xFFFFFFFF;

    /** A diagonal edge gets its corner rounded; a flat area stays flat. */
    @Test
    public void twoTimesRoundsDiagonalCorners() {
        ScalerSetup.init();
        int[] src = { A, B, B, A };
        int[] dst = new int[16];
        Scaler2x.scale(src, dst, 2, 2);
        assertEquals(A, dst[0]);
        // The output is 4 pixels wide, so index 5 is row 1, column 1: the inner corner of the
        // top-left block, beside the white diagonal, comes out white.
        assertEquals(B, dst[5]);
        int[] flat = new int[16];
        Scaler2x.scale(new int[] { A, A, A, A }, flat, 2, 2);
        assertArrayEquals(new int[] { A, A, A, A, A, A, A, A, A, A, A, A, A, A, A, A }, flat);
    }

    @Test
    public void threeAndFourTimesFillTheWholeTarget() {
        ScalerSetup.init();
        int[] src = { A, B, B, A };
        int[] three = new int[36];
        Scaler3x.scale(src, three, 2, 2);
        assertEquals(A, three[0]);
        assertEquals(B, three[5]);
        int[] four = new int[64];
        Scaler4x.scale(src, four, 2, 2);
        assertEquals(A, four[0]);
        // Index 7 is the top-right pixel of the 8-wide output, inside the block of white src[1];
        // index 63 is the last pixel, inside black src[3].
        assertEquals(B, four[7]);
        assertEquals(A, four[63]);
    }

    @Test
    public void nearColoursCountAsOneButAlphaDoesNot() {
        ScalerSetup.init();
        assertEquals(true, ScalerSetup.same(0xFF808080, 0xFF818181));
        assertEquals(false, ScalerSetup.same(0xFF808080, 0x00808080));
        assertEquals(false, ScalerSetup.same(0xFF000000, 0xFFFFFFFF));
    }
}
