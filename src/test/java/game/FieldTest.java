package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import app.animation.Layout;
import app.graphics.TestDevice;
import app.media.Actor;
import host.core.app.GamePlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * On map 1 area 0 (data/map/2): the leader walks, walls, water and objects stop him, the chest
 * gives its item once, the NPC talks (tapped, or faced and fired at) and the log moves when pushed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FieldTest {
    private GamePlay game;
    private Party party;

    /** Presses key until two presses in a row leave the leader where he was. */
    private void walk(String key) {
        // The walk ends after two still presses in a row or 40 presses, whichever comes first, so
        // a blocked walk costs two extra presses.
        int still = 0;
        for (int n = 0; n < 40 && still < 2; n++) {
            int x = party.posX;
            int y = party.posY;
            game.press(key);
            still = x == party.posX && y == party.posY ? still + 1 : 0;
        }
    }

    @Test
    public void walkTalkOpenAndPush() {
        game = new GamePlay();
        Game2 field = Game2.getInstance();
        party = field.party;

        // a short press walks one tile; a held key walks on, tile by tile, and stops on a tile
        int x = party.posX;
        game.press("R");
        game.settle();
        // A tile is 16 pixels.
        assertEquals("one press, one tile", x + 16, party.posX);
        View view = ((ViewGroup) game.activity.findViewById(android.R.id.content)).getChildAt(0);
        // The key goes down and stays down for 1200 ms before it is released, as a held key would.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        game.waitMs(1200);
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        game.settle();
        // 48 pixels is at least three tiles further on.
        assertTrue("held, he walks on", party.posX >= x + 48);
        // Tile n has its centre at 16n + 8. Tile 5, for example, is at 88.
        assertEquals("and stops on a tile's centre", 8, party.posX % 16);

        // the NPC on tile (5,5): a tap on the ground below him, then on him, walks up and he talks
        tap(88, 120);
        tap(88, 88);
        assertTrue("the NPC's words are in the dialog box", DialogText.active);
        close();
        // by keys: a step down, back up, a press against him and fire
        game.play("D U U F");
        assertTrue("fire on the NPC he faces: he talks", DialogText.active);
        close();

        // to the chest's column by a tap on the ground; a tap on the chest walks up to it and opens it
        tap(136, 120);
        // 136 is the centre of column 8, the chest's column.
        tap(136, 120);
        assertEquals(136, party.posX);
        // Entry 0 of bag 0 is empty before the chest is opened.
        assertEquals(0, party.findEntryValue(0, (byte) 0));
        tap(136, 56);
        assertEquals("the chest's item is in the bag", 1, party.findEntryValue(0, (byte) 0));
        close();
        walk("U");
        // The leader ends one tile below the chest (row 3, y 56), within 4 pixels.
        assertEquals("the chest on tile (8,3) blocks", 72, party.posY, 4);
        game.press("F");
        assertTrue("fire on the chest he faces: it is empty", DialogText.active);
        close();
        assertEquals("an opened chest gives nothing more", 1, party.findEntryValue(0, (byte) 0));

        // down the same column: the log on tile (8,10) is pushed until the bottom wall stops it
        int logY = field.objects[2].posY;
        walk("D");
        assertTrue("the log moved down", field.objects[2].posY > logY);
        // The log's bottom edge (centre + 8) stays at or above 224, the top of row 14.
        assertTrue("the wall stops the log", field.objects[2].posY + 8 <= 224);

        // left: the pond (tiles 2-5, rows 11-13) stops him
        walk("L");
        // The leader's left edge (x − 8) rests at the pond's right edge: 96 = 6 × 16, the end of
        // tiles 2 to 5.
        assertTrue("water blocks at its right edge", party.posX - 8 >= 96 && party.posX - 8 < 104);
        // up: the top wall
        walk("U");
        // The leader's top edge rests on row 0's lower edge at y 16.
        assertTrue("the wall blocks at its lower edge", party.posY - 8 >= 16 && party.posY - 8 < 24);
    }

    /** A team-1 walker out of the party's reach hides the marker over it, not itself. */
    @Test
    public void unitAwayFromThePartyHidesItsMarkerNotItself() {
        TestDevice.install(240, 320);
        Game2.getInstance().party.loadMotion(0, false);
        Unit walker = new Unit();
        walker.loadMotion(1, false);
        walker.typeId = 1;
        walker.setTeam((byte) 1);
        // The walker is 200 pixels right of the leader, out of the party's reach.
        walker.setPosition(Game2.getInstance().party.posX + 200, Game2.getInstance().party.posY);
        walker.enable();
        Actor marker = new Actor();
        marker.setTarget(walker);
        marker.enable();
        // The marker sits in the shared list only for this one update, so it does not carry into
        // other tests.
        TaskData.markers.addElement(marker);
        walker.updateAction();
        TaskData.markers.removeElement(marker);
        assertTrue("the walker stays", walker.isActive());
        assertFalse("its marker hides", marker.isActive());
    }

    /** A tap on the map point (x, y), then the walk there. */
    private void tap(int x, int y) {
        // The game takes screen coordinates, so map points are shifted by the camera origin.
        game.tap(x - Layout.getInstance().originX, y - Layout.getInstance().originY);
        game.settle();
    }

    /** Fire closes the dialog box. */
    private void close() {
        // Up to five presses, because a text of several pages needs more than one.
        for (int n = 0; n < 5 && DialogText.active; n++) {
            game.press("F");
        }
    }
}
