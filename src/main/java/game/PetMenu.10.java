package game;

import app.menu.Indicator;
import app.menu.Panel;
import app.menu.Transformer;
import app.menu.UiManager;
import app.pet.PurchaseScene;
import app.pet.RandomSource;

public class PetMenu implements Transformer
{

	private byte mode;
	private byte msgIndex;
	private int[] lastOutcomes;
	private int scrollOffset;
	protected int battle_flow;
	protected int partyPage;
	protected int subState_selectPetAbility;
	protected int cursor;
	protected byte pageType;
	protected int subState;
	protected boolean searchSpMode;
	protected int itemIndex;
	private PurchaseScene scene;
	private int subState_Selected;
	private UiManager ui = UiManager.getInstance();
	private String message = "";
	private int[] buttonIds = {
		-1, -1, -1, -1
	};
	// Four values per entry: map group, map id, x, y
	public short[] slotLayout = {
		9, 0, 192, 448, 9,
		1, 184, 336, 9, 2,
		248, 336, 9, 3,
		104, 240, 9, 4,
		184, 336, 9, 5,
		96, 336, 9, 6,
		184, 336, 9, 7,
		192, 336
	};
	private int frameCounter = 0;
	private byte pendingSub = 0;
	private int tickCount;
	public int menuIndex;
	private int listStart;
	private int savedCount;
	private int stockCount;
	private String[] lines;
	private int selectedTask;
	private GameSession player;

	/**
	 * Polled once per frame; walks subState 0..3 and returns true only after the tip page has been
	 * removed. The save is retried every frame until it reports success.
	 */
	public boolean isSaveFinished()
	{
		boolean finished = false;
		if(subState == 0)
		{
			subState = 1;
			showTipDialog();
			setTipText("Do not turn off your phone while save data...");
			hideSaveButtons();
		} else
		if(subState == 1)
		{
			// Saving waits until the scene's counter is reached so the "do not turn off" tip is
			// shown first.
			if(scene.isCountReached())
			{
				// Purchase type 3 uses the full save; all other types use the normal save.
				if(scene.getPurchaseType() == 3)
				{
					if(Game.getInstance().saveFull())
					{
						setTipText("Successfully saved");
						subState = 2;
					}
				} else
				if(Game.getInstance().save())
				{
					setTipText("Successfully saved");
					subState = 2;
				}
			}
		} else
		if(subState == 2)
		{
			// Removing the tip in its own step lets "Successfully saved" stay on screen for at
			// least one frame.
			ui.removePage("/data/ui/msgtip.ui");
			subState = 3;
		} else
		if(subState == 3)
			finished = true;
		return finished;
	}

	public void openDialog()
	{
		// Buttons 12 and 13 start hidden; callers show them as needed.
		ui.openPage("/data/ui/dialog.ui", 257, this);
		ui.currentPage.setId(12).setVisible(false);
		ui.currentPage.setId(13).setVisible(false);
	}

	public void showDialog()
	{
		ui.removePage("/data/ui/dialog.ui");
	}

	public int pickTaskOption()
	{
		// Returned on the cancel key; the confirm key returns selectedTask instead, and -1 means
		// no decision yet this frame.
		int confirmed = 1;
		// Left/right keys switch the page margin and keep partyPage on the last list outcome; they
		// never close the page.
		if(scene.handleKey(4100))
		{
			ui.currentPage.setMargin(0);
			partyPage = lastOutcomes[0];
		} else
		if(scene.handleKey(8448))
		{
			ui.currentPage.setMargin(1);
			partyPage = lastOutcomes[0];
		} else
		{
			if(scene.handleKey(0x30020) || checkKey(6))
			{
				ui.removePage("/data/ui/taskOption.ui");
				return selectedTask;
			}
			if(scene.handleKey(0x40000) || checkKey(7))
			{
				ui.removePage("/data/ui/taskOption.ui");
				return confirmed;
			}
		}
		return -1;
	}

	public void confirmResurrection()
	{
		openConfirmDialog();
		setButtonLabels("Do you spend 10,000 coins to make all pets in bag restore full state?", "Resurrection");
	}

	public void restoreAllPets()
	{
		byte raceID;
		// Only map group 9 with a nonzero map id yields a slot index; that id selects the
		// four-value entry in slotLayout, and -1 means "not on such a map".
		if(Game.getInstance().mapGroup == 9 && Game.getInstance().mapId != 0)
			raceID = (byte)Game.getInstance().mapId;
		else
			raceID = -1;
		// With no slot, the game either restarts (house state 9, random encounters off) or falls
		// back to house state 7 when a restart is not possible.
		if(raceID == -1)
		{
			if(Game.getInstance().canRestart())
			{
				Game.getInstance().restart();
				player.encounterEnabled = false;
				House.getInstance().setState((byte)9);
			} else
			{
				House.getInstance().setState((byte)7);
			}
		} else
		{
			// Unreachable while raceID comes from the check above, since a nonzero mapId is
			// required there; the hero repositioning only runs if that rule changes.
			if(Game.getInstance().mapId == 0)
			{
				// Triples of actor type id, x, y; the loop below reads heroRaces.length / 3 = 4
				// entries.
				short heroRaces[] = {
					15, 276, 433, 16, 208, 358, 17, 160, 263, 18, 
					254, 225
				};
				for(int i = 0; i < Game.getInstance().actors.length; i++)
				{
					for(int j = 0; j < heroRaces.length / 3; j++)
						if(Game.getInstance().actors[i].typeId == heroRaces[j * 3])
							Game.getInstance().actors[i].setPosition(heroRaces[j * 3 + 1], heroRaces[j * 3 + 2]);

				}

			}
			// Party members are left at 1 HP and 1 MP with statuses cleared, not fully healed.
			Game.leaderIndex = -1;
			for(int i = 0; i < player.unitCount; i++)
			{
				player.units[i].setHp(1);
				player.units[i].setMp(1);
				player.units[i].clearStatus();
			}

			// Each entry is four shorts, so raceID << 2 is its start; for raceID 2 the entry
			// starts at index 8, giving group 9, map 2, position 248, 336. raceID must stay within
			// 0..7 or the reads run past the array.
			Game.getInstance().mapGroup = slotLayout[raceID << 2];
			Game.getInstance().mapId = slotLayout[(raceID << 2) + 1];
			GameSession.getInstance().setPosition(slotLayout[(raceID << 2) + 2], slotLayout[(raceID << 2) + 3]);
			// The follower is placed on the same tile as the player so both appear together after
			// the move.
			GameSession.getInstance().follower.setPosition(slotLayout[(raceID << 2) + 2], slotLayout[(raceID << 2) + 3]);
			GameSession.getInstance().setFacing((byte)2);
			House.getInstance().setState((byte)10);
		}
	}

	/**
	 * Confirm path: pays 10,000 coins and fully restores the bag; on cancel or after the "Not
	 * enough coin" warning, pets revive at 1 HP/1 MP and the player is sent back through
	 * restoreAllPets or state 102 in auto play.
	 */
	public void healParty()
	{
		if(!scene.handleKey(0x30020) && !checkKey(6))
		{
			if(subState == 0 && (scene.handleKey(0xc0000) || checkKey(7)))
			{
				restoreAllPets();
				closeConfirmDialog();
			}
		} else
		if(subState == 0)
		{
			// The check and the deduction use the same amount, so the balance never goes below
			// zero from this purchase.
			if(player.hasStamina(10000))
			{
				player.gainStamina(-10000);
				for(int i = 0; i < player.unitCount; i++)
				{
					player.units[i].restoreHp();
					// MP is set to the value of stat 1, the same stat used as the MP ceiling here.
					player.units[i].setMp(player.units[i].getStat((byte)1));
				}

				BattleState.getInstance().refreshParty();
				scene.onStateChanged((byte)0);
				closeConfirmDialog();
			} else
			{
				openWarning();
				setWarningText("Not enough coin", "Click here to continue");
				// subState 1 makes the next confirm press take the revive-at-1-HP branch instead
				// of charging again.
				subState = 1;
			}
		} else
		{
			for(int i = 0; i < player.unitCount; i++)
			{
				player.units[i].setHp(1);
				player.units[i].setMp(1);
				player.units[i].clearStatus();
			}

			if(PurchaseScene.autoPlay)
				scene.onStateChanged((byte)102);
			else
				restoreAllPets();
			leaveReviveMenu();
		}
	}

	public void promptBuyHyperBalls()
	{
		scene.selectPurchase((byte)1);
		scene.setCurrentState((byte)0);
		openConfirmDialog();
		setButtonLabels((new StringBuilder()).append(PurchaseScene.getText(600)).append(PurchaseScene.formatTextInts(604, new int[] {
			2, 1, 2
		})).toString(), "Buy Hyper Balls");
	}

	public void promptBuyBadges()
	{
		subState = 0;
		scene.selectPurchase((byte)4);
		scene.setCurrentState((byte)0);
		openConfirmDialog();
		setButtonLabels((new StringBuilder()).append(PurchaseScene.getText(603)).append(PurchaseScene.formatTextInts(604, new int[] {
			2, 1, 2
		})).toString(), "Buy Badges");
	}

	public void promptBuyCoins()
	{
		subState = 0;
		scene.selectPurchase((byte)2);
		scene.setCurrentState((byte)0);
		openConfirmDialog();
		setButtonLabels((new StringBuilder()).append(PurchaseScene.getText(601)).append(PurchaseScene.formatTextInts(604, new int[] {
			2, 1, 2
		})).toString(), "Buy Coins");
	}

	public void openWorldPage()
	{
		ui.openPage("/data/ui/world.ui", 257, this);
		mode = 0;
	}

	public void refreshSelectionList(byte idBegin, byte idEnd)
	{
		if(scene.handleKey(0x10020))
			setFlag(true, 6);
		handleSelect(idBegin, idEnd);
	}

	public void refreshPartyList(int otherId)
	{
		showPetList(player.units, otherId);
	}

	public void refreshPage(int type, int value)
	{
		switch(type)
		{
		default:
			break;

		case 0: // '\0'
			ui.currentPage.setId(1).getLabel().indicator.setSpriteId(value);
			break;

		case 1: // '\001'
			// Ids 2 and 3 are handled in turn: odd id 3 gets an empty sprite, even id 2 gets the
			// leader's sprite, else the partner's, else actor 8's.
			for(int id = 2; id < 4; id++)
			{
				if(ui.currentPage.setId(id).getLabel().indicator == null)
				{
					ui.currentPage.setId(id).getLabel().indicator = new Indicator();
					ui.currentPage.setId(id).getLabel().indicator.mode = 2;
					ui.currentPage.setId(id).getLabel().indicator.setSpriteId(0);
				}
				if(id % 2 == 1)
					ui.currentPage.setId(id).getLabel().indicator.init(0, false, (byte)-1);
				else
				if(Game.leaderIndex == -1)
				{
					if(Game.partnerIndex == -1)
						ui.currentPage.setId(id).getLabel().indicator.init(Game.getInstance().actors[8].animation.spriteId, false, (byte)-1);
					else
						ui.currentPage.setId(id).getLabel().indicator.init(Game.getInstance().actors[Game.partnerIndex].animation.spriteId, false, (byte)-1);
				} else
				{
					ui.currentPage.setId(id).getLabel().indicator.init(Game.getInstance().actors[Game.leaderIndex].animation.spriteId, false, (byte)-1);
				}
				ui.currentPage.setId(id).getLabel().indicator.setSpriteId(1);
			}

			ui.currentPage.setId(1).getLabel().indicator.setSpriteId(value);
			break;

		case 2: // '\002'
			// Same as case 1 but the indicators move to ids 34 and 35, hiding ids 2 and 3.
			for(int id = 2; id < 4; id++)
			{
				if(ui.currentPage.setId(id).getLabel().indicator != null)
					ui.currentPage.setId(id).setVisible(false);
				if(ui.currentPage.setId(id + 32).getLabel().indicator == null)
				{
					ui.currentPage.setId(id + 32).getLabel().indicator = new Indicator();
					ui.currentPage.setId(id + 32).getLabel().indicator.mode = 2;
					ui.currentPage.setId(id + 32).getLabel().indicator.setSpriteId(0);
				}
				if(id % 2 == 1)
					ui.currentPage.setId(id + 32).getLabel().indicator.init(0, false, (byte)-1);
				else
				if(Game.leaderIndex == -1)
				{
					if(Game.partnerIndex == -1)
						ui.currentPage.setId(id + 32).getLabel().indicator.init(Game.getInstance().actors[8].animation.spriteId, false, (byte)-1);
					else
						ui.currentPage.setId(id + 32).getLabel().indicator.init(Game.getInstance().actors[Game.partnerIndex].animation.spriteId, false, (byte)-1);
				} else
				{
					ui.currentPage.setId(id + 32).getLabel().indicator.init(Game.getInstance().actors[Game.leaderIndex].animation.spriteId, false, (byte)-1);
				}
				ui.currentPage.setId(id + 32).getLabel().indicator.setSpriteId(1);
			}

			ui.currentPage.setId(1).getLabel().indicator.setSpriteId(value);
			break;

		case 3: // '\003'
			// Same again for ids 4 and 5, hiding 34 and 35; the counts are then cached for cases 4
			// and 5.
			for(int id = 2; id < 4; id++)
			{
				if(ui.currentPage.setId(id + 32).getLabel().indicator != null)
					ui.currentPage.setId(id + 32).setVisible(false);
				if(ui.currentPage.setId(id + 2).getLabel().indicator == null)
				{
					ui.currentPage.setId(id + 2).getLabel().indicator = new Indicator();
					ui.currentPage.setId(id + 2).getLabel().indicator.mode = 2;
					ui.currentPage.setId(id + 2).getLabel().indicator.setSpriteId(0);
				}
				if(id % 2 == 1)
					ui.currentPage.setId(id + 2).getLabel().indicator.init(0, false, (byte)-1);
				else
				if(Game.leaderIndex == -1)
				{
					if(Game.partnerIndex == -1)
						ui.currentPage.setId(id + 2).getLabel().indicator.init(Game.getInstance().actors[8].animation.spriteId, false, (byte)-1);
					else
						ui.currentPage.setId(id + 2).getLabel().indicator.init(Game.getInstance().actors[Game.partnerIndex].animation.spriteId, false, (byte)-1);
				} else
				{
					ui.currentPage.setId(id + 2).getLabel().indicator.init(Game.getInstance().actors[Game.leaderIndex].animation.spriteId, false, (byte)-1);
				}
				ui.currentPage.setId(id + 2).getLabel().indicator.setSpriteId(1);
			}

			ui.currentPage.setId(1).getLabel().indicator.setSpriteId(value);
			savedCount = BattleState.getInstance().getEnemyCount();
			stockCount = player.unitCount;
			// value - 3 is the list position; slots below the enemy count or party size get style
			// 6, the others style 5 in the cases below.
			if(value - 3 < savedCount)
				setSlotValue(6, 6, -1);
			if(value - 3 < stockCount)
				setSlotValue(0x12, 6, -1);
			break;

		case 4: // '\004'
			// Each position owns two slot ids: (pos << 1) + 6 and + 7 for enemies, + 18 and + 19
			// for the party. For value 5 the enemy pair is 10 and 11.
			if(value - 3 < savedCount)
				setSlotValue((value - 3 << 1) + 6, 6, (value - 4 << 1) + 6);
			else
				setSlotValue((value - 3 << 1) + 6, 5, (value - 4 << 1) + 6);
			if(value - 4 < savedCount)
				setSlotValue((value - 4 << 1) + 7, 6, (value - 4 << 1) + 6);
			else
				setSlotValue((value - 4 << 1) + 7, 5, (value - 4 << 1) + 6);
			if(value - 4 < stockCount)
				setSlotValue((value - 4 << 1) + 19, 6, (value - 4 << 1) + 18);
			else
				setSlotValue((value - 4 << 1) + 19, 5, (value - 4 << 1) + 18);
			if(value - 3 < stockCount)
				setSlotValue((value - 3 << 1) + 18, 6, (value - 4 << 1) + 18);
			else
				setSlotValue((value - 3 << 1) + 18, 5, (value - 4 << 1) + 18);
			break;

		case 5: // '\005'
			if(value - 4 < savedCount)
				setSlotValue((value - 4 << 1) + 7, 6, (value - 4 << 1) + 6);
			else
				setSlotValue((value - 4 << 1) + 7, 5, (value - 4 << 1) + 6);
			if(value - 4 < stockCount)
				setSlotValue((value - 4 << 1) + 19, 6, (value - 4 << 1) + 18);
			else
				setSlotValue((value - 4 << 1) + 19, 5, (value - 4 << 1) + 18);
			break;

		case 6: // '\006'
			setSlotValue(30, 8, -1);
			setSlotValue(31, 7, -1);
			break;

		case 7: // '\007'
			setSlotValue(32, 8, 30);
			setSlotValue(33, 7, 31);
			break;

		case 8: // '\b'
			ui.currentPage.setId(36).setVisible(true);
			break;

		case 9: // '\t'
			ui.currentPage.setId(36).setVisible(false);
			break;

		case 10: // '\n'
			// Both calls set slot 1, so only the second link, to 33, remains.
			setSlotValue(1, 4, 32);
			setSlotValue(1, 4, 33);
			for(int id = 4; id < 6; id++)
				ui.currentPage.setId(id).setVisible(false);

			for(int id = 7; id < 19; id += 2)
			{
				// Odd ids 7..17 get left edges 480, 520, ... 680; the paired ids 19..29 get -40,
				// 0, ... 160, so the two columns slide in from opposite sides.
				ui.currentPage.setId(id).setLeft((((id - 7) * 40) / 2 + 480) - 0, ui.currentPage.getMask());
				ui.currentPage.setId(id + 12).setLeft((((id - 7) * 40) / 2 - 40) - 0, ui.currentPage.getMask());
			}

			break;

		case 11: // '\013'
			for(int id = 4; id < 6; id++)
				ui.currentPage.setId(id).setVisible(false);

			for(int id = 7; id < 19; id += 2)
			{
				ui.currentPage.setId(id).setVisible(false);
				ui.currentPage.setId(id + 12).setVisible(false);
			}

			setSlotValue(1, 0, -1);
			break;
		}
	}

	public void showPetSkills(Pet pet)
	{
		subState = 0;
		stepSliderWithIndex(pet, false, 12);
		resetSubState();
	}

	public void showBoxMessage(String text)
	{
		ui.openPage("/data/ui/openbox.ui", 257, this);
		setTitle2(text);
	}

	public void setButtonLabels(String text, String text2)
	{
		ui.currentPage.setId(8).getLabel().text = text;
		ui.currentPage.setId(5).getLabel().text = text2;
	}

	public void handleSelection(int outcomes[], int inputs[])
	{
		if(subState == 0)
		{
			// A release (inputs[3] == -1) on an item (inputs[1] != -1) selects it, and a list
			// outcome also selects; both may apply in the same call, with the outcome winning.
			if(inputs[3] == -1 && inputs[1] != -1)
			{
				partyPage = inputs[1];
				selectTarget(partyPage);
			}
			if(outcomes[0] >= 0)
			{
				partyPage = outcomes[0];
				selectTarget(partyPage);
			}
		} else
		if(subState == 1)
		{
			if(inputs[3] == -1 && inputs[1] != -1)
				subState_selectPetAbility = inputs[1];
			if(outcomes[0] >= 0)
				subState_selectPetAbility = outcomes[0];
		} else
		if(subState == 2)
		{
			if(outcomes[0] >= 0)
			{
				subState_Selected = outcomes[0];
				switch(subState_selectPetAbility)
				{
				case 0: // '\0'
					onStepAdvanced();
					break;

				case 2: // '\002'
					refreshCarryList();
					break;
				}
			}
			// Only abilities 0 and 2 react to a tap release; ability 4 takes inputs[1] as is, even
			// when it is -1.
			if(subState_selectPetAbility == 0 || subState_selectPetAbility == 2)
			{
				if(inputs[3] == -1 && inputs[1] != -1)
				{
					subState_Selected = inputs[1];
					if(subState_selectPetAbility == 0)
						onStepAdvanced();
					else
					if(subState_selectPetAbility == 2)
						refreshCarryList();
				}
			} else
			if(subState_selectPetAbility == 4)
			{
				subState_Selected = inputs[1];
				updateSkillHint();
			}
		}
	}

	public void closeMenu()
	{
		ui.currentPage.setId(7).setVisible(true);
		ui.currentPage.setId(8).setVisible(true);
	}

	public void selectTarget(int index)
	{
		// In battle the list is shown in battle order, so the index is mapped through partyOrder
		// first.
		if(scene instanceof Game)
		{
			showPetDetails(player.units, index);
		} else
		if(scene instanceof BattleState)
		{
			showPetDetails(player.units, ((BattleState)scene).partyOrder[index]);
		}
	}

	public void executeBattleAction(Pet pet)
	{
		((BattleState)scene).prepareCommand();
		// Left/right page switching is only offered while slot 1 of battle_flow is not allowed, no
		// box is open and no dialog step is pending.
		if(!PurchaseScene.isSlotAllowed(battle_flow, 1) && subState == 0 && !isBusy() && scene.handleKey(0x4010))
			ui.currentPage.setMargin(2);
		else
		if(!PurchaseScene.isSlotAllowed(battle_flow, 1) && subState == 0 && !isBusy() && scene.handleKey(0x8040))
			ui.currentPage.setMargin(3);
		else
		if(!isBusy() && (scene.handleKey(0x30020) || checkKey(6) || checkKey(19)))
		{
			// While a selection exists, a command whose slot 0 is not allowed ignores the confirm
			// press.
			if(PurchaseScene.hasSelection() && !PurchaseScene.isSlotAllowed(battle_flow, 0))
				return;
			switch(battle_flow)
			{
			case 0: // '\0'
				scene.onStateChanged((byte)3);
				break;

			case 1: // '\001'
				if(((BattleState)scene).battleType == 2)
				{
					showBoxMessage("Cannot catch pet in this battle");
					break;
				}
				if(player.getStorageState() == 2)
				{
					showBoxMessage("Not enough space to catch");
					break;
				}
				partyPage = 0;
				((BattleState)scene).startCatch();
				scene.onStateChanged((byte)21);
				break;

			case 2: // '\002'
				if(subState == 0)
				{
					// Status 2 blocks items, swapping and escape; the warning then takes a second
					// press to close in the else branch.
					if(pet.hasStatus(2))
					{
						ui.openPage("/data/ui/msgwarm.ui", 257, this);
						setWarningText("Being tied, cannot use items", "Click here to continue");
						subState = 1;
					} else
					{
						scene.onStateChanged((byte)4);
					}
				} else
				{
					ui.removePage("/data/ui/msgwarm.ui");
					subState = 0;
				}
				break;

			case 3: // '\003'
				if(subState == 0)
				{
					if(pet.hasStatus(2))
					{
						ui.openPage("/data/ui/msgwarm.ui", 257, this);
						setWarningText("Being tied, cannot swap pet", "Click here to continue");
						subState = 1;
					} else
					{
						((BattleState)scene).swapTarget = ((BattleState)scene).order[((BattleState)scene).turn];
						BattleState.getInstance().swapping = true;
						scene.onStateChanged((byte)5);
					}
				} else
				{
					ui.removePage("/data/ui/msgwarm.ui");
					subState = 0;
				}
				break;

			case 4: // '\004'
				scene.onStateChanged((byte)11);
				break;

			case 5: // '\005'
				if(subState == 0)
				{
					if(pet.hasStatus(2))
					{
						ui.openPage("/data/ui/msgwarm.ui", 257, this);
						setWarningText("Being tied, cannot escape", "Click here to continue");
						subState = 1;
						break;
					}
					// Battles with a type above 0, or with escape turned off globally, always
					// refuse.
					if(((BattleState)scene).battleType > 0 || !Battle.escapeAllowed)
					{
						subState = 3;
						showBoxMessage("Cannot escape in this battle");
					} else
					{
						int escaped;
						// A faster pet always escapes; equal speed succeeds when nextInt(100) is
						// 0..95, a 96% chance.
						if(((BattleState)scene).activePet.getSpeed() > ((BattleState)scene).enemies[0].getSpeed())
							escaped = 1;
						else
						if(((BattleState)scene).activePet.getSpeed() == ((BattleState)scene).enemies[0].getSpeed())
							escaped = RandomSource.nextInt(100) <= 95 ? 1 : 0;
						else
						{
							// Slower pets lose 10 points of escape chance per speed point, down to 15
							int chance = 95 - (((BattleState)scene).enemies[0].getSpeed() - ((BattleState)scene).activePet.getSpeed()) * 10;
							chance = chance > 15 ? chance : 15;
							escaped = RandomSource.nextInt(100) < chance ? 1 : 0;
						}
						if(escaped != 0)
						{
							House.getInstance().setState((byte)10);
						} else
						{
							// subState 2 marks a failed escape so the turn ends once the box
							// closes; subState 3 only closes the box.
							subState = 2;
							showBoxMessage("Escape failed");
						}
					}
				} else
				{
					ui.removePage("/data/ui/msgwarm.ui");
					subState = 0;
				}
				break;
			}
		}
		updateBattleMenu();
		// After a message box closes, a failed escape costs the active pet its action and moves to
		// the next turn; other message states just reset to 0.
		if(subState >= 2)
			if(canOpenBox())
			{
				if(subState == 2)
				{
					((BattleState)scene).activePet.actionDone = true;
					((BattleState)scene).turn++;
					scene.onStateChanged((byte)1);
				}
				subState = 0;
			}
	}

	public void showTaskTip(String text)
	{
		ui.openPage("/data/ui/taskTip.ui", 257, this);
		setMessage(text);
	}

	public void handleDrag(int outcomes[], int inputs[])
	{
		if(subState == 0)
		{
			partyPage = outcomes[0];
			if(outcomes[1] == -1 && inputs[3] == -1 && inputs[1] != -1)
			{
				partyPage = inputs[1];
				advanceScript(frameCounter, pendingSub);
			}
		} else
		{
			subState_Selected = outcomes[0];
			if(subState == 1)
				subState_Selected = inputs[1];
			else
				subState_Selected = outcomes[0];
		}
	}

	public boolean isButtonEnabled(int ktn, int key)
	{
		boolean result = true;
		// Key -1 means no button is involved and always passes; otherwise the button waits for its
		// indicator animation to finish.
		if(key != -1)
		{
			boolean enable = false;
			switch(ktn)
			{
			case 0: // '\0'
				if(ui.currentPage.setId(11).getLabel().indicator.getAnimation().isFinished())
					enable = true;
				break;

			case 1: // '\001'
				if(ui.currentPage.setId(8).getLabel().indicator.getAnimation().isFinished())
					enable = true;
				break;
			}
			if(!enable)
			{
				result = false;
				searchSpMode = true;
			}
		}
		return result;
	}

	public int searchTask(int partyAction, int taskType)
	{
		int result = -1;
		// For task types other than 0 and 1, a tap release on a list item picks that page before
		// keys are checked.
		if(taskType != 1 && taskType != 0 && buttonIds[1] != -1 && buttonIds[3] == -1)
			partyPage = buttonIds[1];
		if(scene.handleKey(4100))
		{
			ui.currentPage.setMargin(0);
			partyPage = lastOutcomes[0];
		} else
		if(scene.handleKey(8448))
		{
			ui.currentPage.setMargin(1);
			partyPage = lastOutcomes[0];
		} else
		if(scene.handleKey(0x30020) || checkKey(6))
		{
			openTask(taskType);
			// Types 0 and 1 return the chosen task; other types return the selected page.
			result = taskType != 1 && taskType != 0 ? partyPage : selectedTask;
		}
		return result;
	}

	public void hideWorldButtons()
	{
		if(ui.hasPage("/data/ui/world.ui"))
		{
			ui.getPage("/data/ui/world.ui").setId(1).setVisible(false);
			for(int i = 6; i <= 8; i++)
				ui.getPage("/data/ui/world.ui").setId(i).setVisible(false);

		}
	}

	public void updateMenuForMode(int menuPage)
	{
		switch(partyPage)
		{
		case 0: // '\0'
			refreshItemPanel();
			break;

		case 1: // '\001'
			refreshChestPanel();
			break;

		case 2: // '\002'
			refreshKeyPanel();
			break;

		case 3: // '\003'
			refreshCarriedPanel();
			// An empty item list or a negative index leaves the carried panel without any action
			// button update.
			if(itemIndex < 0 || player.items.size() <= 0)
				return;
			int item[] = (int[])player.items.elementAt(itemIndex);
			ui.currentPage.setId(164).setVisible(false);
			ui.currentPage.setId(165).setVisible(false);
			switch(item[0])
			{
			case 0: // '\0'
				if(player.hasItem(item[0]))
				{
					ui.currentPage.setId(7).setVisible(true);
					ui.currentPage.setId(7).getLabel().text = "Hatch";
					ui.currentPage.setId(164).setVisible(true);
					ui.currentPage.setId(165).setVisible(true);
					if(player.eggKind == 0)
					{
						// Egg kind 0 needs 10 steps and others 30; with hatchProgress 4 of 10 the
						// bar shows 40 and the text "4/10".
						ui.currentPage.setId(164).getLabel().text = (new StringBuilder("#P")).append(Game.hatchProgress * 100 / 10).toString();
						ui.currentPage.setId(165).getLabel().text = (new StringBuilder()).append(Game.hatchProgress).append("/10").toString();
					} else
					{
						ui.currentPage.setId(164).getLabel().text = (new StringBuilder("#P")).append(Game.hatchProgress * 100 / 30).toString();
						ui.currentPage.setId(165).getLabel().text = (new StringBuilder()).append(Game.hatchProgress).append("/30").toString();
					}
				} else
				{
					ui.currentPage.setId(7).setVisible(false);
				}
				break;

			case 1: // '\001'
			case 2: // '\002'
			case 3: // '\003'
			case 4: // '\004'
				ui.currentPage.setId(7).setVisible(false);
				break;

			case 5: // '\005'
			case 6: // '\006'
			case 10: // '\n'
				ui.currentPage.setId(7).getLabel().text = "Open";
				break;

			case 7: // '\007'
			case 8: // '\b'
			case 9: // '\t'
				ui.currentPage.setId(7).getLabel().text = "Use";
				break;
			}
			break;
		}
		searchSpMode = true;
	}

	public void openBattleSkills(Pet pet)
	{
		ui.openPage("/data/ui/battleSkill.ui", 257, this);
		((Panel)ui.currentPage.setId(0)).primaryBackground.icon = pet.getIcon();
		ui.currentPage.setId(23).getLabel().text = "Cancel";
		refreshCityList(pet);
		subState = 0;
	}

	public void setMessage(String text)
	{
		message = text;
		// The message indicator is created once per page and reused; each new message restarts it
		// from frame 10.
		if(ui.currentPage.setId(1).getLabel().indicator == null)
		{
			ui.currentPage.setId(1).getLabel().indicator = new Indicator();
			ui.currentPage.setId(1).getLabel().indicator.setSpriteId(0);
			ui.currentPage.setId(1).getLabel().indicator.mode = 3;
			ui.currentPage.setId(1).getLabel().indicator.init(257, false, (byte)-2);
		}
		ui.currentPage.setId(1).getLabel().indicator.setFrame((byte)10, (byte)-2);
		msgIndex = 0;
	}

	public void handleTap(int outcomes[], int inputs[])
	{
		if(subState == 0)
		{
			if(outcomes[0] >= 0)
			{
				partyPage = outcomes[0];
				refreshList(false);
			}
			if(outcomes[1] == -1 && inputs[3] == -1 && inputs[1] != -1)
			{
				partyPage = inputs[1];
				refreshList(false);
			}
		} else
		{
			subState_Selected = outcomes[0];
			if(subState == 1)
				subState_Selected = inputs[1];
			else
				subState_Selected = outcomes[0];
		}
	}

}
