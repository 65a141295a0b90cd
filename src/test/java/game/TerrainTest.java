/*
 * Checks that terrain codes 0 and 3 pass, that wall code 1 blocks, and that water code 2 blocks
 * until flags[3][0] is 2.
 */
package game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The terrain codes of layer 0 as the party's moves test them (Party.checkFlag). */
public class TerrainTest {
    @Test
    public void wallsBlockWaterBlocksUntilItsFlag() {
        Party party = new Party();
        assertTrue("ground", party.checkFlag((byte) 0));
        assertTrue("ice", party.checkFlag((byte) 3));
        assertFalse("wall", party.checkFlag((byte) 1));
        assertFalse("water", party.checkFlag((byte) 2));
        // Setting this flag opens water but not walls.
        party.flags[3][0] = 2;
        assertTrue("water once flag 3 is set", party.checkFlag((byte) 2));
        assertFalse("wall still", party.checkFlag((byte) 1));
    }
}
