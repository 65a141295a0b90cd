package scaler;

/**
 * Quadruples a pixel-art image by doubling it twice. ScalerSetup.init must have run.
 */
public class Scaler4x {
    public static void scale(int[] src, int[] dst, int w, int h) {
        // The first pass goes through a (2w) x (2h) temporary; dst needs (4w) x (4h).
        int[] twice = new int[w * h * 4];
        Scaler2x.scale(src, twice, w, h);
        Scaler2x.scale(twice, dst, w * 2, h * 2);
    }
}
