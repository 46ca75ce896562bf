/*
 * Runs the in-game menu screens from one set of static state. paint draws the screen chosen by
 * state, and handleTouch sends a touch to that same screen's hit tests. switchState moves between
 * screens: it runs onLeaveState cleanup for the old screen, then prepares fields for the new one.
 * Drawing and hit testing both address layout cells by panel and cell number through
 * AnimationRenderer and HudRenderer, so a cell number in a paint method must match the number its
 * touch branch tests. Painting and input share many fields, and dialog flags such as messageShown,
 * goldLacking, diamondLacking and buyPending take input before the screen beneath them.
 */
package game.entity;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.audio.MusicManager;
import app.audio.SoundId;
import yc.shop.ShopManager;

public final class GameMenu {
    /**
     * Item the bag or equipment view is pointing at. paintBag and paintEquipView reassign it on
     * every frame from rowSel or bagCursor, so touch handlers act on whatever the last painted
     * frame resolved.
     */
    public static Equipment selectedItem;
    /**
     * Item taken out of the normal list flow. The key-driven menu sets it when an item is picked
     * up, and it is also set from the player's skill-item lookup when an equip check returns an
     * unlisted result.
     */
    public static Equipment heldItem;
    /**
     * Text shown by paintPopup. showProductPopup fills it from the first row of
     * ShopManager.packDescriptions.
     */
    public static String popupText;
    public static boolean popupShown;
    public static int starLevel;
    public static int maxDifficulty;
    public static Image passedImage;
    /**
     * True while the mall or handleTouch shows the buy confirmation dialog. Cell 2 of panel 14
     * confirms it and cell 3 cancels it, and both clear the flag.
     */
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
    public static boolean pointerDown;
    public static int pointerX;
    public static int pointerY;
    public static int[] maxStats;
    public static int[] statValues;
    public static int[] costs;
    public static boolean statsChanged;
    public static boolean messageShown;
    private static Equipment bagItem;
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
    public static Equipment[] slotItems;
    public static byte subMode;
    public static byte focusMode;
    public static byte subFocus;
    public static byte equipSlot;
    public static byte equipOffset;
    /**
     * Number of the current menu screen, which selects a branch in both paint and handleTouch. -1
     * means no screen has been entered yet.
     */
    public static int state = -1;
    /**
     * Screen that was active before the last switchState call. When returnToPrev is set, the
     * mall's back buttons return to it.
     */
    public static int prevState = -1;
    public static int pendingState = -1;
    private static int listTop = 0;
    private static boolean listDirty = false;
    /**
     * Quest entries built by buildQuestList in display order. paintQuests reads it five per page.
     */
    public static Vector entryList = null;
    private static byte listPageCount = 0;
    private static byte listPage = 0;
    private static int listCursor = 0;
    private static byte listMarker = -1;
    private static int listScroll = 0;
    /**
     * Success-message labels indexed by shopMode: 0 buy, 1 sell, 2 deposit, 3 withdraw.
     */
    private static final String[] actionLabels = {"买入", "卖出", "存入", "取出"};
    public static int selectedSlot = -1;
    public static Equipment detailItem = null;
    private static short quantity = 1;
    /**
     * Ids grouped by shop category. buildShopLists replaces this with seven lists and
     * buildEquipFilter with one, so categoryIndex must stay inside whichever size is current.
     */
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
    /**
     * Bag id lists that paintBag reads by fieldSelect. refreshEquipSlots fills entries 0 to 2, and
     * buildEquipFilter overwrites entry 0 with one equipment category.
     */
    public static int[][] idLists = new int[3][];
    private static int[] colorTable = null;
    static boolean levelTooLow = false;
    static boolean specialUse = false;
    static boolean idleFlag = false;
    static boolean confirmReplace = false;
    static boolean rerollPending = false;
    public static short idleCounter = 0;
    /**
     * Any nonzero value makes the next paint call leave the menu. The close buttons set it to 4,
     * but only whether it is nonzero matters.
     */
    public static int exitTimer = 0;
    public static int selectedEntry = -1;
    public static byte subTab = 0;
    public static byte subRow = -1;
    public static int selectedRow = -1;
    public static int dungeonDifficulty = 0;
    /**
     * Gold cost of each save option in handleSaveTouch, filled in the static block.
     */
    public static final int[] upgradeCosts;
    public static byte equipTabIndex;
    public static boolean unusedY;
    public static byte[] slotStates;
    public static byte skillSel;
    private static byte lastSkillIndex;
    private static byte lastBagIndex;
    /**
     * Skills per page on the skill list screen. switchState derives maxPage from it and the fixed
     * count of seven skills.
     */
    public static byte perPage;
    public static byte page;
    public static Equipment equipItem;
    public static int slotIndex;
    public static int bagCursor;
    public static int focusedIndex;
    /**
     * Animation cursor for the hero preview. It is advanced after each draw so the idle animation
     * keeps playing across frames and across the screens that share it.
     */
    static short[] heroAnimCursor;
    /**
     * Indices into the player's range array that are shown as stat numbers on the role, training
     * and forge screens.
     */
    public static short[] statIndices;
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
        // The scroll and remainder fields are reset before the rebuild, so a reopened quest screen
        // does not keep old offsets.
        listRemainder = 0;
        listScroll = 0;
        listTop = 0;
        Config[] quests = Config.entries;

        // A new Vector is built in three passes so the order is: quests with status 1 to 98, then
        // status 99, then status 100. Each pass keeps the order of Config.entries.
        entryList = new Vector();
        for (int i = 0; i < quests.length; i++) {
            if (quests[i] != null && quests[i].status > 0 && quests[i].status < 99) {
                entryList.addElement(quests[i]);
            }
        }

        for (int i = 0; i < quests.length; i++) {
            if (quests[i] != null && quests[i].status == 99) {
                // The suffix is added only when the title has no "(" yet, so rebuilding the list
                // repeatedly does not stack suffixes. A title that already contains any "(" is
                // left unchanged.
                if (quests[i].title.indexOf("(") == -1) {
                    Config quest = quests[i];
                    String title = quest.title;
                    quest.title = title + "(未提交)";
                }
                entryList.addElement(quests[i]);
            }
        }

        for (int i = 0; i < quests.length; i++) {
            if (quests[i] != null && quests[i].status == 100) {
                // A finished quest that earlier got the unsubmitted tag has everything from its
                // first "(" replaced. For example "Hunt(未提交)" becomes "Hunt(已完成)".
                if (quests[i].title.indexOf("(未提交)") != -1) {
                    String title = quests[i].title;
                    int paren = title.indexOf("(");
                    quests[i].title = title.substring(0, paren) + "(已完成)";
                }

                // This second check only fires for titles that were never tagged, because the
                // replacement above leaves a "(" in the title.
                if (quests[i].title.indexOf("(") == -1) {
                    Config quest = quests[i];
                    String title = quest.title;
                    quest.title = title + "(已完成)";
                }
                entryList.addElement(quests[i]);
            }
        }

        // Page count is the entry count divided by five, rounded up. 12 entries give 12 / 5 = 2
        // with a remainder, so 3 pages; 10 entries give 2 pages; an empty list gives 0.
        listPageCount = (byte) (entryList.size() % 5 == 0 ? entryList.size() / 5 : entryList.size() / 5 + 1);
        // listRemainder is 0 only when the size is a multiple of three and at least one page
        // exists. For example 6 entries give 0, 7 give 1, and 0 entries give 1 because the page
        // count is 0.
        if (entryList.size() % 3 == 0 && listPageCount != 0) {
            listRemainder = 0;
        } else {
            listRemainder = 1;
        }

        // The list always reopens on the first page with the first row under the cursor.
        listPage = 0;
        listCursor = 0;
    }

    /**
     * Stores the product index in selectedEntry so handlePopupTouch can buy the same product
     * later, and shows its description from row 0 of packDescriptions. The index must be valid for
     * that row, or the array lookup throws.
     */
    public static void showProductPopup(int index) {
        selectedEntry = index;
        String text = ShopManager.packDescriptions[0][selectedEntry];
        popupShown = true;
        popupText = text;
    }

    /**
     * Only acts while the popup is shown. Cell 2 of panel 38 confirms and cell 3 cancels, and both
     * hide the popup and reset selectedEntry to -1.
     */
    public static void handlePopupTouch(int x, int y) {
        if (popupShown) {
            if (HudRenderer.isPointInCell(38, 2, x, y)) {
                MusicManager.soundEffects.play(SoundId.SELECT);
                popupShown = false;
                // requestPurchase reads selectedEntry before the next line clears it, so these two
                // steps must stay in this order.
                ShopManager.requestPurchase(selectedEntry);
                selectedEntry = -1;
            }

            if (HudRenderer.isPointInCell(38, 3, x, y)) {
                MusicManager.soundEffects.play(SoundId.SELECT);
                popupShown = false;
                selectedEntry = -1;
            }
        }
    }

    /**
     * Draws the screen chosen by state: usually the game background, a full-screen fill, the
     * screen's panel, then its dynamic parts. After the switch, the lack-of-currency dialogs are
     * drawn over whatever screen is showing, and a nonzero exitTimer ends the menu.
     */
    public static void paint(Graphics graphics) {
        switch (state) {
            case 0: {
                Game.drawBackground(graphics);
                // Covers the whole 640 by 384 area with GameUtils.fillRect, so the panel is drawn
                // over the game background instead of directly on it.
                GameUtils.fillRect(graphics, 0, 0, 640, 384, 1862270976);
                // While a shop action is pending, every frame adds one and re-rolls training.
                // Starting from 0, the counter goes through 1 to 10, so applyTraining runs ten
                // times before the counter returns to -1.
                if (ShopManager.pendingAction >= 0) {
                    ShopManager.pendingAction++;
                    applyTraining();
                    if (ShopManager.pendingAction == 10) {
                        ShopManager.pendingAction = -1;
                    }
                }

                drawPanel(graphics, 0);
                AnimationRenderer.drawHighlight(graphics, 0, 5);
                drawDiamonds(graphics, 0, 21);
                drawGold(graphics, 0, 22);
                paintEquipSlots(graphics);

                // Pressed feedback: any of cells 1 to 32 of panel 0 under the pointer gets a
                // highlight on this frame.
                if (pointerDown) {
                    for (int i = 1; i <= 32; i++) {
                        if (HudRenderer.isPointInCell(0, i, pointerX, pointerY)) {
                            AnimationRenderer.drawHighlight(graphics, 0, i);
                        }
                    }
                }

                // The hero is drawn near the bottom-right corner of frame rectangle 38, 25 pixels
                // left and 15 up. The cursor is then advanced so the next frame shows the next
                // animation step.
                short[] rect = AnimationRenderer.getFrameRectOffset(0, 38);
                Animation animation = Game.player.getAnimation();
                short frame = heroAnimCursor[0];
                int x = rect[0] + rect[2] - 25;
                short top = rect[1];
                animation.draw(graphics, 0, frame, x, rect[3] + top - 15, false, Game.player.overlay);
                Game.player.getAnimation().advance((short) 0, heroAnimCursor);

                // Each entry of statIndices selects a value from the player's range array, drawn
                // in cells 23 upward. range[0] goes in cell 37, and switchState uses the same
                // value as the level in its training caps.
                for (int i = 0; i < statIndices.length; i++) {
                    HudRenderer.drawDigitsAt(graphics, new StringBuilder(String.valueOf(Game.player.range[statIndices[i]])).toString(), 0, i + 23, 2);
                }

                HudRenderer.drawDigitsAt(graphics, new StringBuilder(String.valueOf(Game.player.range[0])).toString(), 0, 37, 2);
                // focusedIndex is set by tapping an equipment slot. The highlight sits on slot
                // cell focusedIndex + 11, and the item description is shown only when that slot
                // actually holds an item.
                if (focusedIndex != -1) {
                    AnimationRenderer.drawHighlight(graphics, 0, focusedIndex + 11);
                    Equipment item = getEquippedItem(focusedIndex);
                    if (item != null) {
                        AnimationRenderer.drawTextByMode(graphics, item.describe(true), 0, 39, 20, 62203, -1);
                    }
                }

                // For each training stat, shows current bonus over cap, then the latest roll.
                // Digit style 2 is used before any reroll. Once statsChanged is set, a roll below
                // the current bonus uses style 3 and any other roll uses style 4.
                for (int i = 0; i < Player.statBonus.length; i++) {
                    HudRenderer.drawDigitsAt(graphics, new StringBuilder(String.valueOf(Player.statBonus[i])).append("/").append(maxStats[i]).toString(), 0, i + 29, 5);
                    if (!statsChanged) {
                        HudRenderer.drawDigitsAt(graphics, new StringBuilder(String.valueOf(statValues[i])).toString(), 0, i + 33, 2);
                    } else if (statValues[i] < Player.statBonus[i] && statsChanged) {
                        HudRenderer.drawDigitsAt(graphics, new StringBuilder(String.valueOf(statValues[i])).append("/").toString(), 0, i + 33, 3);
                    } else {
                        HudRenderer.drawDigitsAt(graphics, new StringBuilder(String.valueOf(statValues[i])).append("/").toString(), 0, i + 33, 4);
                    }
                }

                // costs is filled by switchState(0): index 0 comes from the level price table and
                // index 1 is the diamond price of a reroll.
                HudRenderer.drawDigitsAt(graphics, new StringBuilder(String.valueOf(costs[0])).toString(), 0, 41, 6);
                HudRenderer.drawDigitsAt(graphics, new StringBuilder(String.valueOf(costs[1])).toString(), 0, 42, 6);
                // The forge shortcut appears only after an equipped slot was tapped and when game
                // variable 80 is above 2. handleTouch tests the same two conditions before opening
                // the forge.
                if (trainReady && Game.varValues[80] > 2) {
                    FrameManager.paintLayer(graphics, 39, 0, 40);
                    if (pointerDown && HudRenderer.isPointInCellOffset(39, 1, 0, 40, pointerX, pointerY)) {
                        AnimationRenderer.drawHighlightIn(graphics, 39, 1, 0, 40);
                    }
                }

                // While a reroll result is pending, layer 19 shows two buttons. Each one is
                // highlighted while the pointer is on it.
                if (statsChanged) {
                    FrameManager.paintLayer(graphics, 19, 0, 40);
                    if (pointerDown) {
                        for (int i = 1; i <= 2; i++) {
                            if (HudRenderer.isPointInCellOffset(19, i, 0, 40, pointerX, pointerY)) {
                                AnimationRenderer.drawHighlightIn(graphics, 19, i, 0, 40);
                            }
                        }
                    }
                }
                break;
            }
            case 1:
                Game.drawBackground(graphics);
                GameUtils.fillRect(graphics, 0, 0, 640, 384, 1862270976);
                paintRoleInfo(graphics);
                drawDiamonds(graphics, 0, 21);
                drawGold(graphics, 0, 22);
                // Role screen subviews: 0 is the bag grid, 1 is the equipment list for one slot.
                // refreshEquipSlots switches back to 0 and the slot buttons switch to 1.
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
                    HudRenderer.showMessageBox(graphics, lastMessage);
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
                GameUtils.fillRect(graphics, 0, 0, 640, 384, 1862270976);
                drawPanel(graphics, 4);
                AnimationRenderer.drawHighlight(graphics, 4, 8);
                // When music is off, frame 12 is drawn over cell 11, the cell that handleTouch
                // uses as the music toggle, so the toggle shows its current setting.
                if (!MusicManager.musicEnabled) {
                    AnimationRenderer.drawAnimationWithOffset(graphics, 4, 12, 4, 11, 0);
                }

                // Return-to-main-menu confirmation. Cell 13 opens it and handleTouch resolves it
                // with cells 2 and 3 of panel 14.
                if (confirmFlag) {
                    drawPanel(graphics, 14);
                    AnimationRenderer.drawTextByMode(graphics, "确定返回主菜单？", 14, 4, 17, 16774656, 0);
                }

                // The help image is loaded only when missing and dropped to null as soon as help
                // closes, so it is only referenced while help is open.
                if (helpOpen) {
                    if (MainMenu.helpImage == null) {
                        MainMenu.helpImage = GameUtils.loadImageIfMissing("help", MainMenu.helpImage);
                    }

                    graphics.drawImage(MainMenu.helpImage, 0, 0, 0);
                    drawPanel(graphics, 34);
                } else {
                    MainMenu.helpImage = null;
                }
                break;
            case 5:
                Game.drawBackground(graphics);
                GameUtils.fillRect(graphics, 0, 0, 640, 384, 1862270976);
                drawPanel(graphics, 5);
                paintForgeInfo(graphics);
                // The forge shows details only for a tapped slot. equipItem can still be null when
                // that slot is empty, and then only the highlight is drawn.
                if (focusedIndex != -1) {
                    AnimationRenderer.drawHighlight(graphics, 5, focusedIndex + 9);
                    if (equipItem != null) {
                        AnimationRenderer.drawTextByMode(graphics, equipItem.describe(true), 5, 27, 20, 62203, -1);
                        HudRenderer.drawDigitsAt(graphics, new StringBuilder(String.valueOf(equipItem.getValue())).toString(), 5, 28, 6);
                        HudRenderer.drawDigitsAt(graphics, new StringBuilder(String.valueOf(equipItem.getRequiredLevel())).toString(), 5, 29, 6);
                    }

                    // The upgrade dialog is drawn on top of the forge. Confirming it in
                    // handleForgeTouch opens the mall.
                    if (upgradeFlag) {
                        drawPanel(graphics, 14);
                        AnimationRenderer.drawTextByMode(graphics, Texts.forgeTexts[4], 14, 4, 20, 62203, -1);
                    }
                }
                break;
            case 6:
                paintQuests(graphics);
                break;
            case 7:
            case 8:
                paintShop(graphics);
                break;
            case 9:
                paintDungeonSelect(graphics);
                break;
            case 10:
                Game.drawBackground(graphics);
                GameUtils.fillRect(graphics, 0, 0, 640, 384, -1409286144);
                drawPanel(graphics, 44);
                // modeFlag is chosen once in switchState(10), so the highlighted option stays
                // fixed while this screen is open.
                if (modeFlag == 0) {
                    AnimationRenderer.drawHighlight(graphics, 44, 4);
                }

                if (modeFlag == 1) {
                    AnimationRenderer.drawHighlight(graphics, 44, 5);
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
                AnimationRenderer.drawTextByMode(graphics, "杀神附体", 45, 2, 17, 16774656, 0);
                AnimationRenderer.drawTextByMode(graphics, ShopManager.packDescriptions[0][12], 45, 3, 17, 16774656, 0);
                break;
            case 97:
                Game.drawBackground(graphics);
                drawPanel(graphics, 14);
                AnimationRenderer.drawTextByMode(graphics, "确定退出副本？", 14, 4, 17, 16774656, 0);
                break;
            case 99:
                Game.drawBackground(graphics);
                drawPanel(graphics, 14);
                break;
            case 98:
                Game.drawBackground(graphics);
                drawPanel(graphics, 38);
                AnimationRenderer.drawTextByMode(graphics, ShopManager.packDescriptions[0][4], 38, 4, 20, 62203, -1);
                break;
            default:
                break;
        }

        // These two dialogs are drawn after the screen switch, so they appear over any screen.
        // handleTouch gives them the touch before any screen-specific branch.
        if (diamondLacking) {
            drawPanel(graphics, 14);
            AnimationRenderer.drawTextByMode(graphics, "钻石不足 ，是否购买钻石？", 14, 4, 20, 62203, -1);
        }

        if (goldLacking) {
            drawPanel(graphics, 14);
            AnimationRenderer.drawTextByMode(graphics, "金钱不足 ，是否购买金钱？", 14, 4, 20, 62203, -1);
        }

        // The timer is only tested for being nonzero, so the menu closes on the first paint after
        // any close button sets it, and play resumes in Game.resumeState.
        if (exitTimer != 0) {
            exitTimer--;
            exitTimer = 0;
            Game.setGameState(Game.resumeState);
        }
    }

    /**
     * Draws every frame entry of a panel in index order. Panel numbers are indices into
     * AnimationRenderer.frameData and must exist there. init is called first on each use, before
     * frameData is read.
     */
    public static void drawPanel(Graphics graphics, int panel) {
        AnimationRenderer.init();
        int length = AnimationRenderer.frameData[panel].length;

        for (int i = 0; i < length; i++) {
            AnimationRenderer.drawAnimation(graphics, panel, i);
        }
    }

    /**
     * Draws the current gold in the given cell of a panel using digit style 6. drawDiamonds does
     * the same for diamonds.
     */
    private static void drawGold(Graphics graphics, int panel, int id) {
        HudRenderer.drawDigitsAt(graphics, new StringBuilder(String.valueOf(Game.gold)).toString(), panel, id, 6);
    }

    /**
     * Order of priority: an open message box takes the touch first, then the lack-of-currency
     * dialog, then a pending buy confirmation, then the shared tab bar of screens 0 to 4, and
     * finally the current screen's own cells. Most branches return as soon as one cell matches, so
     * one touch triggers at most one action.
     */
    public static void handleTouch(Game game, int x, int y) {
        boolean enableMusic = false;
        // Stays 1 unless the bag branch remaps it from an equipped item's category. The shop slot
        // tap uses it as the createItem kind for equipment categories.
        int itemKind = 1;
        // An open message box swallows the whole touch. It forwards key 6 to the game, plays the
        // button sound and closes.
        if (messageShown) {
            game.keyPressed(6);
            MusicManager.soundEffects.play(SoundId.BUTTON);
            messageShown = false;
        } else if (!diamondLacking && !goldLacking) {
            // Buy confirmation: on mall tab 0 the confirm opens the product popup for subRow, and
            // on tab 1 it buys with gems. The cancel cell only closes the dialog.
            if (buyPending) {
                if (HudRenderer.isPointInCell(14, 2, x, y)) {
                    buyPending = false;
                    if (subTab == 0) {
                        showProductPopup(subRow);
                    }

                    if (subTab == 1) {
                        ShopManager.buyWithGems(subRow);
                    }
                }

                if (HudRenderer.isPointInCell(14, 3, x, y)) {
                    buyPending = false;
                }
            } else {
                // Screens 0 to 4 share a tab bar. Cell 10 of panel 0 closes the menu unless help
                // is open or a shop action is still pending. Cells 5 to 9 switch to screens 0 to
                // 4, and tapping the current tab is consumed silently.
                if (state == 0 || state == 1 || state == 3 || state == 2 || state == 4) {
                    if (HudRenderer.isPointInCell(0, 10, x, y) && !helpOpen && ShopManager.pendingAction == -1) {
                        MusicManager.soundEffects.play(SoundId.BUTTON);
                        exitTimer = 4;
                        return;
                    }

                    for (int tab = 0; tab < 5; tab++) {
                        if (HudRenderer.isPointInCell(0, tab + 5, x, y)) {
                            if (state != tab) {
                                MusicManager.soundEffects.play(SoundId.BUTTON);
                                switchState(tab);
                            }
                            return;
                        }
                    }
                }

                switch (state) {
                    case 0:
                        // trainReady was set by tapping an occupied equipment slot. This touch
                        // either opens the forge with trainPending, so the forge's back button
                        // returns here, or just clears the readiness. The test uses the stored
                        // pointer position instead of x and y.
                        if (trainReady) {
                            if (HudRenderer.isPointInCellOffset(39, 1, 0, 40, pointerX, pointerY) && Game.varValues[80] > 2) {
                                switchState(5);
                                trainPending = true;
                            }

                            trainReady = false;
                        }

                        // Equipment slots are cells 11 to 16. Tapping one focuses it, and tapping
                        // an occupied one also arms the forge shortcut for the next touch.
                        for (int slot = 0; slot < 6; slot++) {
                            if (HudRenderer.isPointInCell(0, slot + 11, x, y)) {
                                focusedIndex = slot;
                                Equipment previous = equipItem;
                                if ((equipItem = getEquippedItem(focusedIndex)) != null) {
                                    trainReady = true;
                                }

                                MusicManager.soundEffects.play(SoundId.SELECT);
                                return;
                            }
                        }

                        if (HudRenderer.isPointInCell(0, 17, x, y)) {
                            showProductPopup(7);
                        } else if (HudRenderer.isPointInCell(0, 18, x, y)) {
                            if (Game.diamonds < costs[1]) {
                                Game.showMessage("钻石不足，请到商城购买钻石！");
                            } else {
                                Game.diamonds -= costs[1];
                                applyTraining();
                            }
                        } else if (HudRenderer.isPointInCell(0, 44, x, y)) {
                            switchState(35);
                            returnToPrev = true;
                        } else if (HudRenderer.isPointInCell(0, 45, x, y)) {
                            switchState(35);
                            returnToPrev = true;
                        }
                        break;
                    case 1:
                        if (HudRenderer.isPointInCell(1, 55, x, y)) {
                            switchState(35);
                            returnToPrev = true;
                            return;
                        }

                        if (HudRenderer.isPointInCell(1, 56, x, y)) {
                            switchState(35);
                            returnToPrev = true;
                            return;
                        }

                        switch (subView) {
                        case 0:
                            // Bag tabs are cells 17 to 19 and set fieldSelect 0 to 2. The row
                            // selection is cleared because row numbers belong to one tab's list.
                            for (int tab = 0; tab < 3; tab++) {
                                if (HudRenderer.isPointInCell(1, tab + 17, x, y)) {
                                    MusicManager.soundEffects.play(SoundId.SELECT);
                                    subMode = 1;
                                    fieldSelect = tab;
                                    rowSel = -1;
                                    return;
                                }
                            }

                            // subMode 1 is set by refreshEquipSlots. focusMode then picks the
                            // handling: 0 is a single unequip button, 1 is touch input on the
                            // grid, and 2 is a key-driven action menu whose step is kept in
                            // subFocus.
                            switch (subMode) {
                            case 1:
                                highlightSlot = -1;
                                switch (focusMode) {
                                case 0:
                                    if (HudRenderer.isPointInCellOffset(15, 1, 1, 53, pointerX, pointerY) && Game.varValues[80] > 2) {
                                        Player player = Game.players[0];
                                        Equipment item = selectedItem;
                                        int row = equipRow;
                                        player.unequip(item);
                                        focusMode = 1;
                                    }
                                    break;
                                case 1:
                                    subFocus = 0;
                                    if (HudRenderer.isPointInCell(1, 37, x, y)) {
                                        // Paging is limited by pageCount, which paintBag computes
                                        // as the list size divided by 16, rounded up. For example
                                        // 20 entries allow pages 0 and 1. Changing page clears
                                        // rowSel.
                                        if (pageIndex < pageCount - 1) {
                                            pageIndex++;
                                            rowSel = -1;
                                            MusicManager.soundEffects.play(SoundId.SELECT);
                                        }
                                        break;
                                    }

                                    if (HudRenderer.isPointInCell(1, 36, x, y)) {
                                        if (pageIndex > 0) {
                                            pageIndex--;
                                            rowSel = -1;
                                            MusicManager.soundEffects.play(SoundId.SELECT);
                                        }
                                        break;
                                    }

                                    // Equipment slot cells switch to the equipment list view and
                                    // build the filtered id list for that slot's category through
                                    // buildEquipFilter.
                                    for (int slot = 0; slot < 6; slot++) {
                                        if (HudRenderer.isPointInCell(1, slot + 11, x, y)) {
                                            MusicManager.soundEffects.play(SoundId.SELECT);
                                            subView = 1;
                                            equipRow = slot;
                                            buildEquipFilter(slot);
                                            return;
                                        }
                                    }

                                    // Grid cells 20 to 35 only record the row. paintBag maps
                                    // rowSel to selectedItem on the next frame, so the action
                                    // buttons below work on that resolved item.
                                    for (int cell = 0; cell < 16; cell++) {
                                        if (HudRenderer.isPointInCell(1, cell + 20, x, y)) {
                                            MusicManager.soundEffects.play(SoundId.SELECT);
                                            rowSel = cell;
                                            return;
                                        }
                                    }

                                    // Action button for equipment: an unequipped item uses layer
                                    // 16 and checkEquip. Result 0 equips it, 1 reports a level too
                                    // low, 2 reports the wrong class, and any other result sets
                                    // equipBlocked. An equipped item uses layer 15 to unequip, but
                                    // only when game variable 80 is above 2.
                                    if (selectedItem != null) {
                                        if (selectedItem.getKind() == 1) {
                                            if (selectedItem.attrs[6] == 0) {
                                                if (HudRenderer.isPointInCellOffset(16, 1, 1, 53, pointerX, pointerY)) {
                                                    MusicManager.soundEffects.play(SoundId.SELECT);
                                                    switch (Game.players[0].checkEquip(selectedItem)) {
                                                        case 0: {
                                                            Player player = Game.players[0];
                                                            Equipment item = selectedItem;
                                                            int row = equipRow;
                                                            player.equipItem(item);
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
                                            } else if (HudRenderer.isPointInCellOffset(15, 1, 1, 53, pointerX, pointerY) && Game.varValues[80] > 2) {
                                                MusicManager.soundEffects.play(SoundId.SELECT);
                                                Player player = Game.players[0];
                                                Equipment item = selectedItem;
                                                int row = equipRow;
                                                player.unequip(item);
                                            }
                                        }

                                        // For consumables, layer 17 uses the item, and the
                                        // returned index picks the message from useMessages. When
                                        // the stack count in attrs[2] reaches 0 the lists are
                                        // rebuilt so the empty entry disappears.
                                        if (selectedItem.getKind() == 0 && HudRenderer.isPointInCellOffset(17, 1, 1, 53, pointerX, pointerY)) {
                                            MusicManager.soundEffects.play(SoundId.SELECT);
                                            lastMessage = Player.useMessages[Game.players[0].useDrug(selectedItem)];
                                            if (selectedItem.attrs[2] == 0) {
                                                refreshEquipSlots();
                                            }
                                        }
                                    }

                                    // For an equipped item, highlightSlot maps the category to an
                                    // equipment slot: 0 to 0, 1 keeps the default 1, 2 to 4, 3 to
                                    // 3, and 4 to 2 or 5 depending on attrs[11]. Category 4 with
                                    // any other variant falls through to -1.
                                    if (selectedItem != null) {
                                        if (selectedItem.attrs[6] == 1) {
                                            Equipment item = selectedItem;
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
                                                    short variant = item.attrs[11];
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
                                // Key-driven action menu. subFocus selects the step: 0 is choosing
                                // an action, 1 is confirming an upgrade, 2 is moving the row, 3 is
                                // converting, 4 is discarding, and 5 is picking the item up.
                                case 2:
                                    if (selectedItem.getKind() != 0) {
                                        short[] data = selectedItem.attrs;
                                    }

                                    switch (subFocus) {
                                    case 0:
                                        selectedItem.getKind();
                                        // The first two key masks move menuCursor with wrap-around
                                        // over 0 to 2. For example one step back from 0 gives 2.
                                        // The third mask leaves the menu and the fourth runs the
                                        // option under the cursor.
                                        if (KeyInput.matchesKeys(1)) {
                                            if (--menuCursor == -1) {
                                                menuCursor = 2;
                                            }
                                        } else if (KeyInput.matchesKeys(2)) {
                                            if (++menuCursor == 3) {
                                                menuCursor = 0;
                                            }
                                        } else if (KeyInput.matchesKeys(131072)) {
                                            KeyInput.reset();
                                            focusMode = 1;
                                            menuCursor = -1;
                                        } else if (KeyInput.matchesKeys(327680)) {
                                            // In the consumable tab, option 0 goes to row moving,
                                            // option 1 uses the item at once and rebuilds the
                                            // lists, and option 2 goes to the discard step.
                                            if (fieldSelect == 0) {
                                                switch (menuCursor) {
                                                case 0:
                                                    subFocus = 2;
                                                    break;
                                                case 1:
                                                    lastMessage = Player.useMessages[Game.players[0].useDrug(selectedItem)];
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
                                                } else if (selectedItem.attrs[6] == 0) {
                                                    switch (menuCursor) {
                                                    case 0:
                                                        subFocus = 2;
                                                        break;
                                                    case 1:
                                                        // The equip option runs the same checkEquip result
                                                        // codes as the touch button. Here any result other
                                                        // than 1 or 2 stores the player's matching skill
                                                        // item in heldItem and sets equipBlocked.
                                                        switch (Game.players[0].checkEquip(selectedItem)) {
                                                        case 1:
                                                            levelTooLow = true;
                                                            break;
                                                        case 2:
                                                            messageShown = true;
                                                            lastMessage = "当前职业无法装备!";
                                                            break;
                                                        default:
                                                            heldItem = Game.players[0].getSkillItemFor(selectedItem);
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
                                        if (KeyInput.matchesKeys(327680)) {
                                            // For items of slot type 5, a tryUpgrade result whose
                                            // message equals upgradeMessages[1] only sets
                                            // specialUse and keeps the menu open. Every other
                                            // result shows its message, rebuilds the lists and
                                            // returns to the grid.
                                            if (selectedItem.getSlotType() == 5) {
                                                if ((lastMessage = Equipment.upgradeMessages[selectedItem.tryUpgrade()]).equals(Equipment.upgradeMessages[1])) {
                                                    specialUse = true;
                                                } else {
                                                    messageShown = true;
                                                    refreshEquipSlots();
                                                    subMode = 1;
                                                    focusMode = 1;
                                                }
                                            } else {
                                                lastMessage = Equipment.upgradeMessages[selectedItem.tryUpgrade()];
                                                messageShown = true;
                                                refreshEquipSlots();
                                                subMode = 1;
                                                focusMode = 1;
                                            }
                                        } else if (KeyInput.matchesKeys(131072)) {
                                            KeyInput.reset();
                                            subFocus = 0;
                                        }
                                        break;
                                    case 2: {
                                        int count;
                                        // The row count comes from the bag in tab 0 and from the
                                        // inventory in other tabs, adjusted by the length of the
                                        // fifth id list. Moving wraps both ways, so stepping back
                                        // from row 0 lands on count - 1.
                                        if (fieldSelect == 0) {
                                            count = Game.players[0].bag.size() - idLists[4].length;
                                        } else {
                                            count = Game.players[0].inventory.size() + idLists[4].length;
                                        }

                                        if (KeyInput.matchesKeys(4)) {
                                            if (--rowSel == -1) {
                                                count--;
                                                rowSel = count;
                                            }
                                        } else if (KeyInput.matchesKeys(8)) {
                                            if (++rowSel == count) {
                                                rowSel = 0;
                                            }
                                        } else if (KeyInput.matchesKeys(131072)) {
                                            KeyInput.reset();
                                            subFocus = 0;
                                        }
                                        break;
                                    }
                                    case 3:
                                        // Conversion runs only when bagRowCount equals the canvas
                                        // width and the confirm mask matches. bagRowCount is reset
                                        // first so a held key cannot run it twice.
                                        if (bagRowCount == Game.canvas.getWidth() && KeyInput.matchesKeys(327680)) {
                                            bagRowCount = 0;
                                            if (bagItem.getKind() != 0) {
                                                // For non-consumable results, quality attrs[12] is
                                                // parsed from the selected item's description. A
                                                // description that is not a whole number makes
                                                // Integer.parseInt throw NumberFormatException.
                                                bagItem.attrs[12] = (short) Integer.parseInt(selectedItem.getDescription());
                                            }

                                            if (bagItem.getKind() == 0) {
                                                Game.players[0].addStack(bagItem, 1);
                                            } else {
                                                if (rerollPending) {
                                                    Equipment.rollStats(bagItem, new int[]{1000, 1000, 1000});
                                                    rerollPending = false;
                                                }

                                                // A source item whose description is "6" and whose
                                                // category is not 0 marks the new equipment with
                                                // attrs[13] = 1, which the shop and bag views draw
                                                // as the highlighted variant.
                                                if (selectedItem.getDescription().equals("6") && selectedItem.getCategory() != 0) {
                                                    bagItem.attrs[13] = 1;
                                                }
                                                Game.players[0].addEquip(bagItem, false);
                                            }

                                            // One source item is removed only after the new item
                                            // has been added, and the lists are rebuilt so the
                                            // grid shows both changes.
                                            Game.players[0].removeItem(selectedItem, 1);
                                            refreshEquipSlots();
                                            subMode = 1;
                                            focusMode = 1;
                                        }
                                        break;
                                    case 4:
                                        // Discard removes one item through removeItem for
                                        // consumables or removeEquipment for equipment. When
                                        // removal fails a message explains that the item cannot be
                                        // discarded. Either way the lists are rebuilt.
                                        if (KeyInput.matchesKeys(327680)) {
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
                                        } else if (KeyInput.matchesKeys(131072)) {
                                            KeyInput.reset();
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
                            // Cell 25 of panel 13 returns to the bag grid, because
                            // refreshEquipSlots resets subView to 0.
                            if (HudRenderer.isPointInCell(13, 25, x, y)) {
                                MusicManager.soundEffects.play(SoundId.SELECT);
                                refreshEquipSlots();
                                return;
                            }

                            for (int slot = 0; slot < 6; slot++) {
                                if (HudRenderer.isPointInCell(1, slot + 11, x, y)) {
                                    MusicManager.soundEffects.play(SoundId.SELECT);
                                    subView = 1;
                                    equipRow = slot;
                                    bagCursor = -1;
                                    buildEquipFilter(equipRow);
                                    return;
                                }
                            }

                            // The equipment list has 20 cells, 2 to 21. selectedItem is cleared so
                            // paintEquipView resolves the tapped row into the item on the next
                            // frame.
                            for (int cell = 0; cell < 20; cell++) {
                                if (HudRenderer.isPointInCell(13, cell + 2, x, y)) {
                                    MusicManager.soundEffects.play(SoundId.SELECT);
                                    bagCursor = cell;
                                    selectedItem = null;
                                    return;
                                }
                            }

                            if (selectedItem != null) {
                                if (selectedItem.getKind() == 1) {
                                    if (selectedItem.attrs[6] == 0) {
                                        if (HudRenderer.isPointInCellOffset(16, 1, 1, 53, pointerX, pointerY)) {
                                            switch (Game.players[0].checkEquip(selectedItem)) {
                                                case 0: {
                                                    Player player = Game.players[0];
                                                    Equipment item = selectedItem;
                                                    int row = equipRow;
                                                    player.equipItem(item);
                                                    break;
                                                }
                                                case 1:
                                                    lastMessage = "所需等级不够!";
                                                    Game.showMessage("所需等级不够!");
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
                                    } else if (HudRenderer.isPointInCellOffset(39, 1, 1, 53, pointerX, pointerY) && Game.varValues[80] > 2) {
                                        switchState(5);
                                        trainPending = true;
                                    }
                                }
                            } else if (HudRenderer.isPointInCell(13, 25, x, y)) {
                                MusicManager.soundEffects.play(SoundId.SELECT);
                                refreshEquipSlots();
                            }
                            break;
                        default:
                            break;
                        }
                        break;
                    case 2:
                        // Skill icons are cells 18 to 24 of panel 2. Choosing one also clears
                        // lastSkillIndex so the detail panel follows the new choice.
                        for (int skill = 0; skill < 7; skill++) {
                            if (HudRenderer.isPointInCell(2, skill + 18, x, y)) {
                                MusicManager.soundEffects.play(SoundId.SELECT);
                                skillSel = (byte) skill;
                                lastSkillIndex = -1;
                                return;
                            }
                        }

                        if (skillSel != -1 && Game.players[0].skills[skillSel].getLevel() > 0) {
                            // Hotkey cells 11 to 14 take only unlocked skills. The bonus stored
                            // with the hotkey is the skill level divided by 5, so level 12 gives
                            // 2.
                            for (int slot = 0; slot < 4; slot++) {
                                if (HudRenderer.isPointInCell(2, slot + 11, x, y)) {
                                    MusicManager.soundEffects.play(SoundId.SELECT);
                                    Game.players[0].hotkeys[slot] = (short) skillSel;
                                    Game.players[0].hotkeyBonus[slot] = (short) (Game.players[0].skills[skillSel].level / 5);
                                    lastSkillIndex = skillSel;
                                    skillSel = -1;
                                    return;
                                }
                            }
                        }

                        if (skillSel != -1) {
                            if (HudRenderer.isPointInCellOffset(43, 1, 2, 34, pointerX, pointerY) && Game.players[0].skills[skillSel].getLevel() > 0) {
                                // An upgrade costs as many diamonds as the current level. For
                                // example level 5 costs 5 diamonds. Levels of 14 and above only
                                // show a message.
                                if (Game.players[0].skills[skillSel].getLevel() < 14) {
                                    if (Game.diamonds >= Game.players[0].skills[skillSel].getLevel()) {
                                        Game.diamonds -= Game.players[0].skills[skillSel].getLevel();
                                        Game.players[0].skills[skillSel].upgrade();
                                    } else {
                                        Game.showMessage("钻石不足");
                                    }
                                } else {
                                    Game.showMessage("等级已满");
                                }
                            }

                            if (HudRenderer.isPointInCellOffset(skillSel < 4 ? 42 : 46, 1, 2, 34, pointerX, pointerY) && Game.players[0].skills[skillSel].getLevel() == 0) {
                                // Unlocking a level-0 skill costs 1000 gold for the first four
                                // skills, using layer 42, and 3 diamonds for the others, using
                                // layer 46. paintSkills shows the same prices.
                                if (skillSel < 4) {
                                    if (Game.gold >= 1000) {
                                        Game.gold -= 1000;
                                        Game.players[0].skills[skillSel].upgrade();
                                    } else {
                                        Game.showMessage("金币不足");
                                    }
                                } else if (Game.diamonds >= 3) {
                                    Game.diamonds -= 3;
                                    Game.players[0].skills[skillSel].upgrade();
                                } else {
                                    Game.showMessage("钻石不足");
                                }
                            }
                        }

                        if (HudRenderer.isPointInCell(2, 28, x, y)) {
                            // The cooldown product popup opens only for an unlocked skill whose
                            // cooldown level is below 3. With no skill chosen, a prompt asks the
                            // player to choose one first.
                            if (skillSel != -1 && Game.players[0].skills[skillSel].getCooldownLevel() < 3) {
                                if (Game.players[0].skills[skillSel].getLevel() == 0) {
                                    Game.showMessage("技能未解锁");
                                } else {
                                    showProductPopup(9);
                                }
                            }

                            if (skillSel == -1) {
                                Game.showMessage("请先选择技能");
                            }
                        } else if (HudRenderer.isPointInCell(2, 31, x, y)) {
                            switchState(35);
                            returnToPrev = true;
                        } else if (HudRenderer.isPointInCell(2, 32, x, y)) {
                            switchState(35);
                            returnToPrev = true;
                        }
                        break;
                    case 3:
                        // rankMode follows the tapped title: 0 for a locked one, which offers
                        // product 8 through layer 40, and 1 for an unlocked one, which upgrades
                        // through layer 41. Halo.upgradeHalo returns the index of the message to
                        // show.
                        if (rankMode != -1) {
                            if (HudRenderer.isPointInCellOffset(40, 1, 3, 37, pointerX, pointerY) && rankMode == 0) {
                                showProductPopup(8);
                                return;
                            }

                            if (HudRenderer.isPointInCellOffset(41, 1, 3, 37, pointerX, pointerY) && rankMode == 1) {
                                int textIndex = Halo.upgradeHalo(slotIndex);
                                MusicManager.soundEffects.play(SoundId.SELECT);
                                Game.showMessage(Texts.titleTexts[textIndex]);
                                return;
                            }
                        }

                        // Title cells 27 to 31 choose slotIndex. The lock state sets rankMode, so
                        // the next frame draws the matching button layer.
                        for (int title = 0; title < 5; title++) {
                            if (HudRenderer.isPointInCell(3, title + 27, x, y)) {
                                slotIndex = title;
                                if (!Halo.haloUnlocked[slotIndex]) {
                                    rankMode = 0;
                                } else if (Halo.haloUnlocked[slotIndex]) {
                                    rankMode = 1;
                                }

                                MusicManager.soundEffects.play(SoundId.SELECT);
                                return;
                            }
                        }

                        if (HudRenderer.isPointInCell(3, 38, x, y)) {
                            switchState(35);
                            returnToPrev = true;
                        } else if (HudRenderer.isPointInCell(3, 39, x, y)) {
                            switchState(35);
                            returnToPrev = true;
                        }
                        break;
                    case 4:
                        // While the return confirmation is open it takes every touch. Yes resets
                        // the player session, releases the map buffer, world and resources, then
                        // switches to game state 2 and starts menu music, in that order.
                        if (confirmFlag) {
                            if (HudRenderer.isPointInCell(14, 2, x, y)) {
                                confirmFlag = false;
                                Game.paused = false;
                                if (Game.player != null) {
                                    Player hero = Game.player;
                                    Player.resetSession();
                                }

                                if (Game.map != null) {
                                    TileMap scene = Game.map;
                                    TileMap.releaseBuffer();
                                }

                                Game.resetWorld();
                                Game.releaseResources();
                                Game.gameRunning = false;
                                Game.setGameState((byte) 2);
                                MusicManager.playMenu();
                            } else if (HudRenderer.isPointInCell(14, 3, x, y)) {
                                confirmFlag = false;
                            }
                            return;
                        }

                        // Open help blocks all other settings cells. Only cell 1 of panel 34
                        // closes it.
                        if (helpOpen) {
                            if (HudRenderer.isPointInCell(34, 1, x, y)) {
                                helpOpen = false;
                            }
                            return;
                        }

                        if (HudRenderer.isPointInCell(4, 13, x, y)) {
                            confirmFlag = true;
                            return;
                        }

                        if (HudRenderer.isPointInCell(4, 10, x, y)) {
                            helpOpen = true;
                            return;
                        }

                        if (HudRenderer.isPointInCell(4, 11, x, y)) {
                            // enableMusic starts false and becomes true only when music is
                            // currently off, so each tap flips the setting. It also starts menu
                            // music or pauses all audio to match.
                            if (!MusicManager.musicEnabled) {
                                enableMusic = true;
                            }
                            MusicManager.musicEnabled = enableMusic;

                            if (enableMusic) {
                                MusicManager.soundEffects.play(SoundId.BUTTON);
                                MusicManager.playMenu();
                            } else {
                                MusicManager.pauseAll();
                            }
                            return;
                        }

                        if (HudRenderer.isPointInCell(4, 9, x, y)) {
                            MusicManager.soundEffects.play(SoundId.BUTTON);
                            exitTimer = 4;
                        }
                        break;
                    case 5:
                        handleForgeTouch(x, y);
                        break;
                    case 6:
                        handleQuestTouch(x, y);
                        break;
                    case 7:
                    case 8: {
                        // Shop cells: 23 closes, and 24 and 25 choose the mode. Screen 7 uses the
                        // storage modes 2 (deposit) and 3 (withdraw), screen 8 uses 0 (buy) and 1
                        // (sell). Each switch rebuilds the lists and resets page, quantity and
                        // detail.
                        if (HudRenderer.isPointInCell(7, 23, x, y)) {
                            MusicManager.soundEffects.play(SoundId.BUTTON);
                            exitTimer = 4;
                            break;
                        }

                        if (HudRenderer.isPointInCell(7, 25, x, y)) {
                            MusicManager.soundEffects.play(SoundId.SELECT);
                            shopMode = (byte) (state == 7 ? 3 : 1);
                            pageIndex = 0;
                            quantity = 1;
                            buildShopLists();
                            detailItem = null;
                            break;
                        }

                        if (HudRenderer.isPointInCell(7, 24, x, y)) {
                            MusicManager.soundEffects.play(SoundId.SELECT);
                            shopMode = (byte) (state == 7 ? 2 : 0);
                            pageIndex = 0;
                            quantity = 1;
                            buildShopLists();
                            detailItem = null;
                            break;
                        }

                        if (HudRenderer.isPointInCell(7, 56, x, y)) {
                            switchState(35);
                            returnToPrev = true;
                            break;
                        }

                        // Four item slots per page answer to cells 10 to 13 or 48 to 51. Slots
                        // beyond the items left on the page are skipped. For example 6 items on
                        // page 1 leave only slots 0 and 1 active.
                        int slot = 0;
                        while (slot < 4) {
                            if (!HudRenderer.isPointInCell(7, slot + 10, x, y) && !HudRenderer.isPointInCell(7, slot + 48, x, y)
                                    || slot >= itemLists[categoryIndex].length - pageIndex * 4) {
                                slot++;
                                continue;
                            }

                            MusicManager.soundEffects.play(SoundId.SELECT);
                            if ((selectedSlot = slot + pageIndex * 4) < itemLists[categoryIndex].length) {
                                quantity = 1;
                                // selectedSlot is the index in the whole category. Buy mode
                                // creates a fresh template from the id list, and the other modes
                                // look up the owned or stored item by its code string.
                                detailItem = shopMode == 0 ? Equipment.createItem(categoryIndex == 5 || categoryIndex == 6 ? (short) 0 : (short) itemKind, itemLists[categoryIndex][selectedSlot])
                                        : (Equipment) listTable(categoryIndex).get("" + (int) itemLists[categoryIndex][selectedSlot]);
                                return;
                            }

                            detailItem = null;
                            return;
                        }

                        // Quantity can only change for the stackable categories 5 and 6. The minus
                        // button stops at 1.
                        if (HudRenderer.isPointInCell(7, 20, x, y)) {
                            if (shopMode == 0 && (categoryIndex == 5 || categoryIndex == 6) && detailItem != null) {
                                quantity = quantity > 1 ? (short) (quantity - 1) : quantity;
                                MusicManager.soundEffects.play(SoundId.SELECT);
                            }

                            if (shopMode == 1 && (categoryIndex == 5 || categoryIndex == 6) && detailItem != null) {
                                quantity = quantity > 1 ? (short) (quantity - 1) : quantity;
                                MusicManager.soundEffects.play(SoundId.SELECT);
                            }
                            break;
                        }

                        if (HudRenderer.isPointInCell(7, 21, x, y)) {
                            if (shopMode == 0 && (categoryIndex == 5 || categoryIndex == 6)) {
                                quantity++;
                                MusicManager.soundEffects.play(SoundId.SELECT);
                            }

                            if (shopMode == 1 && (categoryIndex == 5 || categoryIndex == 6) && detailItem != null) {
                                // When selling, plus stops at the stack size in attrs[2]. With a
                                // stack of 3, a quantity of 3 stays 3. When buying there is no
                                // upper limit.
                                quantity = quantity > detailItem.attrs[2] - 1 ? quantity : (short) (quantity + 1);
                                MusicManager.soundEffects.play(SoundId.SELECT);
                            }
                            break;
                        }

                        if (HudRenderer.isPointInCell(7, 18, x, y)) {
                            if (pageIndex > 0) {
                                pageIndex--;
                                loadShopPage();
                                selectedSlot = -1;
                                detailItem = null;
                                MusicManager.soundEffects.play(SoundId.SELECT);
                            }
                            break;
                        }

                        if (HudRenderer.isPointInCell(7, 19, x, y)) {
                            if (pageIndex < pageCount - 1) {
                                pageIndex++;
                                loadShopPage();
                                selectedSlot = -1;
                                detailItem = null;
                                MusicManager.soundEffects.play(SoundId.SELECT);
                            }
                            break;
                        }

                        if (HudRenderer.isPointInCell(7, 22, x, y)) {
                            MusicManager.soundEffects.play(SoundId.SELECT);
                            // Buying compares gold with price times quantity. For example a price
                            // of 120 and quantity 3 need 360 gold. Equipment is added once per
                            // unit and replaced by a freshly created item each time, so every
                            // purchase is a separate instance. Consumables are created from
                            // attrs[1].
                            if (shopMode == 0 && detailItem != null) {
                                short price = detailItem.getPrice();
                                if (Game.gold >= quantity * price) {
                                    for (int count = 0; count < quantity; count++) {
                                        if (categoryIndex != 5 && categoryIndex != 6) {
                                            Game.players[0].addEquip(detailItem, false);
                                            detailItem = shopMode == 0
                                                    ? Equipment.createItem(categoryIndex != 5 && categoryIndex != 6 ? (short) 1 : (short) 0, itemLists[categoryIndex][selectedSlot])
                                                    : categoryIndex != 5 && categoryIndex != 6
                                                    ? (Equipment) Game.players[0].inventory.get("" + (int) itemLists[categoryIndex][selectedSlot])
                                                    : (Equipment) Game.players[0].bag.get("" + (int) itemLists[categoryIndex][selectedSlot]);
                                        } else {
                                            Equipment bought = Equipment.createItem((short) 0, detailItem.attrs[1]);
                                            Game.players[0].addItem(bought, false, null);
                                        }
                                    }

                                    Game.players[0].addGold(-price * quantity);
                                    Game.showMessage(lastMessage = new StringBuilder(String.valueOf(actionLabels[shopMode])).append("成功!").toString());
                                    dirtyFlag = 1;
                                    break;
                                }

                                lastMessage = "金钱不足!";
                                Game.showMessage("金钱不足!");
                                break;
                            }

                            // Items priced 0 cannot be sold. Otherwise each unit pays price / 10,
                            // rounded down before multiplying, so a price of 125 and quantity 3
                            // pay 12 * 3 = 36.
                            if (shopMode == 1 && detailItem != null) {
                                if (detailItem.getPrice() == 0) {
                                    lastMessage = "当前物品不可卖出！";
                                    Game.showMessage("当前物品不可卖出！");
                                    break;
                                }

                                if (detailItem.attrs[2] >= quantity) {
                                    if (categoryIndex != 5 && categoryIndex != 6) {
                                        // When equipment removal fails and the item is equipped,
                                        // the sale stops before any gold is paid.
                                        if (!Game.players[0].removeEquipment(detailItem, quantity) && detailItem.attrs[6] == 1) {
                                            lastMessage = "不能出售正在使用的装备!";
                                            Game.showMessage("不能出售正在使用的装备!");
                                            dirtyFlag = 1;
                                            break;
                                        }
                                    } else {
                                        Game.players[0].removeItem(detailItem, quantity);
                                    }

                                    Game.players[0].addGold(detailItem.getPrice() / 10 * quantity);
                                    Game.showMessage(lastMessage = new StringBuilder(String.valueOf(actionLabels[shopMode])).append("成功!").toString());
                                    quantity = 1;
                                    buildShopLists();
                                    // Once the sold stack is empty the detail panel is cleared.
                                    // Otherwise it keeps showing the reduced stack.
                                    if (detailItem.attrs[2] == 0) {
                                        detailItem = null;
                                    }
                                } else {
                                    lastMessage = "对不起,数量不足!";
                                    dirtyFlag = 1;
                                    detailItem = null;
                                    Game.showMessage(lastMessage);
                                }
                            }

                            // 仓库: 存入把背包中的一件移到仓库, 取出移回背包
                            if (shopMode > 1 && detailItem != null) {
                                // Equipment and stackable items use separate storage tables, both
                                // keyed by the item code as a string. A deposit must first remove
                                // one unit from the player.
                                boolean isEquip = categoryIndex != 5 && categoryIndex != 6;
                                Hashtable store = isEquip ? MainMenu.storedEquipment : MainMenu.storedItems;
                                String key = String.valueOf(detailItem.getCode());
                                if (shopMode == 2) {
                                    if (!(isEquip ? Game.players[0].removeEquipment(detailItem, 1) : Game.players[0].removeItem(detailItem, 1))) {
                                        Game.showMessage(lastMessage = "不能存入正在使用的装备!");
                                        break;
                                    }

                                    Equipment kept = (Equipment) store.get(key);
                                    // The first deposit of a code creates the storage entry: the
                                    // equipment object itself, or a fresh consumable of the same
                                    // id. The entry's count in attrs[2] then goes up by one.
                                    if (kept == null) {
                                        store.put(key, kept = isEquip ? detailItem : Equipment.createItem((short) 0, detailItem.attrs[1]));
                                    }
                                    kept.attrs[2]++;
                                } else if (isEquip) {
                                    store.remove(key);
                                    Game.players[0].addEquip(detailItem, false);
                                } else {
                                    Game.players[0].addStack(Equipment.createItem((short) 0, detailItem.attrs[1]), 1);
                                    if (--detailItem.attrs[2] <= 0) {
                                        store.remove(key);
                                    }
                                }

                                Game.showMessage(lastMessage = actionLabels[shopMode] + "成功!");
                                buildShopLists();
                                detailItem = null;
                            }
                        }

                        // Category tabs are cells 3 upward on panel 8: six in buy mode and seven
                        // in the other modes, where the seventh covers category-4 bag items.
                        int categoryCount = shopMode == 0 ? 6 : 7;
                        for (int category = 0; category < categoryCount; category++) {
                            if (HudRenderer.isPointInCell(8, category + 3, x, y)) {
                                MusicManager.soundEffects.play(SoundId.SELECT);
                                categoryIndex = category;
                                selectedSlot = 0;
                                pageIndex = 0;
                                loadShopPage();
                                quantity = 1;
                                // An empty category clears the selection. Otherwise the first
                                // entry is selected and its details are loaded.
                                if (shopMode == 0 && itemLists[categoryIndex].length == 0) {
                                    detailItem = null;
                                    selectedSlot = -1;
                                    break;
                                }

                                if (shopMode != 0 && itemLists[categoryIndex].length == 0) {
                                    detailItem = null;
                                    selectedSlot = -1;
                                    break;
                                }

                                detailItem = shopMode == 0 ? Equipment.createItem(categoryIndex != 5 && categoryIndex != 6 ? (short) 1 : (short) 0, itemLists[categoryIndex][selectedSlot])
                                        : (Equipment) listTable(categoryIndex).get("" + (int) itemLists[categoryIndex][selectedSlot]);
                            }
                        }
                        break;
                    }
                    case 9:
                        handleDungeonTouch(x, y);
                        break;
                    case 10:
                        // On this screen, cell 3 with modeFlag 0 grants 1000 gold plus three of a
                        // consumable whose id comes from GameUtils.randomRange(0, 5), then closes.
                        // With modeFlag 1 it opens product popup 11 instead.
                        if (HudRenderer.isPointInCell(44, 6, x, y)) {
                            MusicManager.soundEffects.play(SoundId.BUTTON);
                            exitTimer = 4;
                        } else if (HudRenderer.isPointInCell(44, 3, x, y) && modeFlag == 0) {
                            Game.gold += 1000;
                            Equipment gift = Equipment.createItem((short) 0, (short) GameUtils.randomRange(0, 5));
                            Game.players[0].addStack(gift, 3);
                            exitTimer = 4;
                        } else if (HudRenderer.isPointInCell(44, 3, x, y) && modeFlag == 1) {
                            showProductPopup(11);
                        }
                        break;
                    case 11:
                        handleSaveTouch(x, y);
                        break;
                    case 12:
                        if (HudRenderer.isPointInCell(12, 2, x, y)) {
                            switchState(8);
                        } else if (HudRenderer.isPointInCell(12, 3, x, y)) {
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
                        if (HudRenderer.isPointInCell(45, 5, x, y)) {
                            MusicManager.soundEffects.play(SoundId.SELECT);
                            exitTimer = 4;
                        } else if (HudRenderer.isPointInCell(45, 4, x, y)) {
                            ShopManager.requestPurchase(12);
                        }
                        break;
                    case 97:
                        // Leaving the dungeon keeps the current HP and MP as the saved values
                        // before returning to the current map.
                        if (HudRenderer.isPointInCell(14, 2, x, y)) {
                            Game.savedHp = Game.player.range[4];
                            Game.savedMp = Game.player.range[2];
                            Game.exitToMap(Game.currentMap);
                        } else if (HudRenderer.isPointInCell(14, 3, x, y)) {
                            MusicManager.soundEffects.play(SoundId.SELECT);
                            exitTimer = 4;
                        }
                        break;
                    case 98:
                        if (HudRenderer.isPointInCell(38, 2, x, y)) {
                            MusicManager.soundEffects.play(SoundId.SELECT);
                            ShopManager.requestPurchase(4);
                        }

                        if (HudRenderer.isPointInCell(38, 3, x, y)) {
                            MusicManager.soundEffects.play(SoundId.SELECT);
                            exitTimer = 4;
                            Game.offerDeclined = true;
                        }
                        break;
                    case 99:
                        // reviveConfirm is the second stage, offering the mall when gold ran
                        // short. Yes goes to game state 17 and the mall screen, and either cell
                        // closes it.
                        if (reviveConfirm) {
                            if (HudRenderer.isPointInCell(14, 2, x, y)) {
                                Game.setGameState((byte) 17);
                                switchState(35);
                                reviveConfirm = false;
                            }

                            if (HudRenderer.isPointInCell(14, 3, x, y)) {
                                reviveConfirm = false;
                            }
                        } else {
                            if (HudRenderer.isPointInCell(14, 2, x, y)) {
                                // Reviving costs 1000 gold: both player flags are cleared, HP and
                                // MP are refilled to their maximums range[5] and range[3], the
                                // player state becomes 15 with a lock timer of 60, and play
                                // resumes in game state 4.
                                if (Game.gold >= 1000) {
                                    Game.gold -= 1000;
                                    KeyInput.reset();
                                    Game.player.clearFlag(16384);
                                    Game.player.clearFlag(8192);
                                    Game.player.range[4] = Game.player.range[5];
                                    Game.player.range[2] = Game.player.range[3];
                                    Game.player.setState((short) 15);
                                    Game.player.lockTimer = 60;
                                    Game.setGameState((byte) 4);
                                    Game.showMessage("复活啦");
                                } else {
                                    reviveConfirm = true;
                                }
                            }

                            if (HudRenderer.isPointInCell(14, 3, x, y)) {
                                KeyInput.reset();
                                Game.player.clearFlag(16384);
                                Game.player.clearFlag(8192);
                                // Declining revival reloads the current map, with full HP and MP
                                // when shop item 6 is owned and half otherwise. For example a
                                // maximum HP of 300 returns with 150.
                                if (ShopManager.owned[6]) {
                                    Game.savedHp = Game.player.range[5];
                                    Game.savedMp = Game.player.range[3];
                                } else {
                                    Game.savedHp = (short) (Game.player.range[5] / 2);
                                    Game.savedMp = (short) (Game.player.range[3] / 2);
                                }

                                Game.loadMap(Game.currentMap, 146, 293, 1, false);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        } else {
            // Either answer closes both lack-of-currency dialogs. Only the confirm opens the mall.
            if (HudRenderer.isPointInCell(14, 2, x, y)) {
                diamondLacking = false;
                goldLacking = false;
                switchState(35);
            }

            if (HudRenderer.isPointInCell(14, 3, x, y)) {
                diamondLacking = false;
                goldLacking = false;
            }
        }
    }

    /**
     * Runs the exit cleanup for the current screen without changing state. A caller leaving the
     * menu by another route uses it.
     */
    public static void leaveCurrentState() {
        onLeaveState(state);
    }

    /**
     * prevState is recorded while the old screen's cleanup runs, and only then does state change.
     * The switch prepares the fields that the new screen's paint and touch branches read.
     */
    public static void switchState(int newState) {
        onLeaveState(prevState = state);
        state = newState;
        switch (newState) {
            case 0: {
                focusedIndex = -1;
                statValues = new int[4];
                maxStats = new int[4];
                // Training caps grow with level range[0]. At level 10 they are 1600, 800, 170 and
                // 200.
                maxStats[0] = Game.player.range[0] * 100 + 600;
                maxStats[1] = Game.player.range[0] * 50 + 300;
                maxStats[2] = Game.player.range[0] * 10 + 70;
                maxStats[3] = Game.player.range[0] * 10 + 100;
                costs = new int[2];
                short level = Game.player.range[0];
                // Reroll price tiers come in steps of ten levels: up to 10 is tier 0, 11 to 20 is
                // tier 1, and so on, with everything above 70 in tier 7. For example level 35 uses
                // GameTables.priceTable[3].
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
                    costTier = 7;
                }

                costs[0] = GameTables.priceTable[costTier];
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
            case 7:
            case 8:
                selectedSlot = -1;
                categoryIndex = 0;
                shopMode = (byte) (newState == 7 ? 2 : 0);
                buildShopLists();
                break;
            case 9:
                // The passed image is cached across visits, while the three star images are
                // reloaded each time this screen opens.
                if (passedImage == null) {
                    passedImage = GameUtils.loadImage("passed");
                }

                starImage1 = GameUtils.loadImage("xing1");
                starImage2 = GameUtils.loadImage("xing2");
                starImage3 = GameUtils.loadImage("xing3");
                // A fresh dungeon screen has no dungeon and no difficulty chosen, so the enter
                // button only shows prompts until both are picked.
                dungeonDifficulty = -1;
                starLevel = 0;
                selectedRow = -1;
                maxDifficulty = 0;
                break;
            case 10:
                // modeFlag becomes 1 only when the shop is activated and GameUtils.randomRange(1,
                // 10) returns 8 or more.
                if (ShopManager.activated && GameUtils.randomRange(1, 10) >= 8) {
                    modeFlag = 1;
                } else {
                    modeFlag = 0;
                }
                break;
            case 24:
                skillSel = -1;
                lastBagIndex = -1;
                // With perPage at 4 this gives 7 / 4 = 1, so the page can move from 0 to 1 and no
                // further.
                maxPage = (byte) (7 / perPage);
                page = 0;
                break;
            case 35:
                // The mall always opens on its first tab with no row chosen and no pending
                // purchase.
                subTab = 0;
                subRow = -1;
                buyPending = false;
                pendingBuyName = null;
                break;
            default:
                break;
        }
    }

    /**
     * An open popup takes the touch first. Without a pending purchase, cells 3 to 5 pick the tab
     * and each tab has its own product cells and back button. With a pending purchase only the
     * confirmation cells respond.
     */
    private static void handleMallTouch(int x, int y) {
        if (popupShown) {
            handlePopupTouch(x, y);
        } else {
            if (!buyPending) {
                for (int tab = 0; tab < 3; tab++) {
                    if (HudRenderer.isPointInCell(35, tab + 3, x, y)) {
                        MusicManager.soundEffects.play(SoundId.SELECT);
                        subTab = (byte) tab;
                        subRow = -1;
                        return;
                    }
                }

                switch (subTab) {
                    case 0:
                        if (HudRenderer.isPointInCell(35, 6, x, y)) {
                            showProductPopup(2);
                            return;
                        }

                        if (HudRenderer.isPointInCell(35, 7, x, y)) {
                            showProductPopup(3);
                            return;
                        }

                        if (HudRenderer.isPointInCell(35, 9, x, y)) {
                            showProductPopup(4);
                            return;
                        }

                        if (HudRenderer.isPointInCell(35, 8, x, y)) {
                            // The level product is offered only below level 100. At 100 a message
                            // reports that the level is at its maximum.
                            if (Game.players[0].range[0] < 100) {
                                showProductPopup(5);
                            } else {
                                Game.showMessage("等级已满");
                            }
                            return;
                        }

                        if (HudRenderer.isPointInCell(35, 18, x, y)) {
                            // Product 0 can only be bought once. ShopManager.purchased[0] blocks a
                            // second purchase.
                            if (!ShopManager.purchased[0]) {
                                showProductPopup(0);
                            } else {
                                Game.showMessage("已购买，不可重复购买");
                            }
                            return;
                        }

                        if (HudRenderer.isPointInCell(35, 10, x, y)) {
                            // Back returns to the screen that opened the mall when returnToPrev is
                            // set. Otherwise it closes the menu through exitTimer.
                            MusicManager.soundEffects.play(SoundId.SELECT);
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
                            if (HudRenderer.isPointInCell(36, row + 6, x, y)) {
                                MusicManager.soundEffects.play(SoundId.SELECT);
                                subRow = (byte) row;
                                // Items already owned only show a message. Unowned ones open the
                                // confirmation dialog, and subRow records which one.
                                if (!ShopManager.owned[row]) {
                                    buyPending = true;
                                } else {
                                    Game.showMessage("已经购买");
                                }
                                return;
                            }
                        }

                        if (HudRenderer.isPointInCell(36, 14, x, y)) {
                            MusicManager.soundEffects.play(SoundId.SELECT);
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
                            if (HudRenderer.isPointInCell(37, row + 6, x, y)) {
                                MusicManager.soundEffects.play(SoundId.SELECT);
                                subRow = (byte) row;
                                // Reward rows pass straight to ShopManager.claimSpendReward.
                                // Eligibility is checked there, not here.
                                ShopManager.claimSpendReward(row);
                                return;
                            }
                        }

                        if (HudRenderer.isPointInCell(37, 14, x, y)) {
                            MusicManager.soundEffects.play(SoundId.SELECT);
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

            if (HudRenderer.isPointInCell(14, 2, x, y)) {
                MusicManager.soundEffects.play(SoundId.SELECT);
                buyPending = false;
                if (subTab == 0) {
                    // Confirming on tab 0 requests a money purchase for subRow, and on tab 1 a gem
                    // purchase. Other tabs only close the dialog.
                    ShopManager.requestPurchase(subRow);
                } else if (subTab == 1) {
                    ShopManager.buyWithGems(subRow);
                }
            }

            if (HudRenderer.isPointInCell(14, 3, x, y)) {
                MusicManager.soundEffects.play(SoundId.SELECT);
                buyPending = false;
            }
        }
    }

    /**
     * Draws the product popup on panel 38 while one is shown. paint does not call it.
     */
    public static void paintPopup(Graphics graphics) {
        if (popupShown) {
            drawPanel(graphics, 38);
            AnimationRenderer.drawTextByMode(graphics, popupText, 38, 4, 20, 62203, -1);
        }
    }

    private static void drawDiamonds(Graphics graphics, int panel, int id) {
        HudRenderer.drawDigitsAt(graphics, new StringBuilder(String.valueOf(Game.diamonds)).toString(), panel, id, 6);
    }

    public static void update() {
        int current = state;
    }

    /**
     * filterMode is also written by handleDungeonTouch, which stores the current chapter there on
     * entering a dungeon.
     */
    public static void setFilterMode(int mode) {
        filterMode = mode;
    }

    /**
     * Cell 14 closes. Cell 11 enters only when both a dungeon row and a difficulty are chosen; it
     * saves HP and MP, reads the dungeon type and map id from columns 1 and 0 of dungeonInfo, and
     * opens screen 45. Otherwise taps pick a row or a difficulty.
     */
    private static void handleDungeonTouch(int x, int y) {
        if (HudRenderer.isPointInCell(9, 14, x, y)) {
            exitTimer = 4;
        } else {
            if (HudRenderer.isPointInCell(9, 11, x, y)) {
                if (dungeonDifficulty != -1 && selectedRow != -1) {
                    filterMode = Game.chapter;
                    Game.savedHp = Game.player.range[4];
                    Game.savedMp = Game.player.range[2];
                    Game.dungeonType = Integer.parseInt(Game.dungeonInfo[selectedRow][1]);
                    Game.loadMap(Integer.parseInt(Game.dungeonInfo[selectedRow][0]), 146, 293, 1, true);
                    Game.setGameState((byte) 17);
                    switchState(45); // 杀神附体
                    return;
                }

                if (selectedRow == -1) {
                    Game.showMessage("请选择一个副本");
                } else if (dungeonDifficulty == -1) {
                    Game.showMessage("请选择难度");
                }
            }

            // Rows are tested until the first locked one, with at most 15. Three stars are treated
            // as two for the difficulty count. A dungeon with no stars gets difficulty 0 at once,
            // and one with stars waits for a choice.
            for (int row = 0; row < 15 && row < Game.dungeonInfo.length && Game.dungeonUnlocked[Game.chapter][row]; row++) {
                if (HudRenderer.isPointInCell(9, row + 19, x, y)) {
                    selectedRow = row;
                    maxDifficulty = Game.dungeonStars[Game.chapter][selectedRow];
                    if (maxDifficulty == 3) {
                        maxDifficulty = 2;
                    }

                    if (maxDifficulty > 0) {
                        dungeonDifficulty = -1;
                    } else {
                        dungeonDifficulty = 0;
                    }

                    return;
                }
            }

            // The difficulty buttons sit on layer maxDifficulty + 29, in cells 1 to maxDifficulty
            // + 1. With one star, difficulties 0 and 1 can be picked.
            for (int level = 0; level < maxDifficulty + 1; level++) {
                if (HudRenderer.isPointInCellOffset(maxDifficulty + 29, level + 1, 9, 18, pointerX, pointerY)) {
                    dungeonDifficulty = level;
                    return;
                }
            }
        }
    }

    /**
     * Draws the active mall tab with its panel, highlights and spend counters, then the
     * currencies.
     */
    private static void paintMall(Graphics graphics) {
        int row = 0;
        GameUtils.fillRect(graphics, 0, 0, 640, 384, 1862270976);
        switch (subTab) {
            case 0: {
                drawPanel(graphics, 35);
                AnimationRenderer.drawHighlight(graphics, 35, 3);
                if (subRow != -1) {
                    AnimationRenderer.drawHighlight(graphics, 35, subRow + 6);
                }

                // Distance to the next multiple of ten: if 23 has been spent, toNext is 7, the
                // target shown is 30 and the tier is 3. If 30 has been spent, toNext is 10, the
                // target is 40 and the tier is 4.
                int toNext = 10 - ShopManager.totalSpent % 10;
                int tier = (ShopManager.totalSpent + toNext) / 10;
                HudRenderer.drawDigitsAt(graphics, new StringBuilder(String.valueOf(ShopManager.totalSpent)).toString(), 35, 15, 6);
                HudRenderer.drawDigitsAt(graphics, new StringBuilder(String.valueOf(toNext + ShopManager.totalSpent)).toString(), 35, 16, 6);
                HudRenderer.drawDigitsAt(graphics, new StringBuilder(String.valueOf(tier)).toString(), 35, 17, 6);
                if (buyPending) {
                    drawPanel(graphics, 14);
                    AnimationRenderer.drawTextByMode(graphics, ShopManager.packDescriptions[0][subRow], 14, 4, 20, 62203, -1);
                }
                break;
            }
            case 1:
                drawPanel(graphics, 36);
                AnimationRenderer.drawHighlight(graphics, 35, 4);
                if (subRow != -1) {
                    AnimationRenderer.drawHighlight(graphics, 36, subRow + 6);
                }

                // Owned gem items are marked in cells 15 to 22 of panel 36.
                for (; row < 8; row++) {
                    if (ShopManager.owned[row]) {
                        AnimationRenderer.drawHighlight(graphics, 36, row + 15);
                    }
                }

                if (buyPending) {
                    drawPanel(graphics, 14);
                    AnimationRenderer.drawTextByMode(graphics, ShopManager.packDescriptions[1][subRow], 14, 4, 20, 62203, -1);
                }
                break;
            case 2: {
                drawPanel(graphics, 37);
                AnimationRenderer.drawHighlight(graphics, 37, 5);
                if (subRow != -1) {
                    AnimationRenderer.drawHighlight(graphics, 37, subRow + 6);
                }

                int toNext = 10 - ShopManager.totalSpent % 10;
                int tier = (ShopManager.totalSpent + toNext) / 10;
                HudRenderer.drawDigitsAt(graphics, new StringBuilder(String.valueOf(ShopManager.totalSpent)).toString(), 35, 15, 6);
                HudRenderer.drawDigitsAt(graphics, new StringBuilder(String.valueOf(toNext + ShopManager.totalSpent)).toString(), 35, 16, 6);
                HudRenderer.drawDigitsAt(graphics, new StringBuilder(String.valueOf(tier)).toString(), 35, 17, 6);

                // A claimed reward is marked in cell 17 + row. An unclaimed one whose threshold is
                // not yet reached is marked in cell 25 + row instead.
                for (; row < 8; row++) {
                    if (ShopManager.claimedRewards[row]) {
                        AnimationRenderer.drawHighlight(graphics, 37, row + 17);
                    } else if (ShopManager.totalSpent < ShopManager.spendThresholds[row]) {
                        AnimationRenderer.drawHighlight(graphics, 37, row + 25);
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

    /**
     * Cleanup per screen: the training screen drops its focused slot, the role screen resets its
     * bag submenu state, and screen 10 turns off auto battle.
     */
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
                Game.autoBattle = false;
                break;
            default:
                break;
        }
    }

    /**
     * Cell 5 closes. Options 0 to 2 cost upgradeCosts: 0 saves only, 1 refills HP and MP then
     * saves, and 2 also adds 10 stamina. With 120 gold, option 1 costs 100 and leaves 20.
     */
    private static void handleSaveTouch(int x, int y) {
        if (HudRenderer.isPointInCell(11, 5, x, y)) {
            MusicManager.soundEffects.play(SoundId.BUTTON);
            exitTimer = 4;
        } else {
            for (int option = 0; option < 3; option++) {
                if (HudRenderer.isPointInCell(11, option + 2, x, y)) {
                    boolean affordable = Game.gold - upgradeCosts[option] >= 0;
                    if (affordable) {
                        MusicManager.soundEffects.play(SoundId.SAVE);
                        Game.gold -= upgradeCosts[option];
                        switch (option) {
                            case 0:
                                Game.saveGame();
                                break;
                            case 1:
                                Game.players[0].range[2] = Game.players[0].range[3];
                                Game.players[0].range[4] = Game.players[0].range[5];
                                Game.players[0].clampRange();
                                Game.saveGame();
                                break;
                            case 2:
                                Game.players[0].range[2] = Game.players[0].range[3];
                                Game.players[0].range[4] = Game.players[0].range[5];
                                Game.players[0].clampRange();
                                Game.player.addStamina(10);
                                Game.saveGame();
                                break;
                            default:
                                break;
                        }

                        Game.showMessage("成功存档");
                        MusicManager.soundEffects.play(SoundId.BUTTON);
                        exitTimer = 4;
                    } else {
                        Game.showMessage("金钱不足,请到商城购买金钱！");
                    }
                }
            }
        }
    }

    /**
     * Lists dungeons until the first locked row. Each shows a type icon, its name, a passed mark
     * at three stars and up to three stars. The difficulty layer is drawn only once a row is
     * chosen.
     */
    private static void paintDungeonSelect(Graphics graphics) {
        Game.drawBackground(graphics);
        GameUtils.fillRect(graphics, 0, 0, 640, 384, 1862270976);
        drawPanel(graphics, 9);

        for (int row = 0; row < Game.dungeonInfo.length && Game.dungeonUnlocked[Game.chapter][row]; row++) {
            int type = Integer.parseInt(Game.dungeonInfo[row][1]);
            short[] rect = AnimationRenderer.getFrameRect(9, row + 19);
            int centerX = rect[0] + rect[2] / 2 - AnimationRenderer.originX;
            int centerY = rect[1] + rect[3] / 2 - AnimationRenderer.originY;
            if (type == 0) {
                // MIDP anchor 3 is HCENTER|VCENTER, so each icon is centered on its cell.
                graphics.drawImage(Game.dungeonIconNormal, centerX, centerY, 3);
            } else {
                graphics.drawImage(Game.dungeonIconSpecial, centerX, centerY, 3);
            }

            short[] nameRect = AnimationRenderer.getFrameRect(9, row + 19);
            AnimationRenderer.drawCenteredOutlined(graphics, Game.dungeonInfo[row][2], nameRect);
            // The passed mark is placed 43 pixels left and 32 up from the cell center, with anchor
            // 0, which MIDP treats as TOP|LEFT.
            if (Game.dungeonStars[Game.chapter][row] == 3) {
                Image passed = passedImage;
                centerX -= 43;
                centerY -= 32;
                graphics.drawImage(passed, centerX, centerY, 0);
            }

            int starX = rect[0] - AnimationRenderer.originX;
            short top = rect[1];
            int starY = rect[3] + top - AnimationRenderer.originY;
            // Stars are drawn with anchor 36, BOTTOM|LEFT, from the cell's bottom-left corner and
            // 26 pixels apart, so three stars end at an offset of 52.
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
            FrameManager.paintLayer(graphics, maxDifficulty + 29, 9, 18);
            AnimationRenderer.drawHighlight(graphics, 9, selectedRow + 19);
        }

        if (dungeonDifficulty != -1) {
            AnimationRenderer.drawHighlightIn(graphics, maxDifficulty + 29, dungeonDifficulty + 1, 9, 18);
        }

        // Pressed feedback: ids below 19 are plain cells, while ids from 19 are dungeon rows and
        // are highlighted only when that row is unlocked.
        if (pointerDown) {
            for (int id = 1; id < Game.dungeonInfo.length + 19; id++) {
                if (id < 19 && HudRenderer.isPointInCell(9, id, pointerX, pointerY)) {
                    AnimationRenderer.drawHighlight(graphics, 9, id);
                }

                if (id >= 19 && Game.dungeonUnlocked[Game.chapter][id - 19] && HudRenderer.isPointInCell(9, id, pointerX, pointerY)) {
                    AnimationRenderer.drawHighlight(graphics, 9, id);
                }
            }

            for (int level = 1; level <= maxDifficulty + 1; level++) {
                if (HudRenderer.isPointInCellOffset(maxDifficulty + 29, level, 9, 18, pointerX, pointerY)) {
                    AnimationRenderer.drawHighlightIn(graphics, maxDifficulty + 29, level, 9, 18);
                }
            }
        }

        AnimationRenderer.getFrameRect(9, 15);
        int offsetX = AnimationRenderer.originX;
        int offsetY = AnimationRenderer.originY;
    }

    public static int getFilterMode() {
        return filterMode;
    }

    /**
     * Maps equipment slots 0 to 5 to equip ids 22 to 27 and looks the id up in the inventory by
     * its string form. The result is null when that slot holds no item.
     */
    private static Equipment getEquippedItem(int slot) {
        return (Equipment) Game.players[0].inventory.get(String.valueOf(Game.players[0].getEquipId(slot + 22)));
    }

    /**
     * Cell 16 closes, and cells 9 and 10 change page inside 0 to maxPage. Row cells 5 upward
     * select a skill and cells 17 upward upgrade it at once. The index is row + page * perPage, so
     * page 1, row 2 is skill 6, and the loop stops before index 7.
     */
    private static void handleSkillListTouch(int x, int y) {
        if (HudRenderer.isPointInCell(24, 16, x, y) && !helpOpen) {
            MusicManager.soundEffects.play(SoundId.BUTTON);
            exitTimer = 4;
        } else if (HudRenderer.isPointInCell(24, 9, x, y)) {
            MusicManager.soundEffects.play(SoundId.BUTTON);
            if (page > 0) {
                page--;
                skillSel = -1;
            }
        } else if (HudRenderer.isPointInCell(24, 10, x, y)) {
            if (page < maxPage) {
                page++;
                skillSel = -1;
            }
        } else {
            for (int row = 0; row < perPage && row + page * perPage < 7; row++) {
                if (HudRenderer.isPointInCell(24, row + 5, x, y)) {
                    skillSel = (byte) ((byte) row + page * perPage);
                    return;
                }

                if (HudRenderer.isPointInCell(24, row + 17, x, y)) {
                    skillSel = (byte) ((byte) row + page * perPage);
                    Game.players[0].skills[row + page * perPage].upgrade();
                    Game.showMessage(Skill.skillMessages[0]);
                    return;
                }
            }
        }
    }

    /**
     * Draws the three save options with their text lines and the player's gold shown as an image
     * number near the center of cell 14.
     */
    private static void paintSave(Graphics graphics) {
        Game.drawBackground(graphics);
        GameUtils.fillRect(graphics, 0, 0, 640, 384, 1862270976);
        drawPanel(graphics, 11);
        if (pointerDown) {
            for (int id = 1; id <= 14; id++) {
                if (HudRenderer.isPointInCell(11, id, pointerX, pointerY)) {
                    AnimationRenderer.drawHighlight(graphics, 11, id);
                }
            }
        }

        // Text groups follow each other from cell 6. If group 0 has 3 lines and group 1 has 2,
        // group 1 uses cells 9 and 10 and group 2 starts at cell 11.
        for (int group = 0; group < Texts.saveLines.length; group++) {
            for (int line = 0; line < Texts.saveLines[group].length; line++) {
                if (group == 1) {
                    AnimationRenderer.drawTextByMode(graphics, Texts.saveLines[group][line], 11, Texts.saveLines[0].length + 6 + line, 20, 62203, 0);
                } else if (group == 2) {
                    AnimationRenderer.drawTextByMode(graphics, Texts.saveLines[group][line], 11, Texts.saveLines[0].length + Texts.saveLines[1].length + 6 + line, 20, 62203, 0);
                } else {
                    AnimationRenderer.drawTextByMode(graphics, Texts.saveLines[group][line], 11, line + 6, 20, 62203, 0);
                }
            }
        }

        short[] rect = AnimationRenderer.getFrameRect(11, 14);
        int centerX = rect[0] + rect[2] / 2 - AnimationRenderer.originX;
        short top = rect[1];
        int centerY = rect[3] / 2 + top - AnimationRenderer.originY;
        HudRenderer.drawImageNumber(graphics, Game.digitsImage, Game.gold, centerX - 45, centerY - 13);
    }

    // Groups the shop or bag contents into the seven shop categories.
    private static void buildShopLists() {
        // The lists are rebuilt from scratch, so any earlier selection would point into stale
        // arrays and is cleared.
        selectedSlot = -1;
        itemLists = new short[7][];
        lastSelected = shopMode;

        // Withdraw mode 3 is handled with modes 1 and 2. listTable then points at the storage
        // tables instead of the player's, so the same grouping lists stored items.
        switch (shopMode == 3 ? 2 : shopMode) {
            case 0: {
                selectedSlot = -1;
                categoryIndex = 0;
                // priceBase is ten times the first menu value of the current level index,
                // truncated to a short.
                priceBase = (short) ((priceBase = DataLoader.menuValues[levelIndex][0]) * 10);
                // Each group array is as long as the whole source list, so any split fits. The
                // group comes from column 3 of cardStats and must lie in 0 to 4.
                int[] dims = {5, DataLoader.slotCardIds[levelIndex].length};
                short[][] grouped = (short[][]) Array.newInstance(short.class, dims);
                short[] counts = new short[5];

                for (int k = 0; k < grouped[0].length; k++) {
                    short id = DataLoader.slotCardIds[levelIndex][k];
                    short group = DataLoader.cardStats[id][3];
                    grouped[group][counts[group]++] = id;
                }

                // Each group is copied into an array of exactly its count, so list lengths equal
                // item counts for paging.
                for (int k = 0; k < 5; k++) {
                    itemLists[k] = new short[counts[k]];
                    System.arraycopy(grouped[k], 0, itemLists[k], 0, counts[k]);
                }

                // Shop box items are split by category: category 0 goes to list 5 and category 2
                // to list 6. Other categories are left out.
                int[] itemDims = {2, DataLoader.slotBoxIds[levelIndex].length};
                short[][] itemGroups = (short[][]) Array.newInstance(short.class, itemDims);
                short[] itemCounts = new short[2];

                for (int k = 0; k < itemGroups[0].length; k++) {
                    short id = DataLoader.slotBoxIds[levelIndex][k];
                    Equipment item = Equipment.createItem((short) 0, id);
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
                // For owned or stored equipment the code is listed, not the template id. The same
                // code is the key used later to look the item up in listTable.
                int[] dims = {5, listTable(0).size()};
                short[][] grouped = (short[][]) Array.newInstance(short.class, dims);
                short[] counts = new short[5];
                Enumeration equipment = listTable(0).elements();

                while (equipment.hasMoreElements()) {
                    Equipment item = (Equipment) equipment.nextElement();
                    short group = DataLoader.cardStats[item.getId()][3];
                    grouped[group][counts[group]++] = item.getCode();
                }

                for (int k = 0; k < 5; k++) {
                    itemLists[k] = new short[counts[k]];
                    System.arraycopy(grouped[k], 0, itemLists[k], 0, counts[k]);
                }

                int[] itemDims = {2, listTable(5).size()};
                short[][] itemGroups = (short[][]) Array.newInstance(short.class, itemDims);
                short[] itemCounts = new short[2];
                Enumeration items = listTable(5).elements();

                // Owned stackables go to list 5 when in category 0 and to list 6 when in category
                // 4.
                while (items.hasMoreElements()) {
                    Equipment item = (Equipment) items.nextElement();
                    if (item.getCategory() == 0) {
                        itemGroups[0][itemCounts[0]++] = item.getCode();
                    }

                    if (item.getCategory() == 4) {
                        itemGroups[1][itemCounts[1]++] = item.getCode();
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
                itemLists[0] = new short[MainMenu.storedItems.size()];
                Enumeration stored = MainMenu.storedItems.elements();
                int count = 0;

                while (stored.hasMoreElements()) {
                    Equipment item = (Equipment) stored.nextElement();
                    if (item.getCategory() == 0) {
                        itemLists[0][count] = item.getCode();
                        count++;
                    }
                }

                int[] dims = {5, MainMenu.storedEquipment.size()};
                short[][] grouped = (short[][]) Array.newInstance(short.class, dims);
                short[] counts = new short[5];
                Enumeration storedEquipment = MainMenu.storedEquipment.elements();

                while (storedEquipment.hasMoreElements()) {
                    Equipment item = (Equipment) storedEquipment.nextElement();
                    short group = DataLoader.cardStats[item.getId()][3];
                    grouped[group][counts[group]++] = item.getCode();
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
        // The result lands in idLists[0] and itemLists shrinks to one entry. Inventory keys must
        // be decimal numbers because each one is parsed.
        itemLists = new short[1][];
        Enumeration keys = Game.players[0].inventory.keys();
        int[] ids = new int[Game.players[0].inventory.size()];
        int count = 0;

        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            Equipment item = (Equipment) Game.players[0].inventory.get(key);
            if (category == 5) {
                if (item.getId() != 25 && item.getId() != 26 && item.getId() != 27 && item.getId() != 28 && item.getId() != 29) {
                    continue;
                }
                int next = count + 1;
                ids[count] = Integer.parseInt(key);
                count = next;
                continue;
            }

            if (item.getCategory() == category && item.getId() != 25 && item.getId() != 26 && item.getId() != 27 && item.getId() != 28 && item.getId() != 29) {
                ids[count] = Integer.parseInt(key);
                count++;
            }
        }

        idLists[0] = new int[count];
        System.arraycopy(ids, 0, idLists[0], 0, count);
    }

    private static void handleQuestTouch(int x, int y) {
        // Cell 10 closes, row cells 3 to 7 move the cursor, and cells 9 and 8 turn the page
        // forward or back within the page count. A page change leaves the cursor at -1, so no
        // details show until a row is tapped.
        if (HudRenderer.isPointInCell(6, 10, x, y) && !helpOpen) {
            MusicManager.soundEffects.play(SoundId.BUTTON);
            exitTimer = 4;
        } else {
            for (int row = 0; row < 5; row++) {
                if (HudRenderer.isPointInCell(6, row + 3, x, y)) {
                    listCursor = row;
                    MusicManager.soundEffects.play(SoundId.SELECT);
                    return;
                }
            }

            if (HudRenderer.isPointInCell(6, 9, x, y)) {
                if (listPage < listPageCount - 1) {
                    listPage++;
                    listCursor = 0;
                    listCursor = -1;
                    MusicManager.soundEffects.play(SoundId.SELECT);
                }
            } else if (HudRenderer.isPointInCell(6, 8, x, y) && listPage > 0) {
                listPage--;
                listCursor = 2;
                listCursor = -1;
                MusicManager.soundEffects.play(SoundId.SELECT);
            }
        }
    }

    /**
     * Shows one page of the seven skills with requirement and cost text. The page range is page *
     * perPage up to the next page or 7, so page 1 shows skills 4 to 6.
     */
    private static void paintSkillList(Graphics graphics) {
        Game.drawBackground(graphics);
        GameUtils.fillRect(graphics, 0, 0, 640, 384, 1862270976);
        drawPanel(graphics, 24);
        drawGold(graphics, 24, 38);

        for (int skill = page * perPage; skill < 7 && skill < (page + 1) * perPage; skill++) {
            AnimationRenderer.drawAnimationWithOffset(graphics, 24, 3, 24, skill % 4 + 21, -6);
            // Skills whose required level is above the player's show the same frame as maxed
            // skills (level 14 and up). Skills the player can reach but has not maxed show frame
            // 11.
            if (Game.players[0].range[0] >= Game.players[0].skills[skill].getRequiredLevel()) {
                HudRenderer.drawIconInCell(graphics, 24, skill % perPage + 21, Game.players[0].skills[skill].getLevelIndex());
                int level = Game.players[0].skills[skill].getLevel();
                Skill[] skills = Game.players[0].skills;
                if (level >= 14) {
                    AnimationRenderer.drawAnimationWithOffset(graphics, 24, 37, 24, skill % 4 + 17, 0);
                } else {
                    AnimationRenderer.drawAnimationWithOffset(graphics, 24, 11, 24, skill % 4 + 17, 0);
                }
            } else {
                HudRenderer.drawIconInCell(graphics, 24, skill % perPage + 21, Game.players[0].skills[skill].getLevelIndex());
                AnimationRenderer.drawAnimationWithOffset(graphics, 24, 37, 24, skill % 4 + 17, 0);
            }

            short[] descRect = AnimationRenderer.getFrameRect(24, skill % perPage + 25);
            TextRenderer.drawWrappedLines(graphics, Game.players[0].skills[skill].getRequirementText(), 0, descRect[0] - AnimationRenderer.originX, descRect[1] - AnimationRenderer.originY, descRect[2], descRect[3], 20, 62203, 0);
            short[] powerRect = AnimationRenderer.getFrameRect(24, skill % perPage + 29);
            TextRenderer.drawWrappedLines(graphics, new StringBuilder(String.valueOf(Game.players[0].skills[skill].getPointCost())).toString(), 0, powerRect[0] - AnimationRenderer.originX,
                    powerRect[1] - AnimationRenderer.originY, powerRect[2] + 100, powerRect[3], 20, 62203, 0);
        }

        if (skillSel != -1) {
            AnimationRenderer.drawHighlight(graphics, 24, skillSel % perPage + 5);
            // skillSel is an absolute index; modulo perPage plus page * perPage gives the same
            // skill back while it is on the current page.
            HudRenderer.drawIconInCell(graphics, 24, 33, Game.players[0].skills[skillSel % perPage + page * perPage].getLevelIndex());
            AnimationRenderer.drawTextByMode(graphics, Game.players[0].skills[skillSel % perPage + page * perPage].getName(), 24, 34, 20, 62203, 0);
            AnimationRenderer.drawTextByMode(graphics, Game.players[0].skills[skillSel].getUpgradeText(false), 24, 35, 20, 62203, -1);
            AnimationRenderer.drawTextByMode(graphics, Game.players[0].skills[skillSel].getUpgradeText(true), 24, 36, 20, 62203, -1);
        }
    }

    // Rebuilds the bag id lists: consumables and equipment, materials, and quest items.
    private static void refreshEquipSlots() {
        // Nothing is rebuilt while an equip is blocked or an item is held, so those states keep
        // their selection. keepSubMode prevents subMode from resetting at the start of a rebuild.
        if (!equipBlocked && !holdingItem) {
            if (!keepSubMode) {
                subMode = 0;
            }

            colorTable = new int[]{60159, 8604854, 3248705, 16696880};
            Enumeration itemKeys = Game.players[0].bag.keys();
            int[] itemIds = new int[Game.players[0].bag.size()];
            int itemCount = 0;
            while (itemKeys.hasMoreElements()) {
                String key = (String) itemKeys.nextElement();
                if (((Equipment) Game.players[0].bag.get(key)).getCategory() == 0) {
                    itemIds[itemCount] = Integer.parseInt(key);
                    itemCount++;
                }
            }

            Enumeration equipKeys = Game.players[0].inventory.keys();
            int[] equipIds = new int[Game.players[0].inventory.size()];
            int equipCount = 0;
            while (equipKeys.hasMoreElements()) {
                equipIds[equipCount] = Integer.parseInt((String) equipKeys.nextElement());
                equipCount++;
            }

            // List 0 puts the bag's category-0 items first and then every inventory equipment
            // item. paintBag tells them apart by looking each id up in the bag first.
            idLists[0] = new int[equipCount + itemCount];
            System.arraycopy(itemIds, 0, idLists[0], 0, itemCount);
            System.arraycopy(equipIds, 0, idLists[0], itemCount, equipCount);
            int[][] lists = idLists;

            Enumeration materialKeys = Game.players[0].bag.keys();
            int[] materialIds = new int[Game.players[0].bag.size()];
            int materialCount = 0;
            while (materialKeys.hasMoreElements()) {
                String key = (String) materialKeys.nextElement();
                if (((Equipment) Game.players[0].bag.get(key)).getCategory() == 4) {
                    materialIds[materialCount] = Integer.parseInt(key);
                    materialCount++;
                }
            }

            // List 1 holds bag items of category 4 and list 2 holds those of category 1, each in
            // hash table enumeration order.
            idLists[1] = new int[materialCount];
            System.arraycopy(materialIds, 0, idLists[1], 0, materialCount);

            Enumeration questKeys = Game.players[0].bag.keys();
            int[] questIds = new int[Game.players[0].bag.size()];
            int questCount = 0;
            while (questKeys.hasMoreElements()) {
                String key = (String) questKeys.nextElement();
                if (((Equipment) Game.players[0].bag.get(key)).getCategory() == 1) {
                    questIds[questCount] = Integer.parseInt(key);
                    questCount++;
                }
            }

            idLists[2] = new int[questCount];
            System.arraycopy(questIds, 0, idLists[2], 0, questCount);

            // After a rebuild the bag view opens on tab 0, page 0, with no row, slot or cursor
            // chosen, in touch mode.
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

    /**
     * The upgrade dialog takes the touch first, and confirming it opens the mall on tab 1, row 5.
     * Otherwise the cells handle back, quality raise, level upgrade, slot choice and the mall
     * shortcuts.
     */
    private static void handleForgeTouch(int x, int y) {
        int slot = 0;
        if (upgradeFlag) {
            if (HudRenderer.isPointInCell(14, 2, x, y)) {
                switchState(35);
                subTab = 1;
                subRow = 5;
                upgradeFlag = false;
            } else if (HudRenderer.isPointInCell(14, 3, x, y)) {
                upgradeFlag = false;
            }
        } else if (HudRenderer.isPointInCell(5, 8, x, y) && !helpOpen) {
            MusicManager.soundEffects.play(SoundId.BUTTON);
            // When the forge was opened from the training shortcut, back returns to screen 0
            // instead of closing the menu.
            if (trainPending) {
                switchState(0);
                trainPending = false;
            } else {
                exitTimer = 4;
            }
        } else if (HudRenderer.isPointInCell(5, 15, x, y)) {
            if (equipItem != null) {
                // Quality can only be raised at level step 4 of the current quality and below
                // quality 4. Quality 4 reports that the highest quality is reached, and any lower
                // level asks for the level to be raised first.
                if (equipItem.attrs[14] == 4 && equipItem.attrs[12] < 4) {
                    showProductPopup(10);
                } else if (equipItem.attrs[12] == 4) {
                    Game.showMessage("已达到最高品质");
                } else {
                    Game.showMessage("请先把等级提升到最高级");
                }
            }
        } else if (HudRenderer.isPointInCell(5, 16, x, y)) {
            if (equipItem != null) {
                // Level upgrades run while attrs[14] is below 4. The value returned by upgrade
                // picks the message from forgeTexts.
                if (equipItem.attrs[14] < 4) {
                    int result = equipItem.upgrade(1);
                    MusicManager.soundEffects.play(SoundId.SELECT);
                    Game.showMessage(Texts.forgeTexts[result]);
                } else {
                    Game.showMessage("该品质下等级已满，请提升到下一个品质");
                }
            }
        } else {
            while (slot < 6) {
                if (HudRenderer.isPointInCell(5, slot + 9, x, y)) {
                    focusedIndex = slot;
                    MusicManager.soundEffects.play(SoundId.SELECT);
                    Equipment previous = equipItem;
                    equipItem = getEquippedItem(focusedIndex);
                    return;
                }

                slot++;
            }

            if (HudRenderer.isPointInCell(5, 30, x, y)) {
                switchState(35);
                returnToPrev = true;
            } else if (HudRenderer.isPointInCell(5, 31, x, y)) {
                switchState(35);
                returnToPrev = true;
            }
        }
    }

    /**
     * Shows five quests per page. Entry index is listPage * 5 + row, so page 1, row 2 is entry 7.
     * Finished quests use a different color, and the row under the cursor also shows its key,
     * intro and reward lines.
     */
    private static void paintQuests(Graphics graphics) {
        Game.drawBackground(graphics);
        GameUtils.fillRect(graphics, 0, 0, 640, 384, 1862270976);
        drawPanel(graphics, 6);
        AnimationRenderer.drawHighlight(graphics, 6, listCursor + 3);
        if (listScroll != 0) {
            listScroll = 0;
        }

        for (int row = 0; row < 5; row++) {
            if (listPage * 5 + row < entryList.size()) {
                Config quest = (Config) entryList.elementAt(listPage * 5 + row);
                short status = quest.status;
                if (quest.status == 100) {
                    AnimationRenderer.drawOutlinedLabel(graphics, quest.title, row + 3, 6906456, 9);
                } else {
                    AnimationRenderer.drawOutlinedLabel(graphics, quest.title, row + 3, 16777215, 7);
                }

                if (listCursor == row) {
                    // The clip is reset to the full screen before the detail text, so drawing done
                    // earlier in the frame cannot cut it off.
                    graphics.setClip(0, 0, 640, 384);
                    AnimationRenderer.drawTextByMode(graphics, quest.buildKey(), 6, 11, 20, 16777215, 0);
                    AnimationRenderer.drawTextByMode(graphics, quest.getIntro(), 6, 14, 20, 16777215, 0);
                    AnimationRenderer.drawTextByMode(graphics, quest.getRewardDescription(), 6, 12, 20, 16777215, 0);
                    AnimationRenderer.drawTextByMode(graphics, quest.describeReward(), 6, 13, 20, 16777215, 0);
                }
            }
        }
    }

    /**
     * Forge side panel: pressed highlights for cells 1 to 29, the animated hero, the stats, the
     * level and the six equipped item icons from equip ids 22 to 27.
     */
    private static void paintForgeInfo(Graphics graphics) {
        if (pointerDown) {
            for (int id = 1; id <= 29; id++) {
                if (HudRenderer.isPointInCell(5, id, pointerX, pointerY)) {
                    AnimationRenderer.drawHighlight(graphics, 5, id);
                }
            }
        }

        short[] rect = AnimationRenderer.getFrameRectOffset(5, 26);
        Game.player.getAnimation().draw(graphics, 0, heroAnimCursor[0], rect[0] + rect[2] - 25, rect[1] + rect[3] - 15, false, Game.player.overlay);
        Game.player.getAnimation().advance((short) 0, heroAnimCursor);

        for (int i = 0; i < statIndices.length; i++) {
            HudRenderer.drawDigitsAt(graphics, new StringBuilder(String.valueOf(Game.player.range[statIndices[i]])).toString(), 5, i + 19, 2);
        }

        HudRenderer.drawDigitsAt(graphics, new StringBuilder(String.valueOf(Game.player.range[0])).toString(), 5, 25, 2);
        HudRenderer.drawItemIcon(graphics, 5, 9, Game.players[0].getEquipId(22));
        HudRenderer.drawItemIcon(graphics, 5, 10, Game.players[0].getEquipId(23));
        HudRenderer.drawItemIcon(graphics, 5, 11, Game.players[0].getEquipId(24));
        HudRenderer.drawItemIcon(graphics, 5, 12, Game.players[0].getEquipId(25));
        HudRenderer.drawItemIcon(graphics, 5, 13, Game.players[0].getEquipId(26));
        HudRenderer.drawItemIcon(graphics, 5, 14, Game.players[0].getEquipId(27));
        drawDiamonds(graphics, 5, 17);
        drawGold(graphics, 5, 18);
    }

    // Rolls new training values, capped at the maximum, and saves them.
    private static boolean applyTraining() {
        // Each roll starts at the current bonus and can add up to 40, 20, 8 or 10 depending on the
        // stat. Values are then capped at maxStats. For example a bonus of 1590 under a cap of
        // 1600 can roll at most 1600.
        statValues[0] = GameUtils.randomRange(Player.statBonus[0], Player.statBonus[0] + 40);
        statValues[1] = GameUtils.randomRange(Player.statBonus[1], Player.statBonus[1] + 20);
        statValues[2] = GameUtils.randomRange(Player.statBonus[2], Player.statBonus[2] + 8);
        statValues[3] = GameUtils.randomRange(Player.statBonus[3], Player.statBonus[3] + 10);

        for (int i = 0; i < 4; i++) {
            if (statValues[i] >= maxStats[i]) {
                statValues[i] = maxStats[i];
            }
        }

        for (int i = 0; i < 4; i++) {
            // The rolled values replace the bonuses, and stats are recalculated before saving so
            // the saved record matches the new totals.
            Player.statBonus[i] = statValues[i];
        }

        Game.players[0].recalcStats((byte) 8);
        SaveManager.save("RMS_SJF_PEIYANG", SaveManager.currentSlot);
        // A fresh zeroed array replaces the rolled values, so the next screen draw shows zeros in
        // the roll cells.
        statValues = new int[4];
        return true;
    }

    /**
     * Fills the four slots of the current page. Buy mode creates templates and the other modes
     * look up owned or stored items by code. Slots past the end of the list stay null; for example
     * 6 items on page 1 fill slots 0 and 1.
     */
    private static void loadShopPage() {
        slotItems = new Equipment[4];
        if (shopMode == 0) {
            for (int k = 0; k < slotItems.length; k++) {
                if (pageIndex * 4 + k < itemLists[categoryIndex].length) {
                    slotItems[k] = Equipment.createItem(categoryIndex != 5 && categoryIndex != 6 ? (short) 1 : (short) 0, itemLists[categoryIndex][pageIndex * 4 + k]);
                }
            }
            return;
        }

        if (shopMode != 0) {
            for (int k = 0; k < slotItems.length; k++) {
                if (pageIndex * 4 + k < itemLists[categoryIndex].length) {
                    slotItems[k] = (Equipment) listTable(categoryIndex).get("" + (int) itemLists[categoryIndex][pageIndex * 4 + k]);
                }
            }
        }
    }

    // 出售/存入列出背包, 取出列出仓库 (MainMenu.storedEquipment 装备, storedItems 物品)
    private static Hashtable listTable(int category) {
        // Stackable categories 5 and 6 use the bag, or storedItems when withdrawing. All other
        // categories use the inventory, or storedEquipment when withdrawing.
        if (category != 5 && category != 6) {
            return shopMode == 3 ? MainMenu.storedEquipment : Game.players[0].inventory;
        }
        return shopMode == 3 ? MainMenu.storedItems : Game.players[0].bag;
    }

    /**
     * Draws the shop panel for the mode, the category and page contents, the selected item's
     * details with its quality color, and any message box. It also recomputes pageCount, which the
     * paging buttons in handleTouch read.
     */
    private static void paintShop(Graphics graphics) {
        Game.drawBackground(graphics);
        GameUtils.fillRect(graphics, 0, 0, 640, 384, 1862270976);
        drawPanel(graphics, shopMode == 0 ? 7 : 8);
        if (categoryIndex != 5 && categoryIndex != 6) {
            AnimationRenderer.drawAnimationWithOffset(graphics, 7, 44, 7, 20, -90);
            AnimationRenderer.drawAnimationWithOffset(graphics, 7, 45, 7, 21, -170);
        }

        drawGold(graphics, 7, 26);
        AnimationRenderer.drawHighlight(graphics, 7, shopMode == 0 ? 24 : 25);
        if (categoryIndex != -1) {
            if (shopMode == 0) {
                AnimationRenderer.drawHighlight(graphics, 7, categoryIndex + 3);
            } else {
                AnimationRenderer.drawHighlight(graphics, 8, categoryIndex + 3);
            }

            // Pages of four, rounded up: 9 items give 3 pages.
            pageCount = itemLists[categoryIndex].length % 4 == 0 ? itemLists[categoryIndex].length / 4 : itemLists[categoryIndex].length / 4 + 1;
            if (selectedSlot != -1) {
                AnimationRenderer.drawHighlight(graphics, 7, selectedSlot % 4 + 10);
            }

            if (pointerDown) {
                for (int id = 1; id <= 43; id++) {
                    if (HudRenderer.isPointInCell(7, id, pointerX, pointerY)) {
                        if (id != 10 && id != 11 && id != 12 && id != 13) {
                            if (shopMode == 0) {
                                AnimationRenderer.drawHighlight(graphics, 7, id);
                            } else {
                                AnimationRenderer.drawHighlight(graphics, 8, id);
                            }
                        } else if (id < itemLists[categoryIndex].length + 10 - pageIndex * 4) {
                            AnimationRenderer.drawHighlight(graphics, 7, id);
                        }
                    }
                }
            }

            for (int k = pageIndex * 4; k < itemLists[categoryIndex].length && k < (pageIndex + 1) * 4; k++) {
                Equipment item;
                short icon;
                // Buy mode has no owned item, so it draws the icon from column 0 of cardStats or
                // boxStats. The other modes draw the owned item with its equipped mark and, for
                // stackables, its count.
                if (shopMode == 0) {
                    icon = categoryIndex != 5 && categoryIndex != 6 ? DataLoader.cardStats[itemLists[categoryIndex][k]][0] : DataLoader.boxStats[itemLists[categoryIndex][k]][0];
                    item = null;
                } else if (shopMode > 3) {
                    item = null;
                    icon = -1;
                } else {
                    item = (Equipment) listTable(categoryIndex).get("" + (int) itemLists[categoryIndex][k]);
                    icon = -1;
                }

                if (item != null) {
                    short itemIcon = item.getMainStat();
                    int cell = k % 4 + 27;
                    AnimationRenderer.drawAnimationWithOffset(graphics, 7, 46, 7, k % 4 + 27, -7);
                    HudRenderer.drawIconInCell(graphics, 7, k % 4 + 27, itemIcon);
                    if (item.attrs[6] == 1) {
                        short[] rect = AnimationRenderer.getFrameRect(7, cell);
                        Image mark = Game.equippedMark;
                        int markX = rect[0] + rect[2] - AnimationRenderer.originX;
                        short top = rect[1];
                        // MIDP anchor 40 is BOTTOM|RIGHT, which puts the equipped mark at the
                        // cell's lower-right corner.
                        graphics.drawImage(mark, markX, rect[3] + top - AnimationRenderer.originY + 3, 40);
                    }

                    if (categoryIndex == 5 || categoryIndex == 6) {
                        HudRenderer.drawStackCount(graphics, new StringBuilder(String.valueOf(item.attrs[2])).toString(), cell);
                    }
                } else {
                    AnimationRenderer.drawAnimationWithOffset(graphics, 7, 46, 7, k % 4 + 27, -3);
                    HudRenderer.drawIconInCell(graphics, 7, k % 4 + 48, icon);
                }
            }

            for (int k = 0; k < slotItems.length; k++) {
                if (slotItems[k] != null) {
                    if (categoryIndex != 5 && categoryIndex != 6) {
                        AnimationRenderer.drawTextByMode(graphics, "等级" + (int) slotItems[k].getLevelReq() + ":" + slotItems[k].getName(), 7, k % 4 + 31, 20, 62203, 0);
                    } else {
                        AnimationRenderer.drawTextByMode(graphics, slotItems[k].getName(), 7, k % 4 + 31, 20, 62203, 0);
                    }

                    // Buy mode shows the full price. The other modes show price / 10, the same
                    // amount the sell branch pays.
                    if (shopMode == 0) {
                        AnimationRenderer.drawTextByMode(graphics, "" + (int) slotItems[k].getPrice(), 7, k % 4 + 35, 20, 62203, 0);
                    } else {
                        AnimationRenderer.drawTextByMode(graphics, "" + slotItems[k].getPrice() / 10, 7, k % 4 + 35, 20, 62203, 0);
                    }
                }
            }

            if (detailItem != null) {
                int color;
                // Text color follows quality attrs[12] from 0 to 3, and attrs[13] equal to 1
                // overrides it. Unknown qualities fall back to the color of quality 0.
                switch (detailItem.attrs[12]) {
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

                if (detailItem.attrs[13] == 1) {
                    graphics.setColor(8604854);
                    color = 8604854;
                }

                HudRenderer.drawIconInCell(graphics, 7, 39, detailItem.getMainStat());
                AnimationRenderer.drawTextByMode(graphics, detailItem.getName(), 8, 40, 20, color, 0);
                AnimationRenderer.drawTextByMode(graphics, detailItem.describe(true), 7, 41, 20, color, 0);
                // The total line uses the same formulas as the purchase and sale code: price times
                // quantity when buying, price / 10 times quantity otherwise.
                AnimationRenderer.drawTextByMode(graphics,
                        shopMode == 0 ? new StringBuilder(String.valueOf(detailItem.getPrice() * quantity)).toString()
                        : new StringBuilder(String.valueOf(detailItem.getPrice() / 10 * quantity)).toString(), 7, 42, 17, color, 0);
                AnimationRenderer.drawTextByMode(graphics, new StringBuilder(String.valueOf(quantity)).toString(), 7, 43, 20, color, 0);
            }

            if (selectedSlot != -1) {
                AnimationRenderer.drawHighlight(graphics, 7, selectedSlot % 4 + 48);
            }
        }

        if (messageShown) {
            HudRenderer.showMessageBox(graphics, lastMessage);
        }
    }

    /**
     * Skill screen: icons for all seven skills, and details for skillSel, or for lastSkillIndex
     * when nothing is chosen. Unlocked skills show cooldowns and the diamond upgrade button,
     * locked ones the unlock price, and the assigned hotkeys are drawn last.
     */
    private static void paintSkills(Graphics graphics) {
        Game.drawBackground(graphics);
        GameUtils.fillRect(graphics, 0, 0, 640, 384, 1862270976);
        drawPanel(graphics, 2);
        drawDiamonds(graphics, 0, 21);
        drawGold(graphics, 0, 22);
        AnimationRenderer.drawHighlight(graphics, 2, 7);

        for (int skill = 0; skill < 7; skill++) {
            HudRenderer.drawIconInCell(graphics, 2, skill + 18, Game.players[0].skills[skill].getNextLevelIndex());
        }

        if (skillSel != -1 || lastSkillIndex != -1) {
            byte shown;
            if (skillSel == -1) {
                shown = lastSkillIndex;
            } else {
                shown = skillSel;
            }

            AnimationRenderer.drawHighlight(graphics, 2, shown + 18);
            HudRenderer.drawIconInCell(graphics, 2, 25, Game.players[0].skills[shown].getLevelIndex());
            AnimationRenderer.drawTextByMode(graphics, Game.players[0].skills[shown].getName(), 2, 26, 20, 62203, 0);
            AnimationRenderer.drawTextByMode(graphics, Game.players[0].skills[shown].getUpgradeText(false), 2, 27, 20, 62203, -1);
            if (Game.players[0].skills[shown].getLevel() > 0) {
                for (int slot = 0; slot < 4; slot++) {
                    AnimationRenderer.drawHighlight(graphics, 2, slot + 11);
                }

                if (Game.players[0].skills[shown].getCooldownLevel() != 3) {
                    // The interval is shown divided by 50 with an S suffix. For example 400 shows
                    // "8S". Cooldown level 3 hides this value.
                    HudRenderer.drawDigitsAt(graphics, new StringBuilder(String.valueOf(Game.players[0].skills[shown].getInterval() / 50)).append("S").toString(),
                            2, 29, 7);
                }

                if (Game.players[0].skills[shown].getCooldownLevel() == 0) {
                    HudRenderer.drawDigitsAt(graphics, "8S", 2, 30, 7);
                } else if (Game.players[0].skills[shown].getCooldownLevel() == 1) {
                    HudRenderer.drawDigitsAt(graphics, "5S", 2, 30, 7);
                } else if (Game.players[0].skills[shown].getCooldownLevel() == 2) {
                    HudRenderer.drawDigitsAt(graphics, "3S", 2, 30, 7);
                }

                FrameManager.paintLayer(graphics, 43, 2, 34);
                if (pointerDown && HudRenderer.isPointInCellOffset(43, 1, 2, 34, pointerX, pointerY)) {
                    AnimationRenderer.drawHighlightIn(graphics, 43, 1, 2, 34);
                }

                HudRenderer.drawDigitsAt(graphics, new StringBuilder(String.valueOf(Game.players[0].skills[shown].getLevel())).toString(), 2, 33, 6);
            } else if (skillSel < 4) {
                FrameManager.paintLayer(graphics, 42, 2, 34);
                if (pointerDown && HudRenderer.isPointInCellOffset(42, 1, 2, 34, pointerX, pointerY)) {
                    AnimationRenderer.drawHighlightIn(graphics, 42, 1, 2, 34);
                }

                HudRenderer.drawDigitsAt(graphics, "1000", 2, 33, 6);
            } else {
                FrameManager.paintLayer(graphics, 46, 2, 34);
                if (pointerDown && HudRenderer.isPointInCellOffset(46, 1, 2, 34, pointerX, pointerY)) {
                    AnimationRenderer.drawHighlightIn(graphics, 46, 1, 2, 34);
                }

                HudRenderer.drawDigitsAt(graphics, "3", 2, 33, 6);
            }
        }

        for (int slot = 0; slot < 4; slot++) {
            // Hotkey value -1 marks an empty slot, which draws no icon.
            if (Game.players[0].hotkeys[slot] != -1) {
                HudRenderer.drawIconInCell(graphics, 2, slot + 11, Game.players[0].skills[Game.players[0].hotkeys[slot]].getLevelIndex());
            }
        }
    }

    /**
     * Title screen: marks unlocked titles, shows the chosen title's name, description and values,
     * and draws the buy or upgrade layer that matches rankMode.
     */
    private static void paintTitles(Graphics graphics) {
        int title = 0;
        Game.drawBackground(graphics);
        GameUtils.fillRect(graphics, 0, 0, 640, 384, 1862270976);
        drawPanel(graphics, 3);
        AnimationRenderer.drawHighlight(graphics, 3, 13);
        drawDiamonds(graphics, 0, 21);
        drawGold(graphics, 0, 22);

        for (int k = 0; k < 5; k++) {
            if (Halo.haloUnlocked[k]) {
                AnimationRenderer.drawHighlight(graphics, 3, k + 32);
            }
        }

        if (slotIndex != -1) {
            AnimationRenderer.drawHighlight(graphics, 3, slotIndex + 27);
            AnimationRenderer.drawTextByMode(graphics, Halo.getHaloTitle((byte) slotIndex), 3, 21, 20, 62203, -1);
            AnimationRenderer.drawAnimationWithOffset(graphics, 3, slotIndex + 5, 3, 23, 0);
            AnimationRenderer.drawTextByMode(graphics, Halo.getHaloDescription((byte) slotIndex), 3, 22, 20, 62203, -1);
            AnimationRenderer.drawTextByMode(graphics, Halo.getHaloName((byte) slotIndex), 3, 24, 20, 62203, -1);
            HudRenderer.drawDigitsAt(graphics, new StringBuilder(String.valueOf(Halo.getHaloValue(slotIndex, 1))).toString(), 3, 25, 6);
        }

        if (pointerDown) {
            for (int id = 1; id <= 26; id++) {
                if (HudRenderer.isPointInCell(3, id, pointerX, pointerY)) {
                    AnimationRenderer.drawHighlight(graphics, 3, id);
                }
            }

            for (; title < 5; title++) {
                if (HudRenderer.isPointInCell(3, title + 27, pointerX, pointerY) && Halo.haloUnlocked[title]) {
                    AnimationRenderer.drawHighlight(graphics, 3, title + 27);
                }
            }
        }

        if (rankMode == 0) {
            FrameManager.paintLayer(graphics, 40, 3, 37);
            if (pointerDown && HudRenderer.isPointInCellOffset(40, 1, 3, 37, pointerX, pointerY)) {
                AnimationRenderer.drawHighlightIn(graphics, 40, 1, 3, 37);
            }
        }

        if (rankMode == 1) {
            FrameManager.paintLayer(graphics, 41, 3, 37);
            if (pointerDown && HudRenderer.isPointInCellOffset(41, 1, 3, 37, pointerX, pointerY)) {
                AnimationRenderer.drawHighlightIn(graphics, 41, 1, 3, 37);
            }

            HudRenderer.drawDigitsAt(graphics, new StringBuilder(String.valueOf(Halo.getHaloValue(slotIndex, 2))).toString(), 3, 26, 6);
        }
    }

    /**
     * Equipment list: with no list row chosen, selectedItem is the item equipped in slot equipRow.
     * Otherwise the chosen row's item becomes selectedItem while the 20-cell page is drawn. It
     * then draws the equip or forge button and the stat comparison.
     */
    private static void paintEquipView(Graphics graphics) {
        drawPanel(graphics, 13);
        if (bagCursor == -1) {
            selectedItem = (Equipment) Game.players[0].inventory.get(String.valueOf(Game.players[0].getEquipId(equipRow + 22)));
        } else {
            selectedItem = null;
        }

        if (pointerDown) {
            for (int id = 1; id <= 25; id++) {
                if (HudRenderer.isPointInCell(13, id, pointerX, pointerY)) {
                    AnimationRenderer.drawHighlight(graphics, 13, id);
                }
            }
        }

        if (bagCursor == -1 && selectedItem != null) {
            AnimationRenderer.drawTextByMode(graphics, selectedItem.describe(true), 1, 52, 20, 62203, -1);
        }

        for (int k = pageIndex * 20; k < idLists[0].length && k < (pageIndex + 1) * 20; k++) {
            Equipment item = (Equipment) Game.players[0].inventory.get("" + idLists[0][k]);
            // Items with a nonzero quality or the attrs[13] mark get a filled background inset by
            // 3 pixels, drawn in the graphics object's current color.
            if (item.attrs[12] != 0 || item.attrs[13] == 1) {
                short[] rect = AnimationRenderer.getFrameRect(13, k % 20 + 2);
                graphics.fillRect(rect[0] - AnimationRenderer.originX + 3, rect[1] - AnimationRenderer.originY + 3, rect[2] - 6, rect[3] - 6);
            }

            HudRenderer.drawIconInCell(graphics, 13, k % 20 + 2, item.getMainStat());
            if (item.attrs[6] == 1) {
                short[] rect = AnimationRenderer.getFrameRect(13, k % 20 + 2);
                Image mark = Game.equippedMark;
                int markX = rect[0] + rect[2] - AnimationRenderer.originX + 1;
                short top = rect[1];
                graphics.drawImage(mark, markX, rect[3] + top - AnimationRenderer.originY + 3, 40);
            }

            if (bagCursor == k) {
                selectedItem = item;
                if (focusMode != 2 || subFocus != 2) {
                    AnimationRenderer.drawTextByMode(graphics, item.describe(true), 1, 52, 20, 62203, -1);
                }
            }

            int cursor = bagCursor;
        }

        AnimationRenderer.drawHighlight(graphics, 13, bagCursor + 2);
        if (selectedItem != null) {
            // equipSlot follows categories 0 to 4 directly, and equipSlot + 22 is the equip index
            // used for the stat comparison.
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
                if (selectedItem.attrs[6] == 0) {
                    FrameManager.paintLayer(graphics, 16, 1, 53);
                    if (pointerDown) {
                        for (int n = 1; n <= 1; n++) {
                            if (HudRenderer.isPointInCellOffset(16, 1, 1, 53, pointerX, pointerY)) {
                                AnimationRenderer.drawHighlightIn(graphics, 16, 1, 1, 53);
                            }
                        }
                    }

                    if (fieldSelect == 0 && rowSel != -1 && rowSel < Game.players[0].inventory.size() && selectedItem != null) {
                        short[] data = selectedItem.attrs;
                    }

                    boolean equipped = selectedItem != null && selectedItem.attrs[6] == 1;
                    Equipment current = (Equipment) Game.players[0].inventory.get(String.valueOf(Game.players[0].getEquipId(equipRow + 22)));
                    boolean better = current != null ? Equipment.isSameName(current, selectedItem) : equipped;
                    HudRenderer.drawStatChanges(graphics, selectedItem, better, equipSlot + 22 + equipOffset);
                } else {
                    if (Game.varValues[80] > 2) {
                        FrameManager.paintLayer(graphics, 39, 1, 53);
                        if (pointerDown && HudRenderer.isPointInCellOffset(39, 1, 1, 53, pointerX, pointerY)) {
                            AnimationRenderer.drawHighlightIn(graphics, 39, 1, 1, 53);
                        }
                    }

                    if (fieldSelect == 0 && rowSel != -1 && rowSel < Game.players[0].inventory.size() && selectedItem != null) {
                        short[] data = selectedItem.attrs;
                    }

                    boolean equipped = selectedItem != null && selectedItem.attrs[6] == 1;
                    Equipment current = (Equipment) Game.players[0].inventory.get(String.valueOf(Game.players[0].range[equipSlot + 22 + equipOffset]));
                    boolean better = current != null ? Equipment.isSameName(current, selectedItem) : equipped;
                    HudRenderer.drawStatChanges(graphics, selectedItem, better, equipSlot + 22 + equipOffset);
                }
            }
        } else if (pointerDown && HudRenderer.isPointInCellOffset(18, 1, 1, 53, pointerX, pointerY) && selectedItem != null) {
            AnimationRenderer.drawHighlightIn(graphics, 18, 1, 1, 53);
        }

        if (bagCursor == -1) {
            AnimationRenderer.drawHighlight(graphics, 1, equipRow + 11);
        }
    }

    /**
     * Bag grid with 16 cells per page. In tab 0, each id is looked up in the bag first and in the
     * inventory when the bag has no match, because refreshEquipSlots put both kinds in that list.
     * The row under rowSel becomes selectedItem and its description is shown.
     */
    private static void paintBag(Graphics graphics) {
        if (fieldSelect != -1) {
            AnimationRenderer.drawHighlight(graphics, 1, fieldSelect + 17);
        }

        if (rowSel != -1) {
            AnimationRenderer.drawHighlight(graphics, 1, rowSel + 20);
        }

        if (fieldSelect == 0) {
            selectedItem = null;
            int total;
            if (fieldSelect == 1) {
                total = idLists[fieldSelect].length + idLists[4].length;
            } else {
                total = idLists[fieldSelect].length;
            }

            // Pages of 16, rounded up: 20 entries give 2 pages. handleTouch reads this count for
            // paging.
            pageCount = total % 16 == 0 ? total / 16 : total / 16 + 1;

            for (int k = pageIndex * 16; k < idLists[fieldSelect].length && k < (pageIndex + 1) * 16; k++) {
                Equipment item = (Equipment) Game.players[0].bag.get("" + idLists[fieldSelect][k]);
                if (item != null && item.getCategory() == 0) {
                    int cell = k % 16 + 20;
                    HudRenderer.drawIconInCell(graphics, 1, cell, item.getMainStat());
                    HudRenderer.drawDigitsAtSlot(graphics, new StringBuilder(String.valueOf(item.attrs[2])).toString(), cell);
                    if (rowSel == k % 16) {
                        selectedItem = item;
                        if (subFocus != 2 && subFocus != 1) {
                            AnimationRenderer.drawTextByMode(graphics, item.describe(true), 1, 52, 20, 62203, -1);
                        }
                    }
                }

                if (item == null) {
                    Equipment equipment = (Equipment) Game.players[0].inventory.get(new StringBuilder(String.valueOf(idLists[fieldSelect][k])).toString());
                    if (equipment.attrs[12] != 0 || equipment.attrs[13] == 1) {
                        short[] rect = AnimationRenderer.getFrameRect(1, k % 16 + 20);
                        graphics.fillRect(rect[0] - AnimationRenderer.originX + 3, rect[1] - AnimationRenderer.originY + 3, rect[2] - 6, rect[3] - 6);
                    }

                    HudRenderer.drawIconInCell(graphics, 1, k % 16 + 20, equipment.getMainStat());
                    if (equipment.attrs[6] == 1) {
                        short[] rect = AnimationRenderer.getFrameRect(1, k % 16 + 20);
                        Image mark = Game.equippedMark;
                        int markX = rect[0] + rect[2] - AnimationRenderer.originX + 2;
                        short top = rect[1];
                        graphics.drawImage(mark, markX, rect[3] + top - AnimationRenderer.originY + 3, 40);
                    }

                    if (rowSel == k % 16) {
                        selectedItem = equipment;
                        if (focusMode != 2 || subFocus != 2) {
                            AnimationRenderer.drawTextByMode(graphics, equipment.describe(true), 1, 52, 20, 62203, -1);
                        }
                    }
                }
            }

            // Action buttons are drawn only in tab 0, the only tab whose list holds usable items
            // and equipment.
            paintItemActions(graphics);
        } else if (fieldSelect == 1) {
            for (int k = pageIndex * 16; k < idLists[fieldSelect].length && k < (pageIndex + 1) * 16; k++) {
                Equipment item = (Equipment) Game.players[0].bag.get("" + idLists[fieldSelect][k]);
                int cell = k % 16 + 20;
                HudRenderer.drawIconInCell(graphics, 1, cell, item.getMainStat());
                HudRenderer.drawDigitsAtSlot(graphics, new StringBuilder(String.valueOf(item.attrs[2])).toString(), cell);
                if (rowSel == k % 16) {
                    selectedItem = item;
                    if (subFocus != 2 && subFocus != 1) {
                        AnimationRenderer.drawTextByMode(graphics, item.describe(true), 1, 52, 20, 62203, -1);
                    }
                }
            }
        } else if (fieldSelect == 2) {
            for (int k = pageIndex * 16; k < idLists[fieldSelect].length && k < (pageIndex + 1) * 16; k++) {
                Equipment item = (Equipment) Game.players[0].bag.get("" + idLists[fieldSelect][k]);
                int cell = k % 16 + 20;
                HudRenderer.drawIconInCell(graphics, 1, cell, item.getMainStat());
                HudRenderer.drawDigitsAtSlot(graphics, new StringBuilder(String.valueOf(item.attrs[2])).toString(), cell);
                if (rowSel == k % 16) {
                    selectedItem = item;
                    if (subFocus != 2 && subFocus != 1) {
                        AnimationRenderer.drawTextByMode(graphics, item.describe(false), 1, 52, 20, 62203, -1);
                    }
                }
            }
        }
    }

    /**
     * Draws the action layer for selectedItem: use (layer 17) for consumables, equip (layer 16)
     * for unequipped equipment, and unequip (layer 15, only when game variable 80 is above 2) for
     * equipped items. Each one has a stat comparison against the equipped item.
     */
    private static void paintItemActions(Graphics graphics) {
        boolean flag = true;
        if (selectedItem != null) {
            if (selectedItem.getKind() == 0) {
                FrameManager.paintLayer(graphics, 17, 1, 53);
                if (pointerDown) {
                    for (int n = 1; n <= 1; n++) {
                        if (HudRenderer.isPointInCellOffset(17, 1, 1, 53, pointerX, pointerY)) {
                            AnimationRenderer.drawHighlightIn(graphics, 17, 1, 1, 53);
                        }

                        AnimationRenderer.getFrameRect(16, 1);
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
                if (selectedItem.attrs[6] == 0) {
                    FrameManager.paintLayer(graphics, 16, 1, 53);
                    if (pointerDown) {
                        for (int n = 1; n <= 1; n++) {
                            if (HudRenderer.isPointInCellOffset(16, 1, 1, 53, pointerX, pointerY)) {
                                AnimationRenderer.drawHighlightIn(graphics, 16, 1, 1, 53);
                            }
                        }
                    }

                    if (fieldSelect == 0 && rowSel != -1 && rowSel < Game.players[0].inventory.size() && selectedItem != null) {
                        short[] data = selectedItem.attrs;
                    }

                    boolean equipped = selectedItem == null || selectedItem.attrs[6] != 1 ? false : flag;
                    // The item to compare with is read from range[equipSlot + 22], the equip
                    // index, and looked up in the inventory. When nothing is equipped there, the
                    // comparison flag is whether the selected item is itself equipped.
                    Equipment current = (Equipment) Game.players[0].inventory.get(String.valueOf(Game.players[0].range[equipSlot + 22 + equipOffset]));
                    boolean better = current != null ? Equipment.isSameName(current, selectedItem) : equipped;
                    HudRenderer.drawStatChanges(graphics, selectedItem, better, equipSlot + 22 + equipOffset);
                } else {
                    if (Game.varValues[80] > 2) {
                        FrameManager.paintLayer(graphics, 15, 1, 53);
                        if (pointerDown && HudRenderer.isPointInCellOffset(15, 1, 1, 53, pointerX, pointerY)) {
                            AnimationRenderer.drawHighlightIn(graphics, 15, 1, 1, 53);
                        }
                    }

                    if (fieldSelect == 0 && rowSel != -1 && rowSel < Game.players[0].inventory.size() && selectedItem != null) {
                        short[] data = selectedItem.attrs;
                    }

                    boolean equipped = selectedItem == null || selectedItem.attrs[6] != 1 ? false : flag;
                    Equipment current = (Equipment) Game.players[0].inventory.get(String.valueOf(Game.players[0].range[equipSlot + 22 + equipOffset]));
                    boolean better = current != null ? Equipment.isSameName(current, selectedItem) : equipped;
                    HudRenderer.drawStatChanges(graphics, selectedItem, better, equipSlot + 22 + equipOffset);
                }
            }
        }
    }

    /**
     * Role screen base: panel 1 with pressed highlights for cells 1 to 53, the animated hero, the
     * stats, the level and the six equipment icons.
     */
    private static void paintRoleInfo(Graphics graphics) {
        drawPanel(graphics, 1);
        AnimationRenderer.drawHighlight(graphics, 1, 6);
        if (pointerDown) {
            for (int id = 1; id <= 53; id++) {
                if (HudRenderer.isPointInCell(1, id, pointerX, pointerY)) {
                    AnimationRenderer.drawHighlight(graphics, 1, id);
                }
            }
        }

        short[] rect = AnimationRenderer.getFrameRectOffset(1, 51);
        Animation animation = Game.player.getAnimation();
        short frame = heroAnimCursor[0];
        int x = rect[0] + rect[2] - 25;
        short top = rect[1];
        animation.draw(graphics, 0, frame, x, rect[3] + top - 15, false, Game.player.overlay);
        Game.player.getAnimation().advance((short) 0, heroAnimCursor);

        for (int i = 0; i < statIndices.length; i++) {
            HudRenderer.drawDigitsAt(graphics, new StringBuilder(String.valueOf(Game.player.range[statIndices[i]])).toString(), 1, i + 44, 2);
        }

        HudRenderer.drawDigitsAt(graphics, new StringBuilder(String.valueOf(Game.player.range[0])).toString(), 1, 50, 2);
        paintEquipSlots(graphics);
    }

    /**
     * Maps equip ids 22 to 27 to cells 11 to 16 of panel 1 in order. The training screen reuses
     * these cells.
     */
    private static void paintEquipSlots(Graphics graphics) {
        HudRenderer.drawItemIcon(graphics, 1, 11, Game.players[0].getEquipId(22));
        HudRenderer.drawItemIcon(graphics, 1, 12, Game.players[0].getEquipId(23));
        HudRenderer.drawItemIcon(graphics, 1, 13, Game.players[0].getEquipId(24));
        HudRenderer.drawItemIcon(graphics, 1, 14, Game.players[0].getEquipId(25));
        HudRenderer.drawItemIcon(graphics, 1, 15, Game.players[0].getEquipId(26));
        HudRenderer.drawItemIcon(graphics, 1, 16, Game.players[0].getEquipId(27));
    }

    static {
        // Save option prices, indexed by the option number in handleSaveTouch: a plain save is
        // free.
        upgradeCosts = new int[]{0, 100, 1500};
        equipTabIndex = -1;
        unusedY = false;
        slotStates = new byte[]{-1, -1, -1, -1, -1};
        skillSel = -1;
        lastSkillIndex = -1;
        lastBagIndex = -1;
        // Four skills per page means the seven skills fill pages 0 and 1.
        perPage = 4;
        page = 0;
        equipItem = null;
        slotIndex = -1;
        bagCursor = -1;
        focusedIndex = -1;
        heroAnimCursor = new short[2];
        // Player range indices shown as stats. Six entries fill six consecutive cells on each
        // screen that shows them.
        statIndices = new short[]{3, 5, 6, 7, 8, 13};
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
