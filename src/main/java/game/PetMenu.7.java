package game;

import app.pet.PurchaseScene;
import app.animation.GameData;
import app.menu.Indicator;
import app.menu.Panel;
import app.menu.Scroller;
import app.menu.Transformer;
import app.menu.UiManager;

/**
 * Pet menu state machine driven by processInput; stage selects the page (0 list, 1 settings, 2+
 * sub pages and messages) and subMenu selects which settings entry is open.
 */
public class PetMenu implements Transformer {
    private int scrollOffset;
    protected int action;

    protected int petIndex;
    protected int subMenu;

    protected int actionCode;
    protected int stage;
    protected boolean dirty;
    protected int selectedIndex;

    private PurchaseScene input;
    private int choice;

    private UiManager ui = UiManager.getInstance();
    private int counter;

    public int mode2;

    public short[][] layoutA;
    private Party petBag;

    // stage 0: pet list, stage 1: pet settings menu, stage 2 and above: sub pages and messages
    public void processInput() {
        if (this.stage == 0) {
            // Up/down moves are ignored while the focused slot is not allowed or a tip is showing;
            // each move also refreshes the highlighted pet via selectTarget.
            if (!PurchaseScene.isSlotAllowed(this.petIndex, 0) && !isTipVisible() && (this.input.hasFlag(4100) || checkKey(0))) {
                this.ui.currentPage.setMargin(0);
                selectTarget(this.petIndex);
            } else if (!PurchaseScene.isSlotAllowed(this.petIndex, 0) && !isTipVisible() && (this.input.hasFlag(8448) || checkKey(1))) {
                this.ui.currentPage.setMargin(1);
                selectTarget(this.petIndex);
            } else if (PurchaseScene.isModeOne() && !isTipVisible() && (this.input.hasFlag(196640) || checkKey(6))) {
                // With a selection active, confirm on a slot that is not allowed is swallowed so
                // no page changes happen.
                if (PurchaseScene.hasSelection() && !PurchaseScene.isSlotAllowed(this.petIndex, 0))
                    return;
                if (this.input instanceof ArenaScreen) {
                    int result;
                    // checkPet returns 0 when the pet cannot fight, 1 when it is already fighting,
                    // and -1 when it may be sent out; any other value leaves the screen unchanged.
                    if ((result = ((ArenaScreen) this.input).checkPet(this.petIndex)) == 0) {
                        this.stage = 2;
                        this.ui.openPage("/data/ui/msgwarm.ui", 257, this);
                        setLabels("This pet cannot fight", "Click here to continue");
                        this.ui.removePage("/data/ui/petsetting.ui");
                    } else if (result == 1) {
                        this.stage = 2;
                        this.ui.openPage("/data/ui/msgwarm.ui", 257, this);
                        setLabels("This pet is fighting", "Click here to continue");
                        this.ui.removePage("/data/ui/petsetting.ui");
                    } else if (result == -1) {
                        ((ArenaScreen) this.input).setPetState(((ArenaScreen) this.input).selectedSlot, 0);
                        this.action = 0;
                        this.input.onStateChanged((byte) 15);
                        this.ui.removePage("/data/ui/petsetting.ui");
                        this.ui.removePage("/data/ui/petstate.ui");
                    }
                } else if (this.input instanceof Game2) {
                    // subKind 16 is the bank deposit flow: the pet leaves the bag and its save
                    // array goes to the bank.
                    if (this.input.subKind == 16) {
                        // Depositing needs both free bank space and at least one other ready pet,
                        // so the bag is never left without a live pet.
                        if (this.petBag.canStoreUnit()) {
                            if (this.petBag.hasOtherUnitReady(this.petIndex)) {
                                // The carried accessory is released and stat 5 set to -1 before
                                // saving, so the banked copy carries no accessory link.
                                this.petBag.clearSwitch(this.petBag.units[this.petIndex].getSlot((byte) 5));
                                this.petBag.units[this.petIndex].setStat((byte) 5, (short) -1);
                                this.petBag.storeInBank(this.petBag.units[this.petIndex].toSaveArray());
                                this.petBag.removeUnit(this.petIndex);
                                // After removal the index may point one past the end; for example
                                // removing the last of 3 pets leaves unitCount 2 and petIndex 2,
                                // which steps back to 1.
                                if (this.petIndex >= this.petBag.unitCount)
                                    this.petIndex--;
                                refreshPartyList(this.petIndex);
                            } else {
                                this.stage = 1;
                                this.ui.openPage("/data/ui/msgwarm.ui", 257, this);
                                setLabels("Bag must remain a live pet", "Click here to continue");
                            }
                        } else {
                            this.stage = 1;
                            this.ui.openPage("/data/ui/msgwarm.ui", 257, this);
                            setLabels("Bank is full, cannot deposite", "Click here to continue");
                        }
                    } else if (this.input.subKind == 6 || this.input.subKind == 0) {
                        this.subMenu = 0;
                        this.input.onHide();
                        this.stage = 1;
                        this.ui.openPage("/data/ui/petsetting.ui", 257, this);
                        ((Panel) this.ui.currentPage.setId(0)).primaryBackground.focusIndex = this.subMenu;
                        // A weakness level of 2 or 1 adds a sixth settings entry (Alienation or
                        // Evolution); otherwise the list keeps only 5 entries so subMenu 5 cannot
                        // be reached.
                        if (this.petBag.units[this.petIndex].getWeaknessLevel() == 2) {
                            this.ui.currentPage.setId(9).getLabel().text = "Alienation";
                            ((Panel) this.ui.currentPage.setId(0)).primaryBackground.itemCount = 6;
                            ((Panel) this.ui.currentPage.setId(0)).primaryBackground.visibleCount = 6;
                        } else if (this.petBag.units[this.petIndex].getWeaknessLevel() == 1) {
                            this.ui.currentPage.setId(9).getLabel().text = "Evolution";
                            ((Panel) this.ui.currentPage.setId(0)).primaryBackground.itemCount = 6;
                            ((Panel) this.ui.currentPage.setId(0)).primaryBackground.visibleCount = 6;
                        } else {
                            this.ui.currentPage.setId(9).getLabel().text = "";
                            ((Panel) this.ui.currentPage.setId(0)).primaryBackground.itemCount = 5;
                            ((Panel) this.ui.currentPage.setId(0)).primaryBackground.visibleCount = 5;
                        }
                    } else if (this.input.subKind == 27) {
                        // actionCode 1 asks for evolution and 2 for alienation; only a matching
                        // weakness level opens the evolve page, anything else shows a stage 4
                        // warning.
                        if ((this.actionCode == 1 && this.petBag.units[this.petIndex].getWeaknessLevel() == 1) || (this.actionCode == 2 && this.petBag.units[this.petIndex].getWeaknessLevel() == 2)) {
                            showEvolve();
                        } else {
                            // Stage 4 is set before the warning opens, so the stage 2 and above
                            // branch dismisses it through the stage 4 case.
                            this.stage = 4;
                            onWarningDismissed();
                            if (this.actionCode == 1) {
                                setLabels("This pet cannot evolve,", "Click here to continue");
                            } else if (this.actionCode == 2) {
                                setLabels("This pet cannot alienate", "Click here to continue");
                            } else {
                                setLabels("Cannot evolve and alienate", "Click here to continue");
                            }
                        }
                    }
                }
            } else if (TaskData.ready() && !isTipVisible() && (this.input.hasFlag(262144) || checkKey(7))) {
                if (this.input instanceof Game2) {
                    if (this.input.subKind == 16) {
                        this.input.onStateChanged((byte) 16);
                    } else if (this.input.subKind == 6) {
                        // Returning to state 6 resets the index to 1.
                        this.petIndex = 1;
                        this.input.onStateChanged((byte) 6);
                    } else if (this.input.subKind == 27) {
                        this.input.onStateChanged((byte) 27);
                    } else if (this.input.subKind == 0) {
                        this.input.onStateChanged((byte) 23);
                    }
                    this.ui.removePage("/data/ui/petstate.ui");
                } else if (this.input instanceof ArenaScreen) {
                    // Back is ignored while the arena is in state 7 or 13.
                    if (((ArenaScreen) this.input).state == 7 || ((ArenaScreen) this.input).state == 13)
                        return;
                    this.ui.removePage("/data/ui/petstate.ui");
                    ArenaScreen.getInstance().flag = false;
                    this.action = 0;
                    this.input.onStateChanged((byte) 20);
                }
            }
        } else if (this.stage == 1) {
            // Stage 1 navigates the settings entries with subMenu instead of petIndex.
            if (!PurchaseScene.isSlotAllowed(this.subMenu, 0) && !isTipVisible() && (this.input.hasFlag(4100) || checkKey(0))) {
                this.ui.currentPage.setMargin(0);
            } else if (!PurchaseScene.isSlotAllowed(this.subMenu, 0) && !isTipVisible() && (this.input.hasFlag(8448) || checkKey(1))) {
                this.ui.currentPage.setMargin(1);
            } else if (PurchaseScene.isModeOne() && !isTipVisible() && (this.input.hasFlag(196640) || checkKey(6))) {
                if (PurchaseScene.hasSelection() && !PurchaseScene.isSlotAllowed(this.subMenu, 0))
                    return;
                // In deposit mode confirm only closes the warning and goes back to the list.
                if (this.input.subKind == 16) {
                    this.input.onStateChanged((byte) 16);
                    this.ui.removePage("/data/ui/msgwarm.ui");
                    this.ui.removePage("/data/ui/petstate.ui");
                    this.stage = 0;
                } else if (this.input.subKind == 6 || this.input.subKind == 0) {
                    switch (this.subMenu) {
                        case 0:
                            showItems();
                            break;
                        case 4:
                            showSkills();
                            break;
                        case 5:
                            this.input.onHide();
                            showEvolve();
                            break;
                        case 3:
                            // Species whose field 22 equals 2 cannot be released; stage 3 marks a
                            // plain warning, unlike stage 2, which asks for confirmation.
                            if (GameData.lookup((byte) 0, (short) this.petBag.units[this.petIndex].getSpecies(), (byte) 22) == 2) {
                                this.stage = 3;
                                onWarningDismissed();
                                this.ui.removePage("/data/ui/petsetting.ui");
                                setLabels("Cannot release Super pet", "Click here to continue");
                                break;
                            }
                            this.stage = 2;
                            this.ui.openPage("/data/ui/msgconfirm.ui", 257, this);
                            this.ui.removePage("/data/ui/petsetting.ui");
                            setMessage("Are you sure release this pet?", "OK");
                            break;
                        case 1:
                            // A pet that is not alive cannot be moved to the front; petIndex is
                            // reset to 0 on this path.
                            if (!this.petBag.units[this.petIndex].isAlive()) {
                                this.stage = 2;
                                this.ui.openPage("/data/ui/msgwarm.ui", 257, this);
                                setLabels("This pet cannot fight", "Click here to continue");
                                this.ui.removePage("/data/ui/petsetting.ui");
                                this.petIndex = 0;
                                break;
                            }
                            // Index 0 is already the front (playing) pet.
                            if (this.petIndex == 0) {
                                this.stage = 2;
                                this.petIndex = 0;
                                this.ui.openPage("/data/ui/msgwarm.ui", 257, this);
                                setLabels("This pet has been played", "Click here to continue");
                                this.ui.removePage("/data/ui/petsetting.ui");
                                break;
                            }
                            // After the pet moves to the front the list focus and scroll both go
                            // back to the top, so the moved pet stays selected.
                            this.petBag.moveUnitToFront(this.petIndex);
                            this.stage = 0;
                            this.petIndex = 0;
                            refreshPartyList(this.petIndex);
                            this.ui.removePage("/data/ui/petsetting.ui");
                            ((Panel) this.ui.currentPage.setId(0)).primaryBackground.focusIndex = 0;
                            ((Panel) this.ui.currentPage.setId(0)).primaryBackground.firstIndex = 0;
                            break;
                        case 2:
                            this.input.onHide();
                            showAccessories();
                            break;
                    }
                }
            } else if (TaskData.ready() && !isTipVisible() && (this.input.hasFlag(262144) || checkKey(7))) {
                // The deposit flow cannot leave the settings stage with back.
                if (this.input.subKind == 16)
                    return;
                this.stage = 0;
                this.ui.removePage("/data/ui/petsetting.ui");
            }
        } else if (this.stage >= 2) {
            // On the arena screen every stage 2 and above page is a warning that confirm closes.
            if (this.input instanceof ArenaScreen) {
                if (this.input.hasFlag(196640) || checkKey(6)) {
                    this.stage = 0;
                    this.ui.removePage("/data/ui/msgwarm.ui");
                }
            } else if (this.input.subKind == 6 || this.input.subKind == 0) {
                switch (this.subMenu) {
                    case 0:
                        handleItemUse();
                        break;
                    case 1:
                        if (this.input.hasFlag(196640) || checkKey(6)) {
                            this.stage = 0;
                            this.ui.removePage("/data/ui/msgwarm.ui");
                        }
                        break;
                    case 2:
                        handleAccessories();
                        break;
                    case 4:
                        handleSkillMenu();
                        break;
                    case 5:
                        handleEvolve();
                        break;
                    case 3:
                        // Stage 2 is the release confirmation and stage 3 the warning shown after
                        // it; confirm either releases the pet or closes the warning.
                        if (this.input.hasFlag(131072) || (checkKey(6) && this.stage == 2) || this.input.hasFlag(131104) || (checkKey(6) && this.stage == 3)) {
                            if (this.stage == 2) {
                                // Release keeps the same rule as deposit: at least one other ready
                                // pet must remain.
                                if (this.petBag.hasOtherUnitReady(this.petIndex)) {
                                    // The accessory link is cleared before removeUnit, while the
                                    // unit still exists.
                                    this.petBag.clearSwitch(this.petBag.units[this.petIndex].getSlot((byte) 5));
                                    this.petBag.units[this.petIndex].setStat((byte) 5, (short) -1);
                                    this.petBag.removeUnit(this.petIndex);
                                    if (this.petIndex >= this.petBag.unitCount)
                                        this.petIndex--;
                                    ((Game2) this.input).rideMenu.refresh();
                                    refreshPartyList(this.petIndex);
                                    this.ui.removePage("/data/ui/msgconfirm.ui");
                                    this.stage = 0;
                                    break;
                                }
                                this.stage = 3;
                                this.ui.openPage("/data/ui/msgwarm.ui", 257, this);
                                setLabels("Bag must remain a live pet", "Click here to continue");
                                this.ui.removePage("/data/ui/msgconfirm.ui");
                                break;
                            }
                            this.stage = 0;
                            this.ui.removePage("/data/ui/msgwarm.ui");
                            break;
                        }
                        // Cancel only applies to the confirmation (stage 2 or lower), not to the
                        // stage 3 warning.
                        if ((this.input.hasFlag(786432) || checkKey(7)) && this.stage <= 2) {
                            this.stage = 0;
                            this.ui.removePage("/data/ui/msgconfirm.ui");
                        }
                        break;
                }
            } else if (this.stage <= 3) {
                handleEvolve();
            } else if (this.stage == 4 &&
                    (this.input.hasFlag(196640) || checkKey(6))) {
                this.stage = 0;
                this.ui.removePage("/data/ui/msgwarm.ui");
            }
        }
        // Every call marks the page for redraw, even when no key matched.
        this.dirty = true;
        updateTaskTip();
    }

    /**
     * Opens the shared choice page as the accessory list; Game2 uses buttons 59/60, other screens
     * use 5/6.
     */
    public void showAccessories() {
        this.stage = 2;
        this.choice = 0;
        this.ui.openPage("/data/ui/choice.ui", 257, this);
        this.ui.removePage("/data/ui/petsetting.ui");
        this.ui.removePage("/data/ui/petstate.ui");
        this.ui.currentPage.setId(8).getLabel().text = "Accessories";
        this.ui.currentPage.setId(9).getLabel().text = "State";
        if (this.input instanceof Game2) {
            this.ui.currentPage.setId(5).setVisible(false);
            this.ui.currentPage.setId(6).setVisible(false);
            this.ui.currentPage.setId(59).setVisible(true);
            this.ui.currentPage.setId(60).setVisible(true);
            this.ui.currentPage.setId(59).getLabel().text = "Carry";
        } else {
            this.ui.currentPage.setId(5).setVisible(true);
            this.ui.currentPage.setId(6).setVisible(true);
            this.ui.currentPage.setId(59).setVisible(false);
            this.ui.currentPage.setId(60).setVisible(false);
            this.ui.currentPage.setId(5).getLabel().text = "Carry";
        }
        refreshCarryList();
        this.dirty = true;
    }

    /**
     * Redraws five visible accessory rows from petBag.switches, keeping focus and scroll inside
     * the list.
     */
    public void refreshCarryList() {
        // More than five entries switch the scroller orientation to 1, the scrolling form.
        if (this.petBag.switches.size() > 5) {
            ((Panel) this.ui.currentPage.setId(0)).primaryBackground.setOrientation(1);
        } else {
            ((Panel) this.ui.currentPage.setId(0)).primaryBackground.setOrientation(0);
        }
        ((Panel) this.ui.currentPage.setId(0)).primaryBackground.itemCount = this.petBag.switches.size();
        this.scrollOffset = ((Panel) this.ui.currentPage.setId(0)).primaryBackground.firstIndex;
        this.selectedIndex = ((Panel) this.ui.currentPage.setId(0)).primaryBackground.focusIndex;
        // Focus is clamped after an entry disappears; with an empty list this gives -1.
        if (this.selectedIndex >= this.petBag.switches.size()) {
            this.selectedIndex = this.petBag.switches.size() - 1;
            ((Panel) this.ui.currentPage.setId(0)).primaryBackground.focusIndex = this.selectedIndex;
        }
        // Scroll steps back one row when focus is fewer than 4 rows below the top row, so a row
        // freed by a removal is filled.
        if (this.scrollOffset > 0 && this.selectedIndex - this.scrollOffset < 4) {
            this.scrollOffset--;
            ((Panel) this.ui.currentPage.setId(0)).primaryBackground.firstIndex = this.scrollOffset;
        }
        if (this.petBag.switches.size() > 0) {
            // Each switches entry is an int array: [0] is the accessory id, compared with the
            // pet's slot 5, and [1] equal to 1 marks it carried by another pet.
            if (this.petBag.units[this.petIndex].getSlot((byte) 5) == ((int[]) this.petBag.switches
                    .elementAt(this.selectedIndex))[0]) {
                if (this.input instanceof Game2) {
                    this.ui.currentPage.setId(59).getLabel().text = "Remove";
                } else {
                    this.ui.currentPage.setId(5).getLabel().text = "Remove";
                }
            } else if (this.input instanceof Game2) {
                this.ui.currentPage.setId(59).getLabel().text = "Carry";
            } else {
                this.ui.currentPage.setId(5).getLabel().text = "Carry";
            }
            // Row i uses indicator id 54+i and labels 5i+13 (name) and 5i+14 (status); for example
            // row 2 uses 56, 23 and 24.
            for (int i = 0; i < 5; i++) {
                if (this.scrollOffset + i < this.petBag.switches.size()) {
                    int[] info = (int[]) this.petBag.switches
                            .elementAt(this.scrollOffset + i);
                    if (this.ui.currentPage.setId(i + 54).getLabel().indicator == null) {
                        this.ui.currentPage.setId(i + 54).getLabel().indicator = new Indicator();
                        this.ui.currentPage.setId(i + 54).getLabel().indicator.setSpriteId(0);
                        this.ui.currentPage.setId(i + 54).getLabel().indicator.mode = 2;
                        this.ui.currentPage.setId(i + 54).getLabel().indicator.init(258, false, (byte) -1);
                    }
                    this.ui.currentPage.setId(i + 54).getLabel().indicator
                            .setSpriteId(GameData.table[3][info[0]][1]);
                    this.ui.currentPage.setId(i * 5 + 13).getLabel().text = PurchaseScene
                            .getMessage(GameData.table[3][info[0]][0]);
                    // This check uses the Party singleton rather than petBag.
                    if (Party.getInstance().units[this.petIndex].getSlot((byte) 5) == info[0]) {
                        (this.ui.currentPage.setId(i * 5 + 14)).getLabel().text = "Carried";
                        continue;
                    }
                    if (info[1] == 1) {
                        (this.ui.currentPage.setId(i * 5 + 14)).getLabel().text = "Being carried";
                        continue;
                    }
                    (this.ui.currentPage.setId(i * 5 + 14)).getLabel().text = "";
                    continue;
                }
                // Rows past the end of the list are cleared so old entries do not stay on screen.
                if ((this.ui.currentPage.setId(i + 54)).getLabel().indicator != null)
                    (this.ui.currentPage.setId(i + 54)).getLabel().indicator.dispose();
                (this.ui.currentPage.setId(i * 5 + 13)).getLabel().text = "";
                (this.ui.currentPage.setId(i * 5 + 14)).getLabel().text = "";
            }
            if (this.petBag.switches.size() > 0) {
                (this.ui.currentPage.setId(53)).getLabel().text = PurchaseScene.getMessage(GameData.table[3][((int[]) this.petBag.switches
                        .elementAt(this.selectedIndex))[0]][2]);
            } else {
                (this.ui.currentPage.setId(53)).getLabel().text = "";
            }
            // scroll bar position follows the selected entry
            if (this.petBag.switches.size() > 0) {
                // Scroll thumb offset is 62 pixels scaled by focus over count; for example focus 3
                // of 6 gives 98 + 31 = 129.
                this.ui.currentPage.setId(51).setTop(98 + this.selectedIndex * 62 / this.petBag.switches.size(), this.ui.currentPage.getMask());
            } else {
                this.ui.currentPage.setId(51).setTop(98, this.ui.currentPage.getMask());
            }
        }
    }

    /**
     * Opens the choice page as the item list, with Use as the action button.
     */
    public void showItems() {
        this.stage = 2;
        this.choice = 0;
        this.ui.openPage("/data/ui/choice.ui", 257, this);
        this.ui.removePage("/data/ui/petsetting.ui");
        this.ui.removePage("/data/ui/petstate.ui");
        this.ui.currentPage.setId(8).getLabel().text = "Items";
        this.ui.currentPage.setId(9).getLabel().text = "Quantity";
        if (this.input instanceof Game2) {
            this.ui.currentPage.setId(5).setVisible(false);
            this.ui.currentPage.setId(6).setVisible(false);
            this.ui.currentPage.setId(59).setVisible(true);
            this.ui.currentPage.setId(60).setVisible(true);
            this.ui.currentPage.setId(59).getLabel().text = "Use";
        } else {
            this.ui.currentPage.setId(5).setVisible(true);
            this.ui.currentPage.setId(6).setVisible(true);
            this.ui.currentPage.setId(59).setVisible(false);
            this.ui.currentPage.setId(60).setVisible(false);
            this.ui.currentPage.setId(5).getLabel().text = "Use";
        }
        onStepAdvanced();
        this.dirty = true;
    }

    /**
     * Redraws the item rows from rareEntries; entry [0] is the item id in table 4 and [1] is the
     * quantity shown.
     */
    public void onStepAdvanced() {
        if (this.petBag.rareEntries.size() > 5) {
            ((Panel) this.ui.currentPage.setId(0)).primaryBackground.setOrientation(1);
        } else {
            ((Panel) this.ui.currentPage.setId(0)).primaryBackground.setOrientation(0);
        }
        ((Panel) this.ui.currentPage.setId(0)).primaryBackground.itemCount = this.petBag.rareEntries.size();
        this.scrollOffset = ((Panel) this.ui.currentPage.setId(0)).primaryBackground.firstIndex;
        this.selectedIndex = ((Panel) this.ui.currentPage.setId(0)).primaryBackground.focusIndex;
        for (int i = 0; i < 5; i++) {
            if (this.scrollOffset + i < this.petBag.rareEntries.size()) {
                int[] info = (int[]) this.petBag.rareEntries
                        .elementAt(this.scrollOffset + i);
                if ((this.ui.currentPage.setId(i + 54)).getLabel().indicator == null) {
                    (this.ui.currentPage.setId(i + 54)).getLabel().indicator = new Indicator();
                    (this.ui.currentPage.setId(i + 54)).getLabel().indicator.setSpriteId(0);
                    (this.ui.currentPage.setId(i + 54)).getLabel().indicator.mode = 2;
                    (this.ui.currentPage.setId(i + 54)).getLabel().indicator.init(258, false, (byte) -1);
                }
                (this.ui.currentPage.setId(i + 54)).getLabel().indicator
                        .setSpriteId(GameData.table[4][info[0]][1]);
                (this.ui.currentPage.setId(i * 5 + 13)).getLabel().text = PurchaseScene
                        .getMessage(GameData.table[4][info[0]][0]);
                (this.ui.currentPage.setId(i * 5 + 14)).getLabel().text = new StringBuffer()
                        .append(info[1]).toString();
                continue;
            }
            if ((this.ui.currentPage.setId(i + 54)).getLabel().indicator != null)
                (this.ui.currentPage.setId(i + 54)).getLabel().indicator.dispose();
            (this.ui.currentPage.setId(i * 5 + 13)).getLabel().text = "";
            (this.ui.currentPage.setId(i * 5 + 14)).getLabel().text = "";
        }
        if (this.petBag.rareEntries.size() > 0) {
            (this.ui.currentPage.setId(53)).getLabel().text = PurchaseScene.getMessage(GameData.table[4][((int[]) this.petBag.rareEntries
                    .elementAt(this.selectedIndex))[0]][2]);
        } else {
            (this.ui.currentPage.setId(53)).getLabel().text = "";
        }
        // scroll bar position follows the selected entry
        if (this.petBag.rareEntries.size() > 0) {
            // Same scroll-thumb scaling over 114 pixels from 68; for example focus 1 of 4 gives 68
            // + 28 = 96.
            this.ui.currentPage.setId(51).setTop(68 + this.selectedIndex * 114 / this.petBag.rareEntries.size(), this.ui.currentPage.getMask());
        } else {
            this.ui.currentPage.setId(51).setTop(68, this.ui.currentPage.getMask());
        }
    }

    /**
     * Shows the skill page: name, level, sprite, and one label per skill from label 18 onward.
     */
    public void showSkills() {
        this.stage = 2;
        this.choice = 0;
        this.ui.openPage("/data/ui/skill.ui", 257, this);
        this.ui.removePage("/data/ui/petsetting.ui");
        this.ui.removePage("/data/ui/petstate.ui");
        (this.ui.currentPage.setId(12)).getLabel().text = PurchaseScene
                .getMessage(this.petBag.units[this.petIndex].getSpeciesStat((byte) 0));
        (this.ui.currentPage.setId(14)).getLabel().text = new StringBuffer().append(this.petBag.units[this.petIndex].getLevel())
                .toString();
        // An existing indicator is disposed and then re-initialised, rather than created again.
        if ((this.ui.currentPage.setId(16)).getLabel().indicator != null) {
            (this.ui.currentPage.setId(16)).getLabel().indicator.dispose();
        } else {
            (this.ui.currentPage.setId(16)).getLabel().indicator = new Indicator();
            (this.ui.currentPage.setId(16)).getLabel().indicator.setSpriteId(0);
            (this.ui.currentPage.setId(16)).getLabel().indicator.mode = 3;
        }
        (this.ui.currentPage.setId(16)).getLabel().indicator.init(this.petBag.units[this.petIndex].baseValue, false, (byte) -1);
        // Only the first skillCount labels are filled; labels above that keep whatever text they
        // had.
        int skillCount = this.petBag.units[this.petIndex].getSkillCount();
        for (int i = 0; i < skillCount; i++)
            (this.ui.currentPage.setId(i + 18)).getLabel().text = PurchaseScene
                    .getMessage(GameData.table[1][this.petBag.units[this.petIndex].getSlotId(i)][1]);
        updateSkillHint();
        this.dirty = true;
    }

    /**
     * choice is the focus position relative to the first visible row, so it indexes the skill
     * slots.
     */
    public void updateSkillHint() {
        if (this.ui.currentPage != null) {
            Scroller scroller;
            if ((scroller = this.ui.currentPage.getMask().primaryBackground) != null)
                this.choice = scroller.focusIndex - scroller.firstIndex;
        }
        // A slot id of -1 means an empty skill slot, which clears the description.
        if (this.petBag.units[this.petIndex].getSlotId(this.choice) != -1) {
            String[] options = new String[2];
            options[0] = "For sure";
            options[1] = "For sure";
            (this.ui.currentPage.setId(9)).getLabel().text = PurchaseScene
                    .formatTextStrings(GameData.table[1][this.petBag.units[this.petIndex].getSlotId(this.choice)][2], options);
        } else {
            (this.ui.currentPage.setId(9)).getLabel().text = "";
        }
    }

    /**
     * Shows the evolve preview: the current pet's slots 1 to 4 against a creature built from the
     * species' field 19 at the same level.
     */
    public void showEvolve() {
        this.stage = 2;
        this.choice = 0;
        this.ui.openPage("/data/ui/evolve.ui", 257, this);
        this.ui.removePage("/data/ui/petsetting.ui");
        this.ui.removePage("/data/ui/petstate.ui");
        if ((this.ui.currentPage.setId(10)).getLabel().indicator == null) {
            (this.ui.currentPage.setId(10)).getLabel().indicator = new Indicator();
            (this.ui.currentPage.setId(10)).getLabel().indicator.setSpriteId(0);
            (this.ui.currentPage.setId(10)).getLabel().indicator.mode = 3;
        }
        (this.ui.currentPage.setId(10)).getLabel().indicator.init(this.petBag.units[this.petIndex].baseValue, false, (byte) -1);
        // Species field 20 plus 12 gives the row used in table 3 and in computeStat; for example
        // field 20 equal to 5 gives 17.
        short nextLevel = (short) (GameData.lookup((byte) 0, (byte) this.petBag.units[this.petIndex].getSpecies(), (byte) 20) + 12);
        short nextId = GameData.lookup((byte) 0, (byte) this.petBag.units[this.petIndex].getSpecies(), (byte) 21);
        (this.ui.currentPage.setId(38)).getLabel().text = PurchaseScene
                .getMessage(GameData.lookup((byte) 0, (byte) this.petBag.units[this.petIndex].getSpecies(), (byte) 0));
        (this.ui.currentPage.setId(40)).getLabel().text = new StringBuffer().append(this.petBag.units[this.petIndex].getLevel())
                .toString();
        (this.ui.currentPage.setId(45)).getLabel().text = PurchaseScene.getMessage(GameData.lookup((byte) 3, nextLevel, (byte) 0));
        (this.ui.currentPage.setId(46)).getLabel().text = new StringBuffer()
                .append(this.petBag.computeStat(nextLevel, (byte) 2)).append("/").append(nextId).toString();
        short itemId = GameData.lookup((byte) 0, (byte) this.petBag.units[this.petIndex].getSpecies(), (byte) 19);
        BattleCreature creature = new BattleCreature();
        creature.initialize(itemId, (byte) this.petBag.units[this.petIndex].getLevel(), (short) -1, (byte) -1, (short) -1, (byte) -1);
        for (int i = 0; i < 4; i++) {
            (this.ui.currentPage.setId(i + 19)).getLabel().text = new StringBuffer().append(this.petBag.units[this.petIndex].getSlot((byte) (i + 1))).toString();
            (this.ui.currentPage.setId(i + 31)).getLabel().text = new StringBuffer().append(creature.getSlot((byte) (i + 1))).toString();
        }
        this.dirty = true;
    }

    /**
     * Applies an evolution: a creature of the species in field 19 is built from the pet's current
     * data and written back into the same unit.
     */
    public void refreshEvolve() {
        short id1, nextId1;
        nextId1 = GameData.lookup((byte) 0, id1 = GameData.lookup((byte) 0, (byte) this.petBag.units[this.petIndex].getSpecies(), (byte) 19), (byte) 17);
        GameData.lookup((byte) 0, (byte) this.petBag.units[this.petIndex].getSpecies(), (byte) 21);
        this.ui.currentPage.setId(10).setVisible(true);
        this.ui.currentPage.setId(10).getLabel().indicator.init(nextId1, false, (byte) -1);
        (this.ui.currentPage.setId(38)).getLabel().text = PurchaseScene.getMessage(GameData.lookup((byte) 0, id1, (byte) 0));
        BattleCreature creature = new BattleCreature();
        byte oldStart;
        short minSlotId = GameData.lookup((byte) 0, id1, (byte) 3);
        // The old slot 0 value is carried over only when it reaches the new species' minimum
        // (field 3); otherwise -1 is passed.
        if (this.petBag.units[this.petIndex].getSlot((byte) 0) >= minSlotId) {
            oldStart = (byte) this.petBag.units[this.petIndex].getSlot((byte) 0);
        } else {
            oldStart = -1;
        }
        creature.initialize(id1, this.petBag.units[this.petIndex].getLevel(),
                this.petBag.units[this.petIndex].getSlot((byte) 5), (byte) this.petBag.units[this.petIndex].getSlotFlag((byte) 6),
                (short) oldStart, (byte) -1);
        // Bonus damage, the bonus stat and the slot array are copied across so the evolved pet
        // keeps earlier gains.
        creature.setBaseStats(creature.getSlot((byte) 1), this.petBag.units[this.petIndex].getBonusDamage(), this.petBag.units[this.petIndex].bonusStat);
        creature.restoreSlots(this.petBag.units[this.petIndex].toSlotArray());
        // The new species is recorded before loadFromArray replaces the unit's data.
        this.petBag.recordSlot((byte) this.petBag.units[this.petIndex].getSpeciesStat((byte) 1), id1, (byte) 2);
        this.petBag.units[this.petIndex].loadFromArray(creature.toSaveArray());
        // These lookups run after loadFromArray, so they read the evolved species.
        short nextLevel = (short) (GameData.lookup((byte) 0, (byte) this.petBag.units[this.petIndex].getSpecies(), (byte) 20) + 12);
        short nextId = GameData.lookup((byte) 0, (byte) this.petBag.units[this.petIndex].getSpecies(), (byte) 21);
        short evolveId = GameData.lookup((byte) 0, (byte) this.petBag.units[this.petIndex].getSpecies(), (byte) 19);
        int currentValue = this.petBag.computeStat(nextLevel, (byte) 2);
        // Field 19 equal to -1 means no further evolution, so the next-stage labels are cleared.
        if (evolveId == -1) {
            (this.ui.currentPage.setId(42)).getLabel().text = "";
            (this.ui.currentPage.setId(45)).getLabel().text = "";
            (this.ui.currentPage.setId(46)).getLabel().text = "";
        } else {
            (this.ui.currentPage.setId(45)).getLabel().text = PurchaseScene.getMessage(GameData.lookup((byte) 3, nextLevel, (byte) 0));
            (this.ui.currentPage.setId(46)).getLabel().text = new StringBuffer()
                    .append(currentValue).append("/").append(nextId).toString();
        }
    }
}
