/*
 * Runs the title menu as a small state machine. open() loads the menu images and records whether
 * the current slot holds a ROL record. handleClick(x, y) maps touch points to HUD cells for the
 * current menuState, changes that state, and can start or resume a game. paint(graphics) draws the
 * screen for the same state, then any timed message highlight. updateStory and paintStory drive
 * the intro text through the shared storyStage, storyTimer and fade fields. drawPanel opens a
 * framed box over several frames through slideOffset, which keeps its value between calls.
 */
package game.entity;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.audio.MusicManager;
import app.audio.SoundId;
import yc.shop.ShopManager;

public final class MainMenu {
    /**
     * drawPanel sets this to true at the end of every call; nothing in this class sets it back to
     * false.
     */
    public static boolean redrawDone;
    /**
     * Story phase: 0 scrolls the intro text and 1 enters the level. updateStory can raise it past
     * 1.
     */
    private static byte storyStage = 0;
    private static int storyTimer = 0;
    /**
     * Set to 1 while the black cover over the whole screen fades out, and to -1 once that fade has
     * finished.
     */
    private static byte storyFadeStage = 0;
    private static int storyTextHeight = 0;
    /**
     * Selects what paint draws and what handleClick tests: 0 item list, 2 sound, 3 about, 4 help,
     * 5 delete confirmation. Any other value draws only the message highlight and ignores clicks.
     */
    public static byte menuState;
    /**
     * In state 2 this is 0 for sound on and 1 for sound off, and drawHighlight marks that cell.
     */
    public static int cursor;
    /**
     * Copied into cursor by resetToMain and resetAndClear; nothing in this class assigns it.
     */
    public static int defaultCursor;
    public static Image menuBackground;
    public static Image moreGameImage;
    public static Image helpImage;
    public static Image pauseBackground;
    public static String[] menuItems = new String[]{"开始游戏", "继续游戏", "设置", "帮助", "关于"};
    /**
     * A value of 1 to 3 picks which cell of HUD group 25 paint highlights while messageTimer
     * counts down. 0 means no message.
     */
    public static int messageType = 0;
    public static int messageTimer = 0;
    private static Image[] cachedImages = new Image[2];
    public static boolean loaded = false;
    public static boolean active = false;
    static int menuX = 0;
    static int menuY = 0;
    static int menuWidth = 0;
    static int menuHeight = 0;
    static int itemSpacing = 0;
    static int itemOffset = 0;
    static boolean firstShow = true;
    static int selectedItem = 0;
    private static int marginY = 21;
    public static boolean menuFlag = false;
    static byte subState = 0;
    public static int value = 0;
    private static final String[] soundLabels = new String[]{"声音开启", "声音关闭"};
    private static int soundIndex = 0;
    public static short shortValue = 0;
    static boolean canMove = true;
    static int introFrame = 0;
    static short[] menuRect = new short[2];
    public static boolean hasSave = false;
    public static byte saveSlot = 0;
    /**
     * Half of the currently opened height of the panel drawn by drawPanel. It starts at 8 and is
     * never reset, so a later panel begins from whatever the last one left.
     */
    public static int slideOffset = 8;
    /**
     * Passed unchanged to GameUtils.fillRect as the fill colour of the panel body.
     */
    public static int panelColor = -1358102484;
    public static int colorWhite = 16777215;
    public static int colorBorder = 2434103;
    /**
     * Moved by drawScrollGold. A value equal to scrollMax makes the next step jump to -2 or 2.
     */
    public static byte scrollIndex = 0;
    public static byte scrollMax = 100;
    /**
     * Each rectangle is {-1, x, y, width, height}, matching drawPanel's use of indexes 1 to 4.
     * getLayout maps ids 327680 to 327683 onto rows 0 to 3.
     */
    private static int[][][] layouts = new int[][][]
    {
            {{-1, 150, 219, 480, 60}, {-1, 2, 318, 103, 16}},
            {{-1, 150, 219, 480, 60}, {-1, 523, 318, 103, 16}},
            {{-1, 0, 326, 640, 58}, {-1, 0, 310, 16, 16}},
            {{-1, 8, 128, 624, 78}}
    };
    static short[] cursorPos = new short[2];
    /**
     * Opacity of the full-screen black cover during the story fade. It drops by 5 per paint and is
     * restored to 255 only in updateStory.
     */
    private static short alphaFade = 255;
    /**
     * Opacity of the black cover over the story picture. storyAlphaStep is subtracted from it
     * every frame, so positive steps reveal the picture and negative steps hide it.
     */
    private static short storyAlpha = 255;
    private static byte storyAlphaStep = 0;
    public static Hashtable storedItems = new Hashtable();
    public static Hashtable storedEquipment = new Hashtable();

    /**
     * Both menu images are loaded only if they are not already held. hasSave comes from whether
     * loading the ROL record of the current slot succeeds.
     */
    public static void open() {
        cursor = 0;
        SaveManager.useSlotArg = true;
        introFrame = 0;
        Game.varValues[44] = 0;
        menuBackground = GameUtils.loadImageIfMissing("mainmenu", menuBackground);
        moreGameImage = GameUtils.loadImageIfMissing("moregame", moreGameImage);
        hasSave = SaveManager.load("RMS_SJL_ROL_HD2", SaveManager.currentSlot);
    }

    /**
     * Every branch acts on the first matching cell and then stops testing. A point that hits no
     * cell changes nothing.
     */
    public static void handleClick(int x, int y)
    {
        switch (menuState) {
            case 0:
                // Points inside the bounds 0, 334, 100, 384 are ignored here, so no item reacts to
                // them.
                if (!GameUtils.isInsideBounds(x, y, 0, 334, 100, 384))
                {
                    // The five items are cells 1 to 5 of HUD group 25. A hit plays the button
                    // sound and ends the loop, even when the inner switch refuses the action.
                    for (int i = 0; i < 5; ++i) {
                        if (HudRenderer.isPointInCell(25, i + 1, x, y)) {
                            switch (i) {
                                case 0:
                                    // Start is refused when startCheck is on and isStartBlocked
                                    // returns true. The break leaves only the inner switch, so the
                                    // sound still plays.
                                    if (Game.startCheck && Game.isStartBlocked()) {
                                        break;
                                    }

                                    FrameManager.lastFrame = 0;
                                    Game.resetProgress();
                                    FrameManager.resetState();
                                    // Slot arrays are indexed with currentSlot - 1, so currentSlot
                                    // must be 1 or more.
                                    Game.slotFlags[SaveManager.currentSlot - 1] = new boolean[30];
                                    Game.purchaseCount = 0;
                                    SaveManager.slotPlayTime[SaveManager.currentSlot - 1] = 0;
                                    Game.unlockFlags[SaveManager.currentSlot - 1] = false;

                                    // With no ROL record the game starts fresh: the PUB record is
                                    // written, then reloaded together with SMS, and level 0 is
                                    // entered with a 50 ms frame delay. Otherwise every listed
                                    // record is loaded in this order and the saved level resumes.
                                    // saveSlot records which path was taken (0 fresh, 1 resumed).
                                    if (!SaveManager.load("RMS_SJL_ROL_HD2", SaveManager.currentSlot)) {
                                        SaveManager.save("RMS_SJL_PUB_HD2", SaveManager.currentSlot);
                                        resetToMain();

                                        Game.currentLevel = 0;
                                        saveSlot = 0;
                                        Game.purchaseCount = 0;
                                        Game.slotFlags[SaveManager.currentSlot - 1] = new boolean[30];
                                        SaveManager.load("RMS_SJL_PUB_HD2", SaveManager.currentSlot);
                                        SaveManager.load("RMS_SJF_SMS", SaveManager.currentSlot);
                                        Game.frameDelay = 50L;
                                        Game.enterLevel(Game.currentLevel);
                                    } else {
                                        resetToMain();

                                        saveSlot = 1;
                                        SaveManager.load("RMS_SJL_SEN_HD2", SaveManager.currentSlot);
                                        SaveManager.load("RMS_SJL_ROL_HD2", SaveManager.currentSlot);
                                        SaveManager.load("RMS_SJL_PUB_HD2", SaveManager.currentSlot);
                                        SaveManager.load("RMS_SJF_PEIYANG", SaveManager.currentSlot);
                                        SaveManager.load("RMS_SJF_BATTLE", SaveManager.currentSlot);
                                        SaveManager.load("RMS_SJF_SMS", SaveManager.currentSlot);
                                        SaveManager.load("RMS_SJF_HEROSMS", SaveManager.currentSlot);
                                        Game.resumeLevel(Game.currentLevel);
                                    }

                                    break;

                                case 1:
                                    menuState = 2;
                                    // The settings screen opens with the cursor on the choice that
                                    // matches the current music setting.
                                    cursor = MusicManager.musicEnabled ? 0 : 1;
                                    break;

                                case 2:
                                    menuState = 3;
                                    break;

                                case 3:
                                    menuState = 4;
                                    helpImage = GameUtils.loadImageIfMissing("help", helpImage);
                                    break;

                                case 4:
                                    // The delete confirmation opens only if a ROL record exists
                                    // for the slot.
                                    if (SaveManager.load("RMS_SJL_ROL_HD2", SaveManager.currentSlot)) {
                                        menuState = 5;
                                    }
                            }

                            MusicManager.soundEffects.play(SoundId.BUTTON);
                            break;
                        }
                    }
                }
                break;
            case 2:
                // Cells 2 and 3 of group 20 turn sound on and off. Turning it off pauses all audio
                // without playing the button sound.
                for (int i = 0; i < 2; ++i) {
                    if (HudRenderer.isPointInCell(20, i + 2, x, y)) {
                        if (i == 0) {
                            cursor = 0;
                            MusicManager.musicEnabled = true;
                            MusicManager.soundEffects.play(SoundId.BUTTON);
                            MusicManager.playMenu();
                        } else {
                            cursor = 1;
                            MusicManager.musicEnabled = false;
                            MusicManager.pauseAll();
                        }
                        break;
                    }

                    // Back is cell 1 of group 34. Clearing pauseBackground makes paint reload the
                    // image the next time state 2 is shown.
                    if (HudRenderer.isPointInCell(34, 1, x, y)) {
                        menuState = 0;
                        MusicManager.soundEffects.play(SoundId.BUTTON);
                        pauseBackground = null;
                        break;
                    }
                }
                break;
            case 3:
                if (HudRenderer.isPointInCell(34, 1, x, y)) {
                    resetAndClear();
                    menuState = 0;
                    MusicManager.soundEffects.play(SoundId.BUTTON);
                }
                break;
            case 4:
                if (HudRenderer.isPointInCell(34, 1, x, y)) {
                    // resetAndClear also drops the help image, so the next visit to help loads it
                    // again.
                    resetAndClear();
                    menuState = 0;
                    MusicManager.soundEffects.play(SoundId.BUTTON);
                }
                break;
            case 5:
                // Confirm is cell 2 and cancel is cell 3 of group 14. Each record that loads is
                // cleared, and its in-memory state is reset with it. The SMS record is not cleared
                // but rewritten after purchases, rewards and shop flags are zeroed. hasSave is
                // then checked again.
                if (HudRenderer.isPointInCell(14, 2, x, y)) {
                    SaveManager.refreshStatus();
                    if (SaveManager.load("RMS_SJL_ROL_HD2", SaveManager.currentSlot)) {
                        SaveManager.clearSlot("RMS_SJL_ROL_HD2", SaveManager.currentSlot);
                    }

                    if (SaveManager.load("RMS_SJL_PUB_HD2", SaveManager.currentSlot)) {
                        SaveManager.clearSlot("RMS_SJL_PUB_HD2", SaveManager.currentSlot);
                    }

                    if (SaveManager.load("RMS_SJF_PEIYANG", SaveManager.currentSlot)) {
                        SaveManager.clearSlot("RMS_SJF_PEIYANG", SaveManager.currentSlot);
                        Player.statBonus = new int[4];
                    }

                    if (SaveManager.load("RMS_SJF_BATTLE", SaveManager.currentSlot)) {
                        SaveManager.clearSlot("RMS_SJF_BATTLE", SaveManager.currentSlot);
                        Game.resetBattle();
                    }

                    if (SaveManager.load("RMS_SJF_SMS", SaveManager.currentSlot)) {
                        Game.purchaseCount = 0;
                        Game.rewardCount = 0;

                        int i;
                        for (i = 0; i < ShopManager.owned.length; ++i) {
                            ShopManager.owned[i] = false;
                        }

                        for (i = 0; i < ShopManager.claimedRewards.length; ++i) {
                            ShopManager.claimedRewards[i] = false;
                        }

                        Game.varValues[51] = 0;
                        SaveManager.save("RMS_SJF_SMS", SaveManager.currentSlot);
                    }

                    hasSave = SaveManager.load("RMS_SJL_ROL_HD2", SaveManager.currentSlot);
                    menuState = 0;
                } else if (HudRenderer.isPointInCell(14, 3, x, y)) {
                    menuState = 0;
                }
        }
    }

    /**
     * After the state's screen, an active message is highlighted once per paint. For example,
     * messageTimer 30 is cleared on the 30th paint, which then sends key code 7 to the game.
     */
    public static void paint(Graphics graphics) {
        switch (menuState) {
            case 0:
                paintMenu(graphics);
                break;
            case 2:
                Game.drawBackground(graphics, 0);
                // The pause background is loaded on first use and kept until back is pressed in
                // state 2.
                if (pauseBackground == null) {
                    pauseBackground = GameUtils.loadImage("pauseback");
                }
                graphics.drawImage(pauseBackground, 0, 0, 0);
                GameMenu.drawPanel(graphics, 20);
                GameMenu.drawPanel(graphics, 34);
                AnimationRenderer.drawHighlight(graphics, 20, cursor);
                break;
            case 3:
                Game.drawBackground(graphics, 0);
                GameMenu.drawPanel(graphics, 34);
                TextRenderer.drawWrappedLines(graphics, "游戏：暗黑地下城&游戏类型：动作横版&公司名称：示例游戏工作室&客服邮箱： support@mail.example&QQ群：123456789&客服电话：012-3456789", -1, 92, 85, 447, 203, 17, -1, 255);
                break;
            case 4:
                if (helpImage != null) {
                    graphics.drawImage(helpImage, 0, 0, 0);
                }

                GameMenu.drawPanel(graphics, 34);
                break;
            case 5:
                // The confirmation box is drawn over the ordinary menu.
                paintMenu(graphics);
                GameMenu.drawPanel(graphics, 14);
                AnimationRenderer.drawTextByMode(graphics, "确定删除存档？", 14, 4, 17, 16774656, 0);
        }

        if (messageType != 0) {
            switch (messageType) {
                case 1:
                    AnimationRenderer.drawHighlight(graphics, 25, 1);
                    break;
                case 2:
                    AnimationRenderer.drawHighlight(graphics, 25, 2);
                    break;
                case 3:
                    AnimationRenderer.drawHighlight(graphics, 25, 3);
            }

            --messageTimer;
            if (messageTimer <= 0) {
                messageTimer = messageType = 0;
                GameMidlet.game.keyPressed(7);
            }
        }

    }

    /**
     * Only the first rectangle of the layout is drawn. An id outside 327680 to 327683 makes
     * getLayout return null, and indexing that null array throws.
     */
    public static final void drawLayout(Graphics graphics, int layoutId)
    {
        drawPanel(graphics, getLayout(layoutId)[0]);
    }

    public static final void drawPanel(Graphics graphics, int[] panel)
    {
        // The panel opens from its middle by 8 pixels per frame until it reaches half its height.
        if (slideOffset < panel[4] >> 1) {
            // With height 60 the half is 30. Starting from 8, slideOffset goes 16, 24, 32, and the
            // next call clamps it to 30, so one frame is drawn 2 pixels past the final size.
            slideOffset += 8;
        } else {
            slideOffset = panel[4] >> 1;
            redrawDone = true;
        }

        int left = panel[1] - 4;
        // The body's top edge sits at the panel middle minus slideOffset, plus 28, and its height
        // grows with slideOffset, so the box widens outward from the centre.
        int top = panel[2] + (panel[4] / 2 - slideOffset) + 28;
        int width = panel[3] + 8;
        int height = panel[4] / 2 - 5;
        GameUtils.fillRect(graphics, left, top, width, height + slideOffset, panelColor);

        // Corner pieces follow the opening edges: the top pair uses middle minus slideOffset and
        // the bottom pair middle plus slideOffset. Transform 2 is the MIDP mirror, which flips the
        // right-hand corners.
        graphics.drawRegion(Game.frameImage, 0, 0, 30, 27, 0, panel[1] - 8, panel[2] + (panel[4] / 2 - slideOffset) + 28, 0);
        graphics.drawRegion(Game.frameImage, 0, 0, 30, 27, 2, panel[1] - 8 + panel[3] - 30, panel[2] + (panel[4] / 2 - slideOffset) - 4 + 32, 0);
        graphics.drawRegion(Game.frameImage, 29, 0, 31, 21, 0, panel[1] - 9, panel[2] + (panel[4] / 2 + slideOffset) + 6, 0);
        graphics.drawRegion(Game.frameImage, 29, 0, 31, 21, 2, panel[1] - 8 + panel[3] - 30, panel[2] + (panel[4] / 2 + slideOffset) + 6, 0);

        // Side strips are 15-pixel pieces. Two dialog lines give 2, three give 4, no dialog gives
        // 2, and any other line count keeps 16.
        int overlayCount = 16;

        int j;
        // The top border is sixteen 37-pixel tiles, whatever the panel width.
        for (j = 0; j < 16; ++j) {
            graphics.drawRegion(Game.frameImage, 30, 20, 37, 3, 0, j * 37 + (panel[1] - 8 + 26), panel[2] + (panel[4] / 2 - slideOffset) - 5 + 32, 0);
        }

        if (Game.dialogLines != null) {
            switch (Game.dialogLines.length) {
                case 2:
                    overlayCount = 2;
                    break;
                case 3:
                    overlayCount = 4;
            }
        } else {
            overlayCount = 2;
        }

        for (j = 0; j < overlayCount; ++j) {
            graphics.drawRegion(Game.frameImage, 60, 0, 6, 15, 0, panel[1] - 7, j * 15 + (panel[2] + (panel[4] / 2 - slideOffset) - 4 + 59), 0);
        }

        for (j = 0; j < overlayCount; ++j) {
            // The right-hand strip is placed from a fixed 640-pixel width.
            graphics.drawRegion(Game.frameImage, 60, 0, 6, 15, 2, panel[1] - 8 + 640 - 7, j * 15 + (panel[2] + (panel[4] / 2 - slideOffset) - 4 + 59), 0);
        }

        // The bottom border has 14 tiles stepping left from the right end and 5 stepping right
        // from the left, 31 pixels apart.
        for (j = 0; j < 14; ++j) {
            graphics.drawRegion(Game.frameImage, 65, 0, 32, 9, 0, panel[1] - 8 + 640 - 61 - j * 31, panel[2] + (panel[4] / 2 + slideOffset) + 17, 0);
        }

        for (j = 0; j < 5; ++j) {
            graphics.drawRegion(Game.frameImage, 65, 0, 32, 9, 0, j * 31 + (panel[1] + 20), panel[2] + (panel[4] / 2 + slideOffset) + 17, 0);
        }

        // A centre ornament and its mirrored copy close the bottom border.
        graphics.drawRegion(Game.frameImage, 65, 10, 38, 10, 0, panel[1] + 288, panel[2] + (panel[4] / 2 + slideOffset) + 16, 0);
        graphics.drawRegion(Game.frameImage, 65, 10, 38, 10, 2, panel[1] + 320, panel[2] + (panel[4] / 2 + slideOffset) + 16, 0);
        redrawDone = true;
    }

    public static final int[][] getLayout(int layoutId)
    {
        int[][] layout = null;
        switch (layoutId) {
            case 327680:
                layout = layouts[0];
                break;
            case 327681:
                layout = layouts[1];
                break;
            case 327682:
                layout = layouts[2];
                break;
            case 327683:
                layout = layouts[3];
        }

        return layout;
    }

    /**
     * Dropping the images lets the next open() load them again through loadImageIfMissing.
     */
    public static void close() {
        menuBackground = null;
        moreGameImage = null;
        cursor = 0;
        Game.introShown = false;
        introFrame = 0;
        GameUtils.backgroundImage = null;
    }

    /**
     * In stage 0 the text moves up one pixel per paint. When storyTimer - 40 reaches the text
     * height returned by drawWrappedText, the fade starts and stage 1 enters level 0. For example,
     * a height of 300 ends the scroll on frame 340.
     */
    public static void paintStory(Graphics graphics) {
        Game.drawBackground(graphics, 0);
        switch (storyStage) {
            case 0:
                // storyTimer is incremented inside the argument before drawing, so the first frame
                // draws the text at y 119.
                storyTextHeight = GameUtils.drawWrappedText(graphics, "剑士雷迪尔平静的生活随着和女精灵卡琳娜的相遇而结束，为了帮助卡琳娜寻找水晶顺便寻找失踪已久的师傅，雷迪尔带上手中的利剑踏上了旅途。当他用手中的利剑战胜途中一个个强大的敌人时，几十年前那段黑暗的历史，也伴随着一个个的胜利，悄然付出水面。什么才是绝对的正义或邪恶？它以极端的方式，拷问着大陆上的每一个幸存者的心灵......", 120 - ++storyTimer, new short[]{-1, 20, 130, 600, 234}, 17, 16764536);
                graphics.drawImage(Game.dialogCover, 320, 130, 17);
                // Transform 3 is the MIDP 180-degree rotation and anchor 33 is horizontal centre
                // plus bottom, so the flipped cover ends at y 374.
                graphics.drawRegion(Game.dialogCover, 0, 0, Game.dialogCover.getWidth(), Game.dialogCover.getHeight(), 3, 320, 374, 33);
                // Story pictures are swapped and faded at fixed frames of the scrolling text.
                switch (storyTimer) {
                    // The first picture fades in from full cover in steps of 20, reaching 0 on its
                    // 13th frame. From frame 80 it fades out in steps of 10 and is dropped at 155.
                    // The second picture arrives at 160 with step 40 and fades out from 250.
                    case 5:
                        if (Game.storyImage == null) {
                            storyAlpha = 255;
                            Game.storyImage = GameUtils.loadImage("gushi1");
                            storyAlphaStep = 20;
                        }
                        break;
                    case 80:
                        storyAlphaStep = -10;
                        break;
                    case 155:
                        Game.storyImage = null;
                        break;
                    case 160:
                        if (Game.storyImage == null) {
                            storyAlpha = 255;
                            Game.storyImage = GameUtils.loadImage("gushi2");
                        }

                        storyAlphaStep = 40;
                        break;
                    case 250:
                        storyAlphaStep = -10;
                }

                if (Game.storyImage != null) {
                    graphics.drawImage(Game.storyImage, 320, 4, 17);
                    // storyAlpha is kept within 0 to 255 before being shifted into the top byte of
                    // the fill colour, leaving the lower 24 bits zero.
                    storyAlpha -= storyAlphaStep;
                    if (storyAlpha < 0) {
                        storyAlpha = 0;
                    }

                    if (storyAlpha > 255) {
                        storyAlpha = 255;
                    }

                    GameUtils.fillRect(graphics, 0, 0, 640, 130, storyAlpha << 24);
                }

                if (storyTimer - 40 >= storyTextHeight) {
                    storyTimer = 0;
                    storyStage = 1;
                    storyFadeStage = 1;
                }
                break;
            case 1:
                Game.enterLevel(0);
        }

        switch (storyFadeStage) {
            case 1:
                // Starting at 255, the cover is drawn for 52 paints (the last at 0), and the 53rd
                // paint ends the fade.
                alphaFade = (short)(alphaFade - 5);
                if (alphaFade >= 0) {
                    GameUtils.fillRect(graphics, 0, 0, 640, 384, alphaFade << 24);
                } else {
                    storyFadeStage = -1;
                }
        }

    }

    /**
     * Action 327680 steps scrollIndex up and 327681 steps it down, but any result that is not on
     * the negative or positive side respectively becomes 0. So from -2 it goes -1 then 0, and from
     * 2 it goes 1 then 0. Other actions leave it unchanged.
     */
    public static void drawScrollGold(Graphics graphics, int action) {
        byte b = 0;
        short[] indicatorFrame = AnimationRenderer.getFrameRect(27, 4);
        switch (action) {
            case 327680:
                if (scrollIndex == scrollMax) {
                    b = -2;
                    scrollIndex = b;
                } else {
                    ++scrollIndex;
                    if (scrollIndex < 0) {
                        b = scrollIndex;
                    }

                    scrollIndex = b;
                }
                break;
            case 327681:
                if (scrollIndex == scrollMax) {
                    b = 2;
                    scrollIndex = b;
                } else {
                    --scrollIndex;
                    if (scrollIndex > 0) {
                        b = scrollIndex;
                    }

                    scrollIndex = b;
                }
        }

        int indicatorW = indicatorFrame[3] >> 1;
        short[] frameRect = AnimationRenderer.getFrameRect(27, 4);
        String goldStr = String.valueOf(Game.gold) + ":";
        int drawX = frameRect[1] + indicatorW;
        // The gold text is shifted by half the indicator width times scrollIndex. For example, a
        // width of 40 with scrollIndex -2 moves it 40 pixels left.
        TextRenderer2.drawText(graphics, goldStr, drawX + indicatorW * scrollIndex + 7 - 150, frameRect[2] - 18 + 140, 20, 26367);
    }

    /**
     * Only the stage is reset here. storyTimer and the fade fields keep their values.
     */
    public static void resetStory() {
        storyStage = 0;
    }

    /**
     * The extra layer and its highlight appear only when hasSave is true, and all five item cells
     * are highlighted every time.
     */
    private static void paintMenu(Graphics graphics) {
        Game.drawBackground(graphics, 0);
        graphics.drawImage(menuBackground, 0, 0, 0);
        GameMenu.drawPanel(graphics, 25);
        int i;
        if (hasSave) {
            FrameManager.paintLayer(graphics, 33, 25, 5);
            AnimationRenderer.drawHighlightIn(graphics, 33, 1, 25, 5);
        }

        for (i = 1; i <= 5; ++i) {
            AnimationRenderer.drawHighlight(graphics, 25, i);
        }
    }

    public static void loadDialogCover() {
        Game.dialogCover = GameUtils.loadImage("dialogCover");
    }

    /**
     * Key mask 16 skips the story: the fade restarts from full, the timer resets and the stage
     * advances. While the stage is above 0, each call enters Game.currentLevel.
     */
    public static void updateStory() {
        if (KeyInput.matchesKeys(16)) {
            alphaFade = 255;
            storyFadeStage = 1;
            storyTimer = 0;
            ++storyStage;
        }

        if (storyStage > 0) {
            Game.enterLevel(Game.currentLevel);
        }
    }

    private static void resetToMain() {
        cursor = defaultCursor;
        menuState = 0;
    }

    /**
     * Also clears Game.pendingDialog and releases the help image.
     */
    private static void resetAndClear() {
        menuState = 0;
        Game.pendingDialog = null;
        cursor = defaultCursor;
        if (helpImage != null) {
            helpImage = null;
        }
    }
}
