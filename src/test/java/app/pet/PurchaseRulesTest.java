/*
 * Checks the shop's level raise against the pets' levels by driving the game with key scripts,
 * then reading the page, the field state and the levels. With every pet at 50 the purchase is
 * refused on msgwarm.ui. With one pet at 48 it goes through, caps that pet at 50 and raises each
 * of the others by at most 5.
 */
package app.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.BattleCreature;
import game.Game2;
import game.Party;

import host.core.app.GamePlay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The shop's "Raise 5 levels": refused while every pet is at level 50; paid, it raises them up to 50. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseRulesTest {
    @After
    public void unpaidAgain() {
        // Resets answerPaid after each test, so a true answer set by one test does not carry over
        // into the next.
        com.a.a.a.b.b_2.answerPaid(false);
    }

    @Test
    public void raiseLevelsNeedsAPetBelowFiftyAndStopsAtFifty() {
        GamePlay game = new GamePlay();
        Game2 field = Game2.getInstance();
        Party party = Party.getInstance();
        com.a.a.a.b.b_2.answerPaid(true);
        int n = party.unitCount;
        int[] levels = new int[n];
        // Saves each pet's level, then adds the difference so every pet is at exactly 50. The loop
        // further down subtracts the same difference back.
        for (int i = 0; i < n; i++) {
            levels[i] = party.units[i].getLevel();
            party.units[i].addLevels(50 - levels[i]);
        }
        game.play("S2 D F");
        assertEquals("msgwarm.ui", game.page());
        assertEquals(0, field.getCurrentState());
        game.press("F");
        assertEquals("bodyShop.ui", game.page());

        for (int i = 0; i < n; i++) {
            party.units[i].addLevels(levels[i] - 50);
        }
        // Unit 0 goes to 48. Five more levels would make 53, so the assertion below is checking
        // the cap at 50.
        party.units[0].addLevels(48 - levels[0]);
        game.press("F");
        assertEquals(2, field.getCurrentState());
        assertEquals(50, party.units[0].getLevel());
        for (int i = 1; i < n; i++) {
            assertEquals(Math.min(levels[i] + 5, 50), party.units[i].getLevel());
        }
        game.press("S1");
        assertEquals(0, field.getCurrentState());
        assertTrue(Game2.selectedPets.size() > 0);
        assertEquals("levelUp.ui", game.page());
        assertEquals("" + ((BattleCreature) Game2.selectedPets.elementAt(0)).getLevel(),
                app.menu.UiManager.getInstance().currentPage.getNodeInfo(40).getLabel().displayText);
    }
}
