package game;

import app.pet.PurchaseScene;
import app.animation.GameData;
import app.menu.Indicator;
import app.menu.Panel;
import app.menu.Transformer;
import app.menu.UiManager;

/**
 * Menu and dialog driver for pets, shops, the wharf, skill learning and saving. Most methods read
 * the keys from input once per update and change stage, the input state and the open UI pages
 * together.
 */
public class PetMenu implements Transformer {

	private int scrollOffset;
	private int selectedRow;
	private int[] pendingList;
	private int cursor;

	private byte flagV, flagW;

	protected int petIndex;
	protected int subMenu;
	protected int defaultChoice;
	protected byte kind;
	protected int stage;
	protected boolean dirty;

	protected int selectedIndex;
	protected int listIndex;

	private PurchaseScene input;

	private UiManager ui = UiManager.getInstance();

	private int[] buttonIds = { -1, -1, -1, -1 };

	private int counter;

	public int mode2;

	private int extraCount;

	private String[] extraLines;

	private String[] dialogLines;

	public short[][] layoutB;

	private String[] labels2;

	private int savedCount;

	private PetBag petBag;

	public void showPetDetails(BattleCreature[] pets, int index) {
		if (pets[index] == null)
		{
			return;
		}
		// An indicator left from an earlier call is disposed and then re-initialised below. Only a
		// fresh one gets sprite id 0 and mode 3.
		if (ui.currentPage.getComponent(48).getLabel().indicator != null) {
			ui.currentPage.getComponent(48).getLabel().indicator.dispose();
		}
		else
		{
			ui.currentPage.getComponent(48).getLabel().indicator = new Indicator();
			ui.currentPage.getComponent(48).getLabel().indicator.setSpriteId(0);
			ui.currentPage.getComponent(48).getLabel().indicator.mode = 3;
		}
		ui.currentPage.getComponent(48).getLabel().indicator.init(pets[index].baseValue, false, (byte) -1);

		ui.currentPage.getComponent(51).getLabel().text = PurchaseScene.getMessage(pets[index].getSpeciesStat((byte) 0));
		// Message ids for this stat start at 365, so a stat of 0 shows message 365.
		ui.currentPage.getComponent(52).getLabel().text = PurchaseScene.getMessage(365 + pets[index].getSpeciesStat((byte) 1));

		// A value of -1 means there is no table row, so the label is cleared. A row whose third
		// value is not 1, 2 or 3 leaves the label's earlier text in place.
		if (pets[index].getSpeciesStat((byte) 19) == -1)
		{
			ui.currentPage.getComponent(62).getLabel().text = "";
		}
		else
		{
			if (GameData.table[0][pets[index].getSpeciesStat((byte) 19)][2] == 1 || GameData.table[0][pets[index].getSpeciesStat((byte) 19)][2] == 2)
			{
				ui.currentPage.getComponent(62).getLabel().text = "Evolvable";
			}
			else if (GameData.table[0][pets[index].getSpeciesStat((byte) 19)][2] == 3)
			{
				ui.currentPage.getComponent(62).getLabel().text = "Can Alienation";
			}
		}

		ui.currentPage.getComponent(61).getLabel().text = pets[index].getTypeName();
		if(input instanceof ArenaScreen) {
			ui.currentPage.getComponent(64).getLabel().text = "Battle";
		} else if(input instanceof Game2){
			ui.currentPage.getComponent(64).getLabel().text = "OK";
		}
		if (ui.currentPage.getComponent(77).getLabel().indicator == null)
		{
			ui.currentPage.getComponent(77).getLabel().indicator = new Indicator();
			ui.currentPage.getComponent(77).getLabel().indicator.setSpriteId(0);
			ui.currentPage.getComponent(77).getLabel().indicator.mode = 2;
			ui.currentPage.getComponent(77).getLabel().indicator.init(258, false, (byte) -1);
		}

		// A slot value of -1 means the slot is empty. The sprite is reset to 0 so an earlier pet's
		// icon does not stay on screen.
		if (pets[index].getSlotValue((byte) 5) != -1)
		{
			ui.currentPage.getComponent(77).getLabel().indicator.setSpriteId(
					GameData.table[3][pets[index].getSlotValue((byte) 5)][1]);
			ui.currentPage.getComponent(60).getLabel().text = PurchaseScene.getMessage(
					GameData.table[3][pets[index].getSlotValue((byte) 5)][0]);
		}
		else
		{
			ui.currentPage.getComponent(77).getLabel().indicator.setSpriteId(0);
			ui.currentPage.getComponent(60).getLabel().text = "";
		}

		ui.currentPage.getComponent(65).getLabel().text = (pets[index].getLevel()) + "";
		ui.currentPage.getComponent(66).getLabel().text = (pets[index].getBonusByStat((byte) 2)) + "";
		ui.currentPage.getComponent(67).getLabel().text = (pets[index].getBonusByStat((byte) 3)) + "";
		ui.currentPage.getComponent(68).getLabel().text = (pets[index].getBonusByStat((byte) 4)) + "";

		// num is how many stars are lit, and num2 is the highest slot index shown. For example,
		// lookupValue 3 gives num2 = 2, so components 74, 73 and 72 are visible and 71 and 70 are
		// hidden. With num = 2, components 74 and 73 get frame 14 and 72 gets frame 16.
		int num = pets[index].getStarCount((byte) 0);
		int num2 = GameData.lookupValue((byte) 0, (short) pets[index].getSpecies(), (byte) 4) - 1;
		// Five star slots, filled from component 74 downwards
		for (int i = 0; i < 5; i++)
		{
			// Every slot is made visible and re-initialised before the num2 check, so slots hidden
			// on an earlier call are restored when a species allows more stars.
			ui.currentPage.getComponent(74 - i).setVisible(true);
			ui.currentPage.getComponent(74 - i).getLabel().indicator.init(257, false, (byte) -1);
			ui.currentPage.getComponent(74 - i).getLabel().indicator.mode = 3;
			if (i > num2)
			{
				ui.currentPage.getComponent(74 - i).setVisible(false);
				continue;
			}
			if (num > 0)
			{
				ui.currentPage.getComponent(74 - i).getLabel().indicator.setSpriteFrame((byte) 14, (byte) -1);
				num--;
			}
			else
			{
				ui.currentPage.getComponent(74 - i).getLabel().indicator.setSpriteFrame((byte) 16, (byte) -1);
			}
		}
	}

	public void showActivatePrompt() {
		ui.openPage("/data/ui/smsInfo.ui", 257, this);
		ui.currentPage.getComponent(6).setVisible(true);
		ui.currentPage.getComponent(7).setVisible(true);
		ui.currentPage.getComponent(10).setVisible(false);
		ui.currentPage.getComponent(11).setVisible(false);
	}

	public void hideSmsInfo() {
		ui.removePage("/data/ui/smsInfo.ui");
	}

	public void showSmsTip() {
		if (!ui.hasPage("/data/ui/smsTip.ui")) {
			ui.openPage("/data/ui/smsTip.ui", 257, this);
		}
		dirty = true;
	}

	public void hideSmsTip() {
		ui.removePage("/data/ui/smsTip.ui");
	}

	public void updateMainMenu() {
		boolean flag;
		switch (input.getCurrentState()) {
		case 0:
			if (!input.isKeyDown(16400) && !input.isKeyDown(32832)) {
				if (input.isKeyDown(196608) || checkKey(6)) {
					if (input.getTotalNum() > 1) {
						input.setCurrentState((byte) 1);
					} else {
						input.handleConfirm(1);
					}
				} else if (input.isKeyDown(786432) || checkKey(7)) {
					hideSmsInfo();
					input.setCurrentState((byte) 5);
					input.onStateChanged(input.subKind);
				}
			}
			break;

		case 1:
			if (input.isKeyDown(131072) || checkKey(6)) {
				input.handleKey(1);
			} else if (input.isKeyDown(262144) || checkKey(7)) {
				input.handleKey(2);
			}
			break;
		case 2:
			flag = true;
			if (input.kind == 100) {
				// Show the remaining dialog lines one box at a time
				if (selectedRow < dialogLines.length || !canOpenBox()) {
					if(canOpenBox()) {
						showBoxMessage(dialogLines[selectedRow]);
						selectedRow++;
					}
					flag = false;
				}
				updateOpenbox();
			}

			// Leaving this state needs both the dialog to be done and isSaveFinished. selectedRow
			// goes back to 0 so the next dialog starts from its first line.
			if (flag && isSaveFinished()) {
				if (input.isKeyDown(983040) || checkKey(6) || checkKey(7)) {
					selectedRow = 0;
					if (input.isCountReached()) {
						hideSmsInfo();
						hideSmsTip();
						input.onStateChanged(input.subKind);
					}
					else {
						input.setCurrentState((byte) 5);
					}
					stage = 0;
				}
			}
			break;

		case 3:
			if (input.isKeyDown(393216) || checkKey(6) || checkKey(7)) {
				input.handleKey(1);
			}
			break;

		}
	}

	public void handleWharf() {
		if (input.isKeyDown(4100) && !isTipVisible()) {
			ui.currentPage.selectItem(0);
		} else if (input.isKeyDown(8448)
				&& !isTipVisible()) {
			ui.currentPage.selectItem(1);
		} else if ((input.isKeyDown(196640)
				|| checkKey(6)) && !isTipVisible()) {
			// Each route entry holds 9 values; the entry past the last one means leaving
			if (subMenu == layoutB[flagV].length / 9) {

				switch (flagW)
				{
				case 0:
					ui.removePage("/data/ui/wharf1.ui");
					break;
				case 1:
					ui.removePage("/data/ui/wharf2.ui");
					break;
				}
				input.onStateChanged((byte) 0);
				// After leaving, an encounter starts 40 pixels above the active model, but only if
				// there is one (index is not -1) and its status is 0.
				switch(Game2.activeModelIndex)
				{
				case -1:
					break;
				default:
				{
					if(Game2.getScene().dataModel[Game2.activeModelIndex].getStatus()==0)
						Game2.getScene()
								.startEncounter(
										(byte)13,
										Game2.getScene().dataModel[Game2.activeModelIndex].posX,
										Game2.getScene().dataModel[Game2.activeModelIndex].posY - 40,
										Game2.getScene().dataModel[Game2.activeModelIndex]);
				}
				}
			}

			else {
				// A route opens only when its tile has cells and the cell at offset 8 equals 3.
				// Otherwise a message is shown and the wharf page stays open.
				if (Game2.getScene().tileMap.cells[Game2.toTileIndex(
						layoutB[flagV][subMenu * 9 + 6],
						layoutB[flagV][subMenu * 9 + 7])] != null
						&& Game2.getScene().tileMap.cells[Game2.toTileIndex(
						layoutB[flagV][subMenu * 9 + 6],
						layoutB[flagV][subMenu * 9 + 7])][layoutB[flagV][subMenu * 9 + 8]] == 3) {
					Game2.getScene().cameraY = layoutB[flagV][subMenu * 9];
					Game2.getScene().cameraX = layoutB[flagV][subMenu * 9 + 1];
					Game2.getScene().targetX = layoutB[flagV][subMenu * 9 + 2];
					Game2.getScene().targetY = layoutB[flagV][subMenu * 9 + 3];
					Game2.pendingRoute = (byte) layoutB[flagV][subMenu * 9 + 4];
					Game2.getScene().targetIndex = -1;
					EncounterScene.getInstance().setPhase(
							(byte) layoutB[flagV][subMenu * 9 + 5]);
					// The camera, target, route and phase must be set before the state changes to
					// 29, which goes on to use them.
					input.onStateChanged((byte) 29);
					switch (flagW) {
					case 0:
						ui.removePage("/data/ui/wharf1.ui");
						break;
					case 1:
						ui.removePage("/data/ui/wharf2.ui");
						break;
					}
				} else {
					showBoxMessage("Route not open");
				}
			}
		}
		else if ((input.isKeyDown(262144)
				|| checkKey(7)) && !isTipVisible()) {
			switch(Game2.activeModelIndex)
			{
			case -1:
				break;
			default:
			{
				if(Game2.getScene().dataModel[Game2.activeModelIndex].getStatus()==0)
					Game2.getScene()
							.startEncounter(
									(byte) 13,
									Game2.getScene().dataModel[Game2.activeModelIndex].posX,
									Game2.getScene().dataModel[Game2.activeModelIndex].posY
											- 40,
									Game2.getScene().dataModel[Game2.activeModelIndex]);
			}
			}
			switch (flagW) {
			case 0:
				ui.removePage("/data/ui/wharf1.ui");
				break;
			case 1:
				ui.removePage("/data/ui/wharf2.ui");
				break;
			}
			input.onStateChanged((byte) 0);
		}
		updateOpenbox();
	}

	public void openShopBuy() {
		petIndex = 0;
		hideWorldButtons();
		ui.openPage("/data/ui/shopbuy.ui", 257, this);
		petIndex = 0;
		stage = 0;
		((Panel) ui.currentPage.getComponent(0)).primaryBackground.count = 1;
		((Panel) ui.currentPage.getComponent(0)).primaryBackground.setSelection(0);
		ui.currentPage.getComponent(41).setVisible(false);
		ui.currentPage.getComponent(43).setVisible(false);
		ui.currentPage.getComponent(5).getLabel().text = "Buy";
		ui.currentPage.getComponent(57).setVisible(true);
		ui.currentPage.getComponent(58).setVisible(true);
		ui.currentPage.getComponent(57).getLabel().text = "Buy";
		ui.currentPage.getComponent(58).getLabel().text = "Back";
		ui.currentPage.getComponent(39).setVisible(false);
		ui.currentPage.getComponent(40).setVisible(false);
		refreshShopBuy();
	}

	public void closeShopBuy() {
		ui.removePage("/data/ui/shopbuy.ui");
	}

	public void refreshShopBuy() {
		scrollOffset = ((Panel) ui.currentPage.getComponent(0)).primaryBackground.column;
		selectedIndex = ((Panel) ui.currentPage.getComponent(0)).primaryBackground.row;
		if (ui.currentPage.getComponent(51).getLabel().indicator == null) {
			ui.currentPage.getComponent(51).getLabel().indicator = new Indicator();
			ui.currentPage.getComponent(51).getLabel().indicator.setSpriteId(0);
			ui.currentPage.getComponent(51).getLabel().indicator.mode = 2;
			ui.currentPage.getComponent(51).getLabel().indicator.init(258, false, (byte) -1);
		}
		ui.currentPage.getComponent(51).getLabel().indicator.setSpriteId(GameData.table[5][0][1]);
		ui.currentPage.getComponent(14).getLabel().text = PurchaseScene.getMessage(GameData.table[5][0][0]);
		ui.currentPage.getComponent(15).getLabel().text = "5000";
		ui.currentPage.getComponent(45).getLabel().indicator.setSpriteId(84);
		ui.currentPage.getComponent(56).getLabel().text = "Hatched pet";
		ui.currentPage.getComponent(44).getLabel().text = (petBag.getItemCount()) + "";
		// The list marker moves between 92 and 92 + 118. The multiply comes before the integer
		// divide. For example, row 2 of 4 entries gives 2*118/4 + 92 = 151.
		ui.currentPage.getComponent(38).setTop(selectedIndex * 118 / GameData.table[5].length + 92, ui.currentPage.getLayout());
	}

	/**
	 * Stage 0 is the purchase prompt, stage 1 is "not enough coin" (confirm leads to state 102),
	 * and stage 2 is a finished or refused purchase (confirm closes the shop). The method always
	 * returns -1.
	 */
	public int updateEggPurchase() {
		if (!input.isKeyDown(196640) && !checkKey(6)) {
			if ((input.isKeyDown(262144) || checkKey(7)) && stage == 0) {
				// Backing out sets shopFlag to 1. Finishing through stage 2 sets it to 0.
				TaskData.shopFlag = 1;
				closeShopBuy();
				input.onStateChanged((byte) 0);
			}
		} else if (stage == 0) {
			if (petBag.hasEnoughCoins(5000)) {
				// The coin check comes first, so a player without enough coin gets the coin
				// message even if they already own an egg.
				if (petBag.hasEgg(0))
				{
					onWarningDismissed();
					setLabels("Already has pet egg, no need to buy", "Click here to continue");
					stage = 2;
				}
				else
				{
					petBag.addEgg(0, -1);
					onWarningDismissed();
					setLabels("Successfully purchased #2Pet egg", "Click here to continue");
					stage = 2;
				}
			} else {
				onWarningDismissed();
				setLabels("Not enough coin", "Click here to continue");
				stage = 1;
			}
		} else if (stage > 0) {
			confirmPendingAction();
			if (stage == 1) {
				input.onStateChanged((byte) 102);
			} else if (stage == 2) {
				TaskData.shopFlag = 0;
				closeShopBuy();
				input.onStateChanged((byte) 0);
			}
		}
		return -1;
	}

	public void openWharfStore() {
		hideWorldButtons();
		ui.openPage("/data/ui/wharf2.ui", 257, this);
		((Panel) ui.currentPage.getComponent(0)).primaryBackground.row = defaultChoice;
		stage = 0;
		ui.currentPage.getComponent(10).getLabel().text = "Convenience Store";
		ui.currentPage.getComponent(12).getLabel().text = "Enter";
		// Label i goes to component i + 5, so labels2 must not be longer than the page has
		// components.
		for (int i = 0; i < labels2.length; i++)
		{
			ui.currentPage.getComponent(i + 5).getLabel().text = labels2[i];
		}
	}


	public void updateWharfStore() {
		if (input.isKeyDown(4100) && !isTipVisible()) {
			ui.currentPage.selectItem(0);
		}
		else if (input.isKeyDown(8448)
				&& !isTipVisible()) {
			ui.currentPage.selectItem(1);
		}
		else if ((input.isKeyDown(196640)
				|| checkKey(6)) && !isTipVisible()) {
			if (stage == 0) {
				switch (defaultChoice) {
				case 0:
					input.onStateChanged((byte) 31);
					ui.removePage("/data/ui/wharf2.ui");
					break;
				case 1:
				case 2:
					// Choices 1 and 2 stay locked until teaching is done. Stage 1 then only waits
					// for a confirm to close the warning.
					if(Game2.teachingDone) {
						ui.removePage("/data/ui/wharf2.ui");
						input.onStateChanged((byte) 7);
					}
					else {
						onWarningDismissed();
						stage = 1;
						setLabels("This function will be opened after teaching", "Click here to continue");
					}
					break;
				case 3:
					input.onStateChanged((byte) 32);
					ui.removePage("/data/ui/wharf2.ui");
					break;
				case 4:
					ui.removePage("/data/ui/wharf2.ui");
					input.onStateChanged((byte) 0);
					break;
				}
			} else {
				stage = 0;
				dirty = true;
				confirmPendingAction();
			}
		}
		else if (((input.isKeyDown(262144)
				|| checkKey(7)) && stage == 0)
				&& !isTipVisible()) {
			ui.removePage("/data/ui/wharf2.ui");
			input.onStateChanged((byte) 0);
		}
	}

	public void clearSelection() {
		// buttonIds[1] is copied before the array is replaced. Otherwise it would be lost.
		savedCount = buttonIds[1];
		buttonIds = (new int[] { -1, -1, -1, -1 });
	}

	public void updateLearnSkill() {
		if (!isTipVisible()
				&& (input.isKeyDown(4100) || checkKey(0))
				&& stage == 0) {
			ui.currentPage.selectItem(0);
			onFocusChanged();
		} else if (!isTipVisible()
				&& (input.isKeyDown(8448) || checkKey(1))
				&& stage == 0) {
			ui.currentPage.selectItem(1);
			onFocusChanged();
		} else if (!isTipVisible() && stage == 0
				&& (input.isKeyDown(131072) || checkKey(6))
				|| stage == 1
				&& (input.isKeyDown(196640) || checkKey(6))) {
			if (stage == 0) {
				stage = 1;
				ui.openPage("/data/ui/msgwarm.ui", 257, this);
				setLabels(new StringBuffer("Learned")
								.append(PurchaseScene
										.getMessage(GameData.table[1][pendingList[petIndex]][1]))
								.toString(),
						"Click here to continue");
			} else if (stage == 1) {
				BattleCreature pet = ((BattleCreature) ArenaScreen.pets
						.elementAt(listIndex));
				pet.addSlot((byte) pendingList[selectedIndex]);
				// pendingList is cleared once the skill is added, so it must be filled again
				// before the next skill choice.
				pendingList = null;
				// The flow ends only on the last pet and when that pet's bonus damage is not above
				// 0. Otherwise it goes back to state 8.
				if (listIndex + 1 >= ArenaScreen.pets.size() && pet.getBonusDamage() <= 0) {
					listIndex = 0;
					Game.getScene().setPhase((byte) 10);
				} else {
					input.onStateChanged((byte) 8);
				}
				ui.removePage("/data/ui/msgwarm.ui");
				ui.removePage("/data/ui/choiceskill.ui");
			}
		}
		updateOpenbox();
	}

	public void raisePetLevels() {
		stage = 0;
		showBoxMessage("All pets in bag raise 5 level");
	}

	public void updateLevelUpFlow() {
		if (stage == 0) {
			if (canOpenBox()) {
				stage = 1;
				if (Game2.pets.size() <= 0) {
					input.onStateChanged((byte) 14);
				}
			}
		}
		else {
			if (stage == 1) {
				ui.removePage("/data/ui/bodyShop.ui");
				showLevelUp2();
				dirty = true;
			} else {
				updateSaveGame();
			}
		}
		updateOpenbox();
	}

	public void showLevelUp2() {
		int i = 0;
		stage = 2;
		BattleCreature pet = (BattleCreature) Game2.pets.elementAt(listIndex);
		ui.openPage("/data/ui/levelUp.ui", 257, this);
		for (int j = 0; j < 4; j++)
		{
			ui.currentPage.getComponent(j + 19).getLabel().text = (pet.getStatCache((byte) (j + 1 - 1))) + "";
		}
		// A pet may learn a skill only while it has fewer than 5 skills and fewer than level/10 +
		// 1. For example, level 23 allows 3 skills.
		if (pet.getSkillCount() < 5 && pet.getSkillCount() < pet.getLevel() / 10 + 1) {
			pendingList = pet.findLearnableSkills();
			ui.currentPage.getComponent(51).getLabel().text = "Click here to learn new skills";
		} else {
			ui.currentPage.getComponent(51).getLabel().text = "";
		}
		ui.currentPage.getComponent(38).getLabel().text = PurchaseScene
				.getMessage(GameData.table[0][pet.getSpecies()][0]);
		ui.currentPage.getComponent(40).getLabel().text = pet.getLevel() + "";
		if (ui.currentPage.getComponent(10).getLabel().indicator == null) {
			ui.currentPage.getComponent(10).getLabel().indicator = new Indicator();
			ui.currentPage.getComponent(10).getLabel().indicator.mode = 3;
			ui.currentPage.getComponent(10).getLabel().indicator.setSpriteId(0);
			ui.currentPage.getComponent(10).getLabel().indicator.init(pet.baseValue, false, (byte) -1);
		}
		for (; i < 4; i++)
		{
			ui.currentPage.getComponent(i + 31).getLabel().text = (pet.getSlotValue((byte) (i + 1))) + "";
		}
	}

	public void showSkillChoice2() {
		// choiceskill is opened before levelUp is removed, so the current page is the skill list
		// when it is set up.
		ui.openPage("/data/ui/choiceskill.ui", 257, this);
		ui.removePage("/data/ui/levelUp.ui");
		petIndex = 0;
		stage = 3;
		((Panel) ui.currentPage.getComponent(0)).primaryBackground.count = pendingList.length;
		// The list's selection is set to 1 only when there are more than 5 skills, and to -1
		// otherwise.
		if (pendingList.length > 5)
        {
        	((Panel) ui.currentPage.getComponent(0)).primaryBackground.setSelection(1);
        }
		else
        	((Panel) ui.currentPage.getComponent(0)).primaryBackground.setSelection(-1);
		if (ui.currentPage.getComponent(5).getLabel().indicator == null) {
			ui.currentPage.getComponent(5).getLabel().indicator = new Indicator();
			ui.currentPage.getComponent(5).getLabel().indicator.mode = 3;
			ui.currentPage.getComponent(5).getLabel().indicator.setSpriteId(0);
			ui.currentPage.getComponent(5).getLabel().indicator.init(257, false, (byte) -1);
		}
		ui.currentPage.getComponent(5).getLabel().indicator.setSpriteFrame((byte) 11, (byte) -1);
		ui.currentPage.getComponent(6).setVisible(false);
		onFocusChanged();
	}

	/**
	 * Stages 3 and 4 pick and confirm a skill, 5 opens the save tip, 6 saves, and 7 closes. Below
	 * stage 3, a confirm opens the skill choice.
	 */
	public void updateSaveGame() {
		if (stage >= 3) {
			if (stage == 5) {
				stage = 6;
				showTipDialog();
				setTitle("Do not turn off your phone while save data...");
				hideSaveButtons();
			} else if (stage == 6) {
				// Stage 6 runs every update until isSaved is true. Only then does the title change
				// and stage move to 7.
				Game2.saveState = 2;
				((Game2) input).saveGame();
				if (((Game2) input).isSaved()) {
					setTitle("Successfully saved");
					stage = 7;
				}
			} else if (stage == 7) {
				ui.removePage("/data/ui/msgtip.ui");
				stage = 0;
				// subKind 14 sends the player back to state 14 instead of the world state 0.
				if (input.subKind == 14) {
					input.onStateChanged((byte) 14);
					return;
				}
				input.onStateChanged((byte) 0);
				return;
			}

			if (!isTipVisible()
					&& (input.isKeyDown(4100) || checkKey(0))
					&& stage == 3) {
				ui.currentPage.selectItem(0);
				onFocusChanged();
			} else if (!isTipVisible()
					&& (input.isKeyDown(8448) || checkKey(1))
					&& stage == 3) {
				ui.currentPage.selectItem(1);
				onFocusChanged();
			} else if (!isTipVisible() && stage == 3
					&& (input.isKeyDown(131072) || checkKey(6))
					|| stage == 4
					&& (input.isKeyDown(196640) || checkKey(6))) {
				if (stage == 3) {
					stage = 4;
					ui.openPage("/data/ui/msgwarm.ui", 257, this);
					setLabels(new StringBuffer("Learned")
									.append(PurchaseScene
											.getMessage(GameData.table[1][pendingList[selectedIndex]][1]))
									.toString(),
							"Click here to continue");
				} else if (stage == 4) {
					BattleCreature pet = ((BattleCreature) Game2.pets
							.elementAt(listIndex));
					pet.addSlot((byte) pendingList[selectedIndex]);
					pendingList = null;
					// Each pet in Game2.pets is handled in turn. After the last one, listIndex
					// goes back to 0 and stage 5 starts the save.
					listIndex++;
					if (listIndex >= Game2.pets.size())
					{
						listIndex = 0;
						stage = 5;
					}
					else
					{
						showLevelUp2();
					}
					ui.removePage("/data/ui/msgwarm.ui");
					ui.removePage("/data/ui/choiceskill.ui");
				}
			}
		}
		else if (input.isKeyDown(196640) || checkKey(6)) {
			showSkillChoice2();
			dirty = true;
		}
	}

	public void showNoKeyMessage() {
		ui.openPage("/data/ui/openbox.ui", 257, this);
		setTitle2("There is no key, you can buy key in material stores");
	}

	public void showItemFullMessage() {
		ui.openPage("/data/ui/openbox.ui", 257, this);
		setTitle2("Item is full");
	}

	public void finishOpenbox() {
		if (ui.isLastPage("/data/ui/openbox.ui")) {
			ui.removePage("/data/ui/openbox.ui");
		}
	}

	/**
	 * This is true when the open box is not the top page, which includes when no box is open.
	 */
	public boolean canOpenBox() {
		return !ui.isLastPage("/data/ui/openbox.ui");
	}

	public void finishTaskTip() {
		if (ui.isLastPage("/data/ui/taskTip.ui")) {
			ui.removePage("/data/ui/taskTip.ui");
		}
	}

	/**
	 * Input is blocked unless the task tip is the top page.
	 */
	public boolean isInputBlocked() {
		return !ui.isLastPage("/data/ui/taskTip.ui");
	}

	public void openBodyShop() {
		subMenu = 0;
		stage = 0;
		ui.openPage("/data/ui/bodyShop.ui", 257, this);
		// With subMenu 0 this only sets the greeting. Other tabs also reset the input state and
		// select a purchase.
		onOptionConfirmed();
	}

	public void onOptionConfirmed() {
		String s = "";
		switch (subMenu) {
		case 0:
			s = "Feel free to purchase variety of items, fair trade";
			break;
		case 1:
			s = (new StringBuffer())
					.append(PurchaseScene
							.getMessage(602))
					.append(PurchaseScene.formatTextInts(604, new int[] { 2, 1,
							2 })).toString();
			break;
		case 2:
			s = (new StringBuffer())
					.append(PurchaseScene
							.getMessage(603))
					.append(PurchaseScene.formatTextInts(604, new int[] { 2, 1,
							2 })).toString();
			break;
		case 3:
			s = (new StringBuffer())
					.append(PurchaseScene
							.getMessage(601))
					.append(PurchaseScene.formatTextInts(604, new int[] { 2, 1,
							2 })).toString();
			break;
		default:
			break;
		}
		ui.currentPage.getComponent(11).getLabel().text = (new StringBuffer())
				.append(s).toString();
		if (subMenu > 0) {
			input.setCurrentState((byte) 0);
			applyTabRequest();
		}
	}

	/**
	 * Tab 1 selects purchase type 3, tab 2 selects type 4, and tab 3 selects type 2. Other values
	 * select nothing.
	 */
	public void applyTabRequest() {
		switch (subMenu) {
		case 1:
			input.selectPurchase((byte) 3);
			break;

		case 2:
			input.selectPurchase((byte) 4);
			break;

		case 3:
			input.selectPurchase((byte) 2);
			break;
		}
	}

	public void updateBodyShop() {
		switch (subMenu) {
		case 0:
			if (input.isKeyDown(4100) && stage == 0) {
				ui.currentPage.selectItem(0);
				onOptionConfirmed();
			} else if (input.isKeyDown(8448) && stage == 0) {
				ui.currentPage.selectItem(1);
				onOptionConfirmed();
			} else if (input.isKeyDown(196640) || checkKey(6)) {
				input.onStateChanged((byte) 26);
				ui.removePage("/data/ui/bodyShop.ui");
			} else if (input.isKeyDown(786432) || checkKey(7)) {
				petIndex = 0;
				input.onStateChanged((byte) 33);
				ui.removePage("/data/ui/bodyShop.ui");
			}
			break;
		default:
			int num = 0;
			switch (input.getCurrentState()) {
			case 0:
				if (input.isKeyDown(4100) && stage == 0) {
					ui.currentPage.selectItem(0);
					onOptionConfirmed();
				} else if (input.isKeyDown(8448) && stage == 0) {
					ui.currentPage.selectItem(1);
					onOptionConfirmed();
				} else if (input.isKeyDown(196640) || checkKey(6)) {
					if (stage == 0) {
						applyTabRequest();
						if(input.getPurchaseType() == 3) {
							// Purchase type 3 needs at least one pet in the bag below level 50.
							if(Game2.bagList != null)
								Game2.bagList.removeAllElements();
							// Look for a pet in the bag below level 50
							for (; num < PetBag.getInstance().unitCount; num++) {
								if (PetBag.getInstance().units[num].getLevel() < 50) {
									break;
								}
							}

							// If no pet qualifies, this break leaves the state switch with stage 1
							// and the warning open. The next confirm closes the warning and goes
							// back to stage 0.
							if(num >= PetBag.getInstance().unitCount) {
								stage = 1;
								ui.openPage("/data/ui/msgwarm.ui", 257, this);
								setLabels("All pets in bag are full level", "Close");
								break;
							}
						}
						// With more than one item, a quantity step (state 1) comes first.
						// Otherwise the single item is confirmed at once.
						if (input.getTotalNum() > 1) {
							input.setCurrentState((byte) 1);
						} else {
							input.handleConfirm(1);
						}
					} else {
						stage = 0;
						ui.removePage("/data/ui/msgwarm.ui");
					}
				} else if ((input.isKeyDown(786432) || checkKey(7))
						&& stage == 0) {
					petIndex = 0;
					input.onStateChanged((byte) 33);
					ui.removePage("/data/ui/bodyShop.ui");
				}
				break;
			case 1:
				if (input.isKeyDown(196640) || checkKey(6)) {
					input.handleKey(1);
				} else if (input.isKeyDown(262144) || checkKey(7)) {
					input.handleKey(2);
				}
				break;
			case 2:
				if (isSaveFinished() && (input.isKeyDown(917504)
				|| checkKey(7) || checkKey(6))) {
					if (input.isCountReached()) {
						// For type 3, state 25 is entered before the input state is set to 5.
						if(input.getPurchaseType() == 3) {
							input.onStateChanged((byte) 25);
						}
						input.setCurrentState((byte) 5);
					} else {
						// If the count is not reached, the quantity step comes back for another
						// purchase.
						input.setCurrentState((byte) 1);
					}
					stage = 0;
				}
				break;
			case 3:
				if (input.isKeyDown(393216)
						|| checkKey(6)
						|| checkKey(7)) {
					input.handleKey(1);
				}
				break;
			default:
				break;
			}
			break;
		}
	}

}
