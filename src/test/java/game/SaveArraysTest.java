/*
 * Checks that a pet's save arrays restore it and that the party's bank returns a stored pet
 * unchanged. setUp builds a game only once, turns on party flags and builds a pet with skills,
 * skill uses, an alt frame, experience and a bonus stat. assertSamePet compares the save arrays
 * and the values read back from them.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import host.core.app.GamePlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The save arrays of a pet and of the party's bank give back what was saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveArraysTest {
    private Party party;
    private BattleCreature pet;

    @Before
    public void setUp() {
        // A GamePlay is built only when no game instance exists, so the tests share one running
        // game.
        if (GameMIDLet.instance == null) {
            new GamePlay();
        }
        party = Party.getInstance();
        // the body-shop bonuses to HP and defence are on
        party.setFlag((byte) 1, (byte) 0, (byte) 2);
        party.setFlag((byte) 1, (byte) 1, (byte) 1);
        party.setFlag((byte) 2, (byte) 0, (byte) 2);
        party.setFlag((byte) 2, (byte) 1, (byte) 1);
        pet = new BattleCreature();
        pet.initialize(2, 12, (short) -1, (byte) 0, (short) 3, (byte) 8);
        pet.addSkill((byte) 40);
        pet.addSkill((byte) 41);
        // Non-default skill uses, alt frame, experience and bonus stat make the round trip cover
        // more than a fresh pet's zeros.
        pet.slotUses[1] = 3;
        pet.setAltFrame((byte) 1, (short) 20);
        pet.addExp(150);
        pet.bonusStat = 4;
    }

    private static void assertSamePet(BattleCreature expected, BattleCreature actual) {
        assertArrayEquals(expected.saveState(), actual.saveState());
        // Stats 1-4 and alt frame 1 are compared too, so a pet whose array matches but whose stats
        // read differently still fails.
        for (byte i = 1; i <= 4; i++) {
            assertEquals("stat " + i, expected.getFrame(i), actual.getFrame(i));
        }
        assertEquals(expected.getAltFrame((byte) 1), actual.getAltFrame((byte) 1));
    }

    @Test
    public void petStateAndSkillsRoundTrip() {
        BattleCreature loaded = new BattleCreature();
        loaded.loadState(pet.saveState());
        assertSamePet(pet, loaded);

        BattleCreature skilled = new BattleCreature();
        skilled.loadSkills(pet.saveSkills());
        assertArrayEquals(pet.saveSkills(), skilled.saveSkills());
    }

    @Test
    public void bankedPetComesBackAsItWas() {
        // The stored pet is the bank's last entry, and createStoredUnit rebuilds it from that
        // index.
        party.storeUnit(pet.saveState());
        int last = party.storedUnits.size() - 1;
        assertSamePet(pet, party.createStoredUnit(last));
        int count = party.unitCount;
        // Withdrawing puts the pet in the party slot right after the last one, units[count];
        // addUnitData then fills count + 1.
        party.withdrawUnit(last);
        assertSamePet(pet, party.units[count]);
        party.addUnitData(pet.saveState());
        assertSamePet(pet, party.units[count + 1]);
    }
}
