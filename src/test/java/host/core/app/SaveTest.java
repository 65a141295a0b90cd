/*
 * Changes the party, field and task progress, saves through the game menu, then wipes those
 * in-memory values and runs the game's init again to check that all of them come back from the
 * "petsave" record store. The values captured before saving are the expected ones.
 */
package host.core.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.storage.StreamConnection;
import game.BattleRules;
import game.Game;
import game.Game2;
import game.Party;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A game saved from the game menu is found and continued by the next start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveTest {
    @Test
    public void savedGameIsContinued() throws Exception {
        GamePlay game = new GamePlay();
        assertFalse("no saved game: the start was a new game", Game.getInstance().canRestart());
        Party party = Party.getInstance();
        Game2 field = Game2.getInstance();
        party.addUnit(2, 12, (short) -1, (byte) 0, (short) 3, (byte) 8, new int[] { 2, 40, 41, 45, 3 });
        party.units[1].setAltFrame((byte) 1, (short) 20);
        party.storeUnit(party.units[1].saveState());
        party.addItem(8, 5, (byte) 0);
        party.gainStamina(-250);
        party.setFlag((byte) 1, (byte) 0, (byte) 2);
        BattleRules.mainTaskProgress = 2;
        party.setPosition(88, 152);
        field.setUnitValue((short) 0, 2, (byte) 1, true);
        // Captured after every change to the pets, so they match what the save writes.
        int[][] pets = { party.units[0].saveState(), party.units[1].saveState() };
        int room = Game2.roomIndex(field.mapId, field.areaId);
        // Cloned so that the expected bytes cannot change along with the live array.
        byte[] roomState = field.savedStates[room].clone();

        // Keys through the game menu to its save entry; afterwards the page is back on the world
        // and the store holds exactly one record.
        game.play("F D D D D D F F");
        assertEquals("world.ui", game.page());
        StreamConnection store = StreamConnection.open("petsave", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();

        // The game ends; a new start has a new party, no rooms visited, no tasks done.
        Game.getInstance().changeState((byte) 0);
        game.waitMs(300);
        // Clearing the party and the field's session, zeroing the map and task progress, then
        // calling init leaves the saved record as the only source of the values asserted below.
        party.clearInstance();
        field.resetSession();
        field.mapId = 0;
        BattleRules.mainTaskProgress = 0;
        Game.getInstance().init();

        // Read again because clearInstance drops the old party; the last assertion checks that the
        // field refers to this new one.
        party = Party.getInstance();
        assertEquals(10, Game.getInstance().getState());
        assertEquals(room, Game2.roomIndex(field.mapId, field.areaId));
        assertEquals(88, party.posX);
        assertEquals(152, party.posY);
        assertArrayEquals(roomState, field.savedStates[room]);
        assertEquals(2, party.unitCount);
        assertArrayEquals(pets[0], party.units[0].saveState());
        assertArrayEquals(pets[1], party.units[1].saveState());
        assertArrayEquals(pets[1], (int[]) party.storedUnits.elementAt(0));
        assertArrayEquals(new int[] { 8, 5, 0 }, find(party.commonEntries, 8));
        // The stamina after the -250 change: 750 holds only if the game began with 1000.
        assertEquals(750, party.getStamina());
        assertEquals(2, party.getFlag((byte) 1, (byte) 0));
        assertEquals(2, party.typeTwoCount);
        assertEquals(2, BattleRules.mainTaskProgress);
        assertTrue(field.party == party);
    }

    /**
     * Linear search by an entry's first element; returns null when no entry matches, which then
     * fails the array assertion.
     */
    private static int[] find(Vector entries, int id) {
        for (int i = 0; i < entries.size(); i++) {
            if (((int[]) entries.elementAt(i))[0] == id) {
                return (int[]) entries.elementAt(i);
            }
        }
        return null;
    }
}
