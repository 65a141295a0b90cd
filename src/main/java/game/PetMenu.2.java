package game;

import app.pet.PurchaseScene;
import app.animation.GameData;
import app.media.Display;
import app.media.ImageOps;
import app.menu.Indicator;
import app.menu.Label;
import app.menu.Panel;
import app.menu.Transformer;
import app.menu.UiManager;

// Controls the record, pet map, shop and wharf menu pages.
public class PetMenu implements Transformer {
    private int scrollOffset;
    private int cursor;
    private byte wharfIndex;
    private byte wharfType;
    protected int petIndex;
    protected int subMenu;
    protected int stage;
    protected boolean dirty;
    protected int selectedIndex;
    private PurchaseScene input;
    private int choice;
    private UiManager ui = UiManager.getInstance();
    public byte battleMode = -1;
    private int frameCounter = 0;
    private byte pendingSub = 0;
    private int counter;
    public int mode2;
    public short[][] layoutA;
    private String[] labels2;
    private int defaultChoice;
    private GameSession petBag;

    // Builds the record page.
    public void showRecord() {
        ui.openPage("/data/ui/record.ui", 257, this);
        ui.removePage("/data/ui/gamemenu.ui");
        // Java evaluates left to right, so the two counts are added as ints before the empty
        // string turns the sum into text. For example, 3 and 2 show as "5", not "32".
        ui.currentPage.getComponent(14).getLabel().displayText = petBag.unitCount + petBag.storedUnits.size() + "";
        ui.currentPage.getComponent(17).getLabel().displayText = petBag.typeTwoCount + "";
        ui.currentPage.getComponent(20).getLabel().displayText = petBag.typeTwoLow + "";
        ui.currentPage.getComponent(26).getLabel().displayText = petBag.typeTwoHigh + "";
        int count = 0;
        // The counter is a byte, so flags must stay shorter than 128 entries. A longer array would
        // make i wrap to negative values and the loop would never end.
        for (byte i = 0; i < petBag.flags.length; i = (byte) (i + 1)) {
            if (petBag.getFlag(i, (byte) 0) == 2) {
                count++;
            }
        }
        ui.currentPage.getComponent(29).getLabel().displayText = count + "";
        // Play time is the base plus the bonus minus the time already used. The label shows only
        // the second element of formatTime's result.
        long playTime = GameFlow.state().timeBase + GameFlow.state().timeBonus - GameFlow.state().timeUsed;
        Label label = ui.currentPage.getComponent(31).getLabel();
        Game.getSession();
        label.displayText = Game.formatTime(playTime)[1];
        subMenu = 0;
        petIndex = 0;
        stage = 0;
        dirty = true;
    }

    public void handleInput() {
        // Tabs 2 and 3 switch the record page view. Confirm on the base stage opens the handbook
        // (state 11) only while trigger 5 is active; otherwise it shows a warning and moves to
        // stage 1.
        if (input.isKeyHeld(16400) || checkKey(2)) {
            ui.currentPage.selectTab(2);
            dirty = true;
        } else if (input.isKeyHeld(32832) || checkKey(3)) {
            ui.currentPage.selectTab(3);
            dirty = true;
        } else if (input.isKeyHeld(196640) || checkKey(6)) {
            if (stage == 0) {
                switch (subMenu) {
                    case 0:
                        if (GameSession.getInstance().hasActiveTrigger(5)) {
                            input.onStateChanged((byte) 11);
                            break;
                        } else {
                            onWarningDismissed();
                            setLabels("Cannot receive pet handbook", "Click here to continue");
                            stage = 1;
                            break;
                        }
                    case 1:
                        input.onStateChanged((byte) 12);
                        break;
                }
            } else {
                stage = 0;
                confirmPendingAction();
            }
        } else if ((input.isKeyHeld(262144) || checkKey(7)) && stage == 0) {
            input.onStateChanged((byte) 6);
            ui.removePage("/data/ui/record.ui");
        }
        // The page is marked for redraw after every call, even when no key matched.
        dirty = true;
    }

    // Builds the pet map page.
    public void openPetMap() {
        ui.openPage("/data/ui/petmap.ui", 257, this);
        ui.removePage("/data/ui/record.ui");
        petIndex = 0;
        subMenu = 0;
        stage = 0;
        ((Panel) ui.currentPage.getComponent(0)).primaryBackground.setState(1);
        onCityReturned();
        dirty = true;
    }

    public void handleSelect(byte dir, byte key) {
        frameCounter = dir;
        pendingSub = key;
        input.onShow();
        // The tab keys act only while slot 0 for this pet is not allowed, the confirm dialog is
        // not past stage 1, and no tip is showing. Switching tabs rebuilds the item list only from
        // the base stage.
        if (!PurchaseScene.isSlotAllowed(petIndex, 0) && stage <= 1 && (input.isKeyHeld(4100) || checkKey(0)) && !isTipVisible()) {
            ui.currentPage.selectTab(0);
            if (stage == 0) {
                showShopItems((int) dir, key);
            }
        } else if (!PurchaseScene.isSlotAllowed(petIndex, 0) && stage <= 1 && (input.isKeyHeld(8448) || checkKey(1)) && !isTipVisible()) {
            ui.currentPage.selectTab(1);
            if (stage == 0) {
                showShopItems((int) dir, key);
            }
        } else if (stage == 1 && (input.isKeyHeld(16400) || checkKey(2)) && subMenu > 0 && !isTipVisible()) {
            subMenu--;
            if (subMenu <= 0) {
                // Quantity wraps downward: stepping below 1 jumps to the largest amount that still
                // fits under 99 held. With 90 already held, the value goes to 9.
                subMenu = 99 - petBag.findEntryValue(selectedIndex, key);
            }
            // The total cost is the quantity times column 3 of the item's stats row, and column 4
            // is passed along as the item kind. Each step refreshes the shown totals.
            updateStats(subMenu, subMenu * GameData.stats[dir][selectedIndex][3], GameData.stats[dir][selectedIndex][4], dir);
        } else if (stage == 1 && (input.isKeyHeld(32832) || checkKey(3)) && !isTipVisible()) {
            subMenu++;
            // Quantity wraps upward: going past 99 minus the amount held returns it to 1. If 99
            // are already held, the limit is 0 and the value stays at 1.
            if (subMenu > 99 - petBag.findEntryValue(selectedIndex, key)) {
                subMenu = 1;
            }
            updateStats(subMenu, subMenu * GameData.stats[dir][selectedIndex][3], GameData.stats[dir][selectedIndex][4], dir);
        } else if (PurchaseScene.isModeOne() && (input.isKeyHeld(196608) || checkKey(6)) && !isTipVisible()) {
            // While a selection is pending and slot 0 is not allowed, confirm is ignored entirely,
            // so no dialog opens and no state changes.
            if (PurchaseScene.hasSelection() && !PurchaseScene.isSlotAllowed(petIndex, 0)) {
                return;
            }
            // Items of kind 2 do not use the quantity dialog. With autoPlay on, they hand off to
            // state 101 if a slot is free, and otherwise show the full warning. With autoPlay off,
            // they show a not-open warning. A second press closes the warning.
            if (GameData.stats[dir][selectedIndex][4] == 2) {
                if (stage == 0) {
                    if (PurchaseScene.autoPlay) {
                        if (petBag.isSlotAvailable(selectedIndex, 1, (byte) 0)) {
                            input.onStateChanged((byte) 101);
                        } else {
                            stage = 3;
                            onWarningDismissed();
                            setLabels("Item is full", "Click here to continue");
                        }
                    } else {
                        stage = 3;
                        ui.openPage("/data/ui/msgwarm.ui", 257, this);
                        setLabels("Function not open", "Click here to continue");
                    }
                } else {
                    stage = 0;
                    ui.removePage("/data/ui/msgwarm.ui");
                }
            } else if (key == 2 && selectedIndex < 12) {
                subMenu = 1;
                if (petBag.isSlotAvailable(selectedIndex, subMenu, key)) {
                    if (stage == 0) {
                        choice = 0;
                        buyItem(dir, key);
                    } else if (stage > 0) {
                        if (PurchaseScene.autoPlay) {
                            if (stage == 4) {
                                input.onStateChanged((byte) 104);
                            } else if (stage == 3) {
                                input.onStateChanged((byte) 102);
                            }
                        }
                        stage = 0;
                        ui.removePage("/data/ui/msgwarm.ui");
                    }
                } else if (stage == 0) {
                    stage = 2;
                    ui.openPage("/data/ui/msgwarm.ui", 257, this);
                    setLabels("Full of this item type", "Click here to continue");
                } else {
                    input.onHide();
                    stage = 0;
                    ui.removePage("/data/ui/msgwarm.ui");
                    showShopItems((int) dir, key);
                }
            } else if (petBag.isSlotAvailable(selectedIndex, subMenu, key)) {
                if (stage == 0) {
                    stage = 1;
                    ui.openPage("/data/ui/msgyn.ui", 257, this);
                    subMenu = 1;
                    choice = 0;
                    updateStats(subMenu, subMenu * GameData.stats[dir][selectedIndex][3], GameData.stats[dir][selectedIndex][4], dir);
                } else if (stage == 1) {
                    buyItem(dir, key);
                } else if (stage == 2) {
                    Game.getSession().rideMenu.open();
                    stage = 0;
                    subMenu = 0;
                    ui.removePage("/data/ui/msgwarm.ui");
                    showShopItems((int) dir, key);
                } else {
                    if (PurchaseScene.autoPlay) {
                        if (stage == 4) {
                            ui.removePage("/data/ui/msgyn.ui");
                            input.onStateChanged((byte) 104);
                        } else if (stage == 3) {
                            ui.removePage("/data/ui/msgyn.ui");
                            input.onStateChanged((byte) 102);
                        }
                    }
                    stage = 0;
                    subMenu = 0;
                    ui.removePage("/data/ui/msgwarm.ui");
                }
            } else if (stage == 0) {
                stage = 2;
                ui.openPage("/data/ui/msgwarm.ui", 257, this);
                setLabels("Full of this item type", "Click here to continue");
            } else {
                stage = 0;
                ui.removePage("/data/ui/msgwarm.ui");
            }
        } else if ((input.isKeyHeld(262144) || checkKey(7)) && !isTipVisible() && PurchaseScene.isModeTwo()) {
            if (stage == 0) {
                if (input instanceof Game) {
                    if (battleMode == 1) {
                        input.onStateChanged((byte) 1);
                    } else if (battleMode == 2) {
                        input.onStateChanged((byte) 14);
                    } else if (battleMode == 3) {
                        input.onStateChanged((byte) 27);
                    }
                    ui.removePage("/data/ui/shopbuy.ui");
                } else {
                    ui.removePage("/data/ui/shopbuy.ui");
                    input.onStateChanged((byte) 20);
                }
            } else if (stage == 1) {
                stage = 0;
                subMenu = 0;
                ui.removePage("/data/ui/msgyn.ui");
            }
        }
        // Runs after every input path, including the ones that change nothing.
        updateOpenbox();
    }

    // Opens the wharf page for the given wharf and fills in its destinations.
    public void showWharf(byte wharf, int type, int current) {
        int row = 0;
        // Destination rows start at component 5, one per entry in layoutA for this wharf. The
        // component right after the last row always gets the "No sailing" option.
        subMenu = 0;
        wharfIndex = wharf;
        wharfType = (byte) type;
        switch (type) {
            case 0:
                ui.openPage("/data/ui/wharf1.ui", 257, this);
                ui.currentPage.getComponent(8).getLabel().displayText = PurchaseScene.getText(current);
                // Type 0 and type 1 use different page files that differ only in where the current
                // location label sits (component 8 or 10).
                for (; row < layoutA[wharf].length; row++) {
                    ui.currentPage.getComponent(row + 5).getLabel().displayText = PurchaseScene.getText(layoutA[wharf][row]);
                }
                break;
            case 1:
                ui.openPage("/data/ui/wharf2.ui", 257, this);
                ui.currentPage.getComponent(10).getLabel().displayText = PurchaseScene.getText(current);
                for (; row < layoutA[wharf].length; row++) {
                    ui.currentPage.getComponent(row + 5).getLabel().displayText = PurchaseScene.getText(layoutA[wharf][row]);
                }
                break;
            // For any type other than 0 or 1, no wharf page is opened, so the "No sailing" label
            // is written to whatever page is already current.
            default:
                break;
        }
        ui.currentPage.getComponent(layoutA[wharf].length + 5).getLabel().displayText = "No sailing";
    }

    public void refreshPage(int pageType) {
        int extraDone;
        int fraction;
        switch (petIndex) {
            case 0: // Main episodes.
                // mainMissions holds two halves of equal length, and the label text for the next
                // mission comes from the second half at mainCleared. Once mainCleared reaches the
                // last row, the scroll range and value are held at the list end instead of growing
                // past it.
                if (BattleRules.mainCleared >= BattleRules.mainMissions.length / 2 - 1) {
                    // Max progress guard.
                    ((Panel) ui.currentPage.getComponent(0)).primaryBackground.scrollMax = BattleRules.mainMissions.length / 2;
                    ((Panel) ui.currentPage.getComponent(0)).primaryBackground.value = BattleRules.mainMissions.length / 2 - 1;
                } else {
                    ((Panel) ui.currentPage.getComponent(0)).primaryBackground.scrollMax = BattleRules.mainCleared + 1;
                    ((Panel) ui.currentPage.getComponent(0)).primaryBackground.value = BattleRules.mainCleared;
                }
                ui.currentPage.getComponent(36).getLabel().displayText = "";
                selectedIndex = BattleRules.mainCleared;
                // Scrolls so the selected mission sits up to four rows below the top of the
                // visible list. Both values are clamped at 0, so a fresh save with nothing cleared
                // starts at the top.
                scrollOffset = BattleRules.mainCleared - 4;
                if (selectedIndex <= 0) {
                    selectedIndex = 0;
                }
                if (scrollOffset <= 0) {
                    scrollOffset = 0;
                }
                ((Panel) ui.currentPage.getComponent(0)).primaryBackground.scrollPos = scrollOffset;
                ui.currentPage.getComponent(37).getLabel().displayText = "Main missions completed:";

                // When every main mission is cleared, the index length/2 + mainCleared would run
                // off the array, so the final entry is shown instead.
                if (BattleRules.mainCleared >= BattleRules.mainMissions.length / 2) {
                    ui.currentPage.getComponent(38).getLabel().displayText = BattleRules.mainMissions[BattleRules.mainMissions.length - 1];
                } else {
                    ui.currentPage.getComponent(38).getLabel().displayText = BattleRules.mainMissions[(BattleRules.mainMissions.length / 2) + BattleRules.mainCleared];
                }
                // Completion is kept in tenths of a percent, and the second half of mainMissions
                // counts as the number of missions. For example, with 20 entries (10 missions) and
                // 3 cleared, this gives 300, which the autoPlay branch shows as "30.0%".
                int permille = (BattleRules.mainCleared * 1000) / (BattleRules.mainMissions.length / 2);
                if (!PurchaseScene.autoPlay) {
                    fraction = permille % 10;
                    if (fraction == 0) {
                        fraction = 1;
                    }
                    ui.currentPage.getComponent(38).getLabel().displayText = (permille / 50) + "." + fraction + "%";
                } else {
                    // Splits the permille value into whole percent and one decimal digit, so 1000
                    // shows as "100.0%" and 7 shows as "0.7%".
                    ui.currentPage.getComponent(38).getLabel().displayText = (permille / 10) + "." + (permille % 10) + "%";
                }
                // The panel state switches to 1 only when there are more rows than fit without
                // scrolling: more than 4 cleared main missions here, or more than 5 extra missions
                // below.
                if (BattleRules.mainCleared > 4) {
                    ((Panel) ui.currentPage.getComponent(0)).primaryBackground.setState(1);
                } else {
                    ((Panel) ui.currentPage.getComponent(0)).primaryBackground.setState(0);
                }
                ui.currentPage.getComponent(8).getLabel().pressedColor = 11290624;
                break;
            case 1:
                ((Panel) ui.currentPage.getComponent(0)).primaryBackground.scrollMax = BattleRules.extraCleared;
                ((Panel) ui.currentPage.getComponent(0)).primaryBackground.value = 0;
                ((Panel) ui.currentPage.getComponent(0)).primaryBackground.scrollPos = 0;
                ui.currentPage.getComponent(36).getLabel().displayText = "";
                ui.currentPage.getComponent(37).getLabel().displayText = "Extra missions completed:";
                extraDone = 0;
                for (int i = 0; i < BattleRules.extraStatus.length; i++) {
                    if (BattleRules.extraStatus[i][1] == 3) { // 3 means finished.
                        extraDone++;
                    }
                }
                // Same tenths-of-a-percent scheme as the main missions, but the count is of
                // extraStatus rows whose second value is 3, not of extraCleared. With 4 finished
                // out of 8 missions, this gives 500, shown as "50.0%".
                int extraPermille = (extraDone * 1000) / (BattleRules.extraMissions.length / 2);
                ui.currentPage.getComponent(38).getLabel().displayText = (extraPermille / 10) + "." + (extraPermille % 10) + "%";
                if (BattleRules.extraCleared > 5) {
                    ((Panel) ui.currentPage.getComponent(0)).primaryBackground.setState(1);
                } else {
                    ((Panel) ui.currentPage.getComponent(0)).primaryBackground.setState(0);
                }
                ui.currentPage.getComponent(9).getLabel().pressedColor = 11290624;
                break;
        }
        updateTaskTipPlaceholder();
    }

    // Opens the shop page and shows the buttons that fit the current scene.
    public void openShop(int shopId, byte key) {
        ui.openPage("/data/ui/shopbuy.ui", 257, this);
        petIndex = 0;
        stage = 0;
        ((Panel) ui.currentPage.getComponent(0)).primaryBackground.scrollMax = GameData.stats[shopId].length;
        ((Panel) ui.currentPage.getComponent(0)).primaryBackground.setState(1);
        ui.currentPage.getComponent(5).getLabel().displayText = "Buy";
        // Game and FieldScene pages use different button pairs: 57/58 or 39/40. Only the pair for
        // the active scene is shown. Any other scene leaves both pairs as the page file set them.
        if (input instanceof Game) {
            ui.currentPage.getComponent(57).setVisible(true);
            ui.currentPage.getComponent(58).setVisible(true);
            ui.currentPage.getComponent(57).getLabel().displayText = "Buy";
            ui.currentPage.getComponent(58).getLabel().displayText = "Back";
            ui.currentPage.getComponent(39).setVisible(false);
            ui.currentPage.getComponent(40).setVisible(false);
        } else if (input instanceof FieldScene) {
            ui.currentPage.getComponent(57).setVisible(false);
            ui.currentPage.getComponent(58).setVisible(false);
            ui.currentPage.getComponent(39).setVisible(true);
            ui.currentPage.getComponent(40).setVisible(true);
            ui.currentPage.getComponent(39).getLabel().displayText = "Buy";
            ui.currentPage.getComponent(40).getLabel().displayText = "Back";
        }
        showShopItems(shopId, key);
    }

    // Updates the visibility and indicator icons of page components for the given step.
    public void configureButtons(int group, int itemId) {
        switch (group) {
            case 0:
                ui.currentPage.getComponent(itemId).setVisible(false);
                return;
            case 1:
                ui.currentPage.getComponent(8).setVisible(false);
                ui.currentPage.getComponent(9).setVisible(false);
                return;
            case 2:
                ui.currentPage.getComponent(10).setVisible(false);
                ui.currentPage.getComponent(11).setVisible(false);
                return;
            case 3:
                ui.currentPage.getComponent(12).setVisible(false);
                ui.currentPage.getComponent(13).setVisible(false);
                return;
            case 4:
                // Each indicator is built only when the label has none. Repeating a step therefore
                // keeps the existing icon and its animation state instead of resetting it.
                for (int i = 0; i < 2; i++) {
                    if (ui.currentPage.getComponent(i + 16).getLabel().pressedIcon == null) {
                        ui.currentPage.getComponent(i + 16).getLabel().pressedIcon = new Indicator();
                        ui.currentPage.getComponent(i + 16).getLabel().pressedIcon.mode = 2;
                        ui.currentPage.getComponent(i + 16).getLabel().pressedIcon.setSpriteId(0);
                        ui.currentPage.getComponent(i + 16).getLabel().pressedIcon.init(336, false, (byte) 0);
                        if (i == 0) {
                            ui.currentPage.getComponent(i + 16).getLabel().pressedIcon.setSpriteId(8);
                        } else {
                            ui.currentPage.getComponent(i + 16).getLabel().pressedIcon.setSpriteId(10);
                        }
                    }
                }
                return;
            case 5:
                // Steps that advance the tutorial hide and dispose the components of the previous
                // step before adding icons to the next ones.
                ui.currentPage.getComponent(16).setVisible(false);
                ui.currentPage.getComponent(17).setVisible(false);
                for (int i2 = 0; i2 < 2; i2++) {
                    ui.currentPage.getComponent(i2 + 16).dispose();
                    if (ui.currentPage.getComponent(i2 + 18).getLabel().pressedIcon == null) {
                        ui.currentPage.getComponent(i2 + 18).getLabel().pressedIcon = new Indicator();
                        ui.currentPage.getComponent(i2 + 18).getLabel().pressedIcon.mode = 2;
                        ui.currentPage.getComponent(i2 + 18).getLabel().pressedIcon.setSpriteId(0);
                        ui.currentPage.getComponent(i2 + 18).getLabel().pressedIcon.init(336, false, (byte) 0);
                        if (i2 == 0) {
                            ui.currentPage.getComponent(i2 + 18).getLabel().pressedIcon.setSpriteId(8);
                        } else {
                            ui.currentPage.getComponent(i2 + 18).getLabel().pressedIcon.setSpriteId(11);
                        }
                    }
                }
                return;
            case 6:
                ui.currentPage.getComponent(19).setVisible(false);
                ui.currentPage.getComponent(19).dispose();
                if (ui.currentPage.getComponent(20).getLabel().pressedIcon == null) {
                    ui.currentPage.getComponent(20).getLabel().pressedIcon = new Indicator();
                    ui.currentPage.getComponent(20).getLabel().pressedIcon.mode = 2;
                    ui.currentPage.getComponent(20).getLabel().pressedIcon.setSpriteId(0);
                    ui.currentPage.getComponent(20).getLabel().pressedIcon.init(336, false, (byte) 0);
                    ui.currentPage.getComponent(20).getLabel().pressedIcon.setSpriteId(12);
                    return;
                }
                return;
            case 7:
                ui.currentPage.getComponent(20).setVisible(false);
                ui.currentPage.getComponent(20).dispose();
                return;
            case 8:
                for (int i3 = 0; i3 < 2; i3++) {
                    if (ui.currentPage.getComponent(i3 + 21).getLabel().pressedIcon == null) {
                        ui.currentPage.getComponent(i3 + 21).getLabel().pressedIcon = new Indicator();
                        ui.currentPage.getComponent(i3 + 21).getLabel().pressedIcon.mode = 2;
                        ui.currentPage.getComponent(i3 + 21).getLabel().pressedIcon.setSpriteId(0);
                        ui.currentPage.getComponent(i3 + 21).getLabel().pressedIcon.init(336, false, (byte) 0);
                        if (i3 == 0) {
                            ui.currentPage.getComponent(i3 + 21).getLabel().pressedIcon.setSpriteId(7);
                        } else {
                            ui.currentPage.getComponent(i3 + 21).getLabel().pressedIcon.setSpriteId(13);
                        }
                    }
                }
                return;
            case 9:
                ui.currentPage.getComponent(21).setVisible(false);
                ui.currentPage.getComponent(22).setVisible(false);
                for (int i4 = 0; i4 < 2; i4++) {
                    ui.currentPage.getComponent(i4 + 21).dispose();
                    if (ui.currentPage.getComponent(i4 + 23).getLabel().pressedIcon == null) {
                        ui.currentPage.getComponent(i4 + 23).getLabel().pressedIcon = new Indicator();
                        ui.currentPage.getComponent(i4 + 23).getLabel().pressedIcon.mode = 2;
                        ui.currentPage.getComponent(i4 + 23).getLabel().pressedIcon.setSpriteId(0);
                        ui.currentPage.getComponent(i4 + 23).getLabel().pressedIcon.init(336, false, (byte) 0);
                        if (i4 == 0) {
                            ui.currentPage.getComponent(i4 + 23).getLabel().pressedIcon.setSpriteId(7);
                        } else {
                            ui.currentPage.getComponent(i4 + 23).getLabel().pressedIcon.setSpriteId(14);
                        }
                    }
                }
                return;
            case 10:
                ui.currentPage.getComponent(24).setVisible(false);
                ui.currentPage.getComponent(24).dispose();
                if (ui.currentPage.getComponent(25).getLabel().pressedIcon == null) {
                    ui.currentPage.getComponent(25).getLabel().pressedIcon = new Indicator();
                    ui.currentPage.getComponent(25).getLabel().pressedIcon.mode = 2;
                    ui.currentPage.getComponent(25).getLabel().pressedIcon.setSpriteId(0);
                    ui.currentPage.getComponent(25).getLabel().pressedIcon.init(336, false, (byte) 0);
                    ui.currentPage.getComponent(25).getLabel().pressedIcon.setSpriteId(15);
                    return;
                }
                return;
            case 11:
                ui.currentPage.getComponent(25).setVisible(false);
                ui.currentPage.getComponent(25).dispose();
                return;
            case 12:
                if (ui.currentPage.getComponent(26).getLabel().pressedIcon == null) {
                    ui.currentPage.getComponent(26).getLabel().pressedIcon = new Indicator();
                    ui.currentPage.getComponent(26).getLabel().pressedIcon.mode = 2;
                    ui.currentPage.getComponent(26).getLabel().pressedIcon.setSpriteId(0);
                    ui.currentPage.getComponent(26).getLabel().pressedIcon.init(336, false, (byte) 0);
                    ui.currentPage.getComponent(26).getLabel().pressedIcon.setSpriteId(5);
                    return;
                }
                return;
            case 13:
                ui.currentPage.getComponent(26).setVisible(false);
                ui.currentPage.getComponent(26).dispose();
                if (ui.currentPage.getComponent(27).getLabel().pressedIcon == null) {
                    ui.currentPage.getComponent(27).getLabel().pressedIcon = new Indicator();
                    ui.currentPage.getComponent(27).getLabel().pressedIcon.mode = 2;
                    ui.currentPage.getComponent(27).getLabel().pressedIcon.setSpriteId(0);
                    ui.currentPage.getComponent(27).getLabel().pressedIcon.init(336, false, (byte) 0);
                    ui.currentPage.getComponent(27).getLabel().pressedIcon.setSpriteId(5);
                    return;
                }
                return;
            case 15:
                if (ui.currentPage.getComponent(28).getLabel().pressedIcon == null) {
                    ui.currentPage.getComponent(28).getLabel().pressedIcon = new Indicator();
                    ui.currentPage.getComponent(28).getLabel().pressedIcon.mode = 2;
                    ui.currentPage.getComponent(28).getLabel().pressedIcon.setSpriteId(0);
                    ui.currentPage.getComponent(28).getLabel().pressedIcon.init(336, false, (byte) 0);
                    ui.currentPage.getComponent(28).getLabel().pressedIcon.setSpriteId(6);
                    return;
                }
                return;
            case 16:
                ui.currentPage.getComponent(28).setVisible(false);
                ui.currentPage.getComponent(28).dispose();
                if (ui.currentPage.getComponent(29).getLabel().pressedIcon == null) {
                    ui.currentPage.getComponent(29).getLabel().pressedIcon = new Indicator();
                    ui.currentPage.getComponent(29).getLabel().pressedIcon.mode = 2;
                    ui.currentPage.getComponent(29).getLabel().pressedIcon.setSpriteId(0);
                    ui.currentPage.getComponent(29).getLabel().pressedIcon.init(336, false, (byte) 0);
                    ui.currentPage.getComponent(29).getLabel().pressedIcon.setSpriteId(6);
                    return;
                }
                return;
            case 17:
                ui.currentPage.getComponent(29).setVisible(false);
                ui.currentPage.getComponent(29).dispose();
                if (ui.currentPage.getComponent(30).getLabel().pressedIcon == null) {
                    ui.currentPage.getComponent(30).getLabel().pressedIcon = new Indicator();
                    ui.currentPage.getComponent(30).getLabel().pressedIcon.mode = 2;
                    ui.currentPage.getComponent(30).getLabel().pressedIcon.setSpriteId(0);
                    ui.currentPage.getComponent(30).getLabel().pressedIcon.init(336, false, (byte) 0);
                    ui.currentPage.getComponent(30).getLabel().pressedIcon.setSpriteId(6);
                    return;
                }
                return;
            // Steps 18 and 19 do the same thing.
            case 18:
            case 19:
                ui.currentPage.getComponent(30).setVisible(false);
                ui.currentPage.getComponent(30).dispose();
                if (ui.currentPage.getComponent(31).getLabel().pressedIcon == null) {
                    ui.currentPage.getComponent(31).getLabel().pressedIcon = new Indicator();
                    ui.currentPage.getComponent(31).getLabel().pressedIcon.mode = 2;
                    ui.currentPage.getComponent(31).getLabel().pressedIcon.setSpriteId(0);
                    ui.currentPage.getComponent(31).getLabel().pressedIcon.init(336, false, (byte) 0);
                    ui.currentPage.getComponent(31).getLabel().pressedIcon.setSpriteId(6);
                    return;
                }
                return;
            // Step 20 dims the screen behind a white background in mode 2. Step 24 restores full
            // brightness with mode 1.
            case 20:
                Display.getInstance().setBackground(16777215, 2);
                Display.getInstance().brightness = 85;
                return;
            // Steps 21 to 23 clear the remaining tutorial components in one go.
            case 21:
            case 22:
            case 23:
                ui.currentPage.getComponent(18).setVisible(false);
                ui.currentPage.getComponent(18).dispose();
                ui.currentPage.getComponent(23).setVisible(false);
                ui.currentPage.getComponent(23).dispose();
                ui.currentPage.getComponent(27).setVisible(false);
                ui.currentPage.getComponent(27).dispose();
                ui.currentPage.getComponent(31).setVisible(false);
                ui.currentPage.getComponent(31).dispose();
                ui.currentPage.getComponent(14).setVisible(false);
                ui.currentPage.getComponent(15).setVisible(false);
                return;
            case 24:
                Display.getInstance().setBackground(16777215, 1);
                Display.getInstance().brightness = 255;
                if (ui.currentPage.getComponent(32).getLabel().pressedIcon == null) {
                    ui.currentPage.getComponent(32).getLabel().pressedIcon = new Indicator();
                    ui.currentPage.getComponent(32).getLabel().pressedIcon.mode = 2;
                    ui.currentPage.getComponent(32).getLabel().pressedIcon.setSpriteId(0);
                    ui.currentPage.getComponent(32).getLabel().pressedIcon.init(336, false, (byte) 0);
                    return;
                }
                return;
            case 25:
                ui.currentPage.getComponent(32).setVisible(false);
                ui.currentPage.getComponent(32).dispose();
                for (int i5 = 0; i5 < 5; i5++) {
                    if (ui.currentPage.getComponent(i5 + 33).getLabel().pressedIcon == null) {
                        ui.currentPage.getComponent(i5 + 33).getLabel().pressedIcon = new Indicator();
                        ui.currentPage.getComponent(i5 + 33).getLabel().pressedIcon.mode = 2;
                        ui.currentPage.getComponent(i5 + 33).getLabel().pressedIcon.init(336, false, (byte) 0);
                        if (i5 == 0) {
                            ui.currentPage.getComponent(i5 + 33).getLabel().pressedIcon.setSpriteId(0);
                        } else if (i5 == 1) {
                            ui.currentPage.getComponent(i5 + 33).getLabel().pressedIcon.setSpriteId(8);
                        } else if (i5 == 2) {
                            ui.currentPage.getComponent(i5 + 33).getLabel().pressedIcon.setSpriteId(5);
                        } else if (i5 == 3) {
                            ui.currentPage.getComponent(i5 + 33).getLabel().pressedIcon.setSpriteId(7);
                        } else if (i5 == 4) {
                            ui.currentPage.getComponent(i5 + 33).getLabel().pressedIcon.setSpriteId(6);
                        }
                    }
                }
                return;
            case 26:
                // Only the alpha part of the tint is replaced, and itemId supplies the new alpha
                // value here.
                GameFlow.state().tint = ImageOps.setAlpha(GameFlow.state().tint, itemId);
                return;
            case 27:
                // Steps 27 and 28 walk through consecutive components. Past the first one (38 or
                // 43), the component before itemId is hidden and disposed, so only the current one
                // stays visible.
                if (itemId > 38) {
                    ui.currentPage.getComponent(itemId - 1).setVisible(false);
                    ui.currentPage.getComponent(itemId - 1).dispose();
                }
                if (ui.currentPage.getComponent(itemId).getLabel().pressedIcon == null) {
                    ui.currentPage.getComponent(itemId).getLabel().pressedIcon = new Indicator();
                    ui.currentPage.getComponent(itemId).getLabel().pressedIcon.mode = 2;
                    ui.currentPage.getComponent(itemId).getLabel().pressedIcon.setSpriteId(4);
                    ui.currentPage.getComponent(itemId).getLabel().pressedIcon.init(336, false, (byte) 0);
                    return;
                }
                return;
            case 28:
                if (itemId > 43) {
                    ui.currentPage.getComponent(itemId - 1).setVisible(false);
                    ui.currentPage.getComponent(itemId - 1).dispose();
                }
                if (ui.currentPage.getComponent(itemId).getLabel().pressedIcon == null) {
                    ui.currentPage.getComponent(itemId).getLabel().pressedIcon = new Indicator();
                    ui.currentPage.getComponent(itemId).getLabel().pressedIcon.mode = 2;
                    ui.currentPage.getComponent(itemId).getLabel().pressedIcon.setSpriteId(1);
                    ui.currentPage.getComponent(itemId).getLabel().pressedIcon.init(336, false, (byte) 0);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
