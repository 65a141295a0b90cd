package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.animation.GameData;
import app.graphics.TestDevice;
import app.pet.PurchaseScene;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** BattleCreature's battle rules: damage with type matchup, a status ticking out, evolution readiness. */
@RunWith(RobolectricTestRunner.class)
public class BattleRulesTest {
    @Before
    public void setUp() {
        TestDevice.install(240, 320);
        PurchaseScene.setScreenSize((short) 240, (short) 320);
        // Party and the pending events are shared across tests, so each test starts with them
        // cleared.
        Party.getInstance().clearInstance();
        Game.pendingEvents.removeAllElements();
    }

    private static BattleCreature pet(int species, int level) {
        BattleCreature c = new BattleCreature();
        c.initialize(species, level, (short) -1, (byte) 0, (short) -1, (byte) -1);
        return c;
    }

    /** Move 0 (power 100%) does attack minus defence: tripled against the type it beats, 60% against the one it loses to. */
    @Test
    public void damageFollowsTypeMatchup() {
        BattleCreature wood = pet(0, 30);
        BattleCreature earth = pet(16, 30);
        BattleCreature wood2 = pet(2, 30);
        // 0 means the attacker beats the target, 1 means it loses to it, and -1 means neither.
        assertEquals(0, wood.typeAdvantage(earth));
        assertEquals(1, earth.typeAdvantage(wood));
        assertEquals(-1, wood.typeAdvantage(wood2));
        // The test takes frame 2 as attack and frame 3 as defence. Both pets are level 30, and the
        // same base is used for both directions.
        int base = wood.getAltFrame((byte) 2) - earth.getAltFrame((byte) 3);
        assertTrue(base > 0);
        for (int i = 0; i < 20; i++) {
            wood.selectMove((byte) 0, earth);
            int[] hit = wood.attack(earth);
            // hit[1] == 1 marks a 1.5 times hit. For example, a base of 20 gives 60 against earth
            // and 12 against wood, or 90 and 18 on a 1.5 times hit. The check allows 1 for
            // rounding.
            int expected = (hit[1] == 1 ? base * 3 / 2 : base) * 3;
            assertTrue(hit[0] + " for " + expected, Math.abs(hit[0] - expected) <= 1);
            earth.selectMove((byte) 0, wood);
            hit = earth.attack(wood);
            expected = (hit[1] == 1 ? base * 3 / 2 : base) * 60 / 100;
            assertTrue(hit[0] + " for " + expected, Math.abs(hit[0] - expected) <= 1);
        }
        int hp = earth.getAltFrame((byte) 1);
        // A hit of 0 still takes 1.
        earth.damage(0);
        assertEquals("every hit takes at least 1", hp - 1, earth.getAltFrame((byte) 1));
    }

    /** The target's own buff 6 (chance 30%, damage to 20%) cuts some of the hits it takes, and only those. */
    @Test
    public void targetBuffSixCutsSomeHits() {
        BattleCreature wood = pet(0, 30);
        BattleCreature earth = pet(16, 30);
        earth.applySkill((byte) 6, 0, 0);
        int base = wood.getAltFrame((byte) 2) - earth.getAltFrame((byte) 3);
        int cut = 0;
        for (int i = 0; i < 40; i++) {
            wood.selectMove((byte) 0, earth);
            int[] hit = wood.attack(earth);
            int full = (hit[1] == 1 ? base * 3 / 2 : base) * 3;
            // A cut hit keeps 20%, which always lands at or below a quarter of the full hit. The
            // chance that none of 40 tries at 30% cuts is about 0.7^40, roughly 6e-7.
            boolean isCut = hit[0] > 0 && hit[0] <= full / 4;
            assertTrue(hit[0] + " for " + full, isCut || Math.abs(hit[0] - full) <= 1);
            cut += isCut ? 1 : 0;
        }
        assertTrue(cut > 0);
    }

    /** Status 0 takes its source damage / move parameter each round for the table's duration, then clears. */
    @Test
    public void statusTicksOut() {
        BattleCreature c = pet(0, 20);
        // The status damage of 40 is divided by the move parameter's table value each round.
        assertEquals(0, c.applyStatus((byte) 0, (short) 40, (short) 8, (short) -1));
        assertTrue(c.hasPassiveState(0));
        int hp = c.getAltFrame((byte) 1);
        int perRound = 40 / GameData.tables[1][8][8];
        int rounds = 0;
        while (c.hasPassiveState(0)) {
            // The damage is applied before the duration ticks, so each round's hp check follows
            // one hit.
            c.applyPassiveTick(0);
            c.tickPassive(0, 0);
            rounds++;
            assertEquals(hp - rounds * perRound, c.getAltFrame((byte) 1));
        }
        assertEquals(GameData.tables[7][0][2], rounds);
        assertEquals(-1, c.linkedSlots[1][0]);
    }

    /** Skill 11 takes over the opponent's buffs still running after an earlier one ran out, and clears them there. */
    @Test
    public void skillElevenCopiesBuffsLeftAfterOneRanOut() {
        BattleCreature pet = pet(0, 30);
        BattleCreature wild = pet(16, 30);
        // Skill 11 finds its opponent in creatures[1].
        BattleState.getInstance().creatures[1] = wild;
        wild.applySkill((byte) 5, 0, 0);
        wild.applySkill((byte) 4, 0, 8);
        // Buff 5 runs out while buff 4 keeps running. Skill 11 must still copy buff 4 after the
        // gap.
        wild.skillState[5][0] = 0;
        wild.tickSkill(5, 0);
        // skill 11 taking from creature 1, as each round re-applies it
        pet.skillState[11][1] = 1;
        pet.reapplySkill(11);
        assertTrue(pet.hasSkillState(4));
        assertTrue(!wild.hasSkillState(4));
    }

    /** A level-up to the evolved form's threshold queues the evolution only with the evolution item in the bag. */
    @Test
    public void evolutionNeedsLevelAndItem() {
        BattleCreature c = pet(0, 29);
        // The evolved form comes from the species table, and its threshold is level 30.
        int target = GameData.tables[0][0][19];
        int threshold = BattleCreature.evolveThresholds[GameData.tables[0][target][2] - 1];
        assertEquals(1, c.evolutionKind());
        assertEquals(30, threshold);
        // Reaching level 30 with no item in the bag queues nothing.
        c.levelUp();
        assertEquals(30, c.getLevel());
        assertTrue("no item, no evolution", Game.pendingEvents.isEmpty());
        // Adds the item that the species table names for this evolution. The next level-up queues
        // exactly one event.
        Party.getInstance().addItem(GameData.tables[0][0][20] + 12, GameData.tables[0][0][21], (byte) 2);
        c.levelUp();
        assertEquals(1, Game.pendingEvents.size());
        assertEquals(0, ((int[]) Game.pendingEvents.elementAt(0))[0]);
    }
}
