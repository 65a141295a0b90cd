package game;

import app.pet.PurchaseScene;
import app.animation.GameData;
import app.menu.Indicator;
import app.menu.Panel;
import app.menu.Transformer;
import app.menu.UiManager;

public class PetMenu implements Transformer {

    private int scrollOffset;
    private int selectedRow;
    private int[] pendingList;
    private int cursor;
    private int cursorY;

    protected int petIndex;
    protected int subMenu;
    protected int stage;
    protected boolean dirty;

    protected int selectedIndex;

    protected int listIndex;
    private PurchaseScene input;
    private int choice;
    private UiManager ui = UiManager.getInstance();
    private String message = "";

    public int mode2;
    private int savedCount;
    public int animTimer;
    private GameSession petBag;

    public void updateTraining() {
        // An index past the party size ends training: reset the index and change to state 10.
        if (this.listIndex >= BattleState.pets.size()) {
            this.listIndex = 0;
            GameFlow.getInstance().changeState((byte) 10);
            return;
        }
        // savedCount grows by 8 per call only while no row step has been counted, so the bar fills
        // 8 points a frame from the pet's current experience.
        if (this.selectedRow <= 0) {
            this.savedCount += 8;
        }
        Pet activePet = (Pet) BattleState.pets.elementAt(this.listIndex);
        // The animated value is clamped first to the maximum, then to the target; e.g. exp 90,
        // step 16, target 100, max 200 gives 100.
        int expThreshold = activePet.getExp() + this.savedCount;
        int MaxExp = activePet.getMaxExp();
        int thresholdExp = activePet.getTargetExp();
        if (expThreshold >= MaxExp) {
            expThreshold = MaxExp;
        } else if (expThreshold >= thresholdExp) {
            expThreshold = thresholdExp;
        }
        // A key press or a touch anywhere on the screen ends the fill at once instead of letting
        // it climb 8 points per frame.
        if (this.input.isKeyPressed(196640) || this.input.isInside(0, 0, PurchaseScene.getScreenWidth(), PurchaseScene.getScreenHeight())) {
            // skip the animation and jump straight to the final value
            if (thresholdExp >= MaxExp) {
                this.ui.currentPage.getComponent(40).getLabel().text = new StringBuffer().append(MaxExp).append("/").append(MaxExp).toString();
                this.ui.currentPage.getComponent(9).getLabel().text = new StringBuffer("#P").append(activePet.getRankText(MaxExp)).toString();
                activePet.setProgress(0);
                this.selectedRow = 0;
                ((BattleState) this.input).onStateChanged((byte) 22);
            } else if (expThreshold >= thresholdExp) {
                this.ui.currentPage.getComponent(40).getLabel().text = new StringBuffer().append(thresholdExp).append("/").append(activePet.getMaxExp()).toString();
                this.ui.currentPage.getComponent(9).getLabel().text = new StringBuffer("#P").append(activePet.getRankText(thresholdExp)).toString();
                activePet.setProgress(expThreshold);
                this.listIndex++;
                // Pets already maxed are skipped; running past the end of the list resets
                // listIndex and leaves through state 10.
                while (this.listIndex < BattleState.pets.size() && ((Pet) BattleState.pets.elementAt(this.listIndex)).isMaxed()) {
                    this.listIndex++;
                }
                if (this.listIndex >= BattleState.pets.size()) {
                    this.listIndex = 0;
                    GameFlow.getInstance().changeState((byte) 10);
                } else {
                    ((Pet) BattleState.pets.elementAt(this.listIndex)).select(this.cursor, this.cursorY);
                }
                this.selectedRow = 0;
                this.savedCount = 0;
            } else {
                this.savedCount = 0;
                activePet.setProgress(thresholdExp);
                this.ui.currentPage.getComponent(40).getLabel().text = new StringBuffer().append(thresholdExp).append("/").append(activePet.getMaxExp()).toString();
                this.ui.currentPage.getComponent(9).getLabel().text = new StringBuffer("#P").append(activePet.getRankText(thresholdExp)).toString();
            }
        } else {
            this.ui.currentPage.getComponent(40).getLabel().text = new StringBuffer().append(expThreshold).append("/").append(activePet.getMaxExp()).toString();
            this.ui.currentPage.getComponent(9).getLabel().text = new StringBuffer("#P").append(activePet.getRankText(expThreshold)).toString();
            showPetInfo(activePet);
            if (expThreshold >= MaxExp) {
                activePet.setProgress(0);
                ((BattleState) this.input).onStateChanged((byte) 22);
            } else {
                // Still below the target, so the fill continues next frame and savedCount is kept;
                // the reset at the end of this branch is skipped.
                if (expThreshold < thresholdExp) {
                    return;
                }
                // selectedRow counts frames spent holding at the target; after 10 of them the
                // display moves to the next pet.
                this.selectedRow++;
                activePet.setProgress(expThreshold);
                if (this.selectedRow >= 10) {
                    this.listIndex++;
                    while (this.listIndex < BattleState.pets.size() && ((Pet) BattleState.pets.elementAt(this.listIndex)).isMaxed()) {
                        this.listIndex++;
                    }
                    if (this.listIndex >= BattleState.pets.size()) {
                        this.listIndex = 0;
                        GameFlow.getInstance().changeState((byte) 10);
                    } else {
                        ((Pet) BattleState.pets.elementAt(this.listIndex)).select(this.cursor, this.cursorY);
                    }
                    this.selectedRow = 0;
                }
            }
            // Reached only after the target or maximum was hit, so the next pet's fill starts from
            // zero.
            this.savedCount = 0;
        }
    }

    public void showLevelUp() {
        int index;
        Pet pet = (Pet) BattleState.pets.elementAt(this.listIndex);
        // Stat labels are captured before levelUp so the page can show old values (components 19
        // to 22) beside new ones (31 to 34).
        String[] strArr = new String[4];
        for (index = 0; index < 4; index++) {
            strArr[index] = new StringBuffer().append(pet.getStatLabel((byte) (index + 1))).toString();
        }
        pet.levelUp();
        showPetStats(pet);
        this.ui.openPage("/data/ui/levelUp.ui", 257, this);
        for (int i = 0; i < 4; i++) {
            this.ui.currentPage.getComponent(i + 19).getLabel().text = strArr[i];
        }
        // A new skill is offered only while fewer than 5 are learned and fewer than level / 10 +
        // 1; e.g. level 23 allows up to 3.
        if (pet.getLearnedCount() >= 5 || pet.getLearnedCount() >= (pet.getLevel() / 10) + 1) {
            this.ui.currentPage.getComponent(51).getLabel().text = "";
        } else {
            this.pendingList = pet.getLearnableSkills();
            this.ui.currentPage.getComponent(51).getLabel().text = "You can learn a new skill";
        }
        this.ui.currentPage.getComponent(38).getLabel().text = PurchaseScene.getMessage(GameData.table[0][pet.getSpecies()][0]);
        this.ui.currentPage.getComponent(40).getLabel().text = new StringBuffer().append(pet.getLevel()).toString();
        // The sprite indicator is built only once per page instance and is reused on later
        // level-ups.
        if (this.ui.currentPage.getComponent(10).getLabel().indicator == null) {
            this.ui.currentPage.getComponent(10).getLabel().indicator = new Indicator();
            this.ui.currentPage.getComponent(10).getLabel().indicator.mode = 3;
            this.ui.currentPage.getComponent(10).getLabel().indicator.setSpriteId(0);
            this.ui.currentPage.getComponent(10).getLabel().indicator.init(pet.spriteId, false, (byte) -1);
        }
        for (index = 0; index < 4; index++) {
            this.ui.currentPage.getComponent(index + 31).getLabel().text = new StringBuffer().append(pet.getStatLabel((byte) (index + 1))).toString();
        }
    }

    public void handleLevelUpInput() {
        this.animTimer++;
        // Auto-advance fires once the counter passes 40 calls; any key press below resets it, so
        // the two branches share one exit path and must stay in step.
        if (this.animTimer > 40) {
            this.animTimer = 0;
            // A non-null pendingList means levelUp found a skill slot free, so the skill choice
            // (state 23) takes priority over moving to the next pet.
            if (this.pendingList != null) {
                ((BattleState) this.input).onStateChanged((byte) 23);
            } else if (this.listIndex + 1 >= BattleState.pets.size()) {
                // On the last pet, a positive target experience means more experience is still
                // owed, so control returns to state 8 instead of leaving through state 10.
                if (((Pet) BattleState.pets.elementAt(this.listIndex)).getTargetExp() > 0) {
                    this.input.onStateChanged((byte) 8);
                } else {
                    this.listIndex = 0;
                    GameFlow.getInstance().changeState((byte) 10);
                }
                this.ui.removePage("/data/ui/levelUp.ui");
            } else {
                this.input.onStateChanged((byte) 8);
                this.ui.removePage("/data/ui/levelUp.ui");
            }
        }
        // The confirm key or button 6 runs the same exit as the timeout; a change to one branch
        // must be copied to the other.
        if (this.input.isKeyPressed(196640) || checkKey(6)) {
            this.animTimer = 0;
            if (this.pendingList != null) {
                this.input.onStateChanged((byte) 23);
            } else if (this.listIndex + 1 >= BattleState.pets.size()) {
                if (((Pet) BattleState.pets.elementAt(this.listIndex)).getTargetExp() > 0) {
                    this.input.onStateChanged((byte) 8);
                } else {
                    this.listIndex = 0;
                    GameFlow.getInstance().changeState((byte) 10);
                }
                this.ui.removePage("/data/ui/levelUp.ui");
            } else {
                this.input.onStateChanged((byte) 8);
                this.ui.removePage("/data/ui/levelUp.ui");
            }
        }
    }

    public void showSkillChoice() {
        this.ui.openPage("/data/ui/choiceskill.ui", 257, this);
        this.ui.removePage("/data/ui/levelUp.ui");
        this.petIndex = 0;
        this.stage = 0;
        ((Panel) this.ui.currentPage.getComponent(0)).primaryBackground.count = this.pendingList.length;
        if (this.pendingList.length > 5) {
            ((Panel) this.ui.currentPage.getComponent(0)).primaryBackground.setColumns(1);
        } else {
            ((Panel) this.ui.currentPage.getComponent(0)).primaryBackground.setColumns(-1);
        }
        if (this.ui.currentPage.getComponent(5).getLabel().indicator == null) {
            this.ui.currentPage.getComponent(5).getLabel().indicator = new Indicator();
            this.ui.currentPage.getComponent(5).getLabel().indicator.mode = 3;
            this.ui.currentPage.getComponent(5).getLabel().indicator.setSpriteId(0);
            this.ui.currentPage.getComponent(5).getLabel().indicator.init(257, false, (byte) -1);
        }
        this.ui.currentPage.getComponent(5).getLabel().indicator.setSpriteFrame((byte) 11, (byte) -1);
        this.ui.currentPage.getComponent(6).setVisible(false);
        onFocusChanged();
        // The learning tip is shown only the first time this screen opens in a session.
        if (!Game.tipShown) {
            showBoxMessage("You can click on the #2Learn#0 icon to learn skills");
            Game.tipShown = true;
        }
    }

    public void onFocusChanged() {
        this.scrollOffset = ((Panel) this.ui.currentPage.getComponent(0)).primaryBackground.scrollX;
        this.selectedIndex = ((Panel) this.ui.currentPage.getComponent(0)).primaryBackground.scrollY;
        for (int i = 0; i < 5; i++) {
            // Five rows are shown; rows beyond the list length are blanked so stale text from an
            // earlier list does not remain.
            if (i >= this.pendingList.length) {
                this.ui.currentPage.getComponent((i * 5) + 13).getLabel().text = "";
                this.ui.currentPage.getComponent((i * 5) + 14).getLabel().text = "";
            } else {
                // Rows are indexed from scrollOffset, so scrollOffset + i must stay inside
                // pendingList.
                this.ui.currentPage.getComponent((i * 5) + 13).getLabel().text = PurchaseScene.getMessage(GameData.table[1][this.pendingList[this.scrollOffset + i]][1]);
                this.ui.currentPage.getComponent((i * 5) + 14).getLabel().text = new StringBuffer().append(GameData.table[1][this.pendingList[this.scrollOffset + i]][5]).toString();
            }
        }
        showItemDetail(null, this.pendingList[this.selectedIndex], 1);
        // The scroll marker's top is placed at selectedIndex * 120 / length + 68; e.g. index 3 of
        // 6 gives 128.
        this.ui.currentPage.getComponent(51).setTop((this.selectedIndex * 120) / this.pendingList.length + 68, this.ui.currentPage.getSelf());
    }

    /**
     * Resets the list scroll on a tab switch so the old position does not index past a shorter
     * list.
     */
    public void onCityAdvanced() {
        ((Panel) this.ui.currentPage.getComponent(0)).primaryBackground.scrollX = 0;
        ((Panel) this.ui.currentPage.getComponent(0)).primaryBackground.scrollY = 0;
    }

    /**
     * levelOffsets gives the first table row of the current group and levelSizes the number of
     * rows in it; every index below adds the offset.
     */
    public void onCityReturned() {
        ((Panel) this.ui.currentPage.getComponent(0)).primaryBackground.count = this.petBag.levelSizes[this.petIndex];
        this.scrollOffset = ((Panel) this.ui.currentPage.getComponent(0)).primaryBackground.scrollX;
        this.selectedIndex = ((Panel) this.ui.currentPage.getComponent(0)).primaryBackground.scrollY;
        short sheetId = GameData.table[0][this.petBag.levelOffsets[this.petIndex] + this.selectedIndex][17];
        // A slot state above 0 shows the preview sprite; an existing indicator is disposed and
        // re-initialised with the new sheet.
        if (this.petBag.getSlotState((byte) this.petIndex, this.selectedIndex + this.petBag.levelOffsets[this.petIndex]) > 0) {
            this.ui.currentPage.getComponent(21).setVisible(true);
            if (this.ui.currentPage.getComponent(21).getLabel().indicator != null) {
                this.ui.currentPage.getComponent(21).getLabel().indicator.dispose();
            } else {
                this.ui.currentPage.getComponent(21).getLabel().indicator = new Indicator();
                this.ui.currentPage.getComponent(21).getLabel().indicator.setSpriteId(0);
                this.ui.currentPage.getComponent(21).getLabel().indicator.mode = 3;
            }
            this.ui.currentPage.getComponent(21).getLabel().indicator.init(sheetId, false, (byte) -1);
            this.ui.currentPage.getComponent(21).getLabel().indicator.setFrame((byte) 1);
        } else {
            this.ui.currentPage.getComponent(21).setVisible(false);
        }
        int ownedCount = 0;
        for (int i = 0; i < this.petBag.levelSizes[this.petIndex]; i++) {
            // Only slot state 2 counts as owned, for both the count and the highlighted icon.
            if (this.petBag.getSlotState((byte) this.petIndex, this.petBag.levelOffsets[this.petIndex] + i) == 2) {
                ownedCount++;
            }
        }
        for (int i2 = 0; i2 < 5; i2++) {
            if (this.ui.currentPage.getComponent(i2 + 44).getLabel().indicator == null) {
                this.ui.currentPage.getComponent(i2 + 44).getLabel().indicator = new Indicator();
                this.ui.currentPage.getComponent(i2 + 44).getLabel().indicator.setSpriteId(102);
                this.ui.currentPage.getComponent(i2 + 44).getLabel().indicator.mode = 2;
                this.ui.currentPage.getComponent(i2 + 44).getLabel().indicator.init(257, false, (byte) -1);
            }
            if (this.petBag.getSlotState((byte) this.petIndex, (this.scrollOffset + i2) + this.petBag.levelOffsets[this.petIndex]) == 2) {
                this.ui.currentPage.getComponent(i2 + 44).getLabel().indicator.setSpriteId(101);
            } else {
                this.ui.currentPage.getComponent(i2 + 44).getLabel().indicator.setSpriteId(102);
            }
            this.ui.currentPage.getComponent((i2 << 2) + 24 + 3).getLabel().text = PurchaseScene.getMessage(GameData.table[0][this.petBag.levelOffsets[this.petIndex] + i2 + this.scrollOffset][0]);
        }
        this.ui.currentPage.getComponent(20).getLabel().text = new StringBuffer().append(PurchaseScene.getMessage(this.petIndex + 365)).append(ownedCount).append("/").append(this.petBag.levelSizes[this.petIndex]).toString();
        // The scrollbar is placed at selectedIndex * 100 / levelSizes + 108, so levelSizes must be
        // non-zero here.
        this.ui.currentPage.getComponent(23).setTop((this.selectedIndex * 100) / this.petBag.levelSizes[this.petIndex] + 108, this.ui.currentPage.getSelf());
    }

    public void handleMenuInput() {
        if (this.input.isKeyPressed(4100) || checkKey(0)) {
            this.ui.currentPage.setTab(0);
            onCityReturned();
        } else if (this.input.isKeyPressed(8448) || checkKey(1)) {
            this.ui.currentPage.setTab(1);
            onCityReturned();
        } else if (this.input.isKeyPressed(16400)) {
            this.ui.currentPage.setTab(2);
            onCityAdvanced();
            onCityReturned();
        } else if (this.input.isKeyPressed(32832)) {
            this.ui.currentPage.setTab(3);
            onCityAdvanced();
            onCityReturned();
        } else if (this.input.isKeyPressed(786432) || checkKey(6) || checkKey(7)) {
            // subKind 8 returns to state 8; otherwise subMenu is set so state 9 reopens on the
            // matching entry.
            if (this.input.subKind == 8) {
                this.input.onStateChanged((byte) 8);
            } else {
                this.subMenu = 0;
                this.input.onStateChanged((byte) 9);
            }
            this.ui.removePage("/data/ui/petmap.ui");
        }
        // Set after every call, even without input, so the page is redrawn each frame.
        this.dirty = true;
    }

    public void showTaskMenu() {
        this.ui.openPage("/data/ui/task.ui", 257, this);
        this.ui.removePage("/data/ui/gamemenu.ui");
        ((Panel) this.ui.currentPage.getComponent(0)).secondaryBackground.selected = this.petIndex;
        this.subMenu = 0;
        this.choice = 0;
        refreshPage(0);
        refreshTaskList();
    }

    public void refreshTaskList() {
        this.scrollOffset = ((Panel) this.ui.currentPage.getComponent(0)).primaryBackground.scrollX;
        this.selectedIndex = ((Panel) this.ui.currentPage.getComponent(0)).primaryBackground.scrollY;
        for (int i = 0; i < 5; i++) {
            // Main tasks show completed entries up to mainTaskProgress, then only the current one;
            // the first half of mainTasks holds names.
            if (this.petIndex == 0) {
                if (BattleRules.mainTaskProgress > 0) {
                    if (this.scrollOffset + i < BattleRules.mainTaskProgress) {
                        this.ui.currentPage.getComponent((i * 5) + 10 + 2).getLabel().text = new StringBuffer().append((this.scrollOffset + i) + 1).toString();
                        this.ui.currentPage.getComponent((i * 5) + 10 + 3).getLabel().text = BattleRules.mainTasks[this.scrollOffset + i];
                        this.ui.currentPage.getComponent((i * 5) + 10 + 4).getLabel().text = "Finish";
                    } else if (this.scrollOffset + i != BattleRules.mainTaskProgress || this.scrollOffset + i > (BattleRules.mainTasks.length / 2) - 1) {
                        this.ui.currentPage.getComponent((i * 5) + 10 + 2).getLabel().text = "";
                        this.ui.currentPage.getComponent((i * 5) + 10 + 3).getLabel().text = "";
                        this.ui.currentPage.getComponent((i * 5) + 10 + 4).getLabel().text = "";
                        this.ui.currentPage.getComponent(36).getLabel().text = "";
                    } else {
                        this.ui.currentPage.getComponent((i * 5) + 10 + 2).getLabel().text = new StringBuffer().append((this.scrollOffset + i) + 1).toString();
                        this.ui.currentPage.getComponent((i * 5) + 10 + 3).getLabel().text = BattleRules.mainTasks[this.scrollOffset + i];
                        this.ui.currentPage.getComponent((i * 5) + 10 + 4).getLabel().text = "";
                    }
                } else {
                    this.ui.currentPage.getComponent(12).getLabel().text = "1";
                    this.ui.currentPage.getComponent(13).getLabel().text = BattleRules.mainTasks[0];
                    this.ui.currentPage.getComponent(14).getLabel().text = "";
                }
            } else if (this.petIndex == 1) {
                if (this.scrollOffset + i < BattleRules.sideTaskCount) {
                    this.ui.currentPage.getComponent((i * 5) + 10 + 2).getLabel().text = new StringBuffer().append((this.scrollOffset + i) + 1).toString();
                    // sideTaskStates[n][0] indexes into sideTasks, and state 3 in column 1 marks
                    // the task finished.
                    this.ui.currentPage.getComponent((i * 5) + 10 + 3).getLabel().text = BattleRules.sideTasks[BattleRules.sideTaskStates[this.scrollOffset + i][0]];
                    if (BattleRules.sideTaskStates[this.scrollOffset + i][1] == 3) {
                        this.ui.currentPage.getComponent((i * 5) + 10 + 4).getLabel().text = "Finish";
                    } else {
                        this.ui.currentPage.getComponent((i * 5) + 10 + 4).getLabel().text = "";
                    }
                } else {
                    this.ui.currentPage.getComponent((i * 5) + 10 + 2).getLabel().text = "";
                    this.ui.currentPage.getComponent((i * 5) + 10 + 3).getLabel().text = "";
                    this.ui.currentPage.getComponent((i * 5) + 10 + 4).getLabel().text = "";
                }
            }
        }
        // the second half of each task table holds the descriptions
        switch (this.petIndex) {
            case 0:
                this.ui.currentPage.getComponent(36).getLabel().text = BattleRules.mainTasks[(BattleRules.mainTasks.length / 2) + this.selectedIndex];
                break;
            case 1:
                // With no side tasks, the description is left as it was, since sideTaskStates has
                // no row to read.
                if (BattleRules.sideTaskCount > 0) {
                    this.ui.currentPage.getComponent(36).getLabel().text = BattleRules.sideTasks[(BattleRules.sideTasks.length / 2) + BattleRules.sideTaskStates[this.selectedIndex][0]];
                    break;
                }
                break;
        }
        // A zero count would divide by zero, so the scrollbar keeps its position when the list is
        // empty.
        if (((Panel) this.ui.currentPage.getComponent(0)).primaryBackground.count > 0) {
            this.ui.currentPage.getComponent(40).setTop(((this.selectedIndex * 114) / ((Panel) this.ui.currentPage.getComponent(0)).primaryBackground.count) + 92, this.ui.currentPage.getSelf());
        }
    }

    public void handleTaskInput() {
        if (this.input.isKeyPressed(4100) || checkKey(0)) {
            this.ui.currentPage.setTab(0);
            refreshTaskList();
        } else if (this.input.isKeyPressed(8448) || checkKey(1)) {
            this.ui.currentPage.setTab(1);
            refreshTaskList();
        } else if (this.input.isKeyPressed(16400)) {
            this.ui.currentPage.setTab(2);
            refreshPage(1);
        } else if (this.input.isKeyPressed(32832)) {
            this.ui.currentPage.setTab(3);
            refreshPage(2);
        } else if (this.input.isKeyPressed(983072) || checkKey(6)) {
            // Key 983072 or button 6 also resets the tab to 0 before closing; key 10 or button 7
            // keeps the tab.
            this.petIndex = 0;
            this.ui.removePage("/data/ui/task.ui");
            this.input.onStateChanged((byte) 0);
        } else if (this.input.isKeyPressed(10) || checkKey(7)) {
            this.ui.removePage("/data/ui/task.ui");
            this.input.onStateChanged((byte) 0);
        }
    }

    public void showBadgeMenu() {
        this.ui.openPage("/data/ui/badge.ui", 257, this);
        this.ui.removePage("/data/ui/record.ui");
        this.petIndex = 0;
        this.stage = 0;
        // Only the 8 badges whose flag is set get their earned sprite, sprite id 46 plus the badge
        // index.
        for (int i = 0; i < 8; i++) {
            if (this.petBag.flags[i][0] != 0) {
                this.ui.currentPage.getComponent(i + 25).getLabel().indicator.setSpriteId(i + 46);
            }
        }
        onRouteChosen();
    }

    public void onRouteChosen() {
        this.ui.currentPage.getComponent(13).getLabel().text = PurchaseScene.getMessage(GameData.table[2][this.petIndex][0]);
        // Flag 1 picks the status text, which starts at column 2 of the badge row.
        this.ui.currentPage.getComponent(14).getLabel().text = PurchaseScene.getMessage(GameData.table[2][this.petIndex][this.petBag.getFlag((byte) this.petIndex, (byte) 1) + 2]);
        // Flag 0 of zero means the badge is not yet earned, so the finished text is not written.
        if (this.petBag.getFlag((byte) this.petIndex, (byte) 0) == 0) {
            this.ui.currentPage.getComponent(16).getLabel().text = "Did not received";
            return;
        }
        this.ui.currentPage.getComponent(16).getLabel().text = "Already finished";
        this.petBag.getFlag((byte) this.petIndex, (byte) 1);
        this.ui.currentPage.getComponent(33).getLabel().text = "";
    }

    public void handleBadgeInput() {
        if (this.input.isKeyPressed(4100)) {
            this.ui.currentPage.setTab(0);
            onRouteChosen();
        } else if (this.input.isKeyPressed(8448)) {
            this.ui.currentPage.setTab(1);
            onRouteChosen();
        } else if (this.input.isKeyPressed(16400)) {
            this.ui.currentPage.setTab(2);
            onRouteChosen();
        } else if (this.input.isKeyPressed(32832)) {
            this.ui.currentPage.setTab(3);
            onRouteChosen();
        } else if (this.input.isKeyPressed(786432) || checkKey(7)) {
            if (this.input.subKind == 8) {
                this.input.onStateChanged((byte) 8);
            } else {
                this.subMenu = 1;
                this.input.onStateChanged((byte) 9);
            }
            this.ui.removePage("/data/ui/badge.ui");
        }
    }

    public void showGetBadge() {
        this.ui.removePage("/data/ui/getBadge.ui");
    }

    public void reopenMenu() {
        this.petIndex = 0;
        refreshPartyList(this.subMenu);
    }
}
