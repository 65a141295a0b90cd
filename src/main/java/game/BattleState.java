package game;

import app.animation.GameData;
import app.animation.Layout;
import app.pet.PurchaseScene;
import app.pet.RandomSource;
import app.ui.Graphics;

import java.util.Vector;

/**
 * A battle between the party's pet in front and one opponent: a wild creature of the room, or the
 * arena's next one. kind 0 plays the turn (attacks, hits, the bars, statuses ticking, faints);
 * 1 the pet spent its turn (item, failed escape); 3 the skill list; 15 the chosen pet comes in;
 * 17 the chosen ball is thrown. The other kinds are PetMenu's battle pages: 20 the commands,
 * 4/16 items, 5/7 the party list (7 after a faint, no going back), 6 the revive offer after a
 * loss, 8/22/23 experience, level-up and skill choice, 11 the shop, 21 the balls.
 */
public class BattleState extends PurchaseScene {
	private static BattleState instance;
	/** Effect presets for BattleCreature.playSkillEffect, and the per-frame hit table of effects. */
	public static short[][] skills;
	public static byte[][][] triggers;
	/** Pets that gained experience in the last battle, for the training page. */
	public static Vector pets = new Vector();
	/** [0] the party's pet, [1] the opponent. */
	public BattleCreature[] creatures = new BattleCreature[2];
	/** Party indices in list order: [0] is the pet fighting, the ones that can fight come first. */
	public int[] partyOrder = new int[6];
	public int battleType;
	/** 1 while an attack is on its way (BattleCreature.setAction plays a faint only in phase 0). */
	public int phase;
	/** Party pets that have spent their action this round (one pet fights at a time). */
	public int turn;
	public int slot;
	public boolean swapping;
	/** Row of partyOrder whose pet comes in, -1 for none. */
	public int swapTarget = -1;
	public static byte selectedBall;
	private BattleCreature attacker;
	private int timer;

	public static BattleState getInstance() {
		if (instance == null) {
			instance = new BattleState();
		}
		return instance;
	}

	public static BattleState current() {
		return getInstance();
	}

	public BattleState() {
		panel = app.menu.UiManager.getInstance();
		view = PetMenu.getInstance();
		// Copies GameData's effect tables into the statics whenever an instance is made.
		skills = GameData.effects;
		triggers = GameData.effectTriggers;
	}

	public int getEnemyCount() {
		// A battle has one opponent. This gives 0 once it faints or when none is set.
		return creatures[1] != null && creatures[1].isAlive() ? 1 : 0;
	}

	/** Puts the first pet that can fight in front and orders the rest after it. */
	public void refreshParty() {
		Party party = Party.getInstance();
		int n = 0;
		// Living pets come first, then fainted ones, so [0] is a living pet if there is one. Rows
		// past unitCount keep their old values.
		for (int i = 0; i < party.unitCount; i++) {
			if (party.units[i].isAlive()) {
				partyOrder[n++] = i;
			}
		}
		for (int i = 0; i < party.unitCount; i++) {
			if (!party.units[i].isAlive()) {
				partyOrder[n++] = i;
			}
		}
		// With no pet alive, the first fainted pet is placed in front.
		bringIn(party.units[partyOrder[0]]);
	}

	private void bringIn(BattleCreature pet) {
		creatures[0] = pet;
		// The pet stands at the left quarter, y 124. The opponent stands at the right quarter, y
		// 116.
		pet.setPosition(getScreenWidth() / 4, 124);
		pet.setHeading((byte) 0);
		// A fainted pet is placed but not enabled.
		if (pet.isAlive()) {
			pet.enable();
		}
		// Every pet brought in is recorded once for experience. checkEnd later drops the ones that
		// fainted.
		if (!pets.contains(pet)) {
			pets.addElement(pet);
		}
	}

	/** Sets up the battle: the opponent of the room's wild table (or the arena's), both pets placed. */
	@Override
	public boolean enter() {
		short species;
		int level;
		// Battle type 1 is the arena, which uses an index into table 0 at the arena's level.
		// Otherwise a random encounter row gives the species and the level range.
		if (battleType == 1) {
			ArenaMenu arena = ArenaMenu.getInstance();
			species = (short) RandomSource.nextInt(GameData.tables[0].length);
			level = arena.nextLevel();
		} else {
			short[][] wild = Layout.getInstance().encounters;
			short[] row = wild[RandomSource.nextInt(wild.length)];
			species = row[0];
			level = RandomSource.nextInRange(row[1], row[2]);
		}
		BattleCreature enemy = new BattleCreature();
		enemy.initialize(species, level, (short) -1, (byte) 0, (short) -1, (byte) -1);
		enemy.learnMoves();
		enemy.setPosition(getScreenWidth() * 3 / 4, 116);
		// Heading 1 mirrors the body (heading 3 would flip it upside down too).
		enemy.setHeading((byte) 1);
		enemy.enable();
		creatures[1] = enemy;
		// Cleared before refreshParty so the pet it puts in front is the first one recorded.
		pets.removeAllElements();
		refreshParty();
		// Every battle starts with no attack, swap or skill choice pending.
		slot = 0;
		turn = 0;
		phase = 0;
		swapTarget = -1;
		swapping = false;
		attacker = null;
		view.openBattleScreen(creatures[0], creatures[1]);
		// The battle opens on the command page (20).
		onStateChanged((byte) 20);
		return true;
	}

	@Override
	public void update() {
		// Keys and both pets' animations advance every frame, whatever page is up.
		advanceKeyState();
		creatures[0].tick();
		creatures[1].tick();
		switch (kind) {
			case 0:
				play();
				break;
			case 1:
				// an item or a failed escape took the pet's turn: the opponent answers
				kind = 0;
				strike(creatures[1]);
				break;
			case 3:
				chooseSkill();
				break;
			case 15:
				swapIn();
				break;
			case 17:
				throwBall();
				break;
			// PetMenu's pages run through the view.
			default:
				view.update();
		}
	}

	/** battleSkill.ui: up/down pick a skill, fire uses it, back (or the Cancel row) returns to the commands. */
	private void chooseSkill() {
		// slot runs from 0 to rows, and slot == rows is the Cancel row. With 3 skills, slot 3 is
		// Cancel.
		int rows = creatures[0].getSkillCount();
		if (isKeyJustPressed(4100)) {
			panel.currentPage.keyDown(0);
			slot = slot > 0 ? slot - 1 : slot;
		} else if (isKeyJustPressed(8448)) {
			panel.currentPage.keyDown(1);
			slot = slot < rows ? slot + 1 : slot;
		} else if (isKeyJustPressed(262144) || (isKeyJustPressed(196640) || view.checkKey(6)) && slot >= rows) {
			panel.removePage("/data/ui/battleSkill.ui");
			slot = 0;
			onStateChanged((byte) 20);
		} else if ((isKeyJustPressed(196640) || view.checkKey(6)) && creatures[0].canUseSlot(slot)) {
			panel.removePage("/data/ui/battleSkill.ui");
			creatures[0].selectMove(creatures[0].getSlotId(slot), creatures[1]);
			// Marks the pet as having acted. prepareCommand clears the mark.
			creatures[0].setFlagged(true);
			turn++;
			// Set before strike for the same reason as in update's kind 1.
			kind = 0;
			strike(creatures[0]);
		}
	}

	/**
	 * The attacker's attack animation starts (BattleCreature.setAction plays its skill effect); the
	 * opponent picks a skill at random among those with uses left (no rule for it in the code).
	 */
	private void strike(BattleCreature who) {
		if (who == creatures[1]) {
			int n = who.getSkillCount();
			// Starts at a random slot and walks forward, wrapping round. With 4 skills and a start
			// at 2, it tries 2, 3, 0, 1. With none, s stays -1 and the loop is skipped.
			int s = n > 0 ? RandomSource.nextInt(n) : -1;
			for (int tries = 0; tries < n && !who.canUseSlot(s); tries++) {
				s = (s + 1) % n;
			}
			// An opponent with no usable skill loses its action, and the round ends without an
			// attack.
			if (!who.canUseSlot(s)) {
				endRound();
				return;
			}
			// The opponent always targets the party's pet in front.
			who.selectMove(who.getSlotId(s), creatures[0]);
		}
		attacker = who;
		who.setAction((byte) 1, (byte) 0, true);
		// play() lands the hit on the tenth frame after this.
		phase = 1;
		timer = 0;
	}

	/** kind 0: the attack lands, the bars step to the new HP, a fainted pet plays its faint, then the turn moves on. */
	private void play() {
		timer++;
		if (phase == 1) {
			if (timer < 10) {
				return;
			}
			BattleCreature target = (BattleCreature) attacker.target;
			int[] hit = attacker.attack(target);
			target.damage(hit[0]);
			attacker.setAction((byte) 0, (byte) -1, true);
			// A fainted target gets no hit reaction. Its faint starts in phase 2 once the bars
			// have settled.
			if (target.isAlive()) {
				target.setAction((byte) 2, (byte) 0, true);
			}
			phase = 2;
			timer = 0;
		} else if (phase == 2) {
			if (!settleBars()) {
				return;
			}
			phase = 0;
			timer = 0;
			for (int i = 0; i < 2; i++) {
				if (creatures[i].isAlive()) {
					creatures[i].setAction((byte) 0, (byte) -1, true);
				} else if (creatures[i].getLastAction() != 3) {
					creatures[i].setAction((byte) 3, (byte) 0, true);
				}
			}
		} else if (timer > 10 && settleBars()) {
			nextTurn();
		}
	}

	/** Steps the HP bars of battle.ui toward the pets' HP, one pet at a time; true once both show it. */
	private boolean settleBars() {
		// The pet's bar settles first and the opponent's waits for it. Each call moves one bar one
		// step toward the other value.
		if (creatures[0].getBarrier() != creatures[0].getAltFrame((byte) 1)) {
			view.stepSliderWithIndex(creatures[0], creatures[0].getBarrier() < creatures[0].getAltFrame((byte) 1), 11);
			return false;
		}
		if (creatures[1].getBarrier() != creatures[1].getAltFrame((byte) 1)) {
			view.stepSlider(creatures[1], creatures[1].getBarrier() < creatures[1].getAltFrame((byte) 1));
			return false;
		}
		return true;
	}

	/** After an action: the battle ends, the fainted pet is replaced, or the other side acts. */
	private void nextTurn() {
		BattleCreature last = attacker;
		attacker = null;
		// Checked first so that a faint stops the exchange.
		if (checkEnd()) {
			return;
		}
		// After the pet's attack the opponent answers. After the opponent's attack, the second
		// action, the round ends.
		if (last == creatures[0]) {
			strike(creatures[1]);
		} else {
			endRound();
		}
	}

	/** Both sides have acted: statuses and buffs tick on both, and the party's pet takes a command. */
	private void endRound() {
		for (int i = 0; i < 2; i++) {
			BattleCreature c = creatures[i];
			for (int s = 0; s < 3; s++) {
				int index = c.linkedSlots[1][s];
				// -1 marks an empty slot. isAlive is checked for every slot, so a creature that
				// faints during the ticks gets no more of them.
				if (index != -1 && c.isAlive()) {
					c.applyPassiveTick(index);
					c.tickPassive(index, s);
				}
				index = c.linkedSlots[0][s];
				if (index != -1 && c.isAlive()) {
					c.reapplySkill(index);
					c.tickSkill(index, s);
				}
			}
		}
		// A new round: no party pet has acted yet.
		turn = 0;
		// Checked again after the ticks, so the battle can end here and not on the command page.
		if (!checkEnd()) {
			onStateChanged((byte) 20);
		}
	}

	/**
	 * A win gives the pets that fought their experience and opens the training page; a fainted
	 * pet makes the party list come up for the next one; with none left the revive offer comes up.
	 * Returns false while the battle goes on.
	 */
	private boolean checkEnd() {
		// The opponent is checked first, so the battle counts as won if both faint.
		if (!creatures[1].isAlive()) {
			// The code has no experience formula: 15 points per level of the beaten opponent.
			int exp = creatures[1].getLevel() * 15;
			// Walked backwards so that removing an element does not skip the next one.
			for (int i = pets.size() - 1; i >= 0; i--) {
				BattleCreature pet = (BattleCreature) pets.elementAt(i);
				// Fainted and max-level pets get nothing and do not appear on the training page.
				if (!pet.isAlive() || pet.isMaxLevel()) {
					pets.removeElementAt(i);
				} else {
					// the bar starts from the exp the pet had
					pet.setExpGained(pet.getExp());
					pet.addExp(exp);
				}
			}
			if (battleType == 1) {
				// The arena's round and wins go up only on a win.
				ArenaMenu.getInstance().round++;
				ArenaMenu.getInstance().wins++;
			}
			onStateChanged((byte) 8);
			return true;
		}
		if (!creatures[0].isAlive()) {
			Party party = Party.getInstance();
			// If another pet can fight, the party list comes up with no going back. If none can,
			// the revive offer comes up.
			for (int i = 0; i < party.unitCount; i++) {
				if (party.units[i].isAlive()) {
					onStateChanged((byte) 7);
					return true;
				}
			}
			view.confirmResurrection();
			onStateChanged((byte) 6);
			return true;
		}
		return false;
	}

	/** The command's pet is the one in front and has not acted yet. */
	public void prepareCommand() {
		creatures[0].setFlagged(false);
	}

	/** kind 15: the pet of row swapTarget comes in; a swap by choice costs the turn, one after a faint does not. */
	private void swapIn() {
		// swapTarget must be a row set by the party list, not -1.
		int row = swapTarget;
		int index = partyOrder[row];
		// Swaps rows so the incoming pet sits at [0] and the pet leaving takes its row.
		partyOrder[row] = partyOrder[0];
		partyOrder[0] = index;
		BattleCreature out = creatures[0];
		// A fainted pet leaving is left as it is. Only a living one is disabled.
		if (out.isAlive()) {
			out.disable();
		}
		bringIn(Party.getInstance().units[index]);
		view.openBattleScreen(creatures[0], creatures[1]);
		swapTarget = -1;
		swapping = false;
		kind = 0;
		// out is still the pet that left. If it is alive, the swap was by choice, so the turn is
		// spent and the opponent attacks.
		if (out.isAlive()) {
			turn++;
			strike(creatures[1]);
		} else {
			onStateChanged((byte) 20);
		}
	}

	/** Whether party pet i can be brought in: 0 it cannot fight, 1 it is fighting now, -1 it can. */
	public int checkPet(int i) {
		BattleCreature pet = Party.getInstance().units[partyOrder[i]];
		return !pet.isAlive() ? 0 : pet == creatures[0] ? 1 : -1;
	}

	/** Percent chance to catch with a ball: the ball's table value (the code has no formula of its own). */
	public int catchRate(int ball, int enemy) {
		return GameData.tables[4][ball][6];
	}

	/** The catch command: the ball list opens. */
	public void startCatch() {
		TaskData.catchStarted = false;
		view.openPetBallMenu();
	}

	/** kind 17: the chosen ball is thrown; a caught pet joins the party, or the bank when the party is full. */
	private void throwBall() {
		TaskData.catchStarted = false;
		// Compared with nextInt(100), so a rate of 100 or more always catches and 0 never does.
		if (RandomSource.nextInt(100) < catchRate(selectedBall, 0)) {
			Party party = Party.getInstance();
			if (party.getLevelTier() == 0) {
				party.addUnitData(creatures[1].saveState());
			} else {
				party.storeUnit(creatures[1].saveState());
			}
			// A catch leaves the battle by a game state change, and no experience is given.
			Game.getInstance().changeState((byte) 10);
		} else {
			// A missed throw costs the pet its turn, the same as an item does.
			creatures[0].setFlagged(true);
			turn++;
			kind = 0;
			strike(creatures[1]);
		}
	}

	@Override
	public void onStateChanged(byte state) {
		// subKind keeps the kind that was left behind.
		subKind = kind;
		kind = state;
		switch (state) {
			case 3:
				// The skill list always opens at its first row.
				slot = 0;
				view.openBattleSkills(creatures[0]);
				break;
			case 4:
				view.openItemsMenu();
				break;
			case 5:
			case 7:
			case 16:
				view.refreshPartyList(0);
				break;
			case 11:
				view.openShop(4, (byte) 0);
				break;
		}
	}

	@Override
	public void drawScene(Graphics g) {
		g.setColor(0x304060);
		g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
		// The opponent is drawn first, so the party's pet is on top where they overlap.
		creatures[1].draw(g);
		creatures[0].draw(g);
	}

	/** Leaving the battle: its page closes and the pets stop animating. */
	@Override
	public void leave() {
		panel.removePage("/data/ui/battle.ui");
		creatures[0].disable();
		creatures[1].disable();
		// Cleared so getEnemyCount gives 0 and the next enter makes a new opponent. The party's
		// pet stays in creatures[0].
		creatures[1] = null;
		kind = 0;
	}
}
