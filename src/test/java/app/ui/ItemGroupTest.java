/*
 * Lays out Box items in an ItemGroup on a 40×60 device and bitmap, sends keys, and checks painted
 * pixels, focus, scrolling, activation and commands. Each Box paints its full height in one
 * colour, red while focused, so a pixel's colour shows which item lies there and whether it has
 * the focus. The expected scroll values follow from the item heights measured against the 60-pixel
 * screen.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import app.graphics.CanvasPainter;
import app.graphics.TestDevice;
import framework.app.ui.BaseCanvas;
import host.core.ui.screen.HostScreen;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemGroupTest {
    private static final int RED = 0xFFFF0000;
    private static final int GREEN = 0xFF00FF00;
    private static final int BLUE = 0xFF0000FF;

    /** A focusable box of one colour, red while it has the focus. */
    static class Box extends Item {
        final int height;
        final int color;
        /**
         * Counts activate calls, so the tests can check that FIRE reached this item.
         */
        int activated;

        Box(int height, int color) {
            this.height = height;
            this.color = color;
        }

        protected int getHeight() {
            return height;
        }

        /**
         * Fills the full 40-pixel width from the item's own origin and returns the height used.
         */
        protected int paint(Graphics g) {
            g.setColor(focused ? RED : color);
            g.fillRect(0, 0, 40, height);
            return height;
        }

        protected boolean isFocusable() {
            return true;
        }

        protected void activate() {
            activated++;
        }

        protected void keyPressed(int keyCode) {
        }
    }

    private Bitmap bitmap;
    private Graphics g;
    private ItemGroup group;

    @Before
    public void setUp() {
        TestDevice.install(40, 60);
        bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        g = new CanvasPainter(bitmap);
        // An anonymous subclass with no overrides, so the tests run ItemGroup's own behaviour.
        group = new ItemGroup() {
        };
    }

    /** Items are laid out and painted, focused and traversed by keys, and offer their commands. */
    @Test
    public void laysOutTraversesAndOffersItemCommands() {
        Box a = new Box(40, GREEN);
        Box b = new Box(40, BLUE);
        Box c = new Box(40, GREEN);
        group.append(a);
        group.append(b);
        group.append(c);
        GameFlow back = new GameFlow("Back");
        GameFlow buy = new GameFlow("Buy");
        group.addCommand(back);
        b.addCommand(buy);
        final Item[] selected = new Item[1];
        ((HostScreen) group.owner).setItemListener(item -> selected[0] = item);

        group.paint(g);
        assertEquals(GREEN, bitmap.getPixel(5, 5));
        assertEquals(BLUE, bitmap.getPixel(5, 50));

        // The items span 0–40, 40–80 and 80–120. Showing all of b on a 60-pixel screen means
        // scrolling to 80 − 60 = 20.
        group.processKey(BaseCanvas.DOWN);
        assertEquals(20, group.scrollY);
        group.processKey(BaseCanvas.FIRE);
        assertEquals(1, b.activated);
        assertSame(b, selected[0]);
        Vector commands = group.getCommands();
        assertEquals(2, commands.size());
        assertSame(back, commands.elementAt(0));
        // The second command is one tied to item b, listed after the group's own Back.
        assertSame(b, ((GameFlow) commands.elementAt(1)).item);

        group.processKey(BaseCanvas.DOWN);
        // c ends at 120, so the scroll is 120 − 60 = 60. Pixel row 5 is then at y 65, inside b,
        // and row 30 is at y 90, inside the focused c.
        assertEquals(60, group.scrollY);
        group.paint(g);
        assertEquals(BLUE, bitmap.getPixel(5, 5));
        assertEquals(RED, bitmap.getPixel(5, 30));

        group.processKey(BaseCanvas.UP);
        // Moving up to b puts its top, y 40, at the top of the screen.
        assertEquals(40, group.scrollY);
        assertTrue(b.focused);
        group.hideNotify();
        assertFalse(b.focused);
    }

    /** A new group has no focused item, so keys and command queries leave its items alone. */
    @Test
    public void startsWithoutFocus() {
        for (int i = 0; i < 5; i++)
            group.append(new Box(10, GREEN));
        group.processKey(BaseCanvas.FIRE);
        assertEquals(0, ((Box) group.items[0]).activated);
        assertTrue(group.getCommands().isEmpty());
    }

    /** An item taller than the screen is scrolled through a screen at a time before the focus moves on. */
    @Test
    public void scrollsThroughATallItem() {
        Box tall = new Box(150, GREEN);
        Box next = new Box(40, BLUE);
        group.append(tall);
        group.append(next);
        group.paint(g);
        group.processKey(BaseCanvas.DOWN);
        // The 150-pixel item scrolls one screen (60) at a time but stops at its end, 150 − 60 =
        // 90. Only the next DOWN moves the focus, which shows the end of next at 190 − 60 = 130.
        assertEquals(60, group.scrollY);
        group.processKey(BaseCanvas.DOWN);
        assertEquals(90, group.scrollY);
        assertTrue(tall.focused);
        group.processKey(BaseCanvas.DOWN);
        assertEquals(130, group.scrollY);
        assertTrue(next.focused);
    }
}
