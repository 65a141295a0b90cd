package game;

import app.animation.GameData;
import app.animation.Layout;
import app.pet.PurchaseScene;
import app.pet.RandomSource;
import app.ui.Graphics;

import java.util.Vector;

/**
 * A battle between the party's leading pet and one opponent: a wild creature of the room, or the
 * arena's next one. kind 0 takes the player's command; other kinds are the PetMenu pages that
 * follow (training after a win).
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
	public int[] partyOrder = new int[6];
	public int battleType;
	public int phase;
	public int turn;
	public int slot;
	public boolean swapping;
	/** Party index of the pet to bring in at the next command, -1 for none. */
	public int swapTarget = -1;
	public static byte selectedBall;
	private String message = "";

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
		skills = GameData.effects;
		triggers = GameData.effectTriggers;
	}

	public int getEnemyCount() {
		return creatures[1] != null && creatures[1].isAlive() ? 1 : 0;
	}

	/** Puts the first pet that can fight in front and orders the rest after it. */
	public void refreshParty() {
		Party party = Party.getInstance();
		int n = 0;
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
		creatures[0] = party.units[partyOrder[0]];
	}

	/** Sets up the battle: the opponent of the room's wild table (or the arena's), both pets placed. */
	@Override
	public boolean copy() {
		short species;
		int level;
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
		enemy.initialize(species, level, (short) -1, (byte) 0, GameData.tables[0][species][3], (byte) 0);
		creatures[1] = enemy;
		refreshParty();
		pets.removeAllElements();
		int w = getScreenWidth();
		int h = getScreenHeight();
		creatures[0].setPosition(w / 4, h * 2 / 3);
		creatures[0].setHeading((byte) 1);
		creatures[1].setPosition(w * 3 / 4, h / 3);
		creatures[1].setHeading((byte) 3);
		creatures[0].enable();
		creatures[1].enable();
		slot = 0;
		turn = 0;
		phase = 0;
		message = "";
		kind = 0;
		view.openBattleScreen(creatures[0], creatures[1]);
		return true;
	}

	@Override
	public void clear() {
		advanceKeyState();
		creatures[0].tick();
		creatures[1].tick();
		if (kind != 0) {
			view.update();
			return;
		}
		BattleCreature own = creatures[0];
		int skillCount = own.getSkillCount();
		if (isKeyJustPressed(4100 | 16400) && skillCount > 0) {
			slot = (slot + skillCount - 1) % skillCount;
		} else if (isKeyJustPressed(8448 | 32832) && skillCount > 0) {
			slot = (slot + 1) % skillCount;
		} else if (isKeyJustPressed(196640) && skillCount > 0 && own.canUseSlot(slot)) {
			phase = 1;
			strike(own, creatures[1], own.getSlotId(slot));
			if (creatures[1].isAlive()) {
				enemyTurn();
			}
			turn++;
			phase = 0;
			checkEnd();
		} else if (isKeyJustPressed(2)) {
			startCatch();
		} else if (isKeyJustPressed(262144) && battleType == 0 && TaskData.canLeave()) {
			if (RandomSource.nextInt(100) < 50) {
				leave();
			} else {
				message = "Could not escape";
				enemyTurn();
				checkEnd();
			}
		}
	}

	private void strike(BattleCreature attacker, BattleCreature target, byte move) {
		attacker.selectMove(move, target);
		int[] result = attacker.attack(target);
		target.damage(result[0]);
		message = PurchaseScene.getMessage(GameData.tables[1][move][0]) + ": " + result[0] + (result[1] == 1 ? "!" : "");
	}

	private void enemyTurn() {
		BattleCreature enemy = creatures[1];
		int n = enemy.getSkillCount();
		for (int tries = 0; tries < n; tries++) {
			int s = RandomSource.nextInt(n);
			if (enemy.canUseSlot(s)) {
				strike(enemy, creatures[0], enemy.getSlotId(s));
				return;
			}
		}
	}

	/** A win gives the pets that fought their experience; a loss sends the party to revive. */
	private void checkEnd() {
		if (!creatures[1].isAlive()) {
			Party party = Party.getInstance();
			int exp = creatures[1].getLevel() * 15;
			for (int i = 0; i < party.unitCount; i++) {
				if (party.units[i].isAlive()) {
					party.units[i].setExpGained(exp);
					pets.addElement(party.units[i]);
				}
			}
			if (battleType == 1) {
				ArenaMenu.getInstance().round++;
				ArenaMenu.getInstance().wins++;
			}
			onStateChanged((byte) 8);
		} else if (!creatures[0].isAlive()) {
			refreshParty();
			if (!creatures[0].isAlive()) {
				view.restoreAllPets();
			}
		}
	}

	/** Back to the command: a chosen swap brings that pet in, costing the opponent a free turn. */
	public void prepareCommand() {
		if (swapTarget >= 0 && swapTarget < Party.getInstance().unitCount && Party.getInstance().units[swapTarget].isAlive()) {
			creatures[0] = Party.getInstance().units[swapTarget];
			creatures[0].setPosition(getScreenWidth() / 4, getScreenHeight() * 2 / 3);
			creatures[0].setHeading((byte) 1);
			creatures[0].enable();
			swapTarget = -1;
			swapping = false;
			enemyTurn();
		}
		creatures[0].setFlagged(false);
		onStateChanged((byte) 0);
		checkEnd();
	}

	/** Whether party pet i can be brought in: 0 it cannot fight, 1 it is fighting now, -1 it can. */
	public int checkPet(int i) {
		BattleCreature pet = Party.getInstance().units[i];
		return !pet.isAlive() ? 0 : pet == creatures[0] ? 1 : -1;
	}

	/** Percent chance to catch: 10 plus half the health the opponent has lost, plus 20 per ball grade. */
	public int catchRate(int ball, int hpPercent) {
		return 10 + (100 - hpPercent) / 2 + ball * 20;
	}

	/** A caught pet joins the party, or the bank when the party is full. */
	public void startCatch() {
		if (battleType != 0) {
			return;
		}
		TaskData.catchStarted = true;
		BattleCreature enemy = creatures[1];
		if (RandomSource.nextInt(100) < catchRate(selectedBall, enemy.hpPercent())) {
			Party party = Party.getInstance();
			if (party.unitCount < party.units.length) {
				party.units[party.unitCount++] = enemy;
			} else {
				party.storeUnit(enemy.saveState());
			}
			message = "Caught!";
			TaskData.catchStarted = false;
			leave();
		} else {
			TaskData.catchStarted = false;
			enemyTurn();
			checkEnd();
		}
	}

	private void leave() {
		Game.getInstance().changeState((byte) 10);
	}

	@Override
	public void onStateChanged(byte state) {
		subKind = kind;
		kind = state;
	}

	@Override
	public void drawScene(Graphics g) {
		g.setColor(0x304060);
		g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
		for (int i = 0; i < 2; i++) {
			BattleCreature c = creatures[i];
			c.draw(g);
			g.setColor(0xFFFFFF);
			g.drawString(PurchaseScene.getMessage(GameData.tables[0][c.getSpeciesId()][0]) + " L" + c.getLevel() + " " + c.hpPercent() + "%", c.posX, c.posY + 8, Graphics.HCENTER | Graphics.TOP);
		}
		if (kind == 0 && creatures[0].getSkillCount() > 0) {
			byte move = creatures[0].getSlotId(slot);
			g.drawString("< " + PurchaseScene.getMessage(GameData.tables[1][move][0]) + " >", getScreenWidth() >> 1, getScreenHeight() - 40, Graphics.HCENTER | Graphics.TOP);
		}
		g.drawString(message, getScreenWidth() >> 1, getScreenHeight() - 20, Graphics.HCENTER | Graphics.TOP);
	}

	@Override
	public void onEnter() {
		panel.removePage("/data/ui/battle.ui");
		if (creatures[1] != null) {
			creatures[1].disable();
		}
		creatures[1] = null;
	}
}
