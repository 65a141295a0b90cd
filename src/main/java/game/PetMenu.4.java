package game;

import app.pet.PurchaseScene;
import app.animation.GameData;
import app.menu.Indicator;
import app.menu.Panel;
import app.menu.Transformer;
import app.menu.UiManager;

public class PetMenu
		implements Transformer {

	private byte mode;

	private int scrollOffset;

	private byte flagV;

	private byte flagW;

	protected int action;

	protected int petIndex;

	protected int subMenu;

	protected int actionCode;

	protected int stage;
	/** Currently highlighted list index */
	protected int selectedIndex;

	private PurchaseScene input;

	private int choice;

	private int itemChoice;

	private UiManager ui = UiManager.getInstance();

	private String message = "";

	private int[] buttonIds = {
			-1, -1, -1, -1
	};

	public int petLimit;

	public int mode2;

	public int filledSlots;

	boolean active;

	private String[] labels;

	private String[] dialogLines;

	private Party party;

	/** Steps the bar value toward its target and refreshes the labels; returns true once it is reached. */
	public boolean stepSlider(BattleCreature pet, boolean up) {
		// Each call moves the value in one of two phases. While mode2 is below 4 after
		// incrementing, it only redraws the percentage labels and returns. After that, the value
		// is actually moved.
		boolean done = false;
		int step;
		// The step is computed only while petLimit is 0, and petLimit keeps it across calls, so
		// the value moves by a constant amount each frame. For example, a barrier of 30 with a
		// target of 140 gives 110 / 11 = 10. The step is then 10, and the bar reaches the target
		// about eleven calls after the delay.
		if (petLimit == 0) {
			step = Math.abs(pet.getBarrier() - pet.getBarrierTarget((byte) 1)) / 11;
			// A gap smaller than 22 would give 0 or 1. Forcing at least 1 ensures the value always
			// moves and the loop ends.
			if (step <= 1) {
				step = 1;
			}
		} else {
			step = 0;
		}
		int current = pet.getBarrier();
		short max = pet.getBarrierTarget((byte) 1);
		// mode2 counts calls and is cleared only when the target is reached. So the first three
		// calls of each run are only a delay that shows the old percentages.
		if (current != max) {
			mode2++;
			if (mode2 < 4) {
				if (up) {
					ui.currentPage.setId(56).getLabel().text = (new StringBuffer("#P").append(pet
							.getHpPercent()))
							.toString();
					ui.currentPage.setId(14).getLabel().text = (new StringBuffer("#P").append(pet
							.getBarrierPercent()))
							.toString();
				} else {
					ui.currentPage.setId(56).getLabel().text = (new StringBuffer("#P").append(pet
							.getBarrierPercent()))
							.toString();
					ui.currentPage.setId(14).getLabel().text = (new StringBuffer("#P").append(pet
							.getHpPercent()))
							.toString();
				}
				return done;
			}
		}
		// step is nonzero only on the first call of a run. This addition fixes petLimit at that
		// step size rather than growing it.
		petLimit += step;
		int target;
		if (up) {
			target = current + petLimit;
			// The value is clamped to the target so it stops exactly on max. The equality check at
			// the end relies on this.
			if (target >= max) {
				target = max;
			}
			pet.setBarrier(target);
			ui.currentPage.setId(42).getLabel().text = (new StringBuffer("#P").append(pet
					.getHpPercent()))
					.toString();
			ui.currentPage.setId(14).getLabel().text = (new StringBuffer("#P").append(pet
					.getBarrierPercent()))
					.toString();
			ui.currentPage.setId(56).getLabel().text = (new StringBuffer("#P").append(pet
					.getBarrierPercent()))
					.toString();
		} else {
			target = current - petLimit;
			if (target <= max) {
				target = max;
			}
			pet.setBarrier(target);
			ui.currentPage.setId(42).getLabel().text = (new StringBuffer("#P").append(pet
					.getBarrierPercent()))
					.toString();
			ui.currentPage.setId(14).getLabel().text = (new StringBuffer("#P").append(pet
					.getHpPercent()))
					.toString();
			ui.currentPage.setId(56).getLabel().text = (new StringBuffer("#P").append(pet
					.getHpPercent()))
					.toString();
		}
		ui.currentPage.setId(39).getLabel().text = (new StringBuffer())
				.append(pet.getBarrier())
				.append("/")
				.append(pet.getBarrierMax((byte) 1))
				.toString();
		// A slot state of 2 selects frame 101 for this icon. Any other state selects frame 102.
		if (party.getSlotState((byte) pet.getSpeciesStat((byte) 1), pet.getSpecies()) == 2) {
			ui.currentPage.setId(19).getLabel().icon.setFrame(101);
		} else {
			ui.currentPage.setId(19).getLabel().icon.setFrame(102);
		}
		ui.currentPage.setId(15).getLabel().text = PurchaseScene
				.getMessage(pet
						.getSpeciesStat((byte) 0));
		ui.currentPage.setId(16).getLabel().text = (new StringBuffer("lv"))
				.append(pet.getLevel())
				.toString();
		// Species icons start at frame 94 and are offset by the species stat.
		ui.currentPage.setId(18).getLabel().icon.setFrame(pet
				.getSpeciesStat((byte) 1) + 94);
		// When the target is reached, all three counters are reset. The next call then starts a
		// fresh run with a new step and a new three-call delay.
		if (target == max) {
			petLimit = 0;
			mode2 = 0;
			filledSlots = 0;
			done = true;
		}
		return done;
	}

	/** Same stepping as {@link #stepSlider}, for the page that also shows bonus and experience. */
	public boolean stepSliderWithIndex(BattleCreature pet, boolean up, int index) {
		// This follows the same rules as stepSlider (three-call delay, fixed step, clamp to
		// target), but writes to a different set of label ids.
		boolean done = false;
		int step;
		if (petLimit == 0) {
			step = Math.abs(pet.getBarrier() - pet.getBarrierTarget((byte) 1)) / 11;
			if (step <= 1) {
				step = 1;
			}
		} else {
			step = 0;
		}
		int current = pet.getBarrier();
		short max = pet.getBarrierTarget((byte) 1);
		if (current != max) {
			mode2++;
			if (mode2 < 4) {
				if (up) {
					ui.currentPage.setId(55).getLabel().text = (new StringBuffer("#P").append(pet
							.getHpPercent()))
							.toString();
					ui.currentPage.setId(11).getLabel().text = (new StringBuffer("#P").append(pet
							.getBarrierPercent()))
							.toString();
				} else {
					ui.currentPage.setId(55).getLabel().text = (new StringBuffer("#P").append(pet
							.getBarrierPercent()))
							.toString();
					ui.currentPage.setId(11).getLabel().text = (new StringBuffer("#P").append(pet
							.getHpPercent()))
							.toString();
				}
				return done;
			}
		}
		petLimit += step;
		int target;
		if (up) {
			target = current + petLimit;
			if (target >= max) {
				target = max;
			}
			pet.setBarrier(target);
			ui.currentPage.setId(41).getLabel().text = (new StringBuffer("#P").append(pet
					.getHpPercent()))
					.toString();
			ui.currentPage.setId(11).getLabel().text = (new StringBuffer("#P").append(pet
					.getBarrierPercent()))
					.toString();
			ui.currentPage.setId(55).getLabel().text = (new StringBuffer("#P").append(pet
					.getBarrierPercent()))
					.toString();
		} else {
			target = current - petLimit;
			if (target <= max) {
				target = max;
			}
			pet.setBarrier(target);
			ui.currentPage.setId(41).getLabel().text = (new StringBuffer("#P").append(pet
					.getBarrierPercent()))
					.toString();
			ui.currentPage.setId(55).getLabel().text = (new StringBuffer("#P").append(pet
					.getHpPercent()))
					.toString();
			ui.currentPage.setId(11).getLabel().text = (new StringBuffer("#P").append(pet
					.getHpPercent()))
					.toString();
		}
		ui.currentPage.setId(38).getLabel().text = (new StringBuffer())
				.append(pet.getBarrier())
				.append("/")
				.append(pet.getBarrierMax((byte) 1))
				.toString();
		ui.currentPage.setId(9).getLabel().text = (new StringBuffer("#P"))
				.append(pet.getBonusPercent())
				.toString();
		ui.currentPage.setId(40).getLabel().text = (new StringBuffer())
				.append(pet.getBonusDamage())
				.append("/")
				.append(pet.getExpForNextLevel())
				.toString();
		ui.currentPage.setId(12).getLabel().text = PurchaseScene
				.getMessage(pet
						.getSpeciesStat((byte) 0));
		ui.currentPage.setId(13).getLabel().text = (new StringBuffer("lv"))
				.append(pet.getLevel())
				.toString();
		ui.currentPage.setId(17).getLabel().icon.setFrame(pet
				.getSpeciesStat((byte) 1) + 94);
		if (target == max) {
			petLimit = 0;
			mode2 = 0;
			filledSlots = 0;
			done = true;
		}
		return done;
	}

	/** Rebuilds the item list rows, scroll state, and selected description. */
	public void refreshItemPanel() {
		int capacity = 5;
		// Both lists are shown as one list, with the common entries first and the rare entries
		// after them. The panel count and the cursor index over that combined range.
		int count = party.commonEntries.size() + party.rareEntries.size();
		int[] equipped;
		// Frame 1 is used only when there are more entries than the five visible rows.
		if (count > capacity) {
			((Panel) ui.currentPage.setId(8)).primaryBackground.setFrame(1);
		} else {
			((Panel) ui.currentPage.setId(8)).primaryBackground.setFrame(0);
		}
		((Panel) ui.currentPage.setId(8)).primaryBackground.itemCount = count;
		// The scroll position and the cursor are read back from the panel. The panel owns them,
		// and this method only mirrors them.
		scrollOffset = ((Panel) ui.currentPage.setId(8)).primaryBackground.firstVisible;
		selectedIndex = ((Panel) ui.currentPage.setId(8)).primaryBackground.cursor;
		ui.currentPage.setId(7).setVisible(true);
		ui.currentPage.setId(7).getLabel().text = "Use";
		// Rows come from the first list, then continue into the second.
		for (int row = 0; row < capacity; row++) {
			if (scrollOffset + row < count) {
				if (scrollOffset + row < party.commonEntries.size()) {
					equipped = (int[]) party.commonEntries.elementAt(scrollOffset + row);
				} else {
					// An index past the common list is shifted into the rare list. For example,
					// with 3 common entries, index 4 is rare element 1.
					equipped = (int[]) party.rareEntries.elementAt((scrollOffset + row) - party.commonEntries.size());
				}
				// Indicators are created lazily, the first time a row is filled, and are reused
				// after that.
				if (ui.currentPage.setId((row * 5) + 18).getLabel().icon == null) {
					ui.currentPage.setId((row * 5) + 18).getLabel().icon = new Indicator();
					ui.currentPage.setId((row * 5) + 18).getLabel().icon.setFrame(0);
					ui.currentPage.setId((row * 5) + 18).getLabel().icon.mode = 2;
					ui.currentPage.setId((row * 5) + 18).getLabel().icon.init(258, false, (byte) -1);
				}
				if (ui.currentPage.setId((row * 5) + 18).getLabel().focusIcon == null) {
					ui.currentPage.setId((row * 5) + 18).getLabel().focusIcon = new Indicator();
					ui.currentPage.setId((row * 5) + 18).getLabel().focusIcon.setFrame(0);
					ui.currentPage.setId((row * 5) + 18).getLabel().focusIcon.mode = 2;
					ui.currentPage.setId((row * 5) + 18).getLabel().focusIcon.init(258, false, (byte) -1);
				}
				ui.currentPage.setId((row * 5) + 18).getLabel().icon.setFrame(GameData.itemTable[4][equipped[0]][1]);
				ui.currentPage.setId((row * 5) + 18).getLabel().focusIcon.setFrame(GameData.itemTable[4][equipped[0]][1]);
				ui.currentPage.setId((row * 5) + 19).getLabel().text =
						PurchaseScene.getMessage(GameData.itemTable[4][equipped[0]][0]);
				ui.currentPage.setId((row * 5) + 20).getLabel().text =
						(new StringBuffer())
								.append(equipped[1])
								.toString();
				continue;
			}
			// Rows beyond the list end are blanked, so that a shorter list leaves no stale names
			// or counts.
			if (ui.currentPage.setId((row * 5) + 18).getLabel().icon != null) {
				ui.currentPage.setId((row * 5) + 18).getLabel().icon.dispose();
			}
			ui.currentPage.setId((row * 5) + 19).getLabel().text = "";
			ui.currentPage.setId((row * 5) + 20).getLabel().text = "";
		}
		// The description is shown only when at least one entry exists. selectedIndex is expected
		// to lie inside the combined range.
		if (count > 0) {
			if (selectedIndex < party.commonEntries.size()) {
				equipped = (int[]) party.commonEntries.elementAt(selectedIndex);
				ui.currentPage.setId(46).getLabel().text = PurchaseScene.getMessage(GameData.itemTable[4][equipped[0]][2]);
			} else {
				equipped = (int[]) party.rareEntries.elementAt(selectedIndex - party.commonEntries.size());
				ui.currentPage.setId(46).getLabel().text = PurchaseScene.getMessage(GameData.itemTable[4][equipped[0]][2]);
			}
		} else {
			ui.currentPage.setId(46).getLabel().text = "";
		}
		// The thumb position is 135 + selectedIndex * 114 / count, multiplied before the integer
		// division. For example, index 3 of 6 gives 135 + 57 = 192. The count > 0 guard avoids
		// dividing by zero.
		if (count > 0) {
			ui.currentPage.setId(43)
					.setTop(135 + (selectedIndex * 114 / count),
							ui.currentPage.getMask());
		} else {
			ui.currentPage.setId(43)
					.setTop(135, ui.currentPage.getMask());
		}
	}

	/** Rebuilds the list panel that marks which entries are carried. */
	public void refreshCarriedPanel() {
		int i;
		int[] entry;
		// This list uses ids 59 to 83 in groups of five. Frame 1 is used only when there are more
		// than five entries.
		if (party.switches.size() > 5) {
			((Panel) ui.currentPage.setId(47)).primaryBackground.setFrame(1);
		} else {
			((Panel) ui.currentPage.setId(47)).primaryBackground.setFrame(0);
		}
		((Panel) ui.currentPage.setId(47)).primaryBackground.itemCount =
				party.switches.size();
		scrollOffset = ((Panel) ui.currentPage.setId(47)).primaryBackground.firstVisible;
		selectedIndex = ((Panel) ui.currentPage.setId(47)).primaryBackground.cursor;
		ui.currentPage.setId(7).setVisible(false);
		for (i = 0; i < 5; i++) {
			if (scrollOffset + i < party.switches.size()) {
				entry = (int[]) party.switches.elementAt(scrollOffset + i);
				if (ui.currentPage.setId((i * 5) + 59).getLabel().icon == null) {
					ui.currentPage.setId((i * 5) + 59).getLabel().icon = new Indicator();
					ui.currentPage.setId((i * 5) + 59).getLabel().icon
							.setFrame(0);
					ui.currentPage.setId((i * 5) + 59).getLabel().icon.mode = 2;
					ui.currentPage.setId((i * 5) + 59).getLabel().icon
							.init(258, false, (byte) -1);
				}
				if (ui.currentPage.setId((i * 5) + 59).getLabel().focusIcon == null) {
					ui.currentPage.setId((i * 5) + 59).getLabel().focusIcon = new Indicator();
					ui.currentPage.setId((i * 5) + 59).getLabel().focusIcon
							.setFrame(0);
					ui.currentPage.setId((i * 5) + 59).getLabel().focusIcon.mode = 2;
					ui.currentPage.setId((i * 5) + 59).getLabel().focusIcon
							.init(258, false, (byte) -1);
				}
				ui.currentPage.setId((i * 5) + 59).getLabel().icon
						.setFrame(GameData.itemTable[3][entry[0]][1]);
				ui.currentPage.setId((i * 5) + 59).getLabel().focusIcon
						.setFrame(GameData.itemTable[3][entry[0]][1]);
				ui.currentPage.setId((i * 5) + 60).getLabel().text = PurchaseScene
						.getMessage(GameData.itemTable[3][entry[0]][0]);
				// Only an entry whose second field is exactly 1 is marked as carried.
				if (entry[1] == 1) {
					ui.currentPage.setId((i * 5) + 61).getLabel().text =
							"Carried";
				} else {
					ui.currentPage.setId((i * 5) + 61).getLabel().text = "";
				}
			} else {
				if (ui.currentPage.setId((i * 5) + 59).getLabel().icon != null) {
					ui.currentPage.setId((i * 5) + 59).getLabel().icon
							.dispose();
				}
				ui.currentPage.setId((i * 5) + 60).getLabel().text = "";
				ui.currentPage.setId((i * 5) + 61).getLabel().text = "";
			}
		}
		// The cursor read from the panel indexes the list directly, so it must be below
		// switches.size().
		if (party.switches.size() > 0) {
			entry = (int[]) party.switches.elementAt(selectedIndex);
			ui.currentPage.setId(85).getLabel().text = PurchaseScene
					.getMessage(GameData.itemTable[3][entry[0]][2]);
		} else {
			ui.currentPage.setId(85).getLabel().text = "";
		}
		if (party.switches.size() > 0) {
			// The thumb uses the same 135 + index * 114 / size formula as the item panel. An empty
			// list pins it at 135.
			ui.currentPage.setId(84)
					.setTop(135 + (selectedIndex * 114 / party.switches
							.size()),
							ui.currentPage.getMask());
		} else {
			ui.currentPage.setId(84)
					.setTop(135, ui.currentPage.getMask());
		}
	}

	/** Rebuilds the key list rows with their counts and the selected description. */
	public void refreshKeyPanel() {
		int i;
		int[] entry;
		if (party.typeTwoEntries.size() > 5) {
			((Panel) ui.currentPage.setId(86)).primaryBackground.setFrame(1);
		} else {
			((Panel) ui.currentPage.setId(86)).primaryBackground.setFrame(0);
		}
		((Panel) ui.currentPage.setId(86)).primaryBackground.itemCount =
				party.typeTwoEntries.size();
		scrollOffset = ((Panel) ui.currentPage.setId(86)).primaryBackground.firstVisible;
		selectedIndex = ((Panel) ui.currentPage.setId(86)).primaryBackground.cursor;
		ui.currentPage.setId(7).setVisible(false);
		for (i = 0; i < 5; i++) {
			// Key rows start at id 98, five ids per row. The third id holds the entry's count.
			if (scrollOffset + i < party.typeTwoEntries.size()) {
				entry = (int[]) party.typeTwoEntries.elementAt(scrollOffset + i);
				if (ui.currentPage.setId((i * 5) + 98).getLabel().icon == null) {
					ui.currentPage.setId((i * 5) + 98).getLabel().icon = new Indicator();
					ui.currentPage.setId((i * 5) + 98).getLabel().icon
							.setFrame(0);
					ui.currentPage.setId((i * 5) + 98).getLabel().icon
							.mode = 2;
					ui.currentPage.setId((i * 5) + 98).getLabel().icon
							.init(258, false, (byte) -1);
				}
				if (ui.currentPage.setId((i * 5) + 98).getLabel().focusIcon == null) {
					ui.currentPage.setId((i * 5) + 98).getLabel().focusIcon = new Indicator();
					ui.currentPage.setId((i * 5) + 98).getLabel().focusIcon
							.setFrame(0);
					ui.currentPage.setId((i * 5) + 98).getLabel().focusIcon
							.mode = 2;
					ui.currentPage.setId((i * 5) + 98).getLabel().focusIcon
							.init(258, false, (byte) -1);
				}
				ui.currentPage.setId((i * 5) + 98).getLabel().icon
						.setFrame(GameData.itemTable[3][entry[0]][1]);
				ui.currentPage.setId((i * 5) + 98).getLabel().focusIcon
						.setFrame(GameData.itemTable[3][entry[0]][1]);
				// Entry 17 shows a fixed name instead of the table text.
				if (entry[0] == 17) {
					ui.currentPage.setId((i * 5) + 99).getLabel().text =
							"Golden Key";
				} else {
					ui.currentPage.setId((i * 5) + 99).getLabel().text = PurchaseScene
							.getMessage(GameData.itemTable[3][entry[0]][0]);
				}
				ui.currentPage.setId((i * 5) + 100).getLabel().text =
						(new StringBuffer())
								.append(entry[1])
								.toString();
			} else {
				if (ui.currentPage.setId((i * 5) + 98).getLabel().icon != null) {
					ui.currentPage.setId((i * 5) + 98).getLabel().icon
							.dispose();
				}
				ui.currentPage.setId((i * 5) + 99).getLabel().text = "";
				ui.currentPage.setId((i * 5) + 100).getLabel().text =
						"";
			}
		}
		// The description and the thumb both follow the panel cursor, so that cursor must be
		// inside typeTwoEntries.
		if (party.typeTwoEntries.size() > 0) {
			entry = (int[]) party.typeTwoEntries.elementAt(selectedIndex);
			ui.currentPage.setId(124).getLabel().text = PurchaseScene
					.getMessage(GameData.itemTable[3][entry[0]][2]);
		} else {
			ui.currentPage.setId(124).getLabel().text = "";
		}
		if (party.typeTwoEntries.size() > 0) {
			ui.currentPage.setId(123)
					.setTop(135 + (selectedIndex * 114 / party.typeTwoEntries
							.size()),
							ui.currentPage.getMask());
		} else {
			ui.currentPage.setId(123)
					.setTop(135, ui.currentPage.getMask());
		}
	}

	/** Rebuilds the special item list rows, the selected description and the action button label. */
	public void refreshChestPanel() {
		int i;
		int[] entry;
		int question;
		if (party.stageDone.size() > 5) {
			((Panel) ui.currentPage.setId(125)).primaryBackground.setFrame(1);
		} else {
			((Panel) ui.currentPage.setId(125)).primaryBackground.setFrame(0);
		}
		((Panel) ui.currentPage.setId(125)).primaryBackground.itemCount =
				party.stageDone.size();
		scrollOffset = ((Panel) ui.currentPage.setId(125)).primaryBackground.firstVisible;
		selectedIndex = ((Panel) ui.currentPage.setId(125)).primaryBackground.cursor;
		for (i = 0; i < 5; i++) {
			// Special rows start at id 137, five ids per row. The third id holds a status text
			// that only entry 0 fills.
			if (scrollOffset + i < party.stageDone.size()) {
				entry = (int[]) party.stageDone.elementAt(scrollOffset + i);
				if (ui.currentPage.setId((i * 5) + 137).getLabel().icon == null) {
					ui.currentPage.setId((i * 5) + 137).getLabel().icon = new Indicator();
					ui.currentPage.setId((i * 5) + 137).getLabel().icon
							.setFrame(0);
					ui.currentPage.setId((i * 5) + 137).getLabel().icon
							.mode = 2;
					ui.currentPage.setId((i * 5) + 137).getLabel().icon
							.init(258, false, (byte) -1);
				}
				if (ui.currentPage.setId((i * 5) + 137).getLabel().focusIcon == null) {
					ui.currentPage.setId((i * 5) + 137).getLabel().focusIcon = new Indicator();
					ui.currentPage.setId((i * 5) + 137).getLabel().focusIcon
							.setFrame(0);
					ui.currentPage.setId((i * 5) + 137).getLabel().focusIcon
							.mode = 2;
					ui.currentPage.setId((i * 5) + 137).getLabel().focusIcon
							.init(258, false, (byte) -1);
				}
				ui.currentPage.setId((i * 5) + 137).getLabel().icon
						.setFrame(GameData.itemTable[5][entry[0]][1]);
				ui.currentPage.setId((i * 5) + 137).getLabel().focusIcon
						.setFrame(GameData.itemTable[5][entry[0]][1]);
				ui.currentPage.setId((i * 5) + 138).getLabel().text = PurchaseScene
						.getMessage(GameData.itemTable[5][entry[0]][0]);
				switch (entry[0]) {
					case 0 :
						// For entry 0, the shared description label 163 is written from inside the
						// row loop, and only when that row is visible. Other entries get their
						// description after the loop.
						if (party.hasActiveTrigger(entry[0])) {
							ui.currentPage.setId(163).getLabel().text =
									PurchaseScene.getMessage(GameData.itemTable[5][entry[0]][2]);
							// Entry 0 shows "Finish", "1 item" or "0 item" depending on the active
							// trigger and the finished state.
							if (Game2.getInstance().isFinished()) {
								ui.currentPage.setId((i * 5) + 139).getLabel().text =
										"Finish";
							} else {
								ui.currentPage.setId((i * 5) + 139).getLabel().text =
										"1 item";
							}
						} else {
							ui.currentPage.setId(163).getLabel().text = PurchaseScene.getMessage(634);
							ui.currentPage.setId((i * 5) + 139).getLabel().text =
									"0 item";
						}
						break;
					default :
						ui.currentPage.setId((i * 5) + 139).getLabel().text =
								"";
						break;
				}
			} else {
				if (ui.currentPage.setId((i * 5) + 137).getLabel().icon != null) {
					ui.currentPage.setId((i * 5) + 137).getLabel().icon
							.dispose();
				}
				ui.currentPage.setId((i * 5) + 138).getLabel().text = "";
				ui.currentPage.setId((i * 5) + 139).getLabel().text =
						"";
			}
		}
		if (party.stageDone.size() > 0) {
			question = ((int[]) party.stageDone.elementAt(selectedIndex))[0];
			// For entries other than 0, the description and the action button are refreshed from
			// the selected entry.
			if (question != 0) {
				ui.currentPage.setId(163).getLabel().text = PurchaseScene
						.getMessage(GameData.itemTable[5][question][2]);
				ui.currentPage.setId(7).setVisible(true);
			}
			if (question == 0) {
				// Entry 0 toggles: a second field of 1 shows "Close", and any other value shows
				// "Open".
				if (((int[]) party.stageDone.elementAt(selectedIndex))[1] == 1) {
					ui.currentPage.setId(7).getLabel().text = "Close";
				} else {
					ui.currentPage.setId(7).getLabel().text = "Open";
				}
			} else if (question > 0 && question <= 4) {
				// Ids 1..4 map to slots 0..3
				question--;
				// The button reads "Recall" only when the selected slot is the one already active.
				if (party.activeStage == question) {
					ui.currentPage.setId(7).getLabel().text = "Recall";
				} else {
					ui.currentPage.setId(7).getLabel().text = "Call";
				}
			} else if (question == 10) {
				// Entry 10 has its own label. All remaining ids fall back to "Use".
				ui.currentPage.setId(7).getLabel().text = "Speed up";
			} else {
				ui.currentPage.setId(7).getLabel().text = "Use";
			}
		} else {
			// With an empty list, the action button is hidden and the description is cleared.
			ui.currentPage.setId(163).getLabel().text = "";
			ui.currentPage.setId(7).setVisible(false);
		}
		if (party.stageDone.size() > 0) {
			ui.currentPage.setId(162)
					.setTop(135 + (selectedIndex * 114 / party.stageDone
							.size()),
							ui.currentPage.getMask());
		} else {
			ui.currentPage.setId(162)
					.setTop(135, ui.currentPage.getMask());
		}
	}

	/** Handles input on the root pet page. */
	public void handleMainMenu() {
		// The first two keys are honoured only while stage is 0. The margin value 0 or 1 is passed
		// to selectTarget through the page.
		if (stage == 0
				&& (input.isPressed(4100) || checkKey(0))) {
			ui.currentPage.setMargin(0);
			selectTarget(subMenu);
			return;
		}
		if (stage == 0
				&& (input.isPressed(8448) || checkKey(1))) {
			ui.currentPage.setMargin(1);
			selectTarget(subMenu);
			return;
		}
		// The close key works in every stage and always ends handling for this frame.
		if (input.isPressed(196640)
				|| checkKey(6)) {
			closeMenu();
			return;
		}
		if (stage == 0
				&& (input.isPressed(262144) || checkKey(7))) {
			// State 8 is entered before the page is removed, as in the other handlers.
			input.onStateChanged((byte) 8);
			ui.removePage("/data/ui/petstate.ui");
		}
	}

	/** Lets the player pick a pet slot for the chosen item. */
	public void handlePetSelect() {
		// Each branch returns, so only one key is handled per frame, in this order of priority.
		if (input.isPressed(4100)) {
			ui.currentPage.setMargin(0);
			selectTarget(petIndex);
			return;
		}
		if (input.isPressed(8448)) {
			ui.currentPage.setMargin(1);
			selectTarget(petIndex);
			return;
		}
		if (input.isPressed(196640)
				|| checkKey(6)) {
			// Confirming here equips the chosen item to the highlighted pet and then leaves
			// through state 8. Unlike the back key, it does not remove the page.
			party.equipUnit(itemChoice, petIndex);
			input.onStateChanged((byte) 8);
			return;
		}
		if (input.isPressed(262144)
				|| checkKey(7)) {
			input.onStateChanged((byte) 8);
			ui.removePage("/data/ui/petstate.ui");
		}
	}

	/**
	 * Handles using the chosen item on a pet.
	 *
	 * Pets below level 50 get a warning dialog; a successful use shows a confirmation
	 * dialog that closes the pet page when dismissed.
	 */
	public void handlePetUse() {
		if (input.isPressed(4100)) {
			ui.currentPage.setMargin(0);
			selectTarget(petIndex);
			return;
		}
		if (input.isPressed(8448)) {
			ui.currentPage.setMargin(1);
			selectTarget(petIndex);
			return;
		}
		// stage tracks which dialog is open: 0 means none, 1 means the success dialog and 2 means
		// the level warning.
		if (input.isPressed(196640)
				|| checkKey(6)) {
			if (stage == 0) {
				// The level check runs before applyStatus, so a pet below level 50 is never
				// changed.
				if (party.units[petIndex].getLevel() < 50) {
					ui.openPage("/data/ui/msgwarm.ui", 257, this);
					setLabels("Can only be used to pet level from 50",
							"Click here to continue");
					stage = 2;
					return;
				}
				// If applyStatus returns false, no dialog opens and stage stays 0. The player
				// remains on the pet page.
				if (party.applyStatus(itemChoice, petIndex)) {
					ui.openPage("/data/ui/msgwarm.ui", 257, this);
					setLabels("Use success", "Click here to continue");
					stage = 1;
				}
			} else if (stage == 1) {
				stage = 0;
				input.onStateChanged((byte) 8);
				ui.removePage("/data/ui/msgwarm.ui");
				ui.removePage("/data/ui/petstate.ui");
			} else if (stage == 2) {
				stage = 0;
				ui.removePage("/data/ui/msgwarm.ui");
			}
			return;
		}
		if (input.isPressed(262144)
				|| checkKey(7)) {
			// While a dialog is open (stage 1 or 2), the back key is ignored. Only the confirm key
			// can dismiss the dialog.
			if (stage == 0) {
				input.onStateChanged((byte) 8);
				ui.removePage("/data/ui/petstate.ui");
			}
		}
	}
}
