package scaler;

/**
 * The colour comparison the pixel-art scalers share: two pixels count as one colour when their
 * alpha is equal and their YUV values are close. init builds the per-channel YUV tables once.
 */
public class ScalerSetup {
    private static int[][] yuv;

    public static synchronized void init() {
        if (yuv != null) {
            return;
        }
        int[][] t = new int[9][256];
        for (int c = 0; c < 256; c++) {
            // Each row is a YUV weight times 1000, so the sums stay integers: Y = 0.299R + 0.587G
            // + 0.114B.
            t[0][c] = 299 * c; t[1][c] = 587 * c; t[2][c] = 114 * c;
            t[3][c] = -169 * c; t[4][c] = -331 * c; t[5][c] = 500 * c;
            t[6][c] = 500 * c; t[7][c] = -419 * c; t[8][c] = -81 * c;
        }
        yuv = t;
    }

    static boolean same(int a, int b) {
        if (a == b) {
            return true;
        }
        // Pixels with different alpha never match, however close their colours are.
        if ((a >>> 24) != (b >>> 24)) {
            return false;
        }
        int[][] t = yuv;
        int ra = a >> 16 & 255, ga = a >> 8 & 255, ba = a & 255;
        int rb = b >> 16 & 255, gb = b >> 8 & 255, bb = b & 255;
        int dy = t[0][ra] + t[1][ga] + t[2][ba] - t[0][rb] - t[1][gb] - t[2][bb];
        int du = t[3][ra] + t[4][ga] + t[5][ba] - t[3][rb] - t[4][gb] - t[5][bb];
        int dv = t[6][ra] + t[7][ga] + t[8][ba] - t[6][rb] - t[7][gb] - t[8][bb];
        // The limits use the same thousandths: 48 in Y, 7 in U and 6 in V.
        return Math.abs(dy) <= 48000 && Math.abs(du) <= 7000 && Math.abs(dv) <= 6000;
    }

    static int at(int[] src, int w, int h, int x, int y) {
        x = x < 0 ? 0 : x >= w ? w - 1 : x;
        y = y < 0 ? 0 : y >= h ? h - 1 : y;
        return src[y * w + x];
    }
}
