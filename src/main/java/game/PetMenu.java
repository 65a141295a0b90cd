package game;

import app.pet.PurchaseScene;
import app.animation.GameData;
import java.util.Vector;
import app.menu.Indicator;
import app.menu.Panel;
import app.menu.Transformer;
import app.menu.UiManager;
import app.media.Display;
import app.media.ImageOps;
import app.menu.Label;
import app.pet.RandomSource;
import app.menu.Scroller;
import app.animation.Layout;
import app.media.AnimatedSprite;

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
    private int[] learnableSkills;
    private int[] lastOutcomes;
    private int petX;
    private int petY;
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
    private int choice;
    private int pendingTick;
    private UiManager ui = UiManager.getInstance();
    private String message = "";
    private int[] buttonIds = {-1, -1, -1, -1};
    public byte battleMode = -1;
    // Four values per entry: map group, map id, x, y
    public short[] revivePoints = {9, 0, 192, 448, 9, 1, 184, 336, 9, 2, 248, 336, 9, 3, 104, 240, 9, 4, 184, 336, 9, 5, 96, 336,
            9, 6, 184, 336, 9, 7, 192, 336};
    private int shopTable = 0;
    private byte shopGroup = 0;
    private Vector pendingItems = new Vector<>();
    private int ownRate;
    private int counter;
    public int sliderStep;
    public int sliderDelay;
    public int filledSlots;
    boolean itemUsed;
    private int savedCount;
    public int animTimer;
    private int buyIndex;
    private String[] menuPages;
    private String[] dialogLines;
    public short[][] wharfDestinations;
    public short[][] wharfRoutes;
    private String[] storeOptions;
    private int defaultChoice;
    public int cursor2;
    private Party petBag;
    private byte wharfIndex;
    private byte wharfType;
    private int x;
    private int y;
    private Vector pendingList2 = new Vector<>();
    public int pointer;
    public short[][] primaryTable;
    public short[][] secondaryTable;
    public int status;
	private int chosenItem;
    private int enemyRate;
    public int limit;
	private int extraCount;
	private String[] extraLines;
	protected byte pageType;
	protected boolean searchSpMode;
	private int tickCount;
	public int menuIndex;
	private int listStart;
	private int stockCount;
	private String[] lines;
	private int selectedTask;

    public PetMenu() {
        int[] rects = {216, 76, 48, 38, 270, 76, 48, 38, 325, 76, 48, 38, 380, 76, 48, 38};
        ownRate = 0;
        counter = 0;
        sliderStep = 0;
        sliderDelay = 0;
        filledSlots = 0;
        itemUsed = false;
        savedCount = 0;
        animTimer = 0;
        stage = 0;
        menuPages = new String[]{"/data/ui/option.ui", "/data/ui/answer.ui", "/data/ui/wharf1.ui"};
        dialogLines = new String[]{"Get 2000 coins", "Get 5 Junior Balls", "Get 5 Biscuits", "Get 2 Life Stones", "Get 2 Badges"};
        wharfDestinations = new short[][]{{621, 622}, {623, 624}, {625, 626}, {627, 628}, {629, 630, 631, 632}};
        wharfRoutes = new short[][]{{5, 2, 176, 240, 2, 2, 5, 6, 1, 6, 0, 176, 240, 2, 0, 1, 0, 10},
                {4, 0, 112, 192, 2, 2, 3, 6, 3, 6, 0, 176, 240, 2, 2, 1, 0, 10},
                {3, 6, 288, 224, 3, 0, 3, 6, 3, 6, 0, 176, 240, 2, 2, 1, 0, 10},
                {1, 5, 272, 128, 3, 0, 5, 6, 1, 6, 0, 176, 240, 2, 0, 1, 0, 10},
                {1, 5, 272, 128, 3, 2, 0, 0, 0, 3, 6, 288, 224, 3, 0, 0, 0, 0, 4, 0, 112, 192, 2, 0, 0, 0, 0, 5, 2, 176,
                240, 2, 2, 0, 0, 0}};
        storeOptions = new String[]{"Award", "Evolution", "Alienation", "Material", "Leave"};
        defaultChoice = 0;
        cursor2 = 0;
        // petBag is always null when the constructor runs, so this always binds the shared
        // Party.
        if (petBag == null) {
            petBag = Party.getInstance();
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
        ui.currentPage.getNodeInfo(6).setVisible(true);
        ui.currentPage.getNodeInfo(7).setVisible(false);
        refreshHelpPage();
    }

    public void handleHelpInput() {
        // Page index moves between 0 and 2 and is clamped at both ends.
        if (!input.isKeyJustPressed(4100) && !checkKey(2)) {
            if (!input.isKeyJustPressed(8448) && !checkKey(3)) {
                if (input.isKeyJustPressed(262144) || checkKey(7)) {
                    input.onStateChanged((byte) 13);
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

    public void handleSettingsInput() {
        if (!input.isKeyJustPressed(16400) && !checkKey(2)) {
            if (!input.isKeyJustPressed(32832) && !checkKey(3)) {
                if (input.isKeyJustPressed(131072) || checkKey(6)) {
                    input.onStateChanged((byte) 13);
                    ui.removePage("/data/ui/help.ui");
                }
            } else {
                Game.current().pauseSession();
                refreshSettingColors();
            }
        } else {
            Game.current().resumeSession();
            refreshSettingColors();
        }
    }

    public void showPetState() {
        ui.openPage("/data/ui/petstate.ui", 257, this);
        stage = 0;
        if (petBag.storedUnits.size() > 6) {
            ((Panel) ui.currentPage.getNodeInfo(0)).verticalScroller.setOrientation(1);
        } else {
            ((Panel) ui.currentPage.getNodeInfo(0)).verticalScroller.setOrientation(-1);
        }
        ui.currentPage.getNodeInfo(2).getLabel().displayText = "Pet bank";
        ui.currentPage.getNodeInfo(75).setVisible(false);
        ui.currentPage.getNodeInfo(76).setVisible(false);
        refreshPetBank();
    }

    public void refreshPetBank() {
        ((Panel) ui.currentPage.getNodeInfo(0)).verticalScroller.itemCount = petBag.storedUnits.size();
        scrollOffset = ((Panel) ui.currentPage.getNodeInfo(0)).verticalScroller.firstIndex;
        selectedIndex = ((Panel) ui.currentPage.getNodeInfo(0)).verticalScroller.focusIndex;
        if (petBag.storedUnits.size() >= 6) {
            ((Panel) ui.currentPage.getNodeInfo(0)).verticalScroller.visibleCount = 6;
        } else {
            ((Panel) ui.currentPage.getNodeInfo(0)).verticalScroller.visibleCount = petBag.storedUnits.size();
        }
        // Clamps the selection after a removal shrinks the list. When the list is empty this sets
        // -1, which is why the detail block below is guarded by size() > 0.
        if (selectedIndex >= petBag.storedUnits.size()) {
            selectedIndex = petBag.storedUnits.size() - 1;
            ((Panel) ui.currentPage.getNodeInfo(0)).verticalScroller.focusIndex = selectedIndex;
        }
        // When the selection is fewer than 5 rows below the top while the view is scrolled, the
        // view shifts up one row. This pulls rows back into view as the list shrinks.
        if (scrollOffset > 0 && selectedIndex - scrollOffset < 5) {
            scrollOffset--;
            ((Panel) ui.currentPage.getNodeInfo(0)).verticalScroller.firstIndex = scrollOffset;
        }
        for (int row = 0; row < 6; row++) {
            if (scrollOffset + row < petBag.storedUnits.size()) {
                int[] entry = (int[]) petBag.storedUnits.elementAt(scrollOffset + row);
                // Row 0's number label sits at index 14, and later rows at row * 6 + 15. The other
                // per-row fields follow the stride of 6 from the same base.
                if (row == 0) {
                    ui.currentPage.getNodeInfo(row * 6 + 14).getLabel().displayText = new StringBuffer().append(scrollOffset + row + 1).toString();
                } else {
                    ui.currentPage.getNodeInfo(row * 6 + 15).getLabel().displayText = new StringBuffer().append(scrollOffset + row + 1).toString();
                }
                // Percent of the entry's own maximum: entry[6] * 100 / statValue(kind 1).
                // Example: entry[6] = 45 with a maximum of 90 gives "#P50". A maximum of zero
                // throws ArithmeticException.
                ui.currentPage.getNodeInfo(row * 6 + 16).getLabel().displayText = new StringBuffer("#P").append(entry[6] * 100 / BattleCreature.statValue(entry[0], entry[1], entry[4], 1))
                        .toString();
                ui.currentPage.getNodeInfo(row * 6 + 17).getLabel().displayText = new StringBuffer("#P")
                        .append(BattleCreature.expRatio((short) entry[0], (short) entry[7], (short) entry[1])).toString();
            } else {
                ui.currentPage.getNodeInfo(row * 6 + 16).getLabel().displayText = "#P0";
                ui.currentPage.getNodeInfo(row * 6 + 17).getLabel().displayText = "#P0";
            }
        }
        int[] entry;
        if (petBag.storedUnits.size() > 0) {
            entry = (int[]) petBag.storedUnits.elementAt(selectedIndex);
        } else {
            entry = null;
        }
        if (entry != null) {
            if (ui.currentPage.getNodeInfo(48).getLabel().inactiveIcon != null) {
                ui.currentPage.getNodeInfo(48).getLabel().inactiveIcon.dispose();
            } else {
                ui.currentPage.getNodeInfo(48).getLabel().inactiveIcon = new Indicator();
                ui.currentPage.getNodeInfo(48).getLabel().inactiveIcon.setSpriteId(0);
                ui.currentPage.getNodeInfo(48).getLabel().inactiveIcon.mode = 3;
            }
            ui.currentPage.getNodeInfo(48).getLabel().inactiveIcon.init(GameData.lookup((byte) 0, (short) entry[0], (byte) 17), false, (byte) -1);
            ui.currentPage.getNodeInfo(51).getLabel().displayText = PurchaseScene.getMessage(GameData.lookup((byte) 0, (short) entry[0], (byte) 0));
            ui.currentPage.getNodeInfo(52).getLabel().displayText = PurchaseScene.getMessage(GameData.lookup((byte) 0, (short) entry[0], (byte) 1) + 365);
            // Index 19 is -1 when there is no follow-on form, so the table is never indexed with
            // -1. Kind 1 or 2 reads "Evolvable" and kind 3 reads "Can Alienation". Any other kind
            // leaves the previous text in place.
            if (GameData.lookup((byte) 0, (short) entry[0], (byte) 19) == -1) {
                ui.currentPage.getNodeInfo(62).getLabel().displayText = "";
            } else if (GameData.tables[0][GameData.lookup((byte) 0, (short) entry[0], (byte) 19)][2] != 1
                    && GameData.tables[0][GameData.lookup((byte) 0, (short) entry[0], (byte) 19)][2] != 2) {
                if (GameData.tables[0][GameData.lookup((byte) 0, (short) entry[0], (byte) 19)][2] == 3) {
                    ui.currentPage.getNodeInfo(62).getLabel().displayText = "Can Alienation";
                }
            } else {
                ui.currentPage.getNodeInfo(62).getLabel().displayText = "Evolvable";
            }
            ui.currentPage.getNodeInfo(61).getLabel().displayText = BattleCreature.typeName(entry[0]);
            // The indicator for component 77 is only created and initialised once. Later calls
            // just change its frame.
            if (ui.currentPage.getNodeInfo(77).getLabel().inactiveIcon == null) {
                ui.currentPage.getNodeInfo(77).getLabel().inactiveIcon = new Indicator();
                ui.currentPage.getNodeInfo(77).getLabel().inactiveIcon.setSpriteId(0);
                ui.currentPage.getNodeInfo(77).getLabel().inactiveIcon.mode = 2;
                ui.currentPage.getNodeInfo(77).getLabel().inactiveIcon.init(258, false, (byte) -1);
            }
            if (entry[2] != -1) {
                ui.currentPage.getNodeInfo(77).getLabel().inactiveIcon.setSpriteId(GameData.tables[3][entry[2]][1]);
                ui.currentPage.getNodeInfo(60).getLabel().displayText = PurchaseScene.getMessage(GameData.tables[3][entry[2]][0]);
            } else {
                ui.currentPage.getNodeInfo(77).getLabel().inactiveIcon.setSpriteId(0);
                ui.currentPage.getNodeInfo(60).getLabel().displayText = "";
            }
            ui.currentPage.getNodeInfo(65).getLabel().displayText = new StringBuffer().append(entry[1]).toString();
            ui.currentPage.getNodeInfo(66).getLabel().displayText = new StringBuffer().append(BattleCreature.statValue(entry[0], entry[1], entry[4], 2)).toString();
            ui.currentPage.getNodeInfo(67).getLabel().displayText = new StringBuffer().append(BattleCreature.statValue(entry[0], entry[1], entry[4], 3)).toString();
            ui.currentPage.getNodeInfo(68).getLabel().displayText = new StringBuffer().append(BattleCreature.statValue(entry[0], entry[1], entry[4], 4)).toString();
            int stamina = entry[4];
            // The table value counts bars from 1, so maxBars is the last slot index that stays
            // visible. Example: a value of 3 shows slots 0..2 and hides slots 3 and 4.
            int maxBars = GameData.lookup((byte) 0, (short) entry[0], (byte) 4) - 1;
            // Slots fill from component 74 downward: first filled frames (14) while stamina lasts,
            // then empty frames (16).
            for (int slot = 0; slot < 5; slot++) {
                ui.currentPage.getNodeInfo(74 - slot).setVisible(true);
                ui.currentPage.getNodeInfo(74 - slot).getLabel().inactiveIcon.mode = 3;
                if (slot > maxBars) {
                    ui.currentPage.getNodeInfo(74 - slot).setVisible(false);
                } else if (stamina > 0) {
                    ui.currentPage.getNodeInfo(74 - slot).getLabel().inactiveIcon.setSpriteFrame((byte) 14, (byte) -1);
                    stamina--;
                } else {
                    ui.currentPage.getNodeInfo(74 - slot).getLabel().inactiveIcon.setSpriteFrame((byte) 16, (byte) -1);
                }
            }
            if (petIndex == 1) {
                ui.currentPage.getNodeInfo(64).getLabel().displayText = "Take out";
            } else if (petIndex == 2) {
                ui.currentPage.getNodeInfo(64).getLabel().displayText = "Release";
            }
        }
    }

    public void handlePetStateInput() {
        if (stage == 0 && (this.input.isKeyJustPressed(4100) || checkKey(0))) {
            ui.currentPage.keyDown(0);
            refreshPetBank();
        } else if (stage == 0 && (this.input.isKeyJustPressed(8448) || checkKey(1))) {
            ui.currentPage.keyDown(1);
            refreshPetBank();
        }
        if (stage == 0) {
            if (!this.input.isKeyJustPressed(196640) && !checkKey(6)) {
                if (this.input.isKeyJustPressed(786432) || checkKey(7)) {
                    this.input.onStateChanged((byte) 16);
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
                    petBag.withdrawUnit(selectedIndex);
                    // If the bank is emptied, the screen closes rather than refreshing, because
                    // refreshPetBank would index -1.
                    if (petBag.storedUnits.size() <= 0) {
                        this.input.onStateChanged((byte) 16);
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
            if (petIndex == 1 && (this.input.isKeyJustPressed(196640) || checkKey(6)) || petIndex == 2 && (this.input.isKeyJustPressed(131072) || checkKey(6))) {
                if (petIndex == 1) {
                    ui.removePage("/data/ui/msgwarm.ui");
                    stage = 0;
                } else if (petIndex == 2) {
                    if (stage == 1) {
                        ui.removePage("/data/ui/msgconfirm.ui");
                        // The pet's switch is cleared before the entry is removed, because
                        // entry[2] has to be read while the entry is still stored.
                        int[] entry = (int[]) petBag.storedUnits.elementAt(selectedIndex);
                        petBag.setSwitchOff(entry[2]);
                        petBag.removeStoredUnit(selectedIndex);
                        refreshPetBank();
                    } else if (stage == 2) {
                        closeWarning();
                    }
                    stage = 0;
                }
            } else if (this.input.isKeyJustPressed(786432) || checkKey(7)) {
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
        ui.currentPage.getNodeInfo(5).getLabel().displayText = "Pet bank";
        ui.currentPage.getNodeInfo(6).getLabel().displayText = "Deposite";
        ui.currentPage.getNodeInfo(7).getLabel().displayText = "Take out";
        ui.currentPage.getNodeInfo(9).getLabel().displayText = "Release";
    }

    public void handleShopInput() {
        if (input.isKeyJustPressed(4100)) {
            ui.currentPage.keyDown(0);
        } else if (input.isKeyJustPressed(8448)) {
            ui.currentPage.keyDown(1);
        } else if (!input.isKeyJustPressed(196640) && !checkKey(6)) {
            if (input.isKeyJustPressed(262144) || checkKey(7)) {
                BattleRules.returnToShop = true;
                ui.removePage("/data/ui/shop.ui");
                input.onStateChanged((byte) 0);
            }
        } else {
            switch (petIndex) {
                case 0:
                    subMenu = 0;
                    input.onStateChanged((byte) 7);
                    ui.removePage("/data/ui/shop.ui");
                    break;
                case 1:
                    input.onStateChanged((byte) 15);
                    ui.removePage("/data/ui/shop.ui");
                    break;
                case 2:
                    input.onStateChanged((byte) 15);
                    ui.removePage("/data/ui/shop.ui");
                    break;
                case 3:
                    BattleRules.returnToShop = true;
                    ui.removePage("/data/ui/shop.ui");
                    input.onStateChanged((byte) 0);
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
        ui.currentPage.getNodeInfo(4).getLabel().displayText = "Whether to resume pet bag state?";
        ui.currentPage.getNodeInfo(5).getLabel().displayText = "Need money:";
        ui.currentPage.getNodeInfo(6).getLabel().displayText = new StringBuffer().append(Party.getInstance().getMaxDamageGap()).toString();
        ui.currentPage.getNodeInfo(8).getLabel().displayText = new StringBuffer().append(Party.getInstance().getStamina()).toString();
    }

    public void handleRecoverInput() {
        // Cursor moves are blocked while a tip popup is open or the recovery flow has left stage
        // 0.
        if (!PurchaseScene.isSlotAllowed(petIndex, 0) && !isTipVisible() && stage == 0 && input.isKeyJustPressed(4100) && isTipDialogClosed()) {
            ui.currentPage.keyDown(0);
        } else if (!PurchaseScene.isSlotAllowed(petIndex, 0) && !isTipVisible() && stage == 0 && input.isKeyJustPressed(8448) && isTipDialogClosed()) {
            ui.currentPage.keyDown(1);
        } else if (isTipDialogClosed() && !isTipVisible() && PurchaseScene.isModeOne() && (input.isKeyJustPressed(196640) || checkKey(6))) {
            if (PurchaseScene.hasSelection() && !PurchaseScene.isSlotAllowed(petIndex, 0)) {
                return;
            }
            switch (petIndex) {
                case 0:
                    input.reset();
                    input.onStateChanged((byte) 2);
                    ui.removePage("/data/ui/shop.ui");
                    break;
                case 1:
                    input.onStateChanged((byte) 3);
                    ui.removePage("/data/ui/shop.ui");
                    break;
                case 2:
                    if (stage == 0) {
                        // A gap of -1 means nothing needs recovering, and stage 6 then just waits
                        // for the warning to close.
                        if (Party.getInstance().getMaxDamageGap() == -1) {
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
                                petBag.units[i].recalculateStats();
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
                        int recoverCost = Party.getInstance().getMaxDamageGap();
                        // Coins are only deducted after hasStamina confirms the cost is covered.
                        // Either way the recover dialog is removed.
                        if (Party.getInstance().hasStamina(recoverCost)) {
                            stage = 3;
                            Party.getInstance().gainStamina(-recoverCost);
                            for (int j = 0; j < petBag.unitCount; j++) {
                                petBag.units[j].recalculateStats();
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
                        input.onStateChanged((byte) 102);
                    }
                    stage = 0;
                    closeWarning();
                    break;
                case 3:
                    BattleRules.returnToShop = true;
                    ui.removePage("/data/ui/shop.ui");
                    input.onStateChanged((byte) 0);
                    break;
                default:
                    break;
            }
        } else if (!isTipVisible() && (input.isKeyJustPressed(262144) || checkKey(7)) && PurchaseScene.isModeTwo() && isTipDialogClosed()) {
            if (stage == 1) {
                ui.openPage("/data/ui/shop.ui", 257, this);
                ui.removePage("/data/ui/msgRecover.ui");
                stage = 0;
                petIndex = 0;
            } else if (stage == 0) {
                BattleRules.returnToShop = true;
                ui.removePage("/data/ui/shop.ui");
                input.onStateChanged((byte) 0);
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
        } else if (stage == 4 && Game.getInstance().save()) {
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
        ui.currentPage.getNodeInfo(3).setVisible(false);
        ui.currentPage.getNodeInfo(4).setVisible(false);
    }

    public void handleSaveInput() {
        // Stage 0 asks for confirmation, stage 1 polls for save completion, and stage 2 closes
        // both pages and returns to state 0.
        if (stage == 0) {
            if (!input.isKeyJustPressed(196640) && !checkKey(6)) {
                if (input.isKeyJustPressed(262144) || checkKey(7)) {
                    petIndex = 5;
                    input.onStateChanged((byte) 33);
                    ui.removePage("/data/ui/msgtip.ui");
                    stage = 0;
                }
            } else {
                stage = 1;
                setTitle("Do not turn off your phone while save data...");
                hideSaveButtons();
            }
        } else if (stage == 1) {
            if (Game.getInstance().save()) {
                setTitle("Successfully saved");
                stage = 2;
            }
        } else if (stage == 2) {
            ui.removePage("/data/ui/msgtip.ui");
            ui.removePage("/data/ui/gamemenu.ui");
            input.onStateChanged((byte) 0);
            stage = 0;
        }
    }

    public void showShopBuy() {
        ui.openPage("/data/ui/shopbuy.ui", 257, this);
        petIndex = 0;
        stage = 0;
        ui.currentPage.getNodeInfo(5).getLabel().displayText = "Sell";
        ui.currentPage.getNodeInfo(39).getLabel().displayText = "";
        ui.currentPage.getNodeInfo(40).getLabel().displayText = "";
        ui.currentPage.getNodeInfo(57).getLabel().displayText = "Sell";
        ui.currentPage.getNodeInfo(58).getLabel().displayText = "Back";
        petBag.rebuildVisibleItems();
        refreshList(false);
    }

    public void handleShopBuyInput() {
        if (!input.isKeyJustPressed(4100) && !checkKey(0)) {
            if (!input.isKeyJustPressed(8448) && !checkKey(1)) {
                if (stage == 1 && (input.isKeyJustPressed(16400) || checkKey(2)) && this.subMenu > 0) {
                    int[] entry = (int[]) this.petBag.entries.elementAt(selectedIndex);
                    this.subMenu--;
                    // Stepping down from 1 wraps to the highest count the bag holds, so the count
                    // stays in 1..held. If findEntryValue returns 0 the count stays at 0.
                    if (this.subMenu <= 0) {
                        this.subMenu = this.petBag.findEntryValue(entry[0], (byte) 0);
                    }
                    // Sell price is half the unit price per item, with integer division. Example:
                    // 3 items at unit price 25 give 3 * 25 / 2 = 37.
                    updateStats(this.subMenu, this.subMenu * GameData.tables[4][entry[0]][3] / 2, GameData.tables[4][entry[0]][4], 4);
                } else if (stage == 1 && (input.isKeyJustPressed(32832) || checkKey(3))) {
                    int[] entry = (int[]) this.petBag.entries.elementAt(selectedIndex);
                    this.subMenu++;
                    // Stepping up past the held amount wraps back to 1, mirroring the downward
                    // wrap.
                    if (this.subMenu > this.petBag.findEntryValue(entry[0], (byte) 0)) {
                        this.subMenu = 1;
                    }
                    updateStats(this.subMenu, this.subMenu * GameData.tables[4][entry[0]][3] / 2, GameData.tables[4][entry[0]][4], 4);
                } else if (!input.isKeyJustPressed(196640) && !checkKey(6) || this.petBag.entries.size() <= 0) {
                    if (input.isKeyJustPressed(262144) || checkKey(7)) {
                        if (stage == 0) {
                            input.onStateChanged((byte) 1);
                            ui.removePage("/data/ui/shopbuy.ui");
                            petIndex = 1;
                            ((Panel) ui.currentPage.getNodeInfo(0)).verticalScroller.focusIndex = petIndex;
                        } else {
                            stage = 0;
                            ui.removePage("/data/ui/msgyn.ui");
                            this.petBag.rebuildVisibleItems();
                            refreshList(false);
                        }
                    }
                } else {
                    int[] entry = (int[]) this.petBag.entries.elementAt(selectedIndex);
                    if (stage == 0) {
                        stage = 1;
                        ui.openPage("/data/ui/msgyn.ui", 257, this);
                        this.subMenu = 1;
                        choice = 0;
                        // The price is computed as unit * count / 2 here and as count * unit / 2
                        // in the other branches. Both orders give the same integer result.
                        updateStats(this.subMenu, GameData.tables[4][((int[]) this.petBag.entries.elementAt(selectedIndex))[0]][3] * this.subMenu / 2, GameData.tables[4][entry[0]][4],
                                4);
                    } else if (choice == 0) {
                        // The removal and the coin gain both use this.subMenu, so the amount sold
                        // and the amount paid always agree. The list is then rebuilt, because a
                        // fully sold entry drops out and selectedIndex may point past the end.
                        this.petBag.removeItem(entry[0], this.subMenu, (byte) 0);
                        this.petBag.gainStamina(GameData.tables[4][entry[0]][3] * this.subMenu / 2);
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
                ui.currentPage.keyDown(1);
                if (stage == 0) {
                    refreshList(false);
                }
            }
        } else {
            ui.currentPage.keyDown(0);
            if (stage == 0) {
                refreshList(false);
            }
        }
    }

    // Builds the record page.
    public void showRecord() {
        ui.openPage("/data/ui/record.ui", 257, this);
        ui.removePage("/data/ui/gamemenu.ui");
        // Java evaluates left to right, so the two counts are added as ints before the empty
        // string turns the sum into text. For example, 3 and 2 show as "5", not "32".
        ui.currentPage.getNodeInfo(14).getLabel().displayText = petBag.unitCount + petBag.storedUnits.size() + "";
        ui.currentPage.getNodeInfo(17).getLabel().displayText = petBag.typeTwoCount + "";
        ui.currentPage.getNodeInfo(20).getLabel().displayText = petBag.typeTwoLow + "";
        ui.currentPage.getNodeInfo(26).getLabel().displayText = petBag.typeTwoHigh + "";
        int count = 0;
        // The counter is a byte, so flags must stay shorter than 128 entries. A longer array would
        // make i wrap to negative values and the loop would never end.
        for (byte i = 0; i < petBag.flags.length; i = (byte) (i + 1)) {
            if (petBag.getFlag(i, (byte) 0) == 2) {
                count++;
            }
        }
        ui.currentPage.getNodeInfo(29).getLabel().displayText = count + "";
        // Play time is the base plus the bonus minus the time already used. The label shows only
        // the second element of formatTime's result.
        long playTime = Game.getInstance().timeBase + Game.getInstance().timeBonus - Game.getInstance().timeUsed;
        ui.currentPage.getNodeInfo(31).getLabel().displayText = Game.formatTime(playTime)[1];
        subMenu = 0;
        petIndex = 0;
        stage = 0;
        dirty = true;
    }

    public void handleRecordInput() {
        // Tabs 2 and 3 switch the record page view. Confirm on the base stage opens the handbook
        // (state 11) only while trigger 5 is active; otherwise it shows a warning and moves to
        // stage 1.
        if (input.isKeyJustPressed(16400) || checkKey(2)) {
            ui.currentPage.keyDown(2);
            dirty = true;
        } else if (input.isKeyJustPressed(32832) || checkKey(3)) {
            ui.currentPage.keyDown(3);
            dirty = true;
        } else if (input.isKeyJustPressed(196640) || checkKey(6)) {
            if (stage == 0) {
                switch (subMenu) {
                    case 0:
                        if (Party.getInstance().isStatusActive(5)) {
                            input.onStateChanged((byte) 11);
                            break;
                        } else {
                            showWarning();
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
                closeWarning();
            }
        } else if ((input.isKeyJustPressed(262144) || checkKey(7)) && stage == 0) {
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
        ((Panel) ui.currentPage.getNodeInfo(0)).verticalScroller.setOrientation(1);
        refreshPetMap();
        dirty = true;
    }

    public void handleSelect(byte shopId, byte group) {
        shopTable = shopId;
        shopGroup = group;
        input.onShow();
        // The tab keys act only while slot 0 for this pet is not allowed, the confirm dialog is
        // not past stage 1, and no tip is showing. Switching tabs rebuilds the item list only from
        // the base stage.
        if (!PurchaseScene.isSlotAllowed(petIndex, 0) && stage <= 1 && (input.isKeyJustPressed(4100) || checkKey(0)) && !isTipVisible()) {
            ui.currentPage.keyDown(0);
            if (stage == 0) {
                showShopItems(shopId, group);
            }
        } else if (!PurchaseScene.isSlotAllowed(petIndex, 0) && stage <= 1 && (input.isKeyJustPressed(8448) || checkKey(1)) && !isTipVisible()) {
            ui.currentPage.keyDown(1);
            if (stage == 0) {
                showShopItems(shopId, group);
            }
        } else if (stage == 1 && (input.isKeyJustPressed(16400) || checkKey(2)) && subMenu > 0 && !isTipVisible()) {
            subMenu--;
            if (subMenu <= 0) {
                // Quantity wraps downward: stepping below 1 jumps to the largest amount that still
                // fits under 99 held. With 90 already held, the value goes to 9.
                subMenu = 99 - petBag.findEntryValue(selectedIndex, group);
            }
            // The total cost is the quantity times column 3 of the item's stats row, and column 4
            // is passed along as the item kind. Each step refreshes the shown totals.
            updateStats(subMenu, subMenu * GameData.tables[shopId][selectedIndex][3], GameData.tables[shopId][selectedIndex][4], shopId);
        } else if (stage == 1 && (input.isKeyJustPressed(32832) || checkKey(3)) && !isTipVisible()) {
            subMenu++;
            // Quantity wraps upward: going past 99 minus the amount held returns it to 1. If 99
            // are already held, the limit is 0 and the value stays at 1.
            if (subMenu > 99 - petBag.findEntryValue(selectedIndex, group)) {
                subMenu = 1;
            }
            updateStats(subMenu, subMenu * GameData.tables[shopId][selectedIndex][3], GameData.tables[shopId][selectedIndex][4], shopId);
        } else if (PurchaseScene.isModeOne() && (input.isKeyJustPressed(196608) || checkKey(6)) && !isTipVisible()) {
            // While a selection is pending and slot 0 is not allowed, confirm is ignored entirely,
            // so no dialog opens and no state changes.
            if (PurchaseScene.hasSelection() && !PurchaseScene.isSlotAllowed(petIndex, 0)) {
                return;
            }
            // Items of kind 2 do not use the quantity dialog. With autoPlay on, they hand off to
            // state 101 if a slot is free, and otherwise show the full warning. With autoPlay off,
            // they show a not-open warning. A second press closes the warning.
            if (GameData.tables[shopId][selectedIndex][4] == 2) {
                if (stage == 0) {
                    if (PurchaseScene.autoPlay) {
                        if (petBag.isSlotAvailable(selectedIndex, 1, (byte) 0)) {
                            input.onStateChanged((byte) 101);
                        } else {
                            stage = 3;
                            showWarning();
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
            } else if (group == 2 && selectedIndex < 12) {
                subMenu = 1;
                if (petBag.isSlotAvailable(selectedIndex, subMenu, group)) {
                    if (stage == 0) {
                        choice = 0;
                        buyItem(shopId, group);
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
                    showShopItems(shopId, group);
                }
            } else if (petBag.isSlotAvailable(selectedIndex, subMenu, group)) {
                if (stage == 0) {
                    stage = 1;
                    ui.openPage("/data/ui/msgyn.ui", 257, this);
                    subMenu = 1;
                    choice = 0;
                    updateStats(subMenu, subMenu * GameData.tables[shopId][selectedIndex][3], GameData.tables[shopId][selectedIndex][4], shopId);
                } else if (stage == 1) {
                    buyItem(shopId, group);
                } else if (stage == 2) {
                    stage = 0;
                    subMenu = 0;
                    ui.removePage("/data/ui/msgwarm.ui");
                    showShopItems(shopId, group);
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
        } else if ((input.isKeyJustPressed(262144) || checkKey(7)) && !isTipVisible() && PurchaseScene.isModeTwo()) {
            if (stage == 0) {
                if (input instanceof Game2) {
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
        // Destination rows start at component 5, one per entry in wharfDestinations for this wharf. The
        // component right after the last row always gets the "No sailing" option.
        subMenu = 0;
        wharfIndex = wharf;
        wharfType = (byte) type;
        switch (type) {
            case 0:
                ui.openPage("/data/ui/wharf1.ui", 257, this);
                ui.currentPage.getNodeInfo(8).getLabel().displayText = PurchaseScene.getMessage(current);
                // Type 0 and type 1 use different page files that differ only in where the current
                // location label sits (component 8 or 10).
                for (; row < wharfDestinations[wharf].length; row++) {
                    ui.currentPage.getNodeInfo(row + 5).getLabel().displayText = PurchaseScene.getMessage(wharfDestinations[wharf][row]);
                }
                break;
            case 1:
                ui.openPage("/data/ui/wharf2.ui", 257, this);
                ui.currentPage.getNodeInfo(10).getLabel().displayText = PurchaseScene.getMessage(current);
                for (; row < wharfDestinations[wharf].length; row++) {
                    ui.currentPage.getNodeInfo(row + 5).getLabel().displayText = PurchaseScene.getMessage(wharfDestinations[wharf][row]);
                }
                break;
            // For any type other than 0 or 1, no wharf page is opened, so the "No sailing" label
            // is written to whatever page is already current.
            default:
                break;
        }
        ui.currentPage.getNodeInfo(wharfDestinations[wharf].length + 5).getLabel().displayText = "No sailing";
    }

    public void refreshPage(int pageType) {
        int extraDone;
        int fraction;
        switch (petIndex) {
            case 0: // Main episodes.
                // mainTasks holds two halves of equal length, and the label text for the next
                // mission comes from the second half at mainTaskProgress. Once mainTaskProgress reaches the
                // last row, the scroll range and value are held at the list end instead of growing
                // past it.
                if (BattleRules.mainTaskProgress >= BattleRules.mainTasks.length / 2 - 1) {
                    // Max progress guard.
                    ((Panel) ui.currentPage.getNodeInfo(0)).verticalScroller.itemCount = BattleRules.mainTasks.length / 2;
                    ((Panel) ui.currentPage.getNodeInfo(0)).verticalScroller.focusIndex = BattleRules.mainTasks.length / 2 - 1;
                } else {
                    ((Panel) ui.currentPage.getNodeInfo(0)).verticalScroller.itemCount = BattleRules.mainTaskProgress + 1;
                    ((Panel) ui.currentPage.getNodeInfo(0)).verticalScroller.focusIndex = BattleRules.mainTaskProgress;
                }
                ui.currentPage.getNodeInfo(36).getLabel().displayText = "";
                selectedIndex = BattleRules.mainTaskProgress;
                // Scrolls so the selected mission sits up to four rows below the top of the
                // visible list. Both values are clamped at 0, so a fresh save with nothing cleared
                // starts at the top.
                scrollOffset = BattleRules.mainTaskProgress - 4;
                if (selectedIndex <= 0) {
                    selectedIndex = 0;
                }
                if (scrollOffset <= 0) {
                    scrollOffset = 0;
                }
                ((Panel) ui.currentPage.getNodeInfo(0)).verticalScroller.firstIndex = scrollOffset;
                ui.currentPage.getNodeInfo(37).getLabel().displayText = "Main missions completed:";

                // When every main mission is cleared, the index length/2 + mainTaskProgress would run
                // off the array, so the final entry is shown instead.
                if (BattleRules.mainTaskProgress >= BattleRules.mainTasks.length / 2) {
                    ui.currentPage.getNodeInfo(36).getLabel().displayText = BattleRules.mainTasks[BattleRules.mainTasks.length - 1];
                } else {
                    ui.currentPage.getNodeInfo(36).getLabel().displayText = BattleRules.mainTasks[(BattleRules.mainTasks.length / 2) + BattleRules.mainTaskProgress];
                }
                // Completion is kept in tenths of a percent, and the second half of mainTasks
                // counts as the number of missions. For example, with 20 entries (10 missions) and
                // 3 cleared, this gives 300, which the autoPlay branch shows as "30.0%".
                int permille = (BattleRules.mainTaskProgress * 1000) / (BattleRules.mainTasks.length / 2);
                if (!PurchaseScene.autoPlay) {
                    fraction = permille % 10;
                    if (fraction == 0) {
                        fraction = 1;
                    }
                    ui.currentPage.getNodeInfo(38).getLabel().displayText = (permille / 50) + "." + fraction + "%";
                } else {
                    // Splits the permille value into whole percent and one decimal digit, so 1000
                    // shows as "100.0%" and 7 shows as "0.7%".
                    ui.currentPage.getNodeInfo(38).getLabel().displayText = (permille / 10) + "." + (permille % 10) + "%";
                }
                // The panel state switches to 1 only when there are more rows than fit without
                // scrolling: more than 4 cleared main missions here, or more than 5 extra missions
                // below.
                if (BattleRules.mainTaskProgress > 4) {
                    ((Panel) ui.currentPage.getNodeInfo(0)).verticalScroller.setOrientation(1);
                } else {
                    ((Panel) ui.currentPage.getNodeInfo(0)).verticalScroller.setOrientation(0);
                }
                ui.currentPage.getNodeInfo(8).getLabel().activeTextColor = 11290624;
                break;
            case 1:
                ((Panel) ui.currentPage.getNodeInfo(0)).verticalScroller.itemCount = BattleRules.sideTaskCount;
                ((Panel) ui.currentPage.getNodeInfo(0)).verticalScroller.focusIndex = 0;
                ((Panel) ui.currentPage.getNodeInfo(0)).verticalScroller.firstIndex = 0;
                ui.currentPage.getNodeInfo(36).getLabel().displayText = "";
                ui.currentPage.getNodeInfo(37).getLabel().displayText = "Extra missions completed:";
                extraDone = 0;
                for (int i = 0; i < BattleRules.sideTaskStates.length; i++) {
                    if (BattleRules.sideTaskStates[i][1] == 3) { // 3 means finished.
                        extraDone++;
                    }
                }
                // Same tenths-of-a-percent scheme as the main missions, but the count is of
                // sideTaskStates rows whose second value is 3, not of sideTaskCount. With 4 finished
                // out of 8 missions, this gives 500, shown as "50.0%".
                int extraPermille = (extraDone * 1000) / (BattleRules.sideTasks.length / 2);
                ui.currentPage.getNodeInfo(38).getLabel().displayText = (extraPermille / 10) + "." + (extraPermille % 10) + "%";
                if (BattleRules.sideTaskCount > 5) {
                    ((Panel) ui.currentPage.getNodeInfo(0)).verticalScroller.setOrientation(1);
                } else {
                    ((Panel) ui.currentPage.getNodeInfo(0)).verticalScroller.setOrientation(0);
                }
                ui.currentPage.getNodeInfo(9).getLabel().activeTextColor = 11290624;
                break;
        }
        refreshTaskList();
    }

    // Opens the shop page and shows the buttons that fit the current scene.
    public void openShop(int shopId, byte group) {
        ui.openPage("/data/ui/shopbuy.ui", 257, this);
        shopTable = shopId;
        shopGroup = group;
        petIndex = 0;
        stage = 0;
        ((Panel) ui.currentPage.getNodeInfo(0)).verticalScroller.itemCount = GameData.tables[shopId].length;
        ((Panel) ui.currentPage.getNodeInfo(0)).verticalScroller.setOrientation(1);
        ui.currentPage.getNodeInfo(5).getLabel().displayText = "Buy";
        // Game2 and BattleState pages use different button pairs: 57/58 or 39/40. Only the pair for
        // the active scene is shown. Any other scene leaves both pairs as the page file set them.
        if (input instanceof Game2) {
            ui.currentPage.getNodeInfo(57).setVisible(true);
            ui.currentPage.getNodeInfo(58).setVisible(true);
            ui.currentPage.getNodeInfo(57).getLabel().displayText = "Buy";
            ui.currentPage.getNodeInfo(58).getLabel().displayText = "Back";
            ui.currentPage.getNodeInfo(39).setVisible(false);
            ui.currentPage.getNodeInfo(40).setVisible(false);
        } else if (input instanceof BattleState) {
            ui.currentPage.getNodeInfo(57).setVisible(false);
            ui.currentPage.getNodeInfo(58).setVisible(false);
            ui.currentPage.getNodeInfo(39).setVisible(true);
            ui.currentPage.getNodeInfo(40).setVisible(true);
            ui.currentPage.getNodeInfo(39).getLabel().displayText = "Buy";
            ui.currentPage.getNodeInfo(40).getLabel().displayText = "Back";
        }
        showShopItems(shopId, group);
    }

    // Updates the visibility and indicator icons of page components for the given step.
    public void configureButtons(int group, int itemId) {
        switch (group) {
            case 0:
                ui.currentPage.getNodeInfo(itemId).setVisible(false);
                return;
            case 1:
                ui.currentPage.getNodeInfo(8).setVisible(false);
                ui.currentPage.getNodeInfo(9).setVisible(false);
                return;
            case 2:
                ui.currentPage.getNodeInfo(10).setVisible(false);
                ui.currentPage.getNodeInfo(11).setVisible(false);
                return;
            case 3:
                ui.currentPage.getNodeInfo(12).setVisible(false);
                ui.currentPage.getNodeInfo(13).setVisible(false);
                return;
            case 4:
                // Each indicator is built only when the label has none. Repeating a step therefore
                // keeps the existing icon and its animation state instead of resetting it.
                for (int i = 0; i < 2; i++) {
                    if (ui.currentPage.getNodeInfo(i + 16).getLabel().inactiveIcon == null) {
                        ui.currentPage.getNodeInfo(i + 16).getLabel().inactiveIcon = new Indicator();
                        ui.currentPage.getNodeInfo(i + 16).getLabel().inactiveIcon.mode = 2;
                        ui.currentPage.getNodeInfo(i + 16).getLabel().inactiveIcon.setSpriteId(0);
                        ui.currentPage.getNodeInfo(i + 16).getLabel().inactiveIcon.init(336, false, (byte) 0);
                        if (i == 0) {
                            ui.currentPage.getNodeInfo(i + 16).getLabel().inactiveIcon.setSpriteId(8);
                        } else {
                            ui.currentPage.getNodeInfo(i + 16).getLabel().inactiveIcon.setSpriteId(10);
                        }
                    }
                }
                return;
            case 5:
                // Steps that advance the tutorial hide and dispose the components of the previous
                // step before adding icons to the next ones.
                ui.currentPage.getNodeInfo(16).setVisible(false);
                ui.currentPage.getNodeInfo(17).setVisible(false);
                for (int i = 0; i < 2; i++) {
                    ui.currentPage.getNodeInfo(i + 16).dispose();
                    if (ui.currentPage.getNodeInfo(i + 18).getLabel().inactiveIcon == null) {
                        ui.currentPage.getNodeInfo(i + 18).getLabel().inactiveIcon = new Indicator();
                        ui.currentPage.getNodeInfo(i + 18).getLabel().inactiveIcon.mode = 2;
                        ui.currentPage.getNodeInfo(i + 18).getLabel().inactiveIcon.setSpriteId(0);
                        ui.currentPage.getNodeInfo(i + 18).getLabel().inactiveIcon.init(336, false, (byte) 0);
                        if (i == 0) {
                            ui.currentPage.getNodeInfo(i + 18).getLabel().inactiveIcon.setSpriteId(8);
                        } else {
                            ui.currentPage.getNodeInfo(i + 18).getLabel().inactiveIcon.setSpriteId(11);
                        }
                    }
                }
                return;
            case 6:
                ui.currentPage.getNodeInfo(19).setVisible(false);
                ui.currentPage.getNodeInfo(19).dispose();
                if (ui.currentPage.getNodeInfo(20).getLabel().inactiveIcon == null) {
                    ui.currentPage.getNodeInfo(20).getLabel().inactiveIcon = new Indicator();
                    ui.currentPage.getNodeInfo(20).getLabel().inactiveIcon.mode = 2;
                    ui.currentPage.getNodeInfo(20).getLabel().inactiveIcon.setSpriteId(0);
                    ui.currentPage.getNodeInfo(20).getLabel().inactiveIcon.init(336, false, (byte) 0);
                    ui.currentPage.getNodeInfo(20).getLabel().inactiveIcon.setSpriteId(12);
                    return;
                }
                return;
            case 7:
                ui.currentPage.getNodeInfo(20).setVisible(false);
                ui.currentPage.getNodeInfo(20).dispose();
                return;
            case 8:
                for (int i = 0; i < 2; i++) {
                    if (ui.currentPage.getNodeInfo(i + 21).getLabel().inactiveIcon == null) {
                        ui.currentPage.getNodeInfo(i + 21).getLabel().inactiveIcon = new Indicator();
                        ui.currentPage.getNodeInfo(i + 21).getLabel().inactiveIcon.mode = 2;
                        ui.currentPage.getNodeInfo(i + 21).getLabel().inactiveIcon.setSpriteId(0);
                        ui.currentPage.getNodeInfo(i + 21).getLabel().inactiveIcon.init(336, false, (byte) 0);
                        if (i == 0) {
                            ui.currentPage.getNodeInfo(i + 21).getLabel().inactiveIcon.setSpriteId(7);
                        } else {
                            ui.currentPage.getNodeInfo(i + 21).getLabel().inactiveIcon.setSpriteId(13);
                        }
                    }
                }
                return;
            case 9:
                ui.currentPage.getNodeInfo(21).setVisible(false);
                ui.currentPage.getNodeInfo(22).setVisible(false);
                for (int i = 0; i < 2; i++) {
                    ui.currentPage.getNodeInfo(i + 21).dispose();
                    if (ui.currentPage.getNodeInfo(i + 23).getLabel().inactiveIcon == null) {
                        ui.currentPage.getNodeInfo(i + 23).getLabel().inactiveIcon = new Indicator();
                        ui.currentPage.getNodeInfo(i + 23).getLabel().inactiveIcon.mode = 2;
                        ui.currentPage.getNodeInfo(i + 23).getLabel().inactiveIcon.setSpriteId(0);
                        ui.currentPage.getNodeInfo(i + 23).getLabel().inactiveIcon.init(336, false, (byte) 0);
                        if (i == 0) {
                            ui.currentPage.getNodeInfo(i + 23).getLabel().inactiveIcon.setSpriteId(7);
                        } else {
                            ui.currentPage.getNodeInfo(i + 23).getLabel().inactiveIcon.setSpriteId(14);
                        }
                    }
                }
                return;
            case 10:
                ui.currentPage.getNodeInfo(24).setVisible(false);
                ui.currentPage.getNodeInfo(24).dispose();
                if (ui.currentPage.getNodeInfo(25).getLabel().inactiveIcon == null) {
                    ui.currentPage.getNodeInfo(25).getLabel().inactiveIcon = new Indicator();
                    ui.currentPage.getNodeInfo(25).getLabel().inactiveIcon.mode = 2;
                    ui.currentPage.getNodeInfo(25).getLabel().inactiveIcon.setSpriteId(0);
                    ui.currentPage.getNodeInfo(25).getLabel().inactiveIcon.init(336, false, (byte) 0);
                    ui.currentPage.getNodeInfo(25).getLabel().inactiveIcon.setSpriteId(15);
                    return;
                }
                return;
            case 11:
                ui.currentPage.getNodeInfo(25).setVisible(false);
                ui.currentPage.getNodeInfo(25).dispose();
                return;
            case 12:
                if (ui.currentPage.getNodeInfo(26).getLabel().inactiveIcon == null) {
                    ui.currentPage.getNodeInfo(26).getLabel().inactiveIcon = new Indicator();
                    ui.currentPage.getNodeInfo(26).getLabel().inactiveIcon.mode = 2;
                    ui.currentPage.getNodeInfo(26).getLabel().inactiveIcon.setSpriteId(0);
                    ui.currentPage.getNodeInfo(26).getLabel().inactiveIcon.init(336, false, (byte) 0);
                    ui.currentPage.getNodeInfo(26).getLabel().inactiveIcon.setSpriteId(5);
                    return;
                }
                return;
            case 13:
                ui.currentPage.getNodeInfo(26).setVisible(false);
                ui.currentPage.getNodeInfo(26).dispose();
                if (ui.currentPage.getNodeInfo(27).getLabel().inactiveIcon == null) {
                    ui.currentPage.getNodeInfo(27).getLabel().inactiveIcon = new Indicator();
                    ui.currentPage.getNodeInfo(27).getLabel().inactiveIcon.mode = 2;
                    ui.currentPage.getNodeInfo(27).getLabel().inactiveIcon.setSpriteId(0);
                    ui.currentPage.getNodeInfo(27).getLabel().inactiveIcon.init(336, false, (byte) 0);
                    ui.currentPage.getNodeInfo(27).getLabel().inactiveIcon.setSpriteId(5);
                    return;
                }
                return;
            case 15:
                if (ui.currentPage.getNodeInfo(28).getLabel().inactiveIcon == null) {
                    ui.currentPage.getNodeInfo(28).getLabel().inactiveIcon = new Indicator();
                    ui.currentPage.getNodeInfo(28).getLabel().inactiveIcon.mode = 2;
                    ui.currentPage.getNodeInfo(28).getLabel().inactiveIcon.setSpriteId(0);
                    ui.currentPage.getNodeInfo(28).getLabel().inactiveIcon.init(336, false, (byte) 0);
                    ui.currentPage.getNodeInfo(28).getLabel().inactiveIcon.setSpriteId(6);
                    return;
                }
                return;
            case 16:
                ui.currentPage.getNodeInfo(28).setVisible(false);
                ui.currentPage.getNodeInfo(28).dispose();
                if (ui.currentPage.getNodeInfo(29).getLabel().inactiveIcon == null) {
                    ui.currentPage.getNodeInfo(29).getLabel().inactiveIcon = new Indicator();
                    ui.currentPage.getNodeInfo(29).getLabel().inactiveIcon.mode = 2;
                    ui.currentPage.getNodeInfo(29).getLabel().inactiveIcon.setSpriteId(0);
                    ui.currentPage.getNodeInfo(29).getLabel().inactiveIcon.init(336, false, (byte) 0);
                    ui.currentPage.getNodeInfo(29).getLabel().inactiveIcon.setSpriteId(6);
                    return;
                }
                return;
            case 17:
                ui.currentPage.getNodeInfo(29).setVisible(false);
                ui.currentPage.getNodeInfo(29).dispose();
                if (ui.currentPage.getNodeInfo(30).getLabel().inactiveIcon == null) {
                    ui.currentPage.getNodeInfo(30).getLabel().inactiveIcon = new Indicator();
                    ui.currentPage.getNodeInfo(30).getLabel().inactiveIcon.mode = 2;
                    ui.currentPage.getNodeInfo(30).getLabel().inactiveIcon.setSpriteId(0);
                    ui.currentPage.getNodeInfo(30).getLabel().inactiveIcon.init(336, false, (byte) 0);
                    ui.currentPage.getNodeInfo(30).getLabel().inactiveIcon.setSpriteId(6);
                    return;
                }
                return;
            // Steps 18 and 19 do the same thing.
            case 18:
            case 19:
                ui.currentPage.getNodeInfo(30).setVisible(false);
                ui.currentPage.getNodeInfo(30).dispose();
                if (ui.currentPage.getNodeInfo(31).getLabel().inactiveIcon == null) {
                    ui.currentPage.getNodeInfo(31).getLabel().inactiveIcon = new Indicator();
                    ui.currentPage.getNodeInfo(31).getLabel().inactiveIcon.mode = 2;
                    ui.currentPage.getNodeInfo(31).getLabel().inactiveIcon.setSpriteId(0);
                    ui.currentPage.getNodeInfo(31).getLabel().inactiveIcon.init(336, false, (byte) 0);
                    ui.currentPage.getNodeInfo(31).getLabel().inactiveIcon.setSpriteId(6);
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
                ui.currentPage.getNodeInfo(18).setVisible(false);
                ui.currentPage.getNodeInfo(18).dispose();
                ui.currentPage.getNodeInfo(23).setVisible(false);
                ui.currentPage.getNodeInfo(23).dispose();
                ui.currentPage.getNodeInfo(27).setVisible(false);
                ui.currentPage.getNodeInfo(27).dispose();
                ui.currentPage.getNodeInfo(31).setVisible(false);
                ui.currentPage.getNodeInfo(31).dispose();
                ui.currentPage.getNodeInfo(14).setVisible(false);
                ui.currentPage.getNodeInfo(15).setVisible(false);
                return;
            case 24:
                Display.getInstance().setBackground(16777215, 1);
                Display.getInstance().brightness = 255;
                if (ui.currentPage.getNodeInfo(32).getLabel().inactiveIcon == null) {
                    ui.currentPage.getNodeInfo(32).getLabel().inactiveIcon = new Indicator();
                    ui.currentPage.getNodeInfo(32).getLabel().inactiveIcon.mode = 2;
                    ui.currentPage.getNodeInfo(32).getLabel().inactiveIcon.setSpriteId(0);
                    ui.currentPage.getNodeInfo(32).getLabel().inactiveIcon.init(336, false, (byte) 0);
                    return;
                }
                return;
            case 25:
                ui.currentPage.getNodeInfo(32).setVisible(false);
                ui.currentPage.getNodeInfo(32).dispose();
                for (int i = 0; i < 5; i++) {
                    if (ui.currentPage.getNodeInfo(i + 33).getLabel().inactiveIcon == null) {
                        ui.currentPage.getNodeInfo(i + 33).getLabel().inactiveIcon = new Indicator();
                        ui.currentPage.getNodeInfo(i + 33).getLabel().inactiveIcon.mode = 2;
                        ui.currentPage.getNodeInfo(i + 33).getLabel().inactiveIcon.init(336, false, (byte) 0);
                        if (i == 0) {
                            ui.currentPage.getNodeInfo(i + 33).getLabel().inactiveIcon.setSpriteId(0);
                        } else if (i == 1) {
                            ui.currentPage.getNodeInfo(i + 33).getLabel().inactiveIcon.setSpriteId(8);
                        } else if (i == 2) {
                            ui.currentPage.getNodeInfo(i + 33).getLabel().inactiveIcon.setSpriteId(5);
                        } else if (i == 3) {
                            ui.currentPage.getNodeInfo(i + 33).getLabel().inactiveIcon.setSpriteId(7);
                        } else if (i == 4) {
                            ui.currentPage.getNodeInfo(i + 33).getLabel().inactiveIcon.setSpriteId(6);
                        }
                    }
                }
                return;
            case 26:
                // Only the alpha part of the tint is replaced, and itemId supplies the new alpha
                // value here.
                Display.getInstance().tint = ImageOps.setAlpha(Display.getInstance().tint, itemId);
                return;
            case 27:
                // Steps 27 and 28 walk through consecutive components. Past the first one (38 or
                // 43), the component before itemId is hidden and disposed, so only the current one
                // stays visible.
                if (itemId > 38) {
                    ui.currentPage.getNodeInfo(itemId - 1).setVisible(false);
                    ui.currentPage.getNodeInfo(itemId - 1).dispose();
                }
                if (ui.currentPage.getNodeInfo(itemId).getLabel().inactiveIcon == null) {
                    ui.currentPage.getNodeInfo(itemId).getLabel().inactiveIcon = new Indicator();
                    ui.currentPage.getNodeInfo(itemId).getLabel().inactiveIcon.mode = 2;
                    ui.currentPage.getNodeInfo(itemId).getLabel().inactiveIcon.setSpriteId(4);
                    ui.currentPage.getNodeInfo(itemId).getLabel().inactiveIcon.init(336, false, (byte) 0);
                    return;
                }
                return;
            case 28:
                if (itemId > 43) {
                    ui.currentPage.getNodeInfo(itemId - 1).setVisible(false);
                    ui.currentPage.getNodeInfo(itemId - 1).dispose();
                }
                if (ui.currentPage.getNodeInfo(itemId).getLabel().inactiveIcon == null) {
                    ui.currentPage.getNodeInfo(itemId).getLabel().inactiveIcon = new Indicator();
                    ui.currentPage.getNodeInfo(itemId).getLabel().inactiveIcon.mode = 2;
                    ui.currentPage.getNodeInfo(itemId).getLabel().inactiveIcon.setSpriteId(1);
                    ui.currentPage.getNodeInfo(itemId).getLabel().inactiveIcon.init(336, false, (byte) 0);
                    return;
                }
                return;
            default:
                return;
        }
    }

    public void setSlotValue(int slot, int value, int previousSlot) {
        // Hides the previous slot only when it already carries an indicator. A previousSlot of -1
        // means no earlier slot to hide.
        if (previousSlot != -1 && this.ui.currentPage.getNodeInfo(previousSlot).getLabel().inactiveIcon != null) {
            this.ui.currentPage.getNodeInfo(previousSlot).setVisible(false);
        }
        // The indicator is created once per slot and reused afterwards, so later calls only change
        // its sprite.
        if (this.ui.currentPage.getNodeInfo(slot).getLabel().inactiveIcon == null) {
            this.ui.currentPage.getNodeInfo(slot).getLabel().inactiveIcon = new Indicator();
            this.ui.currentPage.getNodeInfo(slot).getLabel().inactiveIcon.mode = 2;
            this.ui.currentPage.getNodeInfo(slot).getLabel().inactiveIcon.init(296, false, (byte) 0);
            this.ui.currentPage.getNodeInfo(slot).getLabel().inactiveIcon.setSpriteId(0);
        }
        this.ui.currentPage.getNodeInfo(slot).getLabel().inactiveIcon.setSpriteId(value);
    }

    public void updateStats(int count, int price, int currency, int shopId) {
        // The times-five count display applies only to shop table 3 while entry 17 is selected.
        if (shopId == 3 && this.selectedIndex == 17) {
            this.ui.currentPage.getNodeInfo(9).getLabel().displayText = "" + (count * 5);
        } else {
            this.ui.currentPage.getNodeInfo(9).getLabel().displayText = "" + count;
        }
        // Price display scaling depends on the scene type: for a Game2 it follows battleMode, and
        // for any other scene it is doubled. In a Game2, a battleMode outside 1 to 3 leaves label
        // 11 unchanged.
        if (this.input instanceof Game2) {
            if (battleMode == 1 || battleMode == 3) {
                this.ui.currentPage.getNodeInfo(11).getLabel().displayText = "" + price;
            } else if (battleMode == 2) {
                if (currency == 0) {
                    // The result is truncated, so a price of 5 shows as 7.
                    this.ui.currentPage.getNodeInfo(11).getLabel().displayText = "" + (price * 3 / 2);
                } else {
                    this.ui.currentPage.getNodeInfo(11).getLabel().displayText = "" + price;
                }
            }
        } else {
            this.ui.currentPage.getNodeInfo(11).getLabel().displayText = "" + (price << 1);
        }
        // Currencies other than 0 and 1 keep whatever sprite label 12 already had. Label 12 must
        // already hold an indicator, or this throws NullPointerException.
        if (currency == 0) {
            this.ui.currentPage.getNodeInfo(12).getLabel().inactiveIcon.setSpriteId(84);
        } else if (currency == 1) {
            this.ui.currentPage.getNodeInfo(12).getLabel().inactiveIcon.setSpriteId(83);
        }
    }

    public void showMenu(int menuType, int itemCount, String[] entries, String caption) {
        int index = 0;
        hideWorldButtons();
        this.petIndex = 0;
        // menuType indexes menuPages, so it must lie within that array's bounds.
        this.ui.openPage(this.menuPages[menuType], 257, this);
        ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.itemCount = itemCount;
        if (menuType == 0) {
            for (int i = 0; i < entries.length; i++) {
                this.ui.currentPage.getNodeInfo(i + 12).getLabel().displayText = entries[i];
            }
        } else if (menuType == 1) {
            this.ui.currentPage.getNodeInfo(5).getLabel().displayText = caption;
            while (index < entries.length) {
                // Menu 1 puts its entries on every fourth id starting at 9, so entry 2 lands on id
                // 17.
                this.ui.currentPage.getNodeInfo((index << 2) + 9).getLabel().displayText = entries[index];
                index++;
            }
        } else if (menuType == 2) {
            this.ui.currentPage.getNodeInfo(10).setVisible(false);
            this.ui.currentPage.getNodeInfo(8).getLabel().displayText = "Game";
            this.ui.currentPage.getNodeInfo(9).getLabel().displayText = "OK";
            while (index < entries.length) {
                this.ui.currentPage.getNodeInfo(index + 5).getLabel().displayText = entries[index];
                index++;
            }
        }
    }

    public void setTarget(PurchaseScene scene) {
        // The old target is dropped before the new one is stored. Setting dirty asks for the
        // display to be rebuilt.
        if (this.input != null) {
            this.input = null;
        }
        this.input = scene;
        this.petBag = Party.getInstance();
        this.dirty = true;
    }

    public void showPetInfo(BattleCreature pet) {
        this.ui.currentPage.getNodeInfo(12).getLabel().displayText = PurchaseScene.getMessage(pet.speciesData((byte) 0));
        this.ui.currentPage.getNodeInfo(13).getLabel().displayText = new StringBuffer("lv").append(pet.getLevel()).toString();
        this.ui.currentPage.getNodeInfo(17).getLabel().inactiveIcon.setSpriteId(pet.speciesData((byte) 1) + 94);
    }

    public void showSkillSlots(BattleCreature pet, int index) {
        for (int i = 0; i < 6; i++) {
            if (this.ui.currentPage.getNodeInfo(i + 26).getLabel().inactiveIcon == null) {
                this.ui.currentPage.getNodeInfo(i + 26).getLabel().inactiveIcon = new Indicator();
                this.ui.currentPage.getNodeInfo(i + 26).getLabel().inactiveIcon.mode = 2;
                this.ui.currentPage.getNodeInfo(i + 26).getLabel().inactiveIcon.setSpriteId(0);
                this.ui.currentPage.getNodeInfo(i + 26).getLabel().inactiveIcon.init(325, false, (byte) 0);
            }
            if (this.ui.currentPage.getNodeInfo(i + 43).getLabel().inactiveIcon == null) {
                this.ui.currentPage.getNodeInfo(i + 43).getLabel().inactiveIcon = new Indicator();
                this.ui.currentPage.getNodeInfo(i + 43).getLabel().inactiveIcon.mode = 2;
                this.ui.currentPage.getNodeInfo(i + 43).getLabel().inactiveIcon.setSpriteId(145);
                this.ui.currentPage.getNodeInfo(i + 43).getLabel().inactiveIcon.init(257, false, (byte) 0);
            }
            this.ui.currentPage.getNodeInfo(i + 43).getLabel().inactiveIcon.setSpriteId(145);
            this.ui.currentPage.getNodeInfo(i + 26).getLabel().inactiveIcon.setSpriteId(0);
        }
        // filledSlots is never reset in this method. It starts from its value at the previous
        // call, so repeated calls keep advancing and can reach ids beyond the six slots prepared
        // above.
        for (int i = 0; i < 3; i++) {
            // Each of the three link positions can fill one active slot and one passive slot. A
            // link of -1, or a state of 0 or less, is skipped and does not use up a display slot.
            if (pet.linkedSlots[0][i] != -1 && pet.skillState[pet.linkedSlots[0][i]][0] > 0) {
                this.ui.currentPage.getNodeInfo(this.filledSlots + 43).getLabel().inactiveIcon.setSpriteId(pet.skillState[pet.linkedSlots[0][i]][0] + 134);
                this.ui.currentPage.getNodeInfo(this.filledSlots + 26).getLabel().inactiveIcon.setSpriteId(pet.linkedSlots[0][i] + 12);
                this.filledSlots++;
            }
            if (pet.linkedSlots[1][i] != -1 && pet.passiveState[pet.linkedSlots[1][i]][0] > 0) {
                this.ui.currentPage.getNodeInfo(this.filledSlots + 43).getLabel().inactiveIcon.setSpriteId(pet.passiveState[pet.linkedSlots[1][i]][0] + 134);
                this.ui.currentPage.getNodeInfo(this.filledSlots + 26).getLabel().inactiveIcon.setSpriteId(pet.linkedSlots[1][i] + 1);
                this.filledSlots++;
            }
        }
    }

    public void showItemInfo(BattleCreature pet, int itemIndex, int option) {
        this.ui.currentPage.getNodeInfo(53).getLabel().displayText = PurchaseScene.getMessage(GameData.tables[1][itemIndex][2]);
    }

    public void openBattleScreen(BattleCreature master, BattleCreature enemy) {
        this.ui.openPage("/data/ui/battle.ui", 257, this);
        this.action = 0;
        this.kind = 0;
        stepSliderWithIndex(master, false, 11);
        stepSlider(enemy, false);
        setMaxRates();
        this.ui.currentPage.getNodeInfo(60).setVisible(false);
        this.ui.currentPage.getNodeInfo(61).setVisible(false);
        this.ui.removePage("/data/ui/world.ui");
    }

    public void showPercentBars(BattleCreature master, BattleCreature enemy, BattleCreature other, int currentAmount, int totalAmount) {
        Label label;
        StringBuffer buffer;
        int bonus;
        if (master.typeAdvantage(enemy) == 0) {
            if (other.getStage() == 0) {
                // Integer division runs first, so the step is 200 / totalAmount truncated, then
                // scaled by currentAmount. With totalAmount 3 and currentAmount 2, the step is 66
                // and bonus is 132; a totalAmount of 0 throws ArithmeticException, and a
                // totalAmount above 200 makes the step 0.
                bonus = ((200 / totalAmount) * currentAmount);
                // The cap to 200 applies only when bonus equals totalAmount itself, so truncation
                // can leave the full-amount result short of 200. With totalAmount 3 and
                // currentAmount 3, bonus is 198 and is left as is.
                if (bonus == totalAmount && bonus != 200) {
                    bonus = 200;
                }
                label = this.ui.currentPage.getNodeInfo(59).getLabel();
                buffer = new StringBuffer();
                // The shown label is 100 plus the bonus, so the range runs from 100% up to at most
                // 300%.
                bonus += 100;
                label.displayText = buffer.append("" + bonus).append("%").toString();
            } else if (other.getStage() == 1) {
                // Same truncating pattern as the bonus, with a ceiling of 40. With totalAmount 3
                // and currentAmount 2, the step is 13, the reduction is 26 and the label reads
                // 74%.
                int reduction = ((40 / totalAmount) * currentAmount);
                if (reduction == totalAmount && reduction != 40) {
                    reduction = 40;
                }
                this.ui.currentPage.getNodeInfo(58).getLabel().displayText = "" + (100 - reduction) + "%";
            }
        } else if (master.typeAdvantage(enemy) != 1) {
            this.ui.currentPage.getNodeInfo(59).getLabel().displayText = "100%";
            this.ui.currentPage.getNodeInfo(58).getLabel().displayText = "100%";
        } else if (other.getStage() == 0) {
            int reduction = ((40 / totalAmount) * currentAmount);
            if (reduction == totalAmount && reduction != 40) {
                reduction = 40;
            }
            this.ui.currentPage.getNodeInfo(59).getLabel().displayText = "" + (100 - reduction) + "%";
        } else if (other.getStage() == 1) {
            bonus = ((200 / totalAmount) * currentAmount);
            if (bonus == totalAmount && bonus != 200) {
                bonus = 200;
            }
            label = this.ui.currentPage.getNodeInfo(58).getLabel();
            buffer = new StringBuffer();
            bonus += 100;
            label.displayText = buffer.append("" + bonus).append("%").toString();
        }
    }

    public void setTitle(String title) {
        this.ui.currentPage.getNodeInfo(2).getLabel().displayText = title;
    }

    public void showOpenBox(String name, int id) {
        this.ui.openPage("/data/ui/openbox.ui", 257, this);
        setTitle2(new StringBuffer().append(name).append(" x ").append(id).toString());
    }

    public void setLabels(String title, String okText) {
        this.ui.currentPage.getNodeInfo(6).getLabel().displayText = okText;
        this.ui.currentPage.getNodeInfo(7).getLabel().displayText = title;
    }

    public void showDialog(String speaker, String text, int dialogType, int dialogIndex) {
        this.ui.openPage("/data/ui/dialog.ui", 257, this);
        RandomSource.layoutText(text, PurchaseScene.getSmallFontHeight(), this.ui.currentPage.getNodeInfo(14).getWidth(), PurchaseScene.getSmallFont(), true, (byte) -1, ScenePool.getInstance((byte) -1));
        RandomSource.setMaxHeight(this.ui.currentPage.getNodeInfo(14).getHeight());
        this.ui.currentPage.getNodeInfo(14).getLabel().displayText = RandomSource.getLine(1);
        Game.dialogType = (byte) dialogType;
        Game.dialogIndex = (byte) dialogIndex;
        this.ui.currentPage.getNodeInfo(8).setVisible(false);
        this.ui.currentPage.getNodeInfo(11).setVisible(false);
        this.ui.currentPage.getNodeInfo(12).setVisible(true);
        this.ui.currentPage.getNodeInfo(13).setVisible(true);

        // A dialogType of -1 hides both text labels, 12 and 13; the switch below then does nothing
        // for it.
        if (dialogType == -1) {
            this.ui.currentPage.getNodeInfo(12).setVisible(false);
            this.ui.currentPage.getNodeInfo(13).setVisible(false);
        }
        switch (dialogType) {
            case 0:
                if (dialogIndex != -1) {
                    if (this.ui.currentPage.getNodeInfo(11).getLabel().inactiveIcon == null) {
                        this.ui.currentPage.getNodeInfo(11).getLabel().inactiveIcon = new Indicator();
                        this.ui.currentPage.getNodeInfo(11).getLabel().inactiveIcon.mode = 3;
                        this.ui.currentPage.getNodeInfo(11).getLabel().inactiveIcon.setSpriteId(0);
                        this.ui.currentPage.getNodeInfo(11).getLabel().inactiveIcon.init(323, false, (byte) -2);
                    }
                    this.ui.currentPage.getNodeInfo(11).setVisible(true);
                    // The frame is dialogIndex*2+dialogType, so index 3 of type 1 uses frame 7.
                    this.ui.currentPage.getNodeInfo(11).getLabel().inactiveIcon.setSpriteFrame((byte) ((dialogIndex << 1) + dialogType), (byte) -2);
                }
                this.ui.currentPage.getNodeInfo(13).setVisible(false);
                this.ui.currentPage.getNodeInfo(12).getLabel().displayText = speaker;
                return;
            case 1:
                if (dialogIndex != -1) {
                    if (this.ui.currentPage.getNodeInfo(8).getLabel().inactiveIcon == null) {
                        this.ui.currentPage.getNodeInfo(8).getLabel().inactiveIcon = new Indicator();
                        this.ui.currentPage.getNodeInfo(8).getLabel().inactiveIcon.mode = 3;
                        this.ui.currentPage.getNodeInfo(8).getLabel().inactiveIcon.setSpriteId(0);
                        this.ui.currentPage.getNodeInfo(8).getLabel().inactiveIcon.init(323, false, (byte) -2);
                    }
                    this.ui.currentPage.getNodeInfo(8).setVisible(true);
                    this.ui.currentPage.getNodeInfo(8).getLabel().inactiveIcon.setSpriteFrame((byte) ((dialogIndex << 1) + dialogType), (byte) -2);
                }
                this.ui.currentPage.getNodeInfo(12).setVisible(false);
                this.ui.currentPage.getNodeInfo(13).getLabel().displayText = speaker;
                return;
            default:
                return;
        }
    }

    public void refreshList(boolean clampSelection) {
        int i = 0;
        // The list scrolls only when there are more than five items, because five rows are shown.
        if (this.petBag.entries.size() > 5) {
            ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.setOrientation(1);
        } else {
            ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.setOrientation(0);
        }
        ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.itemCount = this.petBag.entries.size();
        this.scrollOffset = ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.firstIndex;
        this.selectedIndex = ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.focusIndex;
        int index;
        if (clampSelection) {
            // When clamping, an empty list sets the selection to -1.
            if (this.selectedIndex >= this.petBag.entries.size()) {
                this.selectedIndex = this.petBag.entries.size() - 1;
                ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.focusIndex = this.selectedIndex;
            }
            if (this.scrollOffset > 0) {
                index = this.selectedIndex - this.scrollOffset;
                // Once the selection is within four rows of the top, the view scrolls up by one
                // row. This keeps the view filled after items are removed.
                if (index < 4) {
                    this.scrollOffset--;
                    ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.firstIndex = this.scrollOffset;
                }
            }
        }
        while (i < 5) {
            if (this.scrollOffset + i < this.petBag.entries.size()) {
                // The first element of each visible entry is its row index into
                // GameData.tables[4].
                index = ((int[]) this.petBag.entries.elementAt(this.scrollOffset + i))[0];
                if (this.ui.currentPage.getNodeInfo(i + 51).getLabel().inactiveIcon == null) {
                    this.ui.currentPage.getNodeInfo(i + 51).getLabel().inactiveIcon = new Indicator();
                    this.ui.currentPage.getNodeInfo(i + 51).getLabel().inactiveIcon.setSpriteId(0);
                    this.ui.currentPage.getNodeInfo(i + 51).getLabel().inactiveIcon.mode = 2;
                    this.ui.currentPage.getNodeInfo(i + 51).getLabel().inactiveIcon.init(258, false, (byte) -1);
                }
                this.ui.currentPage.getNodeInfo(i + 51).getLabel().inactiveIcon.setSpriteId(GameData.tables[4][index][1]);
                this.ui.currentPage.getNodeInfo((i * 5) + 14).getLabel().displayText = PurchaseScene.getMessage(GameData.tables[4][index][0]);
                // The value shown is half of column 3, truncated.
                this.ui.currentPage.getNodeInfo((i * 5) + 15).getLabel().displayText = "" + (GameData.tables[4][index][3] / 2);
                if (GameData.tables[4][index][4] == 0) {
                    this.ui.currentPage.getNodeInfo(i + 45).getLabel().inactiveIcon.setSpriteId(84);
                } else if (GameData.tables[4][index][4] == 1) {
                    this.ui.currentPage.getNodeInfo(i + 45).getLabel().inactiveIcon.setSpriteId(83);
                } else if (GameData.tables[4][index][4] == 2) {
                    this.ui.currentPage.getNodeInfo(i + 45).getLabel().inactiveIcon.setSpriteId(74);
                }
            } else {
                if (this.ui.currentPage.getNodeInfo(i + 51).getLabel().inactiveIcon != null) {
                    this.ui.currentPage.getNodeInfo(i + 51).getLabel().inactiveIcon.dispose();
                }
                this.ui.currentPage.getNodeInfo((i * 5) + 14).getLabel().displayText = "";
                this.ui.currentPage.getNodeInfo((i * 5) + 15).getLabel().displayText = "";
                // Empty rows get sprite 86 and blank text, so a stale entry does not stay on
                // screen.
                this.ui.currentPage.getNodeInfo(i + 45).getLabel().inactiveIcon.setSpriteId(86);
            }
            i++;
        }
        if (this.petBag.entries.size() > 0) {
            // This reads the entry at selectedIndex, so that index must be inside the list even
            // when clamping was off.
            this.ui.currentPage.getNodeInfo(56).getLabel().displayText = PurchaseScene.getMessage(GameData.tables[4][((int[]) this.petBag.entries.elementAt(this.selectedIndex))[0]][2]);
        } else {
            this.ui.currentPage.getNodeInfo(56).getLabel().displayText = "";
        }
        if (this.petBag.entries.size() > 0) {
            this.ui.currentPage.getNodeInfo(43).getLabel().displayText = "" + this.petBag.getMood();
            this.ui.currentPage.getNodeInfo(44).getLabel().displayText = "" + this.petBag.getStamina();
            // The marker position is scaled to a 124-pixel track starting at y 92. With 10 items
            // and the selection at 5, top is 154.
            this.ui.currentPage.getNodeInfo(38).setTop((this.selectedIndex * 124) / this.petBag.entries.size() + 92, this.ui.currentPage.getRoot());
        }
    }

    public void setFlag(boolean paused, int buttonId) {
        this.input.paused = paused;
        this.buttonIds[3] = buttonId;
    }

    public void setPendingRecord(int[] record) {
        // The list is left holding only the new record.
        if (this.pendingList2 == null) {
            this.pendingList2 = new Vector<>();
        } else {
            this.pendingList2.removeAllElements();
        }
        this.pendingList2.addElement(record);
    }

    public void selectPetIndex(int[] outcomes, int[] inputs) {
        if (outcomes[0] >= 0) {
            this.petIndex = outcomes[0];
        }
        // A second-array value of -1 at index 1, or anything but -1 at index 3, means no new pet
        // index. In that case the value from outcomes, if any, stands.
        if (inputs[3] != -1 || inputs[1] == -1) {
            return;
        }
        this.petIndex = inputs[1];
    }

    @Override
    public void onMenuEvent(int[] path, int[] outcomes, int[] inputs) {
        // The outcome and button arrays are stored by reference, not copied, before dispatch.
        this.lastOutcomes = outcomes;
        this.buttonIds = inputs;

        // Pass the input on to the handler of the current scene's kind
        if (this.input instanceof Game2) {
            int kind = this.input.kind;
            if (kind == 20) {
                // This assignment is overwritten at once by the next line, so only inputs[1] takes
                // effect.
                this.subMenu = outcomes[1];
                this.subMenu = inputs[1];
                return;
            } else if (33 == kind) {
                this.subMenu = inputs[1];
                return;
            } else if (1 == kind) {
                selectPetIndex(outcomes, inputs);
                return;
            } else if (13 == kind) {
                // Stage 0 selects a pet index; any other stage selects a sub-menu, using the same
                // rules as selectPetIndex.
                if (this.stage == 0) {
                    if (outcomes[0] >= 0) {
                        this.petIndex = outcomes[0];
                    }
                    if (inputs[3] != -1 || inputs[1] == -1) {
                        return;
                    }
                    this.petIndex = inputs[1];
                    return;
                }
                if (outcomes[0] >= 0) {
                    this.subMenu = outcomes[0];
                }
                if (inputs[3] != -1 || inputs[1] == -1) {
                    return;
                }
                this.subMenu = inputs[1];
                return;
            } else if (27 == kind) {
                this.actionCode = outcomes[0];
                return;
            } else if (21 == kind) {
                this.petIndex = inputs[1];
                // The ball quantity is shown only for a real selection, that is, when inputs[3] is -1.
                if (this.petIndex != -1 && inputs[3] == -1) {
                    showBallQuantity();
                    return;
                }
                return;
            } else if (7 == kind) {
                handleSelection(outcomes, inputs);
                return;
            } else if (6 == kind) {
                applySelection(outcomes, inputs);
                return;
            } else if (2 == kind || 32 == kind || 26 == kind) {
                handleDrag(outcomes, inputs);
                return;
            } else if (3 == kind) {
                handleTap(outcomes, inputs);
                return;
            } else if (24 == kind) {
                selectRide(outcomes, inputs);
                return;
            } else if (25 == kind) {
                selectOfferedSkill(outcomes, inputs);
                return;
            } else if (28 == kind) {
                selectRoute(outcomes, inputs);
                return;
            } else if (9 == kind) {
                selectRecordTab(outcomes, inputs);
                return;
            } else if (8 == kind) {
                selectBagEntry(outcomes, inputs);
                return;
            } else if (5 == kind) {
                selectTaskOption(outcomes, inputs);
                return;
            } else if (10 == kind) {
                selectTaskEntry(outcomes, inputs);
                return;
            } else if (11 == kind) {
                selectHandbookEntry(outcomes, inputs);
                return;
            } else if (12 == kind) {
                selectBadge(outcomes, inputs);
                return;
            } else if (14 == kind) {
                selectBodyShopTab(outcomes, inputs);
                return;
            } else if (15 == kind) {
                selectBankEntry(outcomes, inputs);
                return;
            } else if (16 == kind) {
                selectPetIndex(outcomes, inputs);
                return;
            } else if (17 == kind || 18 == kind || 19 == kind) {
                handleTargetChoice(outcomes, inputs);
                return;
            } else {
                return;
            }
        } else if (this.input instanceof BattleState) {
            int kind = this.input.kind;
            if (kind == 3) {
                selectBattleSkill(outcomes, inputs);
                return;
            } else if (kind == 4) {
                selectBattleItem(outcomes, inputs);
                return;
            } else if (kind == 5) {
                handleSelection(outcomes, inputs);
                return;
            } else if (kind == 21) {
                selectPetBall(outcomes, inputs);
                return;
            } else if (kind == 20) {
                selectCommand(outcomes, inputs);
                return;
            } else if (kind == 16) {
                selectItemTarget(outcomes, inputs);
                return;
            } else if (kind == 11) {
                handleDrag(outcomes, inputs);
                return;
            } else if (kind == 23) {
                selectLearnedSkill(outcomes, inputs);
                return;
            } else {
                return;
            }
        } else {
            return;
        }
    }

    // The touch handlers below take the arrays transform receives: outcomes[0] is the list focus
    // and outcomes[1] the tab focus after a key step; a tap that only moves the focus arrives with
    // inputs[3] == -1 and the tapped row in inputs[1]. Each sets the field its page's key handler
    // reads and redraws what that handler redraws after a step.

    // Kind 24, ride.ui (handleRide): the tab row picks the ride.
    public void selectRide(int[] outcomes, int[] inputs) {
        if (isTipVisible()) {
            return;
        }
        if (outcomes[1] >= 0) {
            petIndex = outcomes[1];
        } else if (inputs[3] == -1 && inputs[1] != -1) {
            petIndex = inputs[1];
        }
        refreshRideSlots();
    }

    // Kind 25, choiceskill.ui of the raise-5-levels flow (updateSaveGame stage 3).
    public void selectOfferedSkill(int[] outcomes, int[] inputs) {
        if (stage == 3 && outcomes[0] >= 0) {
            refreshLearnableList();
        }
    }

    // Kind 28, wharf1.ui / wharf2.ui route list (handleWharf reads subMenu).
    public void selectRoute(int[] outcomes, int[] inputs) {
        if (isTipVisible()) {
            return;
        }
        if (outcomes[0] >= 0) {
            subMenu = outcomes[0];
        }
        if (inputs[3] == -1 && inputs[1] != -1) {
            subMenu = inputs[1];
        }
    }

    // Kind 9, record.ui: tab 0 leads to the handbook, tab 1 to the badges (handleRecordInput).
    public void selectRecordTab(int[] outcomes, int[] inputs) {
        if (stage != 0) {
            return;
        }
        if (outcomes[1] >= 0) {
            subMenu = outcomes[1];
        }
        if (inputs[3] == -1 && inputs[1] != -1) {
            subMenu = inputs[1];
        }
    }

    // Kind 8, bag.ui (handleBagInput): the tab strip picks petIndex, the tab's list its entry.
    public void selectBagEntry(int[] outcomes, int[] inputs) {
        if (outcomes[1] >= 0) {
            petIndex = outcomes[1];
        } else if (outcomes[0] >= 0 && stage == 0) {
            updateMenuForMode(petIndex);
        }
    }

    // Kind 5, taskOption.ui: the option that pickTaskOption and searchTask return.
    public void selectTaskOption(int[] outcomes, int[] inputs) {
        if (outcomes[0] >= 0) {
            selectedTask = outcomes[0];
        }
        if (inputs[3] == -1 && inputs[1] != -1) {
            selectedTask = inputs[1];
        }
    }

    // Kind 10, task.ui (handleTaskInput): the tabs pick main or side tasks, the list a task.
    public void selectTaskEntry(int[] outcomes, int[] inputs) {
        if (outcomes[1] >= 0 && outcomes[1] != petIndex) {
            petIndex = outcomes[1];
            refreshPage(petIndex + 1);
        }
        if (outcomes[0] >= 0) {
            refreshTaskList();
        }
    }

    // Kind 11, petmap.ui (handleMenuInput): the tabs pick the group, the list a species.
    public void selectHandbookEntry(int[] outcomes, int[] inputs) {
        if (outcomes[1] >= 0 && outcomes[1] != petIndex) {
            petIndex = outcomes[1];
            resetListScroll();
        }
        if (outcomes[0] >= 0 || outcomes[1] >= 0) {
            refreshPetMap();
        }
    }

    // Kind 12, badge.ui (handleBadgeInput): the focused badge.
    public void selectBadge(int[] outcomes, int[] inputs) {
        if (outcomes[0] >= 0) {
            petIndex = outcomes[0];
        } else if (outcomes[1] >= 0) {
            petIndex = outcomes[1];
        }
        refreshBadge();
    }

    // Kind 14, bodyShop.ui (updateBodyShop reads subMenu).
    public void selectBodyShopTab(int[] outcomes, int[] inputs) {
        if (outcomes[0] >= 0 && stage == 0 && input.getCurrentState() == 0) {
            subMenu = outcomes[0];
            onOptionConfirmed();
        }
    }

    // Kind 15, petstate.ui as the pet bank (handlePetStateInput); petIndex keeps the bank action.
    public void selectBankEntry(int[] outcomes, int[] inputs) {
        if (stage == 0 && outcomes[0] >= 0) {
            refreshPetBank();
        }
    }

    // Kinds 17-19, petstate.ui as the target of a bag item (handlePetSelect, handlePetUse).
    public void handleTargetChoice(int[] outcomes, int[] inputs) {
        if (stage != 0) {
            return;
        }
        if (inputs[3] == -1 && inputs[1] != -1) {
            petIndex = inputs[1];
            selectTarget(petIndex);
        }
        if (outcomes[0] >= 0) {
            petIndex = outcomes[0];
            selectTarget(petIndex);
        }
    }

    // Battle kind 3, battleSkill.ui: the focused skill slot.
    public void selectBattleSkill(int[] outcomes, int[] inputs) {
        if (outcomes[0] >= 0) {
            ((BattleState) input).slot = outcomes[0];
        }
        if (inputs[3] == -1 && inputs[1] != -1) {
            ((BattleState) input).slot = inputs[1];
        }
    }

    // Battle kind 4, choice.ui of battle items (handleBattleItem reads selectedIndex).
    public void selectBattleItem(int[] outcomes, int[] inputs) {
        if (stage == 0 && outcomes[0] >= 0) {
            refreshRareList();
        }
    }

    // Battle kind 21, choice.ui of pet balls (handlePetBall reads petIndex).
    public void selectPetBall(int[] outcomes, int[] inputs) {
        if (stage != 0 || isTipVisible()) {
            return;
        }
        if (outcomes[0] >= 0) {
            petIndex = outcomes[0];
        } else if (inputs[3] == -1 && inputs[1] != -1) {
            petIndex = inputs[1];
        }
        showBallQuantity();
    }

    // Battle kind 20, battle.ui command list (executeBattleAction reads action).
    public void selectCommand(int[] outcomes, int[] inputs) {
        if (stage != 0 || isTipVisible()) {
            return;
        }
        if (outcomes[0] >= 0) {
            action = outcomes[0];
        }
        if (inputs[3] == -1 && inputs[1] != -1) {
            action = inputs[1];
        }
    }

    // Battle kind 16, petstate.ui as the target of a battle item (handleItemAction reads subMenu).
    public void selectItemTarget(int[] outcomes, int[] inputs) {
        if (stage != 0) {
            return;
        }
        if (inputs[3] == -1 && inputs[1] != -1) {
            subMenu = inputs[1];
            selectTarget(subMenu);
        }
        if (outcomes[0] >= 0) {
            subMenu = outcomes[0];
            selectTarget(subMenu);
        }
    }

    // Battle kind 23, choiceskill.ui after a level-up (updateLearnSkill).
    public void selectLearnedSkill(int[] outcomes, int[] inputs) {
        if (stage == 0 && outcomes[0] >= 0) {
            refreshLearnableList();
        }
    }

    // battleSkill.ui rows 18-22: the names of the pet's skills.
    public void refreshSkillList(BattleCreature pet) {
        for (int i = 0; i < 5; i++) {
            if (i < pet.getSkillCount()) {
                ui.currentPage.getNodeInfo(i + 18).getLabel().displayText = PurchaseScene.getMessage(GameData.tables[1][pet.getSlotId(i)][0]);
            } else {
                ui.currentPage.getNodeInfo(i + 18).getLabel().displayText = "";
            }
        }
        ((Panel) ui.currentPage.getNodeInfo(0)).verticalScroller.focusIndex = 0;
    }

    public void showTaskOptions(int[] types, int[] ids, String[] names, String[] captions) {
        this.petIndex = 0;
        this.ui.openPage("/data/ui/taskOption.ui", 257, this);
        for (int i = 0; i < captions.length; i++) {
            this.ui.currentPage.getNodeInfo(i + 17).getLabel().displayText = captions[i];
        }
        for (int i = 0; i < types.length; i++) {
            if (this.ui.currentPage.getNodeInfo((i << 1) + 13).getLabel().inactiveIcon == null) {
                this.ui.currentPage.getNodeInfo((i << 1) + 13).getLabel().inactiveIcon = new Indicator();
                this.ui.currentPage.getNodeInfo((i << 1) + 13).getLabel().inactiveIcon.mode = 2;
                // The sprite mode depends on the entry type: types 3 and 4 are set up with sprite
                // -1 and init 257, all others with 0 and 258. The setup happens only when the
                // label has no indicator yet.
                if (types[i] < 3 || types[i] >= 5) {
                    this.ui.currentPage.getNodeInfo((i << 1) + 13).getLabel().inactiveIcon.setSpriteId(0);
                    this.ui.currentPage.getNodeInfo((i << 1) + 13).getLabel().inactiveIcon.init(258, false, (byte) 0);
                } else {
                    this.ui.currentPage.getNodeInfo((i << 1) + 13).getLabel().inactiveIcon.setSpriteId(-1);
                    this.ui.currentPage.getNodeInfo((i << 1) + 13).getLabel().inactiveIcon.init(257, false, (byte) 0);
                }
            }
            switch (types[i]) {
                case 0:
                    this.ui.currentPage.getNodeInfo((i << 1) + 13).getLabel().inactiveIcon.setSpriteId(GameData.tables[4][ids[i]][1]);
                    this.ui.currentPage.getNodeInfo((i << 1) + 14).getLabel().displayText = names[i];
                    break;
                case 1:
                    this.ui.currentPage.getNodeInfo((i << 1) + 13).getLabel().inactiveIcon.setSpriteId(GameData.tables[3][ids[i]][1]);
                    this.ui.currentPage.getNodeInfo((i << 1) + 14).getLabel().displayText = names[i];
                    break;
                case 2:
                    this.ui.currentPage.getNodeInfo((i << 1) + 13).getLabel().inactiveIcon.setSpriteId(GameData.tables[5][ids[i]][1]);
                    this.ui.currentPage.getNodeInfo((i << 1) + 14).getLabel().displayText = names[i];
                    break;
                case 3:
                    this.ui.currentPage.getNodeInfo((i << 1) + 13).getLabel().inactiveIcon.setSpriteId(84);
                    this.ui.currentPage.getNodeInfo((i << 1) + 14).getLabel().displayText = names[i];
                    break;
                case 4:
                    this.ui.currentPage.getNodeInfo((i << 1) + 13).getLabel().inactiveIcon.setSpriteId(83);
                    this.ui.currentPage.getNodeInfo((i << 1) + 14).getLabel().displayText = names[i];
                    break;
                // Type 6 always writes to label 19 rather than to the row for index i. Any type
                // without a case leaves its row untouched.
                case 6:
                    this.ui.currentPage.getNodeInfo(19).getLabel().displayText = new StringBuffer("#2").append(PurchaseScene.getMessage(GameData.lookup((byte) 0, (short) ids[i], (byte) 0))).append(" #0").append(names[i]).toString();
                    break;
            }
        }
    }

    public void showPetList(BattleCreature[] pets, int selected) {
        this.ui.openPage("/data/ui/petstate.ui", 257, this);
        selectTarget(selected);
        this.stage = 0;
        if (this.input instanceof Game2) {
            // A Game2 always fills six rows, so pets needs at least six entries. Empty rows show
            // #P0.
            for (int i = 0; i < 6; i++) {
                if (pets[i] != null) {
                    this.ui.currentPage.getNodeInfo((i * 6) + 16).getLabel().displayText = "" + ("#P" + pets[i].hpPercent());
                    this.ui.currentPage.getNodeInfo((i * 6) + 17).getLabel().displayText = "#P" + pets[i].expPercent();
                } else {
                    this.ui.currentPage.getNodeInfo((i * 6) + 16).getLabel().displayText = "" + "#P0".toString();
                    this.ui.currentPage.getNodeInfo((i * 6) + 17).getLabel().displayText = "#P0";
                }
            }
            if (this.input.subKind == 16) {
                this.ui.currentPage.getNodeInfo(64).getLabel().displayText = "Deposite";
            }
            this.ui.currentPage.getNodeInfo(75).setVisible(false);
            this.ui.currentPage.getNodeInfo(76).setVisible(false);
        } else if (this.input instanceof BattleState) {
            for (int i = 0; i < 6; i++) {
                // In battle, pets are looked up through partyOrder, and rows beyond partyOrder's
                // length show #P0.
                if (i >= ((BattleState) this.input).partyOrder.length || pets[((BattleState) this.input).partyOrder[i]] == null) {
                    this.ui.currentPage.getNodeInfo((i * 6) + 16).getLabel().displayText = "" + "#P0";
                    this.ui.currentPage.getNodeInfo((i * 6) + 17).getLabel().displayText = "#P0";
                } else {
                    this.ui.currentPage.getNodeInfo((i * 6) + 16).getLabel().displayText = "" + ("#P" + pets[((BattleState) this.input).partyOrder[i]].hpPercent());
                    this.ui.currentPage.getNodeInfo((i * 6) + 17).getLabel().displayText = "#P" + pets[((BattleState) this.input).partyOrder[i]].expPercent();
                }
            }
            this.ui.currentPage.getNodeInfo(63).setVisible(false);
            this.ui.currentPage.getNodeInfo(64).setVisible(false);
            if (this.input.subKind == 4) {
                this.ui.currentPage.getNodeInfo(75).getLabel().displayText = "Use";
            } else if (this.input.kind == 5) {
                this.ui.currentPage.getNodeInfo(75).getLabel().displayText = "Battle";
            }
        }
        ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.itemCount = this.petBag.unitCount;
        ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.visibleCount = this.petBag.unitCount;
        ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.focusIndex = selected;
        this.dirty = true;
    }


	/** Steps the bar value toward its target and refreshes the labels; returns true once it is reached. */
	public boolean stepSlider(BattleCreature pet, boolean up) {
		// Each call moves the value in one of two phases. While sliderDelay is below 4 after
		// incrementing, it only redraws the percentage labels and returns. After that, the value
		// is actually moved.
		boolean done = false;
		int step;
		// The step is computed only while sliderStep is 0, and sliderStep keeps it across calls, so
		// the value moves by a constant amount each frame. For example, a barrier of 30 with a
		// target of 140 gives 110 / 11 = 10. The step is then 10, and the bar reaches the target
		// about eleven calls after the delay.
		if (sliderStep == 0) {
			step = Math.abs(pet.getBarrier() - pet.getAltFrame((byte) 1)) / 11;
			// A gap smaller than 22 would give 0 or 1. Forcing at least 1 ensures the value always
			// moves and the loop ends.
			if (step <= 1) {
				step = 1;
			}
		} else {
			step = 0;
		}
		int current = pet.getBarrier();
		short max = pet.getAltFrame((byte) 1);
		// sliderDelay counts calls and is cleared only when the target is reached. So the first three
		// calls of each run are only a delay that shows the old percentages.
		if (current != max) {
			sliderDelay++;
			if (sliderDelay < 4) {
				if (up) {
					ui.currentPage.getNodeInfo(56).getLabel().displayText = (new StringBuffer("#P").append(pet
							.hpPercent()))
							.toString();
					ui.currentPage.getNodeInfo(14).getLabel().displayText = (new StringBuffer("#P").append(pet
							.barrierPercent()))
							.toString();
				} else {
					ui.currentPage.getNodeInfo(56).getLabel().displayText = (new StringBuffer("#P").append(pet
							.barrierPercent()))
							.toString();
					ui.currentPage.getNodeInfo(14).getLabel().displayText = (new StringBuffer("#P").append(pet
							.hpPercent()))
							.toString();
				}
				return done;
			}
		}
		// step is nonzero only on the first call of a run. This addition fixes sliderStep at that
		// step size rather than growing it.
		sliderStep += step;
		int target;
		if (up) {
			target = current + sliderStep;
			// The value is clamped to the target so it stops exactly on max. The equality check at
			// the end relies on this.
			if (target >= max) {
				target = max;
			}
			pet.setBarrier(target);
			ui.currentPage.getNodeInfo(42).getLabel().displayText = (new StringBuffer("#P").append(pet
					.hpPercent()))
					.toString();
			ui.currentPage.getNodeInfo(14).getLabel().displayText = (new StringBuffer("#P").append(pet
					.barrierPercent()))
					.toString();
			ui.currentPage.getNodeInfo(56).getLabel().displayText = (new StringBuffer("#P").append(pet
					.barrierPercent()))
					.toString();
		} else {
			target = current - sliderStep;
			if (target <= max) {
				target = max;
			}
			pet.setBarrier(target);
			ui.currentPage.getNodeInfo(42).getLabel().displayText = (new StringBuffer("#P").append(pet
					.barrierPercent()))
					.toString();
			ui.currentPage.getNodeInfo(14).getLabel().displayText = (new StringBuffer("#P").append(pet
					.hpPercent()))
					.toString();
			ui.currentPage.getNodeInfo(56).getLabel().displayText = (new StringBuffer("#P").append(pet
					.hpPercent()))
					.toString();
		}
		ui.currentPage.getNodeInfo(39).getLabel().displayText = (new StringBuffer())
				.append(pet.getBarrier())
				.append("/")
				.append(pet.getFrame((byte) 1))
				.toString();
		// A slot state of 2 selects frame 101 for this icon. Any other state selects frame 102.
		if (petBag.getSlotState((byte) pet.speciesData((byte) 1), pet.getSpeciesId()) == 2) {
			ui.currentPage.getNodeInfo(19).getLabel().inactiveIcon.setSpriteId(101);
		} else {
			ui.currentPage.getNodeInfo(19).getLabel().inactiveIcon.setSpriteId(102);
		}
		ui.currentPage.getNodeInfo(15).getLabel().displayText = PurchaseScene
				.getMessage(pet
						.speciesData((byte) 0));
		ui.currentPage.getNodeInfo(16).getLabel().displayText = (new StringBuffer("lv"))
				.append(pet.getLevel())
				.toString();
		// Species icons start at frame 94 and are offset by the species stat.
		ui.currentPage.getNodeInfo(18).getLabel().inactiveIcon.setSpriteId(pet
				.speciesData((byte) 1) + 94);
		// When the target is reached, all three counters are reset. The next call then starts a
		// fresh run with a new step and a new three-call delay.
		if (target == max) {
			sliderStep = 0;
			sliderDelay = 0;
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
		if (sliderStep == 0) {
			step = Math.abs(pet.getBarrier() - pet.getAltFrame((byte) 1)) / 11;
			if (step <= 1) {
				step = 1;
			}
		} else {
			step = 0;
		}
		int current = pet.getBarrier();
		short max = pet.getAltFrame((byte) 1);
		if (current != max) {
			sliderDelay++;
			if (sliderDelay < 4) {
				if (up) {
					ui.currentPage.getNodeInfo(55).getLabel().displayText = (new StringBuffer("#P").append(pet
							.hpPercent()))
							.toString();
					ui.currentPage.getNodeInfo(11).getLabel().displayText = (new StringBuffer("#P").append(pet
							.barrierPercent()))
							.toString();
				} else {
					ui.currentPage.getNodeInfo(55).getLabel().displayText = (new StringBuffer("#P").append(pet
							.barrierPercent()))
							.toString();
					ui.currentPage.getNodeInfo(11).getLabel().displayText = (new StringBuffer("#P").append(pet
							.hpPercent()))
							.toString();
				}
				return done;
			}
		}
		sliderStep += step;
		int target;
		if (up) {
			target = current + sliderStep;
			if (target >= max) {
				target = max;
			}
			pet.setBarrier(target);
			ui.currentPage.getNodeInfo(41).getLabel().displayText = (new StringBuffer("#P").append(pet
					.hpPercent()))
					.toString();
			ui.currentPage.getNodeInfo(11).getLabel().displayText = (new StringBuffer("#P").append(pet
					.barrierPercent()))
					.toString();
			ui.currentPage.getNodeInfo(55).getLabel().displayText = (new StringBuffer("#P").append(pet
					.barrierPercent()))
					.toString();
		} else {
			target = current - sliderStep;
			if (target <= max) {
				target = max;
			}
			pet.setBarrier(target);
			ui.currentPage.getNodeInfo(41).getLabel().displayText = (new StringBuffer("#P").append(pet
					.barrierPercent()))
					.toString();
			ui.currentPage.getNodeInfo(55).getLabel().displayText = (new StringBuffer("#P").append(pet
					.hpPercent()))
					.toString();
			ui.currentPage.getNodeInfo(11).getLabel().displayText = (new StringBuffer("#P").append(pet
					.hpPercent()))
					.toString();
		}
		ui.currentPage.getNodeInfo(38).getLabel().displayText = (new StringBuffer())
				.append(pet.getBarrier())
				.append("/")
				.append(pet.getFrame((byte) 1))
				.toString();
		ui.currentPage.getNodeInfo(9).getLabel().displayText = (new StringBuffer("#P"))
				.append(pet.expPercent())
				.toString();
		ui.currentPage.getNodeInfo(40).getLabel().displayText = (new StringBuffer())
				.append(pet.getExp())
				.append("/")
				.append(pet.expToNextLevel())
				.toString();
		ui.currentPage.getNodeInfo(12).getLabel().displayText = PurchaseScene
				.getMessage(pet
						.speciesData((byte) 0));
		ui.currentPage.getNodeInfo(13).getLabel().displayText = (new StringBuffer("lv"))
				.append(pet.getLevel())
				.toString();
		ui.currentPage.getNodeInfo(17).getLabel().inactiveIcon.setSpriteId(pet
				.speciesData((byte) 1) + 94);
		if (target == max) {
			sliderStep = 0;
			sliderDelay = 0;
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
		int count = petBag.commonEntries.size() + petBag.rareEntries.size();
		int[] entry;
		// Frame 1 is used only when there are more entries than the five visible rows.
		if (count > capacity) {
			((Panel) ui.currentPage.getNodeInfo(8)).verticalScroller.setOrientation(1);
		} else {
			((Panel) ui.currentPage.getNodeInfo(8)).verticalScroller.setOrientation(0);
		}
		((Panel) ui.currentPage.getNodeInfo(8)).verticalScroller.itemCount = count;
		// The scroll position and the cursor are read back from the panel. The panel owns them,
		// and this method only mirrors them.
		scrollOffset = ((Panel) ui.currentPage.getNodeInfo(8)).verticalScroller.firstIndex;
		selectedIndex = ((Panel) ui.currentPage.getNodeInfo(8)).verticalScroller.focusIndex;
		ui.currentPage.getNodeInfo(7).setVisible(true);
		ui.currentPage.getNodeInfo(7).getLabel().displayText = "Use";
		// Rows come from the first list, then continue into the second.
		for (int row = 0; row < capacity; row++) {
			if (scrollOffset + row < count) {
				if (scrollOffset + row < petBag.commonEntries.size()) {
					entry = (int[]) petBag.commonEntries.elementAt(scrollOffset + row);
				} else {
					// An index past the common list is shifted into the rare list. For example,
					// with 3 common entries, index 4 is rare element 1.
					entry = (int[]) petBag.rareEntries.elementAt((scrollOffset + row) - petBag.commonEntries.size());
				}
				// Indicators are created lazily, the first time a row is filled, and are reused
				// after that.
				if (ui.currentPage.getNodeInfo((row * 5) + 18).getLabel().inactiveIcon == null) {
					ui.currentPage.getNodeInfo((row * 5) + 18).getLabel().inactiveIcon = new Indicator();
					ui.currentPage.getNodeInfo((row * 5) + 18).getLabel().inactiveIcon.setSpriteId(0);
					ui.currentPage.getNodeInfo((row * 5) + 18).getLabel().inactiveIcon.mode = 2;
					ui.currentPage.getNodeInfo((row * 5) + 18).getLabel().inactiveIcon.init(258, false, (byte) -1);
				}
				if (ui.currentPage.getNodeInfo((row * 5) + 18).getLabel().activeIcon == null) {
					ui.currentPage.getNodeInfo((row * 5) + 18).getLabel().activeIcon = new Indicator();
					ui.currentPage.getNodeInfo((row * 5) + 18).getLabel().activeIcon.setSpriteId(0);
					ui.currentPage.getNodeInfo((row * 5) + 18).getLabel().activeIcon.mode = 2;
					ui.currentPage.getNodeInfo((row * 5) + 18).getLabel().activeIcon.init(258, false, (byte) -1);
				}
				ui.currentPage.getNodeInfo((row * 5) + 18).getLabel().inactiveIcon.setSpriteId(GameData.tables[4][entry[0]][1]);
				ui.currentPage.getNodeInfo((row * 5) + 18).getLabel().activeIcon.setSpriteId(GameData.tables[4][entry[0]][1]);
				ui.currentPage.getNodeInfo((row * 5) + 19).getLabel().displayText =
						PurchaseScene.getMessage(GameData.tables[4][entry[0]][0]);
				ui.currentPage.getNodeInfo((row * 5) + 20).getLabel().displayText =
						(new StringBuffer())
								.append(entry[1])
								.toString();
				continue;
			}
			// Rows beyond the list end are blanked, so that a shorter list leaves no stale names
			// or counts.
			if (ui.currentPage.getNodeInfo((row * 5) + 18).getLabel().inactiveIcon != null) {
				ui.currentPage.getNodeInfo((row * 5) + 18).getLabel().inactiveIcon.dispose();
			}
			ui.currentPage.getNodeInfo((row * 5) + 19).getLabel().displayText = "";
			ui.currentPage.getNodeInfo((row * 5) + 20).getLabel().displayText = "";
		}
		// The description is shown only when at least one entry exists. selectedIndex is expected
		// to lie inside the combined range.
		if (count > 0) {
			if (selectedIndex < petBag.commonEntries.size()) {
				entry = (int[]) petBag.commonEntries.elementAt(selectedIndex);
				ui.currentPage.getNodeInfo(46).getLabel().displayText = PurchaseScene.getMessage(GameData.tables[4][entry[0]][2]);
			} else {
				entry = (int[]) petBag.rareEntries.elementAt(selectedIndex - petBag.commonEntries.size());
				ui.currentPage.getNodeInfo(46).getLabel().displayText = PurchaseScene.getMessage(GameData.tables[4][entry[0]][2]);
			}
		} else {
			ui.currentPage.getNodeInfo(46).getLabel().displayText = "";
		}
		// The thumb position is 135 + selectedIndex * 114 / count, multiplied before the integer
		// division. For example, index 3 of 6 gives 135 + 57 = 192. The count > 0 guard avoids
		// dividing by zero.
		if (count > 0) {
			ui.currentPage.getNodeInfo(43)
					.setTop(135 + (selectedIndex * 114 / count),
							ui.currentPage.getRoot());
		} else {
			ui.currentPage.getNodeInfo(43)
					.setTop(135, ui.currentPage.getRoot());
		}
	}

	/** Rebuilds the list panel that marks which entries are carried. */
	public void refreshCarriedPanel() {
		int i;
		int[] entry;
		// This list uses ids 59 to 83 in groups of five. Frame 1 is used only when there are more
		// than five entries.
		if (petBag.switches.size() > 5) {
			((Panel) ui.currentPage.getNodeInfo(47)).verticalScroller.setOrientation(1);
		} else {
			((Panel) ui.currentPage.getNodeInfo(47)).verticalScroller.setOrientation(0);
		}
		((Panel) ui.currentPage.getNodeInfo(47)).verticalScroller.itemCount =
				petBag.switches.size();
		scrollOffset = ((Panel) ui.currentPage.getNodeInfo(47)).verticalScroller.firstIndex;
		selectedIndex = ((Panel) ui.currentPage.getNodeInfo(47)).verticalScroller.focusIndex;
		ui.currentPage.getNodeInfo(7).setVisible(false);
		for (i = 0; i < 5; i++) {
			if (scrollOffset + i < petBag.switches.size()) {
				entry = (int[]) petBag.switches.elementAt(scrollOffset + i);
				if (ui.currentPage.getNodeInfo((i * 5) + 59).getLabel().inactiveIcon == null) {
					ui.currentPage.getNodeInfo((i * 5) + 59).getLabel().inactiveIcon = new Indicator();
					ui.currentPage.getNodeInfo((i * 5) + 59).getLabel().inactiveIcon
							.setSpriteId(0);
					ui.currentPage.getNodeInfo((i * 5) + 59).getLabel().inactiveIcon.mode = 2;
					ui.currentPage.getNodeInfo((i * 5) + 59).getLabel().inactiveIcon
							.init(258, false, (byte) -1);
				}
				if (ui.currentPage.getNodeInfo((i * 5) + 59).getLabel().activeIcon == null) {
					ui.currentPage.getNodeInfo((i * 5) + 59).getLabel().activeIcon = new Indicator();
					ui.currentPage.getNodeInfo((i * 5) + 59).getLabel().activeIcon
							.setSpriteId(0);
					ui.currentPage.getNodeInfo((i * 5) + 59).getLabel().activeIcon.mode = 2;
					ui.currentPage.getNodeInfo((i * 5) + 59).getLabel().activeIcon
							.init(258, false, (byte) -1);
				}
				ui.currentPage.getNodeInfo((i * 5) + 59).getLabel().inactiveIcon
						.setSpriteId(GameData.tables[3][entry[0]][1]);
				ui.currentPage.getNodeInfo((i * 5) + 59).getLabel().activeIcon
						.setSpriteId(GameData.tables[3][entry[0]][1]);
				ui.currentPage.getNodeInfo((i * 5) + 60).getLabel().displayText = PurchaseScene
						.getMessage(GameData.tables[3][entry[0]][0]);
				// Only an entry whose second field is exactly 1 is marked as carried.
				if (entry[1] == 1) {
					ui.currentPage.getNodeInfo((i * 5) + 61).getLabel().displayText =
							"Carried";
				} else {
					ui.currentPage.getNodeInfo((i * 5) + 61).getLabel().displayText = "";
				}
			} else {
				if (ui.currentPage.getNodeInfo((i * 5) + 59).getLabel().inactiveIcon != null) {
					ui.currentPage.getNodeInfo((i * 5) + 59).getLabel().inactiveIcon
							.dispose();
				}
				ui.currentPage.getNodeInfo((i * 5) + 60).getLabel().displayText = "";
				ui.currentPage.getNodeInfo((i * 5) + 61).getLabel().displayText = "";
			}
		}
		// The cursor read from the panel indexes the list directly, so it must be below
		// switches.size().
		if (petBag.switches.size() > 0) {
			entry = (int[]) petBag.switches.elementAt(selectedIndex);
			ui.currentPage.getNodeInfo(85).getLabel().displayText = PurchaseScene
					.getMessage(GameData.tables[3][entry[0]][2]);
		} else {
			ui.currentPage.getNodeInfo(85).getLabel().displayText = "";
		}
		if (petBag.switches.size() > 0) {
			// The thumb uses the same 135 + index * 114 / size formula as the item panel. An empty
			// list pins it at 135.
			ui.currentPage.getNodeInfo(84)
					.setTop(135 + (selectedIndex * 114 / petBag.switches
							.size()),
							ui.currentPage.getRoot());
		} else {
			ui.currentPage.getNodeInfo(84)
					.setTop(135, ui.currentPage.getRoot());
		}
	}

	/** Rebuilds the key list rows with their counts and the selected description. */
	public void refreshKeyPanel() {
		int i;
		int[] entry;
		if (petBag.typeTwoEntries.size() > 5) {
			((Panel) ui.currentPage.getNodeInfo(86)).verticalScroller.setOrientation(1);
		} else {
			((Panel) ui.currentPage.getNodeInfo(86)).verticalScroller.setOrientation(0);
		}
		((Panel) ui.currentPage.getNodeInfo(86)).verticalScroller.itemCount =
				petBag.typeTwoEntries.size();
		scrollOffset = ((Panel) ui.currentPage.getNodeInfo(86)).verticalScroller.firstIndex;
		selectedIndex = ((Panel) ui.currentPage.getNodeInfo(86)).verticalScroller.focusIndex;
		ui.currentPage.getNodeInfo(7).setVisible(false);
		for (i = 0; i < 5; i++) {
			// Key rows start at id 98, five ids per row. The third id holds the entry's count.
			if (scrollOffset + i < petBag.typeTwoEntries.size()) {
				entry = (int[]) petBag.typeTwoEntries.elementAt(scrollOffset + i);
				if (ui.currentPage.getNodeInfo((i * 5) + 98).getLabel().inactiveIcon == null) {
					ui.currentPage.getNodeInfo((i * 5) + 98).getLabel().inactiveIcon = new Indicator();
					ui.currentPage.getNodeInfo((i * 5) + 98).getLabel().inactiveIcon
							.setSpriteId(0);
					ui.currentPage.getNodeInfo((i * 5) + 98).getLabel().inactiveIcon
							.mode = 2;
					ui.currentPage.getNodeInfo((i * 5) + 98).getLabel().inactiveIcon
							.init(258, false, (byte) -1);
				}
				if (ui.currentPage.getNodeInfo((i * 5) + 98).getLabel().activeIcon == null) {
					ui.currentPage.getNodeInfo((i * 5) + 98).getLabel().activeIcon = new Indicator();
					ui.currentPage.getNodeInfo((i * 5) + 98).getLabel().activeIcon
							.setSpriteId(0);
					ui.currentPage.getNodeInfo((i * 5) + 98).getLabel().activeIcon
							.mode = 2;
					ui.currentPage.getNodeInfo((i * 5) + 98).getLabel().activeIcon
							.init(258, false, (byte) -1);
				}
				ui.currentPage.getNodeInfo((i * 5) + 98).getLabel().inactiveIcon
						.setSpriteId(GameData.tables[3][entry[0]][1]);
				ui.currentPage.getNodeInfo((i * 5) + 98).getLabel().activeIcon
						.setSpriteId(GameData.tables[3][entry[0]][1]);
				// Entry 17 shows a fixed name instead of the table text.
				if (entry[0] == 17) {
					ui.currentPage.getNodeInfo((i * 5) + 99).getLabel().displayText =
							"Golden Key";
				} else {
					ui.currentPage.getNodeInfo((i * 5) + 99).getLabel().displayText = PurchaseScene
							.getMessage(GameData.tables[3][entry[0]][0]);
				}
				ui.currentPage.getNodeInfo((i * 5) + 100).getLabel().displayText =
						(new StringBuffer())
								.append(entry[1])
								.toString();
			} else {
				if (ui.currentPage.getNodeInfo((i * 5) + 98).getLabel().inactiveIcon != null) {
					ui.currentPage.getNodeInfo((i * 5) + 98).getLabel().inactiveIcon
							.dispose();
				}
				ui.currentPage.getNodeInfo((i * 5) + 99).getLabel().displayText = "";
				ui.currentPage.getNodeInfo((i * 5) + 100).getLabel().displayText =
						"";
			}
		}
		// The description and the thumb both follow the panel cursor, so that cursor must be
		// inside typeTwoEntries.
		if (petBag.typeTwoEntries.size() > 0) {
			entry = (int[]) petBag.typeTwoEntries.elementAt(selectedIndex);
			ui.currentPage.getNodeInfo(124).getLabel().displayText = PurchaseScene
					.getMessage(GameData.tables[3][entry[0]][2]);
		} else {
			ui.currentPage.getNodeInfo(124).getLabel().displayText = "";
		}
		if (petBag.typeTwoEntries.size() > 0) {
			ui.currentPage.getNodeInfo(123)
					.setTop(135 + (selectedIndex * 114 / petBag.typeTwoEntries
							.size()),
							ui.currentPage.getRoot());
		} else {
			ui.currentPage.getNodeInfo(123)
					.setTop(135, ui.currentPage.getRoot());
		}
	}

	/** Rebuilds the special item list rows, the selected description and the action button label. */
	public void refreshChestPanel() {
		int i;
		int[] entry;
		int entryId;
		if (petBag.statusEntries.size() > 5) {
			((Panel) ui.currentPage.getNodeInfo(125)).verticalScroller.setOrientation(1);
		} else {
			((Panel) ui.currentPage.getNodeInfo(125)).verticalScroller.setOrientation(0);
		}
		((Panel) ui.currentPage.getNodeInfo(125)).verticalScroller.itemCount =
				petBag.statusEntries.size();
		scrollOffset = ((Panel) ui.currentPage.getNodeInfo(125)).verticalScroller.firstIndex;
		selectedIndex = ((Panel) ui.currentPage.getNodeInfo(125)).verticalScroller.focusIndex;
		for (i = 0; i < 5; i++) {
			// Special rows start at id 137, five ids per row. The third id holds a status text
			// that only entry 0 fills.
			if (scrollOffset + i < petBag.statusEntries.size()) {
				entry = (int[]) petBag.statusEntries.elementAt(scrollOffset + i);
				if (ui.currentPage.getNodeInfo((i * 5) + 137).getLabel().inactiveIcon == null) {
					ui.currentPage.getNodeInfo((i * 5) + 137).getLabel().inactiveIcon = new Indicator();
					ui.currentPage.getNodeInfo((i * 5) + 137).getLabel().inactiveIcon
							.setSpriteId(0);
					ui.currentPage.getNodeInfo((i * 5) + 137).getLabel().inactiveIcon
							.mode = 2;
					ui.currentPage.getNodeInfo((i * 5) + 137).getLabel().inactiveIcon
							.init(258, false, (byte) -1);
				}
				if (ui.currentPage.getNodeInfo((i * 5) + 137).getLabel().activeIcon == null) {
					ui.currentPage.getNodeInfo((i * 5) + 137).getLabel().activeIcon = new Indicator();
					ui.currentPage.getNodeInfo((i * 5) + 137).getLabel().activeIcon
							.setSpriteId(0);
					ui.currentPage.getNodeInfo((i * 5) + 137).getLabel().activeIcon
							.mode = 2;
					ui.currentPage.getNodeInfo((i * 5) + 137).getLabel().activeIcon
							.init(258, false, (byte) -1);
				}
				ui.currentPage.getNodeInfo((i * 5) + 137).getLabel().inactiveIcon
						.setSpriteId(GameData.tables[5][entry[0]][1]);
				ui.currentPage.getNodeInfo((i * 5) + 137).getLabel().activeIcon
						.setSpriteId(GameData.tables[5][entry[0]][1]);
				ui.currentPage.getNodeInfo((i * 5) + 138).getLabel().displayText = PurchaseScene
						.getMessage(GameData.tables[5][entry[0]][0]);
				switch (entry[0]) {
					case 0 :
						// For entry 0, the shared description label 163 is written from inside the
						// row loop, and only when that row is visible. Other entries get their
						// description after the loop.
						if (petBag.isStatusActive(entry[0])) {
							ui.currentPage.getNodeInfo(163).getLabel().displayText =
									PurchaseScene.getMessage(GameData.tables[5][entry[0]][2]);
							// Entry 0 shows "Finish", "1 item" or "0 item" depending on the active
							// trigger and the finished state.
							if (Game2.getInstance().canHatch()) {
								ui.currentPage.getNodeInfo((i * 5) + 139).getLabel().displayText =
										"Finish";
							} else {
								ui.currentPage.getNodeInfo((i * 5) + 139).getLabel().displayText =
										"1 item";
							}
						} else {
							ui.currentPage.getNodeInfo(163).getLabel().displayText = PurchaseScene.getMessage(634);
							ui.currentPage.getNodeInfo((i * 5) + 139).getLabel().displayText =
									"0 item";
						}
						break;
					default :
						ui.currentPage.getNodeInfo((i * 5) + 139).getLabel().displayText =
								"";
						break;
				}
			} else {
				if (ui.currentPage.getNodeInfo((i * 5) + 137).getLabel().inactiveIcon != null) {
					ui.currentPage.getNodeInfo((i * 5) + 137).getLabel().inactiveIcon
							.dispose();
				}
				ui.currentPage.getNodeInfo((i * 5) + 138).getLabel().displayText = "";
				ui.currentPage.getNodeInfo((i * 5) + 139).getLabel().displayText =
						"";
			}
		}
		if (petBag.statusEntries.size() > 0) {
			entryId = ((int[]) petBag.statusEntries.elementAt(selectedIndex))[0];
			// For entries other than 0, the description and the action button are refreshed from
			// the selected entry.
			if (entryId != 0) {
				ui.currentPage.getNodeInfo(163).getLabel().displayText = PurchaseScene
						.getMessage(GameData.tables[5][entryId][2]);
				ui.currentPage.getNodeInfo(7).setVisible(true);
			}
			if (entryId == 0) {
				// Entry 0 toggles: a second field of 1 shows "Close", and any other value shows
				// "Open".
				if (((int[]) petBag.statusEntries.elementAt(selectedIndex))[1] == 1) {
					ui.currentPage.getNodeInfo(7).getLabel().displayText = "Close";
				} else {
					ui.currentPage.getNodeInfo(7).getLabel().displayText = "Open";
				}
			} else if (entryId > 0 && entryId <= 4) {
				// Ids 1..4 map to slots 0..3
				entryId--;
				// The button reads "Recall" only when the selected slot is the one already active.
				if (petBag.activeForm == entryId) {
					ui.currentPage.getNodeInfo(7).getLabel().displayText = "Recall";
				} else {
					ui.currentPage.getNodeInfo(7).getLabel().displayText = "Call";
				}
			} else if (entryId == 10) {
				// Entry 10 has its own label. All remaining ids fall back to "Use".
				ui.currentPage.getNodeInfo(7).getLabel().displayText = "Speed up";
			} else {
				ui.currentPage.getNodeInfo(7).getLabel().displayText = "Use";
			}
		} else {
			// With an empty list, the action button is hidden and the description is cleared.
			ui.currentPage.getNodeInfo(163).getLabel().displayText = "";
			ui.currentPage.getNodeInfo(7).setVisible(false);
		}
		if (petBag.statusEntries.size() > 0) {
			ui.currentPage.getNodeInfo(162)
					.setTop(135 + (selectedIndex * 114 / petBag.statusEntries
							.size()),
							ui.currentPage.getRoot());
		} else {
			ui.currentPage.getNodeInfo(162)
					.setTop(135, ui.currentPage.getRoot());
		}
	}

	/** Handles input on the root pet page. */
	public void handleMainMenu() {
		// The first two keys are honoured only while stage is 0. The margin value 0 or 1 is passed
		// to selectTarget through the page.
		if (stage == 0
				&& (input.isKeyJustPressed(4100) || checkKey(0))) {
			ui.currentPage.keyDown(0);
			selectTarget(subMenu);
			return;
		}
		if (stage == 0
				&& (input.isKeyJustPressed(8448) || checkKey(1))) {
			ui.currentPage.keyDown(1);
			selectTarget(subMenu);
			return;
		}
		// The close key works in every stage and always ends handling for this frame.
		if (input.isKeyJustPressed(196640)
				|| checkKey(6)) {
			closeMenu();
			return;
		}
		if (stage == 0
				&& (input.isKeyJustPressed(262144) || checkKey(7))) {
			// State 8 is entered before the page is removed, as in the other handlers.
			input.onStateChanged((byte) 8);
			ui.removePage("/data/ui/petstate.ui");
		}
	}

	/** Lets the player pick a pet slot for the chosen item. */
	public void handlePetSelect() {
		// Each branch returns, so only one key is handled per frame, in this order of priority.
		if (input.isKeyJustPressed(4100)) {
			ui.currentPage.keyDown(0);
			selectTarget(petIndex);
			return;
		}
		if (input.isKeyJustPressed(8448)) {
			ui.currentPage.keyDown(1);
			selectTarget(petIndex);
			return;
		}
		if (input.isKeyJustPressed(196640)
				|| checkKey(6)) {
			// Confirming here equips the chosen item to the highlighted pet and then leaves
			// through state 8. Unlike the back key, it does not remove the page.
			petBag.equipSwitch(chosenItem, petIndex);
			input.onStateChanged((byte) 8);
			return;
		}
		if (input.isKeyJustPressed(262144)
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
		if (input.isKeyJustPressed(4100)) {
			ui.currentPage.keyDown(0);
			selectTarget(petIndex);
			return;
		}
		if (input.isKeyJustPressed(8448)) {
			ui.currentPage.keyDown(1);
			selectTarget(petIndex);
			return;
		}
		// stage tracks which dialog is open: 0 means none, 1 means the success dialog and 2 means
		// the level warning.
		if (input.isKeyJustPressed(196640)
				|| checkKey(6)) {
			if (stage == 0) {
				// The level check runs before applyStatus, so a pet below level 50 is never
				// changed.
				if (petBag.units[petIndex].getLevel() < 50) {
					ui.openPage("/data/ui/msgwarm.ui", 257, this);
					setLabels("Can only be used to pet level from 50",
							"Click here to continue");
					stage = 2;
					return;
				}
				// If applyStatus returns false, no dialog opens and stage stays 0. The player
				// remains on the pet page.
				if (petBag.useStatus(chosenItem, petIndex)) {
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
		if (input.isKeyJustPressed(262144)
				|| checkKey(7)) {
			// While a dialog is open (stage 1 or 2), the back key is ignored. Only the confirm key
			// can dismiss the dialog.
			if (stage == 0) {
				input.onStateChanged((byte) 8);
				ui.removePage("/data/ui/petstate.ui");
			}
		}
	}

    public void handleBagInput() {
        // Pointer input runs only while a pending action exists and no message is open. It is
        // turned into the same page actions the keys use, so both inputs share one path.
        if (stage == 0 && hasPendingAction()) {
            if (input.consumeTap(215, 68, 215, 39)) {
                // The tab strip starts at x 215 and each tab is 53 pixels wide. For example,
                // pointer x 321 gives (321 - 215) / 53 = 2, the third tab.
                int tab = (input.pressedX - 215) / 53;
                if (tab != petIndex) {
                    int step = tab > petIndex ? 1 : -1;
                    int distance = Math.abs(tab - petIndex);
                    // Action 7 comes before the tab steps and action 5 after them, the same as for
                    // the left and right keys below. Action 3 steps right and action 2 steps left,
                    // once per tab of distance.
                    ui.currentPage.keyDown(7);
                    for (int i = 0; i < distance; i++) {
                        ui.currentPage.keyDown(step > 0 ? 3 : 2);
                    }
                    ui.currentPage.keyDown(5);
                    refreshBag();
                    input.reset();
                }
            } else if (input.consumeTap(212, 124, 218, 118)) {
                // List rows start at y 124 and are 23 pixels tall. The result is the visible row,
                // which is compared with the selection minus the scroll offset.
                int row = (input.pressedY - 124) / 23;
                int focusRow = selectedIndex - scrollOffset;
                if (row != focusRow) {
                    int step = row > focusRow ? 1 : -1;
                    int distance = Math.abs(row - focusRow);
                    for (int i = 0; i < distance; i++) {
                        ui.currentPage.keyDown(step > 0 ? 1 : 0);
                    }
                } else {
                    ui.currentPage.keyDown(6);
                    input.setJustPressedKeys(131072);
                }
            }
        }
        if (stage == 0 && (input.isKeyJustPressed(16400) || checkKey(2)) && !isTipVisible() && !PurchaseScene.isSlotAllowed(petIndex, 1)) {
            ui.currentPage.keyDown(7);
            ui.currentPage.keyDown(2);
            ui.currentPage.keyDown(5);
            refreshBag();
            input.reset();
        } else if (stage == 0 && (input.isKeyJustPressed(32832) || checkKey(3)) && !isTipVisible() && !PurchaseScene.isSlotAllowed(petIndex, 1)) {
            ui.currentPage.keyDown(7);
            ui.currentPage.keyDown(3);
            ui.currentPage.keyDown(5);
            refreshBag();
            input.reset();
        } else if (stage == 0 && input.isKeyJustPressed(4100) && !isTipVisible() && !PurchaseScene.isSlotAllowed(selectedIndex, 0)) {
            ui.currentPage.keyDown(0);
        } else if (stage == 0 && input.isKeyJustPressed(8448) && !isTipVisible() && !PurchaseScene.isSlotAllowed(selectedIndex, 0)) {
            ui.currentPage.keyDown(1);
        } else if (!input.isKeyJustPressed(196640) && !checkKey(6) && (stage != 0 || !input.isKeyJustPressed(131072))
                && (stage != 1 && stage != 2 || !input.isKeyJustPressed(262144) && !input.consumeTap(270, 290, 108, 20)) || isTipVisible() || !PurchaseScene.isModeOne()) {
            if (stage == 0 && (input.isKeyJustPressed(262144) || checkKey(7)) && !isTipVisible() && PurchaseScene.isModeTwo()) {
                input.onStateChanged((byte) 6);
                ui.removePage("/data/ui/bag.ui");
            }
        } else if (stage == 0) {
            // While a lock is active, confirm works only on the entry the lock allows. Any other
            // entry is ignored for this frame.
            if (PurchaseScene.hasSelection() && !PurchaseScene.isSlotAllowed(selectedIndex, 0)) {
                return;
            }
            switch (petIndex) {
                case 0:
                    {
                        int[] entry;
                        // The item list shows common entries first and rare entries after them. An
                        // index past the common part is mapped into the rare list.
                        if (selectedIndex >= petBag.commonEntries.size()) {
                            if (petBag.rareEntries.size() <= 0) {
                                return;
                            }
                            entry = (int[]) petBag.rareEntries.elementAt(selectedIndex - petBag.commonEntries.size());
                        } else {
                            entry = (int[]) petBag.commonEntries.elementAt(selectedIndex);
                        }
                        // Item kinds 0 to 3 cannot be used from the bag. Kind 13 starts the timed
                        // avoid effect, kind 14 boosts hatching, and any other kind goes to state
                        // 17 with the item kept in chosenItem.
                        switch (entry[0]) {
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
                                        if (Game2.getInstance().mapId == 3 && Game2.getInstance().areaId == 7) {
                                            showWarning();
                                            setLabels("Cannot use the Hidden Pill here", "Click here to continue");
                                            stage = 1;
                                        } else if (petBag.hasItem(entry[0], 1, (byte) 0)) {
                                            petBag.removeItem(entry[0], 1, (byte) 0);
                                            // The cooldown is read from column 6 of the item's row
                                            // in table 4. The pause timer is reset so the effect
                                            // starts fresh.
                                            petBag.cooldown = GameData.tables[4][entry[0]][6];
                                            petBag.pauseTimer = 0;
                                            // Removing the last unit can shrink the list. The
                                            // selection is clamped to the new last index and the
                                            // panel is kept in step.
                                            int count = petBag.commonEntries.size() + petBag.rareEntries.size();
                                            if (selectedIndex >= count) {
                                                count--;
                                                selectedIndex = count;
                                                ((Panel) ui.currentPage.getNodeInfo(8)).verticalScroller.focusIndex = selectedIndex;
                                            }
                                            // This pulls the scroll back by one row when the
                                            // selection sits within 4 rows of the top, so the view
                                            // does not end past the shorter list.
                                            if (scrollOffset > 0 && selectedIndex - scrollOffset < 4) {
                                                scrollOffset--;
                                                ((Panel) ui.currentPage.getNodeInfo(8)).verticalScroller.firstIndex = scrollOffset;
                                            }
                                            refreshItemPanel();
                                            showWarning();
                                            petBag.setMode(1);
                                            setLabels("Use item success, you have a short time to avoid wild pet",
                                                    "Click here to continue");
                                            stage = 1;
                                        }
                                    } else {
                                        showWarning();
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
                                    if (petBag.isStatusActive(0) && (petBag.queueSize == 0 && Game2.hatchBoost < 10 || petBag.queueSize > 0 && Game2.hatchBoost < 30)) {
                                        if (petBag.hasItem(entry[0], 1, (byte) 0)) {
                                            if (petBag.queueSize == 0) {
                                                Game2.hatchBoost = 10;
                                            } else {
                                                Game2.hatchBoost = 30;
                                            }
                                            petBag.removeItem(entry[0], 1, (byte) 0);
                                            int count = petBag.commonEntries.size() + petBag.rareEntries.size();
                                            if (selectedIndex >= count) {
                                                count--;
                                                selectedIndex = count;
                                                ((Panel) ui.currentPage.getNodeInfo(8)).verticalScroller.focusIndex = selectedIndex;
                                            }
                                            if (scrollOffset > 0 && selectedIndex - scrollOffset < 4) {
                                                scrollOffset--;
                                                ((Panel) ui.currentPage.getNodeInfo(8)).verticalScroller.firstIndex = scrollOffset;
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
                                chosenItem = entry[0];
                                input.onStateChanged((byte) 17);
                                ui.removePage("/data/ui/bag.ui");
                                break;
                        }
                        break;
                    }
                case 3:
                    {
                        int[] entry = (int[]) petBag.statusEntries.elementAt(selectedIndex);
                        switch (entry[0]) {
                            case 0:
                                // Entry 0 is the egg. It can hatch only while its trigger is
                                // active, the game reports that hatching is possible, and the
                                // level tier is not 2, which is treated as having no space.
                                if (petBag.isStatusActive(entry[0])) {
                                    if (Game2.getInstance().canHatch()) {
                                        if (petBag.getLevelTier() == 2) {
                                            showWarning();
                                            setLabels("Out of space, please clean up to hatch again", "Click here to continue");
                                            stage = 1;
                                        } else {
                                            Game2.hatchBoost = 0;
                                            // This sets object 15 to state 4 in the saved state of
                                            // room (4, 5). The live object is also updated if the
                                            // player is in that room now, because the saved copy
                                            // would not be reloaded until the next visit.
                                            if (Game2.getInstance().savedStates[Game2.roomIndex(4, 5)] != null) {
                                                Game2.getInstance().savedStates[Game2.roomIndex(4, 5)][15] = 4;
                                                if (Game2.getInstance().mapId == 4 && Game2.getInstance().areaId == 5) {
                                                    Game2.getInstance().objects[15].setOrder((byte) 4);
                                                }
                                            }
                                            petBag.deactivateStatus(entry[0]);
                                            refreshChestPanel();
                                            showWarning();
                                            setLabels("Hatching success", "Click here to continue");
                                            // Stage 2 means the hatch result still has to be
                                            // rolled and announced on the next confirm.
                                            stage = 2;
                                        }
                                    } else {
                                        showWarning();
                                        setLabels("Still cannot hatch", "Click here to continue");
                                        stage = 1;
                                    }
                                }
                                break;
                            case 5:
                                input.onStateChanged((byte) 11);
                                ui.removePage("/data/ui/bag.ui");
                                break;
                            case 6:
                                input.onStateChanged((byte) 12);
                                ui.removePage("/data/ui/bag.ui");
                                break;
                            case 7:
                            case 8:
                            case 9:
                                chosenItem = entry[0];
                                input.onStateChanged((byte) 19);
                                ui.removePage("/data/ui/bag.ui");
                                break;
                            case 10:
                                input.onStateChanged((byte) 24);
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
                    byte place = placeHatchedPet(58);
                    petBag.enqueue((short) 58);
                    if (place == 0) {
                        showTaskTip(new StringBuffer("Hatch success #2").append(PurchaseScene.getMessage(GameData.tables[0][58][0]))
                                .append("#0. Put into the bag").toString());
                    } else if (place == 1) {
                        showTaskTip(new StringBuffer("Hatch success #2").append(PurchaseScene.getMessage(GameData.tables[0][58][0]))
                                .append("#0. Put into the bank").toString());
                    } else {
                        showTaskTip("Hatch success, but there is no space, pet has been released");
                    }
                } else {
                    // Weighted pick of the hatched pet
                    int[] weights = new int[5];
                    weights[0] = 76;
                    weights[1] = 52;
                    weights[2] = 28;
                    weights[3] = 4;
                    int pick = RandomSource.pickWeighted(weights, RandomSource.nextInt(100));
                    short[] hatchIds = new short[5];
                    hatchIds[1] = 56;
                    hatchIds[2] = 58;
                    hatchIds[3] = 95;
                    hatchIds[4] = 72;
                    byte place = placeHatchedPet(hatchIds[pick]);
                    int i;
                    // The pet is added to the queue only if that id is not already in it, so the
                    // queue holds no duplicates.
                    for (i = 0; i < petBag.queueSize && petBag.queue[i] != hatchIds[pick]; i++) {}
                    if (i >= petBag.queueSize) {
                        petBag.enqueue(hatchIds[pick]);
                    }
                    if (place == 0) {
                        showTaskTip(new StringBuffer("Hatch success #2").append(PurchaseScene.getMessage(GameData.tables[0][hatchIds[pick]][0]))
                                .append("#0. Put into the bag").toString());
                    } else if (place == 1) {
                        showTaskTip(new StringBuffer("Hatch success #2").append(PurchaseScene.getMessage(GameData.tables[0][hatchIds[pick]][0]))
                                .append("#0. Put into the bank").toString());
                    } else {
                        showTaskTip("Hatch success, but there is no space, pet has been released");
                    }
                }
                // Stage 3 waits until the task tip has closed, then refreshes the menu for mode 2.
                stage = 3;
            } else {
                input.reset();
                stage = 0;
            }
            closeWarning();
        }
        if (stage == 3 && !isTipVisible()) {
            input.reset();
            updateMenuForMode(2);
            stage = 0;
        }
        updateOpenbox();
        dirty = true;
    }

    public void openRideMenu() {
        ui.openPage("/data/ui/ride.ui", 257, this);
        petIndex = 0;
        refreshRideSlots();
    }

    public void refreshRideSlots() {
        // There are four ride slots. Items 4 to 7 are the slot icons, 8 to 11 their names and 16
        // to 19 the lock overlays. Indicators are created only on first use and then reused.
        for (int i = 0; i < 4; i++) {
            if (ui.currentPage.getNodeInfo(i + 4).getLabel().inactiveIcon == null) {
                ui.currentPage.getNodeInfo(i + 4).getLabel().inactiveIcon = new Indicator();
                ui.currentPage.getNodeInfo(i + 4).getLabel().activeIcon = new Indicator();
                ui.currentPage.getNodeInfo(i + 4).getLabel().inactiveIcon.setSpriteId(0);
                ui.currentPage.getNodeInfo(i + 4).getLabel().activeIcon.setSpriteId(0);
                ui.currentPage.getNodeInfo(i + 4).getLabel().inactiveIcon.mode = 3;
                ui.currentPage.getNodeInfo(i + 4).getLabel().activeIcon.mode = 3;
                ui.currentPage.getNodeInfo(i + 4).getLabel().inactiveIcon.init(260, false, (byte) -1);
                ui.currentPage.getNodeInfo(i + 4).getLabel().activeIcon.init(260, false, (byte) -1);
            }
            if (ui.currentPage.getNodeInfo(i + 16).getLabel().inactiveIcon == null) {
                ui.currentPage.getNodeInfo(i + 16).getLabel().inactiveIcon = new Indicator();
                ui.currentPage.getNodeInfo(i + 16).getLabel().inactiveIcon.setSpriteId(131);
                ui.currentPage.getNodeInfo(i + 16).getLabel().inactiveIcon.mode = 2;
                ui.currentPage.getNodeInfo(i + 16).getLabel().inactiveIcon.init(257, false, (byte) 0);
            }
            // A slot that has started shows frame i when it is selected and frame i+8 when it is
            // not. A slot that has not started shows frame i+4 and has its overlay hidden.
            if (petBag.hasForm(i)) {
                if (petIndex == i) {
                    ui.currentPage.getNodeInfo(i + 4).getLabel().inactiveIcon.setSpriteFrame((byte) i, (byte) -1);
                    ui.currentPage.getNodeInfo(i + 4).getLabel().activeIcon.setSpriteFrame((byte) i, (byte) -1);
                    if (petIndex == 0) {
                        ui.currentPage.getNodeInfo(i + 8).getLabel().displayText = "Chocobo";
                    } else if (petIndex == 1) {
                        ui.currentPage.getNodeInfo(i + 8).getLabel().displayText = "Voidwalker";
                    } else if (petIndex == 2) {
                        ui.currentPage.getNodeInfo(i + 8).getLabel().displayText = "Seagull";
                    } else if (petIndex == 3) {
                        ui.currentPage.getNodeInfo(i + 8).getLabel().displayText = "Rock Dragon";
                    }
                } else {
                    ui.currentPage.getNodeInfo(i + 4).getLabel().inactiveIcon.setSpriteFrame((byte) (i + 8), (byte) -1);
                    ui.currentPage.getNodeInfo(i + 4).getLabel().activeIcon.setSpriteFrame((byte) (i + 8), (byte) -1);
                    ui.currentPage.getNodeInfo(i + 8).getLabel().displayText = "";
                }
                // The overlay is shown on a started slot only while that slot is still locked.
                if (!petBag.isFormAvailable(i)) {
                    ui.currentPage.getNodeInfo(i + 16).setVisible(true);
                } else {
                    ui.currentPage.getNodeInfo(i + 16).setVisible(false);
                }
            } else {
                ui.currentPage.getNodeInfo(i + 16).setVisible(false);
                ui.currentPage.getNodeInfo(i + 4).getLabel().inactiveIcon.setSpriteFrame((byte) (i + 4), (byte) -1);
                ui.currentPage.getNodeInfo(i + 4).getLabel().activeIcon.setSpriteFrame((byte) (i + 4), (byte) -1);
                ui.currentPage.getNodeInfo(i + 8).getLabel().displayText = "";
            }
        }
    }

    public void handleRide() {
        if (!isTipVisible() && input.isKeyJustPressed(16400)) {
            ui.currentPage.keyDown(2);
        } else if (!isTipVisible() && input.isKeyJustPressed(32832)) {
            ui.currentPage.keyDown(3);
        } else if (isTipVisible() || !input.isKeyJustPressed(512)) {
            // Confirm is refused for a pet not yet received or not usable here. Otherwise the pet
            // ride starts and control goes back to state 0.
            if (!isTipVisible() && input.isKeyJustPressed(196640) || checkKey(6)) {
                if (!petBag.hasForm(petIndex)) {
                    showBoxMessage("Cannot receive this riding pet");
                } else if (!petBag.isFormAvailable(petIndex)) {
                    showBoxMessage("Cannot use riding pet here");
                } else {
                    petBag.transform(petIndex);
                    ui.removePage("/data/ui/ride.ui");
                    input.onStateChanged((byte) 0);
                }
            } else if (!isTipVisible() && input.isKeyJustPressed(262144) || checkKey(7)) {
                ui.removePage("/data/ui/ride.ui");
                input.onStateChanged((byte) 0);
            }
        } else {
            ui.removePage("/data/ui/ride.ui");
            input.onStateChanged((byte) 0);
        }
        updateOpenbox();
        dirty = true;
    }

    public void setMaxRates() {
        ui.currentPage.getNodeInfo(59).getLabel().displayText = "100%";
        ui.currentPage.getNodeInfo(58).getLabel().displayText = "100%";
    }

    public void openBattleMenu() {
        action = 0;
        learnableSkills = null;
        ui.removePage("/data/ui/battle.ui");
    }

    public void resetSubState() {
        action = 0;
    }

    public void openPetBallMenu() {
        stage = 0;
        ui.openPage("/data/ui/choice.ui", 257, this);
        ui.currentPage.getNodeInfo(8).getLabel().displayText = "Pet Ball";
        ui.currentPage.getNodeInfo(9).getLabel().displayText = "Catch rate";
        ui.currentPage.getNodeInfo(5).getLabel().displayText = "Use";
        ((Panel) ui.currentPage.getNodeInfo(0)).verticalScroller.focusIndex = petIndex;
        ((Panel) ui.currentPage.getNodeInfo(0)).verticalScroller.setOrientation(0);
        ((Panel) ui.currentPage.getNodeInfo(0)).verticalScroller.itemCount = petBag.commonEntries.size();
        // Each ball row uses item 54+i for its icon and items 13+5i and 14+5i for its name and
        // catch rate. For example, row 1 uses items 55, 18 and 19.
        for (int i = 0; i < petBag.commonEntries.size(); i++) {
            int[] entry = (int[]) petBag.commonEntries.elementAt(i);
            if (ui.currentPage.getNodeInfo(i + 54).getLabel().inactiveIcon == null) {
                ui.currentPage.getNodeInfo(i + 54).getLabel().inactiveIcon = new Indicator();
                ui.currentPage.getNodeInfo(i + 54).getLabel().inactiveIcon.setSpriteId(0);
                ui.currentPage.getNodeInfo(i + 54).getLabel().inactiveIcon.mode = 2;
                ui.currentPage.getNodeInfo(i + 54).getLabel().inactiveIcon.init(258, false, (byte) -1);
            }
            ui.currentPage.getNodeInfo(i + 54).getLabel().inactiveIcon.setSpriteId(GameData.tables[4][entry[0]][1]);
            ui.currentPage.getNodeInfo(i * 5 + 13).getLabel().displayText = PurchaseScene.getMessage(GameData.tables[4][entry[0]][0]);
            ui.currentPage.getNodeInfo(i * 5 + 14).getLabel().displayText = new StringBuffer().append(((BattleState) input).catchRate(entry[0], 0)).append("%").toString();
        }
        ui.currentPage.getNodeInfo(59).setVisible(false);
        ui.currentPage.getNodeInfo(60).setVisible(false);
        showBallQuantity();
    }

    public void showBallQuantity() {
        // petIndex is used as an index into the common entries. It must be smaller than their
        // count, or elementAt throws.
        int[] entry = (int[]) petBag.commonEntries.elementAt(petIndex);
        ui.currentPage.getNodeInfo(53).getLabel().displayText = new StringBuffer("Quantity:").append(entry[1]).append(" ").toString();
    }

    public void handlePetBall() {
        if (!PurchaseScene.isSlotAllowed(petIndex, 0) && stage == 0 && (input.isKeyJustPressed(4100) || checkKey(0)) && !isTipVisible()) {
            ui.currentPage.keyDown(0);
            showBallQuantity();
        } else if (!PurchaseScene.isSlotAllowed(petIndex, 0) && stage == 0 && (input.isKeyJustPressed(8448) || checkKey(1)) && !isTipVisible()) {
            ui.currentPage.keyDown(1);
            showBallQuantity();
        } else if (!input.isKeyJustPressed(196640) && !checkKey(6) || isTipVisible() || !PurchaseScene.isModeOne()) {
            // Leaving the ball menu is possible only when the task data allows it.
            if (TaskData.canLeave() && stage == 0 && (input.isKeyJustPressed(262144) || checkKey(7)) && !isTipVisible()) {
                ui.removePage("/data/ui/choice.ui");
                input.onStateChanged((byte) 20);
            }
        } else {
            System.out.println(new StringBuffer(" ").append(petIndex).append(" ").append(PurchaseScene.getItemValue(1)).append(" ")
                    .append(PurchaseScene.getItemValue(2)).toString());
            if (PurchaseScene.hasSelection() && !PurchaseScene.isSlotAllowed(petIndex, 0)) {
                return;
            }
            if (stage == 0) {
                int[] entry = (int[]) petBag.commonEntries.elementAt(petIndex);
                if (!petBag.hasItem(entry[0], 1, (byte) 0)) {
                    ui.openPage("/data/ui/msgwarm.ui", 257, this);
                    setLabels("Not enough Pet Ball", "Click here to continue");
                    stage = 1;
                } else {
                    // the ball is thrown: from here the list can't be left
                    TaskData.catchStarted = true;
                    stage = 0;
                    // One ball is taken from the bag here, when it is chosen, before state 17
                    // begins.
                    BattleState.selectedBall = (byte) entry[0];
                    input.reset();
                    petBag.removeItem(entry[0], 1, (byte) 0);
                    input.onStateChanged((byte) 17);
                    ui.removePage("/data/ui/choice.ui");
                }
            } else if (stage == 1) {
                // With paid items on (autoPlay) and the entry id 0, dismissing the warning goes to
                // state 101 (the paid purchase, as in the buy shop) instead of back to the list.
                if (PurchaseScene.autoPlay && ((int[]) petBag.commonEntries.elementAt(petIndex))[0] == 0) {
                    ui.removePage("/data/ui/choice.ui");
                    input.onStateChanged((byte) 101);
                }
                stage = 0;
                ui.removePage("/data/ui/msgwarm.ui");
            }
        }
        updateTaskTip();
    }

    public void openItemsMenu() {
        chosenItem = 0;
        stage = 0;
        petIndex = 0;
        ui.openPage("/data/ui/choice.ui", 257, this);
        ui.currentPage.getNodeInfo(8).getLabel().displayText = "Items";
        ui.currentPage.getNodeInfo(9).getLabel().displayText = "Quantity";
        ui.currentPage.getNodeInfo(5).getLabel().displayText = "Use";
        ui.currentPage.getNodeInfo(59).setVisible(false);
        ui.currentPage.getNodeInfo(60).setVisible(false);
        refreshRareList();
    }

    public void handleBattleItem() {
        if (stage == 0 && (input.isKeyJustPressed(4100) || checkKey(0))) {
            ui.currentPage.keyDown(0);
        } else if (stage == 0 && (input.isKeyJustPressed(8448) || checkKey(1))) {
            ui.currentPage.keyDown(1);
        } else if (!input.isKeyJustPressed(196640) && !checkKey(6)) {
            if (stage == 0 && (input.isKeyJustPressed(262144) || checkKey(7))) {
                ui.removePage("/data/ui/choice.ui");
                input.onStateChanged((byte) 20);
            }
        } else if (petBag.rareEntries.size() > 0) {
            // The battle item list reads the rare entries only. selectedIndex must be within their
            // count.
            chosenItem = ((int[]) petBag.rareEntries.elementAt(selectedIndex))[0];
            if (stage == 0) {
                // Item categories 7 to 10 are blocked in battle, which is column 5 of the item's
                // row in table 4.
                switch (GameData.tables[4][chosenItem][5]) {
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        ui.openPage("/data/ui/msgwarm.ui", 257, this);
                        setLabels("Cannot be used in the battle", "Click here to continue");
                        stage = 1;
                        break;
                    default:
                        input.onStateChanged((byte) 16);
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
            switch (input instanceof Game2 ? petBag.units[subMenu].checkItemUse(chosenItem) : petBag.units[((BattleState) input).partyOrder[subMenu]].checkItemUse(chosenItem)) {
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
                    if (petBag.hasItem(chosenItem, 1, (byte) 0)) {
                        if (input instanceof Game2) {
                            petBag.units[subMenu].useItem(chosenItem);
                        } else {
                            BattleState.getInstance().creatures[0].setFlagged(true);
                            petBag.units[((BattleState) input).partyOrder[subMenu]].useItem(chosenItem);
                        }
                        refreshPartyList(subMenu);
                        stage = 1;
                        itemUsed = true;
                        ui.openPage("/data/ui/msgwarm.ui", 257, this);
                        setLabels("Use item success", "Click here to continue");
                        break;
                    }
                    stage = 2;
                    showWarning();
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
                input.onStateChanged((byte) 8);
            } else {
                if (BattleState.getInstance().creatures[0] == petBag.units[((BattleState) input).partyOrder[subMenu]]) {
                    showPetStats(BattleState.getInstance().creatures[0]);
                }
                // In the arena, using an item costs a turn: the turn count goes up and the state
                // becomes 1. Without an item used the state becomes 4.
                if (BattleState.getInstance().creatures[0].isFlagged()) {
                    ((BattleState) input).turn++;
                    input.onStateChanged((byte) 1);
                } else {
                    input.onStateChanged((byte) 4);
                }
            }
        }
    }

    public void handleItemAction() {
        if (stage == 0 && (input.isKeyJustPressed(4100) || checkKey(0))) {
            ui.currentPage.keyDown(0);
            selectTarget(subMenu);
        } else if (stage == 0 && (input.isKeyJustPressed(8448) || checkKey(1))) {
            ui.currentPage.keyDown(1);
            selectTarget(subMenu);
        } else if (!input.isKeyJustPressed(196640) && !checkKey(6)) {
            if (stage == 0 && (input.isKeyJustPressed(262144) || checkKey(7))) {
                // itemUsed shows that an item was used this visit, so cancel must finish the turn
                // the same way useItemOnPet does.
                if (itemUsed) {
                    if (BattleState.getInstance().creatures[0] == petBag.units[((BattleState) input).partyOrder[subMenu]]) {
                        showPetStats(BattleState.getInstance().creatures[0]);
                    }
                    if (BattleState.getInstance().creatures[0].isFlagged()) {
                        ((BattleState) input).turn++;
                        input.onStateChanged((byte) 1);
                    } else {
                        input.onStateChanged((byte) 4);
                    }
                    ui.removePage("/data/ui/petstate.ui");
                } else {
                    input.onStateChanged((byte) 4);
                    ui.removePage("/data/ui/petstate.ui");
                }
            }
        } else {
            useItemOnPet();
        }
    }

    public void updateTraining() {
        // An index past the party size ends training: reset the index and change to state 10.
        if (this.listIndex >= BattleState.pets.size()) {
            this.listIndex = 0;
            Game.getInstance().changeState((byte) 10);
            return;
        }
        // savedCount grows by 8 per call only while no row step has been counted, so the bar fills
        // 8 points a frame from the pet's current experience.
        if (this.selectedRow <= 0) {
            this.savedCount += 8;
        }
        BattleCreature activePet = (BattleCreature) BattleState.pets.elementAt(this.listIndex);
        // The animated value is clamped first to the maximum, then to the target; e.g. exp 90,
        // step 16, target 100, max 200 gives 100.
        int shownExp = activePet.getExpGained() + this.savedCount;
        int maxExp = activePet.expToNextLevel();
        int targetExp = activePet.getExp();
        if (shownExp >= maxExp) {
            shownExp = maxExp;
        } else if (shownExp >= targetExp) {
            shownExp = targetExp;
        }
        // A key press or a touch anywhere on the screen ends the fill at once instead of letting
        // it climb 8 points per frame.
        if (this.input.isKeyJustPressed(196640) || this.input.consumeTap(0, 0, PurchaseScene.getScreenWidth(), PurchaseScene.getScreenHeight())) {
            // skip the animation and jump straight to the final value
            if (targetExp >= maxExp) {
                this.ui.currentPage.getNodeInfo(40).getLabel().displayText = new StringBuffer().append(maxExp).append("/").append(maxExp).toString();
                this.ui.currentPage.getNodeInfo(9).getLabel().displayText = new StringBuffer("#P").append(activePet.expPercent(maxExp)).toString();
                activePet.setExpGained(0);
                this.selectedRow = 0;
                this.input.onStateChanged((byte) 22);
            } else if (shownExp >= targetExp) {
                this.ui.currentPage.getNodeInfo(40).getLabel().displayText = new StringBuffer().append(targetExp).append("/").append(activePet.expToNextLevel()).toString();
                this.ui.currentPage.getNodeInfo(9).getLabel().displayText = new StringBuffer("#P").append(activePet.expPercent(targetExp)).toString();
                activePet.setExpGained(shownExp);
                this.listIndex++;
                // Pets already maxed are skipped; running past the end of the list resets
                // listIndex and leaves through state 10.
                while (this.listIndex < BattleState.pets.size() && ((BattleCreature) BattleState.pets.elementAt(this.listIndex)).isMaxLevel()) {
                    this.listIndex++;
                }
                if (this.listIndex >= BattleState.pets.size()) {
                    this.listIndex = 0;
                    Game.getInstance().changeState((byte) 10);
                } else {
                    ((BattleCreature) BattleState.pets.elementAt(this.listIndex)).setPosition(this.petX, this.petY);
                }
                this.selectedRow = 0;
                this.savedCount = 0;
            } else {
                this.savedCount = 0;
                activePet.setExpGained(targetExp);
                this.ui.currentPage.getNodeInfo(40).getLabel().displayText = new StringBuffer().append(targetExp).append("/").append(activePet.expToNextLevel()).toString();
                this.ui.currentPage.getNodeInfo(9).getLabel().displayText = new StringBuffer("#P").append(activePet.expPercent(targetExp)).toString();
            }
        } else {
            this.ui.currentPage.getNodeInfo(40).getLabel().displayText = new StringBuffer().append(shownExp).append("/").append(activePet.expToNextLevel()).toString();
            this.ui.currentPage.getNodeInfo(9).getLabel().displayText = new StringBuffer("#P").append(activePet.expPercent(shownExp)).toString();
            showPetInfo(activePet);
            if (shownExp >= maxExp) {
                activePet.setExpGained(0);
                this.input.onStateChanged((byte) 22);
            } else {
                // Still below the target, so the fill continues next frame and savedCount is kept;
                // the reset at the end of this branch is skipped.
                if (shownExp < targetExp) {
                    return;
                }
                // selectedRow counts frames spent holding at the target; after 10 of them the
                // display moves to the next pet.
                this.selectedRow++;
                activePet.setExpGained(shownExp);
                if (this.selectedRow >= 10) {
                    this.listIndex++;
                    while (this.listIndex < BattleState.pets.size() && ((BattleCreature) BattleState.pets.elementAt(this.listIndex)).isMaxLevel()) {
                        this.listIndex++;
                    }
                    if (this.listIndex >= BattleState.pets.size()) {
                        this.listIndex = 0;
                        Game.getInstance().changeState((byte) 10);
                    } else {
                        ((BattleCreature) BattleState.pets.elementAt(this.listIndex)).setPosition(this.petX, this.petY);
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
        BattleCreature pet = (BattleCreature) BattleState.pets.elementAt(this.listIndex);
        // Stat labels are captured before levelUp so the page can show old values (components 19
        // to 22) beside new ones (31 to 34).
        String[] oldStats = new String[4];
        for (index = 0; index < 4; index++) {
            oldStats[index] = new StringBuffer().append(pet.getFrame((byte) (index + 1))).toString();
        }
        pet.levelUp();
        showPetStats(pet);
        this.ui.openPage("/data/ui/levelUp.ui", 257, this);
        for (int i = 0; i < 4; i++) {
            this.ui.currentPage.getNodeInfo(i + 19).getLabel().displayText = oldStats[i];
        }
        // A new skill is offered only while fewer than 5 are learned and fewer than level / 10 +
        // 1; e.g. level 23 allows up to 3.
        if (pet.getSkillCount() >= 5 || pet.getSkillCount() >= (pet.getLevel() / 10) + 1) {
            this.ui.currentPage.getNodeInfo(51).getLabel().displayText = "";
        } else {
            this.learnableSkills = pet.learnableMoves();
            this.ui.currentPage.getNodeInfo(51).getLabel().displayText = "You can learn a new skill";
        }
        this.ui.currentPage.getNodeInfo(38).getLabel().displayText = PurchaseScene.getMessage(GameData.tables[0][pet.getSpeciesId()][0]);
        this.ui.currentPage.getNodeInfo(40).getLabel().displayText = new StringBuffer().append(pet.getLevel()).toString();
        // The sprite indicator is built only once per page instance and is reused on later
        // level-ups.
        if (this.ui.currentPage.getNodeInfo(10).getLabel().inactiveIcon == null) {
            this.ui.currentPage.getNodeInfo(10).getLabel().inactiveIcon = new Indicator();
            this.ui.currentPage.getNodeInfo(10).getLabel().inactiveIcon.mode = 3;
            this.ui.currentPage.getNodeInfo(10).getLabel().inactiveIcon.setSpriteId(0);
            this.ui.currentPage.getNodeInfo(10).getLabel().inactiveIcon.init(pet.baseValue, false, (byte) -1);
        }
        for (index = 0; index < 4; index++) {
            this.ui.currentPage.getNodeInfo(index + 31).getLabel().displayText = new StringBuffer().append(pet.getFrame((byte) (index + 1))).toString();
        }
    }

    public void handleLevelUpInput() {
        this.animTimer++;
        // Auto-advance fires once the counter passes 40 calls; any key press below resets it, so
        // the two branches share one exit path and must stay in step.
        if (this.animTimer > 40) {
            this.animTimer = 0;
            // A non-null learnableSkills means levelUp found a skill slot free, so the skill choice
            // (state 23) takes priority over moving to the next pet.
            if (this.learnableSkills != null) {
                this.input.onStateChanged((byte) 23);
            } else if (this.listIndex + 1 >= BattleState.pets.size()) {
                // On the last pet, a positive target experience means more experience is still
                // owed, so control returns to state 8 instead of leaving through state 10.
                if (((BattleCreature) BattleState.pets.elementAt(this.listIndex)).getExp() > 0) {
                    this.input.onStateChanged((byte) 8);
                } else {
                    this.listIndex = 0;
                    Game.getInstance().changeState((byte) 10);
                }
                this.ui.removePage("/data/ui/levelUp.ui");
            } else {
                this.input.onStateChanged((byte) 8);
                this.ui.removePage("/data/ui/levelUp.ui");
            }
        }
        // The confirm key or button 6 runs the same exit as the timeout; a change to one branch
        // must be copied to the other.
        if (this.input.isKeyJustPressed(196640) || checkKey(6)) {
            this.animTimer = 0;
            if (this.learnableSkills != null) {
                this.input.onStateChanged((byte) 23);
            } else if (this.listIndex + 1 >= BattleState.pets.size()) {
                if (((BattleCreature) BattleState.pets.elementAt(this.listIndex)).getExp() > 0) {
                    this.input.onStateChanged((byte) 8);
                } else {
                    this.listIndex = 0;
                    Game.getInstance().changeState((byte) 10);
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
        ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.itemCount = this.learnableSkills.length;
        if (this.learnableSkills.length > 5) {
            ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.setOrientation(1);
        } else {
            ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.setOrientation(-1);
        }
        if (this.ui.currentPage.getNodeInfo(5).getLabel().inactiveIcon == null) {
            this.ui.currentPage.getNodeInfo(5).getLabel().inactiveIcon = new Indicator();
            this.ui.currentPage.getNodeInfo(5).getLabel().inactiveIcon.mode = 3;
            this.ui.currentPage.getNodeInfo(5).getLabel().inactiveIcon.setSpriteId(0);
            this.ui.currentPage.getNodeInfo(5).getLabel().inactiveIcon.init(257, false, (byte) -1);
        }
        this.ui.currentPage.getNodeInfo(5).getLabel().inactiveIcon.setSpriteFrame((byte) 11, (byte) -1);
        this.ui.currentPage.getNodeInfo(6).setVisible(false);
        refreshLearnableList();
        // The learning tip is shown only the first time this screen opens in a session.
        if (!Game.tipShown) {
            showBoxMessage("You can click on the #2Learn#0 icon to learn skills");
            Game.tipShown = true;
        }
    }

    public void refreshLearnableList() {
        this.scrollOffset = ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.firstIndex;
        this.selectedIndex = ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.focusIndex;
        for (int i = 0; i < 5; i++) {
            // Five rows are shown; rows beyond the list length are blanked so stale text from an
            // earlier list does not remain.
            if (i >= this.learnableSkills.length) {
                this.ui.currentPage.getNodeInfo((i * 5) + 13).getLabel().displayText = "";
                this.ui.currentPage.getNodeInfo((i * 5) + 14).getLabel().displayText = "";
            } else {
                // Rows are indexed from scrollOffset, so scrollOffset + i must stay inside
                // learnableSkills.
                this.ui.currentPage.getNodeInfo((i * 5) + 13).getLabel().displayText = PurchaseScene.getMessage(GameData.tables[1][this.learnableSkills[this.scrollOffset + i]][1]);
                this.ui.currentPage.getNodeInfo((i * 5) + 14).getLabel().displayText = new StringBuffer().append(GameData.tables[1][this.learnableSkills[this.scrollOffset + i]][5]).toString();
            }
        }
        showItemInfo(null, this.learnableSkills[this.selectedIndex], 1);
        // The scroll marker's top is placed at selectedIndex * 120 / length + 68; e.g. index 3 of
        // 6 gives 128.
        this.ui.currentPage.getNodeInfo(51).setTop((this.selectedIndex * 120) / this.learnableSkills.length + 68, this.ui.currentPage.getRoot());
    }

    /**
     * Resets the list scroll on a tab switch so the old position does not index past a shorter
     * list.
     */
    public void resetListScroll() {
        ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.firstIndex = 0;
        ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.focusIndex = 0;
    }

    /**
     * groupOffsets gives the first table row of the current group and groupSizes the number of
     * rows in it; every index below adds the offset.
     */
    public void refreshPetMap() {
        ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.itemCount = this.petBag.groupSizes[this.petIndex];
        this.scrollOffset = ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.firstIndex;
        this.selectedIndex = ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.focusIndex;
        short sheetId = GameData.tables[0][this.petBag.groupOffsets[this.petIndex] + this.selectedIndex][17];
        // A slot state above 0 shows the preview sprite; an existing indicator is disposed and
        // re-initialised with the new sheet.
        if (this.petBag.getSlotState((byte) this.petIndex, this.selectedIndex + this.petBag.groupOffsets[this.petIndex]) > 0) {
            this.ui.currentPage.getNodeInfo(21).setVisible(true);
            if (this.ui.currentPage.getNodeInfo(21).getLabel().inactiveIcon != null) {
                this.ui.currentPage.getNodeInfo(21).getLabel().inactiveIcon.dispose();
            } else {
                this.ui.currentPage.getNodeInfo(21).getLabel().inactiveIcon = new Indicator();
                this.ui.currentPage.getNodeInfo(21).getLabel().inactiveIcon.setSpriteId(0);
                this.ui.currentPage.getNodeInfo(21).getLabel().inactiveIcon.mode = 3;
            }
            this.ui.currentPage.getNodeInfo(21).getLabel().inactiveIcon.init(sheetId, false, (byte) -1);
            this.ui.currentPage.getNodeInfo(21).getLabel().inactiveIcon.setFrame((byte) 1);
        } else {
            this.ui.currentPage.getNodeInfo(21).setVisible(false);
        }
        int ownedCount = 0;
        for (int i = 0; i < this.petBag.groupSizes[this.petIndex]; i++) {
            // Only slot state 2 counts as owned, for both the count and the highlighted icon.
            if (this.petBag.getSlotState((byte) this.petIndex, this.petBag.groupOffsets[this.petIndex] + i) == 2) {
                ownedCount++;
            }
        }
        for (int i = 0; i < 5; i++) {
            if (this.ui.currentPage.getNodeInfo(i + 44).getLabel().inactiveIcon == null) {
                this.ui.currentPage.getNodeInfo(i + 44).getLabel().inactiveIcon = new Indicator();
                this.ui.currentPage.getNodeInfo(i + 44).getLabel().inactiveIcon.setSpriteId(102);
                this.ui.currentPage.getNodeInfo(i + 44).getLabel().inactiveIcon.mode = 2;
                this.ui.currentPage.getNodeInfo(i + 44).getLabel().inactiveIcon.init(257, false, (byte) -1);
            }
            if (this.petBag.getSlotState((byte) this.petIndex, (this.scrollOffset + i) + this.petBag.groupOffsets[this.petIndex]) == 2) {
                this.ui.currentPage.getNodeInfo(i + 44).getLabel().inactiveIcon.setSpriteId(101);
            } else {
                this.ui.currentPage.getNodeInfo(i + 44).getLabel().inactiveIcon.setSpriteId(102);
            }
            this.ui.currentPage.getNodeInfo((i << 2) + 24 + 3).getLabel().displayText = PurchaseScene.getMessage(GameData.tables[0][this.petBag.groupOffsets[this.petIndex] + i + this.scrollOffset][0]);
        }
        this.ui.currentPage.getNodeInfo(20).getLabel().displayText = new StringBuffer().append(PurchaseScene.getMessage(this.petIndex + 365)).append(ownedCount).append("/").append(this.petBag.groupSizes[this.petIndex]).toString();
        // The scrollbar is placed at selectedIndex * 100 / groupSizes + 108, so groupSizes must be
        // non-zero here.
        this.ui.currentPage.getNodeInfo(23).setTop((this.selectedIndex * 100) / this.petBag.groupSizes[this.petIndex] + 108, this.ui.currentPage.getRoot());
    }

    public void handleMenuInput() {
        if (this.input.isKeyJustPressed(4100) || checkKey(0)) {
            this.ui.currentPage.keyDown(0);
            refreshPetMap();
        } else if (this.input.isKeyJustPressed(8448) || checkKey(1)) {
            this.ui.currentPage.keyDown(1);
            refreshPetMap();
        } else if (this.input.isKeyJustPressed(16400)) {
            this.ui.currentPage.keyDown(2);
            resetListScroll();
            refreshPetMap();
        } else if (this.input.isKeyJustPressed(32832)) {
            this.ui.currentPage.keyDown(3);
            resetListScroll();
            refreshPetMap();
        } else if (this.input.isKeyJustPressed(786432) || checkKey(6) || checkKey(7)) {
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
        ((Panel) this.ui.currentPage.getNodeInfo(0)).horizontalScroller.focusIndex = this.petIndex;
        this.subMenu = 0;
        this.choice = 0;
        refreshPage(0);
        refreshTaskList();
    }

    public void refreshTaskList() {
        this.scrollOffset = ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.firstIndex;
        this.selectedIndex = ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.focusIndex;
        for (int i = 0; i < 5; i++) {
            // Main tasks show completed entries up to mainTaskProgress, then only the current one;
            // the first half of mainTasks holds names.
            if (this.petIndex == 0) {
                if (BattleRules.mainTaskProgress > 0) {
                    if (this.scrollOffset + i < BattleRules.mainTaskProgress) {
                        this.ui.currentPage.getNodeInfo((i * 5) + 10 + 2).getLabel().displayText = new StringBuffer().append((this.scrollOffset + i) + 1).toString();
                        this.ui.currentPage.getNodeInfo((i * 5) + 10 + 3).getLabel().displayText = BattleRules.mainTasks[this.scrollOffset + i];
                        this.ui.currentPage.getNodeInfo((i * 5) + 10 + 4).getLabel().displayText = "Finish";
                    } else if (this.scrollOffset + i != BattleRules.mainTaskProgress || this.scrollOffset + i > (BattleRules.mainTasks.length / 2) - 1) {
                        this.ui.currentPage.getNodeInfo((i * 5) + 10 + 2).getLabel().displayText = "";
                        this.ui.currentPage.getNodeInfo((i * 5) + 10 + 3).getLabel().displayText = "";
                        this.ui.currentPage.getNodeInfo((i * 5) + 10 + 4).getLabel().displayText = "";
                        this.ui.currentPage.getNodeInfo(36).getLabel().displayText = "";
                    } else {
                        this.ui.currentPage.getNodeInfo((i * 5) + 10 + 2).getLabel().displayText = new StringBuffer().append((this.scrollOffset + i) + 1).toString();
                        this.ui.currentPage.getNodeInfo((i * 5) + 10 + 3).getLabel().displayText = BattleRules.mainTasks[this.scrollOffset + i];
                        this.ui.currentPage.getNodeInfo((i * 5) + 10 + 4).getLabel().displayText = "";
                    }
                } else {
                    this.ui.currentPage.getNodeInfo(12).getLabel().displayText = "1";
                    this.ui.currentPage.getNodeInfo(13).getLabel().displayText = BattleRules.mainTasks[0];
                    this.ui.currentPage.getNodeInfo(14).getLabel().displayText = "";
                }
            } else if (this.petIndex == 1) {
                if (this.scrollOffset + i < BattleRules.sideTaskCount) {
                    this.ui.currentPage.getNodeInfo((i * 5) + 10 + 2).getLabel().displayText = new StringBuffer().append((this.scrollOffset + i) + 1).toString();
                    // sideTaskStates[n][0] indexes into sideTasks, and state 3 in column 1 marks
                    // the task finished.
                    this.ui.currentPage.getNodeInfo((i * 5) + 10 + 3).getLabel().displayText = BattleRules.sideTasks[BattleRules.sideTaskStates[this.scrollOffset + i][0]];
                    if (BattleRules.sideTaskStates[this.scrollOffset + i][1] == 3) {
                        this.ui.currentPage.getNodeInfo((i * 5) + 10 + 4).getLabel().displayText = "Finish";
                    } else {
                        this.ui.currentPage.getNodeInfo((i * 5) + 10 + 4).getLabel().displayText = "";
                    }
                } else {
                    this.ui.currentPage.getNodeInfo((i * 5) + 10 + 2).getLabel().displayText = "";
                    this.ui.currentPage.getNodeInfo((i * 5) + 10 + 3).getLabel().displayText = "";
                    this.ui.currentPage.getNodeInfo((i * 5) + 10 + 4).getLabel().displayText = "";
                }
            }
        }
        // the second half of each task table holds the descriptions
        switch (this.petIndex) {
            case 0:
                this.ui.currentPage.getNodeInfo(36).getLabel().displayText = BattleRules.mainTasks[(BattleRules.mainTasks.length / 2) + this.selectedIndex];
                break;
            case 1:
                // With no side tasks, the description is left as it was, since sideTaskStates has
                // no row to read.
                if (BattleRules.sideTaskCount > 0) {
                    this.ui.currentPage.getNodeInfo(36).getLabel().displayText = BattleRules.sideTasks[(BattleRules.sideTasks.length / 2) + BattleRules.sideTaskStates[this.selectedIndex][0]];
                    break;
                }
                break;
        }
        // A zero count would divide by zero, so the scrollbar keeps its position when the list is
        // empty.
        if (((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.itemCount > 0) {
            this.ui.currentPage.getNodeInfo(40).setTop(((this.selectedIndex * 114) / ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.itemCount) + 92, this.ui.currentPage.getRoot());
        }
    }

    public void handleTaskInput() {
        if (this.input.isKeyJustPressed(4100) || checkKey(0)) {
            this.ui.currentPage.keyDown(0);
            refreshTaskList();
        } else if (this.input.isKeyJustPressed(8448) || checkKey(1)) {
            this.ui.currentPage.keyDown(1);
            refreshTaskList();
        } else if (this.input.isKeyJustPressed(16400)) {
            this.ui.currentPage.keyDown(2);
            refreshPage(1);
        } else if (this.input.isKeyJustPressed(32832)) {
            this.ui.currentPage.keyDown(3);
            refreshPage(2);
        } else if (this.input.isKeyJustPressed(983072) || checkKey(6)) {
            // Key 983072 or button 6 also resets the tab to 0 before closing; key 10 or button 7
            // keeps the tab.
            this.petIndex = 0;
            this.ui.removePage("/data/ui/task.ui");
            this.input.onStateChanged((byte) 0);
        } else if (this.input.isKeyJustPressed(10) || checkKey(7)) {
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
                this.ui.currentPage.getNodeInfo(i + 25).getLabel().inactiveIcon.setSpriteId(i + 46);
            }
        }
        refreshBadge();
    }

    public void refreshBadge() {
        this.ui.currentPage.getNodeInfo(13).getLabel().displayText = PurchaseScene.getMessage(GameData.tables[2][this.petIndex][0]);
        // Flag 1 picks the status text, which starts at column 2 of the badge row.
        this.ui.currentPage.getNodeInfo(14).getLabel().displayText = PurchaseScene.getMessage(GameData.tables[2][this.petIndex][this.petBag.getFlag((byte) this.petIndex, (byte) 1) + 2]);
        // Flag 0 of zero means the badge is not yet earned, so the finished text is not written.
        if (this.petBag.getFlag((byte) this.petIndex, (byte) 0) == 0) {
            this.ui.currentPage.getNodeInfo(16).getLabel().displayText = "Did not received";
            return;
        }
        this.ui.currentPage.getNodeInfo(16).getLabel().displayText = "Already finished";
        this.petBag.getFlag((byte) this.petIndex, (byte) 1);
        this.ui.currentPage.getNodeInfo(33).getLabel().displayText = "";
    }

    public void handleBadgeInput() {
        if (this.input.isKeyJustPressed(4100)) {
            this.ui.currentPage.keyDown(0);
            refreshBadge();
        } else if (this.input.isKeyJustPressed(8448)) {
            this.ui.currentPage.keyDown(1);
            refreshBadge();
        } else if (this.input.isKeyJustPressed(16400)) {
            this.ui.currentPage.keyDown(2);
            refreshBadge();
        } else if (this.input.isKeyJustPressed(32832)) {
            this.ui.currentPage.keyDown(3);
            refreshBadge();
        } else if (this.input.isKeyJustPressed(786432) || checkKey(7)) {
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

    // stage 0: pet list, stage 1: pet settings menu, stage 2 and above: sub pages and messages
    public void processInput() {
        if (this.stage == 0) {
            // Up/down moves are ignored while the focused slot is not allowed or a tip is showing;
            // each move also refreshes the highlighted pet via selectTarget.
            if (!PurchaseScene.isSlotAllowed(this.petIndex, 0) && !isTipVisible() && (this.input.isKeyJustPressed(4100) || checkKey(0))) {
                this.ui.currentPage.keyDown(0);
                selectTarget(this.petIndex);
            } else if (!PurchaseScene.isSlotAllowed(this.petIndex, 0) && !isTipVisible() && (this.input.isKeyJustPressed(8448) || checkKey(1))) {
                this.ui.currentPage.keyDown(1);
                selectTarget(this.petIndex);
            } else if (PurchaseScene.isModeOne() && !isTipVisible() && (this.input.isKeyJustPressed(196640) || checkKey(6))) {
                // With a selection active, confirm on a slot that is not allowed is swallowed so
                // no page changes happen.
                if (PurchaseScene.hasSelection() && !PurchaseScene.isSlotAllowed(this.petIndex, 0))
                    return;
                if (this.input instanceof BattleState) {
                    int result;
                    // checkPet returns 0 when the pet cannot fight, 1 when it is already fighting,
                    // and -1 when it may be sent out; any other value leaves the screen unchanged.
                    if ((result = ((BattleState) this.input).checkPet(this.petIndex)) == 0) {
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
                        ((BattleState) this.input).swapTarget = this.petIndex;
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
                            if (this.petBag.hasOtherAlive(this.petIndex)) {
                                // The carried accessory is released and stat 5 set to -1 before
                                // saving, so the banked copy carries no accessory link.
                                this.petBag.setSwitchOff(this.petBag.units[this.petIndex].getFrame((byte) 5));
                                this.petBag.units[this.petIndex].setAltFrame((byte) 5, (short) -1);
                                this.petBag.storeUnit(this.petBag.units[this.petIndex].saveState());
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
                        ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.focusIndex = this.subMenu;
                        // A weakness level of 2 or 1 adds a sixth settings entry (Alienation or
                        // Evolution); otherwise the list keeps only 5 entries so subMenu 5 cannot
                        // be reached.
                        if (this.petBag.units[this.petIndex].evolutionKind() == 2) {
                            this.ui.currentPage.getNodeInfo(9).getLabel().displayText = "Alienation";
                            ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.itemCount = 6;
                            ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.visibleCount = 6;
                        } else if (this.petBag.units[this.petIndex].evolutionKind() == 1) {
                            this.ui.currentPage.getNodeInfo(9).getLabel().displayText = "Evolution";
                            ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.itemCount = 6;
                            ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.visibleCount = 6;
                        } else {
                            this.ui.currentPage.getNodeInfo(9).getLabel().displayText = "";
                            ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.itemCount = 5;
                            ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.visibleCount = 5;
                        }
                    } else if (this.input.subKind == 27) {
                        // actionCode 1 asks for evolution and 2 for alienation; only a matching
                        // weakness level opens the evolve page, anything else shows a stage 4
                        // warning.
                        if ((this.actionCode == 1 && this.petBag.units[this.petIndex].evolutionKind() == 1) || (this.actionCode == 2 && this.petBag.units[this.petIndex].evolutionKind() == 2)) {
                            showEvolve();
                        } else {
                            // Stage 4 is set before the warning opens, so the stage 2 and above
                            // branch dismisses it through the stage 4 case.
                            this.stage = 4;
                            showWarning();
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
            } else if (TaskData.ready() && !isTipVisible() && (this.input.isKeyJustPressed(262144) || checkKey(7))) {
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
                        this.input.onStateChanged((byte) 0);
                    }
                    this.ui.removePage("/data/ui/petstate.ui");
                } else if (this.input instanceof BattleState) {
                    // Back is ignored while the arena is in state 7 or 13.
                    if (this.input.kind == 7 || this.input.kind == 13)
                        return;
                    this.ui.removePage("/data/ui/petstate.ui");
                    BattleState.getInstance().swapping = false;
                    this.action = 0;
                    this.input.onStateChanged((byte) 20);
                }
            }
        } else if (this.stage == 1) {
            // Stage 1 navigates the settings entries with subMenu instead of petIndex.
            if (!PurchaseScene.isSlotAllowed(this.subMenu, 0) && !isTipVisible() && (this.input.isKeyJustPressed(4100) || checkKey(0))) {
                this.ui.currentPage.keyDown(0);
            } else if (!PurchaseScene.isSlotAllowed(this.subMenu, 0) && !isTipVisible() && (this.input.isKeyJustPressed(8448) || checkKey(1))) {
                this.ui.currentPage.keyDown(1);
            } else if (PurchaseScene.isModeOne() && !isTipVisible() && (this.input.isKeyJustPressed(196640) || checkKey(6))) {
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
                            if (GameData.lookup((byte) 0, (short) this.petBag.units[this.petIndex].getSpeciesId(), (byte) 22) == 2) {
                                this.stage = 3;
                                showWarning();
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
                            ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.focusIndex = 0;
                            ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.firstIndex = 0;
                            break;
                        case 2:
                            this.input.onHide();
                            showAccessories();
                            break;
                    }
                }
            } else if (TaskData.ready() && !isTipVisible() && (this.input.isKeyJustPressed(262144) || checkKey(7))) {
                // The deposit flow cannot leave the settings stage with back.
                if (this.input.subKind == 16)
                    return;
                this.stage = 0;
                this.ui.removePage("/data/ui/petsetting.ui");
            }
        } else if (this.stage >= 2) {
            // On the arena screen every stage 2 and above page is a warning that confirm closes.
            if (this.input instanceof BattleState) {
                if (this.input.isKeyJustPressed(196640) || checkKey(6)) {
                    this.stage = 0;
                    this.ui.removePage("/data/ui/msgwarm.ui");
                }
            } else if (this.input.subKind == 6 || this.input.subKind == 0) {
                switch (this.subMenu) {
                    case 0:
                        handleItemUse();
                        break;
                    case 1:
                        if (this.input.isKeyJustPressed(196640) || checkKey(6)) {
                            this.stage = 0;
                            this.ui.removePage("/data/ui/msgwarm.ui");
                        }
                        break;
                    case 2:
                        handleUseItem();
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
                        if (this.input.isKeyJustPressed(131072) || (checkKey(6) && this.stage == 2) || this.input.isKeyJustPressed(131104) || (checkKey(6) && this.stage == 3)) {
                            if (this.stage == 2) {
                                // Release keeps the same rule as deposit: at least one other ready
                                // pet must remain.
                                if (this.petBag.hasOtherAlive(this.petIndex)) {
                                    // The accessory link is cleared before removeUnit, while the
                                    // unit still exists.
                                    this.petBag.setSwitchOff(this.petBag.units[this.petIndex].getFrame((byte) 5));
                                    this.petBag.units[this.petIndex].setAltFrame((byte) 5, (short) -1);
                                    this.petBag.removeUnit(this.petIndex);
                                    if (this.petIndex >= this.petBag.unitCount)
                                        this.petIndex--;
                                    refreshRideSlots();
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
                        if ((this.input.isKeyJustPressed(786432) || checkKey(7)) && this.stage <= 2) {
                            this.stage = 0;
                            this.ui.removePage("/data/ui/msgconfirm.ui");
                        }
                        break;
                }
            } else if (this.stage <= 3) {
                handleEvolve();
            } else if (this.stage == 4 &&
                    (this.input.isKeyJustPressed(196640) || checkKey(6))) {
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
        this.ui.currentPage.getNodeInfo(8).getLabel().displayText = "Accessories";
        this.ui.currentPage.getNodeInfo(9).getLabel().displayText = "State";
        if (this.input instanceof Game2) {
            this.ui.currentPage.getNodeInfo(5).setVisible(false);
            this.ui.currentPage.getNodeInfo(6).setVisible(false);
            this.ui.currentPage.getNodeInfo(59).setVisible(true);
            this.ui.currentPage.getNodeInfo(60).setVisible(true);
            this.ui.currentPage.getNodeInfo(59).getLabel().displayText = "Carry";
        } else {
            this.ui.currentPage.getNodeInfo(5).setVisible(true);
            this.ui.currentPage.getNodeInfo(6).setVisible(true);
            this.ui.currentPage.getNodeInfo(59).setVisible(false);
            this.ui.currentPage.getNodeInfo(60).setVisible(false);
            this.ui.currentPage.getNodeInfo(5).getLabel().displayText = "Carry";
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
            ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.setOrientation(1);
        } else {
            ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.setOrientation(0);
        }
        ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.itemCount = this.petBag.switches.size();
        this.scrollOffset = ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.firstIndex;
        this.selectedIndex = ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.focusIndex;
        // Focus is clamped after an entry disappears; with an empty list this gives -1.
        if (this.selectedIndex >= this.petBag.switches.size()) {
            this.selectedIndex = this.petBag.switches.size() - 1;
            ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.focusIndex = this.selectedIndex;
        }
        // Scroll steps back one row when focus is fewer than 4 rows below the top row, so a row
        // freed by a removal is filled.
        if (this.scrollOffset > 0 && this.selectedIndex - this.scrollOffset < 4) {
            this.scrollOffset--;
            ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.firstIndex = this.scrollOffset;
        }
        if (this.petBag.switches.size() > 0) {
            // Each switches entry is an int array: [0] is the accessory id, compared with the
            // pet's slot 5, and [1] equal to 1 marks it carried by another pet.
            if (this.petBag.units[this.petIndex].getFrame((byte) 5) == ((int[]) this.petBag.switches
                    .elementAt(this.selectedIndex))[0]) {
                if (this.input instanceof Game2) {
                    this.ui.currentPage.getNodeInfo(59).getLabel().displayText = "Remove";
                } else {
                    this.ui.currentPage.getNodeInfo(5).getLabel().displayText = "Remove";
                }
            } else if (this.input instanceof Game2) {
                this.ui.currentPage.getNodeInfo(59).getLabel().displayText = "Carry";
            } else {
                this.ui.currentPage.getNodeInfo(5).getLabel().displayText = "Carry";
            }
            // Row i uses indicator id 54+i and labels 5i+13 (name) and 5i+14 (status); for example
            // row 2 uses 56, 23 and 24.
            for (int i = 0; i < 5; i++) {
                if (this.scrollOffset + i < this.petBag.switches.size()) {
                    int[] info = (int[]) this.petBag.switches
                            .elementAt(this.scrollOffset + i);
                    if (this.ui.currentPage.getNodeInfo(i + 54).getLabel().inactiveIcon == null) {
                        this.ui.currentPage.getNodeInfo(i + 54).getLabel().inactiveIcon = new Indicator();
                        this.ui.currentPage.getNodeInfo(i + 54).getLabel().inactiveIcon.setSpriteId(0);
                        this.ui.currentPage.getNodeInfo(i + 54).getLabel().inactiveIcon.mode = 2;
                        this.ui.currentPage.getNodeInfo(i + 54).getLabel().inactiveIcon.init(258, false, (byte) -1);
                    }
                    this.ui.currentPage.getNodeInfo(i + 54).getLabel().inactiveIcon
                            .setSpriteId(GameData.tables[3][info[0]][1]);
                    this.ui.currentPage.getNodeInfo(i * 5 + 13).getLabel().displayText = PurchaseScene
                            .getMessage(GameData.tables[3][info[0]][0]);
                    // This check uses the Party singleton rather than petBag.
                    if (Party.getInstance().units[this.petIndex].getFrame((byte) 5) == info[0]) {
                        (this.ui.currentPage.getNodeInfo(i * 5 + 14)).getLabel().displayText = "Carried";
                        continue;
                    }
                    if (info[1] == 1) {
                        (this.ui.currentPage.getNodeInfo(i * 5 + 14)).getLabel().displayText = "Being carried";
                        continue;
                    }
                    (this.ui.currentPage.getNodeInfo(i * 5 + 14)).getLabel().displayText = "";
                    continue;
                }
                // Rows past the end of the list are cleared so old entries do not stay on screen.
                if ((this.ui.currentPage.getNodeInfo(i + 54)).getLabel().inactiveIcon != null)
                    (this.ui.currentPage.getNodeInfo(i + 54)).getLabel().inactiveIcon.dispose();
                (this.ui.currentPage.getNodeInfo(i * 5 + 13)).getLabel().displayText = "";
                (this.ui.currentPage.getNodeInfo(i * 5 + 14)).getLabel().displayText = "";
            }
            if (this.petBag.switches.size() > 0) {
                (this.ui.currentPage.getNodeInfo(53)).getLabel().displayText = PurchaseScene.getMessage(GameData.tables[3][((int[]) this.petBag.switches
                        .elementAt(this.selectedIndex))[0]][2]);
            } else {
                (this.ui.currentPage.getNodeInfo(53)).getLabel().displayText = "";
            }
            // scroll bar position follows the selected entry
            if (this.petBag.switches.size() > 0) {
                // Scroll thumb offset is 62 pixels scaled by focus over count; for example focus 3
                // of 6 gives 98 + 31 = 129.
                this.ui.currentPage.getNodeInfo(51).setTop(98 + this.selectedIndex * 62 / this.petBag.switches.size(), this.ui.currentPage.getRoot());
            } else {
                this.ui.currentPage.getNodeInfo(51).setTop(98, this.ui.currentPage.getRoot());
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
        this.ui.currentPage.getNodeInfo(8).getLabel().displayText = "Items";
        this.ui.currentPage.getNodeInfo(9).getLabel().displayText = "Quantity";
        if (this.input instanceof Game2) {
            this.ui.currentPage.getNodeInfo(5).setVisible(false);
            this.ui.currentPage.getNodeInfo(6).setVisible(false);
            this.ui.currentPage.getNodeInfo(59).setVisible(true);
            this.ui.currentPage.getNodeInfo(60).setVisible(true);
            this.ui.currentPage.getNodeInfo(59).getLabel().displayText = "Use";
        } else {
            this.ui.currentPage.getNodeInfo(5).setVisible(true);
            this.ui.currentPage.getNodeInfo(6).setVisible(true);
            this.ui.currentPage.getNodeInfo(59).setVisible(false);
            this.ui.currentPage.getNodeInfo(60).setVisible(false);
            this.ui.currentPage.getNodeInfo(5).getLabel().displayText = "Use";
        }
        refreshRareList();
        this.dirty = true;
    }

    /**
     * Redraws the item rows from rareEntries; entry [0] is the item id in table 4 and [1] is the
     * quantity shown.
     */
    public void refreshRareList() {
        if (this.petBag.rareEntries.size() > 5) {
            ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.setOrientation(1);
        } else {
            ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.setOrientation(0);
        }
        ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.itemCount = this.petBag.rareEntries.size();
        this.scrollOffset = ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.firstIndex;
        this.selectedIndex = ((Panel) this.ui.currentPage.getNodeInfo(0)).verticalScroller.focusIndex;
        for (int i = 0; i < 5; i++) {
            if (this.scrollOffset + i < this.petBag.rareEntries.size()) {
                int[] info = (int[]) this.petBag.rareEntries
                        .elementAt(this.scrollOffset + i);
                if ((this.ui.currentPage.getNodeInfo(i + 54)).getLabel().inactiveIcon == null) {
                    (this.ui.currentPage.getNodeInfo(i + 54)).getLabel().inactiveIcon = new Indicator();
                    (this.ui.currentPage.getNodeInfo(i + 54)).getLabel().inactiveIcon.setSpriteId(0);
                    (this.ui.currentPage.getNodeInfo(i + 54)).getLabel().inactiveIcon.mode = 2;
                    (this.ui.currentPage.getNodeInfo(i + 54)).getLabel().inactiveIcon.init(258, false, (byte) -1);
                }
                (this.ui.currentPage.getNodeInfo(i + 54)).getLabel().inactiveIcon
                        .setSpriteId(GameData.tables[4][info[0]][1]);
                (this.ui.currentPage.getNodeInfo(i * 5 + 13)).getLabel().displayText = PurchaseScene
                        .getMessage(GameData.tables[4][info[0]][0]);
                (this.ui.currentPage.getNodeInfo(i * 5 + 14)).getLabel().displayText = new StringBuffer()
                        .append(info[1]).toString();
                continue;
            }
            if ((this.ui.currentPage.getNodeInfo(i + 54)).getLabel().inactiveIcon != null)
                (this.ui.currentPage.getNodeInfo(i + 54)).getLabel().inactiveIcon.dispose();
            (this.ui.currentPage.getNodeInfo(i * 5 + 13)).getLabel().displayText = "";
            (this.ui.currentPage.getNodeInfo(i * 5 + 14)).getLabel().displayText = "";
        }
        if (this.petBag.rareEntries.size() > 0) {
            (this.ui.currentPage.getNodeInfo(53)).getLabel().displayText = PurchaseScene.getMessage(GameData.tables[4][((int[]) this.petBag.rareEntries
                    .elementAt(this.selectedIndex))[0]][2]);
        } else {
            (this.ui.currentPage.getNodeInfo(53)).getLabel().displayText = "";
        }
        // scroll bar position follows the selected entry
        if (this.petBag.rareEntries.size() > 0) {
            // Same scroll-thumb scaling over 114 pixels from 68; for example focus 1 of 4 gives 68
            // + 28 = 96.
            this.ui.currentPage.getNodeInfo(51).setTop(68 + this.selectedIndex * 114 / this.petBag.rareEntries.size(), this.ui.currentPage.getRoot());
        } else {
            this.ui.currentPage.getNodeInfo(51).setTop(68, this.ui.currentPage.getRoot());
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
        (this.ui.currentPage.getNodeInfo(12)).getLabel().displayText = PurchaseScene
                .getMessage(this.petBag.units[this.petIndex].speciesData((byte) 0));
        (this.ui.currentPage.getNodeInfo(14)).getLabel().displayText = new StringBuffer().append(this.petBag.units[this.petIndex].getLevel())
                .toString();
        // An existing indicator is disposed and then re-initialised, rather than created again.
        if ((this.ui.currentPage.getNodeInfo(16)).getLabel().inactiveIcon != null) {
            (this.ui.currentPage.getNodeInfo(16)).getLabel().inactiveIcon.dispose();
        } else {
            (this.ui.currentPage.getNodeInfo(16)).getLabel().inactiveIcon = new Indicator();
            (this.ui.currentPage.getNodeInfo(16)).getLabel().inactiveIcon.setSpriteId(0);
            (this.ui.currentPage.getNodeInfo(16)).getLabel().inactiveIcon.mode = 3;
        }
        (this.ui.currentPage.getNodeInfo(16)).getLabel().inactiveIcon.init(this.petBag.units[this.petIndex].baseValue, false, (byte) -1);
        // Only the first skillCount labels are filled; labels above that keep whatever text they
        // had.
        int skillCount = this.petBag.units[this.petIndex].getSkillCount();
        for (int i = 0; i < skillCount; i++)
            (this.ui.currentPage.getNodeInfo(i + 18)).getLabel().displayText = PurchaseScene
                    .getMessage(GameData.tables[1][this.petBag.units[this.petIndex].getSlotId(i)][1]);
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
            if ((scroller = this.ui.currentPage.getRoot().verticalScroller) != null)
                this.choice = scroller.focusIndex - scroller.firstIndex;
        }
        // A slot id of -1 means an empty skill slot, which clears the description.
        if (this.petBag.units[this.petIndex].getSlotId(this.choice) != -1) {
            String[] options = new String[2];
            options[0] = "For sure";
            options[1] = "For sure";
            (this.ui.currentPage.getNodeInfo(9)).getLabel().displayText = PurchaseScene
                    .formatTextStrings(GameData.tables[1][this.petBag.units[this.petIndex].getSlotId(this.choice)][2], options);
        } else {
            (this.ui.currentPage.getNodeInfo(9)).getLabel().displayText = "";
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
        if ((this.ui.currentPage.getNodeInfo(10)).getLabel().inactiveIcon == null) {
            (this.ui.currentPage.getNodeInfo(10)).getLabel().inactiveIcon = new Indicator();
            (this.ui.currentPage.getNodeInfo(10)).getLabel().inactiveIcon.setSpriteId(0);
            (this.ui.currentPage.getNodeInfo(10)).getLabel().inactiveIcon.mode = 3;
        }
        (this.ui.currentPage.getNodeInfo(10)).getLabel().inactiveIcon.init(this.petBag.units[this.petIndex].baseValue, false, (byte) -1);
        // Species field 20 plus 12 gives the row used in table 3 and in findEntryValue; for example
        // field 20 equal to 5 gives 17.
        short materialId = (short) (GameData.lookup((byte) 0, (byte) this.petBag.units[this.petIndex].getSpeciesId(), (byte) 20) + 12);
        short itemNeed = GameData.lookup((byte) 0, (byte) this.petBag.units[this.petIndex].getSpeciesId(), (byte) 21);
        (this.ui.currentPage.getNodeInfo(38)).getLabel().displayText = PurchaseScene
                .getMessage(GameData.lookup((byte) 0, (byte) this.petBag.units[this.petIndex].getSpeciesId(), (byte) 0));
        (this.ui.currentPage.getNodeInfo(40)).getLabel().displayText = new StringBuffer().append(this.petBag.units[this.petIndex].getLevel())
                .toString();
        (this.ui.currentPage.getNodeInfo(45)).getLabel().displayText = PurchaseScene.getMessage(GameData.lookup((byte) 3, materialId, (byte) 0));
        (this.ui.currentPage.getNodeInfo(46)).getLabel().displayText = new StringBuffer()
                .append(this.petBag.findEntryValue(materialId, (byte) 2)).append("/").append(itemNeed).toString();
        short evolveId = GameData.lookup((byte) 0, (byte) this.petBag.units[this.petIndex].getSpeciesId(), (byte) 19);
        BattleCreature creature = new BattleCreature();
        creature.initialize(evolveId, (byte) this.petBag.units[this.petIndex].getLevel(), (short) -1, (byte) -1, (short) -1, (byte) -1);
        for (int i = 0; i < 4; i++) {
            (this.ui.currentPage.getNodeInfo(i + 19)).getLabel().displayText = new StringBuffer().append(this.petBag.units[this.petIndex].getFrame((byte) (i + 1))).toString();
            (this.ui.currentPage.getNodeInfo(i + 31)).getLabel().displayText = new StringBuffer().append(creature.getFrame((byte) (i + 1))).toString();
        }
        this.dirty = true;
    }

    /**
     * Applies an evolution: a creature of the species in field 19 is built from the pet's current
     * data and written back into the same unit.
     */
    public void refreshEvolve() {
        short newSpecies, newSheet;
        newSheet = GameData.lookup((byte) 0, newSpecies = GameData.lookup((byte) 0, (byte) this.petBag.units[this.petIndex].getSpeciesId(), (byte) 19), (byte) 17);
        GameData.lookup((byte) 0, (byte) this.petBag.units[this.petIndex].getSpeciesId(), (byte) 21);
        this.ui.currentPage.getNodeInfo(10).setVisible(true);
        this.ui.currentPage.getNodeInfo(10).getLabel().inactiveIcon.init(newSheet, false, (byte) -1);
        (this.ui.currentPage.getNodeInfo(38)).getLabel().displayText = PurchaseScene.getMessage(GameData.lookup((byte) 0, newSpecies, (byte) 0));
        BattleCreature creature = new BattleCreature();
        byte oldStart;
        short minSlotId = GameData.lookup((byte) 0, newSpecies, (byte) 3);
        // The old slot 0 value is carried over only when it reaches the new species' minimum
        // (field 3); otherwise -1 is passed.
        if (this.petBag.units[this.petIndex].getFrame((byte) 0) >= minSlotId) {
            oldStart = (byte) this.petBag.units[this.petIndex].getFrame((byte) 0);
        } else {
            oldStart = -1;
        }
        creature.initialize(newSpecies, this.petBag.units[this.petIndex].getLevel(),
                this.petBag.units[this.petIndex].getFrame((byte) 5), (byte) this.petBag.units[this.petIndex].getAltFrame((byte) 6),
                (short) oldStart, (byte) -1);
        // Bonus damage, the bonus stat and the slot array are copied across so the evolved pet
        // keeps earlier gains.
        creature.restoreState(creature.getFrame((byte) 1), this.petBag.units[this.petIndex].getExp(), this.petBag.units[this.petIndex].bonusStat);
        creature.loadSkills(this.petBag.units[this.petIndex].saveSkills());
        // The new species is recorded before loadState replaces the unit's data.
        this.petBag.recordSlot((byte) this.petBag.units[this.petIndex].speciesData((byte) 1), newSpecies, (byte) 2);
        this.petBag.units[this.petIndex].loadState(creature.saveState());
        // These lookups run after loadState, so they read the evolved species.
        short materialId = (short) (GameData.lookup((byte) 0, (byte) this.petBag.units[this.petIndex].getSpeciesId(), (byte) 20) + 12);
        short itemNeed = GameData.lookup((byte) 0, (byte) this.petBag.units[this.petIndex].getSpeciesId(), (byte) 21);
        short evolveId = GameData.lookup((byte) 0, (byte) this.petBag.units[this.petIndex].getSpeciesId(), (byte) 19);
        int currentValue = this.petBag.findEntryValue(materialId, (byte) 2);
        // Field 19 equal to -1 means no further evolution, so the next-stage labels are cleared.
        if (evolveId == -1) {
            (this.ui.currentPage.getNodeInfo(42)).getLabel().displayText = "";
            (this.ui.currentPage.getNodeInfo(45)).getLabel().displayText = "";
            (this.ui.currentPage.getNodeInfo(46)).getLabel().displayText = "";
        } else {
            (this.ui.currentPage.getNodeInfo(45)).getLabel().displayText = PurchaseScene.getMessage(GameData.lookup((byte) 3, materialId, (byte) 0));
            (this.ui.currentPage.getNodeInfo(46)).getLabel().displayText = new StringBuffer()
                    .append(currentValue).append("/").append(itemNeed).toString();
        }
    }

    public void handleUseItem() {
        // Keys 4100/8448 and keys 0/1 move the list margin left or right; only in stage 2 and
        // while no tip overlays the page.
        if (!PurchaseScene.isSlotAllowed(this.petIndex, 0) && !isTipVisible() && this.stage == 2 && (this.input.isKeyJustPressed(4100) || checkKey(0))) {
            this.ui.currentPage.keyDown(0);
            refreshCarryList();
        } else if (!PurchaseScene.isSlotAllowed(this.petIndex, 0) && !isTipVisible() && this.stage == 2 && (this.input.isKeyJustPressed(8448) || checkKey(1))) {
            this.ui.currentPage.keyDown(1);
            refreshCarryList();
        } else if (PurchaseScene.isModeOne() && !isTipVisible() && (this.input.isKeyJustPressed(196640) || checkKey(6)) && this.petBag.switches.size() > 0) {
            if (!PurchaseScene.hasSelection() || PurchaseScene.isSlotAllowed(this.petIndex, 0)) {
                if (this.stage == 2) {
                    // selectedIndex must be a valid index into switches; it is not range-checked
                    // here.
                    int[] info = (int[])this.petBag.switches.elementAt(this.selectedIndex);

                    // Selecting the item the pet already carries takes it off again
                    if (this.petBag.units[this.petIndex].getFrame((byte)5) == info[0]) {
                        this.petBag.setSwitchOff(this.petBag.units[this.petIndex].getFrame((byte)5));
                        this.petBag.units[this.petIndex].setFrame((byte)5, (short)-1);
                        refreshCarryList();
                        showWarning();
                        setLabels("Successfully removed", "Click here to continue");
                    } else {
                        this.petBag.equipSwitch(info[0], this.petIndex);
                        refreshCarryList();
                        showWarning();
                        setLabels("Successful carrying", "Click here to continue");
                    }

                    // Both branches leave a confirmation popup, so the next confirm press goes to
                    // the stage-3 branch that closes it.
                    this.stage = 3;
                } else {
                    // Stage 3 confirm dismisses the popup and returns to the list.
                    this.stage = 2;
                    this.input.onHide();
                    refreshPartyList(this.petIndex);
                    closeWarning();
                    this.ui.removePage("/data/ui/choice.ui");
                }
            }
        } else if (BattleRules.isEnabled() && !isTipVisible() && this.stage == 2 && (this.input.isKeyJustPressed(262144) || checkKey(7))) {
            refreshPartyList(this.petIndex);
            this.ui.removePage("/data/ui/choice.ui");
        }
    }


    /**
     * Use-item flow over rareEntries, indexed by this.choice.
     */
    public void handleItemUse() {
        if (this.stage == 2 && (this.input.isKeyJustPressed(4100) || checkKey(0))) {
            this.ui.currentPage.keyDown(0);
            refreshRareList();
        } else if (this.stage == 2 && (this.input.isKeyJustPressed(8448) || checkKey(1))) {
            this.ui.currentPage.keyDown(1);
            refreshRareList();
        } else if (!this.input.isKeyJustPressed(196640) && !checkKey(6)) {
            // checkKey(7) alone closes the page in any stage; the key 262144 path requires stage
            // 2.
            if ((this.stage == 2 && this.input.isKeyJustPressed(262144)) || checkKey(7)) {
                refreshPartyList(this.petIndex);
                this.ui.removePage("/data/ui/choice.ui");
            }
        } else if (this.petBag.rareEntries.size() > 0) {
            if (this.stage == 2) {
                // Stage is set to 3 before the outcome is known; only the success path overrides
                // it with 4.
                this.stage = 3;

                int[] item = (int[])this.petBag.rareEntries.elementAt(this.choice);

                switch (item[0]) {
                // Entries 13 and 14 are rejected before checkItemUse is asked.
                case 13:
                case 14:
                    this.ui.openPage("/data/ui/msgwarm.ui", 257, this);
                    setLabels("This item cannot be used", "Click here to continue");
                    break;

                default:
                    // checkItemUse codes 0-5, 7 and 8 are refusals each with its own message;
                    // any other code (6 included) consumes the item.
                    switch (this.petBag.units[this.petIndex].checkItemUse(item[0])) {
                    case 0:
                        this.ui.openPage("/data/ui/msgwarm.ui", 257, this);
                        setLabels("This pet has died, cannot use", "Click here to continue");
                        break;

                    case 1:
                        this.ui.openPage("/data/ui/msgwarm.ui", 257, this);
                        setLabels("Cannot use this pet", "Click here to continue");
                        break;

                    case 2:
                        this.ui.openPage("/data/ui/msgwarm.ui", 257, this);
                        setLabels("Blood is full, no need to use", "Click here to continue");
                        break;

                    case 3:
                        this.ui.openPage("/data/ui/msgwarm.ui", 257, this);
                        setLabels("Skill level is full, no need to use", "Click here to continue");
                        break;

                    case 4:
                        this.ui.openPage("/data/ui/msgwarm.ui", 257, this);
                        setLabels("Body has no adverse effect", "Click here to continue");
                        break;

                    case 5:
                        this.ui.openPage("/data/ui/msgwarm.ui", 257, this);
                        setLabels("In exciting state, cannot use", "Click here to continue");
                        break;

                    case 7:
                        this.ui.openPage("/data/ui/msgwarm.ui", 257, this);
                        setLabels("Blood and essence is full, no need to use", "Click here to continue");
                        break;

                    case 8:
                        this.ui.openPage("/data/ui/msgwarm.ui", 257, this);
                        setLabels("Pet is dead, you cannot use ", "Click here to continue");
                        break;

                    default:
                        this.petBag.units[this.petIndex].useItem(item[0]);
                        refreshPartyList(this.petIndex);
                        // Stage 4 marks success; its dismissal returns to stage 0 instead of the
                        // list.
                        this.stage = 4;
                        this.ui.openPage("/data/ui/msgwarm.ui", 257, this);
                        setLabels("Use item success", "Click here to continue");
                        // The choice page is closed at once on success; the popup stays until
                        // dismissed.
                        this.ui.removePage("/data/ui/choice.ui");
                    }
                }
            } else if (this.stage == 3) {
                this.stage = 2;
                this.ui.removePage("/data/ui/msgwarm.ui");
            } else if (this.stage == 4) {
                this.stage = 0;
                this.ui.removePage("/data/ui/msgwarm.ui");
            }
        }
    }

    /**
     * Four direction keys pick margins 0-3; each refreshes the skill hint.
     */
    public void handleSkillMenu() {
        if (this.input.isKeyJustPressed(4100)) {
            this.ui.currentPage.keyDown(0);
            updateSkillHint();
        } else if (this.input.isKeyJustPressed(8448)) {
            this.ui.currentPage.keyDown(1);
            updateSkillHint();
        } else if (this.input.isKeyJustPressed(16400)) {
            this.ui.currentPage.keyDown(2);
            updateSkillHint();
        } else if (this.input.isKeyJustPressed(32832)) {
            this.ui.currentPage.keyDown(3);
            updateSkillHint();
        } else if (this.input.isKeyJustPressed(262144) || checkKey(7)) {
            refreshPartyList(this.petIndex);
            this.ui.removePage("/data/ui/skill.ui");
        }
    }

    /**
     * Evolution flow. While Game.activeSprite is non-null, input is ignored and only the
     * animation's state is polled.
     */
    public void handleEvolve() {
        short targetSheet;
        short target;

        if (Game.activeSprite != null) {
            // Evolution animation has finished: report the new species
            if (Game.activeSprite.isFinished()) {
                // Species name is looked up through column 19 of the current species, giving the
                // text of the evolution target.
                String speciesName = PurchaseScene.getMessage(GameData.lookup((byte)0, GameData.lookup((byte)0, (byte)this.petBag.units[this.petIndex].getSpeciesId(), (byte)19), (byte)0));
                refreshEvolve();
                // Weakness level 2 marks alienation instead of ordinary evolution; only the
                // message differs.
                if (this.petBag.units[this.petIndex].evolutionKind() == 2) {
                    this.stage = 3;
                    this.ui.openPage("/data/ui/msgwarm.ui", 257, this);
                    setLabels((new StringBuffer("Alienation as #2")).append(speciesName).toString(), "Click here to continue");
                } else {
                    this.stage = 3;
                    this.ui.openPage("/data/ui/msgwarm.ui", 257, this);
                    setLabels((new StringBuffer("Evolved to #2")).append(speciesName).toString(), "Click here to continue");
                }
                Game.activeSprite = null;
            }
        } else if (PurchaseScene.isModeOne() && !isTipVisible() && (this.input.isKeyJustPressed(196640) || checkKey(6))) {
            if (this.stage == 2) {
                // Material entry id is column 20 of the species plus 12; column 21 is the amount
                // needed.
                short materialId = (short)(12 + GameData.lookup((byte)0, (byte)this.petBag.units[this.petIndex].getSpeciesId(), (byte)20));
                short itemNeed = GameData.lookup((byte)0, (byte)this.petBag.units[this.petIndex].getSpeciesId(), (byte)21);
                target = GameData.lookup((byte)0, (byte)this.petBag.units[this.petIndex].getSpeciesId(), (byte)19);
                // Column 19 of -1 means the species has no further form.
                if (target == -1) {
                    this.stage = 3;
                    showWarning();
                    setLabels("Can no longer be evolved or alienated", "Click here to continue");
                } else {
                    targetSheet = GameData.lookup((byte)0, target, (byte)17);
                    // Column 2 of the target is a 1-based index into BattleCreature.evolveThresholds,
                    // hence the -1; a value of 0 would index -1.
                    if (this.petBag.units[this.petIndex].getLevel() >= BattleCreature.evolveThresholds[GameData.lookup((byte)0, target, (byte)2) - 1]) {
                        // Material count is checked before animating; the items are removed only
                        // after the sprite is started.
                        if (this.petBag.findEntryValue(materialId, (byte)2) >= itemNeed) {
                            // Widget 10 is hidden so the animation is not covered.
                            this.ui.currentPage.getNodeInfo(10).setVisible(false);
                            Game.activeSprite = new AnimatedSprite();
                            short spriteArgs[] = new short[11];
                            // Placement is relative to the current layout offset so the sprite
                            // stays at the centre of widget 10, in the picture's place.
                            spriteArgs[3] = (short)(this.ui.currentPage.getNodeInfo(10).getLeft() + this.ui.currentPage.getNodeInfo(10).getWidth() / 2 - Layout.getInstance().originX);
                            spriteArgs[4] = (short)(this.ui.currentPage.getNodeInfo(10).getTop() + this.ui.currentPage.getNodeInfo(10).getHeight() / 2 - Layout.getInstance().originY);
                            spriteArgs[0] = 0;
                            spriteArgs[1] = 0;
                            spriteArgs[2] = 10;
                            spriteArgs[5] = this.petBag.units[this.petIndex].baseValue;
                            spriteArgs[6] = 0;
                            spriteArgs[7] = 0;
                            spriteArgs[8] = targetSheet;
                            spriteArgs[9] = 0;
                            spriteArgs[10] = 0;
                            Game.activeSprite.load(spriteArgs);
                            Game.activeSprite.setActive(true);
                            Game.activeSprite.show();
                            // Materials are taken as soon as the animation starts, so the result
                            // popup cannot refund them.
                            this.petBag.removeItem(materialId, itemNeed, (byte)2);
                        } else {
                            this.stage = 3;
                            this.ui.openPage("/data/ui/msgwarm.ui", 257, this);
                            if (this.petBag.units[this.petIndex].evolutionKind() == 2) {
                                setLabels("Not enough material, cannot alienation", "Click here to continue");
                            } else {
                                setLabels("Not enough material, cannot evolution", "Click here to continue");
                            }
                        }
                    } else {
                        this.stage = 3;
                        this.ui.openPage("/data/ui/msgwarm.ui", 257, this);
                        setLabels((new StringBuffer("Not yet")).append(BattleCreature.evolveThresholds[GameData.lookup((byte)0, target, (byte)2) - 1]).append(" level, cannot evolve").toString(), "Click here to continue");
                    }
                }
            } else if (this.stage == 3) {
                // subKind 6 or 0 returns to the evolve list; 27 leaves the evolve page to stage 0
                // with subMenu reset.
                if (this.input.subKind == 6 || this.input.subKind == 0) {
                    this.stage = 2;
                    this.ui.removePage("/data/ui/msgwarm.ui");
                    this.input.onHide();
                } else if (this.input.subKind == 27) {
                    refreshPartyList(this.petIndex);
                    this.stage = 0;
                    this.subMenu = 0;
                    this.ui.removePage("/data/ui/msgwarm.ui");
                    this.ui.removePage("/data/ui/evolve.ui");
                }
            }
        } else if (this.stage < 3 && ((this.input.isKeyJustPressed(262144) || checkKey(7)) && !isTipVisible() && PurchaseScene.isModeTwo())) {
            this.stage = 0;
            refreshPartyList(this.petIndex);
            this.ui.removePage("/data/ui/evolve.ui");
        }
    }

    public void openBag() {
        this.ui.openPage("/data/ui/bag.ui", 257, this);
        // petIndex must be 0 before refreshBag, which picks widget petIndex*39+8; it is set again
        // after the page text is written.
        this.petIndex = 0;

        refreshBag();
        this.ui.currentPage.keyDown(5);
        this.ui.currentPage.getNodeInfo(14).getLabel().displayText = "Item";
        this.petIndex = 0;
    }

    public void refreshBag() {
        ((Panel)this.ui.currentPage.getNodeInfo(this.petIndex * 39 + 8)).verticalScroller.firstIndex = 0;
        ((Panel)this.ui.currentPage.getNodeInfo(this.petIndex * 39 + 8)).verticalScroller.focusIndex = 0;
        updateMenuForMode(1);
    }

    /**
     * Drops the shared instance and the session reference; later handler calls will fail on
     * petBag.
     */
    public void release() {
        instance = null;
        this.petBag = null;
    }

    /**
     * Buys subMenu units of GameData.tables[shopId][selectedIndex]. Column 3 is the unit price, column 4
     * the currency (0 coin, else badge). In Game2, modes 1 and 3 charge the list price and mode 2
     * charges coin items 3/2 of it; in BattleState the price is doubled.
     */
    public void buyItem(byte shopId, byte group) {
        // In battle mode 2, coin-priced items cost half again as much
        if (this.input instanceof Game2 && (this.battleMode == 1 || this.battleMode == 3) && this.petBag.canAfford(this.selectedIndex, this.subMenu * GameData.tables[shopId][this.selectedIndex][3], shopId) || this.battleMode == 2 && (GameData.tables[shopId][this.selectedIndex][4] == 0 && this.petBag.canAfford(this.selectedIndex, this.subMenu * GameData.tables[shopId][this.selectedIndex][3] * 3 / 2, shopId) || GameData.tables[shopId][this.selectedIndex][4] != 0 && this.petBag.canAfford(this.selectedIndex, this.subMenu * GameData.tables[shopId][this.selectedIndex][3], shopId))) {
            // choice 0 is the yes button of the msgyn dialog; any other choice cancels to stage 0.
            if (this.choice == 0) {
                // Items are added before the currency is taken; canAfford has already checked the
                // amount.
                this.petBag.addItem(this.selectedIndex, this.subMenu, group);
                if (GameData.tables[shopId][this.selectedIndex][4] == 0) {
                    if (this.battleMode == 1 || this.battleMode == 3) {
                        this.petBag.gainStamina(-this.subMenu * GameData.tables[shopId][this.selectedIndex][3]);
                    } else if (this.battleMode == 2) {
                        this.petBag.gainStamina(-this.subMenu * GameData.tables[shopId][this.selectedIndex][3] * 3 / 2);
                    }
                } else if (this.battleMode == 1 || this.battleMode == 3) {
                    this.petBag.gainMorale(-this.subMenu * GameData.tables[shopId][this.selectedIndex][3]);
                } else if (this.battleMode == 2) {
                    this.petBag.gainMorale(-this.subMenu * GameData.tables[shopId][this.selectedIndex][3]);
                }
                this.ui.openPage("/data/ui/msgwarm.ui", 257, this);
                // Entry 17 of category 3 is reported as five items per unit bought.
                if (shopId == 3 && this.selectedIndex == 17) {
                    setLabels((new StringBuffer("Successfully purchased #2")).append(PurchaseScene.getMessage(GameData.tables[shopId][this.selectedIndex][0])).append(" * ").append(this.subMenu * 5).toString(), "Click here to continue");
                } else {
                    setLabels((new StringBuffer("Successfully purchased #2")).append(PurchaseScene.getMessage(GameData.tables[shopId][this.selectedIndex][0])).append(" * ").append(this.subMenu).toString(), "Click here to continue");
                }
                this.stage = 2;
                // Quantity resets to 1 for the next purchase.
                this.subMenu = 1;
            } else {
                this.stage = 0;
            }
            this.ui.removePage("/data/ui/msgyn.ui");
        } else if (this.input instanceof BattleState && this.petBag.canAfford(this.selectedIndex, this.subMenu * GameData.tables[shopId][this.selectedIndex][3] << 1, shopId)) {
            if (this.choice == 0) {
                this.petBag.addItem(this.selectedIndex, this.subMenu, group);
                if (GameData.tables[shopId][this.selectedIndex][4] == 0) {
                    this.petBag.gainStamina(-this.subMenu * GameData.tables[shopId][this.selectedIndex][3] << 1);
                } else {
                    this.petBag.gainMorale(-this.subMenu * GameData.tables[shopId][this.selectedIndex][3] << 1);
                }
                this.ui.openPage("/data/ui/msgwarm.ui", 257, this);
                if (shopId == 3 && this.selectedIndex == 17) {
                    setLabels((new StringBuffer("Successfully purchased #2")).append(PurchaseScene.getMessage(GameData.tables[shopId][this.selectedIndex][0])).append(" * ").append(this.subMenu * 5).toString(), "Click here to continue");
                } else {
                    setLabels((new StringBuffer("Successfully purchased #2")).append(PurchaseScene.getMessage(GameData.tables[shopId][this.selectedIndex][0])).append(" * ").append(this.subMenu).toString(), "Click here to continue");
                }
                this.stage = 2;
                this.subMenu = 1;
            } else {
                this.stage = 0;
            }
            this.ui.removePage("/data/ui/msgyn.ui");
        } else {
            if (this.choice == 0) {
                this.ui.openPage("/data/ui/msgwarm.ui", 257, this);
                if (GameData.tables[shopId][this.selectedIndex][4] == 0) {
                    this.stage = 3;
                    setLabels("Not enough coin", "Click here to continue");
                } else {
                    this.stage = 4;
                    setLabels("Number of badge is not enough", "Click here to continue");
                }
                if (this.input instanceof Game2) {
                    int cost;

                    if (this.battleMode == 1 || this.battleMode == 3) {
                        // The pending record stores the full price charged under the current mode,
                        // so a later retry can repeat the purchase with the same cost.
                        cost = this.subMenu * GameData.tables[shopId][this.selectedIndex][3];
                        setPendingRecord(new int[] {
                            shopId, group, this.selectedIndex, GameData.tables[shopId][this.selectedIndex][4], cost, this.subMenu
                        });
                    } else if (this.battleMode == 2) {
                        cost = GameData.tables[shopId][this.selectedIndex][4] == 0 ? this.subMenu * GameData.tables[shopId][this.selectedIndex][3] * 3 / 2 : this.subMenu * GameData.tables[shopId][this.selectedIndex][3];
                        setPendingRecord(new int[] {
                            shopId, group, this.selectedIndex, GameData.tables[shopId][this.selectedIndex][4], cost, this.subMenu
                        });
                    }
                } else if (this.input instanceof BattleState) {
                    int cost = this.subMenu * GameData.tables[shopId][this.selectedIndex][3] << 1;

                    setPendingRecord(new int[] {
                        shopId, group, this.selectedIndex, GameData.tables[shopId][this.selectedIndex][4], cost, this.subMenu
                    });
                }
            } else {
                this.stage = 0;
            }
            this.ui.removePage("/data/ui/msgyn.ui");
        }
    }

    public void showBadge(int badge) {
        this.ui.openPage("/data/ui/getBadge.ui", 257, this);
        if (this.ui.currentPage.getNodeInfo(6).getLabel().inactiveIcon == null) {
            this.ui.currentPage.getNodeInfo(6).getLabel().inactiveIcon = new Indicator();
            this.ui.currentPage.getNodeInfo(6).getLabel().inactiveIcon.mode = 2;
            this.ui.currentPage.getNodeInfo(6).getLabel().inactiveIcon.setSpriteId(-1);
            this.ui.currentPage.getNodeInfo(6).getLabel().inactiveIcon.init(257, false, (byte)-1);
            this.ui.currentPage.getNodeInfo(6).getLabel().inactiveIcon.setSpriteId(46 + badge);
        }
        this.ui.currentPage.getNodeInfo(7).getLabel().displayText = (new StringBuffer(String.valueOf(PurchaseScene.getMessage(187 + badge)))).append(": ").append(PurchaseScene.getMessage(195 + badge)).toString();
        this.ui.currentPage.getNodeInfo(8).getLabel().displayText = "Click here to close";
    }

    /**
     * Fills five visible rows from scrollOffset (first row) and selects selectedIndex; scrollOffset+4 must
     * stay within the category table.
     */
    public void showShopItems(int shopId, byte group) {
        this.scrollOffset = ((Panel)this.ui.currentPage.getNodeInfo(0)).verticalScroller.firstIndex;
        this.selectedIndex = ((Panel)this.ui.currentPage.getNodeInfo(0)).verticalScroller.focusIndex;
        for (int i = 0; i < 5; i++) {
            if (this.ui.currentPage.getNodeInfo(i + 51).getLabel().inactiveIcon == null) {
                this.ui.currentPage.getNodeInfo(i + 51).getLabel().inactiveIcon = new Indicator();
                this.ui.currentPage.getNodeInfo(i + 51).getLabel().inactiveIcon.setSpriteId(0);
                this.ui.currentPage.getNodeInfo(i + 51).getLabel().inactiveIcon.mode = 2;
                this.ui.currentPage.getNodeInfo(i + 51).getLabel().inactiveIcon.init(258, false, (byte)-1);
            }
            this.ui.currentPage.getNodeInfo(i + 51).getLabel().inactiveIcon.setSpriteId(GameData.tables[shopId][this.scrollOffset + i][1]);
            this.ui.currentPage.getNodeInfo(i * 5 + 14).getLabel().displayText = PurchaseScene.getMessage(GameData.tables[shopId][this.scrollOffset + i][0]);
            if (this.input instanceof Game2) {
                if (this.battleMode == 1 || this.battleMode == 3) {
                    this.ui.currentPage.getNodeInfo(i * 5 + 15).getLabel().displayText = (new StringBuffer()).append(GameData.tables[shopId][this.scrollOffset + i][3]).toString();
                } else if (this.battleMode == 2) {
                    if (GameData.tables[shopId][this.scrollOffset + i][4] == 0) {
                        this.ui.currentPage.getNodeInfo(i * 5 + 15).getLabel().displayText = (new StringBuffer()).append(GameData.tables[shopId][this.scrollOffset + i][3] * 3 / 2).toString();
                    } else {
                        this.ui.currentPage.getNodeInfo(i * 5 + 15).getLabel().displayText = (new StringBuffer()).append(GameData.tables[shopId][this.scrollOffset + i][3]).toString();
                    }
                }
            } else if (group == 0 && shopId == 4 && this.scrollOffset + i == 0) {
                this.ui.currentPage.getNodeInfo(i * 5 + 15).getLabel().displayText = (new StringBuffer()).append(GameData.tables[shopId][this.scrollOffset + i][3]).toString();
            } else {
                this.ui.currentPage.getNodeInfo(i * 5 + 15).getLabel().displayText = (new StringBuffer()).append(GameData.tables[shopId][this.scrollOffset + i][3] << 1).toString();
            }
            // Currency icon for the item's price
            if (GameData.tables[shopId][this.scrollOffset + i][4] == 0) {
                this.ui.currentPage.getNodeInfo(i + 45).getLabel().inactiveIcon.setSpriteId(84);
            } else if (GameData.tables[shopId][this.scrollOffset + i][4] == 1) {
                this.ui.currentPage.getNodeInfo(i + 45).getLabel().inactiveIcon.setSpriteId(83);
            } else if (GameData.tables[shopId][this.scrollOffset + i][4] == 2) {
                this.ui.currentPage.getNodeInfo(i + 45).getLabel().inactiveIcon.setSpriteId(74);
            }
        }
        this.ui.currentPage.getNodeInfo(56).getLabel().displayText = PurchaseScene.getMessage(GameData.tables[shopId][this.selectedIndex][2]);
        this.ui.currentPage.getNodeInfo(43).getLabel().displayText = (new StringBuffer()).append(this.petBag.getMood()).toString();
        this.ui.currentPage.getNodeInfo(44).getLabel().displayText = (new StringBuffer()).append(this.petBag.getStamina()).toString();
        // Scroll thumb spans 118 pixels from y 92: e.g. index 5 of 10 entries gives 92+59=151.
        this.ui.currentPage.getNodeInfo(38).setTop(this.selectedIndex * 118 / GameData.tables[shopId].length + 92, this.ui.currentPage.getRoot());
    }

    /**
     * Places the next pet below max level at the given point; when none remain, the index wraps to
     * 0 and phase 10 begins.
     */
    public void placeNextPet(int positionX, int positionY) {
        if (this.listIndex < BattleState.getInstance().creatures.length) {
            // Skip pets that are already at max level
            nextPet:
            while (true) {
                BattleCreature pet = BattleState.getInstance().creatures[this.listIndex];
                // The label restarts the outer loop so pet is fetched again for the new index; if
                // the end is passed, this inner loop falls through with the last max-level pet.
                while (this.listIndex < BattleState.getInstance().creatures.length && pet.isMaxLevel()) {
                    this.listIndex++;
                    if (this.listIndex < BattleState.getInstance().creatures.length) {
                        continue nextPet;
                    }
                }
                this.petX = positionX;
                this.petY = positionY;
                pet.enable();
                pet.setPosition(positionX, positionY);
                this.selectedRow = 0;
                return;
            }
        }
        this.listIndex = 0;
        Game.getInstance().changeState((byte)10);
    }

    public void showPetStats(BattleCreature master) {
        this.ui.currentPage.getNodeInfo(11).getLabel().displayText = (new StringBuffer("#P")).append(master.hpPercent()).toString();
        this.ui.currentPage.getNodeInfo(38).getLabel().displayText = (new StringBuffer()).append(master.getBarrier()).append("/").append(master.getFrame((byte)1)).toString();
        this.ui.currentPage.getNodeInfo(16).getLabel().displayText = (new StringBuffer("lv")).append(master.getLevel()).toString();
    }

    /**
     * Slots 32-37 show skill icons and 49-54 their level icons; all six are reset first.
     */
    public void showPetSkills(BattleCreature master, int index) {
        for (int i = 0; i < 6; i++) {
            if (this.ui.currentPage.getNodeInfo(i + 32).getLabel().inactiveIcon == null) {
                this.ui.currentPage.getNodeInfo(i + 32).getLabel().inactiveIcon = new Indicator();
                this.ui.currentPage.getNodeInfo(i + 32).getLabel().inactiveIcon.mode = 2;
                this.ui.currentPage.getNodeInfo(i + 32).getLabel().inactiveIcon.setSpriteId(0);
                this.ui.currentPage.getNodeInfo(i + 32).getLabel().inactiveIcon.init(325, false, (byte)0);
            }
            if (this.ui.currentPage.getNodeInfo(i + 49).getLabel().inactiveIcon == null) {
                this.ui.currentPage.getNodeInfo(i + 49).getLabel().inactiveIcon = new Indicator();
                this.ui.currentPage.getNodeInfo(i + 49).getLabel().inactiveIcon.mode = 2;
                this.ui.currentPage.getNodeInfo(i + 49).getLabel().inactiveIcon.setSpriteId(145);
                this.ui.currentPage.getNodeInfo(i + 49).getLabel().inactiveIcon.init(257, false, (byte)0);
            }
            this.ui.currentPage.getNodeInfo(i + 49).getLabel().inactiveIcon.setSpriteId(145);
            this.ui.currentPage.getNodeInfo(i + 32).getLabel().inactiveIcon.setSpriteId(0);
        }
        // Active and passive links are packed into consecutive slots, skipping -1 links and level
        // 0 entries.
        for (int i = 0; i < 3; i++) {
            // filledSlots is not reset here; callers must zero it, or slots past 5 are addressed.
            if (master.linkedSlots[0][i] != -1 && master.skillState[master.linkedSlots[0][i]][0] > 0) {
                this.ui.currentPage.getNodeInfo(this.filledSlots + 49).getLabel().inactiveIcon.setSpriteId(134 + master.skillState[master.linkedSlots[0][i]][0]);
                this.ui.currentPage.getNodeInfo(this.filledSlots + 32).getLabel().inactiveIcon.setSpriteId(12 + master.linkedSlots[0][i]);
                this.filledSlots++;
            }
            if (master.linkedSlots[1][i] != -1 && master.passiveState[master.linkedSlots[1][i]][0] > 0) {
                this.ui.currentPage.getNodeInfo(this.filledSlots + 49).getLabel().inactiveIcon.setSpriteId(134 + master.passiveState[master.linkedSlots[1][i]][0]);
                this.ui.currentPage.getNodeInfo(this.filledSlots + 32).getLabel().inactiveIcon.setSpriteId(1 + master.linkedSlots[1][i]);
                this.filledSlots++;
            }
        }
    }

    public void showRates(BattleCreature master, BattleCreature enemy) {
        // Matchup 0 or 1 swaps 300% and 60% by stage; other matchups show even rates.
        if (master.typeAdvantage(enemy) == 0) {
            if (master.getStage() == 0) {
                this.ui.currentPage.getNodeInfo(59).getLabel().displayText = "300%";
                this.ui.currentPage.getNodeInfo(58).getLabel().displayText = "60%";
            } else {
                this.ui.currentPage.getNodeInfo(59).getLabel().displayText = "60%";
                this.ui.currentPage.getNodeInfo(58).getLabel().displayText = "300%";
            }
        } else if (master.typeAdvantage(enemy) == 1) {
            if (master.getStage() == 0) {
                this.ui.currentPage.getNodeInfo(59).getLabel().displayText = "60%";
                this.ui.currentPage.getNodeInfo(58).getLabel().displayText = "300%";
            } else {
                this.ui.currentPage.getNodeInfo(59).getLabel().displayText = "300%";
                this.ui.currentPage.getNodeInfo(58).getLabel().displayText = "60%";
            }
        } else {
            this.ui.currentPage.getNodeInfo(59).getLabel().displayText = "100%";
            this.ui.currentPage.getNodeInfo(58).getLabel().displayText = "100%";
        }
    }

    /**
     * Scales the bonus by currentAmount/totalAmount; totalAmount must not be zero. Integer division
     * comes first: 200/3*2 is 132, not 133.
     */
    public void showPercentages(BattleCreature master, BattleCreature enemy, BattleCreature other, int currentAmount, int totalAmount) {
        this.enemyRate = 0;
        this.ownRate = 0;
        if (master.typeAdvantage(enemy) == 0) {
            this.ownRate += 200 / totalAmount * currentAmount;
            // When the result lands on totalAmount itself, it is forced to the full bonus.
            if (this.ownRate == totalAmount && this.ownRate != 200) {
                this.ownRate = 200;
            }
            this.ui.currentPage.getNodeInfo(59).getLabel().displayText = (new StringBuffer()).append(this.ownRate + 100).append("%").toString();
            this.enemyRate += 40 / totalAmount * currentAmount;
            if (this.enemyRate == totalAmount && this.enemyRate != 40) {
                this.enemyRate = 40;
            }
            this.ui.currentPage.getNodeInfo(58).getLabel().displayText = (new StringBuffer()).append(100 - this.enemyRate).append("%").toString();
        } else if (master.typeAdvantage(enemy) == 1) {
            this.ownRate += 40 / totalAmount * currentAmount;
            if (this.ownRate == totalAmount && this.ownRate != 40) {
                this.ownRate = 40;
            }
            this.ui.currentPage.getNodeInfo(59).getLabel().displayText = (new StringBuffer()).append(100 - this.ownRate).append("%").toString();
            this.enemyRate += 200 / totalAmount * currentAmount;
            if (this.enemyRate == totalAmount && this.enemyRate != 200) {
                this.enemyRate = 200;
            }
            this.ui.currentPage.getNodeInfo(58).getLabel().displayText = (new StringBuffer()).append(this.enemyRate + 100).append("%").toString();
        } else {
            this.ui.currentPage.getNodeInfo(59).getLabel().displayText = "100%";
            this.ui.currentPage.getNodeInfo(58).getLabel().displayText = "100%";
        }
    }

    public void setTitle2(String caption) {
        this.message = caption;
        if (this.ui.currentPage.getNodeInfo(1).getLabel().inactiveIcon == null) {
            this.ui.currentPage.getNodeInfo(1).getLabel().inactiveIcon = new Indicator();
            this.ui.currentPage.getNodeInfo(1).getLabel().inactiveIcon.setSpriteId(0);
            this.ui.currentPage.getNodeInfo(1).getLabel().inactiveIcon.mode = 3;
            this.ui.currentPage.getNodeInfo(1).getLabel().inactiveIcon.init(257, false, (byte)-2);
        }
        this.ui.currentPage.getNodeInfo(1).getLabel().inactiveIcon.setSpriteFrame((byte)9, (byte)-2);
        // A new title restarts message scrolling from index 0.
        this.msgIndex = 0;
    }

    public void setMessage(String text, String buttonText) {
        this.ui.currentPage.getNodeInfo(2).getLabel().displayText = buttonText;
        this.ui.currentPage.getNodeInfo(4).getLabel().displayText = text;
    }

    /**
     * A non-negative outcomes[0] selects the pet; inputs then overrides it when inputs[3] is -1
     * and inputs[1] is set.
     */
    public void applySelection(int outcomes[], int inputs[]) {
        if (outcomes[0] >= 0) {
            this.petIndex = outcomes[0];
        }
        if (inputs[3] == -1 && inputs[1] != -1) {
            this.petIndex = inputs[1];
        }
    }

	public void showPetDetails(BattleCreature[] pets, int index) {
		if (pets[index] == null)
		{
			return;
		}
		// An indicator left from an earlier call is disposed and then re-initialised below. Only a
		// fresh one gets sprite id 0 and mode 3.
		if (ui.currentPage.getNodeInfo(48).getLabel().inactiveIcon != null) {
			ui.currentPage.getNodeInfo(48).getLabel().inactiveIcon.dispose();
		}
		else
		{
			ui.currentPage.getNodeInfo(48).getLabel().inactiveIcon = new Indicator();
			ui.currentPage.getNodeInfo(48).getLabel().inactiveIcon.setSpriteId(0);
			ui.currentPage.getNodeInfo(48).getLabel().inactiveIcon.mode = 3;
		}
		ui.currentPage.getNodeInfo(48).getLabel().inactiveIcon.init(pets[index].baseValue, false, (byte) -1);

		ui.currentPage.getNodeInfo(51).getLabel().displayText = PurchaseScene.getMessage(pets[index].speciesData((byte) 0));
		// Message ids for this stat start at 365, so a stat of 0 shows message 365.
		ui.currentPage.getNodeInfo(52).getLabel().displayText = PurchaseScene.getMessage(365 + pets[index].speciesData((byte) 1));

		// A value of -1 means there is no table row, so the label is cleared. A row whose third
		// value is not 1, 2 or 3 leaves the label's earlier text in place.
		if (pets[index].speciesData((byte) 19) == -1)
		{
			ui.currentPage.getNodeInfo(62).getLabel().displayText = "";
		}
		else
		{
			if (GameData.tables[0][pets[index].speciesData((byte) 19)][2] == 1 || GameData.tables[0][pets[index].speciesData((byte) 19)][2] == 2)
			{
				ui.currentPage.getNodeInfo(62).getLabel().displayText = "Evolvable";
			}
			else if (GameData.tables[0][pets[index].speciesData((byte) 19)][2] == 3)
			{
				ui.currentPage.getNodeInfo(62).getLabel().displayText = "Can Alienation";
			}
		}

		ui.currentPage.getNodeInfo(61).getLabel().displayText = pets[index].getTypeName();
		if(input instanceof BattleState) {
			ui.currentPage.getNodeInfo(64).getLabel().displayText = "Battle";
		} else if(input instanceof Game2){
			ui.currentPage.getNodeInfo(64).getLabel().displayText = "OK";
		}
		if (ui.currentPage.getNodeInfo(77).getLabel().inactiveIcon == null)
		{
			ui.currentPage.getNodeInfo(77).getLabel().inactiveIcon = new Indicator();
			ui.currentPage.getNodeInfo(77).getLabel().inactiveIcon.setSpriteId(0);
			ui.currentPage.getNodeInfo(77).getLabel().inactiveIcon.mode = 2;
			ui.currentPage.getNodeInfo(77).getLabel().inactiveIcon.init(258, false, (byte) -1);
		}

		// A slot value of -1 means the slot is empty. The sprite is reset to 0 so an earlier pet's
		// icon does not stay on screen.
		if (pets[index].getFrame((byte) 5) != -1)
		{
			ui.currentPage.getNodeInfo(77).getLabel().inactiveIcon.setSpriteId(
					GameData.tables[3][pets[index].getFrame((byte) 5)][1]);
			ui.currentPage.getNodeInfo(60).getLabel().displayText = PurchaseScene.getMessage(
					GameData.tables[3][pets[index].getFrame((byte) 5)][0]);
		}
		else
		{
			ui.currentPage.getNodeInfo(77).getLabel().inactiveIcon.setSpriteId(0);
			ui.currentPage.getNodeInfo(60).getLabel().displayText = "";
		}

		ui.currentPage.getNodeInfo(65).getLabel().displayText = (pets[index].getLevel()) + "";
		ui.currentPage.getNodeInfo(66).getLabel().displayText = (pets[index].effectiveStat((byte) 2)) + "";
		ui.currentPage.getNodeInfo(67).getLabel().displayText = (pets[index].effectiveStat((byte) 3)) + "";
		ui.currentPage.getNodeInfo(68).getLabel().displayText = (pets[index].effectiveStat((byte) 4)) + "";

		// stars is how many stars are lit, and maxSlot is the highest slot index shown. For
		// example, lookup 3 gives maxSlot = 2, so components 74, 73 and 72 are visible and 71 and 70 are
		// hidden. With stars = 2, components 74 and 73 get frame 14 and 72 gets frame 16.
		int stars = pets[index].getFrame((byte) 0);
		int maxSlot = GameData.lookup((byte) 0, (short) pets[index].getSpeciesId(), (byte) 4) - 1;
		// Five star slots, filled from component 74 downwards
		for (int i = 0; i < 5; i++)
		{
			// Every slot is made visible and re-initialised before the maxSlot check, so slots hidden
			// on an earlier call are restored when a species allows more stars.
			ui.currentPage.getNodeInfo(74 - i).setVisible(true);
			ui.currentPage.getNodeInfo(74 - i).getLabel().inactiveIcon.init(257, false, (byte) -1);
			ui.currentPage.getNodeInfo(74 - i).getLabel().inactiveIcon.mode = 3;
			if (i > maxSlot)
			{
				ui.currentPage.getNodeInfo(74 - i).setVisible(false);
				continue;
			}
			if (stars > 0)
			{
				ui.currentPage.getNodeInfo(74 - i).getLabel().inactiveIcon.setSpriteFrame((byte) 14, (byte) -1);
				stars--;
			}
			else
			{
				ui.currentPage.getNodeInfo(74 - i).getLabel().inactiveIcon.setSpriteFrame((byte) 16, (byte) -1);
			}
		}
	}

	public void showActivatePrompt() {
		ui.openPage("/data/ui/smsInfo.ui", 257, this);
		ui.currentPage.getNodeInfo(6).setVisible(true);
		ui.currentPage.getNodeInfo(7).setVisible(true);
		ui.currentPage.getNodeInfo(10).setVisible(false);
		ui.currentPage.getNodeInfo(11).setVisible(false);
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
			if (!input.isKeyJustPressed(16400) && !input.isKeyJustPressed(32832)) {
				if (input.isKeyJustPressed(196608) || checkKey(6)) {
					if (input.getTotalNum() > 1) {
						input.setCurrentState((byte) 1);
					} else {
						input.handleConfirm(1);
					}
				} else if (input.isKeyJustPressed(786432) || checkKey(7)) {
					hideSmsInfo();
					input.setCurrentState((byte) 5);
					input.onStateChanged(input.subKind);
				}
			}
			break;

		case 1:
			if (input.isKeyJustPressed(131072) || checkKey(6)) {
				input.handleKey(1);
			} else if (input.isKeyJustPressed(262144) || checkKey(7)) {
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
				if (input.isKeyJustPressed(983040) || checkKey(6) || checkKey(7)) {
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
			if (input.isKeyJustPressed(393216) || checkKey(6) || checkKey(7)) {
				input.handleKey(1);
			}
			break;

		}
	}

	public void handleWharf() {
		if (input.isKeyJustPressed(4100) && !isTipVisible()) {
			ui.currentPage.keyDown(0);
		} else if (input.isKeyJustPressed(8448)
				&& !isTipVisible()) {
			ui.currentPage.keyDown(1);
		} else if ((input.isKeyJustPressed(196640)
				|| checkKey(6)) && !isTipVisible()) {
			// Each route entry holds 9 values; the entry past the last one means leaving
			if (subMenu == wharfRoutes[wharfIndex].length / 9) {

				switch (wharfType)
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
					if(Game2.getInstance().objects[Game2.activeModelIndex].getTeam()==0)
						Game2.getInstance()
								.spawnEffect(
										(byte)13,
										Game2.getInstance().objects[Game2.activeModelIndex].posX,
										Game2.getInstance().objects[Game2.activeModelIndex].posY - 40,
										Game2.getInstance().objects[Game2.activeModelIndex]);
				}
				}
			}

			else {
				// A route opens only when the room at offsets 6, 7 has been visited and its object
				// at offset 8 has order 3. Otherwise a message is shown and the wharf page stays open.
				if (Game2.getInstance().savedStates[Game2.roomIndex(
						wharfRoutes[wharfIndex][subMenu * 9 + 6],
						wharfRoutes[wharfIndex][subMenu * 9 + 7])] != null
						&& Game2.getInstance().savedStates[Game2.roomIndex(
						wharfRoutes[wharfIndex][subMenu * 9 + 6],
						wharfRoutes[wharfIndex][subMenu * 9 + 7])][wharfRoutes[wharfIndex][subMenu * 9 + 8]] == 3) {
					Game2.getInstance().destinationMap = wharfRoutes[wharfIndex][subMenu * 9];
					Game2.getInstance().destinationArea = wharfRoutes[wharfIndex][subMenu * 9 + 1];
					Game2.getInstance().spawnX = wharfRoutes[wharfIndex][subMenu * 9 + 2];
					Game2.getInstance().spawnY = wharfRoutes[wharfIndex][subMenu * 9 + 3];
					Game2.pendingRoute = (byte) wharfRoutes[wharfIndex][subMenu * 9 + 4];
					Game2.getInstance().targetIndex = -1;
					EncounterScene.getInstance().setPhase(
							(byte) wharfRoutes[wharfIndex][subMenu * 9 + 5]);
					// The destination, route and phase must be set before the state changes to
					// 29, which goes on to use them.
					input.onStateChanged((byte) 29);
					switch (wharfType) {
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
		else if ((input.isKeyJustPressed(262144)
				|| checkKey(7)) && !isTipVisible()) {
			switch(Game2.activeModelIndex)
			{
			case -1:
				break;
			default:
			{
				if(Game2.getInstance().objects[Game2.activeModelIndex].getTeam()==0)
					Game2.getInstance()
							.spawnEffect(
									(byte) 13,
									Game2.getInstance().objects[Game2.activeModelIndex].posX,
									Game2.getInstance().objects[Game2.activeModelIndex].posY
											- 40,
									Game2.getInstance().objects[Game2.activeModelIndex]);
			}
			}
			switch (wharfType) {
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
		((Panel) ui.currentPage.getNodeInfo(0)).verticalScroller.itemCount = 1;
		((Panel) ui.currentPage.getNodeInfo(0)).verticalScroller.setOrientation(0);
		ui.currentPage.getNodeInfo(41).setVisible(false);
		ui.currentPage.getNodeInfo(43).setVisible(false);
		ui.currentPage.getNodeInfo(5).getLabel().displayText = "Buy";
		ui.currentPage.getNodeInfo(57).setVisible(true);
		ui.currentPage.getNodeInfo(58).setVisible(true);
		ui.currentPage.getNodeInfo(57).getLabel().displayText = "Buy";
		ui.currentPage.getNodeInfo(58).getLabel().displayText = "Back";
		ui.currentPage.getNodeInfo(39).setVisible(false);
		ui.currentPage.getNodeInfo(40).setVisible(false);
		refreshShopBuy();
	}

	public void closeShopBuy() {
		ui.removePage("/data/ui/shopbuy.ui");
	}

	public void refreshShopBuy() {
		scrollOffset = ((Panel) ui.currentPage.getNodeInfo(0)).verticalScroller.firstIndex;
		selectedIndex = ((Panel) ui.currentPage.getNodeInfo(0)).verticalScroller.focusIndex;
		if (ui.currentPage.getNodeInfo(51).getLabel().inactiveIcon == null) {
			ui.currentPage.getNodeInfo(51).getLabel().inactiveIcon = new Indicator();
			ui.currentPage.getNodeInfo(51).getLabel().inactiveIcon.setSpriteId(0);
			ui.currentPage.getNodeInfo(51).getLabel().inactiveIcon.mode = 2;
			ui.currentPage.getNodeInfo(51).getLabel().inactiveIcon.init(258, false, (byte) -1);
		}
		ui.currentPage.getNodeInfo(51).getLabel().inactiveIcon.setSpriteId(GameData.tables[5][0][1]);
		ui.currentPage.getNodeInfo(14).getLabel().displayText = PurchaseScene.getMessage(GameData.tables[5][0][0]);
		ui.currentPage.getNodeInfo(15).getLabel().displayText = "5000";
		ui.currentPage.getNodeInfo(45).getLabel().inactiveIcon.setSpriteId(84);
		ui.currentPage.getNodeInfo(56).getLabel().displayText = "Hatched pet";
		ui.currentPage.getNodeInfo(44).getLabel().displayText = (petBag.queueSize) + "";
		// The list marker moves between 92 and 92 + 118. The multiply comes before the integer
		// divide. For example, row 2 of 4 entries gives 2*118/4 + 92 = 151.
		ui.currentPage.getNodeInfo(38).setTop(selectedIndex * 118 / GameData.tables[5].length + 92, ui.currentPage.getRoot());
	}

	/**
	 * Stage 0 is the purchase prompt, stage 1 is "not enough coin" (confirm leads to state 102),
	 * and stage 2 is a finished or refused purchase (confirm closes the shop). The method always
	 * returns -1.
	 */
	public int updateEggPurchase() {
		if (!input.isKeyJustPressed(196640) && !checkKey(6)) {
			if ((input.isKeyJustPressed(262144) || checkKey(7)) && stage == 0) {
				// Backing out sets shopFlag to 1. Finishing through stage 2 sets it to 0.
				TaskData.shopFlag = 1;
				closeShopBuy();
				input.onStateChanged((byte) 0);
			}
		} else if (stage == 0) {
			if (petBag.hasStamina(5000)) {
				// The coin check comes first, so a player without enough coin gets the coin
				// message even if they already own an egg.
				if (petBag.isStatusActive(0))
				{
					showWarning();
					setLabels("Already has pet egg, no need to buy", "Click here to continue");
					stage = 2;
				}
				else
				{
					petBag.useStatus(0, -1);
					showWarning();
					setLabels("Successfully purchased #2Pet egg", "Click here to continue");
					stage = 2;
				}
			} else {
				showWarning();
				setLabels("Not enough coin", "Click here to continue");
				stage = 1;
			}
		} else if (stage > 0) {
			closeWarning();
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
		((Panel) ui.currentPage.getNodeInfo(0)).verticalScroller.focusIndex = defaultChoice;
		stage = 0;
		ui.currentPage.getNodeInfo(10).getLabel().displayText = "Convenience Store";
		ui.currentPage.getNodeInfo(12).getLabel().displayText = "Enter";
		// Label i goes to component i + 5, so storeOptions must not be longer than the page has
		// components.
		for (int i = 0; i < storeOptions.length; i++)
		{
			ui.currentPage.getNodeInfo(i + 5).getLabel().displayText = storeOptions[i];
		}
	}


	public void updateWharfStore() {
		if (input.isKeyJustPressed(4100) && !isTipVisible()) {
			ui.currentPage.keyDown(0);
		}
		else if (input.isKeyJustPressed(8448)
				&& !isTipVisible()) {
			ui.currentPage.keyDown(1);
		}
		else if ((input.isKeyJustPressed(196640)
				|| checkKey(6)) && !isTipVisible()) {
			if (stage == 0) {
				switch (actionCode) {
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
						showWarning();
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
				closeWarning();
			}
		}
		else if (((input.isKeyJustPressed(262144)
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
				&& (input.isKeyJustPressed(4100) || checkKey(0))
				&& stage == 0) {
			ui.currentPage.keyDown(0);
			refreshLearnableList();
		} else if (!isTipVisible()
				&& (input.isKeyJustPressed(8448) || checkKey(1))
				&& stage == 0) {
			ui.currentPage.keyDown(1);
			refreshLearnableList();
		} else if (!isTipVisible() && stage == 0
				&& (input.isKeyJustPressed(131072) || checkKey(6))
				|| stage == 1
				&& (input.isKeyJustPressed(196640) || checkKey(6))) {
			if (stage == 0) {
				stage = 1;
				ui.openPage("/data/ui/msgwarm.ui", 257, this);
				setLabels(new StringBuffer("Learned")
								.append(PurchaseScene
										.getMessage(GameData.tables[1][learnableSkills[selectedIndex]][1]))
								.toString(),
						"Click here to continue");
			} else if (stage == 1) {
				BattleCreature pet = ((BattleCreature) BattleState.pets
						.elementAt(listIndex));
				pet.addSkill((byte) learnableSkills[selectedIndex]);
				// learnableSkills is cleared once the skill is added, so it must be filled again
				// before the next skill choice.
				learnableSkills = null;
				// The flow ends only on the last pet and when that pet's bonus damage is not above
				// 0. Otherwise it goes back to state 8.
				if (listIndex + 1 >= BattleState.pets.size() && pet.getExp() <= 0) {
					listIndex = 0;
					Game.getInstance().changeState((byte) 10);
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
				if (Game2.selectedPets.size() <= 0) {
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
		BattleCreature pet = (BattleCreature) Game2.selectedPets.elementAt(listIndex);
		ui.openPage("/data/ui/levelUp.ui", 257, this);
		for (int j = 0; j < 4; j++)
		{
			ui.currentPage.getNodeInfo(j + 19).getLabel().displayText = (pet.cachedStat((byte) j)) + "";
		}
		// A pet may learn a skill only while it has fewer than 5 skills and fewer than level/10 +
		// 1. For example, level 23 allows 3 skills.
		if (pet.getSkillCount() < 5 && pet.getSkillCount() < pet.getLevel() / 10 + 1) {
			learnableSkills = pet.learnableMoves();
			ui.currentPage.getNodeInfo(51).getLabel().displayText = "Click here to learn new skills";
		} else {
			ui.currentPage.getNodeInfo(51).getLabel().displayText = "";
		}
		ui.currentPage.getNodeInfo(38).getLabel().displayText = PurchaseScene
				.getMessage(GameData.tables[0][pet.getSpeciesId()][0]);
		ui.currentPage.getNodeInfo(40).getLabel().displayText = pet.getLevel() + "";
		if (ui.currentPage.getNodeInfo(10).getLabel().inactiveIcon == null) {
			ui.currentPage.getNodeInfo(10).getLabel().inactiveIcon = new Indicator();
			ui.currentPage.getNodeInfo(10).getLabel().inactiveIcon.mode = 3;
			ui.currentPage.getNodeInfo(10).getLabel().inactiveIcon.setSpriteId(0);
			ui.currentPage.getNodeInfo(10).getLabel().inactiveIcon.init(pet.baseValue, false, (byte) -1);
		}
		for (; i < 4; i++)
		{
			ui.currentPage.getNodeInfo(i + 31).getLabel().displayText = (pet.getFrame((byte) (i + 1))) + "";
		}
	}

	public void showSkillChoice2() {
		// choiceskill is opened before levelUp is removed, so the current page is the skill list
		// when it is set up.
		ui.openPage("/data/ui/choiceskill.ui", 257, this);
		ui.removePage("/data/ui/levelUp.ui");
		petIndex = 0;
		stage = 3;
		((Panel) ui.currentPage.getNodeInfo(0)).verticalScroller.itemCount = learnableSkills.length;
		// The list's selection is set to 1 only when there are more than 5 skills, and to -1
		// otherwise.
		if (learnableSkills.length > 5)
        {
        	((Panel) ui.currentPage.getNodeInfo(0)).verticalScroller.setOrientation(1);
        }
		else
        	((Panel) ui.currentPage.getNodeInfo(0)).verticalScroller.setOrientation(-1);
		if (ui.currentPage.getNodeInfo(5).getLabel().inactiveIcon == null) {
			ui.currentPage.getNodeInfo(5).getLabel().inactiveIcon = new Indicator();
			ui.currentPage.getNodeInfo(5).getLabel().inactiveIcon.mode = 3;
			ui.currentPage.getNodeInfo(5).getLabel().inactiveIcon.setSpriteId(0);
			ui.currentPage.getNodeInfo(5).getLabel().inactiveIcon.init(257, false, (byte) -1);
		}
		ui.currentPage.getNodeInfo(5).getLabel().inactiveIcon.setSpriteFrame((byte) 11, (byte) -1);
		ui.currentPage.getNodeInfo(6).setVisible(false);
		refreshLearnableList();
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
				// Stage 6 runs every update until the save succeeds. Only then does the title change
				// and stage move to 7.
				if (Game.getInstance().save()) {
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
					&& (input.isKeyJustPressed(4100) || checkKey(0))
					&& stage == 3) {
				ui.currentPage.keyDown(0);
				refreshLearnableList();
			} else if (!isTipVisible()
					&& (input.isKeyJustPressed(8448) || checkKey(1))
					&& stage == 3) {
				ui.currentPage.keyDown(1);
				refreshLearnableList();
			} else if (!isTipVisible() && stage == 3
					&& (input.isKeyJustPressed(131072) || checkKey(6))
					|| stage == 4
					&& (input.isKeyJustPressed(196640) || checkKey(6))) {
				if (stage == 3) {
					stage = 4;
					ui.openPage("/data/ui/msgwarm.ui", 257, this);
					setLabels(new StringBuffer("Learned")
									.append(PurchaseScene
											.getMessage(GameData.tables[1][learnableSkills[selectedIndex]][1]))
									.toString(),
							"Click here to continue");
				} else if (stage == 4) {
					BattleCreature pet = ((BattleCreature) Game2.selectedPets
							.elementAt(listIndex));
					pet.addSkill((byte) learnableSkills[selectedIndex]);
					learnableSkills = null;
					// Each pet in Game2.selectedPets is handled in turn. After the last one, listIndex
					// goes back to 0 and stage 5 starts the save.
					listIndex++;
					if (listIndex >= Game2.selectedPets.size())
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
		else if (input.isKeyJustPressed(196640) || checkKey(6)) {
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
		ui.currentPage.getNodeInfo(11).getLabel().displayText = (new StringBuffer())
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
			if (input.isKeyJustPressed(4100) && stage == 0) {
				ui.currentPage.keyDown(0);
				onOptionConfirmed();
			} else if (input.isKeyJustPressed(8448) && stage == 0) {
				ui.currentPage.keyDown(1);
				onOptionConfirmed();
			} else if (input.isKeyJustPressed(196640) || checkKey(6)) {
				input.onStateChanged((byte) 26);
				ui.removePage("/data/ui/bodyShop.ui");
			} else if (input.isKeyJustPressed(786432) || checkKey(7)) {
				petIndex = 0;
				input.onStateChanged((byte) 33);
				ui.removePage("/data/ui/bodyShop.ui");
			}
			break;
		default:
			int num = 0;
			switch (input.getCurrentState()) {
			case 0:
				if (input.isKeyJustPressed(4100) && stage == 0) {
					ui.currentPage.keyDown(0);
					onOptionConfirmed();
				} else if (input.isKeyJustPressed(8448) && stage == 0) {
					ui.currentPage.keyDown(1);
					onOptionConfirmed();
				} else if (input.isKeyJustPressed(196640) || checkKey(6)) {
					if (stage == 0) {
						applyTabRequest();
						if(input.getPurchaseType() == 3) {
							// Purchase type 3 needs at least one pet in the bag below level 50.
							if(Game2.bagList != null)
								Game2.bagList.removeAllElements();
							// Look for a pet in the bag below level 50
							for (; num < Party.getInstance().unitCount; num++) {
								if (Party.getInstance().units[num].getLevel() < 50) {
									break;
								}
							}

							// If no pet qualifies, this break leaves the state switch with stage 1
							// and the warning open. The next confirm closes the warning and goes
							// back to stage 0.
							if(num >= Party.getInstance().unitCount) {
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
				} else if ((input.isKeyJustPressed(786432) || checkKey(7))
						&& stage == 0) {
					petIndex = 0;
					input.onStateChanged((byte) 33);
					ui.removePage("/data/ui/bodyShop.ui");
				}
				break;
			case 1:
				if (input.isKeyJustPressed(196640) || checkKey(6)) {
					input.handleKey(1);
				} else if (input.isKeyJustPressed(262144) || checkKey(7)) {
					input.handleKey(2);
				}
				break;
			case 2:
				if (isSaveFinished() && (input.isKeyJustPressed(917504)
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
				if (input.isKeyJustPressed(393216)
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


	/**
	 * Polled once per frame; walks stage 0..3 and returns true only after the tip page has been
	 * removed. The save is retried every frame until it reports success.
	 */
	public boolean isSaveFinished()
	{
		boolean finished = false;
		if(stage == 0)
		{
			stage = 1;
			showTipDialog();
			setTitle("Do not turn off your phone while save data...");
			hideSaveButtons();
		} else
		if(stage == 1)
		{
			// Saving waits until the scene's counter is reached so the "do not turn off" tip is
			// shown first.
			if(input.isCountReached())
			{
				// Purchase type 3 uses the full save; all other types use the normal save.
				if(input.getPurchaseType() == 3)
				{
					if(Game.getInstance().saveFull())
					{
						setTitle("Successfully saved");
						stage = 2;
					}
				} else
				if(Game.getInstance().save())
				{
					setTitle("Successfully saved");
					stage = 2;
				}
			}
		} else
		if(stage == 2)
		{
			// Removing the tip in its own step lets "Successfully saved" stay on screen for at
			// least one frame.
			ui.removePage("/data/ui/msgtip.ui");
			stage = 3;
		} else
		if(stage == 3)
			finished = true;
		return finished;
	}

	public void openDialog()
	{
		// Buttons 12 and 13 start hidden; callers show them as needed.
		ui.openPage("/data/ui/dialog.ui", 257, this);
		ui.currentPage.getNodeInfo(12).setVisible(false);
		ui.currentPage.getNodeInfo(13).setVisible(false);
	}

	public void closeDialog()
	{
		ui.removePage("/data/ui/dialog.ui");
	}

	public int pickTaskOption()
	{
		// Returned on the cancel key; the confirm key returns selectedTask instead, and -1 means
		// no decision yet this frame.
		int confirmed = 1;
		// Left/right keys switch the page margin and keep petIndex on the last list outcome; they
		// never close the page.
		if(input.isKeyJustPressed(4100))
		{
			ui.currentPage.keyDown(0);
			petIndex = lastOutcomes[0];
		} else
		if(input.isKeyJustPressed(8448))
		{
			ui.currentPage.keyDown(1);
			petIndex = lastOutcomes[0];
		} else
		{
			if(input.isKeyJustPressed(0x30020) || checkKey(6))
			{
				ui.removePage("/data/ui/taskOption.ui");
				return selectedTask;
			}
			if(input.isKeyJustPressed(0x40000) || checkKey(7))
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
		byte reviveArea;
		// Only map group 9 with a nonzero map id yields a slot index; that id selects the
		// four-value entry in revivePoints, and -1 means "not on such a map".
		if(Game2.getInstance().mapId == 9 && Game2.getInstance().areaId != 0)
			reviveArea = (byte)Game2.getInstance().areaId;
		else
			reviveArea = -1;
		// With no slot, the game either restarts (house state 9, random encounters off) or falls
		// back to house state 7 when a restart is not possible.
		if(reviveArea == -1)
		{
			if(Game.getInstance().canRestart())
			{
				Game.getInstance().restart();
				Party.getInstance().moveLocked = false;
				Game.getInstance().changeState((byte)9);
			} else
			{
				Game.getInstance().changeState((byte)7);
			}
		} else
		{
			// Unreachable while reviveArea comes from the check above, since a nonzero areaId is
			// required there; the hero repositioning only runs if that rule changes.
			if(Game2.getInstance().areaId == 0)
			{
				// Triples of actor type id, x, y; the loop below reads heroRaces.length / 3 = 4
				// entries.
				short heroRaces[] = {
					15, 276, 433, 16, 208, 358, 17, 160, 263, 18, 
					254, 225
				};
				for(int i = 0; i < Game2.getInstance().objects.length; i++)
				{
					for(int j = 0; j < heroRaces.length / 3; j++)
						if(Game2.getInstance().objects[i].typeId == heroRaces[j * 3])
							Game2.getInstance().objects[i].setPosition(heroRaces[j * 3 + 1], heroRaces[j * 3 + 2]);

				}

			}
			// Party members are left at 1 HP and 1 MP with statuses cleared, not fully healed.
			Game.leaderIndex = -1;
			for(int i = 0; i < petBag.unitCount; i++)
			{
				petBag.units[i].setAltFrame((byte)1, (short)1);
				petBag.units[i].setBarrier(1);
				petBag.units[i].clearPassiveStates();
			}

			// Each entry is four shorts, so reviveArea << 2 is its start; for reviveArea 2 the entry
			// starts at index 8, giving group 9, map 2, position 248, 336. reviveArea must stay within
			// 0..7 or the reads run past the array.
			Game2.getInstance().mapId = revivePoints[reviveArea << 2];
			Game2.getInstance().areaId = revivePoints[(reviveArea << 2) + 1];
			Party.getInstance().setPosition(revivePoints[(reviveArea << 2) + 2], revivePoints[(reviveArea << 2) + 3]);
			// The follower is placed on the same tile as the player so both appear together after
			// the move.
			Party.getInstance().parent.setPosition(revivePoints[(reviveArea << 2) + 2], revivePoints[(reviveArea << 2) + 3]);
			Party.getInstance().setHeading((byte)2);
			Game.getInstance().changeState((byte)10);
		}
	}

	/**
	 * Confirm path: pays 10,000 coins and fully restores the bag; on cancel or after the "Not
	 * enough coin" warning, pets revive at 1 HP/1 MP and the player is sent back through
	 * restoreAllPets or state 102 in auto play.
	 */
	public void healParty()
	{
		if(!input.isKeyJustPressed(0x30020) && !checkKey(6))
		{
			if(stage == 0 && (input.isKeyJustPressed(0xc0000) || checkKey(7)))
			{
				restoreAllPets();
				closeConfirmDialog();
			}
		} else
		if(stage == 0)
		{
			// The check and the deduction use the same amount, so the balance never goes below
			// zero from this purchase.
			if(petBag.hasStamina(10000))
			{
				petBag.gainStamina(-10000);
				for(int i = 0; i < petBag.unitCount; i++)
				{
					petBag.units[i].restore();
					// MP is set to the value of stat 1, the same stat used as the MP ceiling here.
					petBag.units[i].setBarrier(petBag.units[i].getFrame((byte)1));
				}

				BattleState.getInstance().refreshParty();
				input.onStateChanged((byte)0);
				closeConfirmDialog();
			} else
			{
				showWarning();
				setLabels("Not enough coin", "Click here to continue");
				// stage 1 makes the next confirm press take the revive-at-1-HP branch instead
				// of charging again.
				stage = 1;
			}
		} else
		{
			for(int i = 0; i < petBag.unitCount; i++)
			{
				petBag.units[i].setAltFrame((byte)1, (short)1);
				petBag.units[i].setBarrier(1);
				petBag.units[i].clearPassiveStates();
			}

			if(PurchaseScene.autoPlay)
				input.onStateChanged((byte)102);
			else
				restoreAllPets();
			leaveReviveMenu();
		}
	}

	public void promptBuyHyperBalls()
	{
		input.selectPurchase((byte)1);
		input.setCurrentState((byte)0);
		openConfirmDialog();
		setButtonLabels((new StringBuilder()).append(PurchaseScene.getMessage(600)).append(PurchaseScene.formatTextInts(604, new int[] {
			2, 1, 2
		})).toString(), "Buy Hyper Balls");
	}

	public void promptBuyBadges()
	{
		stage = 0;
		input.selectPurchase((byte)4);
		input.setCurrentState((byte)0);
		openConfirmDialog();
		setButtonLabels((new StringBuilder()).append(PurchaseScene.getMessage(603)).append(PurchaseScene.formatTextInts(604, new int[] {
			2, 1, 2
		})).toString(), "Buy Badges");
	}

	public void promptBuyCoins()
	{
		stage = 0;
		input.selectPurchase((byte)2);
		input.setCurrentState((byte)0);
		openConfirmDialog();
		setButtonLabels((new StringBuilder()).append(PurchaseScene.getMessage(601)).append(PurchaseScene.formatTextInts(604, new int[] {
			2, 1, 2
		})).toString(), "Buy Coins");
	}

	public void openWorldPage()
	{
		ui.openPage("/data/ui/world.ui", 257, this);
		mode = 0;
	}

	public void refreshSelectionList(byte shopId, byte group)
	{
		if(input.isKeyJustPressed(0x10020))
			setFlag(true, 6);
		handleSelect(shopId, group);
	}

	public void refreshPartyList(int selected)
	{
		showPetList(petBag.units, selected);
	}

	public void refreshPage(int type, int value)
	{
		switch(type)
		{
		default:
			break;

		case 0:
			ui.currentPage.getNodeInfo(1).getLabel().inactiveIcon.setSpriteId(value);
			break;

		case 1:
			// Ids 2 and 3 are handled in turn: odd id 3 gets an empty sprite, even id 2 gets the
			// leader's sprite, else the partner's, else actor 8's.
			for(int id = 2; id < 4; id++)
			{
				if(ui.currentPage.getNodeInfo(id).getLabel().inactiveIcon == null)
				{
					ui.currentPage.getNodeInfo(id).getLabel().inactiveIcon = new Indicator();
					ui.currentPage.getNodeInfo(id).getLabel().inactiveIcon.mode = 2;
					ui.currentPage.getNodeInfo(id).getLabel().inactiveIcon.setSpriteId(0);
				}
				if(id % 2 == 1)
					ui.currentPage.getNodeInfo(id).getLabel().inactiveIcon.init(0, false, (byte)-1);
				else
				if(Game.leaderIndex == -1)
				{
					if(Game.partnerIndex == -1)
						ui.currentPage.getNodeInfo(id).getLabel().inactiveIcon.init(Game2.getInstance().objects[8].motion.levelId, false, (byte)-1);
					else
						ui.currentPage.getNodeInfo(id).getLabel().inactiveIcon.init(Game2.getInstance().objects[Game.partnerIndex].motion.levelId, false, (byte)-1);
				} else
				{
					ui.currentPage.getNodeInfo(id).getLabel().inactiveIcon.init(Game2.getInstance().objects[Game.leaderIndex].motion.levelId, false, (byte)-1);
				}
				ui.currentPage.getNodeInfo(id).getLabel().inactiveIcon.setSpriteId(1);
			}

			ui.currentPage.getNodeInfo(1).getLabel().inactiveIcon.setSpriteId(value);
			break;

		case 2:
			// Same as case 1 but the indicators move to ids 34 and 35, hiding ids 2 and 3.
			for(int id = 2; id < 4; id++)
			{
				if(ui.currentPage.getNodeInfo(id).getLabel().inactiveIcon != null)
					ui.currentPage.getNodeInfo(id).setVisible(false);
				if(ui.currentPage.getNodeInfo(id + 32).getLabel().inactiveIcon == null)
				{
					ui.currentPage.getNodeInfo(id + 32).getLabel().inactiveIcon = new Indicator();
					ui.currentPage.getNodeInfo(id + 32).getLabel().inactiveIcon.mode = 2;
					ui.currentPage.getNodeInfo(id + 32).getLabel().inactiveIcon.setSpriteId(0);
				}
				if(id % 2 == 1)
					ui.currentPage.getNodeInfo(id + 32).getLabel().inactiveIcon.init(0, false, (byte)-1);
				else
				if(Game.leaderIndex == -1)
				{
					if(Game.partnerIndex == -1)
						ui.currentPage.getNodeInfo(id + 32).getLabel().inactiveIcon.init(Game2.getInstance().objects[8].motion.levelId, false, (byte)-1);
					else
						ui.currentPage.getNodeInfo(id + 32).getLabel().inactiveIcon.init(Game2.getInstance().objects[Game.partnerIndex].motion.levelId, false, (byte)-1);
				} else
				{
					ui.currentPage.getNodeInfo(id + 32).getLabel().inactiveIcon.init(Game2.getInstance().objects[Game.leaderIndex].motion.levelId, false, (byte)-1);
				}
				ui.currentPage.getNodeInfo(id + 32).getLabel().inactiveIcon.setSpriteId(1);
			}

			ui.currentPage.getNodeInfo(1).getLabel().inactiveIcon.setSpriteId(value);
			break;

		case 3:
			// Same again for ids 4 and 5, hiding 34 and 35; the counts are then cached for cases 4
			// and 5.
			for(int id = 2; id < 4; id++)
			{
				if(ui.currentPage.getNodeInfo(id + 32).getLabel().inactiveIcon != null)
					ui.currentPage.getNodeInfo(id + 32).setVisible(false);
				if(ui.currentPage.getNodeInfo(id + 2).getLabel().inactiveIcon == null)
				{
					ui.currentPage.getNodeInfo(id + 2).getLabel().inactiveIcon = new Indicator();
					ui.currentPage.getNodeInfo(id + 2).getLabel().inactiveIcon.mode = 2;
					ui.currentPage.getNodeInfo(id + 2).getLabel().inactiveIcon.setSpriteId(0);
				}
				if(id % 2 == 1)
					ui.currentPage.getNodeInfo(id + 2).getLabel().inactiveIcon.init(0, false, (byte)-1);
				else
				if(Game.leaderIndex == -1)
				{
					if(Game.partnerIndex == -1)
						ui.currentPage.getNodeInfo(id + 2).getLabel().inactiveIcon.init(Game2.getInstance().objects[8].motion.levelId, false, (byte)-1);
					else
						ui.currentPage.getNodeInfo(id + 2).getLabel().inactiveIcon.init(Game2.getInstance().objects[Game.partnerIndex].motion.levelId, false, (byte)-1);
				} else
				{
					ui.currentPage.getNodeInfo(id + 2).getLabel().inactiveIcon.init(Game2.getInstance().objects[Game.leaderIndex].motion.levelId, false, (byte)-1);
				}
				ui.currentPage.getNodeInfo(id + 2).getLabel().inactiveIcon.setSpriteId(1);
			}

			ui.currentPage.getNodeInfo(1).getLabel().inactiveIcon.setSpriteId(value);
			savedCount = BattleState.getInstance().getEnemyCount();
			stockCount = petBag.unitCount;
			// value - 3 is the list position; slots below the enemy count or party size get style
			// 6, the others style 5 in the cases below.
			if(value - 3 < savedCount)
				setSlotValue(6, 6, -1);
			if(value - 3 < stockCount)
				setSlotValue(0x12, 6, -1);
			break;

		case 4:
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

		case 5:
			if(value - 4 < savedCount)
				setSlotValue((value - 4 << 1) + 7, 6, (value - 4 << 1) + 6);
			else
				setSlotValue((value - 4 << 1) + 7, 5, (value - 4 << 1) + 6);
			if(value - 4 < stockCount)
				setSlotValue((value - 4 << 1) + 19, 6, (value - 4 << 1) + 18);
			else
				setSlotValue((value - 4 << 1) + 19, 5, (value - 4 << 1) + 18);
			break;

		case 6:
			setSlotValue(30, 8, -1);
			setSlotValue(31, 7, -1);
			break;

		case 7:
			setSlotValue(32, 8, 30);
			setSlotValue(33, 7, 31);
			break;

		case 8:
			ui.currentPage.getNodeInfo(36).setVisible(true);
			break;

		case 9:
			ui.currentPage.getNodeInfo(36).setVisible(false);
			break;

		case 10:
			// Both calls set slot 1, so only the second link, to 33, remains.
			setSlotValue(1, 4, 32);
			setSlotValue(1, 4, 33);
			for(int id = 4; id < 6; id++)
				ui.currentPage.getNodeInfo(id).setVisible(false);

			for(int id = 7; id < 19; id += 2)
			{
				// Odd ids 7..17 get left edges 480, 520, ... 680; the paired ids 19..29 get -40,
				// 0, ... 160, so the two columns slide in from opposite sides.
				ui.currentPage.getNodeInfo(id).setLeft((((id - 7) * 40) / 2 + 480) - 0, ui.currentPage.getRoot());
				ui.currentPage.getNodeInfo(id + 12).setLeft((((id - 7) * 40) / 2 - 40) - 0, ui.currentPage.getRoot());
			}

			break;

		case 11:
			for(int id = 4; id < 6; id++)
				ui.currentPage.getNodeInfo(id).setVisible(false);

			for(int id = 7; id < 19; id += 2)
			{
				ui.currentPage.getNodeInfo(id).setVisible(false);
				ui.currentPage.getNodeInfo(id + 12).setVisible(false);
			}

			setSlotValue(1, 0, -1);
			break;
		}
	}

	public void showPetSkills(BattleCreature pet)
	{
		stage = 0;
		stepSliderWithIndex(pet, false, 12);
		resetSubState();
	}

	public void showBoxMessage(String text)
	{
		ui.openPage("/data/ui/openbox.ui", 257, this);
		setTitle2(text);
	}

	public void setButtonLabels(String text, String buttonText)
	{
		ui.currentPage.getNodeInfo(8).getLabel().displayText = text;
		ui.currentPage.getNodeInfo(5).getLabel().displayText = buttonText;
	}

	public void handleSelection(int outcomes[], int inputs[])
	{
		if(stage == 0)
		{
			// A release (inputs[3] == -1) on an item (inputs[1] != -1) selects it, and a list
			// outcome also selects; both may apply in the same call, with the outcome winning.
			if(inputs[3] == -1 && inputs[1] != -1)
			{
				petIndex = inputs[1];
				selectTarget(petIndex);
			}
			if(outcomes[0] >= 0)
			{
				petIndex = outcomes[0];
				selectTarget(petIndex);
			}
		} else
		if(stage == 1)
		{
			if(inputs[3] == -1 && inputs[1] != -1)
				subMenu = inputs[1];
			if(outcomes[0] >= 0)
				subMenu = outcomes[0];
		} else
		if(stage == 2)
		{
			if(outcomes[0] >= 0)
			{
				choice = outcomes[0];
				switch(subMenu)
				{
				case 0:
					refreshRareList();
					break;

				case 2:
					refreshCarryList();
					break;
				}
			}
			// Only abilities 0 and 2 react to a tap release; ability 4 takes inputs[1] as is, even
			// when it is -1.
			if(subMenu == 0 || subMenu == 2)
			{
				if(inputs[3] == -1 && inputs[1] != -1)
				{
					choice = inputs[1];
					if(subMenu == 0)
						refreshRareList();
					else
					if(subMenu == 2)
						refreshCarryList();
				}
			} else
			if(subMenu == 4)
			{
				choice = inputs[1];
				updateSkillHint();
			}
		}
	}

	public void closeMenu()
	{
		ui.currentPage.getNodeInfo(7).setVisible(true);
		ui.currentPage.getNodeInfo(8).setVisible(true);
	}

	public void selectTarget(int index)
	{
		// In battle the list is shown in battle order, so the index is mapped through partyOrder
		// first.
		if(input instanceof Game2)
		{
			showPetDetails(petBag.units, index);
		} else
		if(input instanceof BattleState)
		{
			showPetDetails(petBag.units, ((BattleState)input).partyOrder[index]);
		}
	}

	public void executeBattleAction(BattleCreature pet)
	{
		((BattleState)input).prepareCommand();
		// Left/right page switching is only offered while slot 1 of action is not allowed, no
		// box is open and no dialog step is pending.
		if(!PurchaseScene.isSlotAllowed(action, 1) && stage == 0 && !isTipVisible() && input.isKeyJustPressed(0x4010))
			ui.currentPage.keyDown(2);
		else
		if(!PurchaseScene.isSlotAllowed(action, 1) && stage == 0 && !isTipVisible() && input.isKeyJustPressed(0x8040))
			ui.currentPage.keyDown(3);
		else
		if(!isTipVisible() && (input.isKeyJustPressed(0x30020) || checkKey(6) || checkKey(19)))
		{
			// While a selection exists, a command whose slot 0 is not allowed ignores the confirm
			// press.
			if(PurchaseScene.hasSelection() && !PurchaseScene.isSlotAllowed(action, 0))
				return;
			switch(action)
			{
			case 0:
				input.onStateChanged((byte)3);
				break;

			case 1:
				if(((BattleState)input).battleType == 2)
				{
					showBoxMessage("Cannot catch pet in this battle");
					break;
				}
				if(petBag.getLevelTier() == 2)
				{
					showBoxMessage("Not enough space to catch");
					break;
				}
				petIndex = 0;
				((BattleState)input).startCatch();
				input.onStateChanged((byte)21);
				break;

			case 2:
				if(stage == 0)
				{
					// Status 2 blocks items, swapping and escape; the warning then takes a second
					// press to close in the else branch.
					if(pet.hasPassiveState(2))
					{
						ui.openPage("/data/ui/msgwarm.ui", 257, this);
						setLabels("Being tied, cannot use items", "Click here to continue");
						stage = 1;
					} else
					{
						input.onStateChanged((byte)4);
					}
				} else
				{
					ui.removePage("/data/ui/msgwarm.ui");
					stage = 0;
				}
				break;

			case 3:
				if(stage == 0)
				{
					if(pet.hasPassiveState(2))
					{
						ui.openPage("/data/ui/msgwarm.ui", 257, this);
						setLabels("Being tied, cannot swap pet", "Click here to continue");
						stage = 1;
					} else
					{
						((BattleState)input).swapTarget = ((BattleState)input).partyOrder[((BattleState)input).turn];
						BattleState.getInstance().swapping = true;
						input.onStateChanged((byte)5);
					}
				} else
				{
					ui.removePage("/data/ui/msgwarm.ui");
					stage = 0;
				}
				break;

			case 4:
				input.onStateChanged((byte)11);
				break;

			case 5:
				if(stage == 0)
				{
					if(pet.hasPassiveState(2))
					{
						ui.openPage("/data/ui/msgwarm.ui", 257, this);
						setLabels("Being tied, cannot escape", "Click here to continue");
						stage = 1;
						break;
					}
					// Battles with a type above 0, or with escape turned off globally, always
					// refuse.
					if(((BattleState)input).battleType > 0 || ((BattleState)input).battleType != 0)
					{
						stage = 3;
						showBoxMessage("Cannot escape in this battle");
					} else
					{
						int escaped;
						// A faster pet always escapes; equal speed succeeds when nextInt(100) is
						// 0..95, a 96% chance.
						if(((BattleState)input).creatures[0].getAltFrame((byte)4) > ((BattleState)input).creatures[1].getAltFrame((byte)4))
							escaped = 1;
						else
						if(((BattleState)input).creatures[0].getAltFrame((byte)4) == ((BattleState)input).creatures[1].getAltFrame((byte)4))
							escaped = RandomSource.nextInt(100) <= 95 ? 1 : 0;
						else
						{
							// Slower pets lose 10 points of escape chance per speed point, down to 15
							int chance = 95 - (((BattleState)input).creatures[1].getAltFrame((byte)4) - ((BattleState)input).creatures[0].getAltFrame((byte)4)) * 10;
							chance = chance > 15 ? chance : 15;
							escaped = RandomSource.nextInt(100) < chance ? 1 : 0;
						}
						if(escaped != 0)
						{
							Game.getInstance().changeState((byte)10);
						} else
						{
							// stage 2 marks a failed escape so the turn ends once the box
							// closes; stage 3 only closes the box.
							stage = 2;
							showBoxMessage("Escape failed");
						}
					}
				} else
				{
					ui.removePage("/data/ui/msgwarm.ui");
					stage = 0;
				}
				break;
			}
		}
		updateOpenbox();
		// After a message box closes, a failed escape costs the active pet its action and moves to
		// the next turn; other message states just reset to 0.
		if(stage >= 2)
			if(canOpenBox())
			{
				if(stage == 2)
				{
					((BattleState)input).creatures[0].setFlagged(true);
					((BattleState)input).turn++;
					input.onStateChanged((byte)1);
				}
				stage = 0;
			}
	}

	public void showTaskTip(String text)
	{
		ui.openPage("/data/ui/taskTip.ui", 257, this);
		setMessage(text);
	}

	public void handleDrag(int outcomes[], int inputs[])
	{
		if(stage == 0)
		{
			petIndex = outcomes[0];
			if(outcomes[1] == -1 && inputs[3] == -1 && inputs[1] != -1)
			{
				petIndex = inputs[1];
				showShopItems(shopTable, shopGroup);
			}
		} else
		{
			choice = outcomes[0];
			if(stage == 1)
				choice = inputs[1];
			else
				choice = outcomes[0];
		}
	}

	public boolean isButtonEnabled(int dialogType, int key)
	{
		boolean result = true;
		// Key -1 means no button is involved and always passes; otherwise the button waits for its
		// indicator animation to finish.
		if(key != -1)
		{
			boolean enable = false;
			switch(dialogType)
			{
			case 0:
				if(ui.currentPage.getNodeInfo(11).getLabel().inactiveIcon.getSprite().isLastFrame())
					enable = true;
				break;

			case 1:
				if(ui.currentPage.getNodeInfo(8).getLabel().inactiveIcon.getSprite().isLastFrame())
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
			petIndex = buttonIds[1];
		if(input.isKeyJustPressed(4100))
		{
			ui.currentPage.keyDown(0);
			petIndex = lastOutcomes[0];
		} else
		if(input.isKeyJustPressed(8448))
		{
			ui.currentPage.keyDown(1);
			petIndex = lastOutcomes[0];
		} else
		if(input.isKeyJustPressed(0x30020) || checkKey(6))
		{
			openTask(taskType);
			// Types 0 and 1 return the chosen task; other types return the selected page.
			result = taskType != 1 && taskType != 0 ? petIndex : selectedTask;
		}
		return result;
	}

	public void hideWorldButtons()
	{
		if(ui.hasPage("/data/ui/world.ui"))
		{
			ui.getPage("/data/ui/world.ui").getNodeInfo(1).setVisible(false);
			for(int i = 6; i <= 8; i++)
				ui.getPage("/data/ui/world.ui").getNodeInfo(i).setVisible(false);

		}
	}

	public void updateMenuForMode(int menuPage)
	{
		switch(petIndex)
		{
		case 0:
			refreshItemPanel();
			break;

		case 1:
			refreshCarriedPanel();
			break;

		case 2:
			refreshKeyPanel();
			break;

		case 3:
			refreshChestPanel();
			// An empty item list or a negative index leaves the special panel without any action
			// button update.
			if(selectedIndex < 0 || petBag.statusEntries.size() <= 0)
				return;
			int item[] = (int[])petBag.statusEntries.elementAt(selectedIndex);
			ui.currentPage.getNodeInfo(164).setVisible(false);
			ui.currentPage.getNodeInfo(165).setVisible(false);
			switch(item[0])
			{
			case 0:
				if(petBag.isStatusActive(item[0]))
				{
					ui.currentPage.getNodeInfo(7).setVisible(true);
					ui.currentPage.getNodeInfo(7).getLabel().displayText = "Hatch";
					ui.currentPage.getNodeInfo(164).setVisible(true);
					ui.currentPage.getNodeInfo(165).setVisible(true);
					if(petBag.queueSize == 0)
					{
						// Egg kind 0 needs 10 steps and others 30; with hatchProgress 4 of 10 the
						// bar shows 40 and the text "4/10".
						ui.currentPage.getNodeInfo(164).getLabel().displayText = (new StringBuilder("#P")).append(Game.hatchProgress * 100 / 10).toString();
						ui.currentPage.getNodeInfo(165).getLabel().displayText = (new StringBuilder()).append(Game.hatchProgress).append("/10").toString();
					} else
					{
						ui.currentPage.getNodeInfo(164).getLabel().displayText = (new StringBuilder("#P")).append(Game.hatchProgress * 100 / 30).toString();
						ui.currentPage.getNodeInfo(165).getLabel().displayText = (new StringBuilder()).append(Game.hatchProgress).append("/30").toString();
					}
				} else
				{
					ui.currentPage.getNodeInfo(7).setVisible(false);
				}
				break;

			case 1:
			case 2:
			case 3:
			case 4:
				ui.currentPage.getNodeInfo(7).setVisible(false);
				break;

			case 5:
			case 6:
			case 10:
				ui.currentPage.getNodeInfo(7).getLabel().displayText = "Open";
				break;

			case 7:
			case 8:
			case 9:
				ui.currentPage.getNodeInfo(7).getLabel().displayText = "Use";
				break;
			}
			break;
		}
		searchSpMode = true;
	}

	public void openBattleSkills(BattleCreature pet)
	{
		ui.openPage("/data/ui/battleSkill.ui", 257, this);
		((Panel)ui.currentPage.getNodeInfo(0)).verticalScroller.itemCount = pet.getSkillCount();
		ui.currentPage.getNodeInfo(23).getLabel().displayText = "Cancel";
		refreshSkillList(pet);
		stage = 0;
	}

	public void setMessage(String text)
	{
		message = text;
		// The message indicator is created once per page and reused; each new message restarts it
		// from frame 10.
		if(ui.currentPage.getNodeInfo(1).getLabel().inactiveIcon == null)
		{
			ui.currentPage.getNodeInfo(1).getLabel().inactiveIcon = new Indicator();
			ui.currentPage.getNodeInfo(1).getLabel().inactiveIcon.setSpriteId(0);
			ui.currentPage.getNodeInfo(1).getLabel().inactiveIcon.mode = 3;
			ui.currentPage.getNodeInfo(1).getLabel().inactiveIcon.init(257, false, (byte)-2);
		}
		ui.currentPage.getNodeInfo(1).getLabel().inactiveIcon.setSpriteFrame((byte)10, (byte)-2);
		msgIndex = 0;
	}

	public void handleTap(int outcomes[], int inputs[])
	{
		if(stage == 0)
		{
			if(outcomes[0] >= 0)
			{
				petIndex = outcomes[0];
				refreshList(false);
			}
			if(outcomes[1] == -1 && inputs[3] == -1 && inputs[1] != -1)
			{
				petIndex = inputs[1];
				refreshList(false);
			}
		} else
		{
			choice = outcomes[0];
			if(stage == 1)
				choice = inputs[1];
			else
				choice = outcomes[0];
		}
	}

    /** A tapped page button reaches transform as buttonIds[3]; it is taken once. */
    public boolean checkKey(int key) {
        if (buttonIds[3] != key) {
            return false;
        }
        buttonIds[3] = -1;
        return true;
    }

    public boolean isTipVisible() {
        return ui.hasPage("/data/ui/openbox.ui") || ui.hasPage("/data/ui/taskTip.ui");
    }

    public void updateOpenbox() {
        if (ui.isLastPage("/data/ui/openbox.ui")) {
            ui.currentPage.getNodeInfo(1).getLabel().displayText = message;
            if (input.isKeyJustPressed(196640) || checkKey(6)) {
                finishOpenbox();
            }
        }
    }

    public void updateTaskTip() {
        if (ui.isLastPage("/data/ui/taskTip.ui")) {
            ui.currentPage.getNodeInfo(1).getLabel().displayText = message;
            if (input.isKeyJustPressed(196640) || checkKey(6)) {
                finishTaskTip();
            }
        }
    }

    public void openConfirmDialog() {
        ui.openPage("/data/ui/msgconfirm.ui", 257, this);
    }

    public void closeConfirmDialog() {
        ui.removePage("/data/ui/msgconfirm.ui");
    }

    public void leaveReviveMenu() {
        closeWarning();
        closeConfirmDialog();
        stage = 0;
    }

    // help1.ui: 6 leads to the next page, 7 back to the previous one
    public void refreshHelpPage() {
        ui.currentPage.getNodeInfo(6).setVisible(petIndex < 2);
        ui.currentPage.getNodeInfo(7).setVisible(petIndex > 0);
    }

    public void openSettings() {
        ui.openPage("/data/ui/help.ui", 257, this);
        refreshSettingColors();
    }

    // help.ui: the text of the chosen sound button (6 On, 7 Off) turns yellow
    public void refreshSettingColors() {
        ui.currentPage.getNodeInfo(6).getLabel().inactiveTextColor = PurchaseScene.soundOn ? 0xFFFFFF00 : 0xFFFFFFFF;
        ui.currentPage.getNodeInfo(7).getLabel().inactiveTextColor = PurchaseScene.soundOn ? 0xFFFFFFFF : 0xFFFFFF00;
    }

    /** Once per frame while the scene's kind is not 0: the page of that kind takes its keys. */
    public void update() {
        if (input instanceof BattleState) {
            BattleState battle = (BattleState) input;
            switch (input.kind) {
                case 4: handleBattleItem(); break;
                case 5: case 7: processInput(); break;
                case 6: healParty(); break;
                case 8: updateTraining(); break;
                case 11: handleSelect((byte) shopTable, shopGroup); break;
                case 16: handleItemAction(); break;
                case 20: executeBattleAction(battle.creatures[0]); break;
                case 21: handlePetBall(); break;
                case 22:
                    if (!ui.hasPage("/data/ui/levelUp.ui")) {
                        showLevelUp();
                    }
                    handleLevelUpInput();
                    break;
                case 23:
                    if (!ui.hasPage("/data/ui/choiceskill.ui")) {
                        showSkillChoice();
                    }
                    updateLearnSkill();
                    break;
            }
            return;
        }
        switch (input.kind) {
            case 1: handleRecoverInput(); break;
            case 2: case 26: case 32: handleSelect((byte) shopTable, shopGroup); break;
            case 3: handleShopBuyInput(); break;
            case 4: handleHelpInput(); break;
            case 6: case 33: updateGameMenu(); break;
            case 13: updateGameSystem(); break;
            case 27: updateWharfStore(); break;
            case 31: updateEggPurchase(); break;
            case 30: handleSettingsInput(); break;
            case 7: processInput(); break;
            case 8: handleBagInput(); break;
            case 9: handleRecordInput(); break;
            case 10: handleTaskInput(); break;
            case 11: handleMenuInput(); break;
            case 12: handleBadgeInput(); break;
            case 14: updateBodyShop(); break;
            case 15: handlePetStateInput(); break;
            case 16: handleShopInput(); break;
            case 17: handlePetSelect(); break;
            case 18: handleMainMenu(); break;
            case 19: handlePetUse(); break;
            case 24: handleRide(); break;
            case 25: updateLevelUpFlow(); break;
            case 28: handleWharf(); break;
            case 34: handleSaveInput(); break;
            case 100: case 101: case 102: case 103: case 104: updateMainMenu(); break;
        }
    }

    /** gamemenu.ui rows: Pets, Bag, Tasks, Record, Ride, Save (kind 34), System. */
    public void updateGameMenu() {
        if (!ui.hasPage("/data/ui/gamemenu.ui")) {
            ui.openPage("/data/ui/gamemenu.ui", 257, this);
        }
        if (input.isKeyJustPressed(4100) || checkKey(0)) {
            ui.currentPage.keyDown(0);
        } else if (input.isKeyJustPressed(8448) || checkKey(1)) {
            ui.currentPage.keyDown(1);
        } else if (input.isKeyJustPressed(262144) || checkKey(7)) {
            ui.removePage("/data/ui/gamemenu.ui");
            input.onStateChanged((byte) 0);
        } else if (input.isKeyJustPressed(196640) || checkKey(6)) {
            switch (((Panel) ui.currentPage.getNodeInfo(0)).verticalScroller.focusIndex) {
                case 0: input.onStateChanged((byte) 7); break;
                case 1: input.onStateChanged((byte) 8); break;
                case 2: input.onStateChanged((byte) 10); break;
                case 3: input.onStateChanged((byte) 9); break;
                case 4: input.onStateChanged((byte) 24); break;
                case 5: stage = 0; showTipDialog(); input.onStateChanged((byte) 34); break;
                case 6: input.onStateChanged((byte) 13); break;
            }
        }
    }

    /** gamesystem.ui (kind 13) rows: Help (kind 4), Settings (kind 30), Back. */
    public void updateGameSystem() {
        if (input.isKeyJustPressed(4100) || checkKey(0)) {
            ui.currentPage.keyDown(0);
        } else if (input.isKeyJustPressed(8448) || checkKey(1)) {
            ui.currentPage.keyDown(1);
        } else if (input.isKeyJustPressed(196640) || checkKey(6)) {
            int row = ((Panel) ui.currentPage.getNodeInfo(0)).verticalScroller.focusIndex;
            input.onStateChanged(row == 0 ? (byte) 4 : row == 1 ? (byte) 30 : (byte) 6);
            ui.removePage("/data/ui/gamesystem.ui");
        } else if (input.isKeyJustPressed(262144) || checkKey(7)) {
            input.onStateChanged((byte) 6);
            ui.removePage("/data/ui/gamesystem.ui");
        }
    }

    public boolean hasPendingAction() {
        return input.pointerX >= 0;
    }

    /** Puts a hatched pet in the bag (0), else in the bank (1); with neither free it is released (2). */
    public byte placeHatchedPet(int species) {
        BattleCreature pet = new BattleCreature();
        pet.initialize(species, 1, (short) -1, (byte) 2, (short) 2, (byte) -1);
        pet.learnMoves();
        if (petBag.unitCount < petBag.units.length) {
            petBag.addUnit(species, 1, (short) -1, (byte) 2, (short) 2, (byte) -1, pet.saveSkills());
            return 0;
        }
        if (petBag.canStoreUnit()) {
            petBag.addStoredUnit(species, 1, (short) -1, (byte) 2, (short) 2, (byte) -1, pet.getAltFrame((byte) 1), 0, 0, pet.saveSkills());
            return 1;
        }
        return 2;
    }

    public void openTask(int taskType) {
        ui.removePage("/data/ui/taskOption.ui");
    }

    /** Text of the SMS purchase step shown on smsTip.ui. */
    public void setMessage2(String text) {
        showSmsTip();
        ui.getPage("/data/ui/smsTip.ui").getNodeInfo(1).getLabel().displayText = text;
    }
}
