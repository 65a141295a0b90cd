package host.core.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.animation.Layout;
import app.menu.Panel;
import app.menu.UiManager;
import game.Game;
import game.Game2;
import game.Party;
import game.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** From the field through the game menu into the pet menus and back, by keys and taps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PetMenuTest {
    /**
     * Reads the text shown by node id on the page that is open now.
     */
    private static String text(int id) {
        return UiManager.getInstance().currentPage.getNodeInfo(id).getLabel().displayText;
    }

    /** A tap as the view hands it to the game. */
    private static void tap(GamePlay game, int x, int y) {
        // Goes straight to the game's pointer handlers, so x and y are game coordinates, unlike
        // game.tap.
        Game.getInstance().handlePointerPressed(x, y);
        Game.getInstance().handlePointerReleased(x, y);
        // Lets the game react before the next step checks the page.
        game.waitMs(300);
    }

    @Test
    public void gameMenuLeadsToThePartyAndBack() {
        GamePlay game = new GamePlay();
        // the shop's Back goes to the game menu; back there from Pets, OK opens Pets again and Back closes it
        game.play("S2 S2 F S2 F");
        assertEquals("petstate.ui", game.page());
        game.play("S2 S2");
        assertEquals("world.ui", game.page());
        game.play("F");
        assertEquals("gamemenu.ui", game.page());
        game.play("F");
        assertEquals("petstate.ui", game.page());
        Party party = Party.getInstance();
        assertEquals(1, party.unitCount);
        assertEquals("" + party.units[0].getLevel(), text(65));
        game.play("F");
        assertEquals("petsetting.ui", game.page());
        // Four D's move down to the fifth row, which opens skill.ui.
        game.play("D D D D F");
        assertEquals("skill.ui", game.page());
        game.play("S2");
        assertEquals("petstate.ui", game.page());
        game.play("S2 S2");
        assertEquals("world.ui", game.page());
        assertEquals(0, Game2.getInstance().kind);

        // Tasks opens on its Main tab with the first main mission; the Side tab lists the side missions
        game.play("F D D F");
        assertEquals("task.ui", game.page());
        assertEquals("Into the tall grass", text(13));
        assertEquals("Walk east out of Green Town onto Meadow Path.", text(36));
        assertEquals("Main missions completed:", text(37));
        // R turns to the Side tab.
        game.play("R");
        assertEquals("A good rest", text(18));
        assertEquals("Buy a Pet Ball from the Green Town keeper.", text(36));
        assertEquals("Extra missions completed:", text(37));
        // A new game has done no side mission.
        assertEquals("0.0%", text(38));
        game.play("S2");
        assertEquals("world.ui", game.page());

        tap(game, 30, 305);
        assertEquals("gamemenu.ui", game.page());
        // Tapped twice: the first tap focuses the row and the second opens it.
        tap(game, 120, 230);
        tap(game, 120, 230);
        assertEquals("gamesystem.ui", game.page());
        game.play("D F");
        assertEquals("help.ui", game.page());
        tap(game, 30, 305);
        assertEquals("the settings' Back, over the left soft key", "gamesystem.ui", game.page());
        game.play("S2 S2");
        assertEquals("world.ui", game.page());

        // the bag's right arrow turns the tab, as the left one does
        game.play("F D F");
        assertEquals("bag.ui", game.page());
        // (194, 80) is the right arrow. It moves the tab focus from 0 to 1, and (20, 80), the left
        // arrow, moves it back.
        tap(game, 194, 80);
        assertEquals(1, ((Panel) UiManager.getInstance().currentPage.getNodeInfo(0)).horizontalScroller.focusIndex);
        tap(game, 20, 80);
        assertEquals(0, ((Panel) UiManager.getInstance().currentPage.getNodeInfo(0)).horizontalScroller.focusIndex);
        game.play("S2 S2");

        // a tapped wharf-store keeper (map 2 object 8) is walked to and opens its page; Award is the egg shop
        game.tap(200, 216 - Layout.getInstance().originY);
        game.settle();
        visit(game, 8);
        assertEquals("wharf2.ui", game.page());
        game.play("F");
        assertEquals("shopbuy.ui", game.page());
        game.play("S2");
        assertEquals("world.ui", game.page());

        // the town keeper (object 5): buying takes the money
        visit(game, 5);
        assertEquals("shop.ui", game.page());
        // The test reads the coins through getStamina; buying must lower this value.
        int coins = party.getStamina();
        game.play("F D D F F F");
        assertTrue(party.getStamina() < coins);
        assertEquals("shopbuy.ui", game.page());
    }

    /** Walks below a keeper (a tap walks along one axis, so two taps) and taps the keeper. */
    private static void visit(GamePlay game, int index) {
        // A tap point is the keeper's field position less the layout origin. For example, a keeper
        // at (100, 200) with origin (0, 40) is walked to (100, 176) and then tapped at (100, 160).
        Unit keeper = Game2.getInstance().objects[index];
        // Two taps, because one walk covers only one axis.
        for (int n = 0; n < 2; n++) {
            game.tap(keeper.posX - Layout.getInstance().originX, keeper.posY + 16 - Layout.getInstance().originY);
            game.settle();
        }
        game.tap(keeper.posX - Layout.getInstance().originX, keeper.posY - Layout.getInstance().originY);
        game.settle();
    }
}
