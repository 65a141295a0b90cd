package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.graphics.DefaultEnvironment;
import app.pet.PurchaseScene;
import app.pet.RandomSource;
import app.ui.Font;
import app.ui.Image;
import emulator.core.device.Graphics;
import emulator.core.device.Platform;
import emulator.core.device.Renderer;
import emulator.core.device.ResourceLoader;
import emulator.core.device.TextMetricsProvider;

import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;

/** Dialog rules: the #RRGGBB colour codes and the paged line-by-line text (mode 3). */
public class DialogTextTest {
    private static final String STORY = "Long ago the village lay by the lake, and every spring the pets came down "
            + "from the hills to drink. #FF0000The elder#000000 kept a book of their names, one page for each of them, "
            + "and read it aloud to the children at night.";

    @Before
    public void setUp() {
        // Every character 6 pixels wide, lines 10 pixels high.
        final TextMetricsProvider metrics = new TextMetricsProvider() {
            public int measureChar(Font font, char c) {
                return 6;
            }

            public int measureString(Font font, String string) {
                return 6 * string.length();
            }

            public int measureSubstring(Font font, String string, int offset, int length) {
                return 6 * length;
            }

            public int measureChars(Font font, char[] chars, int offset, int length) {
                return 6 * length;
            }

            public int getLineHeight(Font font) {
                return 10;
            }
        };
        // Only text metrics are supplied; resources, graphics and renderer all come back null.
        Platform.setEnvironment(new DefaultEnvironment(new ResourceLoader() {
            public InputStream getResourceAsStream(Class origin, String name) {
                return null;
            }

            public Graphics getGraphics() {
                return null;
            }

            public TextMetricsProvider getTextMetrics() {
                return metrics;
            }

            public Renderer getRenderer() {
                return null;
            }
        }));
        PurchaseScene.setScreenSize((short) 240, (short) 320);
    }

    @Test
    public void colourCodesGiveTheirRgbInEitherCase() {
        DialogText dialog = new DialogText();
        assertEquals(0x00FF00, dialog.parseColorCode("#00FF00"));
        assertEquals(0xC0FFEE, dialog.parseColorCode("#c0ffee"));
        assertEquals(0xC0FFEE, dialog.parseColorCode("#C0FFEE"));
    }

    @Test
    public void pagedTextIsLaidOutAtScreenWidthAndTurnsPagesLineByLineOrOnAdvance() {
        DialogText dialog = new DialogText();
        // A height of 22 holds two 10-pixel lines, which gives the two lines a page the tick
        // counts below rely on.
        dialog.setSize(200, 22);
        dialog.start((byte) 3, STORY, 0);

        int[][] lines = dialog.pageRanges;
        // About 207 visible characters at 40 a line (240 / 6) need at least six lines once words
        // wrap.
        assertTrue("several lines: " + lines.length, lines.length >= 6);
        assertEquals(0, lines[0][0]);
        assertEquals(STORY.length(), lines[lines.length - 1][1]);
        // Each range is [start, end) into STORY, and each starts where the one before ended, so no
        // character is lost or repeated between lines.
        for (int i = 0; i < lines.length; i++) {
            String line = STORY.substring(lines[i][0], lines[i][1]);
            int shown = line.replaceAll("#[0-9A-Fa-f]{6}", "").length();
            // At most 40 visible characters fit 240 pixels; more than 20 rules out lines broken
            // far too early.
            assertTrue("line " + i + " fits the screen: " + line, shown * 6 <= 240 && shown > 20);
            if (i > 0) {
                assertEquals(lines[i - 1][1], lines[i][0]);
            }
        }

        // A line every 20 ticks, two lines a page: the third line opens page 1.
        tick(dialog, 40);
        assertEquals(0, dialog.pageNum);
        tick(dialog, 20);
        assertEquals(1, dialog.pageNum);
        // advance() shows the rest of page 1 at once, so the next line opens page 2.
        dialog.advance();
        tick(dialog, 20);
        assertEquals(2, dialog.pageNum);
    }

    /** Mode 2 draws its images higher by the scroll position that update() advances. */
    @Test
    public void scrollingDialogMovesItsImagesUpAsItScrolls() {
        // A one-slot array lets the anonymous Graphics record the y of the last drawImage call.
        final int[] drawnY = new int[1];
        app.ui.Graphics g = new app.ui.Graphics() {
            public void drawImage(Image image, int x, int y, int anchor) {
                drawnY[0] = y;
            }
        };
        // Mode 2 gets a one-slot image table whose entry is null; the finally block clears it so
        // no other test sees it.
        RandomSource.images = new Image[1];
        try {
            DialogText dialog = new DialogText();
            dialog.start((byte) 2, "", 0);
            dialog.draw(g);
            int before = drawnY[0];
            tick(dialog, 5);
            dialog.draw(g);
            // Five updates raise the image by 10 pixels, which is 2 pixels an update.
            assertEquals(before - 10, drawnY[0]);
        } finally {
            RandomSource.images = null;
        }
    }

    private static void tick(DialogText dialog, int n) {
        for (int i = 0; i < n; i++) {
            dialog.update();
        }
    }
}
