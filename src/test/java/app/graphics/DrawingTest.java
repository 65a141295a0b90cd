/*
 * Robolectric tests, with native graphics, of CanvasPainter drawing onto a 60x60 bitmap cleared to
 * white; each checks its result by reading pixels back. They cover fills and clips, PNG and RGB
 * images, upscaling through the static BitmapGraphics.scaleFactor, text, clips after translate,
 * arcs, anchored substrings, mirrored regions, mutable images and ImageOps.resize.
 */
package app.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import app.media.ImageOps;
import app.media.PixelBuffer;
import app.ui.Font;
import app.ui.Graphics;
import app.ui.Image;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest {
    private static final int RED = 0xFFFF0000;
    private static final int GREEN = 0xFF00FF00;
    private static final int BLUE = 0xFF0000FF;
    private static final int WHITE = 0xFFFFFFFF;
    private Bitmap bitmap;
    private CanvasPainter g;

    @Before
    public void setUp() {
        // The device is installed first so that fonts and images can be made.
        TestDevice.install(60, 60);
        bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(WHITE);
        g = new CanvasPainter(bitmap);
    }

    @After
    public void tearDown() {
        // scaleFactor is static and two tests change it, so it is put back to keep later tests
        // unaffected.
        BitmapGraphics.scaleFactor = 1;
    }

    /** Shapes, a clip, a PNG image, an upscaled image and text land on the bitmap. */
    @Test
    public void drawsShapesClipImagesAndText() throws Exception {
        g.setColor(RED);
        g.fillRect(0, 0, 10, 10);
        assertEquals(RED, bitmap.getPixel(5, 5));

        // The clip limits the full-bitmap fill to x 20..29 and y 0..9, so x 35 stays white.
        g.setClip(20, 0, 10, 10);
        g.setColor(BLUE);
        g.fillRect(0, 0, 60, 60);
        assertEquals(BLUE, bitmap.getPixel(25, 5));
        assertEquals(WHITE, bitmap.getPixel(35, 5));
        g.setClip(0, 0, 60, 60);

        Image png = Image.createImage("/img/halves.png");
        assertEquals(4, png.getWidth());
        g.drawImage(png, 40, 40, Graphics.TOP | Graphics.LEFT);
        assertEquals(RED, bitmap.getPixel(40, 40));
        assertEquals(GREEN, bitmap.getPixel(43, 43));

        // At scale 3 the RGB image still reports width 2 and draws 2 pixels wide: red at 50, green
        // at 51, white at 52.
        BitmapGraphics.scaleFactor = 3;
        Image scaled = Image.createRGBImage(new int[] { RED, GREEN, GREEN, RED }, 2, 2, true);
        assertEquals(2, scaled.getWidth());
        g.drawImage(scaled, 50, 50, 0);
        assertEquals(RED, bitmap.getPixel(50, 50));
        assertEquals(GREEN, bitmap.getPixel(51, 50));
        assertEquals(WHITE, bitmap.getPixel(52, 50));

        Font font = Font.getDefault();
        // Two W's are wider than one, so widths add up per character.
        assertTrue(font.stringWidth("WW") > font.charWidth('W'));
        g.setColor(0);
        g.setFont(font);
        g.drawString("WWW", 0, 20, Graphics.TOP | Graphics.LEFT);
        // Counts non-white pixels in the box the text should cover; more than 10 shows that glyphs
        // were drawn.
        int dark = 0;
        for (int x = 0; x < font.stringWidth("WWW"); x++) {
            for (int y = 20; y < 20 + font.getHeight(); y++) {
                if (bitmap.getPixel(x, y) != WHITE) {
                    dark++;
                }
            }
        }
        assertTrue(dark > 10);
    }

    @Test
    public void setClipAfterTranslateUsesTheTranslatedOrigin() {
        // After translate(20, 20) the old clip reads back at -20. A new setClip(0, 0, 10, 10) is
        // placed at device 20..29, so the large fill turns 25,25 red and leaves 5,5 white.
        g.setClip(0, 0, 10, 10);
        g.translate(20, 20);
        assertEquals(-20, g.getClipX());
        g.setClip(0, 0, 10, 10);
        assertEquals(0, g.getClipX());
        g.setColor(RED);
        g.fillRect(-20, -20, 60, 60);
        assertEquals(RED, bitmap.getPixel(25, 25));
        assertEquals(WHITE, bitmap.getPixel(5, 5));
    }

    @Test
    public void uniformTranslucentRgbLeavesTheFillColour() {
        g.setColor(BLUE);
        int[] clear = new int[16];
        // All 16 pixels are 0, fully clear, and drawing them must not change the colour set for
        // the next fill.
        g.drawRGB(clear, 0, 4, 0, 0, 4, 4, true);
        g.fillRect(10, 10, 4, 4);
        assertEquals(BLUE, bitmap.getPixel(11, 11));
    }

    @Test
    public void fillArcFillsAPieSlice() {
        g.setColor(BLUE);
        // Start 0 and arc 90 give the upper-right quarter of the circle centred at 20,20. Point
        // 23,15 lies inside it, while 15,15 in the upper-left quarter does not.
        g.fillArc(0, 0, 40, 40, 0, 90);
        assertEquals(BLUE, bitmap.getPixel(23, 15));
        assertEquals(WHITE, bitmap.getPixel(15, 15));
    }

    @Test
    public void rightAnchoredSubstringEndsAtTheAnchor() {
        g.setColor(0);
        // Draws one character (offset 0, length 1) right-anchored at x 30, so the glyph must lie
        // in the W-width just left of 30.
        g.drawStringRegion("WWWW", 0, 1, 30, 0, Graphics.TOP | Graphics.RIGHT);
        int dark = 0;
        for (int x = 30 - Font.getDefault().charWidth('W'); x < 30; x++) {
            for (int y = 0; y < Font.getDefault().getHeight(); y++) {
                if (bitmap.getPixel(x, y) != WHITE) {
                    dark++;
                }
            }
        }
        assertTrue(dark > 5);
    }

    @Test
    public void regionIsMirroredAndABadAnchorIsRefused() throws Exception {
        Image png = Image.createImage("/img/halves.png");
        // Transform 2 is MIDP's horizontal mirror, so the row is reversed: green at 0,0 and red at
        // 3,0.
        g.drawImageRegion(png, 0, 0, 4, 4, 2, 0, 0, Graphics.TOP | Graphics.LEFT);
        assertEquals(GREEN, bitmap.getPixel(0, 0));
        assertEquals(RED, bitmap.getPixel(3, 0));
        try {
            // TOP together with BOTTOM is contradictory and must raise IllegalArgumentException.
            g.drawImageRegion(png, 0, 0, 4, 4, 0, 0, 0, Graphics.TOP | Graphics.BOTTOM);
            throw new AssertionError("bad anchor accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void upscaledImageReadsBackAtItsLogicalSize() {
        // At scale 2, getRGB still returns the 2x2 pixels in the order they were given.
        BitmapGraphics.scaleFactor = 2;
        Image image = Image.createRGBImage(new int[] { RED, GREEN, BLUE, WHITE }, 2, 2, true);
        int[] argb = new int[4];
        image.getRGB(argb, 0, 2, 0, 0, 2, 2);
        assertEquals(RED, argb[0]);
        assertEquals(GREEN, argb[1]);
        assertEquals(BLUE, argb[2]);
        assertEquals(WHITE, argb[3]);
    }

    @Test
    public void mutableImageIsDrawnOnThenDrawn() {
        Image image = Image.createImage(4, 4);
        assertTrue(image.isMutable());
        // The image's graphics draws into the image itself; with its left half green, 30 comes out
        // green and 33 stays white.
        image.getGraphics().setColor(GREEN);
        image.getGraphics().fillRect(0, 0, 2, 4);
        g.drawImage(image, 30, 30, 0);
        assertEquals(GREEN, bitmap.getPixel(30, 30));
        assertEquals(WHITE, bitmap.getPixel(33, 30));
        // The image's graphics is a separate object from the bitmap painter.
        assertNotEquals(image.getGraphics(), g);
    }

    /** resize scales each offset by its own axis' new size over the old one (then by 1/10, the code's rule). */
    @Test
    public void resizeScalesOffsetsByEachAxis() {
        // offsetX is -40 times 20/40, which is -20, then divided by 10 gives -2. offsetY is -60
        // times 90/60, which is -90, then divided by 10 gives -9.
        PixelBuffer frame = new PixelBuffer();
        frame.setPixels(new int[40 * 60], 40, 60);
        frame.offsetX = -40;
        frame.offsetY = -60;
        ImageOps.resize(frame, 20, 90);
        assertEquals(20, frame.width);
        assertEquals(-2, frame.offsetX);
        assertEquals(-9, frame.offsetY);
    }
}
