/*
 * Walks to bodyShop.ui and buys the 10000-coin item twice. The first time the paid answer is
 * false: smsTip.ui shows message 516, the scene stays busy until S1, and no coins arrive. The
 * second time it is true: message 515 shows and stamina rises by 10000. Mood must not change
 * either time, and S1 returns to the shop with state 0.
 */
package app.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.menu.UiManager;

import game.Game2;
import game.Party;

import host.core.app.GamePlay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The shop's paid items go through the billing stand-in, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseTest {
    @After
    public void unpaidAgain() {
        // Puts answerPaid back to false after each test, since this test switches it to true
        // midway.
        com.a.a.a.b.b_2.answerPaid(false);
    }

    @Test
    public void shopPurchaseEndsUnpaidThenPaidCoinsArrive() {
        GamePlay game = new GamePlay();
        Game2 field = Game2.getInstance();
        Party party = Party.getInstance();
        // Stamina and mood are read before any purchase, so both outcomes can be measured against
        // them.
        int coins = party.getStamina();
        int badges = party.getMood();
        game.play("S2 D D D");
        assertEquals("bodyShop.ui", game.page());
        assertEquals("10000 coins for 2 yuan (2 yuan, 1 message, 2 per message)", text("/data/ui/bodyShop.ui", 11));

        game.press("F");
        assertEquals("smsTip.ui", game.page());
        assertEquals(3, field.getCurrentState());
        assertEquals(PurchaseScene.getMessage(516), text("/data/ui/smsTip.ui", 1));
        assertTrue("the game does not suspend while the result is shown", PurchaseScene.busy);
        game.press("S1");
        assertEquals("bodyShop.ui", game.page());
        assertEquals(0, field.getCurrentState());
        assertFalse(PurchaseScene.busy);
        assertEquals(coins, party.getStamina());
        assertEquals(badges, party.getMood());

        com.a.a.a.b.b_2.answerPaid(true);
        game.press("F");
        assertEquals(2, field.getCurrentState());
        assertEquals(PurchaseScene.getMessage(515), text("/data/ui/smsTip.ui", 1));
        assertEquals(coins + 10000, party.getStamina());
        game.press("S1");
        assertEquals("bodyShop.ui", game.page());
        assertEquals(0, field.getCurrentState());
        assertFalse(PurchaseScene.busy);
        assertEquals(badges, party.getMood());
    }

    /**
     * Looks the page up by name, so it can read a label whether or not that page is the current
     * one.
     */
    private static String text(String page, int id) {
        return UiManager.getInstance().getPage(page).getNodeInfo(id).getLabel().displayText;
    }
}
