package emulator.core.android.config;

/**
 * Screen and font settings the host fills in before the device classes are built.
 */
public class Settings {
    /**
     * These must be filled in before the device classes are built.
     */
    public static boolean fixedSize = false;
    public static int fixedWidth;
    public static int fixedHeight;
    // Screen edges as fractions of the view.
    public static float screenLeft = 0.0f;
    public static float screenRight = 1.0f;
    public static float screenTop = 0.0f;
    public static float screenBottom = 1.0f;
    // An asset path of a font file, or null for the system faces.
    public static String fontAsset = null;
    // Font sizes in sp.
    public static int smallFontSize = 12;
    public static int mediumFontSize = 14;
    public static int largeFontSize = 18;
}
