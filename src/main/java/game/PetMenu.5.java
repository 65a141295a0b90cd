package game;

import app.pet.PurchaseScene;
import app.pet.RandomSource;
import app.animation.GameData;
import app.menu.Indicator;
import app.menu.Panel;
import app.menu.Transformer;
import app.menu.UiManager;

// Handlers for the bag, ride, pet-ball and item screens, and the fields they share.
public class PetMenu implements Transformer {
    private int scrollOffset;
    private int[] pendingList;
    private int cursor;
    private int cursorY;
    protected int action;
    protected int petIndex;
    protected int subMenu;
    protected int actionCode;
    protected byte kind;
    protected int stage;
    protected boolean dirty;
    protected int selectedIndex;
    private PurchaseScene input;
    private int cursorY2;
    private UiManager ui = UiManager.getInstance();
    private int counter;
    public int mode2;
    boolean active;
    private Party petBag;

    public void handleInput2() {
        // Pointer input runs only while a pending action exists and no message is open. It is
        // turned into the same page actions the keys use, so both inputs share one path.
        if (stage == 0 && hasPendingAction()) {
            if (input.pointerInRect(215, 68, 215, 39)) {
                // The tab strip starts at x 215 and each tab is 53 pixels wide. For example,
                // pointer x 321 gives (321 - 215) / 53 = 2, the third tab.
                int i1 = (input.pointerX - 215) / 53;
                if (i1 != petIndex) {
                    int i2 = i1 > petIndex ? 1 : -1;
                    int abs = Math.abs(i1 - petIndex);
                    // Action 7 comes before the tab steps and action 5 after them, the same as for
                    // the left and right keys below. Action 3 steps right and action 2 steps left,
                    // once per tab of distance.
                    ui.currentPage.perform(7);
                    for (int i3 = 0; i3 < abs; i3++) {
                        ui.currentPage.perform(i2 > 0 ? 3 : 2);
                    }
                    ui.currentPage.perform(5);
                    refreshBag();
                    input.resetKeys();
                }
            } else if (input.pointerInRect(212, 124, 218, 118)) {
                // List rows start at y 124 and are 23 pixels tall. The result is the visible row,
                // which is compared with the selection minus the scroll offset.
                int i1 = (input.pointerY - 124) / 23;
                int i2 = selectedIndex - scrollOffset;
                if (i1 != i2) {
                    int i3 = i1 > i2 ? 1 : -1;
                    int abs = Math.abs(i1 - i2);
                    for (int i4 = 0; i4 < abs; i4++) {
                        ui.currentPage.perform(i3 > 0 ? 1 : 0);
                    }
                } else {
                    ui.currentPage.perform(6);
                    input.pressKey(131072);
                }
            }
        }
        input.pollKeys();
        if (stage == 0 && input.isKeyPressed(16400) && !isTipVisible() && !PurchaseScene.isCursorLocked(petIndex, 1)) {
            ui.currentPage.perform(7);
            ui.currentPage.perform(2);
            ui.currentPage.perform(5);
            refreshBag();
            input.resetKeys();
        } else if (stage == 0 && input.isKeyPressed(32832) && !isTipVisible() && !PurchaseScene.isCursorLocked(petIndex, 1)) {
            ui.currentPage.perform(7);
            ui.currentPage.perform(3);
            ui.currentPage.perform(5);
            refreshBag();
            input.resetKeys();
        } else if (stage == 0 && input.isKeyPressed(4100) && !isTipVisible() && !PurchaseScene.isCursorLocked(selectedIndex, 0)) {
            ui.currentPage.perform(0);
        } else if (stage == 0 && input.isKeyPressed(8448) && !isTipVisible() && !PurchaseScene.isCursorLocked(selectedIndex, 0)) {
            ui.currentPage.perform(1);
        } else if (!input.isKeyPressed(196640) && (stage != 0 || !input.isKeyPressed(131072))
                && (stage != 1 && stage != 2 || !input.isKeyPressed(262144) && !input.pointerInRect(270, 290, 108, 20)) || isTipVisible() || !PurchaseScene.canConfirm()) {
            if (stage == 0 && (input.isKeyPressed(262144) || checkKey(7)) && !isTipVisible() && PurchaseScene.canCancel()) {
                input.setState((byte) 6);
                ui.removePage("/data/ui/bag.ui");
            }
        } else if (stage == 0) {
            // While a lock is active, confirm works only on the entry the lock allows. Any other
            // entry is ignored for this frame.
            if (PurchaseScene.isLockActive() && !PurchaseScene.isCursorLocked(selectedIndex, 0)) {
                return;
            }
            switch (petIndex) {
                case 0:
                    {
                        int[] is;
                        // The item list shows common entries first and rare entries after them. An
                        // index past the common part is mapped into the rare list.
                        if (selectedIndex >= petBag.commonEntries.size()) {
                            if (petBag.rareEntries.size() <= 0) {
                                return;
                            }
                            is = (int[]) petBag.rareEntries.elementAt(selectedIndex - petBag.commonEntries.size());
                        } else {
                            is = (int[]) petBag.commonEntries.elementAt(selectedIndex);
                        }
                        // Item kinds 0 to 3 cannot be used from the bag. Kind 13 starts the timed
                        // avoid effect, kind 14 boosts hatching, and any other kind goes to state
                        // 17 with the item kept in cursorY2.
                        switch (is[0]) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                // This check is always true here, because this branch is reached
                                // only in stage 0, so the removePage path after it never runs.
                                if (stage == 0) {
                                    ui.openPage("/data/ui/msgwarm.ui", 257, this);
                                    setLabels("Cannot use", "Click here to continue");
                                    stage = 1;
                                    break;
                                }
                                ui.removePage("/data/ui/msgwarm.ui");
                                stage = 0;
                                break;
                            case 13:
                                if (stage == 0) {
                                    // The pill can be used only when its cooldown has run out.
                                    // Otherwise the player is just told the effect is already
                                    // active.
                                    if (petBag.cooldown <= 0) {
                                        // Area 3, room 7 forbids the Hidden Pill.
                                        if (Game2.getInstance().area == 3 && Game2.getInstance().room == 7) {
                                            onWarningDismissed();
                                            setLabels("Cannot use the Hidden Pill here", "Click here to continue");
                                            stage = 1;
                                        } else if (petBag.canAddOfType(is[0], 1, (byte) 0)) {
                                            petBag.tryRemove(is[0], 1, (byte) 0);
                                            // The cooldown is read from column 6 of the item's row
                                            // in table 4. The pause timer is reset so the effect
                                            // starts fresh.
                                            petBag.cooldown = GameData.tables[4][is[0]][6];
                                            petBag.pauseTimer = 0;
                                            // Removing the last unit can shrink the list. The
                                            // selection is clamped to the new last index and the
                                            // panel is kept in step.
                                            int i1 = petBag.commonEntries.size() + petBag.rareEntries.size();
                                            if (selectedIndex >= i1) {
                                                i1--;
                                                selectedIndex = i1;
                                                ((Panel) ui.currentPage.getItem(8)).primaryBackground.selected = selectedIndex;
                                            }
                                            // This pulls the scroll back by one row when the
                                            // selection sits within 4 rows of the top, so the view
                                            // does not end past the shorter list.
                                            if (scrollOffset > 0 && selectedIndex - scrollOffset < 4) {
                                                scrollOffset--;
                                                ((Panel) ui.currentPage.getItem(8)).primaryBackground.scrollTop = scrollOffset;
                                            }
                                            refreshItemPanel();
                                            onWarningDismissed();
                                            petBag.startEffect(1);
                                            setLabels("Use item success, you have a short time to avoid wild pet",
                                                    "Click here to continue");
                                            stage = 1;
                                        }
                                    } else {
                                        onWarningDismissed();
                                        setLabels("Has a short time to avoid wild pet", "Click here to continue");
                                        stage = 1;
                                    }
                                }
                                break;
                            case 14:
                                if (stage == 0) {
                                    // A boost applies only while trigger 0 is active and the
                                    // current boost is below the cap for the queue state: 10 with
                                    // an empty queue and 30 otherwise. This stops the same boost
                                    // being used twice.
                                    if (petBag.hasActiveTrigger(0) && (petBag.queueSize == 0 && Game2.hatchBoost < 10 || petBag.queueSize > 0 && Game2.hatchBoost < 30)) {
                                        if (petBag.canAddOfType(is[0], 1, (byte) 0)) {
                                            if (petBag.queueSize == 0) {
                                                Game2.hatchBoost = 10;
                                            } else {
                                                Game2.hatchBoost = 30;
                                            }
                                            petBag.tryRemove(is[0], 1, (byte) 0);
                                            int i1 = petBag.commonEntries.size() + petBag.rareEntries.size();
                                            if (selectedIndex >= i1) {
                                                i1--;
                                                selectedIndex = i1;
                                                ((Panel) ui.currentPage.getItem(8)).primaryBackground.selected = selectedIndex;
                                            }
                                            if (scrollOffset > 0 && selectedIndex - scrollOffset < 4) {
                                                scrollOffset--;
                                                ((Panel) ui.currentPage.getItem(8)).primaryBackground.scrollTop = scrollOffset;
                                            }
                                            refreshItemPanel();
                                            ui.openPage("/data/ui/msgwarm.ui", 257, this);
                                            setLabels("Used successfully, quickly to hatch pet egg!", "Click here to continue");
                                            stage = 1;
                                        }
                                    } else {
                                        ui.openPage("/data/ui/msgwarm.ui", 257, this);
                                        setLabels("No egg to hatch", "Click here to continue");
                                        stage = 1;
                                    }
                                }
                                break;
                            default:
                                cursorY2 = is[0];
                                input.setState((byte) 17);
                                ui.removePage("/data/ui/bag.ui");
                                break;
                        }
                        break;
                    }
                case 3:
                    {
                        int[] is = (int[]) petBag.specialEntries.elementAt(selectedIndex);
                        switch (is[0]) {
                            case 0:
                                // Entry 0 is the egg. It can hatch only while its trigger is
                                // active, the game reports that hatching is possible, and the
                                // level tier is not 2, which is treated as having no space.
                                if (petBag.hasActiveTrigger(is[0])) {
                                    if (Game2.getInstance().canHatch()) {
                                        if (petBag.getLevelTier() == 2) {
                                            onWarningDismissed();
                                            setLabels("Out of space, please clean up to hatch again", "Click here to continue");
                                            stage = 1;
                                        } else {
                                            Game2.hatchBoost = 0;
                                            // This sets object 15 to state 4 in the saved state of
                                            // room (4, 5). The live object is also updated if the
                                            // player is in that room now, because the saved copy
                                            // would not be reloaded until the next visit.
                                            if (Game2.getInstance().scene.savedStates[Game2.roomIndex(4, 5)] != null) {
                                                Game2.getInstance().scene.savedStates[Game2.roomIndex(4, 5)][15] = 4;
                                                if (Game2.getInstance().area == 4 && Game2.getInstance().room == 5) {
                                                    Game2.getInstance().scene.objects[15].setState((byte) 4);
                                                }
                                            }
                                            petBag.clearTrigger(is[0]);
                                            refreshChestPanel();
                                            onWarningDismissed();
                                            setLabels("Hatching success", "Click here to continue");
                                            // Stage 2 means the hatch result still has to be
                                            // rolled and announced on the next confirm.
                                            stage = 2;
                                        }
                                    } else {
                                        onWarningDismissed();
                                        setLabels("Still cannot hatch", "Click here to continue");
                                        stage = 1;
                                    }
                                }
                                break;
                            case 5:
                                input.setState((byte) 11);
                                ui.removePage("/data/ui/bag.ui");
                                break;
                            case 6:
                                input.setState((byte) 12);
                                ui.removePage("/data/ui/bag.ui");
                                break;
                            case 7:
                            case 8:
                            case 9:
                                cursorY2 = is[0];
                                input.setState((byte) 19);
                                ui.removePage("/data/ui/bag.ui");
                                break;
                            case 10:
                                input.setState((byte) 24);
                                ui.removePage("/data/ui/bag.ui");
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                default:
                    break;
            }
        } else if (stage == 1 || stage == 2) {
            if (stage == 2) {
                // With an empty queue the hatch always gives pet 58.
                if (petBag.queueSize == 0) {
                    byte f1 = pickMove(58);
                    petBag.enqueue((short) 58);
                    if (f1 == 0) {
                        showTaskTip(new StringBuffer("Hatch success #2").append(PurchaseScene.getText(GameData.tables[0][58][0]))
                                .append("#0. Put into the bag").toString());
                    } else if (f1 == 1) {
                        showTaskTip(new StringBuffer("Hatch success #2").append(PurchaseScene.getText(GameData.tables[0][58][0]))
                                .append("#0. Put into the bank").toString());
                    } else {
                        showTaskTip("Hatch success, but there is no space, pet has been released");
                    }
                } else {
                    // Weighted pick of the hatched pet
                    int[] is = new int[5];
                    is[0] = 76;
                    is[1] = 52;
                    is[2] = 28;
                    is[3] = 4;
                    int a1 = RandomSource.pickWeighted(is, RandomSource.nextInt(100));
                    short[] ss = new short[5];
                    ss[1] = 56;
                    ss[2] = 58;
                    ss[3] = 95;
                    ss[4] = 72;
                    byte f1 = pickMove(ss[a1]);
                    int i1;
                    // The pet is added to the queue only if that id is not already in it, so the
                    // queue holds no duplicates.
                    for (i1 = 0; i1 < petBag.queueSize && petBag.queue[i1] != ss[a1]; i1++) {}
                    if (i1 >= petBag.queueSize) {
                        petBag.enqueue(ss[a1]);
                    }
                    if (f1 == 0) {
                        showTaskTip(new StringBuffer("Hatch success #2").append(PurchaseScene.getText(GameData.tables[0][ss[a1]][0]))
                                .append("#0. Put into the bag").toString());
                    } else if (f1 == 1) {
                        showTaskTip(new StringBuffer("Hatch success #2").append(PurchaseScene.getText(GameData.tables[0][ss[a1]][0]))
                                .append("#0. Put into the bank").toString());
                    } else {
                        showTaskTip("Hatch success, but there is no space, pet has been released");
                    }
                }
                // Stage 3 waits until the task tip has closed, then refreshes the menu for mode 2.
                stage = 3;
            } else {
                input.resetKeys();
                stage = 0;
            }
            confirmPendingAction();
        }
        if (stage == 3 && !isTipVisible()) {
            input.resetKeys();
            updateMenuForMode(2);
            stage = 0;
        }
        updateOpenbox();
        dirty = true;
    }

    public void openRideMenu() {
        ui.openPage("/data/ui/ride.ui", 257, this);
        petIndex = 0;
        onSelectionChanged();
    }

    public void onSelectionChanged() {
        // There are four ride slots. Items 4 to 7 are the slot icons, 8 to 11 their names and 16
        // to 19 the lock overlays. Indicators are created only on first use and then reused.
        for (int i1 = 0; i1 < 4; i1++) {
            if (ui.currentPage.getItem(i1 + 4).getData().indicator == null) {
                ui.currentPage.getItem(i1 + 4).getData().indicator = new Indicator();
                ui.currentPage.getItem(i1 + 4).getData().indicator2 = new Indicator();
                ui.currentPage.getItem(i1 + 4).getData().indicator.setSprite(0);
                ui.currentPage.getItem(i1 + 4).getData().indicator2.setSprite(0);
                ui.currentPage.getItem(i1 + 4).getData().indicator.mode = 3;
                ui.currentPage.getItem(i1 + 4).getData().indicator2.mode = 3;
                ui.currentPage.getItem(i1 + 4).getData().indicator.setAnimation(260, false, (byte) -1);
                ui.currentPage.getItem(i1 + 4).getData().indicator2.setAnimation(260, false, (byte) -1);
            }
            if (ui.currentPage.getItem(i1 + 16).getData().indicator == null) {
                ui.currentPage.getItem(i1 + 16).getData().indicator = new Indicator();
                ui.currentPage.getItem(i1 + 16).getData().indicator.setSprite(131);
                ui.currentPage.getItem(i1 + 16).getData().indicator.mode = 2;
                ui.currentPage.getItem(i1 + 16).getData().indicator.setAnimation(257, false, (byte) 0);
            }
            // A slot that has started shows frame i when it is selected and frame i+8 when it is
            // not. A slot that has not started shows frame i+4 and has its overlay hidden.
            if (petBag.hasStageStarted(i1)) {
                if (petIndex == i1) {
                    ui.currentPage.getItem(i1 + 4).getData().indicator.setFrame((byte) i1, (byte) -1);
                    ui.currentPage.getItem(i1 + 4).getData().indicator2.setFrame((byte) i1, (byte) -1);
                    if (petIndex == 0) {
                        ui.currentPage.getItem(i1 + 8).getData().text = "Chocobo";
                    } else if (petIndex == 1) {
                        ui.currentPage.getItem(i1 + 8).getData().text = "Voidwalker";
                    } else if (petIndex == 2) {
                        ui.currentPage.getItem(i1 + 8).getData().text = "Seagull";
                    } else if (petIndex == 3) {
                        ui.currentPage.getItem(i1 + 8).getData().text = "Rock Dragon";
                    }
                } else {
                    ui.currentPage.getItem(i1 + 4).getData().indicator.setFrame((byte) (i1 + 8), (byte) -1);
                    ui.currentPage.getItem(i1 + 4).getData().indicator2.setFrame((byte) (i1 + 8), (byte) -1);
                    ui.currentPage.getItem(i1 + 8).getData().text = "";
                }
                // The overlay is shown on a started slot only while that slot is still locked.
                if (!petBag.isStageUnlocked(i1)) {
                    ui.currentPage.getItem(i1 + 16).setVisible(true);
                } else {
                    ui.currentPage.getItem(i1 + 16).setVisible(false);
                }
            } else {
                ui.currentPage.getItem(i1 + 16).setVisible(false);
                ui.currentPage.getItem(i1 + 4).getData().indicator.setFrame((byte) (i1 + 4), (byte) -1);
                ui.currentPage.getItem(i1 + 4).getData().indicator2.setFrame((byte) (i1 + 4), (byte) -1);
                ui.currentPage.getItem(i1 + 8).getData().text = "";
            }
        }
    }

    public void handleRide() {
        if (!isTipVisible() && input.isKeyPressed(16400)) {
            ui.currentPage.perform(2);
        } else if (!isTipVisible() && input.isKeyPressed(32832)) {
            ui.currentPage.perform(3);
        } else if (isTipVisible() || !input.isKeyPressed(512)) {
            // Confirm is refused for a pet not yet received or not usable here. Otherwise the pet
            // ride starts and control goes back to state 0.
            if (!isTipVisible() && input.isKeyPressed(196640) || checkKey(6)) {
                if (!petBag.hasStageStarted(petIndex)) {
                    showBoxMessage("Cannot receive this riding pet");
                } else if (!petBag.isStageUnlocked(petIndex)) {
                    showBoxMessage("Cannot use riding pet here");
                } else {
                    petBag.startStage(petIndex);
                    ui.removePage("/data/ui/ride.ui");
                    input.setState((byte) 0);
                }
            } else if (!isTipVisible() && input.isKeyPressed(262144) || checkKey(7)) {
                ui.removePage("/data/ui/ride.ui");
                input.setState((byte) 0);
            }
        } else {
            ui.removePage("/data/ui/ride.ui");
            input.setState((byte) 0);
        }
        updateOpenbox();
        dirty = true;
    }

    public void setMaxRates() {
        ui.currentPage.getItem(59).getData().text = "100%";
        ui.currentPage.getItem(58).getData().text = "100%";
        ((ArenaScreen) input).refreshRates();
    }

    public void openBattleMenu() {
        action = 0;
        pendingList = null;
        ui.removePage("/data/ui/battle.ui");
    }

    public void resetSubState() {
        action = 0;
    }

    public void openPetBallMenu() {
        stage = 0;
        ui.openPage("/data/ui/choice.ui", 257, this);
        ui.currentPage.getItem(8).getData().text = "Pet Ball";
        ui.currentPage.getItem(9).getData().text = "Catch rate";
        ui.currentPage.getItem(5).getData().text = "Use";
        ((Panel) ui.currentPage.getItem(0)).primaryBackground.selected = petIndex;
        ((Panel) ui.currentPage.getItem(0)).primaryBackground.reset(0);
        ((Panel) ui.currentPage.getItem(0)).primaryBackground.count = petBag.commonEntries.size();
        // Each ball row uses item 54+i for its icon and items 13+5i and 14+5i for its name and
        // catch rate. For example, row 1 uses items 55, 18 and 19.
        for (int i1 = 0; i1 < petBag.commonEntries.size(); i1++) {
            int[] is = (int[]) petBag.commonEntries.elementAt(i1);
            if (ui.currentPage.getItem(i1 + 54).getData().indicator == null) {
                ui.currentPage.getItem(i1 + 54).getData().indicator = new Indicator();
                ui.currentPage.getItem(i1 + 54).getData().indicator.setSprite(0);
                ui.currentPage.getItem(i1 + 54).getData().indicator.mode = 2;
                ui.currentPage.getItem(i1 + 54).getData().indicator.setAnimation(258, false, (byte) -1);
            }
            ui.currentPage.getItem(i1 + 54).getData().indicator.setSprite(GameData.tables[4][is[0]][1]);
            ui.currentPage.getItem(i1 * 5 + 13).getData().text = PurchaseScene.getText(GameData.tables[4][is[0]][0]);
            ui.currentPage.getItem(i1 * 5 + 14).getData().text = new StringBuffer().append(((ArenaScreen) input).catchRate(is[0], 0)).append("%").toString();
        }
        ui.currentPage.getItem(59).setVisible(false);
        ui.currentPage.getItem(60).setVisible(false);
        onPageChanged();
    }

    public void onPageChanged() {
        // petIndex is used as an index into the common entries. It must be smaller than their
        // count, or elementAt throws.
        int[] is = (int[]) petBag.commonEntries.elementAt(petIndex);
        ui.currentPage.getItem(53).getData().text = new StringBuffer("Quantity:").append(is[1]).append(" ").toString();
    }

    public void handlePetBall() {
        input.pollKeys();
        if (!PurchaseScene.isCursorLocked(petIndex, 0) && stage == 0 && (input.isKeyPressed(4100) || checkKey(0)) && !isTipVisible()) {
            ui.currentPage.perform(0);
            onPageChanged();
        } else if (!PurchaseScene.isCursorLocked(petIndex, 0) && stage == 0 && (input.isKeyPressed(8448) || checkKey(1)) && !isTipVisible()) {
            ui.currentPage.perform(1);
            onPageChanged();
        } else if (!input.isKeyPressed(196640) && !checkKey(6) || isTipVisible() || !PurchaseScene.canConfirm()) {
            // Leaving the ball menu is possible only when the task data allows it.
            if (TaskData.canLeave() && stage == 0 && (input.isKeyPressed(262144) || checkKey(7)) && !isTipVisible()) {
                ui.removePage("/data/ui/choice.ui");
                input.setState((byte) 20);
            }
        } else {
            System.out.println(new StringBuffer(" ").append(petIndex).append(" ").append(PurchaseScene.lockValue(1)).append(" ")
                    .append(PurchaseScene.lockValue(2)).toString());
            if (PurchaseScene.isLockActive() && !PurchaseScene.isCursorLocked(petIndex, 0)) {
                return;
            }
            // This flag is set before the stock check, so it stays set even if the ball count
            // turns out too low.
            TaskData.catchStarted = true;
            if (stage == 0) {
                int[] is = (int[]) petBag.commonEntries.elementAt(petIndex);
                if (!petBag.canAddOfType(is[0], 1, (byte) 0)) {
                    ui.openPage("/data/ui/msgwarm.ui", 257, this);
                    setLabels("Not enough Pet Ball", "Click here to continue");
                    stage = 1;
                } else {
                    stage = 0;
                    // One ball is taken from the bag here, when it is chosen, before state 17
                    // begins.
                    ArenaScreen.selectedBall = (byte) is[0];
                    input.resetKeys();
                    petBag.tryRemove(is[0], 1, (byte) 0);
                    input.setState((byte) 17);
                    ui.removePage("/data/ui/choice.ui");
                }
            } else if (stage == 1) {
                // If the catch lock is on and the entry has id 0, dismissing the warning goes to
                // state 101 instead of back to the list.
                if (PurchaseScene.catchLock && ((int[]) petBag.commonEntries.elementAt(petIndex))[0] == 0) {
                    ui.removePage("/data/ui/choice.ui");
                    input.setState((byte) 101);
                }
                stage = 0;
                ui.removePage("/data/ui/msgwarm.ui");
            }
        }
        updateTaskTip();
    }

    public void openItemsMenu() {
        cursorY2 = 0;
        stage = 0;
        petIndex = 0;
        ui.openPage("/data/ui/choice.ui", 257, this);
        ui.currentPage.getItem(8).getData().text = "Items";
        ui.currentPage.getItem(9).getData().text = "Quantity";
        ui.currentPage.getItem(5).getData().text = "Use";
        ui.currentPage.getItem(59).setVisible(false);
        ui.currentPage.getItem(60).setVisible(false);
        onStepAdvanced();
    }

    public void handleBattleItem() {
        if (stage == 0 && (input.isKeyPressed(4100) || checkKey(0))) {
            ui.currentPage.perform(0);
        } else if (stage == 0 && (input.isKeyPressed(8448) || checkKey(1))) {
            ui.currentPage.perform(1);
        } else if (!input.isKeyPressed(196640) && !checkKey(6)) {
            if (stage == 0 && (input.isKeyPressed(262144) || checkKey(7))) {
                ui.removePage("/data/ui/choice.ui");
                input.setState((byte) 20);
            }
        } else if (petBag.rareEntries.size() > 0) {
            // The battle item list reads the rare entries only. selectedIndex must be within their
            // count.
            cursorY2 = ((int[]) petBag.rareEntries.elementAt(selectedIndex))[0];
            if (stage == 0) {
                // Item categories 7 to 10 are blocked in battle, which is column 5 of the item's
                // row in table 4.
                switch (GameData.tables[4][cursorY2][5]) {
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        ui.openPage("/data/ui/msgwarm.ui", 257, this);
                        setLabels("Cannot be used in the battle", "Click here to continue");
                        stage = 1;
                        break;
                    default:
                        input.setState((byte) 16);
                        ui.removePage("/data/ui/choice.ui");
                        break;
                }
            } else if (stage == 1) {
                ui.removePage("/data/ui/msgwarm.ui");
                stage = 0;
            }
        }
    }

    public void useItemOnPet() {
        if (stage == 0) {
            stage = 1;
            // In Game2, subMenu indexes the units directly. In the arena it is first mapped
            // through the party slots.
            switch (input instanceof Game2 ? petBag.units[subMenu].checkSkillTrigger(cursorY2) : petBag.units[((ArenaScreen) input).partySlots[subMenu]].checkSkillTrigger(cursorY2)) {
                case 0:
                    ui.openPage("/data/ui/msgwarm.ui", 257, this);
                    setLabels("This pet has died, cannot use", "Click here to continue");
                    break;
                case 1:
                    ui.openPage("/data/ui/msgwarm.ui", 257, this);
                    setLabels("Cannot use this pet", "Click here to continue");
                    break;
                case 2:
                    ui.openPage("/data/ui/msgwarm.ui", 257, this);
                    setLabels("Blood is full, no need to use", "Click here to continue");
                    break;
                case 3:
                    ui.openPage("/data/ui/msgwarm.ui", 257, this);
                    setLabels("Skill level is full, no need to use", "Click here to continue");
                    break;
                case 4:
                    ui.openPage("/data/ui/msgwarm.ui", 257, this);
                    setLabels("Body has no adverse effect", "Click here to continue");
                    break;
                case 5:
                    ui.openPage("/data/ui/msgwarm.ui", 257, this);
                    setLabels("In exciting state, cannot use", "Click here to continue");
                    break;
                case 7:
                    ui.openPage("/data/ui/msgwarm.ui", 257, this);
                    setLabels("Blood and essence is full, no need to use", "Click here to continue");
                    break;
                case 8:
                    ui.openPage("/data/ui/msgwarm.ui", 257, this);
                    setLabels("Pet is dead, you cannot use ", "Click here to continue");
                    break;
                default:
                    // Codes not listed above mean the item applies. Stock is checked first, and a
                    // missing item sets stage 2 so that dismissing leaves the pet screen.
                    if (petBag.canAddOfType(cursorY2, 1, (byte) 0)) {
                        if (input instanceof Game2) {
                            petBag.units[subMenu].useSkill(cursorY2);
                        } else {
                            ((ArenaScreen) input).activeMember.itemUsed = true;
                            petBag.units[((ArenaScreen) input).partySlots[subMenu]].useSkill(cursorY2);
                        }
                        refreshPartyList(subMenu);
                        stage = 1;
                        active = true;
                        ui.openPage("/data/ui/msgwarm.ui", 257, this);
                        setLabels("Use item success", "Click here to continue");
                        break;
                    }
                    stage = 2;
                    onWarningDismissed();
                    setLabels("Do not have this item, please buy", "Click here to continue");
                    break;
            }
        } else if (stage == 1) {
            stage = 0;
            ui.removePage("/data/ui/msgwarm.ui");
        } else if (stage == 2) {
            stage = 0;
            ui.removePage("/data/ui/msgwarm.ui");
            ui.removePage("/data/ui/petstate.ui");
            if (input instanceof Game2) {
                input.setState((byte) 8);
            } else {
                if (ArenaScreen.getInstance().activeMember.equals(((ArenaScreen) input).memberAt(subMenu))) {
                    showPetStats(((ArenaScreen) input).creatureAt(subMenu));
                }
                // In the arena, using an item costs a turn: the turn count goes up and the state
                // becomes 1. Without an item used the state becomes 4.
                if (((ArenaScreen) input).activeMember.itemUsed) {
                    ((ArenaScreen) input).turnCount++;
                    ((ArenaScreen) input).setState((byte) 1);
                } else {
                    ((ArenaScreen) input).setState((byte) 4);
                }
            }
        }
    }

    public void handleItemAction() {
        if (stage == 0 && (input.isKeyPressed(4100) || checkKey(0))) {
            ui.currentPage.perform(0);
            selectTarget(subMenu);
        } else if (stage == 0 && (input.isKeyPressed(8448) || checkKey(1))) {
            ui.currentPage.perform(1);
            selectTarget(subMenu);
        } else if (!input.isKeyPressed(196640) && !checkKey(6)) {
            if (stage == 0 && (input.isKeyPressed(262144) || checkKey(7))) {
                // active shows that an item was used this visit, so cancel must finish the turn
                // the same way useItemOnPet does.
                if (active) {
                    if (ArenaScreen.getInstance().activeMember.equals(((ArenaScreen) input).memberAt(subMenu))) {
                        showPetStats(((ArenaScreen) input).creatureAt(subMenu));
                    }
                    if (((ArenaScreen) input).activeMember.itemUsed) {
                        ((ArenaScreen) input).turnCount++;
                        ((ArenaScreen) input).setState((byte) 1);
                    } else {
                        ((ArenaScreen) input).setState((byte) 4);
                    }
                    ui.removePage("/data/ui/petstate.ui");
                } else {
                    ((ArenaScreen) input).setState((byte) 4);
                    ui.removePage("/data/ui/petstate.ui");
                }
            }
        } else {
            useItemOnPet();
        }
    }
}
