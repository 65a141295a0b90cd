package app.pet;

import app.animation.GameData;
import app.menu.UiManager;
import app.script.Args;
import app.script.Engine;
import app.script.HashStore;
import app.script.Store;

import app.ui.Image;
import app.ui.UiRoot;
import app.ui.Font;
import app.ui.Graphics;

import game.BattleCreature;
import game.Game;
import game.Game2;
import game.GameMIDLet;
import game.GameView;
import game.Party;
import game.PetMenu;
import game.BattleRules;

import java.util.Vector;

public abstract class PurchaseScene extends InputState implements com.a.a.a.b.a_2, com.b.a.a.a_2 {
    public static boolean loaded;
    private static short screenWidth;
    private static short screenHeight;
    private static int frameDelay;
    private static Font smallFont;
    private static Font largeFont;
    private static int currentLevel;
    public static boolean busy = false;
    public static byte selectedIndex = -1;
    public static byte selectedStep = 0;
    private static byte[][] itemData = new byte[7][3];
    public static boolean autoPlay = false;
    /** Sound switch of the settings page (help.ui). */
    public static boolean soundOn = true;
    protected static byte[] slotValues = new byte[] { 0, 0, 0, 0, 0 };
    private byte purchaseType;
    private byte curNum;
    private byte totalNum;
    private com.a.a.a.b.b_2 loadingDialog;
    public byte kind;
    public byte subKind;
    public UiManager panel;
    public PetMenu view;
    public byte currentState;
    public byte previousState;
    public boolean paused = false;
    private com.b.a.a.b_2 pendingCallback = null;
    private String[] codes = { "01", "02", "03", "04", "05" };
    private byte[][] configRows = { { 4, 1, 0 }, { 2, 1, 1 }, { 2, 1, 2 }, { 2, 1, 3 }, { 2, 1, 4 } };
    private String[][] shopItems = { { "Activate",
            "Dear user, you will open the follow-up story. (Click to purchase the on demand button in the game)" },
            { "Hyper Ball",
            "Dear user, you'll catch pet 100% with 1 Hyper Ball. (Click to purchase the on demand button in the game)" },
            { "Buy Coins", "Dear user, you will get 10000 coins. (Click to purchase the on demand button in the game)" },
            { "Buy Level",
            "Dear user, your all pets in bag will raise 5 level. (Click to purchase the on demand button in the game)" },
            { "Buy Badges", "Dear user, you will get 10 badges. (Click to purchase the on demand button in the game)" } };

    public static String formatText(int id, int value) {
        String template;
        if (id == 0) {
            template = "";
        } else {
            int placeholderIndex = getMessage(id).indexOf("%s");
            if (placeholderIndex == -1) {
                template = getMessage(id);
            } else {
                StringBuffer buffer = new StringBuffer()
                        .append(getMessage(id).substring(0, placeholderIndex))
                        .append(value);
                String suffix = getMessage(id);
                int pos = placeholderIndex + 2;
                template = buffer.append(suffix.substring(pos))
                        .toString();
            }
        }
        return template;
    }

    public static String formatTextInts(int id, int[] values) {
        String template;
        if (id == 0) {
            template = "";
        } else {
            String result = "";
            int valueIdx = 0;
            int searchPos = 0;
            int placeholderIndex = getMessage(id).indexOf("%s", searchPos);
            if (placeholderIndex == -1) {
                template = getMessage(id);
            } else {
                while (placeholderIndex != -1) {
                    result = new StringBuffer()
                            .append(result)
                            .append(getMessage(id).substring(searchPos, placeholderIndex))
                            .append(values[valueIdx]).toString();
                    ++valueIdx;
                    searchPos = placeholderIndex + 2;
                    placeholderIndex = getMessage(id).indexOf("%s", searchPos);
                }
                template = new StringBuffer()
                        .append(result)
                        .append(getMessage(id).substring(searchPos))
                        .toString();
            }
        }
        return template;
    }

    public static String formatTextStrings(int id, String[] values) {
        String template;
        if (id == 0) {
            template = "";
        } else {
            String result = "";
            int valueIdx = 0;
            int searchPos = 0;
            int placeholderIndex = getMessage(id).indexOf("%s", searchPos);
            if (placeholderIndex == -1) {
                template = getMessage(id);
            } else {
                while (placeholderIndex != -1) {
                    result = new StringBuffer()
                            .append(result)
                            .append(getMessage(id).substring(searchPos, placeholderIndex))
                            .append(values[valueIdx]).toString();
                    ++valueIdx;
                    searchPos = placeholderIndex + 2;
                    placeholderIndex = getMessage(id).indexOf("%s", searchPos);
                }
                template = new StringBuffer()
                        .append(result)
                        .append(getMessage(id).substring(searchPos))
                        .toString();
            }
        }
        return template;
    }

    public static String formatTemplateInts(String template, int[] values) {
        if (template.equals("")) {
            template = "";
        } else {
            String result = "";
            int valueIdx = 0;
            int searchPos = 0;
            int placeholderIndex = template.indexOf("%s", searchPos);
            if (placeholderIndex != -1) {
                while (placeholderIndex != -1) {
                    result = new StringBuffer()
                            .append(result)
                            .append(template.substring(searchPos, placeholderIndex))
                            .append(values[valueIdx]).toString();
                    ++valueIdx;
                    searchPos = placeholderIndex + 2;
                    placeholderIndex = template.indexOf("%s", searchPos);
                }
                template = new StringBuffer()
                        .append(result)
                        .append(template.substring(searchPos))
                        .toString();
            }
        }
        return template;
    }

    public static void setFrameDelay(int index) {
        PurchaseScene.frameDelay = index;
    }

    public static void setScreenSize(short width, short height) {
        screenWidth = width;
        screenHeight = height;
    }

    public static void setCurrentLevel(int level) {
        PurchaseScene.currentLevel = level;
    }

    public static boolean isSlotAllowed(int slotIndex, int value) {
        boolean allowed = false;
        if (selectedIndex != -1) {
            if (value != itemData[selectedIndex][2]) {
                allowed = true;
            } else if (itemData[selectedIndex][1] == -1) {
                allowed = true;
            } else if (itemData[selectedIndex][1] == slotIndex) {
                allowed = true;
            }
        }
        return allowed;
    }

    public static String getMessage(int id) {
        String text;
        if (id == 0) {
            text = "";
        } else if (id >= 599 && id <= 603) {
            text = GameData.texts[id];
            try {
                Store itpStore = (Store) Engine.instance.store().get("itp");
                int idx = text.indexOf("%s");
                if (idx != -1) {
                    text = new StringBuffer(String.valueOf(text
                            .substring(0, idx))).append(itpStore.getText(id - 598))
                            .append(text.substring(idx + 2)).toString();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            text = GameData.texts[id];
        }
        return text;
    }

    public static void setItemData(int slot, int value) {
        if (selectedIndex != -1) {
            if (value == -1) {
                itemData[selectedIndex][2] = 0;
            }
            itemData[selectedIndex][slot] = (byte) value;
        }
    }

    public static byte getItemValue(int slot) {
        return (selectedIndex != -1) ? itemData[selectedIndex][slot] : -1;
    }

    public static short getScreenWidth() {
        return screenWidth;
    }

    public static short getScreenHeight() {
        return screenHeight;
    }

    public static short getHalfScreenWidth() {
        return (short) (screenWidth / 2);
    }

    public static short getHalfScreenHeight() {
        return (short) (screenHeight / 2);
    }

    public static int getFrameDelay() {
        return frameDelay;
    }

    public static int getCurrentLevel() {
        return currentLevel;
    }

    public static Font getSmallFont() {
        if (smallFont == null) {
            smallFont = Font.create(0, 0, 8);
        }
        return smallFont;
    }

    public static Font getLargeFont() {
        if (largeFont == null) {
            largeFont = Font.create(0, 0, 16);
        }
        return largeFont;
    }

    public static int getSmallFontHeight() {
        return getSmallFont().getHeight();
    }

    public static boolean hasSelection() {
        return selectedIndex != -1;
    }

    private void showPurchaseDialog(final int purchaseIndex) {
        Engine.init();
        Store cacheStore = new HashStore();
        cacheStore.put("st", new OptionHandler(this, 0));
        cacheStore.put("sck", new OptionHandler(this, 1));
        cacheStore.put("ag", new OptionHandler(this, 2));
        cacheStore.put("ai", new OptionHandler(this, 3));
        cacheStore.put("ab", new OptionHandler(this, 4));
        cacheStore.put("es", new OptionHandler(this, 5));
        cacheStore.put("re", new OptionHandler(this, 6));
        cacheStore.put("lu", new OptionHandler(this, 7));
        cacheStore.put("ct", new OptionHandler(this, 8));
        cacheStore.put("pp", new OptionHandler(this, 9));
        cacheStore.put("pi", new Integer(purchaseIndex));
        Engine.instance.store().put("cac", cacheStore);
        loadingDialog = new com.a.a.a.b.b_2(GameMIDLet.instance, GameView.current,
                "", "", "", null, 0, "", "", "");
        UiRoot.attach(GameMIDLet.instance).setScreen(loadingDialog);
        loadingDialog.a(this);
        loadingDialog.run();
        Object runner = Engine.instance.store().get("rn");
        Engine.instance.release(runner, null);
    }

    public static boolean isModeOne() {
        return selectedIndex == -1 || itemData[selectedIndex][0] == 1;
    }

    public static boolean isModeTwo() {
        return selectedIndex == -1 || itemData[selectedIndex][0] == 2;
    }

    // Script callback: direction 0 reads a value into args, otherwise applies args.
    public int handleCommand(Args args, int opcode, int direction) {
        int result = 0;
        Party party = Party.getInstance();
        switch (opcode) {
            case 0:
                if (direction == 0) {
                    result = args.write(new Integer(currentState));
                } else {
                    setCurrentState((byte) args.readInt(0));
                }
                break;
            case 1:
                if (direction == 0) {
                    result = args.write(autoPlay ? Boolean.TRUE
                            : Boolean.FALSE);
                } else {
                    autoPlay = args.readBoolean(0);
                }
                break;
            case 2:
                if (direction == 0) {
                    result = args.write(new Integer(party.getStamina()));
                } else {
                    party.setStamina(args.readInt(0));
                }
                break;
            case 3:
                party.addItem(args.readInt(0), args.readInt(1),
                        (byte) args.readInt(2));
                break;
            case 4:
                party.gainMorale(args.readInt(0));
                break;
            case 5:
                Game2.getInstance().savedStates[Game2.roomIndex(args.readInt(0),
                        args.readInt(1))][args.readInt(2)] = (byte) args
                                .readInt(3);
                break;
            case 6:
                BattleRules.sideTaskStates[args.readInt(0)][1] = (byte) args.readInt(1);
                break;
            case 7:
                int cap = args.readInt(0);
                int maxLevel = args.readInt(1);
                Game2.outcome = 0;
                if (Game2.indexLabels == null) {
                    Game2.indexLabels = new Vector();
                }
                if (Game2.selectedPets == null) {
                    Game2.selectedPets = new Vector();
                }
                Game2.indexLabels.removeAllElements();
                Game2.selectedPets.removeAllElements();
                for (int k = 0, n = Party.getInstance().unitCount; k < n; ++k) {
                    BattleCreature pet = Party.getInstance().units[k];
                    if (pet.getLevel() == maxLevel) {
                        pet.restore();
                    } else {
                        pet.cacheCurrentStats();
                        if (pet.getLevel() + cap >= maxLevel) {
                            pet.addLevels(maxLevel - pet.getLevel());
                        } else {
                            pet.addLevels(cap);
                        }
                        pet.recalculateStats();
                        int skillZones = (pet.getLevel() / 10) + 1;
                        if (pet.getSkillCount() < 5
                                && pet.getSkillCount() < skillZones) {
                            Game2.selectedPets.addElement(pet);
                            Game2.indexLabels
                                    .addElement(new StringBuffer().append(k).toString());
                        }
                    }
                }
                if (Game2.selectedPets.size() <= 0) {
                    Game2.outcome = 2;
                } else {
                    Game2.outcome = 1;
                }
                break;
            case 8:
                if (direction == 0) {
                    result = args.write(new Integer(curNum));
                } else {
                    curNum = (byte) args.readInt(0);
                }
                break;
            case 9:
                view.setFlag(args.readBoolean(0), args.readInt(1));
                break;
        }
        return result;
    }

    public abstract void update();

    public abstract void onStateChanged(byte state);

    public abstract void drawScene(Graphics g);

    public void drawNumberSprites(Graphics graphics, Image sprite, String digits, int x, int y, int digitWidth, int digitHeight, int align) {
        char digit;
        for (int offset = 0; offset < digits.length(); ++offset) {
            digit = digits.charAt(offset);
            if (Character.isDigit(digit)) {
                digit -= 48;
                digit /= '\u0001';
            } else {
                switch (digit) {
                    case '+':
                        digit = 10;
                        break;
                    case '-':
                        digit = 10;
                        break;
                    default:
                        break;
                }
            }
            switch (align) {
                case 0:
                    graphics.drawImageRegion(sprite, digitWidth * digit, 0, digitWidth, digitHeight, 0, x
                            + offset * digitWidth, y, Graphics.TOP | Graphics.LEFT);
                    break;
                case 1:
                    graphics.drawImageRegion(sprite, digitWidth * digit, 0, digitWidth, digitHeight, 0, x
                            - ((digits.length() - 1 - (offset << 1)) * digitWidth >> 1), y, Graphics.TOP | Graphics.LEFT);
                    break;
                case 2:
                    graphics.drawImageRegion(sprite, digitWidth * digit, 0, digitWidth, digitHeight, 0, x
                            - (digits.length() - 1 - offset) * digitWidth, y, Graphics.TOP | Graphics.LEFT);
                    break;
            }
        }
    }

    @Override
    public void a(String first, String second, String third, boolean flag) {
    }

    public abstract boolean enter();

    public boolean selectPurchase(byte purchaseType) {
        this.purchaseType = purchaseType;
        switch (this.purchaseType) {
            case 0:
                totalNum = 1;
                break;
            case 1:
                totalNum = 1;
                break;
            case 2:
                totalNum = 1;
                break;
            case 3:
                totalNum = 1;
                break;
            case 4:
                totalNum = 1;
                break;
            default:
                break;
        }
        this.curNum = 0;
        return true;
    }

    public abstract void leave();

    public void setCurrentState(byte state) {
        this.previousState = currentState;
        if (state != 5 && state != 0 && state != 3) {
            view.showSmsTip();
        }
        switch (state) {
            case 1:
                view.setMessage2(formatTextInts(513, new int[] { totalNum,
                        this.curNum }));
                break;
            case 2:
                if (this.isCountReached()) {
                    if (purchaseType == 0) {
                        view.setMessage2(new StringBuffer(
                                String.valueOf(getMessage(515))).append(
                                getMessage(633))
                                .toString());
                    } else {
                        view.setMessage2(getMessage(515));
                    }
                } else {
                    view.setMessage2(getMessage(516));
                }
                break;
            case 5:
                busy = false;
                view.hideSmsTip();
                break;
            case 3:
                view.setMessage2(getMessage(516));
                break;
            case 4:
                view.setMessage2(getMessage(514));
                break;
            default:
                break;
        }
        this.currentState = state;
        if (state == 5)
            this.setCurrentState((byte) 0);
    }

    public void handleConfirm(int keyEvent) {
        busy = true;
        if (keyEvent == 1) {
            this.setCurrentState((byte) 4);
            if (!this.startPurchase()) {
                this.setCurrentState((byte) 3);
            }
        } else if (keyEvent == 2) {
            this.setCurrentState((byte) 5);
        }
    }

    public void handleKey(int keyEvent) {
        switch (this.currentState) {
            case 1:
                this.handleConfirm(keyEvent);
                break;
            case 2:
                break;
            case 3:
                if (keyEvent == 1 || keyEvent == 2)
                    this.setCurrentState((byte) 5);
                break;
            default:
                break;
        }
    }

    /** Settings page: sound off. */
    public void pauseSession() {
        soundOn = false;
        Game.sound.stopAll();
    }

    /** Settings page: sound on. */
    public void resumeSession() {
        soundOn = true;
        Game.sound.resume();
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void resetPurchase() {
        PurchaseScene.setItemData(1, -1);
        PurchaseScene.setItemData(0, 0);
        selectedIndex = -1;
        selectedStep = 0;
    }

    public boolean startPurchase() {
        switch (this.purchaseType) {
            case 0:
                showPurchaseDialog(this.purchaseType);
                break;
            case 1:
                showPurchaseDialog(this.purchaseType);
                break;
            case 2:
                showPurchaseDialog(this.purchaseType);
                break;
            case 3:
                showPurchaseDialog(this.purchaseType);
                break;
            case 4:
                showPurchaseDialog(this.purchaseType);
                break;
        }
        return true;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public boolean isCountReached() {
        System.out.println(new StringBuffer(" curNum = ").append(curNum).append("tolNum = ").append(totalNum)
                .toString());
        return this.curNum >= this.totalNum;
    }

    public byte getCurrentState() {
        return currentState;
    }

    public byte getTotalNum() {

        return totalNum;
    }
}
