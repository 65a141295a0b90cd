/*
 * Scales a w by h image into dst, 3w by 3h, turning each pixel e into a 3x3 block that out holds
 * row by row, cells 0 to 8. A block stays plain e unless the vertical neighbours b and hh differ
 * and the horizontal neighbours d and f differ. In that case each corner takes the colour of a
 * matching pair of edge neighbours. An edge cell takes it only when e also differs from the
 * diagonal neighbour on the far side. Neighbours off the image repeat the border.
 */
package scaler;

/**
 * Triples a pixel-art image, rounding off the corners of diagonal edges (the Scale3x rule).
 * ScalerSetup.init must have run.
 */
public class Scaler3x {
    public static void scale(int[] src, int[] dst, int w, int h) {
        int dw = w * 3;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = ScalerSetup.at(src, w, h, x - 1, y - 1), b = ScalerSetup.at(src, w, h, x, y - 1);
                int c = ScalerSetup.at(src, w, h, x + 1, y - 1), d = ScalerSetup.at(src, w, h, x - 1, y);
                int e = src[y * w + x], f = ScalerSetup.at(src, w, h, x + 1, y);
                int g = ScalerSetup.at(src, w, h, x - 1, y + 1), hh = ScalerSetup.at(src, w, h, x, y + 1);
                int i = ScalerSetup.at(src, w, h, x + 1, y + 1);
                int o = y * 3 * dw + x * 3;
                // The centre cell, out[4], is never changed and always stays e.
                int[] out = { e, e, e, e, e, e, e, e, e };
                if (!ScalerSetup.same(b, hh) && !ScalerSetup.same(d, f)) {
                    boolean db = ScalerSetup.same(d, b), bf = ScalerSetup.same(b, f);
                    boolean dh = ScalerSetup.same(d, hh), hf = ScalerSetup.same(hh, f);
                    out[0] = db ? d : e;
                    out[1] = (db && !ScalerSetup.same(e, c)) || (bf && !ScalerSetup.same(e, a)) ? b : e;
                    out[2] = bf ? f : e;
                    out[3] = (db && !ScalerSetup.same(e, g)) || (dh && !ScalerSetup.same(e, a)) ? d : e;
                    out[5] = (bf && !ScalerSetup.same(e, i)) || (hf && !ScalerSetup.same(e, c)) ? f : e;
                    out[6] = dh ? d : e;
                    out[7] = (dh && !ScalerSetup.same(e, i)) || (hf && !ScalerSetup.same(e, g)) ? hh : e;
                    out[8] = hf ? f : e;
                }
                for (int k = 0; k < 9; k++) {
                    // Cell k lands k / 3 rows and k % 3 columns into the block: k = 5 goes to o +
                    // dw + 2.
                    dst[o + (k / 3) * dw + k % 3] = out[k];
                }
            }
        }
    }
}
