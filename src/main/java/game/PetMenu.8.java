package game;

import app.pet.PurchaseScene;
import app.animation.GameData;
import app.animation.Layout;
import app.media.AnimatedSprite;
import app.menu.Indicator;
import app.menu.Panel;
import app.menu.Transformer;
import app.menu.UiManager;

/**
 * Menu logic for pet-related pages (carry item, use item, skills, evolution, shop). Each handler
 * is driven by this.stage: 2 is the list, 3 and 4 are message popups that must be dismissed before
 * input returns to the list.
 */
public class PetMenu implements Transformer {

    private static PetMenu core;
    private UiManager ui = UiManager.getInstance();
    private String message = "";
    private byte msgIndex;
    private int scrollOffset;
    private int selectedRow;
    private int cursor;
    private int cursorY;
    protected int petIndex;
    protected int subMenu;
    protected byte kind;
    protected int stage;
    protected int selectedIndex;
    protected int listIndex;
    private PurchaseScene input;
    private int choice;
    public byte battleMode = -1;
    private int coinLimit;
    private int enemyRate;
    public int mode2;
    public int filledSlots;
    public int limit;
    private GameSession petBag;

    public void handleUseItem() {
        // Keys 4100/8448 and keys 0/1 move the list margin left or right; only in stage 2 and
        // while no tip overlays the page.
        if (!PurchaseScene.isSlotAllowed(this.petIndex, 0) && !isTipVisible() && this.stage == 2 && (this.input.isKeyDown(4100) || checkKey(0))) {
            this.ui.currentPage.setMargin(0);
            refreshCarryList();
        } else if (!PurchaseScene.isSlotAllowed(this.petIndex, 0) && !isTipVisible() && this.stage == 2 && (this.input.isKeyDown(8448) || checkKey(1))) {
            this.ui.currentPage.setMargin(1);
            refreshCarryList();
        } else if (PurchaseScene.isModeOne() && !isTipVisible() && (this.input.isKeyDown(196640) || checkKey(6)) && this.petBag.switches.size() > 0) {
            if (!PurchaseScene.hasSelection() || PurchaseScene.isSlotAllowed(this.petIndex, 0)) {
                if (this.stage == 2) {
                    // selectedIndex must be a valid index into switches; it is not range-checked
                    // here.
                    int[] info = (int[])((int[])this.petBag.switches.elementAt(this.selectedIndex));

                    // Selecting the item the pet already carries takes it off again
                    if (this.petBag.units[this.petIndex].getStat((byte)5) == info[0]) {
                        this.petBag.clearSwitch(this.petBag.units[this.petIndex].getStat((byte)5));
                        this.petBag.units[this.petIndex].setSlotItem((byte)5, (short)-1);
                        refreshCarryList();
                        onWarningDismissed();
                        setLabels("Successfully removed", "Click here to continue");
                    } else {
                        this.petBag.equipUnit(info[0], this.petIndex);
                        refreshCarryList();
                        onWarningDismissed();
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
                    confirmPendingAction();
                    this.ui.removePage("/data/ui/choice.ui");
                }
            }
        } else if (BattleRules.isEnabled() && !isTipVisible() && this.stage == 2 && (this.input.isKeyDown(262144) || checkKey(7))) {
            refreshPartyList(this.petIndex);
            this.ui.removePage("/data/ui/choice.ui");
        }
    }


    /**
     * Use-item flow over rareEntries, indexed by this.choice.
     */
    public void handleItemUse() {
        if (this.stage == 2 && (this.input.isKeyDown(4100) || checkKey(0))) {
            this.ui.currentPage.setMargin(0);
            refreshItemList();
        } else if (this.stage == 2 && (this.input.isKeyDown(8448) || checkKey(1))) {
            this.ui.currentPage.setMargin(1);
            refreshItemList();
        } else if (!this.input.isKeyDown(196640) && !checkKey(6)) {
            // checkKey(7) alone closes the page in any stage; the key 262144 path requires stage
            // 2.
            if ((this.stage == 2 && this.input.isKeyDown(262144)) || checkKey(7)) {
                refreshPartyList(this.petIndex);
                this.ui.removePage("/data/ui/choice.ui");
            }
        } else if (this.petBag.rareEntries.size() > 0) {
            if (this.stage == 2) {
                // Stage is set to 3 before the outcome is known; only the success path overrides
                // it with 4.
                this.stage = 3;

                int[] item = (int[])((int[])this.petBag.rareEntries.elementAt(this.choice));

                switch (item[0]) {
                // Entries 13 and 14 are rejected before checkSkillTrigger is asked.
                case 13:
                case 14:
                    this.ui.openPage("/data/ui/msgwarm.ui", 257, this);
                    setLabels("This item cannot be used", "Click here to continue");
                    break;

                default:
                    // checkSkillTrigger codes 0-5, 7 and 8 are refusals each with its own message;
                    // any other code (6 included) consumes the item.
                    switch (this.petBag.units[this.petIndex].checkSkillTrigger(item[0])) {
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
                        this.petBag.units[this.petIndex].useSkill(item[0]);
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
        if (this.input.isKeyDown(4100)) {
            this.ui.currentPage.setMargin(0);
            updateSkillHint();
        } else if (this.input.isKeyDown(8448)) {
            this.ui.currentPage.setMargin(1);
            updateSkillHint();
        } else if (this.input.isKeyDown(16400)) {
            this.ui.currentPage.setMargin(2);
            updateSkillHint();
        } else if (this.input.isKeyDown(32832)) {
            this.ui.currentPage.setMargin(3);
            updateSkillHint();
        } else if (this.input.isKeyDown(262144) || checkKey(7)) {
            refreshPartyList(this.petIndex);
            this.ui.removePage("/data/ui/skill.ui");
        }
    }

    /**
     * Evolution flow. While Game.activeSprite is non-null, input is ignored and only the
     * animation's state is polled.
     */
    public void handleEvolve() {
        short nextMon;
        short target;

        if (Game.activeSprite != null) {
            // Evolution animation has finished: report the new species
            if (!Game.activeSprite.isFinished()) {
                // Species name is looked up through column 19 of the current species, giving the
                // text of the evolution target.
                String speciesName = PurchaseScene.getMessage(GameData.lookup((byte)0, GameData.lookup((byte)0, (byte)this.petBag.units[this.petIndex].getSpecies(), (byte)19), (byte)0));
                refreshEvolve();
                // Weakness level 2 marks alienation instead of ordinary evolution; only the
                // message differs.
                if (this.petBag.units[this.petIndex].getWeaknessLevel() == 2) {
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
        } else if (PurchaseScene.isModeOne() && !isTipVisible() && (this.input.isKeyDown(196640) || checkKey(6))) {
            if (this.stage == 2) {
                // Material entry id is column 20 of the species plus 12; column 21 is the amount
                // needed.
                short rawShort = (short)(12 + GameData.lookup((byte)0, (byte)this.petBag.units[this.petIndex].getSpecies(), (byte)20));
                short itemNeed = GameData.lookup((byte)0, (byte)this.petBag.units[this.petIndex].getSpecies(), (byte)21);
                target = GameData.lookup((byte)0, (byte)this.petBag.units[this.petIndex].getSpecies(), (byte)19);
                // Column 19 of -1 means the species has no further form.
                if (target == -1) {
                    this.stage = 3;
                    onWarningDismissed();
                    setLabels("Can no longer be evolved or alienated", "Click here to continue");
                } else {
                    nextMon = GameData.lookup((byte)0, target, (byte)17);
                    // Column 2 of the target is a 1-based index into Pet.evolveThresholds, hence
                    // the -1; a value of 0 would index -1.
                    if (this.petBag.units[this.petIndex].getLevel() >= Pet.evolveThresholds[GameData.lookup((byte)0, target, (byte)2) - 1]) {
                        // Material count is checked before animating; the items are removed only
                        // after the sprite is started.
                        if (this.petBag.findEntryValue(rawShort, (byte)2) >= itemNeed) {
                            // Widget 10 is hidden so the animation is not covered.
                            this.ui.currentPage.setId(10).setVisible(false);
                            Game.activeSprite = new AnimatedSprite();
                            short temp[] = new short[11];
                            // Placement is relative to the current layout offset so the sprite
                            // stays at screen point 326,164.
                            temp[3] = (short)(326 - Layout.getCurrent().offsetX);
                            temp[4] = (short)(164 - Layout.getCurrent().offsetY);
                            temp[0] = 0;
                            temp[1] = 0;
                            temp[2] = 10;
                            temp[5] = this.petBag.units[this.petIndex].baseValue;
                            temp[6] = 0;
                            temp[7] = 0;
                            temp[8] = nextMon;
                            temp[9] = 0;
                            temp[10] = 0;
                            Game.activeSprite.load(temp);
                            Game.activeSprite.setLoop(true);
                            Game.activeSprite.show();
                            // Materials are taken as soon as the animation starts, so the result
                            // popup cannot refund them.
                            this.petBag.tryRemove(rawShort, itemNeed, (byte)2);
                        } else {
                            this.stage = 3;
                            this.ui.openPage("/data/ui/msgwarm.ui", 257, this);
                            if (this.petBag.units[this.petIndex].getWeaknessLevel() == 2) {
                                setLabels("Not enough material, cannot alienation", "Click here to continue");
                            } else {
                                setLabels("Not enough material, cannot evolution", "Click here to continue");
                            }
                        }
                    } else {
                        this.stage = 3;
                        this.ui.openPage("/data/ui/msgwarm.ui", 257, this);
                        setLabels((new StringBuffer("Not yet")).append(Pet.evolveThresholds[GameData.lookup((byte)0, target, (byte)2) - 1]).append(" level, cannot evolve").toString(), "Click here to continue");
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
        } else if (this.stage < 3 && ((this.input.isKeyDown(262144) || checkKey(7)) && !isTipVisible() && PurchaseScene.isModeTwo())) {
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
        this.ui.currentPage.setMargin(5);
        this.ui.currentPage.setId(14).getLabel().text = "Item";
        this.petIndex = 0;
    }

    public void refreshBag() {
        ((Panel)this.ui.currentPage.setId(this.petIndex * 39 + 8)).primaryBackground.scrollX = 0;
        ((Panel)this.ui.currentPage.setId(this.petIndex * 39 + 8)).primaryBackground.scrollY = 0;
        updateMenuForMode(1);
    }

    /**
     * Drops the shared instance and the session reference; later handler calls will fail on
     * petBag.
     */
    public void release() {
        core = null;
        this.petBag = null;
    }

    /**
     * Buys subMenu units of itemTable[bought][selectedIndex]. Column 3 is the unit price, column 4
     * the currency (0 coin, else badge). In Game, modes 1 and 3 charge the list price and mode 2
     * charges coin items 3/2 of it; in BattleState the price is doubled.
     */
    public void buyItem(byte bought, byte slot) {
        // In battle mode 2, coin-priced items cost half again as much
        if (this.input instanceof Game && (this.battleMode == 1 || this.battleMode == 3) && this.petBag.canActNow(this.selectedIndex, this.subMenu * GameData.itemTable[bought][this.selectedIndex][3], bought) || this.battleMode == 2 && (GameData.itemTable[bought][this.selectedIndex][4] == 0 && this.petBag.canActNow(this.selectedIndex, this.subMenu * GameData.itemTable[bought][this.selectedIndex][3] * 3 / 2, bought) || GameData.itemTable[bought][this.selectedIndex][4] != 0 && this.petBag.canActNow(this.selectedIndex, this.subMenu * GameData.itemTable[bought][this.selectedIndex][3], bought))) {
            // choice 0 is the yes button of the msgyn dialog; any other choice cancels to stage 0.
            if (this.choice == 0) {
                // Items are added before the currency is taken; canActNow has already checked the
                // amount.
                this.petBag.tryAdd(this.selectedIndex, this.subMenu, slot);
                if (GameData.itemTable[bought][this.selectedIndex][4] == 0) {
                    if (this.battleMode == 1 || this.battleMode == 3) {
                        this.petBag.gainStamina(-this.subMenu * GameData.itemTable[bought][this.selectedIndex][3]);
                    } else if (this.battleMode == 2) {
                        this.petBag.gainStamina(-this.subMenu * GameData.itemTable[bought][this.selectedIndex][3] * 3 / 2);
                    }
                } else if (this.battleMode == 1 || this.battleMode == 3) {
                    this.petBag.gainMorale(-this.subMenu * GameData.itemTable[bought][this.selectedIndex][3]);
                } else if (this.battleMode == 2) {
                    this.petBag.gainMorale(-this.subMenu * GameData.itemTable[bought][this.selectedIndex][3]);
                }
                this.ui.openPage("/data/ui/msgwarm.ui", 257, this);
                // Entry 17 of category 3 is reported as five items per unit bought.
                if (bought == 3 && this.selectedIndex == 17) {
                    setLabels((new StringBuffer("Successfully purchased #2")).append(PurchaseScene.getMessage(GameData.itemTable[bought][this.selectedIndex][0])).append(" * ").append(this.subMenu * 5).toString(), "Click here to continue");
                } else {
                    setLabels((new StringBuffer("Successfully purchased #2")).append(PurchaseScene.getMessage(GameData.itemTable[bought][this.selectedIndex][0])).append(" * ").append(this.subMenu).toString(), "Click here to continue");
                }
                this.stage = 2;
                // Quantity resets to 1 for the next purchase.
                this.subMenu = 1;
            } else {
                this.stage = 0;
            }
            this.ui.removePage("/data/ui/msgyn.ui");
        } else if (this.input instanceof BattleState && this.petBag.canActNow(this.selectedIndex, this.subMenu * GameData.itemTable[bought][this.selectedIndex][3] << 1, bought)) {
            if (this.choice == 0) {
                this.petBag.tryAdd(this.selectedIndex, this.subMenu, slot);
                if (GameData.itemTable[bought][this.selectedIndex][4] == 0) {
                    this.petBag.gainStamina(-this.subMenu * GameData.itemTable[bought][this.selectedIndex][3] << 1);
                } else {
                    this.petBag.gainMorale(-this.subMenu * GameData.itemTable[bought][this.selectedIndex][3] << 1);
                }
                this.ui.openPage("/data/ui/msgwarm.ui", 257, this);
                if (bought == 3 && this.selectedIndex == 17) {
                    setLabels((new StringBuffer("Successfully purchased #2")).append(PurchaseScene.getMessage(GameData.itemTable[bought][this.selectedIndex][0])).append(" * ").append(this.subMenu * 5).toString(), "Click here to continue");
                } else {
                    setLabels((new StringBuffer("Successfully purchased #2")).append(PurchaseScene.getMessage(GameData.itemTable[bought][this.selectedIndex][0])).append(" * ").append(this.subMenu).toString(), "Click here to continue");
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
                if (GameData.itemTable[bought][this.selectedIndex][4] == 0) {
                    this.stage = 3;
                    setLabels("Not enough coin", "Click here to continue");
                } else {
                    this.stage = 4;
                    setLabels("Number of badge is not enough", "Click here to continue");
                }
                if (this.input instanceof Game) {
                    int rowLength;

                    if (this.battleMode == 1 || this.battleMode == 3) {
                        // The pending record stores the full price charged under the current mode,
                        // so a later retry can repeat the purchase with the same cost.
                        rowLength = this.subMenu * GameData.itemTable[bought][this.selectedIndex][3];
                        setPendingRecord(new int[] {
                            bought, slot, this.selectedIndex, GameData.itemTable[bought][this.selectedIndex][4], rowLength, this.subMenu
                        });
                    } else if (this.battleMode == 2) {
                        rowLength = GameData.itemTable[bought][this.selectedIndex][4] == 0 ? this.subMenu * GameData.itemTable[bought][this.selectedIndex][3] * 3 / 2 : this.subMenu * GameData.itemTable[bought][this.selectedIndex][3];
                        setPendingRecord(new int[] {
                            bought, slot, this.selectedIndex, GameData.itemTable[bought][this.selectedIndex][4], rowLength, this.subMenu
                        });
                    }
                } else if (this.input instanceof BattleState) {
                    int rowLength = this.subMenu * GameData.itemTable[bought][this.selectedIndex][3] << 1;

                    setPendingRecord(new int[] {
                        bought, slot, this.selectedIndex, GameData.itemTable[bought][this.selectedIndex][4], rowLength, this.subMenu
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
        if (this.ui.currentPage.setId(6).getLabel().indicator == null) {
            this.ui.currentPage.setId(6).getLabel().indicator = new Indicator();
            this.ui.currentPage.setId(6).getLabel().indicator.mode = 2;
            this.ui.currentPage.setId(6).getLabel().indicator.setSpriteId(-1);
            this.ui.currentPage.setId(6).getLabel().indicator.init(257, false, (byte)-1);
            this.ui.currentPage.setId(6).getLabel().indicator.setSpriteId(46 + badge);
        }
        this.ui.currentPage.setId(7).getLabel().text = (new StringBuffer(String.valueOf(PurchaseScene.getMessage(187 + badge)))).append(": ").append(PurchaseScene.getMessage(195 + badge)).toString();
        this.ui.currentPage.setId(8).getLabel().text = "Click here to close";
    }

    /**
     * Fills five visible rows from scrollX (first row) and selects scrollY; scrollOffset+4 must
     * stay within the category table.
     */
    public void showShopItems(int categoryKind, byte value) {
        this.scrollOffset = ((Panel)this.ui.currentPage.setId(0)).primaryBackground.scrollX;
        this.selectedIndex = ((Panel)this.ui.currentPage.setId(0)).primaryBackground.scrollY;
        for (int i = 0; i < 5; i++) {
            if (this.ui.currentPage.setId(i + 51).getLabel().indicator == null) {
                this.ui.currentPage.setId(i + 51).getLabel().indicator = new Indicator();
                this.ui.currentPage.setId(i + 51).getLabel().indicator.setSpriteId(0);
                this.ui.currentPage.setId(i + 51).getLabel().indicator.mode = 2;
                this.ui.currentPage.setId(i + 51).getLabel().indicator.init(258, false, (byte)-1);
            }
            this.ui.currentPage.setId(i + 51).getLabel().indicator.setSpriteId(GameData.itemTable[categoryKind][this.scrollOffset + i][1]);
            this.ui.currentPage.setId(i * 5 + 14).getLabel().text = PurchaseScene.getMessage(GameData.itemTable[categoryKind][this.scrollOffset + i][0]);
            if (this.input instanceof Game) {
                if (this.battleMode == 1 || this.battleMode == 3) {
                    this.ui.currentPage.setId(i * 5 + 15).getLabel().text = (new StringBuffer()).append(GameData.itemTable[categoryKind][this.scrollOffset + i][3]).toString();
                } else if (this.battleMode == 2) {
                    if (GameData.itemTable[categoryKind][this.scrollOffset + i][4] == 0) {
                        this.ui.currentPage.setId(i * 5 + 15).getLabel().text = (new StringBuffer()).append(GameData.itemTable[categoryKind][this.scrollOffset + i][3] * 3 / 2).toString();
                    } else {
                        this.ui.currentPage.setId(i * 5 + 15).getLabel().text = (new StringBuffer()).append(GameData.itemTable[categoryKind][this.scrollOffset + i][3]).toString();
                    }
                }
            } else if (value == 0 && categoryKind == 4 && this.scrollOffset + i == 0) {
                this.ui.currentPage.setId(i * 5 + 15).getLabel().text = (new StringBuffer()).append(GameData.itemTable[categoryKind][this.scrollOffset + i][3]).toString();
            } else {
                this.ui.currentPage.setId(i * 5 + 15).getLabel().text = (new StringBuffer()).append(GameData.itemTable[categoryKind][this.scrollOffset + i][3] << 1).toString();
            }
            // Currency icon for the item's price
            if (GameData.itemTable[categoryKind][this.scrollOffset + i][4] == 0) {
                this.ui.currentPage.setId(i + 45).getLabel().indicator.setSpriteId(84);
            } else if (GameData.itemTable[categoryKind][this.scrollOffset + i][4] == 1) {
                this.ui.currentPage.setId(i + 45).getLabel().indicator.setSpriteId(83);
            } else if (GameData.itemTable[categoryKind][this.scrollOffset + i][4] == 2) {
                this.ui.currentPage.setId(i + 45).getLabel().indicator.setSpriteId(74);
            }
        }
        this.ui.currentPage.setId(56).getLabel().text = PurchaseScene.getMessage(GameData.itemTable[categoryKind][this.selectedIndex][2]);
        this.ui.currentPage.setId(43).getLabel().text = (new StringBuffer()).append(this.petBag.getMood()).toString();
        this.ui.currentPage.setId(44).getLabel().text = (new StringBuffer()).append(this.petBag.getStamina()).toString();
        // Scroll thumb spans 118 pixels from y 92: e.g. index 5 of 10 entries gives 92+59=151.
        this.ui.currentPage.setId(38).setTop(this.selectedIndex * 118 / GameData.itemTable[categoryKind].length + 92, this.ui.currentPage.getMask());
    }

    /**
     * Places the next pet below max level at the given point; when none remain, the index wraps to
     * 0 and phase 10 begins.
     */
    public void advanceScript(int positionX, int positionY) {
        if (this.listIndex < BattleState.creatures.size()) {
            // Skip pets that are already at max level
            nextPet:
            while (true) {
                Pet p = (Pet)BattleState.creatures.elementAt(this.listIndex);
                // The label restarts the outer loop so p is fetched again for the new index; if
                // the end is passed, this inner loop falls through with the last max-level pet.
                while (this.listIndex < BattleState.creatures.size() && p.isMaxLevel()) {
                    this.listIndex++;
                    if (this.listIndex < BattleState.creatures.size()) {
                        continue nextPet;
                    }
                }
                this.cursor = positionX;
                this.cursorY = positionY;
                p.enable();
                p.placeAt(positionX, positionY);
                this.selectedRow = 0;
                return;
            }
        }
        this.listIndex = 0;
        GameFlow.current().setPhase((byte)10);
    }

    public void showPetStats(Pet master) {
        this.ui.currentPage.setId(11).getLabel().text = (new StringBuffer("#P")).append(master.getHpPercent()).toString();
        this.ui.currentPage.setId(38).getLabel().text = (new StringBuffer()).append(master.getBarrier()).append("/").append(master.getStat((byte)1)).toString();
        this.ui.currentPage.setId(16).getLabel().text = (new StringBuffer("lv")).append(master.getLevel()).toString();
    }

    /**
     * Slots 32-37 show skill icons and 49-54 their level icons; all six are reset first.
     */
    public void showPetSkills(Pet master, int index) {
        for (int i = 0; i < 6; i++) {
            if (this.ui.currentPage.setId(i + 32).getLabel().indicator == null) {
                this.ui.currentPage.setId(i + 32).getLabel().indicator = new Indicator();
                this.ui.currentPage.setId(i + 32).getLabel().indicator.mode = 2;
                this.ui.currentPage.setId(i + 32).getLabel().indicator.setSpriteId(0);
                this.ui.currentPage.setId(i + 32).getLabel().indicator.init(325, false, (byte)0);
            }
            if (this.ui.currentPage.setId(i + 49).getLabel().indicator == null) {
                this.ui.currentPage.setId(i + 49).getLabel().indicator = new Indicator();
                this.ui.currentPage.setId(i + 49).getLabel().indicator.mode = 2;
                this.ui.currentPage.setId(i + 49).getLabel().indicator.setSpriteId(145);
                this.ui.currentPage.setId(i + 49).getLabel().indicator.init(257, false, (byte)0);
            }
            this.ui.currentPage.setId(i + 49).getLabel().indicator.setSpriteId(145);
            this.ui.currentPage.setId(i + 32).getLabel().indicator.setSpriteId(0);
        }
        // Active and passive links are packed into consecutive slots, skipping -1 links and level
        // 0 entries.
        for (int i = 0; i < 3; i++) {
            // filledSlots is not reset here; callers must zero it, or slots past 5 are addressed.
            if (master.linkedSlots[0][i] != -1 && master.skillState[master.linkedSlots[0][i]][0] > 0) {
                this.ui.currentPage.setId(this.filledSlots + 49).getLabel().indicator.setSpriteId(134 + master.skillState[master.linkedSlots[0][i]][0]);
                this.ui.currentPage.setId(this.filledSlots + 32).getLabel().indicator.setSpriteId(12 + master.linkedSlots[0][i]);
                this.filledSlots++;
            }
            if (master.linkedSlots[1][i] != -1 && master.passiveState[master.linkedSlots[1][i]][0] > 0) {
                this.ui.currentPage.setId(this.filledSlots + 49).getLabel().indicator.setSpriteId(134 + master.passiveState[master.linkedSlots[1][i]][0]);
                this.ui.currentPage.setId(this.filledSlots + 32).getLabel().indicator.setSpriteId(1 + master.linkedSlots[1][i]);
                this.filledSlots++;
            }
        }
    }

    public void showRates(Pet master, Pet enemy) {
        // Matchup 0 or 1 swaps 300% and 60% by stage; other matchups show even rates.
        if (master.getMatchup(enemy) == 0) {
            if (master.getStage() == 0) {
                this.ui.currentPage.setId(59).getLabel().text = "300%";
                this.ui.currentPage.setId(58).getLabel().text = "60%";
            } else {
                this.ui.currentPage.setId(59).getLabel().text = "60%";
                this.ui.currentPage.setId(58).getLabel().text = "300%";
            }
        } else if (master.getMatchup(enemy) == 1) {
            if (master.getStage() == 0) {
                this.ui.currentPage.setId(59).getLabel().text = "60%";
                this.ui.currentPage.setId(58).getLabel().text = "300%";
            } else {
                this.ui.currentPage.setId(59).getLabel().text = "300%";
                this.ui.currentPage.setId(58).getLabel().text = "60%";
            }
        } else {
            this.ui.currentPage.setId(59).getLabel().text = "100%";
            this.ui.currentPage.setId(58).getLabel().text = "100%";
        }
    }

    /**
     * Scales the bonus by args/disable; disable must not be zero. Integer division comes first:
     * 200/3*2 is 132, not 133.
     */
    public void showPercentages(Pet master, Pet enemy, Pet other, int args, int disable) {
        this.enemyRate = 0;
        this.coinLimit = 0;
        if (master.getMatchup(enemy) == 0) {
            this.coinLimit += 200 / disable * args;
            // When the result lands on disable itself, it is forced to the full bonus.
            if (this.coinLimit == disable && this.coinLimit != 200) {
                this.coinLimit = 200;
            }
            this.ui.currentPage.setId(59).getLabel().text = (new StringBuffer()).append(this.coinLimit + 100).append("%").toString();
            this.enemyRate += 40 / disable * args;
            if (this.enemyRate == disable && this.enemyRate != 40) {
                this.enemyRate = 40;
            }
            this.ui.currentPage.setId(58).getLabel().text = (new StringBuffer()).append(100 - this.enemyRate).append("%").toString();
        } else if (master.getMatchup(enemy) == 1) {
            this.coinLimit += 40 / disable * args;
            if (this.coinLimit == disable && this.coinLimit != 40) {
                this.coinLimit = 40;
            }
            this.ui.currentPage.setId(59).getLabel().text = (new StringBuffer()).append(100 - this.coinLimit).append("%").toString();
            this.enemyRate += 200 / disable * args;
            if (this.enemyRate == disable && this.enemyRate != 200) {
                this.enemyRate = 200;
            }
            this.ui.currentPage.setId(58).getLabel().text = (new StringBuffer()).append(this.enemyRate + 100).append("%").toString();
        } else {
            this.ui.currentPage.setId(59).getLabel().text = "100%";
            this.ui.currentPage.setId(58).getLabel().text = "100%";
        }
    }

    public void setTitle2(String caption) {
        this.message = caption;
        if (this.ui.currentPage.setId(1).getLabel().indicator == null) {
            this.ui.currentPage.setId(1).getLabel().indicator = new Indicator();
            this.ui.currentPage.setId(1).getLabel().indicator.setSpriteId(0);
            this.ui.currentPage.setId(1).getLabel().indicator.mode = 3;
            this.ui.currentPage.setId(1).getLabel().indicator.init(257, false, (byte)-2);
        }
        this.ui.currentPage.setId(1).getLabel().indicator.setFrame((byte)9, (byte)-2);
        // A new title restarts message scrolling from index 0.
        this.msgIndex = 0;
    }

    public void setMessage(String captionA, String caption) {
        this.ui.currentPage.setId(2).getLabel().text = caption;
        this.ui.currentPage.setId(4).getLabel().text = captionA;
    }

    /**
     * A non-negative arg[0] selects the pet; arg1 then overrides it when arg1[3] is -1 and arg1[1]
     * is set.
     */
    public void applySelection(int arg[], int arg1[]) {
        if (arg[0] >= 0) {
            this.petIndex = arg[0];
        }
        if (arg1[3] == -1 && arg1[1] != -1) {
            this.petIndex = arg1[1];
        }
    }
}
