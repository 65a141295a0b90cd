package game;

import app.menu.Indicator;
import app.menu.Label;
import app.menu.Panel;
import app.menu.Transformer;
import app.menu.UiManager;
import app.pet.PurchaseScene;
import app.pet.RandomSource;
import app.animation.GameData;
import java.util.Vector;

public class PetMenu implements Transformer {
    private static PetMenu instance;
    private int scrollOffset;
    private int[] lastOutcomes;
    protected int action;
    protected int petIndex;
    protected int subMenu;
    protected int actionCode;
    protected byte kind;
    protected int stage;
    protected boolean dirty;
    protected int selectedIndex;
    private PurchaseScene input;
    private int x;
    private int y;
    private UiManager ui = UiManager.getInstance();
    private int[] buttonIds = {-1, -1, -1, -1};
    public byte battleMode = -1;
    private Vector pendingList2 = new Vector<>();
    public int counter;
    public int filledSlots;
    boolean active;
    public int pointer;
    // UI file paths of the menus opened by showMenu
    private String[] labels;
    public short[][] primaryTable;
    public short[][] secondaryTable;
    public int status;
    private PetBag petBag;

    public void setSlotValue(int slot, int value, int previousSlot) {
        // Hides the previous slot only when it already carries an indicator. A previousSlot of -1
        // means no earlier slot to hide.
        if (previousSlot != -1 && this.ui.currentPage.setId(previousSlot).getLabel().pressedIcon != null) {
            this.ui.currentPage.setId(previousSlot).setVisible(false);
        }
        // The indicator is created once per slot and reused afterwards, so later calls only change
        // its sprite.
        if (this.ui.currentPage.setId(slot).getLabel().pressedIcon == null) {
            this.ui.currentPage.setId(slot).getLabel().pressedIcon = new Indicator();
            this.ui.currentPage.setId(slot).getLabel().pressedIcon.mode = 2;
            this.ui.currentPage.setId(slot).getLabel().pressedIcon.init(296, false, (byte) 0);
            this.ui.currentPage.setId(slot).getLabel().pressedIcon.setSpriteId(0);
        }
        this.ui.currentPage.setId(slot).getLabel().pressedIcon.setSpriteId(value);
    }

    public void updateStats(int hp, int damage, int tier, int areaType) {
        // The times-five hp display applies only to area type 3 while entry 17 is selected.
        if (areaType == 3 && this.selectedIndex == 17) {
            this.ui.currentPage.setId(9).getLabel().displayText = "" + (hp * 5);
        } else {
            this.ui.currentPage.setId(9).getLabel().displayText = "" + hp;
        }
        // Damage display scaling depends on the scene type: for a Game it follows battleMode, and
        // for any other scene it is doubled. In a Game, a battleMode outside 1 to 3 leaves label
        // 11 unchanged.
        if (this.input instanceof Game) {
            if (battleMode == 1 || battleMode == 3) {
                this.ui.currentPage.setId(11).getLabel().displayText = "" + damage;
            } else if (battleMode == 2) {
                if (tier == 0) {
                    // The result is truncated, so a damage of 5 shows as 7.
                    this.ui.currentPage.setId(11).getLabel().displayText = "" + (damage * 3 / 2);
                } else {
                    this.ui.currentPage.setId(11).getLabel().displayText = "" + damage;
                }
            }
        } else {
            this.ui.currentPage.setId(11).getLabel().displayText = "" + (damage << 1);
        }
        // Tiers other than 0 and 1 keep whatever sprite label 12 already had. Label 12 must
        // already hold an indicator, or this throws NullPointerException.
        if (tier == 0) {
            this.ui.currentPage.setId(12).getLabel().pressedIcon.setSpriteId(84);
        } else if (tier == 1) {
            this.ui.currentPage.setId(12).getLabel().pressedIcon.setSpriteId(83);
        }
    }

    public void showMenu(int menuType, int itemCount, String[] entries, String caption) {
        int index = 0;
        hideWorldButtons();
        this.petIndex = 0;
        // menuType indexes labels, so it must lie within that array's bounds.
        this.ui.openPage(this.labels[menuType], 257, this);
        ((Panel) this.ui.currentPage.setId(0)).primaryBackground.count = itemCount;
        if (menuType == 0) {
            for (int i = 0; i < entries.length; i++) {
                this.ui.currentPage.setId(i + 12).getLabel().displayText = entries[i];
            }
        } else if (menuType == 1) {
            this.ui.currentPage.setId(5).getLabel().displayText = caption;
            while (index < entries.length) {
                // Menu 1 puts its entries on every fourth id starting at 9, so entry 2 lands on id
                // 17.
                this.ui.currentPage.setId((index << 2) + 9).getLabel().displayText = entries[index];
                index++;
            }
        } else if (menuType == 2) {
            this.ui.currentPage.setId(10).setVisible(false);
            this.ui.currentPage.setId(8).getLabel().displayText = "Game";
            this.ui.currentPage.setId(9).getLabel().displayText = "OK";
            while (index < entries.length) {
                this.ui.currentPage.setId(index + 5).getLabel().displayText = entries[index];
                index++;
            }
        }
    }

    public void setTarget(PurchaseScene ruleState) {
        // The old target is dropped before the new one is stored. Setting dirty asks for the
        // display to be rebuilt.
        if (this.input != null) {
            this.input = null;
        }
        this.input = ruleState;
        this.dirty = true;
    }

    public void showPetInfo(Pet pet) {
        this.ui.currentPage.setId(12).getLabel().displayText = PurchaseScene.getMessage(pet.getSpeciesStat((byte) 0));
        this.ui.currentPage.setId(13).getLabel().displayText = new StringBuffer("lv").append(pet.getLevel()).toString();
        this.ui.currentPage.setId(17).getLabel().pressedIcon.setSpriteId(pet.getSpeciesStat((byte) 1) + 94);
    }

    public void showSkillSlots(Pet pet, int index) {
        for (int i = 0; i < 6; i++) {
            if (this.ui.currentPage.setId(i + 26).getLabel().pressedIcon == null) {
                this.ui.currentPage.setId(i + 26).getLabel().pressedIcon = new Indicator();
                this.ui.currentPage.setId(i + 26).getLabel().pressedIcon.mode = 2;
                this.ui.currentPage.setId(i + 26).getLabel().pressedIcon.setSpriteId(0);
                this.ui.currentPage.setId(i + 26).getLabel().pressedIcon.init(325, false, (byte) 0);
            }
            if (this.ui.currentPage.setId(i + 43).getLabel().pressedIcon == null) {
                this.ui.currentPage.setId(i + 43).getLabel().pressedIcon = new Indicator();
                this.ui.currentPage.setId(i + 43).getLabel().pressedIcon.mode = 2;
                this.ui.currentPage.setId(i + 43).getLabel().pressedIcon.setSpriteId(145);
                this.ui.currentPage.setId(i + 43).getLabel().pressedIcon.init(257, false, (byte) 0);
            }
            this.ui.currentPage.setId(i + 43).getLabel().pressedIcon.setSpriteId(145);
            this.ui.currentPage.setId(i + 26).getLabel().pressedIcon.setSpriteId(0);
        }
        // filledSlots is never reset in this method. It starts from its value at the previous
        // call, so repeated calls keep advancing and can reach ids beyond the six slots prepared
        // above.
        for (int i = 0; i < 3; i++) {
            // Each of the three link positions can fill one active slot and one passive slot. A
            // link of -1, or a state of 0 or less, is skipped and does not use up a display slot.
            if (pet.linkedSlots[0][i] != -1 && pet.skillState[pet.linkedSlots[0][i]][0] > 0) {
                this.ui.currentPage.setId(this.filledSlots + 43).getLabel().pressedIcon.setSpriteId(pet.skillState[pet.linkedSlots[0][i]][0] + 134);
                this.ui.currentPage.setId(this.filledSlots + 26).getLabel().pressedIcon.setSpriteId(pet.linkedSlots[0][i] + 12);
                this.filledSlots++;
            }
            if (pet.linkedSlots[1][i] != -1 && pet.passiveState[pet.linkedSlots[1][i]][0] > 0) {
                this.ui.currentPage.setId(this.filledSlots + 43).getLabel().pressedIcon.setSpriteId(pet.passiveState[pet.linkedSlots[1][i]][0] + 134);
                this.ui.currentPage.setId(this.filledSlots + 26).getLabel().pressedIcon.setSpriteId(pet.linkedSlots[1][i] + 1);
                this.filledSlots++;
            }
        }
    }

    public void showItemInfo(Pet pet, int itemIndex, int option) {
        this.ui.currentPage.setId(53).getLabel().displayText = PurchaseScene.getMessage(GameData.records[1][itemIndex][2]);
    }

    public void openBattleScreen(Pet pet, Pet pet2) {
        this.ui.openPage("/data/ui/battle.ui", 257, this);
        this.action = 0;
        this.kind = (byte) 0;
        stepSliderWithIndex(pet, false, 11);
        stepSlider(pet2, false);
        setMaxRates();
        this.ui.currentPage.setId(60).setVisible(false);
        this.ui.currentPage.setId(61).setVisible(false);
        this.ui.removePage("/data/ui/world.ui");
    }

    public void showPercentBars(Pet pet, Pet pet2, Pet pet3, int currentAmount, int totalAmount) {
        Label label;
        StringBuffer stringBuffer2;
        int bonus;
        if (pet.getMatchup(pet2) == 0) {
            if (pet3.getStage() == 0) {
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
                label = this.ui.currentPage.setId(59).getLabel();
                stringBuffer2 = new StringBuffer();
                // The shown label is 100 plus the bonus, so the range runs from 100% up to at most
                // 300%.
                bonus += 100;
                label.displayText = stringBuffer2.append("" + bonus).append("%").toString();
            } else if (pet3.getStage() == 1) {
                // Same truncating pattern as the bonus, with a ceiling of 40. With totalAmount 3
                // and currentAmount 2, the step is 13, the reduction is 26 and the label reads
                // 74%.
                int reduction = ((40 / totalAmount) * currentAmount);
                if (reduction == totalAmount && reduction != 40) {
                    reduction = 40;
                }
                this.ui.currentPage.setId(58).getLabel().displayText = "" + (100 - reduction) + "%";
            }
        } else if (pet.getMatchup(pet2) != 1) {
            this.ui.currentPage.setId(59).getLabel().displayText = "100%";
            this.ui.currentPage.setId(58).getLabel().displayText = "100%";
        } else if (pet3.getStage() == 0) {
            int reduction = ((40 / totalAmount) * currentAmount);
            if (reduction == totalAmount && reduction != 40) {
                reduction = 40;
            }
            this.ui.currentPage.setId(59).getLabel().displayText = "" + (100 - reduction) + "%";
        } else if (pet3.getStage() == 1) {
            bonus = ((200 / totalAmount) * currentAmount);
            if (bonus == totalAmount && bonus != 200) {
                bonus = 200;
            }
            label = this.ui.currentPage.setId(58).getLabel();
            stringBuffer2 = new StringBuffer();
            bonus += 100;
            label.displayText = stringBuffer2.append("" + bonus).append("%").toString();
        }
    }

    public void setTitle(String str) {
        this.ui.currentPage.setId(2).getLabel().displayText = str;
    }

    public void showOpenBox(String name, int id) {
        this.ui.openPage("/data/ui/openbox.ui", 257, this);
        setTitle2(new StringBuffer().append(name).append(" x ").append(id).toString());
    }

    public void setLabels(String title, String okText) {
        this.ui.currentPage.setId(6).getLabel().displayText = okText;
        this.ui.currentPage.setId(7).getLabel().displayText = title;
    }

    public void showDialog(String line2, String line1, int dialogType, int dialogIndex) {
        this.ui.openPage("/data/ui/dialog.ui", 257, this);
        // Text layout uses the current input's panel style, so input must be set before a dialog
        // opens.
        RandomSource.layoutText(line1, PurchaseScene.getSmallImageHeight(), this.ui.currentPage.setId(14).getWidth(), PurchaseScene.getSmallImage(), true, (byte) -1, this.input.panel.style);
        RandomSource.setMaxHeight(this.ui.currentPage.setId(14).getHeight());
        this.ui.currentPage.setId(14).getLabel().displayText = RandomSource.getLine(1);
        Game.dialogType = (byte) dialogType;
        Game.dialogIndex = (byte) dialogIndex;
        this.ui.currentPage.setId(8).setVisible(false);
        this.ui.currentPage.setId(11).setVisible(false);
        this.ui.currentPage.setId(12).setVisible(true);
        this.ui.currentPage.setId(13).setVisible(true);

        // A dialogType of -1 hides both text labels, 12 and 13; the switch below then does nothing
        // for it.
        if (dialogType == -1) {
            this.ui.currentPage.setId(12).setVisible(false);
            this.ui.currentPage.setId(13).setVisible(false);
        }
        switch (dialogType) {
            case 0:
                if (dialogIndex != -1) {
                    if (this.ui.currentPage.setId(11).getLabel().pressedIcon == null) {
                        this.ui.currentPage.setId(11).getLabel().pressedIcon = new Indicator();
                        this.ui.currentPage.setId(11).getLabel().pressedIcon.mode = 3;
                        this.ui.currentPage.setId(11).getLabel().pressedIcon.setSpriteId(0);
                        this.ui.currentPage.setId(11).getLabel().pressedIcon.init(323, false, (byte) -2);
                    }
                    this.ui.currentPage.setId(11).setVisible(true);
                    // The frame is dialogIndex*2+dialogType, so index 3 of type 1 uses frame 7.
                    this.ui.currentPage.setId(11).getLabel().pressedIcon.setSpriteSpriteFrame((byte) ((dialogIndex << 1) + dialogType), (byte) -2);
                }
                this.ui.currentPage.setId(13).setVisible(false);
                this.ui.currentPage.setId(12).getLabel().displayText = line2;
                return;
            case 1:
                if (dialogIndex != -1) {
                    if (this.ui.currentPage.setId(8).getLabel().pressedIcon == null) {
                        this.ui.currentPage.setId(8).getLabel().pressedIcon = new Indicator();
                        this.ui.currentPage.setId(8).getLabel().pressedIcon.mode = 3;
                        this.ui.currentPage.setId(8).getLabel().pressedIcon.setSpriteId(0);
                        this.ui.currentPage.setId(8).getLabel().pressedIcon.init(323, false, (byte) -2);
                    }
                    this.ui.currentPage.setId(8).setVisible(true);
                    this.ui.currentPage.setId(8).getLabel().pressedIcon.setSpriteSpriteFrame((byte) ((dialogIndex << 1) + dialogType), (byte) -2);
                }
                this.ui.currentPage.setId(12).setVisible(false);
                this.ui.currentPage.setId(13).getLabel().displayText = line2;
                return;
            default:
                return;
        }
    }

    public void refreshList(boolean clampSelection) {
        int i = 0;
        // The list scrolls only when there are more than five items, because five rows are shown.
        if (this.petBag.visibleItems.size() > 5) {
            ((Panel) this.ui.currentPage.setId(0)).primaryBackground.setScrollable(1);
        } else {
            ((Panel) this.ui.currentPage.setId(0)).primaryBackground.setScrollable(0);
        }
        ((Panel) this.ui.currentPage.setId(0)).primaryBackground.count = this.petBag.visibleItems.size();
        this.scrollOffset = ((Panel) this.ui.currentPage.setId(0)).primaryBackground.offset;
        this.selectedIndex = ((Panel) this.ui.currentPage.setId(0)).primaryBackground.cursor;
        int index;
        if (clampSelection) {
            // When clamping, an empty list sets the selection to -1.
            if (this.selectedIndex >= this.petBag.visibleItems.size()) {
                this.selectedIndex = this.petBag.visibleItems.size() - 1;
                ((Panel) this.ui.currentPage.setId(0)).primaryBackground.cursor = this.selectedIndex;
            }
            if (this.scrollOffset > 0) {
                index = this.selectedIndex - this.scrollOffset;
                // Once the selection is within four rows of the top, the view scrolls up by one
                // row. This keeps the view filled after items are removed.
                if (index < 4) {
                    this.scrollOffset--;
                    ((Panel) this.ui.currentPage.setId(0)).primaryBackground.offset = this.scrollOffset;
                }
            }
        }
        while (i < 5) {
            if (this.scrollOffset + i < this.petBag.visibleItems.size()) {
                // The first element of each visible entry is its row index into
                // GameData.records[4].
                index = ((int[]) this.petBag.visibleItems.elementAt(this.scrollOffset + i))[0];
                if (this.ui.currentPage.setId(i + 51).getLabel().pressedIcon == null) {
                    this.ui.currentPage.setId(i + 51).getLabel().pressedIcon = new Indicator();
                    this.ui.currentPage.setId(i + 51).getLabel().pressedIcon.setSpriteId(0);
                    this.ui.currentPage.setId(i + 51).getLabel().pressedIcon.mode = 2;
                    this.ui.currentPage.setId(i + 51).getLabel().pressedIcon.init(258, false, (byte) -1);
                }
                this.ui.currentPage.setId(i + 51).getLabel().pressedIcon.setSpriteId(GameData.records[4][index][1]);
                this.ui.currentPage.setId((i * 5) + 14).getLabel().displayText = PurchaseScene.getMessage(GameData.records[4][index][0]);
                // The value shown is half of column 3, truncated.
                this.ui.currentPage.setId((i * 5) + 15).getLabel().displayText = "" + (GameData.records[4][index][3] / 2);
                if (GameData.records[4][index][4] == 0) {
                    this.ui.currentPage.setId(i + 45).getLabel().pressedIcon.setSpriteId(84);
                } else if (GameData.records[4][index][4] == 1) {
                    this.ui.currentPage.setId(i + 45).getLabel().pressedIcon.setSpriteId(83);
                } else if (GameData.records[4][index][4] == 2) {
                    this.ui.currentPage.setId(i + 45).getLabel().pressedIcon.setSpriteId(74);
                }
            } else {
                if (this.ui.currentPage.setId(i + 51).getLabel().pressedIcon != null) {
                    this.ui.currentPage.setId(i + 51).getLabel().pressedIcon.dispose();
                }
                this.ui.currentPage.setId((i * 5) + 14).getLabel().displayText = "";
                this.ui.currentPage.setId((i * 5) + 15).getLabel().displayText = "";
                // Empty rows get sprite 86 and blank text, so a stale entry does not stay on
                // screen.
                this.ui.currentPage.setId(i + 45).getLabel().pressedIcon.setSpriteId(86);
            }
            i++;
        }
        if (this.petBag.visibleItems.size() > 0) {
            // This reads the entry at selectedIndex, so that index must be inside the list even
            // when clamping was off.
            this.ui.currentPage.setId(56).getLabel().displayText = PurchaseScene.getMessage(GameData.records[4][((int[]) this.petBag.visibleItems.elementAt(this.selectedIndex))[0]][2]);
        } else {
            this.ui.currentPage.setId(56).getLabel().displayText = "";
        }
        if (this.petBag.visibleItems.size() > 0) {
            this.ui.currentPage.setId(43).getLabel().displayText = "" + this.petBag.getMood();
            this.ui.currentPage.setId(44).getLabel().displayText = "" + this.petBag.getStamina();
            // The marker position is scaled to a 124-pixel track starting at y 92. With 10 items
            // and the selection at 5, top is 154.
            this.ui.currentPage.setId(38).setTop((this.selectedIndex * 124) / this.petBag.visibleItems.size() + 92, this.ui.currentPage.getMask());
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

    public void applyBattleStat(int[] arr1, int[] arr2) {
        if (arr1[0] >= 0) {
            this.petIndex = arr1[0];
        }
        // A second-array value of -1 at index 1, or anything but -1 at index 3, means no new pet
        // index. In that case the value from arr1, if any, stands.
        if (arr2[3] != -1 || arr2[1] == -1) {
            return;
        }
        this.petIndex = arr2[1];
    }

    @Override
    public void onBattleResult(int[] arr1, int[] arr2, int[] arr3) {
        // The outcome and button arrays are stored by reference, not copied, before dispatch.
        this.lastOutcomes = arr2;
        this.buttonIds = arr3;

        // Pass the input on to the handler of the current scene's kind
        if (this.input instanceof Game) {
            int kind = ((Game) this.input).kind;
            if (kind == 20) {
                // This assignment is overwritten at once by the next line, so only arr3[1] takes
                // effect.
                this.subMenu = arr2[1];
                this.subMenu = arr3[1];
                return;
            } else if (33 == kind) {
                this.subMenu = arr3[1];
                return;
            } else if (1 == kind) {
                applyBattleStat(arr2, arr3);
                return;
            } else if (13 == kind) {
                // Stage 0 selects a pet index; any other stage selects a sub-menu, using the same
                // rules as applyBattleStat.
                if (this.stage == 0) {
                    if (arr2[0] >= 0) {
                        this.petIndex = arr2[0];
                    }
                    if (arr3[3] != -1 || arr3[1] == -1) {
                        return;
                    }
                    this.petIndex = arr3[1];
                    return;
                }
                if (arr2[0] >= 0) {
                    this.subMenu = arr2[0];
                }
                if (arr3[3] != -1 || arr3[1] == -1) {
                    return;
                }
                this.subMenu = arr3[1];
                return;
            } else if (27 == kind) {
                this.actionCode = arr2[0];
                return;
            } else if (21 == kind) {
                this.petIndex = arr3[1];
                // The round is refreshed only for a real selection, that is, when arr3[3] is -1.
                if (this.petIndex != -1 && arr3[3] == -1) {
                    refreshRound();
                    return;
                }
                return;
            } else if (7 == kind) {
                handleSelection(arr2, arr3);
                return;
            } else if (6 == kind) {
                applySelection(arr2, arr3);
                return;
            } else if (2 == kind || 32 == kind || 26 == kind) {
                handleDrag(arr2, arr3);
                return;
            } else if (3 == kind) {
                handleTap(arr2, arr3);
                return;
            } else if (24 == kind) {
                handleSkill(arr2, arr3);
                return;
            } else if (25 == kind) {
                handleSkip(arr2, arr3);
                return;
            } else if (28 == kind) {
                handleFinish(arr2, arr3);
                return;
            } else if (9 == kind) {
                handleCommit(arr2, arr3);
                return;
            } else if (8 == kind) {
                handleRelease(arr2, arr3);
                return;
            } else if (5 == kind) {
                handleSwap(arr2, arr3);
                return;
            } else if (10 == kind) {
                handleUse(arr2, arr3);
                return;
            } else if (11 == kind) {
                handleEquip(arr2, arr3);
                return;
            } else if (12 == kind) {
                handleRemove(arr2, arr3);
                return;
            } else if (14 == kind) {
                handleMove(arr2, arr3);
                return;
            } else if (15 == kind) {
                handleRetreat(arr2, arr3);
                return;
            } else if (16 == kind) {
                handleSummon(arr2, arr3);
                return;
            } else if (17 == kind || 18 == kind || 19 == kind) {
                handleTargetChoice(arr2, arr3);
                return;
            } else {
                return;
            }
        } else if (this.input instanceof BattleState) {
            int kind2 = ((BattleState) this.input).kind;
            if (kind2 == 3) {
                handleBattleA(arr2, arr3);
                return;
            } else if (kind2 == 4) {
                handleBattleB(arr2, arr3);
                return;
            } else if (kind2 == 5) {
                handleSelection(arr2, arr3);
                return;
            } else if (kind2 == 21) {
                handleBattleD(arr2, arr3);
                return;
            } else if (kind2 == 20) {
                handleBattleC(arr2, arr3);
                return;
            } else if (kind2 == 16) {
                handleBattleE(arr2, arr3);
                return;
            } else if (kind2 == 11) {
                handleDrag(arr2, arr3);
                return;
            } else if (kind2 == 23) {
                handleBattleF(arr2, arr3);
                return;
            } else {
                return;
            }
        } else {
            return;
        }
    }

    public void showTaskOptions(int[] types, int[] ids, String[] names, String[] captions) {
        this.petIndex = 0;
        this.ui.openPage("/data/ui/taskOption.ui", 257, this);
        for (int i = 0; i < captions.length; i++) {
            this.ui.currentPage.setId(i + 17).getLabel().displayText = captions[i];
        }
        for (int i = 0; i < types.length; i++) {
            if (this.ui.currentPage.setId((i << 1) + 13).getLabel().pressedIcon == null) {
                this.ui.currentPage.setId((i << 1) + 13).getLabel().pressedIcon = new Indicator();
                this.ui.currentPage.setId((i << 1) + 13).getLabel().pressedIcon.mode = 2;
                // The sprite mode depends on the entry type: types 3 and 4 are set up with sprite
                // -1 and init 257, all others with 0 and 258. The setup happens only when the
                // label has no indicator yet.
                if (types[i] < 3 || types[i] >= 5) {
                    this.ui.currentPage.setId((i << 1) + 13).getLabel().pressedIcon.setSpriteId(0);
                    this.ui.currentPage.setId((i << 1) + 13).getLabel().pressedIcon.init(258, false, (byte) 0);
                } else {
                    this.ui.currentPage.setId((i << 1) + 13).getLabel().pressedIcon.setSpriteId(-1);
                    this.ui.currentPage.setId((i << 1) + 13).getLabel().pressedIcon.init(257, false, (byte) 0);
                }
            }
            switch (types[i]) {
                case 0:
                    this.ui.currentPage.setId((i << 1) + 13).getLabel().pressedIcon.setSpriteId(GameData.records[4][ids[i]][1]);
                    this.ui.currentPage.setId((i << 1) + 14).getLabel().displayText = names[i];
                    break;
                case 1:
                    this.ui.currentPage.setId((i << 1) + 13).getLabel().pressedIcon.setSpriteId(GameData.records[3][ids[i]][1]);
                    this.ui.currentPage.setId((i << 1) + 14).getLabel().displayText = names[i];
                    break;
                case 2:
                    this.ui.currentPage.setId((i << 1) + 13).getLabel().pressedIcon.setSpriteId(GameData.records[5][ids[i]][1]);
                    this.ui.currentPage.setId((i << 1) + 14).getLabel().displayText = names[i];
                    break;
                case 3:
                    this.ui.currentPage.setId((i << 1) + 13).getLabel().pressedIcon.setSpriteId(84);
                    this.ui.currentPage.setId((i << 1) + 14).getLabel().displayText = names[i];
                    break;
                case 4:
                    this.ui.currentPage.setId((i << 1) + 13).getLabel().pressedIcon.setSpriteId(83);
                    this.ui.currentPage.setId((i << 1) + 14).getLabel().displayText = names[i];
                    break;
                // Type 6 always writes to label 19 rather than to the row for index i. Any type
                // without a case leaves its row untouched.
                case 6:
                    this.ui.currentPage.setId(19).getLabel().displayText = new StringBuffer("#2").append(PurchaseScene.getMessage(GameData.lookup((byte) 0, (short) ids[i], (byte) 0))).append(" #0").append(names[i]).toString();
                    break;
            }
        }
    }

    public void showPetList(Pet[] pets, int selected) {
        this.ui.openPage("/data/ui/petstate.ui", 257, this);
        selectTarget(selected);
        this.stage = 0;
        if (this.input instanceof Game) {
            // A Game always fills six rows, so pets needs at least six entries. Empty rows show
            // #P0.
            for (int i = 0; i < 6; i++) {
                if (pets[i] != null) {
                    this.ui.currentPage.setId((i * 6) + 16).getLabel().displayText = "" + ("#P" + pets[i].getHpPercent());
                    this.ui.currentPage.setId((i * 6) + 17).getLabel().displayText = "#P" + pets[i].getBonusPercent();
                } else {
                    this.ui.currentPage.setId((i * 6) + 16).getLabel().displayText = "" + "#P0".toString();
                    this.ui.currentPage.setId((i * 6) + 17).getLabel().displayText = "#P0";
                }
            }
            if (this.input.subKind == 16) {
                this.ui.currentPage.setId(64).getLabel().displayText = "Deposite";
            }
            this.ui.currentPage.setId(75).setVisible(false);
            this.ui.currentPage.setId(76).setVisible(false);
        } else if (this.input instanceof BattleState) {
            for (int i = 0; i < 6; i++) {
                // In battle, pets are looked up through partyOrder, and rows beyond partyOrder's
                // length show #P0.
                if (i >= ((BattleState) this.input).partyOrder.length || pets[((BattleState) this.input).partyOrder[i]] == null) {
                    this.ui.currentPage.setId((i * 6) + 16).getLabel().displayText = "" + "#P0";
                    this.ui.currentPage.setId((i * 6) + 17).getLabel().displayText = "#P0";
                } else {
                    this.ui.currentPage.setId((i * 6) + 16).getLabel().displayText = "" + ("#P" + pets[((BattleState) this.input).partyOrder[i]].getHpPercent());
                    this.ui.currentPage.setId((i * 6) + 17).getLabel().displayText = "#P" + pets[((BattleState) this.input).partyOrder[i]].getBonusPercent();
                }
            }
            this.ui.currentPage.setId(63).setVisible(false);
            this.ui.currentPage.setId(64).setVisible(false);
            if (this.input.subKind == 4) {
                this.ui.currentPage.setId(75).getLabel().displayText = "Use";
            } else if (this.input.kind == 5) {
                this.ui.currentPage.setId(75).getLabel().displayText = "Battle";
            }
        }
        ((Panel) this.ui.currentPage.setId(0)).primaryBackground.count = this.petBag.unitCount;
        ((Panel) this.ui.currentPage.setId(0)).primaryBackground.visible = this.petBag.unitCount;
        ((Panel) this.ui.currentPage.setId(0)).primaryBackground.cursor = selected;
        this.dirty = true;
    }

}
