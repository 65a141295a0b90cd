/*
 * Scales a w by h ARGB image into dst, 2w by 2h, turning each pixel into a 2x2 block. A corner
 * takes the colour of the two edge neighbours that meet there when those two match, but only when
 * up differs from down and left differs from right. Neighbours off the image repeat the nearest
 * border pixel.
 */
package scaler;

/**
 * Doubles a pixel-art image, rounding off the corners of diagonal edges (the Scale2x rule).
 * ScalerSetup.init must have run.
 */
public class Scaler2x {
    public static void scale(int[] src, int[] dst, int w, int h) {
        int dw = w * 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = src[y * w + x];
                int a = ScalerSetup.at(src, w, h, x, y - 1);
                int b = ScalerSetup.at(src, w, h, x + 1, y);
                int c = ScalerSetup.at(src, w, h, x - 1, y);
                int d = ScalerSetup.at(src, w, h, x, y + 1);
                // dst rows are dw wide, so the block's top-left cell sits at row 2y, column 2x.
                int o = y * 2 * dw + x * 2;
                boolean ad = ScalerSetup.same(a, d), cb = ScalerSetup.same(c, b);
                dst[o] = !ad && !cb && ScalerSetup.same(c, a) ? a : p;
                dst[o + 1] = !ad && !cb && ScalerSetup.same(a, b) ? b : p;
                dst[o + dw] = !ad && !cb && ScalerSetup.same(c, d) ? c : p;
                dst[o + dw + 1] = !ad && !cb && ScalerSetup.same(b, d) ? d : p;
            }
        }
    }
}
