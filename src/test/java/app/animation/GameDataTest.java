/*
 * Robolectric tests, with native graphics on a 240x320 test device, over the game's loaded data.
 * They check that text and table rows the code reads by fixed index exist and that every animation
 * set's frames and parts stay inside their tables. They also check that a hand-built group box
 * spans its parts, and that map 2 blocks at walls and edges while its doors lead to maps that
 * load.
 */
package app.animation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.graphics.TestDevice;
import app.pet.PurchaseScene;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameDataTest {
    @Before
    public void setUp() {
        // The device must exist before images or sprites are built, and the scene is given the
        // same screen size.
        TestDevice.install(240, 320);
        PurchaseScene.setScreenSize((short) 240, (short) 320);
    }

    /** Texts and tables load; the rows the code reads by fixed id exist. */
    @Test
    public void tablesHoldTheRowsTheCodeReads() {
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of %s markers, which must be exactly two.
        assertEquals(2, GameData.texts[513].split("%s", -1).length - 1);
        // lookup must give the same value as reading the table directly.
        assertEquals(GameData.tables[0][58][0], GameData.lookup((byte) 0, (short) 58, (byte) 0));
        assertTrue(GameData.texts[GameData.tables[0][95][0]].length() > 0);
        assertEquals(70, GameData.tables[1].length);
        assertTrue(GameData.tables[3].length > 17);
        assertEquals(256, GameData.tiles[0].length);
        // Column 19 of each row is -1 or a row index inside the table, and column 17 must name an
        // animation set that has an entry.
        for (int s = 0; s < GameData.tables[0].length; s++) {
            int next = GameData.tables[0][s][19];
            assertTrue(next == -1 || next < GameData.tables[0].length);
            assertNotNull(AnimationIndex.entries[GameData.tables[0][s][17]]);
        }
        // For effect list k, the sprite loaded for id 20 + k must have one trigger per pair of
        // shorts in each frame: a frame of 6 shorts needs 3.
        for (int k = 0; k < GameData.effectTriggers.length; k++) {
            app.media.AnimatedSprite effect = new app.media.AnimatedSprite();
            effect.load(new short[] {(short) (20 + k), 0, 0});
            short[][] frames = AnimationStore.load(AnimationIndex.entries[effect.decoder.levelId][0]).frames;
            for (int a = 0; a < frames.length; a++) {
                assertEquals(frames[a].length / 2, GameData.effectTriggers[k][a].length);
            }
        }
    }

    /** Every animation set loads, and its frames, parts and images stay inside their tables. */
    @Test
    public void everyAnimationSetIsConsistent() {
        for (int id = 0; id < AnimationIndex.entries.length; id++) {
            // Ids with no entry are gaps and are skipped.
            if (AnimationIndex.entries[id] == null) continue;
            AnimatedSprite sprite = new AnimatedSprite();
            sprite.load(id, false);
            AnimationData a = AnimationStore.load(AnimationIndex.entries[id][0]);
            for (int f = 0; f < a.frames.length; f++) {
                // From index 1, every second short of a frame names a part group.
                for (int i = 1; i < a.frames[f].length; i += 2) {
                    short[] group = a.partData[a.frames[f][i]];
                    // Each part in a group takes 4 shorts, the first being a part id. offsets
                    // holds 5 shorts per part, and the first of them must stay below the entry's
                    // length minus one.
                    for (int p = 0; p < group.length; p += 4) {
                        assertTrue(a.offsets[group[p] * 5] < AnimationIndex.entries[id].length - 1);
                    }
                }
            }
            assertEquals(a.partData.length, a.hitBoxes.length);
            // Each set is unloaded before the next one is loaded.
            AnimationStore.unloadIfUnused(id);
            sprite.unload();
        }
    }

    /** A group's box takes each part's own size, and a frame whose first step is empty takes the next. */
    @Test
    public void boxesSpanTheirPartsAndSkipAnEmptyFirstStep() {
        AnimatedSprite sprite = new AnimatedSprite();
        sprite.load(0, false);
        AnimationData a = AnimationStore.load(AnimationIndex.entries[0][0]);
        // Two parts of 5 shorts each, ending in sizes 2, 2 and 8, 8. Group 1 puts part 0 at (10,
        // 0) and part 1 at the origin, and group 0 is empty.
        a.offsets = new short[] {0, 0, 0, 2, 2, 0, 0, 0, 8, 8};
        a.partData = new short[][] {{}, {0, 10, 0, 0, 1, 0, 0, 0}};
        // The frame's first step uses the empty group 0 and its next step uses group 1.
        a.frames = new short[][] {{1, 0, 1, 1}};
        // Part 0 starts at x 10 and is 2 wide, so it reaches 12; part 1 covers 8 by 8 from the
        // origin. The result is 0, 0, 12, 8, and getBounds gives the same because it skips the
        // empty first step.
        assertArrayEquals(new int[] {0, 0, 12, 8}, sprite.computeBox(1, (byte) 0));
        assertArrayEquals(new int[] {0, 0, 12, 8}, sprite.getBounds(0, (byte) 0));
        // Drops the set whose data was edited in place.
        AnimationStore.unload(0);
    }

    /** Map 2: walls and the map edge block, the floor is walkable, its doors lead to maps that load. */
    @Test
    public void mapBlocksAtWallsAndEdges() {
        Layout map = new Layout();
        map.loadMap(2);
        // A column off the map counts as blocked and reads as tile -1.
        assertTrue(map.isBlocked(-1, 40));
        assertEquals(-1, map.getTile(0, -1, 40));
        assertEquals(1, map.getTile(0, 8, 40));
        assertEquals(0, map.getTile(0, 40, 40));
        assertFalse(map.isBlocked(40, 40));
        assertEquals(2, map.toTile(40, 40, 16)[0]);
        // Centring on the corner would put the view past the left edge; clampView brings originX
        // back to 0.
        map.setCenter(0, 0);
        map.clampView();
        assertEquals(0, map.originX);
        for (int i = 0; i < map.objects.length; i++) {
            // Objects of kind 1 are doors, and 2 plus column 9 gives the map each one leads to,
            // which must load.
            if (map.objects[i][0] == 1) {
                new Layout().loadMap(2 + map.objects[i][9]);
            }
        }
        map.loadMap(101);
        assertEquals(256, map.image.getWidth());
    }
}
