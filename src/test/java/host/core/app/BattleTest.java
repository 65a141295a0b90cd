package host.core.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.animation.GameData;
import game.BattleCreature;
import game.BattleState;
import game.Game;
import game.Game2;
import game.Party;
import game.PetMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A wild battle from the encounter to the field: fight until the creature faints, an evolution after one, then a catch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BattleTest {
    @Test
    public void wildBattleAndCatch() throws Exception {
        GamePlay game = new GamePlay();
        Game2 field = Game2.getInstance();
        field.destinationMap = 1;
        field.destinationArea = 1;
        Game.getInstance().changeState((byte) 9);
        game.waitMs(800);
        Party party = Party.getInstance();
        BattleCreature pet = party.units[0];
        int exp = pet.getExp();

        encounter(game, party);
        BattleState battle = BattleState.getInstance();
        BattleCreature wild = battle.creatures[1];
        // a press made while the last turn still plays is lost: a slow machine takes more rounds
        for (int i = 0; i < 30 && wild.isAlive(); i++) {
            game.play("F F W2500");
        }
        assertTrue("the wild creature fainted", !wild.isAlive());
        game.waitMs(4000);
        assertEquals(10, Game.getInstance().getState());
        assertTrue("experience gained", pet.getExp() > exp);

        // A level-up that meets the evolution data: back on the field the pet's evolve page opens.
        int species = pet.getSpeciesId();
        // Experience one short of the next level makes the next battle's gain a level-up.
        pet.addLevels(22);
        pet.restoreState(pet.getAltFrame((byte) 1), pet.expToNextLevel() - 1, 0);
        // The species' row gives the item: column 20 plus 12, with column 21 as the second
        // argument, under type 2.
        party.addItem(GameData.tables[0][species][20] + 12, GameData.tables[0][species][21], (byte) 2);
        encounter(game, party);
        // Up to 20 rounds until state 10, the field, comes back.
        for (int i = 0; i < 20 && Game.getInstance().getState() != 10; i++) {
            // the skill choice takes its pick with the left soft key
            game.play("choiceskill.ui".equals(game.page()) ? "S1 F W1200" : "F W1200");
        }
        game.waitMs(500);
        assertEquals("evolve.ui", game.page());
        game.play("F W3000");
        // After evolving, the species is the one in column 19 of the old species' row.
        assertEquals(GameData.tables[0][species][19], pet.getSpeciesId());
        game.play("F S2 S2 S2");
        assertEquals(0, Game2.getInstance().kind);

        // Catch with no ball in the bag: the warning is dismissed and the list left, and the battle goes on
        int pets = party.unitCount;
        encounter(game, party);
        game.play("R F W300");
        assertEquals("choice.ui", game.page());
        game.play("F");
        assertEquals("msgwarm.ui", game.page());
        game.play("F S2 W300");
        assertEquals("battle.ui", game.page());
        // Item 9 is added only after the warning, so the second try at catching succeeds.
        party.addItem(9, 2, (byte) 0);
        game.play("F W300");
        assertEquals("choice.ui", game.page());
        game.play("D F W3000");
        assertEquals(10, Game.getInstance().getState());
        assertEquals(pets + 1, party.unitCount);

        // A hatched pet gets its species' skills and full HP, in the bag and in the bank.
        PetMenu menu = PetMenu.getInstance();
        // placeHatchedPet returns 0 while the bag has room. Once the bag is full it returns 1 and
        // the pet goes to the bank.
        while (party.unitCount < party.units.length) {
            assertEquals(0, menu.placeHatchedPet(0));
        }
        assertEquals(1, menu.placeHatchedPet(0));
        BattleCreature banked = new BattleCreature();
        banked.loadState((int[]) party.storedUnits.lastElement());
        assertTrue(party.units[party.unitCount - 1].getSkillCount() > 0 && banked.getSkillCount() > 0);
        // Full HP: frame 1 equals alt frame 1.
        assertEquals(banked.getFrame((byte) 1), banked.getAltFrame((byte) 1));
    }

    /** The step counter runs out on ground with wild creatures: the battle page comes up. */
    private static void encounter(GamePlay game, Party party) {
        // With energy at 1, a single tick runs the step counter out.
        party.energy = 1;
        party.tickTimers();
        game.waitMs(1500);
        // State 11 is the battle.
        assertEquals(11, Game.getInstance().getState());
        assertEquals("battle.ui", game.page());
    }
}
