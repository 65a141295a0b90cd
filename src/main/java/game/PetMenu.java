package game;

import app.pet.PurchaseScene;
import app.animation.GameData;
import java.util.Vector;
import app.menu.Indicator;
import app.menu.Panel;
import app.menu.Transformer;
import app.menu.UiManager;

// Pet bank, shop, recovery, sell and save screens, with their key handling and the state they keep.
public class PetMenu implements Transformer {
    private static PetMenu instance;
    private static String[] cityNames = {"Water Wood Village", "Green Lake City", "Wood city", "Clay City", "Black Stone City",
            "Sky", "Ancient"};
    private static short[] cityStats = {1, 0, 196, 208, 0, 2, 1, 196, 208, 0, 3, 3, 196, 208, 0, 4, 5, 320, 352, 0, 5, 3, 320,
            196, 0, 7, 2, 288, 112, 0, 8, 0, 160, 144, 0};
    private byte mode;
    private byte msgIndex;
    private int scrollOffset;
    private int selectedRow;
    private int[] pendingList;
    private int[] lastOutcomes;
    private int cursor;
    private int cursorY;
    private byte statusFlag;
    private byte optionFlag;
    protected int action;
    protected int petIndex;
    protected int subMenu;
    protected int actionCode;
    protected byte kind;
    protected int stage;
    protected boolean dirty;
    protected int selectedIndex;
    protected int listIndex;
    private PurchaseScene input;
    private int choiceState;
    private int pendingTick;
    private UiManager ui = UiManager.getInstance();
    private String message = "";
    private int[] buttonIds = {-1, -1, -1, -1};
    public byte battleMode = -1;
    public short[] slotLayout = {9, 0, 192, 448, 9, 1, 184, 336, 9, 2, 248, 336, 9, 3, 104, 240, 9, 4, 184, 336, 9, 5, 96, 336,
            9, 6, 184, 336, 9, 7, 192, 336};
    private int frameCounter = 0;
    private byte pendingSub = 0;
    private Vector pendingItems = new Vector<>();
    private int coinLimit;
    private int counter;
    public int petLimit;
    public int mode2;
    public int filledSlots;
    boolean active;
    private int savedCount;
    public int animTimer;
    private int subState;
    private int buyIndex;
    private String[] labels;
    private String[] dialogLines;
    public short[][] layoutA;
    public short[][] layoutB;
    private String[] labels2;
    private int defaultChoice;
    public int cursor2;
    private GameSession petBag;

    public PetMenu() {
        int[] rects = {216, 76, 48, 38, 270, 76, 48, 38, 325, 76, 48, 38, 380, 76, 48, 38};
        coinLimit = 0;
        counter = 0;
        petLimit = 0;
        mode2 = 0;
        filledSlots = 0;
        active = false;
        savedCount = 0;
        animTimer = 0;
        subState = 0;
        labels = new String[]{"/data/ui/option.ui", "/data/ui/answer.ui", "/data/ui/wharf1.ui"};
        dialogLines = new String[]{"Get 2000 coins", "Get 5 Junior Balls", "Get 5 Biscuits", "Get 2 Life Stones", "Get 2 Badges"};
        layoutA = new short[][]{{621, 622}, {623, 624}, {625, 626}, {627, 628}, {629, 630, 631, 632}};
        layoutB = new short[][]{{5, 2, 176, 240, 2, 2, 5, 6, 1, 6, 0, 176, 240, 2, 0, 1, 0, 10},
                {4, 0, 112, 192, 2, 2, 3, 6, 3, 6, 0, 176, 240, 2, 2, 1, 0, 10},
                {3, 6, 288, 224, 3, 0, 3, 6, 3, 6, 0, 176, 240, 2, 2, 1, 0, 10},
                {1, 5, 272, 128, 3, 0, 5, 6, 1, 6, 0, 176, 240, 2, 0, 1, 0, 10},
                {1, 5, 272, 128, 3, 2, 0, 0, 0, 3, 6, 288, 224, 3, 0, 0, 0, 0, 4, 0, 112, 192, 2, 0, 0, 0, 0, 5, 2, 176,
                240, 2, 2, 0, 0, 0}};
        labels2 = new String[]{"Award", "Evolution", "Alienation", "Material", "Leave"};
        defaultChoice = 0;
        cursor2 = 0;
        // petBag is always null when the constructor runs, so this always binds the shared
        // GameSession.
        if (petBag == null) {
            petBag = GameSession.getInstance();
        }
    }

    public static PetMenu getInstance() {
        // Lazy singleton with no synchronisation. The screens share this one instance's state.
        if (instance == null) {
            instance = new PetMenu();
        }
        return instance;
    }

    public void showMainMenu() {
        ui.openPage("/data/ui/menu1.ui", 336, this);
    }

    public void showHelpScreen() {
        ui.openPage("/data/ui/help1.ui", 257, this);
        ui.removePage("/data/ui/gamesystem.ui");
        petIndex = 0;
        ui.currentPage.getComponent(6).setVisible(true);
        ui.currentPage.getComponent(7).setVisible(false);
        refreshHelpPage();
    }

    public void handleHelpInput() {
        // Page index moves between 0 and 2 and is clamped at both ends.
        if (!input.isKeyPressed(4100) && !checkKey(2)) {
            if (!input.isKeyPressed(8448) && !checkKey(3)) {
                if (input.isKeyPressed(262144) || checkKey(7)) {
                    input.setState((byte) 13);
                    ui.removePage("/data/ui/help1.ui");
                }
            } else {
                petIndex++;
                if (petIndex >= 2) {
                    petIndex = 2;
                }
                refreshHelpPage();
            }
        } else {
            petIndex--;
            if (petIndex <= 0) {
                petIndex = 0;
            }
            refreshHelpPage();
        }
    }

    public void openGameSystem() {
        openSettings();
        ui.removePage("/data/ui/gamesystem.ui");
    }

    public void handleBankInput() {
        if (!input.isKeyPressed(16400) && !checkKey(2)) {
            if (!input.isKeyPressed(32832) && !checkKey(3)) {
                if (input.isKeyPressed(131072) || checkKey(6)) {
                    input.setState((byte) 13);
                    ui.removePage("/data/ui/help.ui");
                }
            } else {
                GameFlow.current().pauseSession();
                if (Game.current().menuListener != null) {
                    Game.current().menuListener.onSelect(GameFlow.current().selectedPet);
                }
                refreshSettingColors();
            }
        } else {
            GameFlow.current().resumeSession();
            if (Game.current().menuListener != null) {
                Game.current().menuListener.onSelect(GameFlow.current().selectedPet);
            }
            refreshSettingColors();
        }
    }

    public void showPetState() {
        ui.openPage("/data/ui/petstate.ui", 257, this);
        stage = 0;
        if (petBag.storedUnits.size() > 6) {
            ((Panel) ui.currentPage.getComponent(0)).primaryBackground.setScrollMode(1);
        } else {
            ((Panel) ui.currentPage.getComponent(0)).primaryBackground.setScrollMode(-1);
        }
        ui.currentPage.getComponent(2).getLabel().text = "Pet bank";
        ui.currentPage.getComponent(75).setVisible(false);
        ui.currentPage.getComponent(76).setVisible(false);
        refreshPetBank();
    }

    public void refreshPetBank() {
        ((Panel) ui.currentPage.getComponent(0)).primaryBackground.count = petBag.storedUnits.size();
        scrollOffset = ((Panel) ui.currentPage.getComponent(0)).primaryBackground.offset;
        selectedIndex = ((Panel) ui.currentPage.getComponent(0)).primaryBackground.selected;
        if (petBag.storedUnits.size() >= 6) {
            ((Panel) ui.currentPage.getComponent(0)).primaryBackground.visibleCount = 6;
        } else {
            ((Panel) ui.currentPage.getComponent(0)).primaryBackground.visibleCount = petBag.storedUnits.size();
        }
        // Clamps the selection after a removal shrinks the list. When the list is empty this sets
        // -1, which is why the detail block below is guarded by size() > 0.
        if (selectedIndex >= petBag.storedUnits.size()) {
            selectedIndex = petBag.storedUnits.size() - 1;
            ((Panel) ui.currentPage.getComponent(0)).primaryBackground.selected = selectedIndex;
        }
        // When the selection is fewer than 5 rows below the top while the view is scrolled, the
        // view shifts up one row. This pulls rows back into view as the list shrinks.
        if (scrollOffset > 0 && selectedIndex - scrollOffset < 5) {
            scrollOffset--;
            ((Panel) ui.currentPage.getComponent(0)).primaryBackground.offset = scrollOffset;
        }
        for (int row = 0; row < 6; row++) {
            if (scrollOffset + row < petBag.storedUnits.size()) {
                int[] entry = (int[]) petBag.storedUnits.elementAt(scrollOffset + row);
                // Row 0's number label sits at index 14, and later rows at row * 6 + 15. The other
                // per-row fields follow the stride of 6 from the same base.
                if (row == 0) {
                    ui.currentPage.getComponent(row * 6 + 14).getLabel().text = new StringBuffer().append(scrollOffset + row + 1).toString();
                } else {
                    ui.currentPage.getComponent(row * 6 + 15).getLabel().text = new StringBuffer().append(scrollOffset + row + 1).toString();
                }
                // Percent of the entry's own maximum: entry[6] * 100 / skillPower(kind 1).
                // Example: entry[6] = 45 with a maximum of 90 gives "#P50". A maximum of zero
                // throws ArithmeticException.
                ui.currentPage.getComponent(row * 6 + 16).getLabel().text = new StringBuffer("#P").append(entry[6] * 100 / Pet.skillPower(entry[0], entry[1], entry[4], 1))
                        .toString();
                ui.currentPage.getComponent(row * 6 + 17).getLabel().text = new StringBuffer("#P")
                        .append(Pet.expRatio((short) entry[0], (short) entry[7], (short) entry[1])).toString();
            } else {
                ui.currentPage.getComponent(row * 6 + 16).getLabel().text = "#P0";
                ui.currentPage.getComponent(row * 6 + 17).getLabel().text = "#P0";
            }
        }
        int[] entry;
        if (petBag.storedUnits.size() > 0) {
            entry = (int[]) petBag.storedUnits.elementAt(selectedIndex);
        } else {
            entry = null;
        }
        if (entry != null) {
            if (ui.currentPage.getComponent(48).getLabel().indicator != null) {
                ui.currentPage.getComponent(48).getLabel().indicator.reset();
            } else {
                ui.currentPage.getComponent(48).getLabel().indicator = new Indicator();
                ui.currentPage.getComponent(48).getLabel().indicator.setFrame(0);
                ui.currentPage.getComponent(48).getLabel().indicator.mode = 3;
            }
            ui.currentPage.getComponent(48).getLabel().indicator.init(GameData.lookup((byte) 0, (short) entry[0], (byte) 17), false, (byte) -1);
            ui.currentPage.getComponent(51).getLabel().text = PurchaseScene.getMessage(GameData.lookup((byte) 0, (short) entry[0], (byte) 0));
            ui.currentPage.getComponent(52).getLabel().text = PurchaseScene.getMessage(GameData.lookup((byte) 0, (short) entry[0], (byte) 1) + 365);
            // Index 19 is -1 when there is no follow-on form, so the table is never indexed with
            // -1. Kind 1 or 2 reads "Evolvable" and kind 3 reads "Can Alienation". Any other kind
            // leaves the previous text in place.
            if (GameData.lookup((byte) 0, (short) entry[0], (byte) 19) == -1) {
                ui.currentPage.getComponent(62).getLabel().text = "";
            } else if (GameData.table[0][GameData.lookup((byte) 0, (short) entry[0], (byte) 19)][2] != 1
                    && GameData.table[0][GameData.lookup((byte) 0, (short) entry[0], (byte) 19)][2] != 2) {
                if (GameData.table[0][GameData.lookup((byte) 0, (short) entry[0], (byte) 19)][2] == 3) {
                    ui.currentPage.getComponent(62).getLabel().text = "Can Alienation";
                }
            } else {
                ui.currentPage.getComponent(62).getLabel().text = "Evolvable";
            }
            ui.currentPage.getComponent(61).getLabel().text = Pet.typeName(entry[0]);
            // The indicator for component 77 is only created and initialised once. Later calls
            // just change its frame.
            if (ui.currentPage.getComponent(77).getLabel().indicator == null) {
                ui.currentPage.getComponent(77).getLabel().indicator = new Indicator();
                ui.currentPage.getComponent(77).getLabel().indicator.setFrame(0);
                ui.currentPage.getComponent(77).getLabel().indicator.mode = 2;
                ui.currentPage.getComponent(77).getLabel().indicator.init(258, false, (byte) -1);
            }
            if (entry[2] != -1) {
                ui.currentPage.getComponent(77).getLabel().indicator.setFrame(GameData.table[3][entry[2]][1]);
                ui.currentPage.getComponent(60).getLabel().text = PurchaseScene.getMessage(GameData.table[3][entry[2]][0]);
            } else {
                ui.currentPage.getComponent(77).getLabel().indicator.setFrame(0);
                ui.currentPage.getComponent(60).getLabel().text = "";
            }
            ui.currentPage.getComponent(65).getLabel().text = new StringBuffer().append(entry[1]).toString();
            ui.currentPage.getComponent(66).getLabel().text = new StringBuffer().append(Pet.skillPower(entry[0], entry[1], entry[4], 2)).toString();
            ui.currentPage.getComponent(67).getLabel().text = new StringBuffer().append(Pet.skillPower(entry[0], entry[1], entry[4], 3)).toString();
            ui.currentPage.getComponent(68).getLabel().text = new StringBuffer().append(Pet.skillPower(entry[0], entry[1], entry[4], 4)).toString();
            int stamina = entry[4];
            // The table value counts bars from 1, so maxBars is the last slot index that stays
            // visible. Example: a value of 3 shows slots 0..2 and hides slots 3 and 4.
            int maxBars = GameData.lookup((byte) 0, (short) entry[0], (byte) 4) - 1;
            // Slots fill from component 74 downward: first filled frames (14) while stamina lasts,
            // then empty frames (16).
            for (int slot = 0; slot < 5; slot++) {
                ui.currentPage.getComponent(74 - slot).setVisible(true);
                ui.currentPage.getComponent(74 - slot).getLabel().indicator.mode = 3;
                if (slot > maxBars) {
                    ui.currentPage.getComponent(74 - slot).setVisible(false);
                } else if (stamina > 0) {
                    ui.currentPage.getComponent(74 - slot).getLabel().indicator.setSpriteFrame((byte) 14, (byte) -1);
                    stamina--;
                } else {
                    ui.currentPage.getComponent(74 - slot).getLabel().indicator.setSpriteFrame((byte) 16, (byte) -1);
                }
            }
            if (petIndex == 1) {
                ui.currentPage.getComponent(64).getLabel().text = "Take out";
            } else if (petIndex == 2) {
                ui.currentPage.getComponent(64).getLabel().text = "Release";
            }
        }
    }

    public void handlePetStateInput() {
        if (stage == 0 && (this.input.isKeyPressed(4100) || checkKey(0))) {
            ui.currentPage.moveSelection(0);
            refreshPetBank();
        } else if (stage == 0 && (this.input.isKeyPressed(8448) || checkKey(1))) {
            ui.currentPage.moveSelection(1);
            refreshPetBank();
        }
        if (stage == 0) {
            if (!this.input.isKeyPressed(196640) && !checkKey(6)) {
                if (this.input.isKeyPressed(786432) || checkKey(7)) {
                    this.input.setState((byte) 16);
                    ui.removePage("/data/ui/petstate.ui");
                }
            } else if (petIndex == 1) {
                // The carried bag holds at most 6 units, so taking out is refused once it is full.
                if (petBag.unitCount >= 6) {
                    ui.openPage("/data/ui/msgwarm.ui", 257, this);
                    setLabels("Pet bag is full", "Click here to continue");
                    stage = 1;
                } else {
                    if (petBag.storedUnits.size() <= 0) {
                        return;
                    }
                    petBag.deployUnit(selectedIndex);
                    // If the bank is emptied, the screen closes rather than refreshing, because
                    // refreshPetBank would index -1.
                    if (petBag.storedUnits.size() <= 0) {
                        this.input.setState((byte) 16);
                        ui.removePage("/data/ui/petstate.ui");
                    } else {
                        refreshPetBank();
                    }
                }
            } else if (petIndex == 2) {
                if (petBag.storedUnits.size() <= 0) {
                    return;
                }
                // Pets whose table value at index 22 is 2 cannot be released. Stage 2 marks the
                // warning popup, while stage 1 marks the confirm popup.
                if (GameData.lookup((byte) 0, (short) ((int[]) petBag.storedUnits.elementAt(selectedIndex))[0], (byte) 22) == 2) {
                    stage = 2;
                    showWarning();
                    setLabels("Cannot release Super pet", "Click here to continue");
                } else {
                    stage = 1;
                    ui.openPage("/data/ui/msgconfirm.ui", 257, this);
                    setMessage("Are you sure release this pet?", "OK");
                }
            }
        } else if (stage > 0) {
            // Confirm codes differ by popup: the bag-full warning accepts 196640, and the release
            // confirm accepts 131072.
            if (petIndex == 1 && (this.input.isKeyPressed(196640) || checkKey(6)) || petIndex == 2 && (this.input.isKeyPressed(131072) || checkKey(6))) {
                if (petIndex == 1) {
                    ui.removePage("/data/ui/msgwarm.ui");
                    stage = 0;
                } else if (petIndex == 2) {
                    if (stage == 1) {
                        ui.removePage("/data/ui/msgconfirm.ui");
                        // The pet's switch is cleared before the entry is removed, because
                        // entry[2] has to be read while the entry is still stored.
                        int[] entry = (int[]) petBag.storedUnits.elementAt(selectedIndex);
                        petBag.clearSwitch(entry[2]);
                        petBag.removeStoredUnit(selectedIndex);
                        refreshPetBank();
                    } else if (stage == 2) {
                        closeWarning();
                    }
                    stage = 0;
                }
            } else if (this.input.isKeyPressed(786432) || checkKey(7)) {
                // The bag-full warning only closes on confirm, so cancel does nothing in that
                // case.
                if (petIndex == 1) {
                    return;
                }
                ui.removePage("/data/ui/msgconfirm.ui");
                stage = 0;
            }
        }
        // Marks the screen for redraw after every input pass, including passes that changed
        // nothing.
        dirty = true;
    }

    public void showShop() {
        hideWorldButtons();
        ui.openPage("/data/ui/shop.ui", 257, this);
        petIndex = 0;
        ui.currentPage.getComponent(5).getLabel().text = "Pet bank";
        ui.currentPage.getComponent(6).getLabel().text = "Deposite";
        ui.currentPage.getComponent(7).getLabel().text = "Take out";
        ui.currentPage.getComponent(9).getLabel().text = "Release";
    }

    public void handleShopInput() {
        if (input.isKeyPressed(4100)) {
            ui.currentPage.moveSelection(0);
        } else if (input.isKeyPressed(8448)) {
            ui.currentPage.moveSelection(1);
        } else if (!input.isKeyPressed(196640) && !checkKey(6)) {
            if (input.isKeyPressed(262144) || checkKey(7)) {
                BattleRules.returnToShop = true;
                ui.removePage("/data/ui/shop.ui");
                input.setState((byte) 0);
            }
        } else {
            switch (petIndex) {
                case 0:
                    subMenu = 0;
                    input.setState((byte) 7);
                    ui.removePage("/data/ui/shop.ui");
                    break;
                case 1:
                    input.setState((byte) 15);
                    ui.removePage("/data/ui/shop.ui");
                    break;
                case 2:
                    input.setState((byte) 15);
                    ui.removePage("/data/ui/shop.ui");
                    break;
                case 3:
                    BattleRules.returnToShop = true;
                    ui.removePage("/data/ui/shop.ui");
                    input.setState((byte) 0);
                    break;
                default:
                    break;
            }
        }
    }

    public void showShopMenu() {
        hideWorldButtons();
        ui.openPage("/data/ui/shop.ui", 257, this);
        petIndex = 0;
    }

    public void showRecoverDialog() {
        ui.openPage("/data/ui/msgRecover.ui", 257, this);
        ui.currentPage.getComponent(4).getLabel().text = "Whether to resume pet bag state?";
        ui.currentPage.getComponent(5).getLabel().text = "Need money:";
        ui.currentPage.getComponent(6).getLabel().text = new StringBuffer().append(GameSession.getInstance().getMaxDamageGap()).toString();
        ui.currentPage.getComponent(8).getLabel().text = new StringBuffer().append(GameSession.getInstance().getStamina()).toString();
    }

    public void handleRecoverInput() {
        input.updateInput();
        // Cursor moves are blocked while a tip popup is open or the recovery flow has left stage
        // 0.
        if (!PurchaseScene.isSlotAllowed(petIndex, 0) && !isTipVisible() && stage == 0 && input.isKeyPressed(4100) && isTipDialogClosed()) {
            ui.currentPage.moveSelection(0);
        } else if (!PurchaseScene.isSlotAllowed(petIndex, 0) && !isTipVisible() && stage == 0 && input.isKeyPressed(8448) && isTipDialogClosed()) {
            ui.currentPage.moveSelection(1);
        } else if (isTipDialogClosed() && !isTipVisible() && PurchaseScene.isModeOne() && (input.isKeyPressed(196640) || checkKey(6))) {
            if (PurchaseScene.hasSelection() && !PurchaseScene.isSlotAllowed(petIndex, 0)) {
                return;
            }
            switch (petIndex) {
                case 0:
                    input.clearInput();
                    input.setState((byte) 2);
                    ui.removePage("/data/ui/shop.ui");
                    break;
                case 1:
                    input.setState((byte) 3);
                    ui.removePage("/data/ui/shop.ui");
                    break;
                case 2:
                    if (stage == 0) {
                        // A gap of -1 means nothing needs recovering, and stage 6 then just waits
                        // for the warning to close.
                        if (GameSession.getInstance().getMaxDamageGap() == -1) {
                            stage = 6;
                            showWarning();
                            setLabels("State is full, no need recover", "Click here to continue");
                            break;
                        }
                        // Outside autoPlay, recovery is free and jumps straight to the save
                        // sequence (stage 3).
                        if (!PurchaseScene.autoPlay) {
                            stage = 3;
                            for (int i = 0; i < petBag.unitCount; i++) {
                                petBag.units[i].refreshAll();
                            }
                            showBoxMessage("All pets in bag are fully recovered");
                            break;
                        }
                        showRecoverDialog();
                        ui.removePage("/data/ui/shop.ui");
                        stage = 1;
                        break;
                    }
                    if (stage == 1) {
                        int recoverCost = GameSession.getInstance().getMaxDamageGap();
                        // Coins are only deducted after hasStamina confirms the cost is covered.
                        // Either way the recover dialog is removed.
                        if (GameSession.getInstance().hasStamina(recoverCost)) {
                            stage = 3;
                            GameSession.getInstance().gainStamina(-recoverCost);
                            for (int j = 0; j < petBag.unitCount; j++) {
                                petBag.units[j].refreshAll();
                            }
                            showBoxMessage("Recover all pets in bag");
                        } else {
                            stage = 2;
                            showWarning();
                            setLabels("Not enough coin", "Click here to continue");
                        }
                        ui.removePage("/data/ui/msgRecover.ui");
                        break;
                    }
                    // Dismissing the "Not enough coin" warning under autoPlay switches to state
                    // 102. All other dismissals return to stage 0.
                    if (stage == 2 && PurchaseScene.autoPlay) {
                        input.setState((byte) 102);
                    }
                    stage = 0;
                    closeWarning();
                    break;
                case 3:
                    BattleRules.returnToShop = true;
                    ui.removePage("/data/ui/shop.ui");
                    input.setState((byte) 0);
                    break;
                default:
                    break;
            }
        } else if (!isTipVisible() && (input.isKeyPressed(262144) || checkKey(7)) && PurchaseScene.isModeTwo() && isTipDialogClosed()) {
            if (stage == 1) {
                ui.openPage("/data/ui/shop.ui", 257, this);
                ui.removePage("/data/ui/msgRecover.ui");
                stage = 0;
                petIndex = 0;
            } else if (stage == 0) {
                BattleRules.returnToShop = true;
                ui.removePage("/data/ui/shop.ui");
                input.setState((byte) 0);
            }
        }
        // Save sequence: stage 3 waits for the box, stage 4 waits for the save to finish, and
        // stage 5 closes the tip on the next pass. Each step advances at most once per call.
        if (stage == 3 && canOpenBox()) {
            stage = 4;
            ui.openPage("/data/ui/shop.ui", 257, this);
            showTipDialog();
            setTitle("Do not turn off your phone while save data...");
            hideSaveButtons();
        } else if (stage == 4 && ((Game) input).isSaveComplete()) {
            setTitle("Successfully saved");
            stage = 5;
        } else if (stage == 5) {
            closeTipDialog();
            petIndex = 0;
            stage = 0;
        }
        updateOpenbox();
        dirty = true;
    }

    public void showWarning() {
        ui.openPage("/data/ui/msgwarm.ui", 257, this);
    }

    public void closeWarning() {
        ui.removePage("/data/ui/msgwarm.ui");
    }

    public boolean isWarningClosed() {
        return !ui.isLastPage("/data/ui/msgwarm.ui");
    }

    public void showTipDialog() {
        ui.openPage("/data/ui/msgtip.ui", 257, this);
    }

    public void closeTipDialog() {
        ui.removePage("/data/ui/msgtip.ui");
    }

    public boolean isTipDialogClosed() {
        return !ui.isLastPage("/data/ui/msgtip.ui");
    }

    public void hideSaveButtons() {
        ui.currentPage.getComponent(3).setVisible(false);
        ui.currentPage.getComponent(4).setVisible(false);
    }

    public void handleSaveInput() {
        // Stage 0 asks for confirmation, stage 1 polls for save completion, and stage 2 closes
        // both pages and returns to state 0.
        if (stage == 0) {
            if (!input.isKeyPressed(196640) && !checkKey(6)) {
                if (input.isKeyPressed(262144) || checkKey(7)) {
                    petIndex = 5;
                    input.setState((byte) 33);
                    ui.removePage("/data/ui/msgtip.ui");
                    stage = 0;
                }
            } else {
                stage = 1;
                setTitle("Do not turn off your phone while save data...");
                hideSaveButtons();
            }
        } else if (stage == 1) {
            if (((Game) input).isSaveComplete()) {
                setTitle("Successfully saved");
                stage = 2;
            }
        } else if (stage == 2) {
            ui.removePage("/data/ui/msgtip.ui");
            ui.removePage("/data/ui/gamemenu.ui");
            input.setState((byte) 0);
            stage = 0;
        }
    }

    public void showShopBuy() {
        ui.openPage("/data/ui/shopbuy.ui", 257, this);
        petIndex = 0;
        stage = 0;
        ui.currentPage.getComponent(5).getLabel().text = "Sell";
        ui.currentPage.getComponent(39).getLabel().text = "";
        ui.currentPage.getComponent(40).getLabel().text = "";
        ui.currentPage.getComponent(57).getLabel().text = "Sell";
        ui.currentPage.getComponent(58).getLabel().text = "Back";
        petBag.rebuildVisibleItems();
        refreshList(false);
    }

    public void handleShopBuyInput() {
        if (!input.isKeyPressed(4100) && !checkKey(0)) {
            if (!input.isKeyPressed(8448) && !checkKey(1)) {
                if (stage == 1 && (input.isKeyPressed(16400) || checkKey(2)) && this.subMenu > 0) {
                    int[] entry = (int[]) this.petBag.visibleItems.elementAt(selectedIndex);
                    this.subMenu--;
                    // Stepping down from 1 wraps to the highest count the bag holds, so the count
                    // stays in 1..held. If findEntryValue returns 0 the count stays at 0.
                    if (this.subMenu <= 0) {
                        this.subMenu = this.petBag.findEntryValue(entry[0], (byte) 0);
                    }
                    // Sell price is half the unit price per item, with integer division. Example:
                    // 3 items at unit price 25 give 3 * 25 / 2 = 37.
                    updateStats(this.subMenu, this.subMenu * GameData.table[4][entry[0]][3] / 2, GameData.table[4][entry[0]][4], 4);
                } else if (stage == 1 && (input.isKeyPressed(32832) || checkKey(3))) {
                    int[] entry = (int[]) this.petBag.visibleItems.elementAt(selectedIndex);
                    this.subMenu++;
                    // Stepping up past the held amount wraps back to 1, mirroring the downward
                    // wrap.
                    if (this.subMenu > this.petBag.findEntryValue(entry[0], (byte) 0)) {
                        this.subMenu = 1;
                    }
                    updateStats(this.subMenu, this.subMenu * GameData.table[4][entry[0]][3] / 2, GameData.table[4][entry[0]][4], 4);
                } else if (!input.isKeyPressed(196640) && !checkKey(6) || this.petBag.visibleItems.size() <= 0) {
                    if (input.isKeyPressed(262144) || checkKey(7)) {
                        if (stage == 0) {
                            input.setState((byte) 1);
                            ui.removePage("/data/ui/shopbuy.ui");
                            petIndex = 1;
                            ((Panel) ui.currentPage.getComponent(0)).primaryBackground.selected = petIndex;
                        } else {
                            stage = 0;
                            ui.removePage("/data/ui/msgyn.ui");
                            this.petBag.rebuildVisibleItems();
                            refreshList(false);
                        }
                    }
                } else {
                    int[] entry = (int[]) this.petBag.visibleItems.elementAt(selectedIndex);
                    if (stage == 0) {
                        stage = 1;
                        ui.openPage("/data/ui/msgyn.ui", 257, this);
                        this.subMenu = 1;
                        choiceState = 0;
                        int count = this.subMenu;
                        int countCopy = this.subMenu;
                        // The price is computed as unit * count / 2 here and as count * unit / 2
                        // in the other branches. Both orders give the same integer result.
                        updateStats(count, GameData.table[4][((int[]) this.petBag.visibleItems.elementAt(selectedIndex))[0]][3] * countCopy / 2, GameData.table[4][entry[0]][4],
                                4);
                    } else if (choiceState == 0) {
                        // The removal and the coin gain both use this.subMenu, so the amount sold
                        // and the amount paid always agree. The list is then rebuilt, because a
                        // fully sold entry drops out and selectedIndex may point past the end.
                        this.petBag.tryRemove(entry[0], this.subMenu, (byte) 0);
                        GameSession session = this.petBag;
                        int count = this.subMenu;
                        session.gainStamina(GameData.table[4][entry[0]][3] * count / 2);
                        stage = 0;
                        ui.removePage("/data/ui/msgyn.ui");
                        this.petBag.rebuildVisibleItems();
                        refreshList(true);
                    } else {
                        stage = 0;
                        ui.removePage("/data/ui/msgyn.ui");
                    }
                }
            } else {
                ui.currentPage.moveSelection(1);
                if (stage == 0) {
                    refreshList(false);
                }
            }
        } else {
            ui.currentPage.moveSelection(0);
            if (stage == 0) {
                refreshList(false);
            }
        }
    }
}
