package app.pet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RandomSourceTest {
    /** .ui pages are big-endian with UTF-16BE strings. */
    @Test
    public void readsBigEndianValuesAndText() {
        // FF FE read as a signed 16-bit value is -2, and the next four bytes are 0x12345678. Only
        // 2 + 4 bytes are read, so pos ends at 6.
        byte[] data = { (byte) 0xFF, (byte) 0xFE, 0x12, 0x34, 0x56, 0x78, 0x00, 0x41, 0x4E, 0x2D };
        int[] pos = { 0 };
        assertEquals(-2, RandomSource.readShort(data, pos));
        assertEquals(0x12345678, RandomSource.readInt(data, pos));
        assertEquals(6, pos[0]);
        // Each character is two big-endian bytes: 00 41 is 'A', and 4E 2D is U+4E2D.
        assertEquals("A\u4E2D", RandomSource.toText(new byte[] { 0x00, 0x41, 0x4E, 0x2D }));
    }

    /** Menu paths are built leaf to root by inserting at the front of a -1-terminated array. */
    @Test
    public void insertAtInsertsAtTheFront() {
        // Five slots, all -1. length counts the entries before the first -1.
        int[] path = RandomSource.emptyArray(null, 5);
        assertEquals(0, RandomSource.length(path));
        RandomSource.insertAt(path, 0, 3);
        // Each insert at 0 shifts the rest right: after 3 then 1 the array is {1, 3, -1, -1, -1}.
        RandomSource.insertAt(path, 0, 1);
        assertArrayEquals(new int[] { 1, 3, -1, -1, -1 }, path);
        assertEquals(2, RandomSource.length(path));
    }

    /** Boxes are {x, y, w, h} relative to their point; touching edges do not overlap. */
    @Test
    public void boxTestsUseRelativeBoxesAndOpenEdges() {
        // Around its point the box covers -8 to 7. The right and bottom edges at +8 are not part
        // of it.
        short[] box = { -8, -8, 16, 16 };
        // At distance 15 the boxes share x = 7. At 16 they only touch, which does not count as an
        // overlap.
        assertTrue(RandomSource.intersects(0, 0, 15, 0, box, box));
        assertFalse(RandomSource.intersects(0, 0, 16, 0, box, box));
        assertTrue(RandomSource.containsPoint(-8, 7, 0, 0, box));
        assertFalse(RandomSource.containsPoint(8, 0, 0, 0, box));
        // At x 105 the box reaches back to 97, inside the 100-wide view. At 108 it starts at 100,
        // only touching the view.
        assertTrue(RandomSource.isVisible(0, 0, 100, 100, 105, 50, box));
        assertFalse(RandomSource.isVisible(0, 0, 100, 100, 108, 50, box));
        assertEquals(5, RandomSource.distance(0, 0, 3, 4));
    }

    /** The hatch roll picks the first threshold the roll reaches; the last entry takes the rest. */
    @Test
    public void pickWeightedTakesTheFirstThresholdReached() {
        // Thresholds run from high to low, and a roll equal to a threshold counts as reaching it.
        // A roll of 3 reaches none above 4 and falls to the last entry.
        int[] thresholds = { 76, 52, 28, 4, 0 };
        assertEquals(0, RandomSource.pickWeighted(thresholds, 99));
        assertEquals(1, RandomSource.pickWeighted(thresholds, 52));
        assertEquals(4, RandomSource.pickWeighted(thresholds, 3));
        for (int i = 0; i < 200; i++) {
            // Both bounds are inclusive, and equal bounds return that value.
            int v = RandomSource.nextInRange(4, 8);
            assertTrue(v >= 4 && v <= 8);
        }
        assertEquals(7, RandomSource.nextInRange(7, 7));
    }

    /** The numeric data files: sections, rows, comments and empty rows. */
    @Test
    public void readsDataSections() {
        short[][][] map = RandomSource.readSections("/data/map/2");
        assertEquals(10, map.length);
        assertEquals(20, map[0][0][0]);
        assertEquals(15, map[1].length);
        assertEquals(20, map[1][0].length);
    }
}
