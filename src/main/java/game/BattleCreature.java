/*
 * Models one battle creature on top of Actor. Species rows in GameData supply its stats, moves and
 * evolution data. Base frames hold grade (0), max HP (1), attack (2), defense (3), stat 4, trait
 * (5) and condition (6), and alt frames hold working values such as current HP. initialize or
 * loadState sets a creature up, while restore, levelUp and recalculateStats refill or rebuild it.
 * selectMove then attack compute a hit and apply its status to the target. Timed effects live in
 * skillState and passiveState rows: applySkill and applyStatus link each one into one of two
 * three-slot groups, and tickSkill and tickPassive count them down. draw and tick layer and
 * advance the body animation, the skill-effect sprite and the effect sprite.
 */
package game;

import app.pet.RandomSource;
import app.animation.GameData;
import app.media.Actor;
import app.media.AnimatedSprite;
import app.ui.Graphics;

import java.util.Vector;

public class BattleCreature
extends Actor {

    /**
     * Percent scale per grade, indexed by grade − 1, so grades 1..5 give 90%, 95%, 100%, 110% and
     * 125%. A grade outside 1..5 throws ArrayIndexOutOfBoundsException in every stat formula.
     */
    public static final short[] levelMultipliers = new short[]{90, 95, 100, 110, 125};
    /**
     * Minimum evolution level, indexed by field 2 of the evolved species minus one: value 1 needs
     * level 12, value 2 needs level 30 and value 3 needs level 5.
     */
    public static final byte[] evolveThresholds = new byte[]{12, 30, 5};
    /**
     * Sprite id taken from species field 17. enable loads the body animation with it, and attack
     * compares it with the party's group layout for the critical bonus.
     */
    protected short baseValue;
    /**
     * Move id, not slot index, that attack looks up in table 1. It is set by selectMove or
     * selectSlot.
     */
    protected byte currentMove;
    protected short bonusStat;
    /**
     * Number of boost calls so far, capped at 20. It is also the percent added to alt stats 2–4.
     */
    protected byte boostCount;
    protected boolean locked2;
    /**
     * Number of filled slots, written by addSkill and loadSkills. Save, load and canUseSlot treat
     * slots 0..skillCount-1 as the filled ones.
     */
    private byte skillCount;
    /**
     * HP value recorded before the latest change, clamped to max HP by setBarrier. barrierPercent
     * reports it against max HP.
     */
    private int barrier;
    /**
     * Nature byte passed to copyFramesBonus. saveState writes it at index 5 so that loadState can
     * pass it back into initialize.
     */
    private byte lastStatus;
    private boolean flagged;
    AnimatedSprite effectSprite;
    protected int attackCount = 0;
    private int expGained = 0;
    private int exp = 0;
    protected int kills = 0;
    private int level = 0;
    private byte lastAction = 0;
    private int speciesId = 0;
    private int stage = 0;
    protected Vector effects = new Vector();
    protected Vector history2 = new Vector();
    public byte tier = 0;
    protected AnimatedSprite skillEffect = null;
    public byte effectPhase = 0;
    /**
     * Parallel five-slot arrays: slotIds holds move ids (-1 for an empty slot) and slotUses the
     * uses left for that move. Refills restore uses to the move's field 5.
     */
    short[] slotUses;
    byte[] slotIds;
    /**
     * Four stats, index i holding stat i+1, filled by cacheEarlierStats or cacheCurrentStats and
     * read by cachedStat.
     */
    private short[] statCache;
    /**
     * Extra per-skill values indexed by skill id. Entries 4 and 7 keep the move id, entry 12 turns
     * the use refund on (1) or off (2), and entry 5 keeps a power recorded on a successful roll.
     */
    protected short[] skillParams;
    /**
     * One row of five per skill id: [0] turns left, [1] and [2] stored amounts, and [4] equal to 1
     * while active.
     */
    short[][] skillState;
    /**
     * One row of five per status id: [0] turns left, [1] stored amount, [3] the id of the move
     * that caused it, and [4] equal to 1 while active.
     */
    short[][] passiveState;
    /**
     * Two groups of three slots, group 0 for skill ids and group 1 for status ids, with -1 meaning
     * free. linkCount holds how many slots each group counts as used.
     */
    byte[][] linkedSlots;
    private byte[] linkCount;

    /**
     * Sizes the Actor frame arrays and marks every move slot empty with -1. addSkill,
     * learnableMoves and restore rely on -1 to tell a free slot from move 0.
     */
    public BattleCreature() {
        this.frames = new short[23];
        this.altFrames = new short[23];
        this.slotUses = new short[5];
        this.slotIds = new byte[5];
        this.statCache = new short[4];
        for (int i = 0; i < this.slotIds.length; ++i) {
            this.slotIds[i] = -1;
        }
        this.skillParams = new short[16];
        this.skillState = new short[16][5];
        this.passiveState = new short[11][5];
        this.linkedSlots = new byte[][]{{-1, -1, -1}, {-1, -1, -1}};
        this.linkCount = new byte[2];
        this.shadow = false;
    }

    /**
     * Species field 1 indexes the seven type names, so it must stay in 0..6. getTypeName does the
     * same for this creature.
     */
    public static String typeName(int species) {
        String[] names = new String[]{"Wood-type", "Earth-type", "Water-type", "Fire-type", "Ghost-type", "Wind-type", "Electric-type"};
        return names[GameData.tables[0][species][1]];
    }

    /**
     * Percent of exp against the curve value for the level (15·L² − 200), with the level-50 value
     * 37300 used from level 50 on. For example, exp 650 at level 10 gives 650·100/1300 = 50.
     */
    public static int expRatio(short species, short exp, short level) {
        return exp * 100 / (level < 50 ? level * 15 * level - 200 : 37300);
    }

    /**
     * Computes one stat (1..4) from species fields for any level and grade without touching an
     * instance. Stats 1 and 2 grow with the full level, stats 3 and 4 by a tenth of it, and any
     * other stat yields 0. With fields 5, 6 and 7 equal to 20, 3 and 5 at level 10, stat 1 is
     * 20+30+5 = 55 at grade 3 and 55·125/100 = 68 at grade 5.
     */
    public static short statValue(int species, int level, int grade, int stat) {
        short value = 0;
        switch (stat) {
            case 1: {
                value = (short)(((GameData.tables[0][species][5] + GameData.tables[0][species][6] * level + GameData.tables[0][species][7]) * levelMultipliers[grade - 1]) / 100);
                break;
            }
            case 2: {
                value = (short)(((GameData.tables[0][species][8] + GameData.tables[0][species][9] * level + GameData.tables[0][species][10]) * levelMultipliers[grade - 1]) / 100);
                break;
            }
            case 3: {
                value = (short)(((GameData.tables[0][species][11] + GameData.tables[0][species][12] * level / 10 + GameData.tables[0][species][13]) * levelMultipliers[grade - 1]) / 100);
                break;
            }
            case 4: {
                value = (short)(((GameData.tables[0][species][14] + GameData.tables[0][species][15] * level / 10 + GameData.tables[0][species][16]) * levelMultipliers[grade - 1]) / 100);
                break;
            }
        }
        return value;
    }

    /**
     * Same result as statValue with stat 1, the formula recalculateStats uses for max HP.
     */
    public static short baseStat(int species, int level, int grade) {
        return (short)(((GameData.tables[0][species][5] + GameData.tables[0][species][6] * level + GameData.tables[0][species][7]) * levelMultipliers[grade - 1]) / 100);
    }

    /**
     * Raises the level by one, removes the exp the old level needed, and queues an evolution if
     * one is now due. It then refills every filled slot to its move's maximum uses and rebuilds
     * stats. Going from level 9 to 10 subtracts expForLevel(10) = 1300, the same value
     * expToNextLevel reported at level 9.
     */
    public void levelUp() {
        ++this.level;
        // Subtracting the curve for the new level carries over the surplus, and addExp
        // clamps the result to 0. At level 50 and above nothing is subtracted.
        this.addExp(-this.expForLevel(this.level));
        this.checkEvolution();
        for (int i = 0; i < this.slotIds.length; ++i) {
            if (this.slotIds[i] == -1) continue;
            this.slotUses[i] = GameData.tables[1][this.slotIds[i]][5];
        }
        this.recalculateStats();
    }

    /**
     * Caps the value at max HP: with max 120, setBarrier(150) stores 120 and setBarrier(80) stores
     * 80.
     */
    public void setBarrier(int value) {
        if (value >= this.getFrame((byte)1)) {
            this.barrier = this.getFrame((byte)1);
        } else {
            this.barrier = value;
        }
    }

    /**
     * Percent of any exp amount against the exp needed for the next level; 325 at level 9, which
     * needs 1300, gives 25.
     */
    public int expPercent(int amount) {
        return amount * 100 / this.expToNextLevel();
    }

    /**
     * Two party flags gate each bonus. When flag group 1 reads (2, 1), max HP grows by table 2 row
     * 1 field 6 percent. When flag group 2 reads (2, 1), defense grows by row 2 field 6 percent.
     * For example, 200 HP with 15 becomes 230. It changes base frames and runs inside copyFrames.
     */
    public void applyPartyBonuses() {
        if (Party.getInstance().getFlag((byte)1, (byte)0) == 2 && Party.getInstance().getFlag((byte)1, (byte)1) == 1) {
            this.setFrame((byte)1, (short)(this.getFrame((byte)1) * GameData.tables[2][1][6] / 100 + this.getFrame((byte)1)));
        }
        if (Party.getInstance().getFlag((byte)2, (byte)0) == 2 && Party.getInstance().getFlag((byte)2, (byte)1) == 1) {
            this.setFrame((byte)3, (short)(this.getFrame((byte)3) * GameData.tables[2][2][6] / 100 + this.getFrame((byte)3)));
        }
    }

    /**
     * Rebuilds stats 1..4 from species data with the current level and grade (frame 0),
     * overwriting whatever those frames held, before copyFrames adds party bonuses again. The
     * final setBarrier replaces the max-HP barrier set by copyFrames with the current HP.
     */
    public void recalculateStats() {
        this.setFrame((byte)1, (short)((GameData.tables[0][this.speciesId][5] + GameData.tables[0][this.speciesId][6] * this.level + GameData.tables[0][this.speciesId][7]) * levelMultipliers[this.getFrame((byte)0) - 1] / 100));
        this.setFrame((byte)2, (short)((GameData.tables[0][this.speciesId][8] + GameData.tables[0][this.speciesId][9] * this.level + GameData.tables[0][this.speciesId][10]) * levelMultipliers[this.getFrame((byte)0) - 1] / 100));
        this.setFrame((byte)3, (short)((GameData.tables[0][this.speciesId][11] + GameData.tables[0][this.speciesId][12] * this.level / 10 + GameData.tables[0][this.speciesId][13]) * levelMultipliers[this.getFrame((byte)0) - 1] / 100));
        this.setFrame((byte)4, (short)((GameData.tables[0][this.speciesId][14] + GameData.tables[0][this.speciesId][15] * this.level / 10 + GameData.tables[0][this.speciesId][16]) * levelMultipliers[this.getFrame((byte)0) - 1] / 100));
        this.copyFrames();
        this.setBarrier(this.getAltFrame((byte)1));
    }

    /**
     * Applies the item kind in table 4 field 5 with no checks of its own; checkItemUse holds the
     * usability rules. Every path, including kind 0 and unknown kinds, removes one of the item
     * from the party. Heal amounts are a percent of max HP plus a flat value: max 200, 25% and +10
     * heal 60.
     */
    public void useItem(int itemId) {
        switch (GameData.tables[4][itemId][5]) {
            case 1: {
                short amount = (short)(this.getFrame((byte)1) * GameData.tables[4][itemId][6] / 100 + GameData.tables[4][itemId][7]);
                // Here the barrier becomes the HP after healing, clamped to max. damage and the
                // skill heals record the HP before the change instead.
                this.setBarrier(this.getAltFrame((byte)1) + amount);
                this.heal(amount);
                break;
            }
            case 2: {
                this.restoreSkillUses(GameData.tables[4][itemId][6]);
                break;
            }
            case 3: {
                short amount = (short)(this.getFrame((byte)1) * GameData.tables[4][itemId][6] / 100 + GameData.tables[4][itemId][7]);
                short uses = GameData.tables[4][itemId][8];
                this.setBarrier(this.getAltFrame((byte)1) + amount);
                this.heal(amount);
                this.restoreSkillUses(uses);
                break;
            }
            case 6: {
                // Sets alt frame 6 to 2; checkItemUse refuses this kind once that value is 2 or
                // more.
                this.setAltFrame((byte)6, (short)2);
                break;
            }
            case 5: {
                this.clearPassiveStates();
                break;
            }
            case 4: {
                // enable reloads the body animation released by disable. The heal then starts from
                // 0 HP, so the amount becomes both the new HP and the barrier.
                this.enable();
                short amount = (short)(this.getFrame((byte)1) * GameData.tables[4][itemId][6] / 100 + GameData.tables[4][itemId][7]);
                short uses = GameData.tables[4][itemId][8];
                this.setBarrier(amount);
                this.heal(amount);
                this.restoreSkillUses(uses);
            }
        }
        Party.getInstance().removeItem(itemId, 1, (byte)0);
    }

    /**
     * Returns -1 if the item can be used, otherwise a code for why it cannot.
     */
    public int checkItemUse(int itemId) {
        // Codes: 8 for a dead creature with any kind but 4, 2 for full HP, 7 for full HP with all
        // slots full, 3 for all slots full, 4 for no active status, 6 for kind 0, 5 for alt frame
        // 6 already at 2 or more, and 1 for kind 4 on a live creature.
        int result = -1;
        if (!this.isAlive() && GameData.tables[4][itemId][5] != 4) {
            result = 8;
        } else {
            switch (GameData.tables[4][itemId][5]) {
                case 1: {
                    if (this.getFrame((byte)1) != this.getAltFrame((byte)1)) break;
                    result = 2;
                    break;
                }
                case 3: {
                    int hpState = this.getFrame((byte)1) != this.getAltFrame((byte)1) && this.isAlive() ? -1 : 2;
                    int count = this.getSkillCount();
                    for (int i = 0; i < count; ++i) {
                        // Any slot below its move's maximum uses makes the item usable at once,
                        // whatever the HP; otherwise the item fails only when HP is also full.
                        if (this.slotUses[i] >= this.moveData(this.slotIds[i], (byte)5)) continue;
                        return result;
                    }
                    if (hpState != 2) break;
                    result = 7;
                    break;
                }
                case 2: {
                    int count = this.getSkillCount();
                    for (int i = 0; i < count; ++i) {
                        if (this.slotUses[i] >= this.moveData(this.slotIds[i], (byte)5)) continue;
                        return result;
                    }
                    result = 3;
                    break;
                }
                case 5: {
                    // Usable as soon as any status row is active.
                    for (int i = 0; i < this.passiveState.length; ++i) {
                        if (!this.hasPassiveState(i)) continue;
                        return result;
                    }
                    result = 4;
                    break;
                }
                case 0: {
                    result = 6;
                    break;
                }
                case 6: {
                    if (this.getAltFrame((byte)6) < 2) break;
                    result = 5;
                    break;
                }
                case 4: {
                    if (!this.isAlive()) break;
                    result = 1;
                }
            }
        }
        return result;
    }

    /**
     * Fills the cache with stats 1..4 as statValue gives them five levels below the current one,
     * at the same grade. cacheCurrentStats instead copies the live frames 1..4.
     */
    public void cacheEarlierStats() {
        for (int i = 0; i < this.statCache.length; ++i) {
            this.statCache[i] = BattleCreature.statValue(this.speciesId, this.level - 5, this.getFrame((byte)0), i + 1);
        }
    }

    public void cacheCurrentStats() {
        for (int i = 0; i < this.statCache.length; ++i) {
            this.statCache[i] = this.getFrame((byte)(i + 1));
        }
    }

    /**
     * Each call raises the count and recomputes alt stats 2–4 from the base values, so the bonus
     * is count percent of base and does not compound. Base 80 at the third boost gives 80 +
     * 240/100 = 82. After 20 calls nothing changes.
     */
    public void boost() {
        if (this.boostCount < 20) {
            ++this.boostCount;
            this.setAltFrame((byte)2, (short)(this.getFrame((byte)2) + this.getFrame((byte)2) * this.boostCount / 100));
            this.setAltFrame((byte)3, (short)(this.getFrame((byte)3) + this.getFrame((byte)3) * this.boostCount / 100));
            this.setAltFrame((byte)4, (short)(this.getFrame((byte)4) + this.getFrame((byte)4) * this.boostCount / 100));
        }
    }

    public int getExp() {
        return this.exp;
    }

    public int getExpGained() {
        return this.expGained;
    }

    /**
     * Needs target set (selectMove does this) and that it be a BattleCreature. Raw damage is own
     * alt attack minus target alt defense and can be zero or negative; attack later raises a
     * non-positive result to 1.
     */
    public int baseDamage() {
        // For a target on stage 0 with party flag group 4 at 2, this rewrites the target's alt
        // defense from its base defense raised by table 2 row 4 field 5 percent. The subtraction
        // below then reads the rewritten value.
        if (((BattleCreature)this.target).getStage() == 0 && Party.getInstance().getFlag((byte)4, (byte)0) == 2) {
            short defense = (short)(this.target.getFrame((byte)3) * (GameData.tables[2][4][5] + 100) / 100);
            this.target.setAltFrame((byte)3, defense);
        }
        int damage = ((BattleCreature)this.target).hasTrait((byte)2) ? this.getAltFrame((byte)2) - this.target.getAltFrame((byte)3) * (GameData.tables[3][2][5] + 100) / 100 : this.getAltFrame((byte)2) - this.target.getAltFrame((byte)3);
        // Trait 0 boosts attack only while current HP is at or below table 3 row 0 field 5 percent
        // of max; trait 1 always boosts it. Both replace the value above, so the target's trait 2
        // defense boost is not used on these paths. With attack 50, boost 20 and defense 30, the
        // result is 50·120/100 − 30 = 30.
        if (this.hasTrait((byte)0)) {
            if (this.getAltFrame((byte)1) <= GameData.tables[3][0][5] * this.getFrame((byte)1) / 100) {
                damage = this.getAltFrame((byte)2) * (GameData.tables[3][0][6] + 100) / 100 - this.target.getAltFrame((byte)3);
            }
        } else if (this.hasTrait((byte)1)) {
            damage = this.getAltFrame((byte)2) * (GameData.tables[3][1][5] + 100) / 100 - this.target.getAltFrame((byte)3);
        }
        return damage;
    }

    /**
     * Ends every active status row, each of which resets alt stats 2–4, and frees all three
     * group-1 link slots.
     */
    public void clearPassiveStates() {
        for (int i = 0; i < 11; ++i) {
            if (this.passiveState[i][4] != 1) continue;
            this.clearPassiveState(i);
        }
        for (int i = 0; i < 3; ++i) {
            this.removeLink(1, i);
        }
    }

    /**
     * Same as clearPassiveStates, but for the 16 skill rows and link group 0.
     */
    public void clearSkillStates() {
        for (int i = 0; i < 16; ++i) {
            if (this.skillState[i][4] != 1) continue;
            this.clearSkillState(i);
        }
        for (int i = 0; i < 3; ++i) {
            this.removeLink(0, i);
        }
    }

    public int getSkillCount() {
        return this.skillCount;
    }

    /**
     * Candidates are the ten move ids of the creature's type, type·10 to type·10+9, whose field 4
     * does not exceed the limit table 8 gives for species field 18 at the current level tier.
     * Moves already in a slot are left out. Returns null rather than an empty array when none
     * qualify; type 2 scans ids 20..29.
     */
    public int[] learnableMoves() {
        int[] moves;
        Vector candidates = new Vector();
        short growth = GameData.tables[0][this.speciesId][18];
        short type = GameData.tables[0][this.speciesId][1];
        int rank = this.levelTier();
        for (int i = type * 10; i < type * 10 + 10; ++i) {
            if (GameData.tables[1][i][4] > GameData.tables[8][growth][rank]) continue;
            int slot = 0;
            // Stops at the slot holding move i; reaching the end means the move is not yet known.
            while (slot < this.slotIds.length) {
                if (i == this.slotIds[slot]) break;
                ++slot;
            }
            if (slot < this.slotIds.length) continue;
            candidates.addElement(String.valueOf(i));
        }
        if (candidates.size() > 0) {
            moves = new int[candidates.size()];
            for (int i = 0; i < moves.length; ++i) {
                moves[i] = Integer.parseInt((String)candidates.elementAt(i));
            }
        } else {
            moves = null;
        }
        return moves;
    }

    /**
     * At level 5 or below it only makes sure the type's first move (type·10) is known. Above that,
     * while fewer moves than tier + 1 are known, it adds random candidates without repeats. It
     * stops when the count reaches level/10 + 1 or the candidates run out.
     */
    public void learnMoves() {
        boolean known = false;
        short type = GameData.tables[0][this.speciesId][1];
        if (this.level <= 5) {
            int firstMove = type * 10;
            for (int i = 0; i < this.slotIds.length; ++i) {
                if (firstMove != this.slotIds[i]) continue;
                known = true;
                break;
            }
            if (!known) {
                this.addSkill((byte)firstMove);
            }
        } else if (this.getSkillCount() < this.levelTier() + 1) {
            int[] moves = this.learnableMoves();
            if (moves == null) return;
            int remaining = moves.length;
            for (int i = 0; i < moves.length; ++i) {
                // pick is drawn from the first remaining entries, and the shift below removes it.
                // With [20, 23, 27] and pick 0, the list becomes [23, 27] and remaining drops to
                // 2.
                int pick = RandomSource.nextInt(remaining);
                this.addSkill((byte)moves[pick]);
                // At level 25 this stops at 3 moves, matching tier 2 + 1 used to enter the branch.
                if (this.getSkillCount() >= this.getLevel() / 10 + 1) {
                    return;
                }
                for (int j = pick; j < remaining - 1; ++j) {
                    moves[j] = moves[j + 1];
                }
                --remaining;
            }
        }
    }

    /**
     * Index of the highest threshold the level reaches. Level 25 passes 5, 10 and 20 and returns
     * 2; any level below 10 returns 0, and 40 or more returns 4.
     */
    public int levelTier() {
        int[] thresholds = new int[]{5, 10, 20, 30, 40};
        int rank = 0;
        for (int i = 0; i < thresholds.length; ++i) {
            if (this.level < thresholds[i]) continue;
            rank = i;
        }
        return rank;
    }

    public byte getCurrentMove() {
        return this.currentMove;
    }

    /**
     * Refills every filled slot and runs copyFrames. enable then reloads the body animation and
     * resets it to action 0.
     */
    public void restore() {
        for (int i = 0; i < this.slotIds.length; ++i) {
            if (this.slotIds[i] == -1) continue;
            this.slotUses[i] = GameData.tables[1][this.slotIds[i]][5];
        }
        this.copyFrames();
        this.enable();
    }

    /**
     * Queues an evolution event only when all of these hold: events are not locked, the species
     * has an evolved form (field 19 not -1) of a kind above 0, the level reaches the threshold for
     * the evolved form's field 2, and the party entry at species field 20 + 12 holds at least
     * field 21.
     */
    public void checkEvolution() {
        if (Game.pendingEvents == null) {
            Game.pendingEvents = new Vector();
        }
        short evolvedId = GameData.lookup((byte)0, (short)this.getSpeciesId(), (byte)19);
        if (evolvedId != -1) {
            short requiredCount = GameData.lookup((byte)0, (short)this.getSpeciesId(), (byte)21);
            int entryId = GameData.lookup((byte)0, (short)this.getSpeciesId(), (byte)20) + 12;
            boolean ready = !Game.eventsLocked && this.evolutionKind() > 0 && this.getLevel() >= evolveThresholds[GameData.lookup((byte)0, evolvedId, (byte)2) - 1] && Party.getInstance().findEntryValue(entryId, (byte)2) >= requiredCount;
            if (ready) {
                // The event pairs this species id with its field 0. eventData and eventIndex are
                // single shared values on Game that each queued event overwrites, while
                // pendingEvents keeps accumulating.
                int[] event = new int[]{this.getSpeciesId(), GameData.tables[0][this.getSpeciesId()][0]};
                Game.pendingEvents.addElement(event);
                Game.eventData[0] = (byte)this.getLevel();
                Game.eventData[1] = (byte)this.getSpeciesId();
                Game.eventIndex = 0;
            }
        }
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    /**
     * Current over max HP, truncated: 45 of 120 gives 37.
     */
    public int hpPercent() {
        return this.getAltFrame((byte)1) * 100 / this.getFrame((byte)1);
    }

    public int barrierPercent() {
        return this.getBarrier() * 100 / this.getFrame((byte)1);
    }

    public int getBarrier() {
        return this.barrier;
    }

    /**
     * exp against expToNextLevel; 650 at level 9 is 50.
     */
    public int expPercent() {
        return this.exp * 100 / this.expToNextLevel();
    }

    /**
     * Layout: species, level, trait, alt frame 6, grade, nature, current HP, exp, bonusStat, skill
     * count n, then n move ids and n remaining uses, for 10 + 2n entries in all. loadState reads
     * them back in this order, and the tail from index 9 matches the saveSkills layout.
     */
    public int[] saveState() {
        int[] data = new int[10 + 2 * this.getSkillCount()];
        data[0] = this.speciesId;
        data[1] = this.level;
        data[2] = this.getFrame((byte)5);
        data[3] = this.getAltFrame((byte)6);
        data[4] = this.getFrame((byte)0);
        data[5] = this.lastStatus;
        data[6] = this.getAltFrame((byte)1);
        data[7] = this.exp;
        data[8] = this.bonusStat;
        data[9] = this.getSkillCount();
        for (int i = 0; i < this.getSkillCount(); ++i) {
            data[i + 10] = this.slotIds[i];
            data[10 + data[9] + i] = this.slotUses[i];
        }
        return data;
    }

    /**
     * Layout is count n, then n move ids, then n remaining uses, as loadSkills expects; two slots
     * give five entries.
     */
    public int[] saveSkills() {
        int[] data = new int[1 + 2 * this.getSkillCount()];
        data[0] = this.getSkillCount();
        for (int i = 0; i < this.getSkillCount(); ++i) {
            data[i + 1] = this.slotIds[i];
            data[1 + data[0] + i] = this.slotUses[i];
        }
        return data;
    }

    /**
     * Maps field 2 of the evolved species to 1 for values 1 and 2, and to 2 for value 3. No
     * evolved form, or any other value, gives 0.
     */
    public int evolutionKind() {
        int kind = 0;
        if (this.speciesData((byte)19) != -1) {
            if (GameData.tables[0][this.speciesData((byte)19)][2] == 1) {
                kind = 1;
            } else if (GameData.tables[0][this.speciesData((byte)19)][2] == 2) {
                kind = 1;
            } else if (GameData.tables[0][this.speciesData((byte)19)][2] == 3) {
                kind = 2;
            }
        }
        return kind;
    }

    /**
     * Returns the status actually applied, or -1. With trait 3, the status passes only on a roll
     * at or below (100 − table 3 row 3 field 5)·chance/100; for resistance 40 and chance 50 that
     * is 60·50/100 = 30. Without trait 3, active skill 14 blocks every status, and a chance of -1
     * means no roll is made.
     */
    public byte applyStatus(byte status, short damage, short moveId, short chance) {
        if (status == -1) {
            status = -1;
        } else {
            if (this.hasTrait((byte)3)) {
                if (RandomSource.nextInt(100) > (100 - GameData.tables[3][3][5]) * chance / 100) {
                    status = -1;
                    return status;
                }
            } else {
                if (this.hasSkillState(14)) {
                    status = -1;
                    return status;
                }
                if (chance != -1 && RandomSource.nextInt(100) > chance) {
                    status = -1;
                    return status;
                }
            }
            // Each status stores its amount in [1]: the hit's damage for 0 and 3, move field 8 for
            // 4 and 6. For 5 and 7 it stores a percent of base stat 4 or 3, and the alt stat is
            // set at once to base minus that amount. Other ids store nothing here.
            switch (status) {
                case 0: {
                    this.passiveState[status][1] = damage;
                    break;
                }
                case 3: {
                    this.passiveState[status][1] = damage;
                    break;
                }
                case 4: {
                    this.passiveState[status][1] = GameData.tables[1][moveId][8];
                    break;
                }
                case 5: {
                    this.passiveState[status][1] = (short)(this.getFrame((byte)4) * GameData.tables[1][moveId][8] / 100);
                    this.setAltFrame((byte)4, (short)(this.getFrame((byte)4) - this.passiveState[status][1]));
                    break;
                }
                case 6: {
                    this.passiveState[status][1] = GameData.tables[1][moveId][8];
                    break;
                }
                case 7: {
                    this.passiveState[status][1] = (short)(this.getFrame((byte)3) * GameData.tables[1][moveId][8] / 100);
                    this.setAltFrame((byte)3, (short)(this.getFrame((byte)3) - this.passiveState[status][1]));
                    break;
                }
            }
            // The row is linked into group 1 and gets its duration from table 7 field 2. The
            // duration is halved for stage-0 creatures when party flag group 6 reads (2, 1), so a
            // duration of 5 becomes 2.
            this.addLink(1, status);
            if (this.getStage() == 0 && Party.getInstance().getFlag((byte)6, (byte)0) == 2 && Party.getInstance().getFlag((byte)6, (byte)1) == 1) {
                this.passiveState[status][0] = (short)(GameData.tables[7][status][2] / 2);
            } else {
                this.passiveState[status][0] = GameData.tables[7][status][2];
            }
            this.passiveState[status][3] = moveId;
            this.passiveState[status][4] = 1;
        }
        return status;
    }

    /**
     * Returns 0 if this creature is strong against the other, 1 if it is weak, -1 otherwise.
     */
    public byte typeAdvantage(BattleCreature other) {
        int strong = 0;
        short type = GameData.tables[0][this.speciesId][1];
        short otherType = GameData.tables[0][other.speciesId][1];
        // Field 22 equal to 2 on one side shields that side: it can be strong against the other
        // but never weak, and its opponent can be weak but never strong. When both or neither have
        // it, both outcomes stay possible.
        short guard = GameData.tables[0][this.speciesId][22];
        short otherGuard = GameData.tables[0][other.speciesId][22];
        int canBeWeak;
        int canBeStrong;
        if (guard != 2 || otherGuard != 2) {
            if (guard == 2 && otherGuard != 2) {
                canBeWeak = 0;
                canBeStrong = 1;
            } else if (guard != 2 && otherGuard == 2) {
                canBeWeak = 1;
                canBeStrong = 0;
            } else {
                canBeWeak = 1;
                canBeStrong = 1;
            }
        } else {
            canBeWeak = 1;
            canBeStrong = 1;
        }
        // Strong pairs form two cycles. Wood beats Earth, Earth beats Water, Water beats Fire and
        // Fire beats Wood. Wind beats Electric, Electric beats Ghost and Ghost beats Wind. Weak is
        // the same pairs reversed, so Wood against Earth returns 0, Earth against Wood returns 1,
        // and Wood against Water returns -1.
        return canBeStrong == 0 || (type != 0 || otherType != 1) && (type != 1 || otherType != 2) && (type != 2 || otherType != 3) && (type != 3 || otherType != 0) && (type != 5 || otherType != 6) && (type != 6 || otherType != 4) && (type != 4 || otherType != 5)
                ? canBeWeak != 0 && (otherType == 0 && type == 1 || otherType == 1 && type == 2 || otherType == 2 && type == 3 || otherType == 3 && type == 0 || otherType == 5 && type == 6 || otherType == 6 && type == 4 || otherType == 4 && type == 5) ? (byte)1 : (byte)-1
                : (byte)strong;
    }

    /**
     * Starts from the base frame and swaps in a boosted figure only where a trait applies. Stat 2
     * is boosted under trait 0 at low HP (from the alt value) or under trait 1 (from the base
     * value); stat 3 is boosted under trait 2 (from the alt value). Trait 0 above its HP line
     * returns the base value.
     */
    public int effectiveStat(byte stat) {
        int value = super.getFrame(stat);
        switch (stat) {
            case 2: {
                if (this.hasTrait((byte)0)) {
                    if (this.getAltFrame((byte)1) <= GameData.tables[3][0][5] * this.getFrame((byte)1) / 100) {
                        value = this.getAltFrame((byte)2) * (GameData.tables[3][0][6] + 100) / 100;
                    }
                    break;
                }
                if (!this.hasTrait((byte)1)) break;
                value = this.getFrame((byte)2) * (GameData.tables[3][1][5] + 100) / 100;
                break;
            }
            case 3: {
                if (!this.hasTrait((byte)2)) break;
                value = this.getAltFrame((byte)3) * (GameData.tables[3][2][5] + 100) / 100;
            }
        }
        return value;
    }

    /**
     * Activates a skill id: fills its amounts, adjusts alt stats from base stats, links it into
     * group 0, sets its duration from table 6 field 2 and marks it active. Returns the amount
     * healed, which is non-zero only for skills 3 and 13. A skill of -1 does nothing and returns
     * 0, and applying an already active id overwrites its row.
     */
    public int applySkill(byte skill, int value, int moveId) {
        short healed;
        if (skill == -1) {
            healed = 0;
        } else {
            switch (skill) {
                case 0: {
                    this.skillState[skill][1] = (short)(this.getFrame((byte)3) * GameData.tables[6][skill][3] / 100);
                    // Calls baseDamage, so the target must already be set, and the target's alt
                    // defense may be rewritten as a side effect. A field of 40 on a raw 50 stores
                    // 20.
                    this.skillState[skill][2] = (short)(GameData.tables[6][skill][4] * this.baseDamage() / 100);
                    this.setAltFrame((byte)3, (short)(this.getFrame((byte)3) + this.skillState[skill][1]));
                    healed = 0;
                    break;
                }
                case 2: {
                    this.skillState[skill][1] = (short)(this.getFrame((byte)3) * GameData.tables[6][skill][3] / 100);
                    this.skillState[skill][2] = GameData.tables[6][skill][4];
                    this.setAltFrame((byte)3, (short)(this.getFrame((byte)3) + this.skillState[skill][1]));
                    healed = 0;
                    break;
                }
                case 1: {
                    this.skillState[skill][1] = (short)(this.getFrame((byte)3) * GameData.tables[6][skill][3] / 100);
                    this.skillState[skill][2] = GameData.tables[6][skill][4];
                    this.setAltFrame((byte)3, (short)(this.getFrame((byte)3) - this.skillState[skill][1]));
                    healed = 0;
                    break;
                }
                case 3: {
                    // Heals a percent of max HP, so 10% of 200 stores and heals 20. The barrier
                    // keeps the HP from before the heal.
                    this.skillState[skill][1] = (short)(this.getFrame((byte)1) * GameData.tables[6][skill][3] / 100);
                    healed = this.skillState[skill][1];
                    this.setBarrier(this.getAltFrame((byte)1));
                    this.heal(this.skillState[skill][1]);
                    break;
                }
                case 4: {
                    this.skillParams[4] = (short)moveId;
                    this.skillState[skill][1] = (short)(this.getFrame((byte)3) * GameData.tables[1][moveId][8] / 100);
                    this.setAltFrame((byte)3, (short)(this.getFrame((byte)3) + this.skillState[skill][1]));
                    healed = 0;
                    break;
                }
                case 5: {
                    this.skillState[skill][1] = GameData.tables[6][skill][3];
                    healed = 0;
                    break;
                }
                case 6: {
                    this.skillState[skill][1] = GameData.tables[6][skill][3];
                    this.skillState[skill][2] = GameData.tables[6][skill][4];
                    healed = 0;
                    break;
                }
                case 7: {
                    this.skillParams[7] = (short)moveId;
                    this.skillState[skill][1] = (short)(this.getFrame((byte)4) * GameData.tables[1][moveId][8] / 100);
                    this.setAltFrame((byte)4, (short)(this.getFrame((byte)4) + this.skillState[skill][1]));
                    healed = 0;
                    break;
                }
                case 8: {
                    this.skillState[skill][1] = GameData.tables[6][skill][3];
                    healed = 0;
                    break;
                }
                case 9: {
                    this.skillState[skill][1] = (short)(this.getFrame((byte)4) * GameData.tables[6][skill][3] / 100);
                    this.skillState[skill][2] = (short)(this.getFrame((byte)3) * GameData.tables[6][skill][4] / 100);
                    this.setAltFrame((byte)4, (short)(this.getFrame((byte)4) + this.skillState[skill][1]));
                    this.setAltFrame((byte)3, (short)(this.getFrame((byte)3) - this.skillState[skill][2]));
                    healed = 0;
                    break;
                }
                case 10: {
                    this.skillState[skill][1] = (short)(this.getFrame((byte)2) * GameData.tables[6][skill][3] / 100);
                    this.setAltFrame((byte)2, (short)(this.getFrame((byte)2) + this.skillState[skill][1]));
                    healed = 0;
                    break;
                }
                case 11: {
                    this.skillState[skill][1] = (short)value;
                    // value is an index into the current battle's creatures. Every active skill
                    // linked on that creature is copied onto this one with its stored amount and
                    // parameter, and then all of the source's skill states are cleared.
                    BattleCreature source = BattleState.current().creatures[value];
                    for (int i = 0; i < 3; ++i) {
                        // An expired link leaves a free slot (-1) that later links do not move into.
                        if (source.linkedSlots[0][i] == -1) continue;
                        this.applySkill(source.linkedSlots[0][i], source.skillState[source.linkedSlots[0][i]][1], BattleState.current().creatures[value].skillParams[source.linkedSlots[0][i]]);
                    }
                    source.clearSkillStates();
                    healed = 0;
                    break;
                }
                case 12: {
                    this.skillParams[12] = 1;
                    healed = 0;
                    break;
                }
                case 13: {
                    this.skillState[skill][1] = (short)(this.getFrame((byte)1) * GameData.tables[6][skill][3] / 100);
                    healed = this.skillState[skill][1];
                    this.setBarrier(this.getAltFrame((byte)1));
                    this.heal(this.skillState[skill][1]);
                    this.clearPassiveStates();
                    break;
                }
                case 14: {
                    this.clearPassiveStates();
                    healed = 0;
                    break;
                }
                case 15: {
                    // The stored amount scales with value: a table value of 5 and a value of 3
                    // store 15.
                    this.skillState[skill][1] = (short)(GameData.tables[6][skill][3] * value);
                    healed = 0;
                    break;
                }
                default: {
                    healed = 0;
                }
            }
            // Every id is linked here, including unknown ones, which only receive the duration and
            // the active flag.
            this.addLink(0, skill);
            this.skillState[skill][0] = GameData.tables[6][skill][2];
            this.skillState[skill][4] = 1;
        }
        return healed;
    }

    public short moveData(byte move, byte field) {
        return GameData.tables[1][move][field];
    }

    /**
     * Sets the target and current move, then charges the uses of every slot holding that move. A
     * slot normally loses one use, none while skill 12 is active with its parameter at 1, and two
     * while skill 8 is active.
     */
    public void selectMove(byte move, BattleCreature target) {
        this.setTarget(target);
        this.currentMove = move;
        for (int i = 0; i < this.slotIds.length; ++i) {
            if (this.slotIds[i] != move) continue;
            --this.slotUses[i];
            if (this.hasSkillState(12) && this.skillParams[12] == 1) {
                ++this.slotUses[i];
            }
            if (!this.hasSkillState(8)) continue;
            --this.slotUses[i];
        }
    }

    /**
     * Fills the first free slot unless the entry already sits in the group, and the count rises to
     * at most 3.
     */
    public void addLink(int group, byte entry) {
        for (int slot = 0; slot < 3; ++slot) {
            if (this.linkedSlots[group][slot] == -1) {
                for (int i = 0; i < 3; ++i) {
                    if (this.linkedSlots[group][i] != entry) continue;
                    return;
                }
                this.linkedSlots[group][slot] = entry;
                if (this.linkCount[group] >= 3) break;
                ++this.linkCount[group];
                break;
            }
            if (slot != 3 - 1) continue;
            // no free slot: overwrite the first one
            this.linkedSlots[group][0] = entry;
        }
    }

    /**
     * Sets species and level, then takes the grade from the argument or, for -1, from RandomSource
     * with species field 3 as both bounds. It computes stats 1..4 as statValue does, stores trait
     * and condition, applies the nature, then runs copyFrames, sets the sprite id and resets the
     * barrier. The nature runs before copyFrames, so the party bonus scales the nature-adjusted
     * max HP.
     */
    public void initialize(int species, int startLevel, short trait, byte condition, short grade, byte nature) {
        this.speciesId = species;
        this.level = startLevel;
        if (grade == -1) {
            this.setFrame((byte)0, (short)RandomSource.nextInRange(GameData.tables[0][this.speciesId][3], GameData.tables[0][this.speciesId][3]));
        } else {
            this.setFrame((byte)0, grade);
        }
        this.setFrame((byte)1, (short)((GameData.tables[0][this.speciesId][5] + GameData.tables[0][this.speciesId][6] * startLevel + GameData.tables[0][this.speciesId][7]) * levelMultipliers[this.getFrame((byte)0) - 1] / 100));
        this.setFrame((byte)2, (short)((GameData.tables[0][this.speciesId][8] + GameData.tables[0][this.speciesId][9] * startLevel + GameData.tables[0][this.speciesId][10]) * levelMultipliers[this.getFrame((byte)0) - 1] / 100));
        this.setFrame((byte)3, (short)((GameData.tables[0][this.speciesId][11] + GameData.tables[0][this.speciesId][12] * startLevel / 10 + GameData.tables[0][this.speciesId][13]) * levelMultipliers[this.getFrame((byte)0) - 1] / 100));
        this.setFrame((byte)4, (short)((GameData.tables[0][this.speciesId][14] + GameData.tables[0][this.speciesId][15] * startLevel / 10 + GameData.tables[0][this.speciesId][16]) * levelMultipliers[this.getFrame((byte)0) - 1] / 100));
        this.setFrame((byte)5, trait);
        this.setFrame((byte)6, (short)condition);
        this.copyFramesBonus(nature);
        this.copyFrames();
        this.baseValue = GameData.tables[0][this.speciesId][17];
        this.resetBarrier();
    }

    /**
     * Draws back to front: the back-phase skill effect, the effect sprite when its trigger entry
     * is 0, the body, the front-phase skill effect, then the effect sprite when its trigger entry
     * is 1. Any other trigger entry hides the effect sprite for that frame.
     */
    public void draw(Graphics graphics) {
        // While action 1 plays, the skill effect is revealed when the body animation reaches the
        // species' cue frame, for example frame 5 for species 0 and 10. Species not listed here
        // never reveal it on this path.
        if (this.skillEffect != null && this.getLastAction() == 1) {
            switch (this.getSpeciesId()) {
                case 0: {
                    if (!this.motion.isAtFrame(5)) break;
                    this.skillEffect.show();
                    break;
                }
                case 10: {
                    if (!this.motion.isAtFrame(5)) break;
                    this.skillEffect.show();
                    break;
                }
                case 60: 
                case 61: {
                    if (!this.motion.isAtFrame(3)) break;
                    this.skillEffect.show();
                    break;
                }
                case 62: {
                    if (!this.motion.isAtFrame(8)) break;
                    this.skillEffect.show();
                    break;
                }
                case 67: {
                    if (!this.motion.isAtFrame(1)) break;
                    this.skillEffect.show();
                    break;
                }
                case 68: {
                    if (!this.motion.isAtFrame(3)) break;
                    this.skillEffect.show();
                    break;
                }
                case 70: {
                    if (!this.motion.isAtFrame(9)) break;
                    this.skillEffect.show();
                    break;
                }
                case 71: {
                    if (!this.motion.isAtFrame(7)) break;
                    this.skillEffect.show();
                    break;
                }
                case 72: {
                    if (!this.motion.isAtFrame(4)) break;
                    this.skillEffect.show();
                    break;
                }
                case 75: {
                    if (!this.motion.isAtFrame(15)) break;
                    this.skillEffect.show();
                    break;
                }
                case 87: {
                    if (!this.motion.isAtFrame(1)) break;
                    this.skillEffect.show();
                    break;
                }
                case 91: {
                    if (!this.motion.isAtFrame(2)) break;
                    this.skillEffect.show();
                    break;
                }
                case 92: {
                    if (!this.motion.isAtFrame(4)) break;
                    this.skillEffect.show();
                    break;
                }
                case 97: 
                case 98: {
                    if (!this.motion.isAtFrame(8)) break;
                    this.skillEffect.show();
                }
            }
        }
        if (this.skillEffect != null && this.effectPhase == 0) {
            this.skillEffect.draw(graphics, 0, 0);
        }
        // BattleState.triggers is indexed by the sprite's mode minus 20, then its current
        // animation and frame, so the mode must be 20 or more.
        if (this.effectSprite != null && BattleState.triggers[this.effectSprite.mode - 20][this.effectSprite.decoder.getAnimation()][this.effectSprite.decoder.getFrameIndex()] == 0) {
            this.effectSprite.draw(graphics, 0, 0);
        }
        this.drawBody(graphics);
        if (this.skillEffect != null && this.effectPhase == 1) {
            this.skillEffect.draw(graphics, 0, 0);
        }
        if (this.effectSprite != null && BattleState.triggers[this.effectSprite.mode - 20][this.effectSprite.decoder.getAnimation()][this.effectSprite.decoder.getFrameIndex()] == 1) {
            this.effectSprite.draw(graphics, 0, 0);
        }
    }

    /**
     * Replaces any previous effect sprite with one loaded from the effect id, variant and current
     * heading, placed at the creature. For effect 20 variant 3 and effect 22 variant 4, its y is
     * reduced by value 3 of the body's frame-0 box.
     */
    public void showEffect(short effectId, byte variant) {
        byte direction = this.heading;
        this.effectSprite = null;
        this.effectSprite = new AnimatedSprite();
        short[] params = new short[]{effectId, variant, direction};
        this.effectSprite.load(params);
        this.effectSprite.setPosition(this.posX, this.posY);
        if (effectId == 20 && variant == 3 || effectId == 22 && variant == 4) {
            int[] box = this.motion.computeBox(0, direction);
            this.effectSprite.setPosition(this.posX, this.posY - box[3]);
        }
        this.effectSprite.setActive(true);
    }

    /**
     * Sets current HP, then the barrier to that HP clamped to max, then exp and bonusStat.
     * loadState calls it after initialize with saveState entries 6..8.
     */
    public void restoreState(short hp, int exp, int extra) {
        this.setAltFrame((byte)1, hp);
        this.setBarrier(this.getAltFrame((byte)1));
        this.exp = exp;
        this.bonusStat = (byte)extra;
    }

    /**
     * Rebuilds the creature from a saveState array: entries 0..5 go to initialize, entries 6..8 to
     * restoreState, and everything from index 9 on (count, ids, uses) to loadSkills.
     */
    public void loadState(int[] data) {
        this.initialize(data[0], data[1], (short)data[2], (byte)data[3], (short)data[4], (byte)data[5]);
        this.restoreState((short)data[6], data[7], data[8]);
        int[] skills = new int[data.length - 9];
        for (int i = 0; i < skills.length; ++i) {
            skills[i] = data[i + 9];
        }
        this.loadSkills(skills);
    }

    /**
     * Alive means current HP is above 0; damage floors HP at 0.
     */
    public boolean isAlive() {
        return this.getAltFrame((byte)1) > 0;
    }

    public String getTypeName() {
        String[] names = new String[]{"Wood-type", "Earth-type", "Water-type", "Fire-type", "Ghost-type", "Wind-type", "Electric-type"};
        return names[GameData.tables[0][this.speciesId][1]];
    }

    /**
     * Starts the body animation for an action and records the action in lastAction, which draw
     * checks. Action 1 also starts the species' skill effect, and for some species sets
     * effectPhase 1 so the effect draws in front of the body. Action 3 acts only during battle
     * phase 0, where it releases the body animation and starts the death effect.
     */
    public void setAction(byte action, byte variant, boolean reset) {
        switch (action) {
            case 1: {
                this.motion.setAnimationReset(action, (byte)0, reset);
                switch (this.getSpeciesId()) {
                    case 0: {
                        this.playSkillEffect(27);
                        break;
                    }
                    case 60: 
                    case 61: {
                        this.playSkillEffect(22);
                        break;
                    }
                    case 62: {
                        this.playSkillEffect(24);
                        break;
                    }
                    case 87: {
                        this.playSkillEffect(21);
                        break;
                    }
                    case 10: {
                        this.effectPhase = 1;
                        this.playSkillEffect(28);
                        break;
                    }
                    case 72: {
                        this.effectPhase = 1;
                        this.playSkillEffect(33);
                        break;
                    }
                    case 70: {
                        this.effectPhase = 1;
                        this.playSkillEffect(29);
                        break;
                    }
                    case 92: {
                        this.playSkillEffect(25);
                        break;
                    }
                    case 91: {
                        this.playSkillEffect(26);
                        break;
                    }
                    case 75: {
                        this.playSkillEffect(20);
                        break;
                    }
                    case 71: {
                        this.effectPhase = 1;
                        this.playSkillEffect(32);
                        break;
                    }
                    case 68: {
                        this.effectPhase = 1;
                        this.playSkillEffect(31);
                        break;
                    }
                    case 97: 
                    case 98: {
                        this.playSkillEffect(23);
                        break;
                    }
                    case 67: {
                        this.effectPhase = 1;
                        this.playSkillEffect(30);
                    }
                }
                break;
            }
            case 0: {
                this.motion.setAnimationReset(action, (byte)-1, reset);
                break;
            }
            case 4: {
                this.motion.setAnimationReset(action, (byte)-1, reset);
                break;
            }
            case 3: {
                if (BattleState.current().phase != 0) break;
                this.disable();
                this.playDeathEffect();
                break;
            }
            case 2: {
                this.motion.setAnimationReset(action, (byte)0, reset);
            }
        }
        // Recorded for action 3 too, so draw stops asking the released body animation for its
        // frame, since draw reads motion only when lastAction is 1.
        this.lastAction = action;
    }

    /**
     * Draws only while Actor's animated flag is set.
     */
    public void drawBody(Graphics graphics) {
        if (this.animated) {
            this.motion.drawFrame(graphics, this.posX, this.posY, this.heading);
        }
    }

    /**
     * Reads the saveSkills layout into slots 0..n-1; slots past n keep whatever they held.
     */
    public void loadSkills(int[] data) {
        this.skillCount = (byte)data[0];
        for (int i = 0; i < data[0]; ++i) {
            this.slotIds[i] = (byte)data[i + 1];
            this.slotUses[i] = (short)data[data[0] + 1 + i];
        }
    }

    /**
     * Returns the damage dealt, whether it was a critical hit and the status inflicted on the target.
     */
    public int[] attack(BattleCreature target) {
        // baseDamage reads the target set by selectMove, while the status and state checks below
        // use the argument.
        int damage = this.baseDamage();
        short type = GameData.tables[0][this.speciesId][1];
        short spriteId = this.baseValue;
        int offset = Party.getInstance().groupOffsets[type];
        // Critical chance is 30 when the sprite id is the last one of this type's group in the
        // party layout (group offset + size − 1), and 5 otherwise, plus half of alt stat 4. Trait
        // 4 adds table 3 row 4 field 5. Stat 4 at 20 gives 5 + 10 = 15, and a critical scales
        // damage by 3/2, turning 41 into 61.
        int critChance = (spriteId == Party.getInstance().groupSizes[type] + offset - 1 ? 30 : 5) + this.getAltFrame((byte)4) / 2;
        int chance = this.hasTrait((byte)4) ? critChance + GameData.tables[3][4][5] : critChance;
        int critical;
        if (RandomSource.nextInt(100) <= chance) {
            damage = damage * 3 / 2;
            critical = 1;
        } else {
            critical = 0;
        }
        // Move field 7 names the status the move may inflict. Field 3 is its power percent, and
        // field 8 is a second value whose use depends on the move group below.
        byte statusEffect = (byte)GameData.tables[1][this.currentMove][7];
        short statusChance = -1;
        int power;
        switch (this.currentMove) {
            case 0: 
            case 6: 
            case 10: 
            case 11: 
            case 12: 
            case 13: 
            case 16: 
            case 17: 
            case 18: 
            case 19: 
            case 20: 
            case 26: 
            case 30: 
            case 31: 
            case 32: 
            case 33: 
            case 36: 
            case 37: 
            case 38: 
            case 39: 
            case 40: 
            case 46: 
            case 50: 
            case 51: 
            case 52: 
            case 54: 
            case 55: 
            case 56: 
            case 57: 
            case 58: 
            case 60: 
            case 61: 
            case 63: 
            case 66: 
            case 68: 
            case 69: {
                // Plain moves take the power percent of damage, so 120 on 50 gives 60.
                power = GameData.tables[1][this.currentMove][3] * damage / 100;
                break;
            }
            case 1: 
            case 7: {
                // Adds damage divided by field 8 on top: 100% of 60 with field 8 at 4 gives 60 +
                // 15 = 75.
                power = GameData.tables[1][this.currentMove][3] * damage / 100 + damage / GameData.tables[1][this.currentMove][8];
                break;
            }
            case 2: 
            case 8: 
            case 22: 
            case 28: 
            case 41: 
            case 47: {
                power = GameData.tables[1][this.currentMove][3] * damage / 100;
                // These moves also roll their status against field 8 instead of applying it
                // without a roll.
                statusChance = GameData.tables[1][this.currentMove][8];
                break;
            }
            case 3: 
            case 9: {
                // Uses field 8 as the percent instead when the target already has status 0; moves
                // 23 and 29 do the same for status 1.
                power = target.hasPassiveState(0) ? GameData.tables[1][this.currentMove][8] * damage / 100 : GameData.tables[1][this.currentMove][3] * damage / 100;
                break;
            }
            case 23: 
            case 29: {
                power = target.hasPassiveState(1) ? GameData.tables[1][this.currentMove][8] * damage / 100 : GameData.tables[1][this.currentMove][3] * damage / 100;
                break;
            }
            case 59: 
            case 53: {
                // Power rises as own HP falls: field 8 of 150 at 40% HP gives 110% of damage.
                int hpPercent = this.getAltFrame((byte)1) * 100 / this.getFrame((byte)1);
                power = (GameData.tables[1][this.currentMove][8] - hpPercent) * damage / 100;
                break;
            }
            case 43: 
            case 49: {
                power = GameData.tables[1][this.currentMove][3] * damage / 100;
                target.clearSkillStates();
                break;
            }
            default: {
                // Moves outside these groups inflict no status and use the raw damage.
                statusEffect = -1;
                power = damage;
            }
        }
        // The target's status stores the raw damage, at least 1, not the modified power.
        byte inflicted = target.applyStatus(statusEffect, (short)(damage <= 0 ? 1 : damage), (short)this.currentMove, statusChance);
        // Modifiers apply in a fixed order to the running power. Skill 0 adds its stored flat
        // amount only once its turn counter is 0. Skills 1 and 8 add percents, status 6 removes a
        // percent, and the target's skill 6 may scale the power by its stored percent.
        if (this.hasSkillState(0) && this.skillState[0][0] == 0) {
            power = this.skillState[0][2] + power;
        }
        if (this.hasSkillState(1)) {
            power += this.skillState[1][2] * power / 100;
        }
        if (this.hasPassiveState(6)) {
            power -= this.passiveState[6][1] * power / 100;
        }
        if (target.hasSkillState(6) && RandomSource.nextInt(100) <= target.skillState[6][1]) {
            power = power * target.skillState[6][2] / 100;
        }
        if (this.hasSkillState(8)) {
            power += this.skillState[8][1] * power / 100;
        }
        // Party bonuses apply only to stage-0 creatures, and the first one also needs
        // Game.difficulty to be 2.
        if (this.getStage() == 0 && Party.getInstance().getFlag((byte)3, (byte)0) == 2 && Party.getInstance().getFlag((byte)3, (byte)1) == 1 && Game.difficulty == 2) {
            power += GameData.tables[2][3][5] * power / 100;
        }
        if (this.getStage() == 0 && Party.getInstance().getFlag((byte)6, (byte)0) == 2) {
            power += GameData.tables[2][6][5] * power / 100;
        }
        // Type advantage triples the power, and disadvantage keeps 60% of it.
        if (this.typeAdvantage(target) == 0) {
            power *= 3;
        } else if (this.typeAdvantage(target) == 1) {
            power = power * 60 / 100;
        }
        if (power <= 0) {
            power = 1;
        } else {
            int roll = RandomSource.nextInt(100);
            // spread is 2% of power, so only powers below 50 get jitter. A roll above 50 adds one
            // and any other roll subtracts one, so 30 becomes 31 or 29; the result is never below
            // 1.
            int spread = (power << 1) / 100;
            if (roll > 50) {
                if (spread <= 0) {
                    ++power;
                }
            } else if (spread <= 0) {
                --power;
            }
            if (power <= 0) {
                power = 1;
            }
        }
        int[] result;
        // When the target's skill 5 roll succeeds, the power is kept in this creature's
        // skillParams[5]; the returned array is the same either way.
        if (target.hasSkillState(5) && RandomSource.nextInt(100) <= target.skillState[5][1]) {
            this.skillParams[5] = (short)power;
            result = new int[]{power, critical, inflicted};
        } else {
            result = new int[]{power, critical, inflicted};
        }
        return result;
    }

    /**
     * Creates the body animation (an app.animation sprite, unlike the app.media effect sprites) if
     * disable released it. It then loads the sprite for baseValue and resets to action 0.
     */
    @Override
    public void enable() {
        super.enable();
        if (this.motion == null) {
            this.motion = new app.animation.AnimatedSprite();
        }
        this.motion.load(this.baseValue, false);
        this.setAction((byte)0, (byte)-1, true);
    }

    /**
     * Unloads and drops the body animation; enable recreates it.
     */
    @Override
    public void disable() {
        super.disable();
        if (this.motion != null) {
            this.motion.unload();
            this.motion = null;
        }
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    /**
     * Frees one slot and lowers the count, which never goes below 0.
     */
    public void removeLink(int group, int slot) {
        this.linkedSlots[group][slot] = -1;
        if (this.linkCount[group] > 0) {
            --this.linkCount[group];
        }
    }

    /**
     * The trait is base frame 5, set in initialize.
     */
    public boolean hasTrait(byte trait) {
        return this.getFrame((byte)5) == trait;
    }

    /**
     * Puts the move in the first empty slot with its full uses (move field 5). With all five slots
     * filled, nothing changes and the count stays the same.
     */
    public void addSkill(byte move) {
        for (int i = 0; i < this.slotIds.length; ++i) {
            if (this.slotIds[i] != -1) continue;
            this.slotIds[i] = move;
            ++this.skillCount;
            this.slotUses[i] = GameData.tables[1][move][5];
            break;
        }
    }

    /**
     * Builds the sprite parameters as a six-entry header (template id, position, sprite id, 0,
     * heading) followed by the template minus its first entry. A template of 4 entries yields 9
     * parameters.
     */
    public void playSkillEffect(int effectIndex) {
        this.skillEffect = new AnimatedSprite();
        short[] template = BattleState.skills[effectIndex];
        short[] params = new short[template.length + 5];
        System.arraycopy(template, 1, params, 6, template.length - 1);
        short[] header = new short[]{template[0], (short)this.getPosX(), (short)this.getPosY(), GameData.tables[0][this.speciesId][17], 0, (short)this.heading};
        System.arraycopy(header, 0, params, 0, header.length);
        this.skillEffect.load(params);
        this.skillEffect.setActive(true);
    }

    /**
     * Takes one turn off an active status and clears the status at 0, freeing link slot slot of
     * group 1, which must be the slot holding index. A row already at 0 clears on its next tick.
     */
    public void tickPassive(int index, int slot) {
        if (this.hasPassiveState(index)) {
            if (this.passiveState[index][0] > 0) {
                --this.passiveState[index][0];
            }
            if (this.passiveState[index][0] <= 0) {
                this.clearPassiveState(index);
                this.removeLink(1, slot);
            }
        }
    }

    /**
     * Sets the move from a slot index without charging uses or changing the target, unlike
     * selectMove.
     */
    public void selectSlot(byte slot) {
        this.currentMove = this.slotIds[slot];
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    /**
     * Same as tickPassive, but for skill rows and link group 0.
     */
    public void tickSkill(int index, int slot) {
        if (this.hasSkillState(index)) {
            if (this.skillState[index][0] > 0) {
                --this.skillState[index][0];
            }
            if (this.skillState[index][0] <= 0) {
                this.clearSkillState(index);
                this.removeLink(0, slot);
            }
        }
    }

    /**
     * Party bonuses change the base frames before Actor's copy, and the barrier is then set to max
     * HP.
     */
    @Override
    public void copyFrames() {
        this.applyPartyBonuses();
        super.copyFrames();
        this.setBarrier(this.getFrame((byte)1));
    }

    /**
     * Nature 7 trades 10% attack and 20% max HP for +7 stat 4. Nature 8 gives 30% more attack for
     * −2 stat 4 and 20% less HP. Nature 9 gives 30% more HP for 10% less attack and −2 stat 4, so
     * max HP 200 becomes 260. Other natures change nothing.
     */
    public void copyFramesBonus(byte nature) {
        this.lastStatus = nature;
        switch (nature) {
            case 7: {
                this.setFrame((byte)2, (short)(this.getFrame((byte)2) * 90 / 100));
                this.setFrame((byte)4, (short)(this.getFrame((byte)4) + 7));
                this.setFrame((byte)1, (short)(this.getFrame((byte)1) * 80 / 100));
                break;
            }
            case 8: {
                this.setFrame((byte)2, (short)(this.getFrame((byte)2) * 130 / 100));
                this.setFrame((byte)4, (short)(this.getFrame((byte)4) - 2));
                this.setFrame((byte)1, (short)(this.getFrame((byte)1) * 80 / 100));
                break;
            }
            case 9: {
                this.setFrame((byte)2, (short)(this.getFrame((byte)2) * 90 / 100));
                this.setFrame((byte)4, (short)(this.getFrame((byte)4) - 2));
                this.setFrame((byte)1, (short)(this.getFrame((byte)1) * 130 / 100));
            }
        }
    }

    /**
     * Does nothing from level 50 on. Exp never drops below 0, so a negative amount larger than the
     * total leaves 0.
     */
    protected final void addExp(int amount) {
        if (this.level < 50) {
            this.exp += amount;
            if (this.exp < 0) {
                this.exp = 0;
            }
        }
    }

    public int speciesData(byte field) {
        return GameData.tables[0][this.speciesId][field];
    }

    /**
     * Unlike levelUp, it neither takes exp nor refills move uses.
     */
    public void addLevels(int amount) {
        this.level += amount;
        this.checkEvolution();
        this.recalculateStats();
    }

    /**
     * Curve 15·L² − 200: level 10 gives 1300 and level 50 gives 37300.
     */
    public int expForLevel(int level) {
        return level * 15 * level - 200;
    }

    public short cachedStat(int index) {
        return this.statCache[index];
    }

    public void setExpGained(int expGained) {
        this.expGained = expGained;
    }

    /**
     * Any amount of 0 or less still removes 1 HP. The barrier keeps the HP from before the hit and
     * HP floors at 0, so 25 damage at 10 HP leaves barrier 10 and HP 0.
     */
    public void damage(int amount) {
        int loss = amount <= 0 ? 1 : amount;
        this.setBarrier(this.getAltFrame((byte)1));
        this.setAltFrame((byte)1, (short)(this.getAltFrame((byte)1) - loss));
        if (this.getAltFrame((byte)1) <= 0) {
            this.setAltFrame((byte)1, (short)0);
        }
    }

    /**
     * Caps at max HP: 150 of 200 healed by 80 ends at 200.
     */
    public void heal(int amount) {
        this.setAltFrame((byte)1, (short)(this.getAltFrame((byte)1) + amount));
        if (this.getAltFrame((byte)1) >= this.getFrame((byte)1)) {
            this.setAltFrame((byte)1, this.getFrame((byte)1));
        }
    }

    /**
     * Adds to each filled slot and caps it at the move's maximum (field 5), so 7 of 10 plus 5
     * gives 10.
     */
    public void restoreSkillUses(int amount) {
        for (int i = 0; i < this.slotIds.length; ++i) {
            if (this.slotIds[i] == -1) continue;
            this.slotUses[i] += amount;
            if (this.slotUses[i] < GameData.tables[1][this.slotIds[i]][5]) continue;
            this.slotUses[i] = GameData.tables[1][this.slotIds[i]][5];
        }
    }

    public void resetBarrier() {
        this.setBarrier(this.getAltFrame((byte)1));
    }

    /**
     * A skill is active when field 4 is 1.
     */
    public boolean hasSkillState(int index) {
        return this.skillState[index][4] == 1;
    }

    /**
     * Uses the same parameter layout as playSkillEffect with a fixed four-entry template. The
     * effect shows at once instead of waiting for an animation frame.
     */
    public void playDeathEffect() {
        short[] template = new short[]{16, 0, 0, 4};
        this.skillEffect = new AnimatedSprite();
        short[] params = new short[template.length + 5];
        System.arraycopy(template, 1, params, 6, template.length - 1);
        short[] header = new short[]{template[0], (short)this.getPosX(), (short)this.getPosY(), GameData.tables[0][this.speciesId][17], 0, (short)this.heading};
        System.arraycopy(header, 0, params, 0, header.length);
        this.skillEffect.load(params);
        this.skillEffect.setActive(true);
        this.skillEffect.show();
    }

    /**
     * Deactivates the row and resets all three alt stats 2–4 to base, which also drops adjustments
     * from other still-active states. reapplySkill and applyPassiveTick recompute such adjustments
     * from their stored amounts.
     */
    public void clearSkillState(int index) {
        this.skillState[index][4] = 0;
        for (byte stat = 2; stat <= 4; stat = (byte)(stat + 1)) {
            this.setAltFrame(stat, this.getFrame(stat));
        }
    }

    /**
     * Re-applies an active skill from its stored amounts without touching duration or links, and
     * returns the heal for skills 3 and 13. Case 4 adds to the current alt defense rather than to
     * base. Case 12 sets the parameter to 2, which ends the use refund in selectMove.
     */
    public int reapplySkill(int index) {
        short healed = 0;
        switch (index) {
            case 3: {
                healed = this.skillState[index][1];
                this.setBarrier(this.getAltFrame((byte)1));
                this.heal(this.skillState[index][1]);
                break;
            }
            case 13: {
                healed = this.skillState[index][1];
                this.setBarrier(this.getAltFrame((byte)1));
                this.heal(this.skillState[index][1]);
                break;
            }
            case 4: {
                this.setAltFrame((byte)3, (short)(this.getAltFrame((byte)3) + this.skillState[index][1]));
                break;
            }
            case 2: {
                this.setAltFrame((byte)3, (short)(this.getFrame((byte)3) + this.skillState[index][1]));
                break;
            }
            case 10: {
                this.setAltFrame((byte)2, (short)(this.getFrame((byte)2) + this.skillState[index][1]));
                break;
            }
            case 1: {
                this.setAltFrame((byte)3, (short)(this.getFrame((byte)3) - this.skillState[index][1]));
                break;
            }
            case 7: {
                this.setAltFrame((byte)4, (short)(this.getFrame((byte)4) + this.skillState[index][1]));
                break;
            }
            case 9: {
                this.setAltFrame((byte)4, (short)(this.getFrame((byte)4) + this.skillState[index][1]));
                this.setAltFrame((byte)3, (short)(this.getFrame((byte)3) - this.skillState[index][2]));
                break;
            }
            case 11: {
                // skillState[11][1] holds the source creature index stored by applySkill.
                BattleCreature source = BattleState.current().creatures[this.skillState[11][1]];
                for (int i = 0; i < 3; ++i) {
                    if (source.linkedSlots[0][i] == -1) continue;
                    this.applySkill(source.linkedSlots[0][i], source.skillState[source.linkedSlots[0][i]][1], BattleState.current().creatures[this.skillState[11][1]].skillParams[source.linkedSlots[0][i]]);
                }
                source.clearSkillStates();
                break;
            }
            case 12: {
                this.skillParams[12] = 2;
            }
        }
        return healed;
    }

    /**
     * Advances the body animation and both effect sprites, each only when present.
     */
    public void tick() {
        this.advanceMotion();
        if (this.effectSprite != null) {
            this.effectSprite.update();
        }
        if (this.skillEffect != null) {
            this.skillEffect.update();
        }
    }

    public byte getLastAction() {
        return this.lastAction;
    }

    public boolean hasPassiveState(int index) {
        return this.passiveState[index][4] == 1;
    }

    public int getSpeciesId() {
        return this.speciesId;
    }

    /**
     * Same reset as clearSkillState, but for a status row.
     */
    public void clearPassiveState(int index) {
        this.passiveState[index][4] = 0;
        for (byte stat = 2; stat <= 4; stat = (byte)(stat + 1)) {
            this.setAltFrame(stat, this.getFrame(stat));
        }
    }

    public int getStage() {
        return this.stage;
    }

    /**
     * Status 3 deals its stored damage scaled by move field 8 percent, but only once at most one
     * turn is left; 40 at 150% is 60. Status 0 deals stored damage divided by field 8 on every
     * tick; 40 divided by 4 is 10. Both start action 3 when the creature dies. Statuses 5 and 7
     * set alt stat 4 or 3 again to base minus their amount.
     */
    public void applyPassiveTick(int index) {
        switch (index) {
            case 3: {
                if (this.passiveState[index][0] > 1) break;
                this.damage(this.passiveState[index][1] * GameData.tables[1][this.passiveState[index][3]][8] / 100);
                if (this.isAlive()) break;
                this.setAction((byte)3, (byte)0, true);
                break;
            }
            case 5: {
                this.setAltFrame((byte)4, (short)(this.getFrame((byte)4) - this.passiveState[index][1]));
                break;
            }
            case 0: {
                this.damage(this.passiveState[0][1] / GameData.tables[1][this.passiveState[0][3]][8]);
                if (this.isAlive()) break;
                this.setAction((byte)3, (byte)0, true);
                break;
            }
            case 7: {
                this.setAltFrame((byte)3, (short)(this.getFrame((byte)3) - this.passiveState[index][1]));
            }
        }
    }

    public byte getLinkCount(int group) {
        return this.linkCount[group];
    }

    public int getLevel() {
        return this.level;
    }

    /**
     * True only at level 50 exactly.
     */
    public boolean isMaxLevel() {
        return this.level == 50;
    }

    /**
     * A slot of -1, a slot at or past the skill count, or a slot with no uses left is unusable.
     */
    public boolean canUseSlot(int slot) {
        return slot != -1 && slot < this.getSkillCount() && this.slotUses[slot] > 0;
    }

    /**
     * Out-of-range slots give -1, the same as empty ones.
     */
    public byte getSlotId(int slot) {
        return slot <= this.slotIds.length - 1 && slot >= 0 ? this.slotIds[slot] : (byte)-1;
    }

    /**
     * Target total for the next level: level 9 needs expForLevel(10) = 1300, and from level 50 on
     * it stays 37300.
     */
    public int expToNextLevel() {
        int needed = this.level >= 50 ? this.expForLevel(50) : this.expForLevel(this.getLevel() + 1);
        return needed;
    }
}
