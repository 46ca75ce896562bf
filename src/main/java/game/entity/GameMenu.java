package game.entity;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import yc.audio.AudioManager;
import app.audio.SoundId;
import yc.pay.PayCenter;

public final class GameMenu {
    public static Item selectedItem;
    public static Item heldItem;
    public static String popupText;
    public static boolean popupShown;
    public static int starLevel;
    public static int maxDifficulty;
    public static Image passedImage;
    public static boolean buyPending;
    public static String pendingBuyName;
    public static boolean reviveConfirm;
    public static int filterMode;
    public static boolean upgradeFlag;
    public static boolean goldLacking;
    public static boolean diamondLacking;
    private static Image starImage1;
    private static Image starImage2;
    private static Image starImage3;
    public static byte maxPage;
    public static int subView;
    public static boolean showHints;
    public static int pointerX;
    public static int pointerY;
    public static int[] maxStats;
    public static int[] statValues;
    public static int[] costs;
    public static boolean statsChanged;
    public static boolean messageShown;
    private static Item bagItem;
    private static int bagRowCount;
    private static int pageCount;
    private static int pageIndex;
    public static int modeFlag;
    public static byte dirtyFlag;
    public static byte shopMode;
    public static byte lastSelected;
    public static int categoryIndex;
    public static byte levelIndex;
    public static short priceBase;
    public static Item[] slotItems;
    public static byte subMode;
    public static byte focusMode;
    public static byte subFocus;
    public static byte equipSlot;
    public static byte equipOffset;
    public static int state = -1;
    public static int prevState = -1;
    public static int pendingState = -1;
    private static int listTop = 0;
    private static boolean listDirty = false;
    public static Vector entryList = null;
    private static byte listPageCount = 0;
    private static byte listPage = 0;
    private static int listCursor = 0;
    private static byte listMarker = -1;
    private static int listScroll = 0;
    private static final String[] actionLabels = {"买入", "卖出", "存入", "取出"};
    public static int selectedSlot = -1;
    public static Item detailItem = null;
    private static short quantity = 1;
    private static short[][] itemLists = new short[6][];
    static boolean equipBlocked = false;
    static boolean holdingItem = false;
    static boolean keepSubMode = false;
    static boolean spareFlag = false;
    public static int highlightSlot = -1;
    public static int fieldSelect = -1;
    public static int rowSel = -1;
    public static int menuCursor = -1;
    public static int equipRow = -1;
    public static int[][] idLists = new int[3][];
    private static int[] colorTable = null;
    static boolean levelTooLow = false;
    static boolean specialUse = false;
    static boolean idleFlag = false;
    static boolean confirmReplace = false;
    static boolean rerollPending = false;
    public static short idleCounter = 0;
    public static int exitTimer = 0;
    public static int selectedEntry = -1;
    public static byte subTab = 0;
    public static byte subRow = -1;
    public static int selectedRow = -1;
    public static int copyDiff = 0;
    public static final int[] upgradeCosts;
    public static byte equipTabIndex;
    public static boolean unusedY;
    public static byte[] slotStates;
    public static byte skillSel;
    private static byte lastSkillIndex;
    private static byte lastBagIndex;
    public static byte perPage;
    public static byte page;
    public static Item equipItem;
    public static int slotIndex;
    public static int bagCursor;
    public static int focusedIndex;
    static short[] skillLevels;
    public static short[] statIcons;
    public static int subCount;
    public static boolean panelOpen;
    public static int idleTicks;
    static Image shopImage;
    public static short[] priceLevels;
    public static String lastMessage;
    public static int lastMessageTimer;
    private static int listRemainder;
    private static int listTotal;
    private static int listOffset;
    public static boolean helpOpen;
    private static boolean confirmFlag;
    private static boolean menuLocked;
    private static int scrollX;
    private static int scrollY;
    public static boolean returnToPrev;
    public static int rankMode;
    private static boolean trainReady;
    private static boolean trainPending;
    public static int scrollOffset;
    public static int maxScroll;
    public static int[][] buttonRects;
    public static int[] labelRects;
    public static short[] tabRects;
    public static int tabScroll;

    // Collects the quests in progress, then the unsubmitted and the finished ones.
    public static void buildQuestList() {
        listRemainder = 0;
        listScroll = 0;
        listTop = 0;
        Quest[] quests = Quest.all;

        entryList = new Vector();
        for (int i = 0; i < quests.length; i++) {
            if (quests[i] != null && quests[i].status > 0 && quests[i].status < 99) {
                entryList.addElement(quests[i]);
            }
        }

        for (int i = 0; i < quests.length; i++) {
            if (quests[i] != null && quests[i].status == 99) {
                if (quests[i].title.indexOf("(") == -1) {
                    Quest quest = quests[i];
                    String title = quest.title;
                    quest.title = title + "(未提交)";
                }
                entryList.addElement(quests[i]);
            }
        }

        for (int i = 0; i < quests.length; i++) {
            if (quests[i] != null && quests[i].status == 100) {
                if (quests[i].title.indexOf("(未提交)") != -1) {
                    String title = quests[i].title;
                    int paren = title.indexOf("(");
                    quests[i].title = title.substring(0, paren) + "(已完成)";
                }

                if (quests[i].title.indexOf("(") == -1) {
                    Quest quest = quests[i];
                    String title = quest.title;
                    quest.title = title + "(已完成)";
                }
                entryList.addElement(quests[i]);
            }
        }

        listPageCount = (byte) (entryList.size() % 5 == 0 ? entryList.size() / 5 : entryList.size() / 5 + 1);
        if (entryList.size() % 3 == 0 && listPageCount != 0) {
            listRemainder = 0;
        } else {
            listRemainder = 1;
        }

        listPage = 0;
        listCursor = 0;
    }

    public static void showProductPopup(int index) {
        selectedEntry = index;
        String text = PayCenter.descriptions[0][selectedEntry];
        popupShown = true;
        popupText = text;
    }

    public static void handlePopupTouch(int x, int y) {
        if (popupShown) {
            if (UiHelper.hit(38, 2, x, y)) {
                AudioManager.sfx.play(SoundId.select);
                popupShown = false;
                PayCenter.buyProduct(selectedEntry);
                selectedEntry = -1;
            }

            if (UiHelper.hit(38, 3, x, y)) {
                AudioManager.sfx.play(SoundId.select);
                popupShown = false;
                selectedEntry = -1;
            }
        }
    }

    public static void paint(Graphics graphics) {
        switch (state) {
            case 0: {
                Game.drawBackground(graphics);
                Util.fillTranslucent(graphics, 0, 0, 640, 384, 1862270976);
                if (PayCenter.trainCounter >= 0) {
                    PayCenter.trainCounter++;
                    applyTraining();
                    if (PayCenter.trainCounter == 10) {
                        PayCenter.trainCounter = -1;
                    }
                }

                drawPanel(graphics, 0);
                Layout.highlight(graphics, 0, 5);
                drawDiamonds(graphics, 0, 21);
                drawGold(graphics, 0, 22);
                paintEquipSlots(graphics);

                if (showHints) {
                    for (int i = 1; i <= 32; i++) {
                        if (UiHelper.hit(0, i, pointerX, pointerY)) {
                            Layout.highlight(graphics, 0, i);
                        }
                    }
                }

                short[] rect = Layout.getScreenRect(0, 38);
                Animation animation = Game.hero.getAnimation();
                short frame = skillLevels[0];
                int x = rect[0] + rect[2] - 25;
                short top = rect[1];
                animation.draw(graphics, 0, frame, x, rect[3] + top - 15, false, Game.hero.animFrames);
                Game.hero.getAnimation().advance((short) 0, skillLevels);

                for (int i = 0; i < statIcons.length; i++) {
                    UiHelper.drawValue(graphics, new StringBuilder(String.valueOf(Game.hero.stats[statIcons[i]])).toString(), 0, i + 23, 2);
                }

                UiHelper.drawValue(graphics, new StringBuilder(String.valueOf(Game.hero.stats[0])).toString(), 0, 37, 2);
                if (focusedIndex != -1) {
                    Layout.highlight(graphics, 0, focusedIndex + 11);
                    Item item = getEquippedItem(focusedIndex);
                    if (item != null) {
                        Layout.drawText(graphics, item.describe(true), 0, 39, 20, 62203, -1);
                    }
                }

                for (int i = 0; i < Player.trainedStats.length; i++) {
                    UiHelper.drawValue(graphics, new StringBuilder(String.valueOf(Player.trainedStats[i])).append("/").append(maxStats[i]).toString(), 0, i + 29, 5);
                    if (!statsChanged) {
                        UiHelper.drawValue(graphics, new StringBuilder(String.valueOf(statValues[i])).toString(), 0, i + 33, 2);
                    } else if (statValues[i] < Player.trainedStats[i] && statsChanged) {
                        UiHelper.drawValue(graphics, new StringBuilder(String.valueOf(statValues[i])).append("/").toString(), 0, i + 33, 3);
                    } else {
                        UiHelper.drawValue(graphics, new StringBuilder(String.valueOf(statValues[i])).append("/").toString(), 0, i + 33, 4);
                    }
                }

                UiHelper.drawValue(graphics, new StringBuilder(String.valueOf(costs[0])).toString(), 0, 41, 6);
                UiHelper.drawValue(graphics, new StringBuilder(String.valueOf(costs[1])).toString(), 0, 42, 6);
                if (trainReady && Game.progressFlags[80] > 2) {
                    Popup.draw(graphics, 39, 0, 40);
                    if (showHints && UiHelper.hitIn(39, 1, 0, 40, pointerX, pointerY)) {
                        Layout.highlightIn(graphics, 39, 1, 0, 40);
                    }
                }

                if (statsChanged) {
                    Popup.draw(graphics, 19, 0, 40);
                    if (showHints) {
                        for (int i = 1; i <= 2; i++) {
                            if (UiHelper.hitIn(19, i, 0, 40, pointerX, pointerY)) {
                                Layout.highlightIn(graphics, 19, i, 0, 40);
                            }
                        }
                    }
                }
                break;
            }
            case 1:
                Game.drawBackground(graphics);
                Util.fillTranslucent(graphics, 0, 0, 640, 384, 1862270976);
                paintRoleInfo(graphics);
                drawDiamonds(graphics, 0, 21);
                drawGold(graphics, 0, 22);
                switch (subView) {
                    case 0:
                        paintBag(graphics);
                        break;
                    case 1:
                        paintEquipView(graphics);
                        break;
                    default:
                        break;
                }

                if (messageShown) {
                    UiHelper.showMessage(graphics, lastMessage);
                }
                break;
            case 2:
                paintSkills(graphics);
                break;
            case 3:
                paintTitles(graphics);
                break;
            case 4:
                Game.drawBackground(graphics);
                Util.fillTranslucent(graphics, 0, 0, 640, 384, 1862270976);
                drawPanel(graphics, 4);
                Layout.highlight(graphics, 4, 8);
                if (!AudioManager.musicOn) {
                    Layout.drawElementAt(graphics, 4, 12, 4, 11, 0);
                }

                if (confirmFlag) {
                    drawPanel(graphics, 14);
                    Layout.drawText(graphics, "确定返回主菜单？", 14, 4, 17, 16774656, 0);
                }

                if (helpOpen) {
                    if (SharedState.helpImage == null) {
                        SharedState.helpImage = Util.reloadImage("help", SharedState.helpImage);
                    }

                    graphics.drawImage(SharedState.helpImage, 0, 0, 0);
                    drawPanel(graphics, 34);
                } else {
                    SharedState.helpImage = null;
                }
                break;
            case 5:
                Game.drawBackground(graphics);
                Util.fillTranslucent(graphics, 0, 0, 640, 384, 1862270976);
                drawPanel(graphics, 5);
                paintForgeInfo(graphics);
                if (focusedIndex != -1) {
                    Layout.highlight(graphics, 5, focusedIndex + 9);
                    if (equipItem != null) {
                        Layout.drawText(graphics, equipItem.describe(true), 5, 27, 20, 62203, -1);
                        UiHelper.drawValue(graphics, new StringBuilder(String.valueOf(equipItem.getUpgradeGold())).toString(), 5, 28, 6);
                        UiHelper.drawValue(graphics, new StringBuilder(String.valueOf(equipItem.getUpgradeRate())).toString(), 5, 29, 6);
                    }

                    if (upgradeFlag) {
                        drawPanel(graphics, 14);
                        Layout.drawText(graphics, Texts.forgeTexts[4], 14, 4, 20, 62203, -1);
                    }
                }
                break;
            case 6:
                paintQuests(graphics);
                break;
            case 8:
                paintShop(graphics);
                break;
            case 9:
                paintDungeonSelect(graphics);
                break;
            case 10:
                Game.drawBackground(graphics);
                Util.fillTranslucent(graphics, 0, 0, 640, 384, -1409286144);
                drawPanel(graphics, 44);
                if (modeFlag == 0) {
                    Layout.highlight(graphics, 44, 4);
                }

                if (modeFlag == 1) {
                    Layout.highlight(graphics, 44, 5);
                }
                break;
            case 11:
                paintSave(graphics);
                break;
            case 12:
                drawPanel(graphics, 12);
                break;
            case 24:
                paintSkillList(graphics);
                break;
            case 35:
                paintMall(graphics);
                break;
            case 45:
                Game.drawBackground(graphics);
                drawPanel(graphics, 45);
                Layout.drawText(graphics, "杀神附体", 45, 2, 17, 16774656, 0);
                Layout.drawText(graphics, PayCenter.descriptions[0][12], 45, 3, 17, 16774656, 0);
                break;
            case 97:
                Game.drawBackground(graphics);
                drawPanel(graphics, 14);
                Layout.drawText(graphics, "确定退出副本？", 14, 4, 17, 16774656, 0);
                break;
            case 98:
                Game.drawBackground(graphics);
                drawPanel(graphics, 38);
                Layout.drawText(graphics, PayCenter.descriptions[0][4], 38, 4, 20, 62203, -1);
                break;
            default:
                break;
        }

        if (diamondLacking) {
            drawPanel(graphics, 14);
            Layout.drawText(graphics, "钻石不足 ，是否购买钻石？", 14, 4, 20, 62203, -1);
        }

        if (goldLacking) {
            drawPanel(graphics, 14);
            Layout.drawText(graphics, "金钱不足 ，是否购买金钱？", 14, 4, 20, 62203, -1);
        }

        if (exitTimer != 0) {
            exitTimer--;
            exitTimer = 0;
            Game.setState(Game.resumeState);
        }
    }

    public static void drawPanel(Graphics graphics, int panel) {
        Layout.reset();
        int length = Layout.panels[panel].length;

        for (int i = 0; i < length; i++) {
            Layout.drawElement(graphics, panel, i);
        }
    }

    private static void drawGold(Graphics graphics, int panel, int id) {
        UiHelper.drawValue(graphics, new StringBuilder(String.valueOf(Game.gold)).toString(), panel, id, 6);
    }

    public static void handleTouch(Game game, int x, int y) {
        boolean enableMusic = false;
        int itemKind = 1;
        if (messageShown) {
            game.keyPressed(6);
            AudioManager.sfx.play(SoundId.click);
            messageShown = false;
        } else if (!diamondLacking && !goldLacking) {
            if (buyPending) {
                if (UiHelper.hit(38, 2, x, y)) {
                    buyPending = false;
                    if (subTab == 0) {
                        showProductPopup(subRow);
                    }

                    if (subTab == 1) {
                        PayCenter.buyPackage(subRow);
                    }
                }

                if (UiHelper.hit(38, 3, x, y)) {
                    buyPending = false;
                }
            } else {
                if (state == 0 || state == 1 || state == 3 || state == 2 || state == 4) {
                    if (UiHelper.hit(0, 10, x, y) && !helpOpen && PayCenter.trainCounter == -1) {
                        AudioManager.sfx.play(SoundId.click);
                        exitTimer = 4;
                        return;
                    }

                    for (int tab = 0; tab < 5; tab++) {
                        if (UiHelper.hit(0, tab + 5, x, y)) {
                            if (state != tab) {
                                AudioManager.sfx.play(SoundId.click);
                                state = tab;
                                switchState(tab);
                            }
                            return;
                        }
                    }
                }

                switch (state) {
                    case 0:
                        if (trainReady) {
                            if (UiHelper.hitIn(39, 1, 1, 53, pointerX, pointerY) && Game.progressFlags[80] > 2) {
                                switchState(5);
                                trainPending = true;
                            }

                            trainReady = false;
                        }

                        for (int slot = 0; slot < 6; slot++) {
                            if (UiHelper.hit(0, slot + 11, x, y)) {
                                focusedIndex = slot;
                                Item previous = equipItem;
                                if ((equipItem = getEquippedItem(focusedIndex)) != null) {
                                    trainReady = true;
                                }

                                AudioManager.sfx.play(SoundId.select);
                                return;
                            }
                        }

                        if (UiHelper.hit(0, 17, x, y)) {
                            showProductPopup(7);
                        } else if (UiHelper.hit(0, 18, x, y)) {
                            if (Game.diamonds < costs[1]) {
                                Game.showToast("钻石不足，请到商城购买钻石！");
                            } else {
                                Game.diamonds -= costs[1];
                                applyTraining();
                            }
                        } else if (UiHelper.hit(0, 44, x, y)) {
                            switchState(35);
                            returnToPrev = true;
                        } else if (UiHelper.hit(0, 45, x, y)) {
                            switchState(35);
                            returnToPrev = true;
                        }
                        break;
                    case 1:
                        if (UiHelper.hit(1, 55, x, y)) {
                            switchState(35);
                            returnToPrev = true;
                            return;
                        }

                        if (UiHelper.hit(1, 56, x, y)) {
                            switchState(35);
                            returnToPrev = true;
                            return;
                        }

                        switch (subView) {
                        case 0:
                            for (int tab = 0; tab < 3; tab++) {
                                if (UiHelper.hit(1, tab + 17, x, y)) {
                                    AudioManager.sfx.play(SoundId.select);
                                    subMode = 1;
                                    fieldSelect = tab;
                                    rowSel = -1;
                                    return;
                                }
                            }

                            switch (subMode) {
                            case 1:
                                highlightSlot = -1;
                                switch (focusMode) {
                                case 0:
                                    if (UiHelper.hitIn(15, 1, 1, 53, pointerX, pointerY) && Game.progressFlags[80] > 2) {
                                        Player player = Game.players[0];
                                        Item item = selectedItem;
                                        int row = equipRow;
                                        player.unequip(item);
                                        focusMode = 1;
                                    }
                                    break;
                                case 1:
                                    subFocus = 0;
                                    if (UiHelper.hit(1, 37, x, y)) {
                                        if (pageIndex < pageCount - 1) {
                                            pageIndex++;
                                            rowSel = -1;
                                            AudioManager.sfx.play(SoundId.select);
                                        }
                                        break;
                                    }

                                    if (UiHelper.hit(1, 36, x, y)) {
                                        if (pageIndex > 0) {
                                            pageIndex--;
                                            rowSel = -1;
                                            AudioManager.sfx.play(SoundId.select);
                                        }
                                        break;
                                    }

                                    for (int slot = 0; slot < 6; slot++) {
                                        if (UiHelper.hit(1, slot + 11, x, y)) {
                                            AudioManager.sfx.play(SoundId.select);
                                            subView = 1;
                                            equipRow = slot;
                                            buildEquipFilter(slot);
                                            return;
                                        }
                                    }

                                    for (int cell = 0; cell < 16; cell++) {
                                        if (UiHelper.hit(1, cell + 20, x, y)) {
                                            AudioManager.sfx.play(SoundId.select);
                                            rowSel = cell;
                                            return;
                                        }
                                    }

                                    if (selectedItem != null) {
                                        if (selectedItem.getKind() == 1) {
                                            if (selectedItem.data[6] == 0) {
                                                if (UiHelper.hitIn(16, 1, 1, 53, pointerX, pointerY)) {
                                                    AudioManager.sfx.play(SoundId.select);
                                                    switch (Game.players[0].checkEquip(selectedItem)) {
                                                        case 0: {
                                                            Player player = Game.players[0];
                                                            Item item = selectedItem;
                                                            int row = equipRow;
                                                            player.equip(item);
                                                            break;
                                                        }
                                                        case 1:
                                                            messageShown = true;
                                                            lastMessage = "所需等级不够!";
                                                            levelTooLow = true;
                                                            break;
                                                        case 2:
                                                            messageShown = true;
                                                            lastMessage = "当前职业无法装备!";
                                                            break;
                                                        default:
                                                            equipBlocked = true;
                                                            break;
                                                    }
                                                }
                                            } else if (UiHelper.hitIn(15, 1, 1, 53, pointerX, pointerY) && Game.progressFlags[80] > 2) {
                                                AudioManager.sfx.play(SoundId.select);
                                                Player player = Game.players[0];
                                                Item item = selectedItem;
                                                int row = equipRow;
                                                player.unequip(item);
                                            }
                                        }

                                        if (selectedItem.getKind() == 0 && UiHelper.hitIn(17, 1, 1, 53, pointerX, pointerY)) {
                                            AudioManager.sfx.play(SoundId.select);
                                            lastMessage = Player.useResultTexts[Game.players[0].useItem(selectedItem)];
                                            if (selectedItem.data[2] == 0) {
                                                refreshEquipSlots();
                                            }
                                        }
                                    }

                                    if (selectedItem != null) {
                                        if (selectedItem.data[6] == 1) {
                                            Item item = selectedItem;
                                            switch (item.getCategory()) {
                                                case 0:
                                                    itemKind = 0;
                                                    break;
                                                case 1:
                                                    break;
                                                case 2:
                                                    itemKind = 4;
                                                    break;
                                                case 3:
                                                    itemKind = 3;
                                                    break;
                                                case 4: {
                                                    short variant = item.data[11];
                                                    if (variant == 0) {
                                                        itemKind = 2;
                                                        break;
                                                    }

                                                    if (variant == 1) {
                                                        itemKind = 5;
                                                        break;
                                                    }
                                                }
                                                default:
                                                    itemKind = -1;
                                                    break;
                                            }

                                            highlightSlot = itemKind;
                                        } else {
                                            highlightSlot = -1;
                                        }
                                    }
                                    break;
                                case 2:
                                    if (selectedItem.getKind() != 0) {
                                        short[] data = selectedItem.data;
                                    }

                                    switch (subFocus) {
                                    case 0:
                                        selectedItem.getKind();
                                        if (Input.isPressed(1)) {
                                            if (--menuCursor == -1) {
                                                menuCursor = 2;
                                            }
                                        } else if (Input.isPressed(2)) {
                                            if (++menuCursor == 3) {
                                                menuCursor = 0;
                                            }
                                        } else if (Input.isPressed(131072)) {
                                            Input.clear();
                                            focusMode = 1;
                                            menuCursor = -1;
                                        } else if (Input.isPressed(327680)) {
                                            if (fieldSelect == 0) {
                                                switch (menuCursor) {
                                                case 0:
                                                    subFocus = 2;
                                                    break;
                                                case 1:
                                                    lastMessage = Player.useResultTexts[Game.players[0].useItem(selectedItem)];
                                                    messageShown = true;
                                                    refreshEquipSlots();
                                                    subMode = 1;
                                                    focusMode = 1;
                                                    break;
                                                case 2:
                                                    subFocus = 4;
                                                    break;
                                                default:
                                                    break;
                                                }
                                            } else if (fieldSelect == 1) {
                                                if (selectedItem.getKind() == 0 && selectedItem.getCategory() == 2) {
                                                    switch (menuCursor) {
                                                    case 0:
                                                        subFocus = 2;
                                                        break;
                                                    case 1:
                                                        subFocus = 1;
                                                        break;
                                                    case 2:
                                                        confirmReplace = true;
                                                        subFocus = 3;
                                                        break;
                                                    default:
                                                        break;
                                                    }
                                                } else if (selectedItem.data[6] == 0) {
                                                    switch (menuCursor) {
                                                    case 0:
                                                        subFocus = 2;
                                                        break;
                                                    case 1:
                                                        switch (Game.players[0].checkEquip(selectedItem)) {
                                                        case 1:
                                                            levelTooLow = true;
                                                            break;
                                                        case 2:
                                                            messageShown = true;
                                                            lastMessage = "当前职业无法装备!";
                                                            break;
                                                        default:
                                                            heldItem = Game.players[0].swapEquip(selectedItem);
                                                            equipBlocked = true;
                                                            break;
                                                        }
                                                        break;
                                                    case 2:
                                                        subFocus = 1;
                                                        break;
                                                    case 3:
                                                        subFocus = 4;
                                                        break;
                                                    default:
                                                        break;
                                                    }
                                                } else {
                                                    switch (menuCursor) {
                                                    case 0:
                                                        subFocus = 2;
                                                        break;
                                                    case 1:
                                                        subFocus = 5;
                                                        break;
                                                    case 2:
                                                        subFocus = 1;
                                                        break;
                                                    default:
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    case 1:
                                        if (Input.isPressed(327680)) {
                                            if (selectedItem.getUseType() == 5) {
                                                if ((lastMessage = Item.resultTexts[selectedItem.getUseResult()]).equals(Item.resultTexts[1])) {
                                                    specialUse = true;
                                                } else {
                                                    messageShown = true;
                                                    refreshEquipSlots();
                                                    subMode = 1;
                                                    focusMode = 1;
                                                }
                                            } else {
                                                lastMessage = Item.resultTexts[selectedItem.getUseResult()];
                                                messageShown = true;
                                                refreshEquipSlots();
                                                subMode = 1;
                                                focusMode = 1;
                                            }
                                        } else if (Input.isPressed(131072)) {
                                            Input.clear();
                                            subFocus = 0;
                                        }
                                        break;
                                    case 2: {
                                        int count;
                                        if (fieldSelect == 0) {
                                            count = Game.players[0].itemBag.size() - idLists[4].length;
                                        } else {
                                            count = Game.players[0].equipBag.size() + idLists[4].length;
                                        }

                                        if (Input.isPressed(4)) {
                                            if (--rowSel == -1) {
                                                count--;
                                                rowSel = count;
                                            }
                                        } else if (Input.isPressed(8)) {
                                            if (++rowSel == count) {
                                                rowSel = 0;
                                            }
                                        } else if (Input.isPressed(131072)) {
                                            Input.clear();
                                            subFocus = 0;
                                        }
                                        break;
                                    }
                                    case 3:
                                        if (bagRowCount == Game.canvas.getWidth() && Input.isPressed(327680)) {
                                            bagRowCount = 0;
                                            if (bagItem.getKind() != 0) {
                                                bagItem.setQuality(Integer.parseInt(selectedItem.getEffectCode()));
                                            }

                                            if (bagItem.getKind() == 0) {
                                                Game.players[0].addItems(bagItem, 1);
                                            } else {
                                                if (rerollPending) {
                                                    Item.reroll(bagItem, new int[]{1000, 1000, 1000});
                                                    rerollPending = false;
                                                }

                                                if (selectedItem.getEffectCode().equals("6") && selectedItem.getCategory() != 0) {
                                                    bagItem.data[13] = 1;
                                                }
                                                Game.players[0].addEquipment(bagItem, false);
                                            }

                                            Game.players[0].removeItem(selectedItem, 1);
                                            refreshEquipSlots();
                                            subMode = 1;
                                            focusMode = 1;
                                        }
                                        break;
                                    case 4:
                                        if (Input.isPressed(327680)) {
                                            if (selectedItem.getKind() == 0) {
                                                if (Game.players[0].removeItem(selectedItem, 1)) {
                                                    focusMode = 1;
                                                    selectedItem = null;
                                                } else {
                                                    lastMessage = "不能丢弃当前的物品!";
                                                    messageShown = true;
                                                    focusMode = 1;
                                                }
                                            } else if (Game.players[0].removeEquipment(selectedItem, 1)) {
                                                focusMode = 1;
                                                selectedItem = null;
                                            } else {
                                                lastMessage = "不能丢弃当前的物品!";
                                                messageShown = true;
                                                focusMode = 1;
                                            }

                                            refreshEquipSlots();
                                            subMode = 1;
                                        } else if (Input.isPressed(131072)) {
                                            Input.clear();
                                            focusMode = 1;
                                        }
                                        break;
                                    case 5:
                                        holdingItem = true;
                                        heldItem = selectedItem;
                                        selectedItem = null;
                                        break;
                                    default:
                                        break;
                                    }
                                    break;
                                default:
                                    break;
                                }
                                break;
                            default:
                                break;
                            }
                            break;
                        case 1:
                            if (UiHelper.hit(13, 25, x, y)) {
                                AudioManager.sfx.play(SoundId.select);
                                refreshEquipSlots();
                                return;
                            }

                            for (int slot = 0; slot < 6; slot++) {
                                if (UiHelper.hit(1, slot + 11, x, y)) {
                                    AudioManager.sfx.play(SoundId.select);
                                    subView = 1;
                                    equipRow = slot;
                                    bagCursor = -1;
                                    buildEquipFilter(equipRow);
                                    return;
                                }
                            }

                            for (int cell = 0; cell < 20; cell++) {
                                if (UiHelper.hit(13, cell + 2, x, y)) {
                                    AudioManager.sfx.play(SoundId.select);
                                    bagCursor = cell;
                                    selectedItem = null;
                                    return;
                                }
                            }

                            if (selectedItem != null) {
                                if (selectedItem.getKind() == 1) {
                                    if (selectedItem.data[6] == 0) {
                                        if (UiHelper.hitIn(16, 1, 1, 53, pointerX, pointerY)) {
                                            switch (Game.players[0].checkEquip(selectedItem)) {
                                                case 0: {
                                                    Player player = Game.players[0];
                                                    Item item = selectedItem;
                                                    int row = equipRow;
                                                    player.equip(item);
                                                    break;
                                                }
                                                case 1:
                                                    lastMessage = "所需等级不够!";
                                                    Game.showToast("所需等级不够!");
                                                    levelTooLow = true;
                                                    break;
                                                case 2:
                                                    messageShown = true;
                                                    lastMessage = "当前职业无法装备!";
                                                    break;
                                                default:
                                                    equipBlocked = true;
                                                    break;
                                            }
                                        }
                                    } else if (UiHelper.hitIn(39, 1, 1, 53, pointerX, pointerY) && Game.progressFlags[80] > 2) {
                                        switchState(5);
                                        trainPending = true;
                                    }
                                }
                            } else if (UiHelper.hit(13, 25, x, y)) {
                                AudioManager.sfx.play(SoundId.select);
                                refreshEquipSlots();
                            }
                            break;
                        default:
                            break;
                        }
                        break;
                    case 2:
                        for (int skill = 0; skill < 7; skill++) {
                            if (UiHelper.hit(2, skill + 18, x, y)) {
                                AudioManager.sfx.play(SoundId.select);
                                skillSel = (byte) skill;
                                lastSkillIndex = -1;
                                return;
                            }
                        }

                        if (skillSel != -1 && Game.players[0].skills[skillSel].getLevel() > 0) {
                            for (int slot = 0; slot < 4; slot++) {
                                if (UiHelper.hit(2, slot + 11, x, y)) {
                                    AudioManager.sfx.play(SoundId.select);
                                    Game.players[0].skillSlots[slot] = (short) skillSel;
                                    Game.players[0].skillCooldowns[slot] = (short) (Game.players[0].skills[skillSel].charge / 5);
                                    lastSkillIndex = skillSel;
                                    skillSel = -1;
                                    return;
                                }
                            }
                        }

                        if (skillSel != -1) {
                            if (UiHelper.hitIn(43, 1, 2, 34, pointerX, pointerY) && Game.players[0].skills[skillSel].getLevel() > 0) {
                                if (Game.players[0].skills[skillSel].getLevel() < 14) {
                                    if (Game.diamonds >= Game.players[0].skills[skillSel].getLevel()) {
                                        Game.diamonds -= Game.players[0].skills[skillSel].getLevel();
                                        Game.players[0].skills[skillSel].upgrade();
                                    } else {
                                        Game.showToast("钻石不足");
                                    }
                                } else {
                                    Game.showToast("等级已满");
                                }
                            }

                            if (UiHelper.hitIn(42, 1, 2, 34, pointerX, pointerY) && Game.players[0].skills[skillSel].getLevel() == 0) {
                                if (skillSel < 4) {
                                    if (Game.gold >= 1000) {
                                        Game.gold -= 1000;
                                        Game.players[0].skills[skillSel].upgrade();
                                    } else {
                                        Game.showToast("金币不足");
                                    }
                                } else if (Game.diamonds >= 3) {
                                    Game.diamonds -= 3;
                                    Game.players[0].skills[skillSel].upgrade();
                                } else {
                                    Game.showToast("钻石不足");
                                }
                            }
                        }

                        if (UiHelper.hit(2, 28, x, y)) {
                            if (skillSel != -1 && Game.players[0].skills[skillSel].getCooldownLevel() < 3) {
                                if (Game.players[0].skills[skillSel].getLevel() == 0) {
                                    Game.showToast("技能未解锁");
                                } else {
                                    showProductPopup(9);
                                }
                            }

                            if (skillSel == -1) {
                                Game.showToast("请先选择技能");
                            }
                        } else if (UiHelper.hit(2, 31, x, y)) {
                            switchState(35);
                            returnToPrev = true;
                        } else if (UiHelper.hit(2, 32, x, y)) {
                            switchState(35);
                            returnToPrev = true;
                        }
                        break;
                    case 3:
                        if (rankMode != -1) {
                            if (UiHelper.hitIn(40, 1, 3, 37, pointerX, pointerY) && rankMode == 0) {
                                showProductPopup(8);
                                return;
                            }

                            if (UiHelper.hitIn(41, 1, 3, 37, pointerX, pointerY) && rankMode == 1) {
                                int textIndex = Title.equip(slotIndex);
                                AudioManager.sfx.play(SoundId.select);
                                Game.showToast(Texts.titleTexts[textIndex]);
                                return;
                            }
                        }

                        for (int title = 0; title < 5; title++) {
                            if (UiHelper.hit(3, title + 27, x, y)) {
                                slotIndex = title;
                                if (!Title.owned[slotIndex]) {
                                    rankMode = 0;
                                } else if (Title.owned[slotIndex]) {
                                    rankMode = 1;
                                }

                                AudioManager.sfx.play(SoundId.select);
                                return;
                            }
                        }

                        if (UiHelper.hit(3, 38, x, y)) {
                            switchState(35);
                            returnToPrev = true;
                        } else if (UiHelper.hit(3, 39, x, y)) {
                            switchState(35);
                            returnToPrev = true;
                        }
                        break;
                    case 4:
                        if (confirmFlag) {
                            if (UiHelper.hit(14, 2, x, y)) {
                                confirmFlag = false;
                                GameLoop.paused = false;
                                if (Game.hero != null) {
                                    Player hero = Game.hero;
                                    Player.releaseAll();
                                }

                                if (Game.scene != null) {
                                    SceneMap scene = Game.scene;
                                    SceneMap.release();
                                }

                                Game.resetWorld();
                                Game.releaseResources();
                                SharedState.gameRunning = false;
                                Game.setState((byte) 2);
                                AudioManager.restartMusic();
                            } else if (UiHelper.hit(14, 3, x, y)) {
                                confirmFlag = false;
                            }
                            return;
                        }

                        if (helpOpen) {
                            if (UiHelper.hit(34, 1, x, y)) {
                                helpOpen = false;
                            }
                            return;
                        }

                        if (UiHelper.hit(4, 13, x, y)) {
                            confirmFlag = true;
                            return;
                        }

                        if (UiHelper.hit(4, 10, x, y)) {
                            helpOpen = true;
                            return;
                        }

                        if (UiHelper.hit(4, 11, x, y)) {
                            if (!AudioManager.musicOn) {
                                enableMusic = true;
                            }
                            AudioManager.musicOn = enableMusic;

                            if (enableMusic) {
                                AudioManager.sfx.play(SoundId.click);
                                AudioManager.playMusic(AudioManager.menuMusic);
                            } else {
                                AudioManager.stopMusic();
                            }
                            return;
                        }

                        if (UiHelper.hit(4, 9, x, y)) {
                            AudioManager.sfx.play(SoundId.click);
                            exitTimer = 4;
                        }
                        break;
                    case 5:
                        handleForgeTouch(x, y);
                        break;
                    case 6:
                        handleQuestTouch(x, y);
                        break;
                    case 8: {
                        if (UiHelper.hit(7, 23, x, y)) {
                            AudioManager.sfx.play(SoundId.click);
                            exitTimer = 4;
                            break;
                        }

                        if (UiHelper.hit(7, 25, x, y)) {
                            AudioManager.sfx.play(SoundId.select);
                            shopMode = 1;
                            pageIndex = 0;
                            quantity = 1;
                            buildShopLists();
                            detailItem = null;
                            break;
                        }

                        if (UiHelper.hit(7, 24, x, y)) {
                            AudioManager.sfx.play(SoundId.select);
                            shopMode = 0;
                            pageIndex = 0;
                            quantity = 1;
                            buildShopLists();
                            break;
                        }

                        if (UiHelper.hit(7, 56, x, y)) {
                            switchState(35);
                            returnToPrev = true;
                            break;
                        }

                        int slot = 0;
                        while (slot < 4) {
                            if (!UiHelper.hit(7, slot + 10, x, y) && !UiHelper.hit(7, slot + 48, x, y)
                                    || slot >= itemLists[categoryIndex].length - pageIndex * 4) {
                                slot++;
                                continue;
                            }

                            AudioManager.sfx.play(SoundId.select);
                            if ((selectedSlot = slot + pageIndex * 4) < itemLists[categoryIndex].length) {
                                quantity = 1;
                                detailItem = shopMode == 0 ? Item.create(categoryIndex == 5 || categoryIndex == 6 ? (short) 0 : (short) itemKind, itemLists[categoryIndex][selectedSlot])
                                        : categoryIndex != 5 && categoryIndex != 6 ? (Item) Game.players[0].equipBag.get("" + (int) itemLists[categoryIndex][selectedSlot])
                                        : (Item) Game.players[0].itemBag.get("" + (int) itemLists[categoryIndex][selectedSlot]);
                                return;
                            }

                            detailItem = null;
                            return;
                        }

                        if (UiHelper.hit(7, 20, x, y)) {
                            if (shopMode == 0 && (categoryIndex == 5 || categoryIndex == 6) && detailItem != null) {
                                quantity = quantity > 1 ? (short) (quantity - 1) : quantity;
                                AudioManager.sfx.play(SoundId.select);
                            }

                            if (shopMode == 1 && (categoryIndex == 5 || categoryIndex == 6) && detailItem != null) {
                                quantity = quantity > 1 ? (short) (quantity - 1) : quantity;
                                AudioManager.sfx.play(SoundId.select);
                            }
                            break;
                        }

                        if (UiHelper.hit(7, 21, x, y)) {
                            if (shopMode == 0 && (categoryIndex == 5 || categoryIndex == 6)) {
                                quantity++;
                                AudioManager.sfx.play(SoundId.select);
                            }

                            if (shopMode == 1 && (categoryIndex == 5 || categoryIndex == 6) && detailItem != null) {
                                quantity = quantity > detailItem.data[2] - 1 ? quantity : (short) (quantity + 1);
                                AudioManager.sfx.play(SoundId.select);
                            }
                            break;
                        }

                        if (UiHelper.hit(7, 18, x, y)) {
                            if (pageIndex > 0) {
                                pageIndex--;
                                loadShopPage();
                                selectedSlot = -1;
                                detailItem = null;
                                AudioManager.sfx.play(SoundId.select);
                            }
                            break;
                        }

                        if (UiHelper.hit(7, 19, x, y)) {
                            if (pageIndex < pageCount - 1) {
                                pageIndex++;
                                loadShopPage();
                                selectedSlot = -1;
                                detailItem = null;
                                AudioManager.sfx.play(SoundId.select);
                            }
                            break;
                        }

                        if (UiHelper.hit(7, 22, x, y)) {
                            AudioManager.sfx.play(SoundId.select);
                            if (shopMode == 0 && detailItem != null) {
                                short price = detailItem.getPrice();
                                if (Game.gold >= quantity * price) {
                                    for (int count = 0; count < quantity; count++) {
                                        if (categoryIndex != 5 && categoryIndex != 6) {
                                            Game.players[0].addEquipment(detailItem, false);
                                            detailItem = shopMode == 0
                                                    ? Item.create(categoryIndex != 5 && categoryIndex != 6 ? (short) 1 : (short) 0, itemLists[categoryIndex][selectedSlot])
                                                    : categoryIndex != 5 && categoryIndex != 6
                                                    ? (Item) Game.players[0].equipBag.get("" + (int) itemLists[categoryIndex][selectedSlot])
                                                    : (Item) Game.players[0].itemBag.get("" + (int) itemLists[categoryIndex][selectedSlot]);
                                        } else {
                                            Item bought = Item.create((short) 0, detailItem.data[1]);
                                            Game.players[0].addItem(bought, false, null);
                                        }
                                    }

                                    Game.players[0].addGold(-price * quantity);
                                    Game.showToast(lastMessage = new StringBuilder(String.valueOf(actionLabels[shopMode])).append("成功!").toString());
                                    dirtyFlag = 1;
                                    break;
                                }

                                lastMessage = "金钱不足!";
                                Game.showToast("金钱不足!");
                                break;
                            }

                            if (shopMode == 1 && detailItem != null) {
                                if (detailItem.getPrice() == 0) {
                                    lastMessage = "当前物品不可卖出！";
                                    Game.showToast("当前物品不可卖出！");
                                    break;
                                }

                                if (detailItem.data[2] >= quantity) {
                                    if (categoryIndex != 5 && categoryIndex != 6) {
                                        if (!Game.players[0].removeEquipment(detailItem, quantity) && detailItem.data[6] == 1) {
                                            lastMessage = "不能出售正在使用的装备!";
                                            Game.showToast("不能出售正在使用的装备!");
                                            dirtyFlag = 1;
                                            break;
                                        }
                                    } else {
                                        Game.players[0].removeItem(detailItem, quantity);
                                    }

                                    Game.players[0].addGold(detailItem.getPrice() / 10 * quantity);
                                    Game.showToast(lastMessage = new StringBuilder(String.valueOf(actionLabels[shopMode])).append("成功!").toString());
                                    quantity = 1;
                                    buildShopLists();
                                    if (detailItem.data[2] == 0) {
                                        detailItem = null;
                                    }
                                } else {
                                    lastMessage = "对不起,数量不足!";
                                    dirtyFlag = 1;
                                    detailItem = null;
                                    Game.showToast(lastMessage);
                                }
                            }
                        }

                        int categoryCount = shopMode == 0 ? 6 : 7;
                        for (int category = 0; category < categoryCount; category++) {
                            if (UiHelper.hit(8, category + 3, x, y)) {
                                AudioManager.sfx.play(SoundId.select);
                                categoryIndex = category;
                                selectedSlot = 0;
                                pageIndex = 0;
                                loadShopPage();
                                quantity = 1;
                                if (shopMode == 0 && itemLists[categoryIndex].length == 0) {
                                    detailItem = null;
                                    selectedSlot = -1;
                                    break;
                                }

                                if (shopMode == 1 && itemLists[categoryIndex].length == 0) {
                                    detailItem = null;
                                    selectedSlot = -1;
                                    break;
                                }

                                detailItem = shopMode == 0 ? Item.create(categoryIndex != 5 && categoryIndex != 6 ? (short) 1 : (short) 0, itemLists[categoryIndex][selectedSlot])
                                        : categoryIndex != 5 && categoryIndex != 6 ? (Item) Game.players[0].equipBag.get("" + (int) itemLists[categoryIndex][selectedSlot])
                                        : (Item) Game.players[0].itemBag.get("" + (int) itemLists[categoryIndex][selectedSlot]);
                            }
                        }
                        break;
                    }
                    case 9:
                        handleDungeonTouch(x, y);
                        break;
                    case 10:
                        if (UiHelper.hit(44, 6, x, y)) {
                            AudioManager.sfx.play(SoundId.click);
                            exitTimer = 4;
                        } else if (UiHelper.hit(44, 3, x, y) && modeFlag == 0) {
                            Game.gold += 1000;
                            Item gift = Item.create((short) 0, (short) Util.randomRange(0, 5));
                            Game.players[0].addItems(gift, 3);
                            exitTimer = 4;
                        } else if (UiHelper.hit(44, 3, x, y) && modeFlag == 1) {
                            showProductPopup(11);
                        }
                        break;
                    case 11:
                        handleSaveTouch(x, y);
                        break;
                    case 12:
                        if (UiHelper.hit(12, 2, x, y)) {
                            switchState(8);
                        } else if (UiHelper.hit(12, 3, x, y)) {
                            switchState(7);
                        }
                        break;
                    case 24:
                        handleSkillListTouch(x, y);
                        break;
                    case 35:
                        handleMallTouch(x, y);
                        break;
                    case 45:
                        if (UiHelper.hit(45, 5, x, y)) {
                            AudioManager.sfx.play(SoundId.select);
                            exitTimer = 4;
                        } else if (UiHelper.hit(45, 4, x, y)) {
                            PayCenter.buyProduct(12);
                        }
                        break;
                    case 97:
                        if (UiHelper.hit(14, 2, x, y)) {
                            Game.savedHp = Game.hero.stats[4];
                            Game.savedMp = Game.hero.stats[2];
                            Game.exitToMap(Game.currentMap);
                        } else if (UiHelper.hit(14, 3, x, y)) {
                            AudioManager.sfx.play(SoundId.select);
                            exitTimer = 4;
                        }
                        break;
                    case 98:
                        if (UiHelper.hit(38, 2, x, y)) {
                            AudioManager.sfx.play(SoundId.select);
                            PayCenter.buyProduct(4);
                        }

                        if (UiHelper.hit(38, 3, x, y)) {
                            AudioManager.sfx.play(SoundId.select);
                            exitTimer = 4;
                            Game.offerDeclined = true;
                        }
                        break;
                    case 99:
                        if (reviveConfirm) {
                            if (UiHelper.hit(14, 2, x, y)) {
                                Game.setState((byte) 17);
                                switchState(35);
                                reviveConfirm = false;
                            }

                            if (UiHelper.hit(14, 3, x, y)) {
                                reviveConfirm = false;
                            }
                        } else {
                            if (UiHelper.hit(14, 2, x, y)) {
                                if (Game.gold >= 1000) {
                                    Game.gold -= 1000;
                                    Input.clear();
                                    Game.hero.clearFlag(16384);
                                    Game.hero.clearFlag(8192);
                                    Game.hero.stats[4] = Game.hero.stats[5];
                                    Game.hero.stats[2] = Game.hero.stats[3];
                                    Game.hero.setAction((short) 15);
                                    Game.hero.invincibleTimer = 60;
                                    Game.setState((byte) 4);
                                    Game.showToast("复活啦");
                                } else {
                                    reviveConfirm = true;
                                }
                            }

                            if (UiHelper.hit(14, 3, x, y)) {
                                Input.clear();
                                Game.hero.clearFlag(16384);
                                Game.hero.clearFlag(8192);
                                if (PayCenter.packageBought[6]) {
                                    Game.savedHp = Game.hero.stats[5];
                                    Game.savedMp = Game.hero.stats[3];
                                } else {
                                    Game.savedHp = (short) (Game.hero.stats[5] / 2);
                                    Game.savedMp = (short) (Game.hero.stats[3] / 2);
                                }

                                Game.enterMap(Game.currentMap, 146, 293, 1, false);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        } else {
            if (UiHelper.hit(14, 2, x, y)) {
                diamondLacking = false;
                goldLacking = false;
                switchState(35);
            }

            if (UiHelper.hit(14, 3, x, y)) {
                diamondLacking = false;
                goldLacking = false;
            }
        }
    }

    public static void leaveCurrentState() {
        onLeaveState(state);
    }

    public static void switchState(int newState) {
        onLeaveState(prevState = state);
        state = newState;
        switch (newState) {
            case 0: {
                focusedIndex = -1;
                Player.trainedStats = new int[4];
                statValues = new int[4];
                maxStats = new int[4];
                maxStats[0] = Game.hero.stats[0] * 100 + 600;
                maxStats[1] = Game.hero.stats[0] * 50 + 300;
                maxStats[2] = Game.hero.stats[0] * 10 + 70;
                maxStats[3] = Game.hero.stats[0] * 10 + 100;
                costs = new int[2];
                short level = Game.hero.stats[0];
                int costTier = 0;
                if (level <= 10) {
                    costTier = 0;
                } else if (level > 10 && level <= 20) {
                    costTier = 1;
                } else if (level > 20 && level <= 30) {
                    costTier = 2;
                } else if (level > 30 && level <= 40) {
                    costTier = 3;
                } else if (level > 40 && level <= 50) {
                    costTier = 4;
                } else if (level > 50 && level <= 60) {
                    costTier = 5;
                } else if (level > 60 && level <= 70) {
                    costTier = 6;
                } else if (level > 70) {
                    costTier = 71;
                }

                costs[0] = Prices.trainCosts[costTier];
                costs[1] = 2;
                trainReady = false;
                break;
            }
            case 1:
                refreshEquipSlots();
                break;
            case 2:
                skillSel = -1;
                lastSkillIndex = -1;
                break;
            case 3:
                slotIndex = -1;
                rankMode = -1;
                break;
            case 5:
                focusedIndex = -1;
                equipItem = null;
                break;
            case 6:
                buildQuestList();
                break;
            case 8:
                selectedSlot = -1;
                categoryIndex = 0;
                shopMode = 0;
                buildShopLists();
                break;
            case 9:
                if (passedImage == null) {
                    passedImage = Util.loadImage("passed");
                }

                starImage1 = Util.loadImage("xing1");
                starImage2 = Util.loadImage("xing2");
                starImage3 = Util.loadImage("xing3");
                copyDiff = -1;
                starLevel = 0;
                selectedRow = -1;
                maxDifficulty = 0;
                break;
            case 10:
                if (PayCenter.promoActive && Util.randomRange(1, 10) >= 8) {
                    modeFlag = 1;
                } else {
                    modeFlag = 0;
                }
                break;
            case 24:
                skillSel = -1;
                lastBagIndex = -1;
                maxPage = (byte) (7 / perPage);
                page = 0;
                break;
            case 35:
                subTab = 0;
                subRow = -1;
                buyPending = false;
                pendingBuyName = null;
                break;
            default:
                break;
        }
    }

    private static void handleMallTouch(int x, int y) {
        if (popupShown) {
            handlePopupTouch(x, y);
        } else {
            if (!buyPending) {
                for (int tab = 0; tab < 3; tab++) {
                    if (UiHelper.hit(35, tab + 3, x, y)) {
                        AudioManager.sfx.play(SoundId.select);
                        subTab = (byte) tab;
                        subRow = -1;
                        return;
                    }
                }

                switch (subTab) {
                    case 0:
                        if (UiHelper.hit(35, 6, x, y)) {
                            showProductPopup(2);
                            return;
                        }

                        if (UiHelper.hit(35, 7, x, y)) {
                            showProductPopup(3);
                            return;
                        }

                        if (UiHelper.hit(35, 9, x, y)) {
                            showProductPopup(4);
                            return;
                        }

                        if (UiHelper.hit(35, 8, x, y)) {
                            if (Game.players[0].stats[0] < 100) {
                                showProductPopup(5);
                            } else {
                                Game.showToast("等级已满");
                            }
                            return;
                        }

                        if (UiHelper.hit(35, 18, x, y)) {
                            if (!PayCenter.productBought[0]) {
                                showProductPopup(0);
                            } else {
                                Game.showToast("已购买，不可重复购买");
                            }
                            return;
                        }

                        if (UiHelper.hit(35, 10, x, y)) {
                            AudioManager.sfx.play(SoundId.select);
                            if (returnToPrev) {
                                switchState(prevState);
                                returnToPrev = false;
                            } else {
                                exitTimer = 4;
                            }
                        }
                        return;
                    case 1:
                        for (int row = 0; row < 8; row++) {
                            if (UiHelper.hit(36, row + 6, x, y)) {
                                AudioManager.sfx.play(SoundId.select);
                                subRow = (byte) row;
                                if (!PayCenter.packageBought[row]) {
                                    buyPending = true;
                                } else {
                                    Game.showToast("已经购买");
                                }
                                return;
                            }
                        }

                        if (UiHelper.hit(36, 14, x, y)) {
                            AudioManager.sfx.play(SoundId.select);
                            if (returnToPrev) {
                                switchState(prevState);
                                returnToPrev = false;
                            } else {
                                exitTimer = 4;
                            }
                        }
                        return;
                    case 2:
                        for (int row = 0; row < 8; row++) {
                            if (UiHelper.hit(37, row + 6, x, y)) {
                                AudioManager.sfx.play(SoundId.select);
                                subRow = (byte) row;
                                PayCenter.claimReward(row);
                                return;
                            }
                        }

                        if (UiHelper.hit(37, 14, x, y)) {
                            AudioManager.sfx.play(SoundId.select);
                            if (returnToPrev) {
                                switchState(prevState);
                                returnToPrev = false;
                            } else {
                                exitTimer = 4;
                            }
                        }
                        return;
                    default:
                        return;
                }
            }

            if (UiHelper.hit(14, 2, x, y)) {
                AudioManager.sfx.play(SoundId.select);
                buyPending = false;
                if (subTab == 0) {
                    PayCenter.buyProduct(subRow);
                } else if (subTab == 1) {
                    PayCenter.buyPackage(subRow);
                }
            }

            if (UiHelper.hit(14, 3, x, y)) {
                AudioManager.sfx.play(SoundId.select);
                buyPending = false;
            }
        }
    }

    public static void paintPopup(Graphics graphics) {
        if (popupShown) {
            drawPanel(graphics, 38);
            Layout.drawText(graphics, popupText, 38, 4, 20, 62203, -1);
        }
    }

    private static void drawDiamonds(Graphics graphics, int panel, int id) {
        UiHelper.drawValue(graphics, new StringBuilder(String.valueOf(Game.diamonds)).toString(), panel, id, 6);
    }

    public static void update() {
        int current = state;
    }

    public static void setFilterMode(int mode) {
        filterMode = mode;
    }

    private static void handleDungeonTouch(int x, int y) {
        if (UiHelper.hit(9, 14, x, y)) {
            exitTimer = 4;
        } else {
            if (UiHelper.hit(9, 11, x, y)) {
                if (copyDiff != -1 && selectedRow != -1) {
                    filterMode = Game.chapter;
                    Game.savedHp = Game.hero.stats[4];
                    Game.savedMp = Game.hero.stats[2];
                    Game.dungeonType = Integer.parseInt(Game.dungeonInfo[selectedRow][1]);
                    Game.enterMap(Integer.parseInt(Game.dungeonInfo[selectedRow][0]), 146, 293, 1, true);
                    return;
                }

                if (selectedRow == -1) {
                    Game.showToast("请选择一个副本");
                } else if (copyDiff == -1) {
                    Game.showToast("请选择难度");
                }
            }

            for (int row = 0; row < 15 && row < Game.dungeonInfo.length && Game.dungeonUnlocked[Game.chapter][row]; row++) {
                if (UiHelper.hit(9, row + 19, x, y)) {
                    selectedRow = row;
                    maxDifficulty = Game.dungeonStars[Game.chapter][selectedRow];
                    if (maxDifficulty == 3) {
                        maxDifficulty = 2;
                    }

                    if (maxDifficulty > 0) {
                        copyDiff = -1;
                    } else {
                        copyDiff = 0;
                    }

                    return;
                }
            }

            for (int level = 0; level < maxDifficulty + 1; level++) {
                if (UiHelper.hitIn(maxDifficulty + 29, level + 1, 9, 18, pointerX, pointerY)) {
                    copyDiff = level;
                    return;
                }
            }
        }
    }

    private static void paintMall(Graphics graphics) {
        int row = 0;
        Util.fillTranslucent(graphics, 0, 0, 640, 384, 1862270976);
        switch (subTab) {
            case 0: {
                drawPanel(graphics, 35);
                Layout.highlight(graphics, 35, 3);
                if (subRow != -1) {
                    Layout.highlight(graphics, 35, subRow + 6);
                }

                int toNext = 10 - PayCenter.rechargeTotal % 10;
                int tier = (PayCenter.rechargeTotal + toNext) / 10;
                UiHelper.drawValue(graphics, new StringBuilder(String.valueOf(PayCenter.rechargeTotal)).toString(), 35, 15, 6);
                UiHelper.drawValue(graphics, new StringBuilder(String.valueOf(toNext + PayCenter.rechargeTotal)).toString(), 35, 16, 6);
                UiHelper.drawValue(graphics, new StringBuilder(String.valueOf(tier)).toString(), 35, 17, 6);
                if (buyPending) {
                    drawPanel(graphics, 14);
                    Layout.drawText(graphics, PayCenter.descriptions[0][subRow], 14, 4, 20, 62203, -1);
                }
                break;
            }
            case 1:
                drawPanel(graphics, 36);
                Layout.highlight(graphics, 35, 4);
                if (subRow != -1) {
                    Layout.highlight(graphics, 36, subRow + 6);
                }

                for (; row < 8; row++) {
                    if (PayCenter.packageBought[row]) {
                        Layout.highlight(graphics, 36, row + 15);
                    }
                }

                if (buyPending) {
                    drawPanel(graphics, 14);
                    Layout.drawText(graphics, PayCenter.descriptions[1][subRow], 14, 4, 20, 62203, -1);
                }
                break;
            case 2: {
                drawPanel(graphics, 37);
                Layout.highlight(graphics, 37, 5);
                if (subRow != -1) {
                    Layout.highlight(graphics, 37, subRow + 6);
                }

                int toNext = 10 - PayCenter.rechargeTotal % 10;
                int tier = (PayCenter.rechargeTotal + toNext) / 10;
                UiHelper.drawValue(graphics, new StringBuilder(String.valueOf(PayCenter.rechargeTotal)).toString(), 35, 15, 6);
                UiHelper.drawValue(graphics, new StringBuilder(String.valueOf(toNext + PayCenter.rechargeTotal)).toString(), 35, 16, 6);
                UiHelper.drawValue(graphics, new StringBuilder(String.valueOf(tier)).toString(), 35, 17, 6);

                for (; row < 8; row++) {
                    if (PayCenter.rewardClaimed[row]) {
                        Layout.highlight(graphics, 37, row + 17);
                    } else if (PayCenter.rechargeTotal < PayCenter.rewardThresholds[row]) {
                        Layout.highlight(graphics, 37, row + 25);
                    }
                }
                break;
            }
            default:
                break;
        }

        drawDiamonds(graphics, 37, 16);
        drawGold(graphics, 37, 15);
    }

    public static void refresh() {
        int current = state;
    }

    private static void onLeaveState(int leaving) {
        switch (leaving) {
            case 0:
                focusedIndex = -1;
                break;
            case 1:
                subMode = 0;
                focusMode = 0;
                subFocus = 0;
                break;
            case 10:
                BattleScene.autoBattle = false;
                break;
            default:
                break;
        }
    }

    private static void handleSaveTouch(int x, int y) {
        if (UiHelper.hit(11, 5, x, y)) {
            AudioManager.sfx.play(SoundId.click);
            exitTimer = 4;
        } else {
            for (int option = 0; option < 3; option++) {
                if (UiHelper.hit(11, option + 2, x, y)) {
                    boolean affordable = Game.gold - upgradeCosts[option] >= 0;
                    if (affordable) {
                        AudioManager.sfx.play(SoundId.coin);
                        switch (option) {
                            case 0:
                                Game.saveGame();
                                break;
                            case 1:
                                Game.players[0].stats[2] = Game.players[0].stats[3];
                                Game.players[0].stats[4] = Game.players[0].stats[5];
                                Game.players[0].refreshStatus();
                                Game.saveGame();
                                break;
                            case 2:
                                Game.players[0].stats[2] = Game.players[0].stats[3];
                                Game.players[0].stats[4] = Game.players[0].stats[5];
                                Game.players[0].refreshStatus();
                                Game.hero.applyBonus(10);
                                Game.saveGame();
                                break;
                            default:
                                break;
                        }

                        Game.gold -= upgradeCosts[option];
                        Game.showToast("成功存档");
                        AudioManager.sfx.play(SoundId.click);
                        exitTimer = 4;
                    } else {
                        Game.showToast("金钱不足,请到商城购买金钱！");
                    }
                }
            }
        }
    }

    private static void paintDungeonSelect(Graphics graphics) {
        Game.drawBackground(graphics);
        Util.fillTranslucent(graphics, 0, 0, 640, 384, 1862270976);
        drawPanel(graphics, 9);

        for (int row = 0; row < Game.dungeonInfo.length && Game.dungeonUnlocked[Game.chapter][row]; row++) {
            int type = Integer.parseInt(Game.dungeonInfo[row][1]);
            short[] rect = Layout.getRect(9, row + 19);
            int centerX = rect[0] + rect[2] / 2 - Layout.offsetX;
            int centerY = rect[1] + rect[3] / 2 - Layout.offsetY;
            if (type == 0) {
                graphics.drawImage(Game.dungeonIconNormal, centerX, centerY, 3);
            } else {
                graphics.drawImage(Game.dungeonIconSpecial, centerX, centerY, 3);
            }

            short[] nameRect = Layout.getRect(9, row + 19);
            Layout.drawTextInRect(graphics, Game.dungeonInfo[row][2], nameRect);
            if (Game.dungeonStars[Game.chapter][row] == 3) {
                Image passed = passedImage;
                centerX -= 43;
                centerY -= 32;
                graphics.drawImage(passed, centerX, centerY, 0);
            }

            int starX = rect[0] - Layout.offsetX;
            short top = rect[1];
            int starY = rect[3] + top - Layout.offsetY;
            int stars = Game.dungeonStars[Game.chapter][row];
            if (stars == 1) {
                graphics.drawImage(starImage1, starX, starY, 36);
            }

            if (stars == 2) {
                graphics.drawImage(starImage1, starX, starY, 36);
                graphics.drawImage(starImage2, starX + 26, starY, 36);
            }

            if (stars == 3) {
                graphics.drawImage(starImage1, starX, starY, 36);
                graphics.drawImage(starImage2, starX + 26, starY, 36);
                Image third = starImage3;
                starX += 52;
                graphics.drawImage(third, starX, starY, 36);
            }
        }

        if (selectedRow != -1) {
            Popup.draw(graphics, maxDifficulty + 29, 9, 18);
            Layout.highlight(graphics, 9, selectedRow + 19);
        }

        if (copyDiff != -1) {
            Layout.highlightIn(graphics, maxDifficulty + 29, copyDiff + 1, 9, 18);
        }

        if (showHints) {
            for (int id = 1; id < Game.dungeonInfo.length + 19; id++) {
                if (id < 19 && UiHelper.hit(9, id, pointerX, pointerY)) {
                    Layout.highlight(graphics, 9, id);
                }

                if (id >= 19 && Game.dungeonUnlocked[Game.chapter][id - 19] && UiHelper.hit(9, id, pointerX, pointerY)) {
                    Layout.highlight(graphics, 9, id);
                }
            }

            for (int level = 1; level <= maxDifficulty + 1; level++) {
                if (UiHelper.hitIn(maxDifficulty + 29, level, 9, 18, pointerX, pointerY)) {
                    Layout.highlightIn(graphics, maxDifficulty + 29, level, 9, 18);
                }
            }
        }

        Layout.getRect(9, 15);
        int offsetX = Layout.offsetX;
        int offsetY = Layout.offsetY;
    }

    public static int getFilterMode() {
        return filterMode;
    }

    private static Item getEquippedItem(int slot) {
        return (Item) Game.players[0].equipBag.get(String.valueOf(Game.players[0].getEquippedId(slot + 22)));
    }

    private static void handleSkillListTouch(int x, int y) {
        if (UiHelper.hit(24, 16, x, y) && !helpOpen) {
            AudioManager.sfx.play(SoundId.click);
            exitTimer = 4;
        } else if (UiHelper.hit(24, 9, x, y)) {
            AudioManager.sfx.play(SoundId.click);
            if (page > 0) {
                page--;
                skillSel = -1;
            }
        } else if (UiHelper.hit(24, 10, x, y)) {
            if (page < maxPage) {
                page++;
                skillSel = -1;
            }
        } else {
            for (int row = 0; row < perPage; row++) {
                if (UiHelper.hit(24, row + 5, x, y)) {
                    skillSel = (byte) ((byte) row + page * perPage);
                    return;
                }

                if (UiHelper.hit(24, row + 17, x, y)) {
                    skillSel = (byte) ((byte) row + page * perPage);
                    Game.players[0].skills[row + page * perPage].upgrade();
                    Game.showToast(Texts.skillTexts[0]);
                    return;
                }
            }
        }
    }

    private static void paintSave(Graphics graphics) {
        Game.drawBackground(graphics);
        Util.fillTranslucent(graphics, 0, 0, 640, 384, 1862270976);
        drawPanel(graphics, 11);
        if (showHints) {
            for (int id = 1; id <= 14; id++) {
                if (UiHelper.hit(11, id, pointerX, pointerY)) {
                    Layout.highlight(graphics, 11, id);
                }
            }
        }

        for (int group = 0; group < Texts.saveLines.length; group++) {
            for (int line = 0; line < Texts.saveLines[group].length; line++) {
                if (group == 1) {
                    Layout.drawWrappedText(graphics, Texts.saveLines[group][line], 11, Texts.saveLines[0].length + 6 + line, 20, 62203, 0);
                } else if (group == 2) {
                    Layout.drawWrappedText(graphics, Texts.saveLines[group][line], 11, Texts.saveLines[0].length + Texts.saveLines[1].length + 6 + line, 20, 62203, 0);
                } else {
                    Layout.drawWrappedText(graphics, Texts.saveLines[group][line], 11, line + 6, 20, 62203, 0);
                }
            }
        }

        short[] rect = Layout.getRect(11, 14);
        int centerX = rect[0] + rect[2] / 2 - Layout.offsetX;
        short top = rect[1];
        int centerY = rect[3] / 2 + top - Layout.offsetY;
        UiHelper.drawDigits(graphics, Game.digitsImage, Game.gold, centerX - 45, centerY - 13);
    }

    // Groups the shop or bag contents into the seven shop categories.
    private static void buildShopLists() {
        selectedSlot = -1;
        itemLists = new short[7][];
        lastSelected = shopMode;

        switch (shopMode) {
            case 0: {
                selectedSlot = -1;
                categoryIndex = 0;
                priceBase = (short) ((priceBase = DataTables.shopLevels[levelIndex][0]) * 10);
                int[] dims = {5, DataTables.shopEquipment[levelIndex].length};
                short[][] grouped = (short[][]) Array.newInstance(short.class, dims);
                short[] counts = new short[5];

                for (int k = 0; k < grouped[0].length; k++) {
                    short id = DataTables.shopEquipment[levelIndex][k];
                    short group = DataTables.equipmentTable[id][3];
                    grouped[group][counts[group]++] = id;
                }

                for (int k = 0; k < 5; k++) {
                    itemLists[k] = new short[counts[k]];
                    System.arraycopy(grouped[k], 0, itemLists[k], 0, counts[k]);
                }

                int[] itemDims = {2, DataTables.shopItems[levelIndex].length};
                short[][] itemGroups = (short[][]) Array.newInstance(short.class, itemDims);
                short[] itemCounts = new short[2];

                for (int k = 0; k < itemGroups[0].length; k++) {
                    short id = DataTables.shopItems[levelIndex][k];
                    Item item = Item.create((short) 0, id);
                    if (item.getCategory() == 0) {
                        itemGroups[0][itemCounts[0]++] = id;
                    } else if (item.getCategory() == 2) {
                        itemGroups[1][itemCounts[1]++] = id;
                    }
                }

                for (int k = 0; k < 2; k++) {
                    itemLists[k + 5] = new short[itemCounts[k]];
                    System.arraycopy(itemGroups[k], 0, itemLists[k + 5], 0, itemCounts[k]);
                }

                loadShopPage();
                break;
            }
            case 1:
            case 2: {
                int[] dims = {5, Game.players[0].equipBag.size()};
                short[][] grouped = (short[][]) Array.newInstance(short.class, dims);
                short[] counts = new short[5];
                Enumeration equipment = Game.players[0].equipBag.elements();

                while (equipment.hasMoreElements()) {
                    Item item = (Item) equipment.nextElement();
                    short group = DataTables.equipmentTable[item.getTemplateId()][3];
                    grouped[group][counts[group]++] = item.getId();
                }

                for (int k = 0; k < 5; k++) {
                    itemLists[k] = new short[counts[k]];
                    System.arraycopy(grouped[k], 0, itemLists[k], 0, counts[k]);
                }

                int[] itemDims = {2, Game.players[0].itemBag.size()};
                short[][] itemGroups = (short[][]) Array.newInstance(short.class, itemDims);
                short[] itemCounts = new short[2];
                Enumeration items = Game.players[0].itemBag.elements();

                while (items.hasMoreElements()) {
                    Item item = (Item) items.nextElement();
                    if (item.getCategory() == 0) {
                        itemGroups[0][itemCounts[0]++] = item.getId();
                    }

                    if (item.getCategory() == 4) {
                        itemGroups[1][itemCounts[1]++] = item.getId();
                    }
                }

                for (int k = 0; k < 2; k++) {
                    itemLists[k + 5] = new short[itemCounts[k]];
                    System.arraycopy(itemGroups[k], 0, itemLists[k + 5], 0, itemCounts[k]);
                }

                loadShopPage();
                break;
            }
            case 3: {
                itemLists[0] = new short[SharedState.storeItems.size()];
                Enumeration stored = SharedState.storeItems.elements();
                int count = 0;

                while (stored.hasMoreElements()) {
                    Item item = (Item) stored.nextElement();
                    if (item.getCategory() == 0) {
                        itemLists[0][count] = item.getId();
                        count++;
                    }
                }

                int[] dims = {5, SharedState.storeEquipment.size()};
                short[][] grouped = (short[][]) Array.newInstance(short.class, dims);
                short[] counts = new short[5];
                Enumeration storedEquipment = SharedState.storeEquipment.elements();

                while (storedEquipment.hasMoreElements()) {
                    Item item = (Item) storedEquipment.nextElement();
                    short group = DataTables.equipmentTable[item.getTemplateId()][3];
                    grouped[group][counts[group]++] = item.getId();
                }

                for (int k = 0; k < 5; k++) {
                    itemLists[k + 1] = new short[counts[k]];
                    System.arraycopy(grouped[k], 0, itemLists[k + 1], 0, counts[k]);
                }
                break;
            }
            default:
                break;
        }
    }

    // Category 5 lists the special equipment templates 25 to 29; other categories exclude them.
    private static void buildEquipFilter(int category) {
        itemLists = new short[1][];
        Enumeration keys = Game.players[0].equipBag.keys();
        int[] ids = new int[Game.players[0].equipBag.size()];
        int count = 0;

        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            Item item = (Item) Game.players[0].equipBag.get(key);
            if (category == 5) {
                if (item.getTemplateId() != 25 && item.getTemplateId() != 26 && item.getTemplateId() != 27 && item.getTemplateId() != 28 && item.getTemplateId() != 29) {
                    continue;
                }
                int next = count + 1;
                ids[count] = Integer.parseInt(key);
                count = next;
                continue;
            }

            if (item.getCategory() == category && item.getTemplateId() != 25 && item.getTemplateId() != 26 && item.getTemplateId() != 27 && item.getTemplateId() != 28 && item.getTemplateId() != 29) {
                ids[count] = Integer.parseInt(key);
                count++;
            }
        }

        idLists[0] = new int[count];
        System.arraycopy(ids, 0, idLists[0], 0, count);
    }

    private static void handleQuestTouch(int x, int y) {
        if (UiHelper.hit(6, 10, x, y) && !helpOpen) {
            AudioManager.sfx.play(SoundId.click);
            exitTimer = 4;
        } else {
            for (int row = 0; row < 5; row++) {
                if (UiHelper.hit(6, row + 3, x, y)) {
                    listCursor = row;
                    AudioManager.sfx.play(SoundId.select);
                    return;
                }
            }

            if (UiHelper.hit(6, 9, x, y)) {
                if (listPage < listPageCount - 1) {
                    listPage++;
                    listCursor = 0;
                    listCursor = -1;
                    AudioManager.sfx.play(SoundId.select);
                }
            } else if (UiHelper.hit(6, 8, x, y) && listPage > 0) {
                listPage--;
                listCursor = 2;
                listCursor = -1;
                AudioManager.sfx.play(SoundId.select);
            }
        }
    }

    private static void paintSkillList(Graphics graphics) {
        Game.drawBackground(graphics);
        Util.fillTranslucent(graphics, 0, 0, 640, 384, 1862270976);
        drawPanel(graphics, 24);
        drawGold(graphics, 24, 38);

        for (int skill = page * perPage; skill < 7 && skill < (page + 1) * perPage; skill++) {
            Layout.drawElementAt(graphics, 24, 3, 24, skill % 4 + 21, -6);
            if (Game.players[0].stats[0] >= Game.players[0].skills[skill].getRequiredLevel()) {
                UiHelper.drawIcon(graphics, 24, skill % perPage + 21, Game.players[0].skills[skill].getIcon());
                int level = Game.players[0].skills[skill].getLevel();
                Skill[] skills = Game.players[0].skills;
                if (level >= 14) {
                    Layout.drawElementAt(graphics, 24, 37, 24, skill % 4 + 17, 0);
                } else {
                    Layout.drawElementAt(graphics, 24, 11, 24, skill % 4 + 17, 0);
                }
            } else {
                UiHelper.drawIcon(graphics, 24, skill % perPage + 21, Game.players[0].skills[skill].getIcon());
                Layout.drawElementAt(graphics, 24, 37, 24, skill % 4 + 17, 0);
            }

            short[] descRect = Layout.getRect(24, skill % perPage + 25);
            TextBox.draw(graphics, Game.players[0].skills[skill].getDescription(), 0, descRect[0] - Layout.offsetX, descRect[1] - Layout.offsetY, descRect[2], descRect[3], 20, 62203, 0);
            short[] powerRect = Layout.getRect(24, skill % perPage + 29);
            TextBox.draw(graphics, new StringBuilder(String.valueOf(Game.players[0].skills[skill].getPower())).toString(), 0, powerRect[0] - Layout.offsetX,
                    powerRect[1] - Layout.offsetY, powerRect[2] + 100, powerRect[3], 20, 62203, 0);
        }

        if (skillSel != -1) {
            Layout.highlight(graphics, 24, skillSel % perPage + 5);
            UiHelper.drawIcon(graphics, 24, 33, Game.players[0].skills[skillSel % perPage + page * perPage].getIcon());
            Layout.drawWrappedText(graphics, Game.players[0].skills[skillSel % perPage + page * perPage].getName(), 24, 34, 20, 62203, 0);
            Layout.drawText(graphics, Game.players[0].skills[skillSel].describe(false), 24, 35, 20, 62203, -1);
            Layout.drawText(graphics, Game.players[0].skills[skillSel].describe(true), 24, 36, 20, 62203, -1);
        }
    }

    // Rebuilds the bag id lists: consumables and equipment, materials, and quest items.
    private static void refreshEquipSlots() {
        if (!equipBlocked && !holdingItem) {
            if (!keepSubMode) {
                subMode = 0;
            }

            colorTable = new int[]{60159, 8604854, 3248705, 16696880};
            Enumeration itemKeys = Game.players[0].itemBag.keys();
            int[] itemIds = new int[Game.players[0].itemBag.size()];
            int itemCount = 0;
            while (itemKeys.hasMoreElements()) {
                String key = (String) itemKeys.nextElement();
                if (((Item) Game.players[0].itemBag.get(key)).getCategory() == 0) {
                    itemIds[itemCount] = Integer.parseInt(key);
                    itemCount++;
                }
            }

            Enumeration equipKeys = Game.players[0].equipBag.keys();
            int[] equipIds = new int[Game.players[0].equipBag.size()];
            int equipCount = 0;
            while (equipKeys.hasMoreElements()) {
                equipIds[equipCount] = Integer.parseInt((String) equipKeys.nextElement());
                equipCount++;
            }

            idLists[0] = new int[equipCount + itemCount];
            System.arraycopy(itemIds, 0, idLists[0], 0, itemCount);
            System.arraycopy(equipIds, 0, idLists[0], itemCount, equipCount);
            int[][] lists = idLists;

            Enumeration materialKeys = Game.players[0].itemBag.keys();
            int[] materialIds = new int[Game.players[0].itemBag.size()];
            int materialCount = 0;
            while (materialKeys.hasMoreElements()) {
                String key = (String) materialKeys.nextElement();
                if (((Item) Game.players[0].itemBag.get(key)).getCategory() == 4) {
                    materialIds[materialCount] = Integer.parseInt(key);
                    materialCount++;
                }
            }

            idLists[1] = new int[materialCount];
            System.arraycopy(materialIds, 0, idLists[1], 0, materialCount);

            Enumeration questKeys = Game.players[0].itemBag.keys();
            int[] questIds = new int[Game.players[0].itemBag.size()];
            int questCount = 0;
            while (questKeys.hasMoreElements()) {
                String key = (String) questKeys.nextElement();
                if (((Item) Game.players[0].itemBag.get(key)).getCategory() == 1) {
                    questIds[questCount] = Integer.parseInt(key);
                    questCount++;
                }
            }

            idLists[2] = new int[questCount];
            System.arraycopy(questIds, 0, idLists[2], 0, questCount);

            subMode = 1;
            fieldSelect = 0;
            focusMode = 1;
            pageIndex = 0;
            rowSel = -1;
            equipRow = -1;
            bagCursor = -1;
            subView = 0;
        }
    }

    private static void handleForgeTouch(int x, int y) {
        int slot = 0;
        if (upgradeFlag) {
            if (UiHelper.hit(14, 2, x, y)) {
                switchState(35);
                subTab = 1;
                subRow = 5;
                upgradeFlag = false;
            } else if (UiHelper.hit(14, 3, x, y)) {
                upgradeFlag = false;
            }
        } else if (UiHelper.hit(5, 8, x, y) && !helpOpen) {
            AudioManager.sfx.play(SoundId.click);
            if (trainPending) {
                switchState(0);
                trainPending = false;
            } else {
                exitTimer = 4;
            }
        } else if (UiHelper.hit(5, 15, x, y)) {
            if (equipItem != null) {
                if (equipItem.data[14] == 4 && equipItem.data[12] < 4) {
                    showProductPopup(10);
                } else if (equipItem.data[12] == 4) {
                    Game.showToast("已达到最高品质");
                } else {
                    Game.showToast("请先把等级提升到最高级");
                }
            }
        } else if (UiHelper.hit(5, 16, x, y)) {
            if (equipItem != null) {
                if (equipItem.data[14] < 4) {
                    int result = equipItem.levelUp(1);
                    AudioManager.sfx.play(SoundId.select);
                    Game.showToast(Texts.forgeTexts[result]);
                } else {
                    Game.showToast("该品质下等级已满，请提升到下一个品质");
                }
            }
        } else {
            while (slot < 6) {
                if (UiHelper.hit(5, slot + 9, x, y)) {
                    focusedIndex = slot;
                    AudioManager.sfx.play(SoundId.select);
                    Item previous = equipItem;
                    equipItem = getEquippedItem(focusedIndex);
                    return;
                }

                slot++;
            }

            if (UiHelper.hit(5, 30, x, y)) {
                switchState(35);
                returnToPrev = true;
            } else if (UiHelper.hit(5, 31, x, y)) {
                switchState(35);
                returnToPrev = true;
            }
        }
    }

    private static void paintQuests(Graphics graphics) {
        Game.drawBackground(graphics);
        Util.fillTranslucent(graphics, 0, 0, 640, 384, 1862270976);
        drawPanel(graphics, 6);
        Layout.highlight(graphics, 6, listCursor + 3);
        if (listScroll != 0) {
            listScroll = 0;
        }

        for (int row = 0; row < 5; row++) {
            if (listPage * 5 + row < entryList.size()) {
                Quest quest = (Quest) entryList.elementAt(listPage * 5 + row);
                short status = quest.status;
                if (quest.status == 100) {
                    Layout.drawListRow(graphics, quest.title, row + 3, 6906456, 9);
                } else {
                    Layout.drawListRow(graphics, quest.title, row + 3, 16777215, 7);
                }

                if (listCursor == row) {
                    graphics.setClip(0, 0, 640, 384);
                    Layout.drawText(graphics, quest.getSummary(), 6, 11, 20, 16777215, 0);
                    Layout.drawWrappedText(graphics, quest.getDetail(), 6, 14, 20, 16777215, 0);
                    Layout.drawWrappedText(graphics, quest.getGoal(), 6, 12, 20, 16777215, 0);
                    Layout.drawWrappedText(graphics, quest.getReward(), 6, 13, 20, 16777215, 0);
                }
            }
        }
    }

    private static void paintForgeInfo(Graphics graphics) {
        if (showHints) {
            for (int id = 1; id <= 29; id++) {
                if (UiHelper.hit(5, id, pointerX, pointerY)) {
                    Layout.highlight(graphics, 5, id);
                }
            }
        }

        short[] rect = Layout.getScreenRect(5, 26);
        Game.hero.getAnimation().draw(graphics, 0, skillLevels[0], rect[0] + rect[2] - 25, rect[1] + rect[3] - 15, false, Game.hero.animFrames);
        Game.hero.getAnimation().advance((short) 0, skillLevels);

        for (int i = 0; i < statIcons.length; i++) {
            UiHelper.drawValue(graphics, new StringBuilder(String.valueOf(Game.hero.stats[statIcons[i]])).toString(), 5, i + 19, 2);
        }

        UiHelper.drawValue(graphics, new StringBuilder(String.valueOf(Game.hero.stats[0])).toString(), 5, 25, 2);
        UiHelper.drawEquipSlot(graphics, 5, 9, Game.players[0].getEquippedId(22));
        UiHelper.drawEquipSlot(graphics, 5, 10, Game.players[0].getEquippedId(23));
        UiHelper.drawEquipSlot(graphics, 5, 11, Game.players[0].getEquippedId(24));
        UiHelper.drawEquipSlot(graphics, 5, 12, Game.players[0].getEquippedId(25));
        UiHelper.drawEquipSlot(graphics, 5, 13, Game.players[0].getEquippedId(26));
        UiHelper.drawEquipSlot(graphics, 5, 14, Game.players[0].getEquippedId(27));
        drawDiamonds(graphics, 5, 17);
        drawGold(graphics, 5, 18);
    }

    // Rolls new training values, capped at the maximum, and saves them.
    private static boolean applyTraining() {
        statValues[0] = Util.randomRange(Player.trainedStats[0], Player.trainedStats[0] + 40);
        statValues[1] = Util.randomRange(Player.trainedStats[1], Player.trainedStats[1] + 20);
        statValues[2] = Util.randomRange(Player.trainedStats[2], Player.trainedStats[2] + 8);
        statValues[3] = Util.randomRange(Player.trainedStats[3], Player.trainedStats[3] + 10);

        for (int i = 0; i < 4; i++) {
            if (statValues[i] >= maxStats[i]) {
                statValues[i] = maxStats[i];
            }
        }

        for (int i = 0; i < 4; i++) {
            Player.trainedStats[i] = statValues[i];
        }

        Game.players[0].recalculate((byte) 8);
        Storage.save("RMS_SJF_PEIYANG", Storage.data);
        statValues = new int[4];
        return true;
    }

    private static void loadShopPage() {
        slotItems = new Item[4];
        if (shopMode == 0) {
            for (int k = 0; k < slotItems.length; k++) {
                if (pageIndex * 4 + k < itemLists[categoryIndex].length) {
                    slotItems[k] = Item.create(categoryIndex != 5 && categoryIndex != 6 ? (short) 1 : (short) 0, itemLists[categoryIndex][pageIndex * 4 + k]);
                }
            }
            return;
        }

        if (shopMode == 1) {
            for (int k = 0; k < slotItems.length; k++) {
                if (pageIndex * 4 + k < itemLists[categoryIndex].length) {
                    slotItems[k] = categoryIndex != 5 && categoryIndex != 6 ? (Item) Game.players[0].equipBag.get("" + (int) itemLists[categoryIndex][pageIndex * 4 + k])
                            : (Item) Game.players[0].itemBag.get("" + (int) itemLists[categoryIndex][pageIndex * 4 + k]);
                }
            }
        }
    }

    private static void paintShop(Graphics graphics) {
        Game.drawBackground(graphics);
        Util.fillTranslucent(graphics, 0, 0, 640, 384, 1862270976);
        drawPanel(graphics, shopMode == 0 ? 7 : 8);
        if (categoryIndex != 5 && categoryIndex != 6) {
            Layout.drawElementAt(graphics, 7, 44, 7, 20, -90);
            Layout.drawElementAt(graphics, 7, 45, 7, 21, -170);
        }

        drawGold(graphics, 7, 26);
        Layout.highlight(graphics, 7, shopMode == 0 ? 24 : 25);
        if (categoryIndex != -1) {
            if (shopMode == 0) {
                Layout.highlight(graphics, 7, categoryIndex + 3);
            } else {
                Layout.highlight(graphics, 8, categoryIndex + 3);
            }

            pageCount = itemLists[categoryIndex].length % 4 == 0 ? itemLists[categoryIndex].length / 4 : itemLists[categoryIndex].length / 4 + 1;
            if (selectedSlot != -1) {
                Layout.highlight(graphics, 7, selectedSlot % 4 + 10);
            }

            if (showHints) {
                for (int id = 1; id <= 43; id++) {
                    if (UiHelper.hit(7, id, pointerX, pointerY)) {
                        if (id != 10 && id != 11 && id != 12 && id != 13) {
                            if (shopMode == 0) {
                                Layout.highlight(graphics, 7, id);
                            } else {
                                Layout.highlight(graphics, 8, id);
                            }
                        } else if (id < itemLists[categoryIndex].length + 10 - pageIndex * 4) {
                            Layout.highlight(graphics, 7, id);
                        }
                    }
                }
            }

            for (int k = pageIndex * 4; k < itemLists[categoryIndex].length && k < (pageIndex + 1) * 4; k++) {
                Item item;
                short icon;
                if (shopMode == 0) {
                    icon = categoryIndex != 5 && categoryIndex != 6 ? DataTables.equipmentTable[itemLists[categoryIndex][k]][0] : DataTables.itemTable[itemLists[categoryIndex][k]][0];
                    item = null;
                } else if (shopMode != 1 && shopMode != 2) {
                    item = null;
                    icon = -1;
                } else {
                    item = (Item) (categoryIndex != 5 && categoryIndex != 6 ? Game.players[0].equipBag.get("" + (int) itemLists[categoryIndex][k])
                            : Game.players[0].itemBag.get("" + (int) itemLists[categoryIndex][k]));
                    icon = -1;
                }

                if (item != null) {
                    short itemIcon = item.getIcon();
                    int cell = k % 4 + 27;
                    Layout.drawElementAt(graphics, 7, 46, 7, k % 4 + 27, -7);
                    UiHelper.drawIcon(graphics, 7, k % 4 + 27, itemIcon);
                    if (item.data[6] == 1) {
                        short[] rect = Layout.getRect(7, cell);
                        Image mark = Game.equippedMark;
                        int markX = rect[0] + rect[2] - Layout.offsetX;
                        short top = rect[1];
                        graphics.drawImage(mark, markX, rect[3] + top - Layout.offsetY + 3, 40);
                    }

                    if (categoryIndex == 5 || categoryIndex == 6) {
                        UiHelper.drawStackCount(graphics, new StringBuilder(String.valueOf(item.data[2])).toString(), cell);
                    }
                } else {
                    Layout.drawElementAt(graphics, 7, 46, 7, k % 4 + 27, -3);
                    UiHelper.drawIcon(graphics, 7, k % 4 + 48, icon);
                }
            }

            for (int k = 0; k < slotItems.length; k++) {
                if (slotItems[k] != null) {
                    if (categoryIndex != 5 && categoryIndex != 6) {
                        Layout.drawText(graphics, "等级" + (int) slotItems[k].getLevel() + ":" + slotItems[k].getName(), 7, k % 4 + 31, 20, 62203, 0);
                    } else {
                        Layout.drawText(graphics, slotItems[k].getName(), 7, k % 4 + 31, 20, 62203, 0);
                    }

                    if (shopMode == 0) {
                        Layout.drawText(graphics, "" + (int) slotItems[k].getPrice(), 7, k % 4 + 35, 20, 62203, 0);
                    } else {
                        Layout.drawText(graphics, "" + slotItems[k].getPrice() / 10, 7, k % 4 + 35, 20, 62203, 0);
                    }
                }
            }

            if (detailItem != null) {
                int color;
                switch (detailItem.data[12]) {
                    case 0:
                        graphics.setColor(62203);
                        color = 62203;
                        break;
                    case 1:
                        graphics.setColor(3248705);
                        color = 3248705;
                        break;
                    case 2:
                        graphics.setColor(3057625);
                        color = 3057625;
                        break;
                    case 3:
                        graphics.setColor(16696880);
                        color = 16696880;
                        break;
                    default:
                        color = 62203;
                        break;
                }

                if (detailItem.data[13] == 1) {
                    graphics.setColor(8604854);
                    color = 8604854;
                }

                UiHelper.drawIcon(graphics, 7, 39, detailItem.getIcon());
                Layout.drawText(graphics, detailItem.getName(), 8, 40, 20, color, 0);
                Layout.drawText(graphics, detailItem.describe(true), 7, 41, 20, color, 0);
                Layout.drawText(graphics,
                        shopMode == 0 ? new StringBuilder(String.valueOf(detailItem.getPrice() * quantity)).toString()
                        : new StringBuilder(String.valueOf(detailItem.getPrice() / 10 * quantity)).toString(), 7, 42, 17, color, 0);
                Layout.drawText(graphics, new StringBuilder(String.valueOf(quantity)).toString(), 7, 43, 20, color, 0);
            }

            if (selectedSlot != -1) {
                Layout.highlight(graphics, 7, selectedSlot % 4 + 48);
            }
        }

        if (messageShown) {
            UiHelper.showMessage(graphics, lastMessage);
        }
    }

    private static void paintSkills(Graphics graphics) {
        Game.drawBackground(graphics);
        Util.fillTranslucent(graphics, 0, 0, 640, 384, 1862270976);
        drawPanel(graphics, 2);
        drawDiamonds(graphics, 0, 21);
        drawGold(graphics, 0, 22);
        Layout.highlight(graphics, 2, 7);

        for (int skill = 0; skill < 7; skill++) {
            UiHelper.drawIcon(graphics, 2, skill + 18, Game.players[0].skills[skill].getSmallIcon());
        }

        if (skillSel != -1 || lastSkillIndex != -1) {
            byte shown;
            if (skillSel == -1) {
                shown = lastSkillIndex;
            } else {
                shown = skillSel;
            }

            Layout.highlight(graphics, 2, shown + 18);
            UiHelper.drawIcon(graphics, 2, 25, Game.players[0].skills[shown].getIcon());
            Layout.drawWrappedText(graphics, Game.players[0].skills[shown].getName(), 2, 26, 20, 62203, 0);
            Layout.drawText(graphics, Game.players[0].skills[shown].describe(false), 2, 27, 20, 62203, -1);
            if (Game.players[0].skills[shown].getLevel() > 0) {
                for (int slot = 0; slot < 4; slot++) {
                    Layout.highlight(graphics, 2, slot + 11);
                }

                if (Game.players[0].skills[shown].getCooldownLevel() != 3) {
                    UiHelper.drawValue(graphics, new StringBuilder(String.valueOf(Game.players[0].skills[shown].getDuration() / 50)).append("S").toString(),
                            2, 29, 7);
                }

                if (Game.players[0].skills[shown].getCooldownLevel() == 0) {
                    UiHelper.drawValue(graphics, "8S", 2, 30, 7);
                } else if (Game.players[0].skills[shown].getCooldownLevel() == 1) {
                    UiHelper.drawValue(graphics, "5S", 2, 30, 7);
                } else if (Game.players[0].skills[shown].getCooldownLevel() == 2) {
                    UiHelper.drawValue(graphics, "3S", 2, 30, 7);
                }

                Popup.draw(graphics, 43, 2, 34);
                if (showHints && UiHelper.hitIn(43, 1, 2, 34, pointerX, pointerY)) {
                    Layout.highlightIn(graphics, 43, 1, 2, 34);
                }

                UiHelper.drawValue(graphics, new StringBuilder(String.valueOf(Game.players[0].skills[shown].getLevel())).toString(), 2, 33, 6);
            } else if (skillSel < 4) {
                Popup.draw(graphics, 42, 2, 34);
                if (showHints && UiHelper.hitIn(42, 1, 2, 34, pointerX, pointerY)) {
                    Layout.highlightIn(graphics, 42, 1, 2, 34);
                }

                UiHelper.drawValue(graphics, "1000", 2, 33, 6);
            } else {
                Popup.draw(graphics, 46, 2, 34);
                if (showHints && UiHelper.hitIn(46, 1, 2, 34, pointerX, pointerY)) {
                    Layout.highlightIn(graphics, 46, 1, 2, 34);
                }

                UiHelper.drawValue(graphics, "3", 2, 33, 6);
            }
        }

        for (int slot = 0; slot < 4; slot++) {
            if (Game.players[0].skillSlots[slot] != -1) {
                UiHelper.drawIcon(graphics, 2, slot + 11, Game.players[0].skills[Game.players[0].skillSlots[slot]].getIcon());
            }
        }
    }

    private static void paintTitles(Graphics graphics) {
        int title = 0;
        Game.drawBackground(graphics);
        Util.fillTranslucent(graphics, 0, 0, 640, 384, 1862270976);
        drawPanel(graphics, 3);
        Layout.highlight(graphics, 3, 13);
        drawDiamonds(graphics, 0, 21);
        drawGold(graphics, 0, 22);

        for (int k = 0; k < 5; k++) {
            if (Title.owned[k]) {
                Layout.highlight(graphics, 3, k + 32);
            }
        }

        if (slotIndex != -1) {
            Layout.highlight(graphics, 3, slotIndex + 27);
            Layout.drawText(graphics, Title.getName((byte) slotIndex), 3, 21, 20, 62203, -1);
            Layout.drawElementAt(graphics, 3, slotIndex + 5, 3, 23, 0);
            Layout.drawText(graphics, Title.getCondition((byte) slotIndex), 3, 22, 20, 62203, -1);
            Layout.drawText(graphics, Title.getEffect((byte) slotIndex), 3, 24, 20, 62203, -1);
            UiHelper.drawValue(graphics, new StringBuilder(String.valueOf(Title.getValue(slotIndex, 1))).toString(), 3, 25, 6);
        }

        if (showHints) {
            for (int id = 1; id <= 26; id++) {
                if (UiHelper.hit(3, id, pointerX, pointerY)) {
                    Layout.highlight(graphics, 3, id);
                }
            }

            for (; title < 5; title++) {
                if (UiHelper.hit(3, title + 27, pointerX, pointerY) && Title.owned[title]) {
                    Layout.highlight(graphics, 3, title + 27);
                }
            }
        }

        if (rankMode == 0) {
            Popup.draw(graphics, 40, 3, 37);
            if (showHints && UiHelper.hitIn(40, 1, 3, 37, pointerX, pointerY)) {
                Layout.highlightIn(graphics, 40, 1, 3, 37);
            }
        }

        if (rankMode == 1) {
            Popup.draw(graphics, 41, 3, 37);
            if (showHints && UiHelper.hitIn(41, 1, 3, 37, pointerX, pointerY)) {
                Layout.highlightIn(graphics, 41, 1, 3, 37);
            }

            UiHelper.drawValue(graphics, new StringBuilder(String.valueOf(Title.getValue(slotIndex, 2))).toString(), 3, 26, 6);
        }
    }

    private static void paintEquipView(Graphics graphics) {
        drawPanel(graphics, 13);
        if (bagCursor == -1) {
            selectedItem = (Item) Game.players[0].equipBag.get(String.valueOf(Game.players[0].getEquippedId(equipRow + 22)));
        } else {
            selectedItem = null;
        }

        if (showHints) {
            for (int id = 1; id <= 25; id++) {
                if (UiHelper.hit(13, id, pointerX, pointerY)) {
                    Layout.highlight(graphics, 13, id);
                }
            }
        }

        if (bagCursor == -1 && selectedItem != null) {
            Layout.drawText(graphics, selectedItem.describe(true), 1, 52, 20, 62203, -1);
        }

        for (int k = pageIndex * 20; k < idLists[0].length && k < (pageIndex + 1) * 20; k++) {
            Item item = (Item) Game.players[0].equipBag.get("" + idLists[0][k]);
            if (item.data[12] != 0 || item.data[13] == 1) {
                short[] rect = Layout.getRect(13, k % 20 + 2);
                graphics.fillRect(rect[0] - Layout.offsetX + 3, rect[1] - Layout.offsetY + 3, rect[2] - 6, rect[3] - 6);
            }

            UiHelper.drawIcon(graphics, 13, k % 20 + 2, item.getIcon());
            if (item.data[6] == 1) {
                short[] rect = Layout.getRect(13, k % 20 + 2);
                Image mark = Game.equippedMark;
                int markX = rect[0] + rect[2] - Layout.offsetX + 1;
                short top = rect[1];
                graphics.drawImage(mark, markX, rect[3] + top - Layout.offsetY + 3, 40);
            }

            if (bagCursor == k) {
                selectedItem = item;
                if (focusMode != 2 || subFocus != 2) {
                    Layout.drawText(graphics, item.describe(true), 1, 52, 20, 62203, -1);
                }
            }

            int cursor = bagCursor;
        }

        Layout.highlight(graphics, 13, bagCursor + 2);
        if (selectedItem != null) {
            if (selectedItem.getKind() == 1) {
                switch (selectedItem.getCategory()) {
                    case 0:
                        equipSlot = 0;
                        break;
                    case 1:
                        equipSlot = 1;
                        break;
                    case 2:
                        equipSlot = 2;
                        break;
                    case 3:
                        equipSlot = 3;
                        break;
                    case 4:
                        equipSlot = 4;
                        break;
                    default:
                        break;
                }

                equipOffset = 0;
                if (selectedItem.data[6] == 0) {
                    Popup.draw(graphics, 16, 1, 53);
                    if (showHints) {
                        for (int n = 1; n <= 1; n++) {
                            if (UiHelper.hitIn(16, 1, 1, 53, pointerX, pointerY)) {
                                Layout.highlightIn(graphics, 16, 1, 1, 53);
                            }
                        }
                    }

                    if (fieldSelect == 0 && rowSel != -1 && rowSel < Game.players[0].equipBag.size() && selectedItem != null) {
                        short[] data = selectedItem.data;
                    }

                    boolean equipped = selectedItem != null && selectedItem.data[6] == 1;
                    Item current = (Item) Game.players[0].equipBag.get(String.valueOf(Game.players[0].getEquippedId(equipRow + 22)));
                    boolean better = current != null ? Item.isBetter(current, selectedItem) : equipped;
                    UiHelper.drawCompare(graphics, selectedItem, better, equipSlot + 22 + equipOffset);
                } else {
                    if (Game.progressFlags[80] > 2) {
                        Popup.draw(graphics, 39, 1, 53);
                        if (showHints && UiHelper.hitIn(39, 1, 1, 53, pointerX, pointerY)) {
                            Layout.highlightIn(graphics, 39, 1, 1, 53);
                        }
                    }

                    if (fieldSelect == 0 && rowSel != -1 && rowSel < Game.players[0].equipBag.size() && selectedItem != null) {
                        short[] data = selectedItem.data;
                    }

                    boolean equipped = selectedItem != null && selectedItem.data[6] == 1;
                    Item current = (Item) Game.players[0].equipBag.get(String.valueOf(Game.players[0].stats[equipSlot + 22 + equipOffset]));
                    boolean better = current != null ? Item.isBetter(current, selectedItem) : equipped;
                    UiHelper.drawCompare(graphics, selectedItem, better, equipSlot + 22 + equipOffset);
                }
            }
        } else if (showHints && UiHelper.hitIn(18, 1, 1, 53, pointerX, pointerY) && selectedItem != null) {
            Layout.highlightIn(graphics, 18, 1, 1, 53);
        }

        if (bagCursor == -1) {
            Layout.highlight(graphics, 1, equipRow + 11);
        }
    }

    private static void paintBag(Graphics graphics) {
        if (fieldSelect != -1) {
            Layout.highlight(graphics, 1, fieldSelect + 17);
        }

        if (rowSel != -1) {
            Layout.highlight(graphics, 1, rowSel + 20);
        }

        if (fieldSelect == 0) {
            selectedItem = null;
            int total;
            if (fieldSelect == 1) {
                total = idLists[fieldSelect].length + idLists[4].length;
            } else {
                total = idLists[fieldSelect].length;
            }

            pageCount = total % 16 == 0 ? total / 16 : total / 16 + 1;

            for (int k = pageIndex * 16; k < idLists[fieldSelect].length && k < (pageIndex + 1) * 16; k++) {
                Item item = (Item) Game.players[0].itemBag.get("" + idLists[fieldSelect][k]);
                if (item != null && item.getCategory() == 0) {
                    int cell = k % 16 + 20;
                    UiHelper.drawIcon(graphics, 1, cell, item.getIcon());
                    UiHelper.drawBagCount(graphics, new StringBuilder(String.valueOf(item.data[2])).toString(), cell);
                    if (rowSel == k) {
                        selectedItem = item;
                        if (subFocus != 2 && subFocus != 1) {
                            Layout.drawText(graphics, item.describe(true), 1, 52, 20, 62203, -1);
                        }
                    }
                }

                if (item == null) {
                    Item equipment = (Item) Game.players[0].equipBag.get(new StringBuilder(String.valueOf(idLists[fieldSelect][k])).toString());
                    if (equipment.data[12] != 0 || equipment.data[13] == 1) {
                        short[] rect = Layout.getRect(1, k % 16 + 20);
                        graphics.fillRect(rect[0] - Layout.offsetX + 3, rect[1] - Layout.offsetY + 3, rect[2] - 6, rect[3] - 6);
                    }

                    UiHelper.drawIcon(graphics, 1, k % 16 + 20, equipment.getIcon());
                    if (equipment.data[6] == 1) {
                        short[] rect = Layout.getRect(1, k % 16 + 20);
                        Image mark = Game.equippedMark;
                        int markX = rect[0] + rect[2] - Layout.offsetX + 2;
                        short top = rect[1];
                        graphics.drawImage(mark, markX, rect[3] + top - Layout.offsetY + 3, 40);
                    }

                    if (rowSel == k % 16) {
                        selectedItem = equipment;
                        if (focusMode != 2 || subFocus != 2) {
                            Layout.drawText(graphics, equipment.describe(true), 1, 52, 20, 62203, -1);
                        }
                    }
                }
            }

            paintItemActions(graphics);
        } else if (fieldSelect == 1) {
            for (int k = pageIndex * 16; k < idLists[fieldSelect].length && k < (pageIndex + 1) * 16; k++) {
                Item item = (Item) Game.players[0].itemBag.get("" + idLists[fieldSelect][k]);
                int cell = k % 16 + 20;
                UiHelper.drawIcon(graphics, 1, cell, item.getIcon());
                UiHelper.drawBagCount(graphics, new StringBuilder(String.valueOf(item.data[2])).toString(), cell);
                if (rowSel == k) {
                    selectedItem = item;
                    if (subFocus != 2 && subFocus != 1) {
                        Layout.drawText(graphics, item.describe(true), 1, 52, 20, 62203, -1);
                    }
                }
            }
        } else if (fieldSelect == 2) {
            for (int k = pageIndex * 16; k < idLists[fieldSelect].length && k < (pageIndex + 1) * 16; k++) {
                Item item = (Item) Game.players[0].itemBag.get("" + idLists[fieldSelect][k]);
                int cell = k % 16 + 20;
                UiHelper.drawIcon(graphics, 1, cell, item.getIcon());
                UiHelper.drawBagCount(graphics, new StringBuilder(String.valueOf(item.data[2])).toString(), cell);
                if (rowSel == k) {
                    selectedItem = item;
                    if (subFocus != 2 && subFocus != 1) {
                        Layout.drawText(graphics, item.describe(false), 1, 52, 20, 62203, -1);
                    }
                }
            }
        }
    }

    private static void paintItemActions(Graphics graphics) {
        boolean flag = true;
        if (selectedItem != null) {
            if (selectedItem.getKind() == 0) {
                Popup.draw(graphics, 17, 1, 53);
                if (showHints) {
                    for (int n = 1; n <= 1; n++) {
                        if (UiHelper.hitIn(17, 1, 1, 53, pointerX, pointerY)) {
                            Layout.highlightIn(graphics, 17, 1, 1, 53);
                        }

                        Layout.getRect(16, 1);
                    }
                }
            }

            if (selectedItem.getKind() == 1) {
                switch (selectedItem.getCategory()) {
                    case 0:
                        equipSlot = 0;
                        break;
                    case 1:
                        equipSlot = 1;
                        break;
                    case 2:
                        equipSlot = 2;
                        break;
                    case 3:
                        equipSlot = 3;
                        break;
                    case 4:
                        equipSlot = 4;
                        break;
                    default:
                        break;
                }

                equipOffset = 0;
                if (selectedItem.data[6] == 0) {
                    Popup.draw(graphics, 16, 1, 53);
                    if (showHints) {
                        for (int n = 1; n <= 1; n++) {
                            if (UiHelper.hitIn(16, 1, 1, 53, pointerX, pointerY)) {
                                Layout.highlightIn(graphics, 16, 1, 1, 53);
                            }
                        }
                    }

                    if (fieldSelect == 0 && rowSel != -1 && rowSel < Game.players[0].equipBag.size() && selectedItem != null) {
                        short[] data = selectedItem.data;
                    }

                    boolean equipped = selectedItem == null || selectedItem.data[6] != 1 ? false : flag;
                    Item current = (Item) Game.players[0].equipBag.get(String.valueOf(Game.players[0].stats[equipSlot + 22 + equipOffset]));
                    boolean better = current != null ? Item.isBetter(current, selectedItem) : equipped;
                    UiHelper.drawCompare(graphics, selectedItem, better, equipSlot + 22 + equipOffset);
                } else {
                    if (Game.progressFlags[80] > 2) {
                        Popup.draw(graphics, 15, 1, 53);
                        if (showHints && UiHelper.hitIn(15, 1, 1, 53, pointerX, pointerY)) {
                            Layout.highlightIn(graphics, 15, 1, 1, 53);
                        }
                    }

                    if (fieldSelect == 0 && rowSel != -1 && rowSel < Game.players[0].equipBag.size() && selectedItem != null) {
                        short[] data = selectedItem.data;
                    }

                    boolean equipped = selectedItem == null || selectedItem.data[6] != 1 ? false : flag;
                    Item current = (Item) Game.players[0].equipBag.get(String.valueOf(Game.players[0].stats[equipSlot + 22 + equipOffset]));
                    boolean better = current != null ? Item.isBetter(current, selectedItem) : equipped;
                    UiHelper.drawCompare(graphics, selectedItem, better, equipSlot + 22 + equipOffset);
                }
            }
        }
    }

    private static void paintRoleInfo(Graphics graphics) {
        drawPanel(graphics, 1);
        Layout.highlight(graphics, 1, 6);
        if (showHints) {
            for (int id = 1; id <= 53; id++) {
                if (UiHelper.hit(1, id, pointerX, pointerY)) {
                    Layout.highlight(graphics, 1, id);
                }
            }
        }

        short[] rect = Layout.getScreenRect(1, 51);
        Animation animation = Game.hero.getAnimation();
        short frame = skillLevels[0];
        int x = rect[0] + rect[2] - 25;
        short top = rect[1];
        animation.draw(graphics, 0, frame, x, rect[3] + top - 15, false, Game.hero.animFrames);
        Game.hero.getAnimation().advance((short) 0, skillLevels);

        for (int i = 0; i < statIcons.length; i++) {
            UiHelper.drawValue(graphics, new StringBuilder(String.valueOf(Game.hero.stats[statIcons[i]])).toString(), 1, i + 44, 2);
        }

        UiHelper.drawValue(graphics, new StringBuilder(String.valueOf(Game.hero.stats[0])).toString(), 1, 50, 2);
        paintEquipSlots(graphics);
    }

    private static void paintEquipSlots(Graphics graphics) {
        UiHelper.drawEquipSlot(graphics, 1, 11, Game.players[0].getEquippedId(22));
        UiHelper.drawEquipSlot(graphics, 1, 12, Game.players[0].getEquippedId(23));
        UiHelper.drawEquipSlot(graphics, 1, 13, Game.players[0].getEquippedId(24));
        UiHelper.drawEquipSlot(graphics, 1, 14, Game.players[0].getEquippedId(25));
        UiHelper.drawEquipSlot(graphics, 1, 15, Game.players[0].getEquippedId(26));
        UiHelper.drawEquipSlot(graphics, 1, 16, Game.players[0].getEquippedId(27));
    }

    static {
        upgradeCosts = new int[]{0, 100, 1500};
        equipTabIndex = -1;
        unusedY = false;
        slotStates = new byte[]{-1, -1, -1, -1, -1};
        skillSel = -1;
        lastSkillIndex = -1;
        lastBagIndex = -1;
        perPage = 4;
        page = 0;
        equipItem = null;
        slotIndex = -1;
        bagCursor = -1;
        focusedIndex = -1;
        skillLevels = new short[2];
        statIcons = new short[]{3, 5, 6, 7, 8, 13};
        subCount = -1;
        panelOpen = false;
        idleTicks = 0;
        shopImage = null;
        priceLevels = new short[]{0, 19, 22, 25, 28};
        lastMessage = "";
        lastMessageTimer = 0;
        listRemainder = 1;
        listTotal = 0;
        listOffset = 0;
        helpOpen = false;
        confirmFlag = false;
        menuLocked = false;
        scrollX = 0;
        scrollY = 0;
        returnToPrev = false;
        rankMode = -1;
        trainReady = false;
        trainPending = false;
        scrollOffset = 0;
        maxScroll = 31;
        buttonRects = new int[][]{{9, 12, 15}, {18, 21, 24}, {28, 34, 35}};
        labelRects = new int[]{6, 5, 16, 8, 5, 16, 11, 5, 16, 16, 5, 16, 18, 5, 16, 22, 11, 18, 26, 5, 16, 30, 5, 16, 33, 5, 16};
        tabRects = new short[]{7, 8, 9};
        tabScroll = 0;
    }
}
