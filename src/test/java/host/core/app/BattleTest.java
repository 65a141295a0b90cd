package host.core.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.BattleCreature;
import game.BattleState;
import game.Game;
import game.Game2;
import game.Party;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J8: a wild battle from the encounter to the field: fight until the creature faints, then a catch. */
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
        int exp = pet.getBonusDamage();

        encounter(game, party);
        BattleState battle = BattleState.getInstance();
        BattleCreature wild = battle.creatures[1];
        for (int i = 0; i < 12 && wild.isAlive(); i++) {
            game.play("F F W2500");
        }
        assertTrue("the wild creature fainted", !wild.isAlive());
        game.waitMs(4000);
        assertEquals(10, Game.getInstance().getState());
        assertTrue("experience gained", pet.getBonusDamage() > exp);

        party.addItem(9, 2, (byte) 0);
        int pets = party.unitCount;
        encounter(game, party);
        game.play("R F W300");
        assertEquals("choice.ui", game.page());
        game.play("D F W3000");
        assertEquals(10, Game.getInstance().getState());
        assertEquals(pets + 1, party.unitCount);
    }

    /** The step counter runs out on ground with wild creatures: the battle page comes up. */
    private static void encounter(GamePlay game, Party party) {
        party.energy = 1;
        party.tickTimers();
        game.waitMs(1500);
        assertEquals(11, Game.getInstance().getState());
        assertEquals("battle.ui", game.page());
    }
}
