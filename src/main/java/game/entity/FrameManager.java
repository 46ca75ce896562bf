/*
 * Switches the game between numbered UI screens ("frames") and keeps each screen's state in static
 * fields that other classes read and write. setFrame records the previous frame, calls exitFrame
 * on it and then enterFrame on the new one. enterFrame loads images and builds lists from the
 * player's bag, the player's inventory, the store and the Config entries. exitFrame drops those
 * images and resets cursors and scroll values, except for state that the hold flags or keepShop
 * tell it to keep. paintFrame and paintLayer draw parts of AnimationRenderer animations, and
 * paintFrame skips a few parts depending on the current frame.
 */
package game.entity;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameManager {

	public static byte shopIndex;
	public static short shopValue;
	public static byte subIndex;
	public static byte[] menuCodes;
	public static short focusRow;
	public static short slotCursor;
	public static short slotScroll;
	public static short slotPage;
	public static short slotCount;
	public static short[] savedEquip;
	public static byte dialogMode;
	public static byte tabIndex;
	public static Equipment dragPanel;
	public static int lastFrame;
	public static boolean flagE;
	public static int offsetX;
	public static int offsetY;
	public static int offsetW;
	public static int offsetH;
	private static byte stateStep;
	private static String[] mapNames;
	private static boolean keepShop;
	private static byte pageState;
	private static String[] suitNames;
	private static Image suitImage;
	private static short[] suitItems;
	private static byte confirmState;
	private static Equipment tipPanel;
	private static byte selIndex;
	private static byte forgeState;
	private static Equipment compareItem;
	private static int bagScroll;
	private static int listScroll;
	private static int listCursor;
	public static Equipment currentPanel;
	public static byte lvLevel;
	public static byte skillA;
	public static byte skillB;
	public static byte skillC;
	public static byte skillD;
	public static Equipment[] panels;
	public static byte frameFlag;
	public static byte subState;
	static Image shopArrow;
	public static byte rowState;
	public static byte tabMode;
	public static int shopScroll;
	static short delayCounter = 0;
	public static boolean shopOpen = false;
	public static int selectedId = -1;
	public static int pendingId = -1;
	public static int focusIndex = -1;
	public static Actor shopState = null;
	static byte listIndex = 0;
	static int tickCount = 0;
	static short blinkTimer = 0;
	private static boolean pendingHide = false;
	private static int frameTimer = 0;
	public static byte shopCursor = 0;
	static byte[] menuOrder = {9, 2, 3, 4, 5, 1, 8, 13, -1};
	static byte menuCursor = 0;
	public static String title = null;
	public static int frameCount = 0;
	public static int scrollOffset = 0;
	public static byte subFrame = 0;

	public static final int[] frameDelays = {
		80, 96, 0, 0, 80, 96, 80, 96, 80, 96,
		58, 44, 58, 44, 76, 68, 58, 44, 76, 68,
		76, 68, 76, 68, 58, 44, 100, 20, 100, 20,
		100, 20, 109, 55, 100, 20, 91, 50, 80, 96,
		35, 86, 35, 86, 35, 86, 91, 50, 91, 50,
		91, 50, 91, 50, 109, 55, 109, 55, 100, 20,
		100, 20, 100, 20, 100, 20, 100, 20
	};

	private static boolean keyHeld = false;
	private static boolean keyRepeat = false;

	/**
	 * Two rows of ten strings each; within a row, the text itself gives the level, from 1 up to
	 * 10.
	 */
	public static String[][] descriptions = {
			{"天赋1级：获得经验增加10% &体力恢复3/秒 连击倍数*2",
			 "天赋2级：获得经验增加20%  体力恢复6/秒  连击倍数*2",
			 "天赋3级：获得经验增加30%  体力恢复9/秒  连击倍数*2",
			 "天赋4级：获得经验增加40%  体力恢复12/秒 连击倍数*2",
			 "天赋5级：获得经验增加50%  体力恢复15/秒 连击倍数*2",
			 "天赋6级：获得经验增加60%  体力恢复18/秒 连击倍数*3",
			 "天赋7级：获得经验增加70%  体力恢复21/秒 连击倍数*3",
			 "天赋8级：获得经验增加80%  体力恢复24/秒 连击倍数*3",
			 "天赋9级：获得经验增加90%  体力恢复27/秒 连击倍数*3",
			 "天赋10级：获得经验增加100%  体力恢复30/秒  连击倍数*3"},
			{"天赋1级：获得金钱增加20% 幸运值增加1 生命恢复1%/秒",
			 "天赋2级：获得金钱增加30% 幸运值增加2 生命恢复2%/秒",
			 "天赋3级：获得金钱增加40% 幸运值增加3 生命恢复3%/秒",
			 "天赋4级：获得金钱增加50% 幸运值增加4 生命恢复4%/秒",
			 "天赋5级：获得金钱增加60% 幸运值增加5 生命恢复5%/秒",
			 "天赋6级：获得金钱增加70% 幸运值增加6 生命恢复6%/秒",
			 "天赋7级：获得金钱增加80% 幸运值增加7 生命恢复7%/秒",
			 "天赋8级：获得金钱增加90% 幸运值增加8 生命恢复8%/秒",
			 "天赋9级：获得金钱增加100% 幸运值增加9 生命恢复9%/秒",
			 "天赋10级：获得金钱增加110% 幸运值增加10 生命恢复10%/秒"}
	};
	public static Pet overlay = null;

	private static final String[] tradeLabels = {

	    "买入", "卖出", "存入", "取出"

	};

	public static int hoverIndex = -1;
	public static Equipment activePanel = null;

	/**
	 * Rebuilt on each entry to frame 15. Index 0 holds one flat list of codes, and indexes 1 to 5
	 * hold codes grouped by the type column (0 to 4) of DataLoader.cardStats.
	 */
	private static short[][] slotItems = new short[6][];

    public static final short[][] slotSizes = new short[][]{

            {26, 0, 25, 20},

            {26, 43, 25, 22},

            {0, 20, 25, 24},

            {52, 20, 22, 24},

            {97, 15, 46, 22},

            {167, 15, 46, 22}

    };

    public static byte menuPage = 0;

    public static String congratsText = "恭喜您已经获得X一套，装备已经放入背包，请注意存档，删除存档时装备如未防区仓库则会丢失。祝你游戏愉快！";

	private static boolean forgeDone = false;
	private static Equipment forgeItem = null;
	static boolean shopLocked = false;
	public static int pointIndex = -1;
	public static Image pendingImage = null;

	static short[] payload = new short[2];

	public static int tradeIndex = -1;
	public static int bagRow = -1;
	public static int bagColumn = -1;
	public static int bagSelected = -1;
	/**
	 * Filled on entry to frame 2. Index 0 holds bag keys of category 0, index 1 holds all
	 * inventory keys, and indexes 2, 3 and 4 hold bag keys of categories 4, 1 and 2.
	 */
	private static int[][] idLists = new int[5][];
	private static int[] colors = null;

	static boolean storeOpen = false;
	static boolean tradeOpen = false;
	static boolean depositOpen = false;
	static boolean withdrawOpen = false;
	static boolean confirmOpen = false;
	public static short hintTimer = 0;
	static boolean holdBag = false;
	static boolean holdInventory = false;
	static boolean holdDialog = false;
	static boolean bagChanged = false;

	static Image levelImage = null;
	static Image skillImage = null;

	private static byte skillIndexA = -1;
	private static byte skillIndexB = -1;
	private static byte skillIndexC = -1;
	public static String emptyText = "";
	private static byte tabSelect = -1;
	private static byte[] upgradeIds = {8, 9, 10, 11, 12, 13, 14, 15, 16};
	private static Vector list = null;
	private static byte pageCount = 0;
	private static byte pageIndex = 0;
	private static byte listOffset = 0;
	private static byte listSel = -1;
	private static byte mode = 0;
	private static String exchangeOkText = "兑换成功!";
	private static String exchangeFailText = "素材不够兑换失败!";
	private static final short[] prices = {300, 350, 400, 350, 300, 600, 300, 600, 800, 500, 500, 350, 600, 400, 600, 800, 1000, 1000};
	private static int horizOffset = 0;
	private static int vertOffset = 0;
	private static int pageSize = 8;
	static int tick = 0;
	private static StringBuffer textBuffer = new StringBuffer();
	private static int lineCount = 3;
	static byte cmd = (byte) -1;
	public static byte[] slotTypes = {-1, -1, -1, -1, -1};
	public static byte hpLimit = -1;
	public static boolean stateReady = false;
	private static byte shopPage = 0;

	/**
	 * Frame ids that setFrame accepts without printing a warning; the lookup stops at the first
	 * match, so the repeated 5 and 6 make no difference.
	 */
	private static int[] frameIds = new int[]{

	    0, 1, 2, 4, 6, 5, 7, 23, 15, 18, 5, 17, 25, 6, 27, 32,
	    34, 29, 35, 36, 31, 33

	};

	public static int currentFrame = 1;

	/**
	 * Clears the frame counter, the step and the flag, then resets Effect; entering frame 5 calls
	 * it.
	 */
	public static void resetState() {
		frameCount = 0;
		stateStep = 0;
		frameFlag = 0;
		Effect.reset();
	}

	/**
	 * Example: with currentFrame 1, setFrame(2) finds 2 in frameIds, sets lastFrame to 1 and
	 * currentFrame to 2, runs exitFrame(1) (which clears currentPanel and pendingImage), then runs
	 * enterFrame(2). An id missing from frameIds is still switched to after the console warning.
	 */
	public static void setFrame(int type) {
		boolean b = false;
		for(int i=0; i<frameIds.length; i++) {
			if(frameIds[i] == type) {
				lastFrame = currentFrame;
				currentFrame = type;
				b = true;
				break;
			}
		}
		if(!b) {
			System.out.println((new StringBuilder("frameManager中不含值为")).append(type).append("的Frame,请检查!").toString());
			lastFrame = currentFrame;
			currentFrame = type;
		}
		// When the same frame is set again, exitFrame is skipped but enterFrame still runs, so
		// that frame's entry setup is redone without its cleanup.
		if(lastFrame != currentFrame) {
			exitFrame(lastFrame);
		}
		enterFrame(currentFrame);
	}

	/**
	 * Draws every part of animation 27 for the current frame. When gameState is 17, it first draws
	 * the tip image, loaded on first use and kept in Game.tipImage until refresh clears it.
	 */
	public static void paintFrame(Graphics g) {

	    AnimationRenderer.init();

	    if (Game.gameState == 17) {

	        if (Game.tipImage == null) {

	            Game.tipImage = GameUtils.loadImage("uitishi");

	        }

	        // Frames 32 and 18 never show the tip image.
	        if (currentFrame != 32 && 18 != currentFrame) {

	            g.drawImage(Game.tipImage, 320, 15, Graphics.TOP | Graphics.HCENTER);

	        }

	    }
	    
	    int len = AnimationRenderer.frameData[27].length;
	    for (int i=0; i<len; i++) {
	    	// In frame 1, part 15 calls getFrameRectOffset before drawing, and its return value is
	    	// not used; the part is still drawn below.
	    	if(1 == currentFrame && i == 15) {
	    		AnimationRenderer.getFrameRectOffset(1, 15);
	    	} else if(2 == currentFrame && i == 2) {
	    		if(tabIndex != 2 && tabIndex != 1 && tabIndex != 4 && tabIndex != 3 && !storeOpen && !tradeOpen) {
	    		}
	    	} else if(2 == currentFrame && i == 3) {
	    		continue;
	    	}
	    	// In frame 6, part 11 is skipped when the player's partner is the same object as
	    	// overlay, which includes both being null.
	    	if(6 != currentFrame || i != 11 || Game.player.partner != overlay) {
	    		AnimationRenderer.drawAnimation(g, 27, i);
	    	}
	    }
	}

	/**
	 * Takes a position from AnimationRenderer.getFrameRect for the camera coordinates and draws
	 * every part of animation animId at that one point.
	 */
	public static void paintLayer(Graphics g, int animId, int camX, int camY) {

	    AnimationRenderer.init();

	    short[] pos = AnimationRenderer.getFrameRect(camX, camY);

	    short px = pos[0], py = pos[1];

	    AnimationRenderer.init();
	    
	    for (int i = 0; i < AnimationRenderer.frameData[animId].length; i++) {

	        AnimationRenderer.drawAnimationAt(g, animId, i, px, py);

	    }

	}

	/**
	 * Runs the current frame's exit cleanup without leaving the frame, then zeroes the offsets.
	 * Clearing Game.tipImage makes paintFrame load it again the next time it is needed.
	 */
	public static void refresh() {
	    exitFrame(currentFrame);

	    horizOffset = 0;

	    vertOffset = 0;

	    Game.tipImage = null;

	}

	private static void enterFrame(int frame) {
		 switch(frame) {
			 case 0:
				 // Every HUD icon slot gets the same position, 69,78.
				 for(int i=0; i<(HudRenderer.iconImages).length; i++) {
					 HudRenderer.slotX[i] = 69;
					 HudRenderer.slotY[i] = 78;
				 }
				 break;
			 case 1:
				 // Slot 0 is placed relative to the animation origin. savedEquip is allocated only
				 // on the first entry, so later copies rely on range keeping that first length.
				 HudRenderer.slotX[0] = (69 - AnimationRenderer.originX);
				 HudRenderer.slotY[0] = (78 - AnimationRenderer.originY);
				 if(savedEquip == null) {
					 savedEquip = new short[(Game.players[0]).range.length];
				 }
				 for(int i=0; i<savedEquip.length; i++) {
					 savedEquip[i] = (Game.players[0]).range[i];
				 }
				 pendingImage = GameUtils.loadImage("dian");
				 break;
			 case 2:
				 // The five id lists are rebuilt only when frame 2 is not being re-entered with
				 // holdBag or holdInventory set. holdDialog guards only the dialogMode reset.
				 if(!holdBag && !holdInventory) {
					 if(!holdDialog) {
						 dialogMode = 0;
					 }
					 colors = new int[]{60159, 8604854, 3248705, 16696880};
					 // Keys are decimal strings; Integer.parseInt throws NumberFormatException on
					 // any other key. Each scratch array is sized to the whole bag and then
					 // trimmed by arraycopy: a bag of 5 with 2 category-0 items gives idLists[0] a
					 // length of 2.
					 Enumeration equipKeys = (Game.players[0]).bag.keys();
					 int[] equipIds = new int[(Game.players[0]).bag.size()];
					 int idx0 = 0;
					 while(equipKeys.hasMoreElements()) {
						 String key = (String)equipKeys.nextElement();
						 if(((Equipment)(Game.players[0]).bag.get(key)).getCategory() == 0) {
							 equipIds[idx0] = Integer.parseInt(key);
							 idx0++;
						 }
					 }
					 idLists[0] = new int[idx0];
					 System.arraycopy(equipIds, 0, idLists[0], 0, idx0);
					 
					 // Unlike the bag passes, this takes every inventory key, with no category
					 // filter.
					 Enumeration fabaoKeys = (Game.players[0]).inventory.keys();
					 int[] fabaoIds = new int[(Game.players[0]).inventory.size()];
					 int idx1 = 0;
					 while(fabaoKeys.hasMoreElements()) {
						 fabaoIds[idx1] = Integer.parseInt((String)fabaoKeys.nextElement());
						 idx1++;
					 }
					 idLists[1] = new int[idx1];
					 System.arraycopy(fabaoIds, 0, idLists[1], 0, idx1);
					 
					 Enumeration keyList = (Game.players[0]).bag.keys();
					 equipIds = new int[(Game.players[0]).bag.size()];
					 idx0 = 0;
					 while(keyList.hasMoreElements()) {
						 String key = (String)keyList.nextElement();
						 if(((Equipment)(Game.players[0]).bag.get(key)).getCategory() == 4) {
							 equipIds[idx0] = Integer.parseInt(key);
							 idx0++;
						 }
					 }
					 idLists[2] = new int[idx0];
					 System.arraycopy(equipIds, 0, idLists[2], 0, idx0);
					 
					 keyList = (Game.players[0]).bag.keys();
					 equipIds = new int[(Game.players[0]).bag.size()];
					 idx0 = 0;
					 while(keyList.hasMoreElements()) {
						 String key = (String)keyList.nextElement();
						 if(((Equipment)(Game.players[0]).bag.get(key)).getCategory() == 1) {
							 equipIds[idx0] = Integer.parseInt(key);
							 idx0++;
						 }
					 }
					 idLists[3] = new int[idx0];
					 System.arraycopy(equipIds, 0, idLists[3], 0, idx0);
					 
					 // Reuses the scratch array from the category-1 pass and resets only the
					 // count; slots past idx0 may hold older ids, but only the first idx0 are
					 // copied.
					 idx0 = 0;
					 for(keyList = (Game.players[0]).bag.keys(); keyList.hasMoreElements();) {
						 String key = (String)keyList.nextElement();
						 if(((Equipment)(Game.players[0]).bag.get(key)).getCategory() == 2) {
							 equipIds[idx0] = Integer.parseInt(key);
							 idx0++;
						 }
					 }
					 idLists[4] = new int[idx0];
					 System.arraycopy(equipIds, 0, idLists[4], 0, idx0);
				 }
				 break;
			 case 4:
				 lvLevel=0;
				 skillA=0;
				 skillB=0;
				 skillIndexA = -1;
				 skillIndexB = -1;
				 skillIndexC = -1;
				 levelImage=GameUtils.loadImage("lv");
				 skillImage=GameUtils.loadImage("skill_shuzi");
				 break;
			 case 5:
				 resetState();
				 break;
			 case 6:
				 rowState = 0;
				 break;
			 case 7:
				 skillC = 0;
				 skillD = 0;
				 tabSelect = -1;
				 break;
			 case 15:
				 // The six lists are rebuilt from a different source for each tabMode, and every
				 // branch returns straight from enterFrame.
				 slotItems = new short[6][];
				 switch(tabMode) {
					 case 0: {
						 // slotItems[0] holds a reference to DataLoader's own array, not a copy.
						 // shopValue is ten times the first menuValues entry for this shop.
						 slotItems[0] = DataLoader.slotBoxIds[shopIndex];
						 shopValue = (short)(DataLoader.menuValues[shopIndex][0] * 10);
						 // group the shop's item ids by the type column of the item table
						 short[][] grouped = new short[5][DataLoader.slotCardIds[shopIndex].length];
						 short[] counts = new short[5];
						 // Each item id is placed by its cardStats type, which must be 0 to 4 or
						 // the array index throws. Example: ids {7, 9, 12} with types {2, 0, 2}
						 // give slotItems[1] = {9} and slotItems[3] = {7, 12}.
						 for(int i=0; i<grouped[0].length; i++) {
							 short itemId = DataLoader.slotCardIds[shopIndex][i];
							 short type = DataLoader.cardStats[itemId][3];
							 grouped[type][counts[type]++] = itemId;
						 }
						 for(int i=0; i<5; i++) {
							 slotItems[i + 1] = new short[counts[i]];
							 System.arraycopy(grouped[i], 0, slotItems[i + 1], 0, counts[i]);
						 }
						 return;
					 }
					 case 1:
					 case 2: {
						 // Tabs 1 and 2 build identical lists: category-0 bag codes go into index
						 // 0, and inventory codes are grouped by the type of each item's id.
						 short[] equipItems = new short[(Game.players[0]).bag.size()];
						 Enumeration bagItems = (Game.players[0]).bag.elements();
						 int count = 0;
						 while(bagItems.hasMoreElements()) {
							 Equipment item = (Equipment)bagItems.nextElement();
							 if(item.getCategory() == 0) {
								 equipItems[count] = item.getCode();
								 count++;
							 }
						 }
						 slotItems[0] = new short[count];
						 System.arraycopy(equipItems, 0, slotItems[0], 0, count);
						 short[][] grouped = new short[5][(Game.players[0]).inventory.size()];
						 short[] counts = new short[5];
						 Enumeration inventoryItems = (Game.players[0]).inventory.elements();
						 while(inventoryItems.hasMoreElements()) {
							 Equipment item = (Equipment)inventoryItems.nextElement();
							 short type = DataLoader.cardStats[item.getId()][3];
							 grouped[type][counts[type]++] = item.getCode();
						 }
						 for(int i=0; i<5; i++) {
							 slotItems[i + 1] = new short[counts[i]];
							 System.arraycopy(grouped[i], 0, slotItems[i + 1], 0, counts[i]);
						 }
						 return;
					 }
					 case 3: {
						 // Allocates for the whole store, fills only the category-0 codes, then
						 // trims the array to count by copying.
						 slotItems[0] = new short[MainMenu.storedItems.size()];
						 Enumeration storedItems = MainMenu.storedItems.elements();
						 int count = 0;
						 while(storedItems.hasMoreElements()) {
							 Equipment item = (Equipment)storedItems.nextElement();
							 if(item.getCategory() == 0) {
								 slotItems[0][count] = item.getCode();
								 count++;
							 }
						 }
						 short[] storedCodes = slotItems[0];
						 slotItems[0] = new short[count];
						 System.arraycopy(storedCodes, 0, slotItems[0], 0, count);
						 short[][] grouped = new short[5][MainMenu.storedEquipment.size()];
						 short[] counts = new short[5];
						 Enumeration storedEquips = MainMenu.storedEquipment.elements();
						 while(storedEquips.hasMoreElements()) {
							 Equipment item = (Equipment)storedEquips.nextElement();
							 short type = DataLoader.cardStats[item.getId()][3];
							 grouped[type][counts[type]++] = item.getCode();
						 }
						 for(int i=0; i<5; i++) {
							 slotItems[i + 1] = new short[counts[i]];
							 System.arraycopy(grouped[i], 0, slotItems[i + 1], 0, counts[i]);
						 }
						 return;
					 }
					 // Any other tabMode leaves all six entries null.
					 default:
						 return;
				 }
			 case 17:
				 panels=null;
				 // A fresh panel set comes from Equipment.createAll on each entry, and
				 // exitFrame(17) drops it again.
				 panels=Equipment.createAll();
				 horizOffset = 0;
				 vertOffset = 0;
				 break;
			 case 18:
				 selIndex = 0;
				 focusRow = 0;
				 break;
			 case 23:
				 pageState = 0;
				 break;
			 case 29:
				 shopArrow=GameUtils.loadImage("shopjiantou");
				 break;
			 case 31:
				 shopArrow=GameUtils.loadImage("shopjiantou");
				 break;
			 case 32:
				 String sourcePath=ResourcePaths.resPath;
				 Game.loadScreen(sourcePath, new int[]{0, 1},Game.screenX, Game.screenY);
				 pendingHide = false;
				 break;
			 case 33:
				 // Builds the list in three passes: status 1 first, then status 99, then status
				 // 100. Null entries and any other status are left out, and each entry appears in
				 // the order of Config.entries.
				 Config[] mods = Config.entries;
				 list = new Vector();
				 for(int i=0; i<mods.length; i++) {
					 if(mods[i] != null && mods[i].status == 1) {
						 list.addElement(mods[i]);
					 }
				 }
				 for(int i=0; i<mods.length; i++) {
					 if(mods[i] != null && mods[i].status == 99) {
						 // The suffix is added only when the title has no "(", so entering the
						 // frame again does not append it twice; a title that already has a
						 // parenthesis gets no suffix.
						 if(mods[i].title.indexOf("(") == -1) {
							 Config mod0 = mods[i];
							 mod0.title = (new StringBuilder(String.valueOf(mod0.title))).append("(未提交)").toString();
						 }
						 list.addElement(mods[i]);
					 }
				 }
				 for(int i=0; i<mods.length; i++) {
					 if(mods[i] != null && mods[i].status == 100) {
						 if(mods[i].title.indexOf("(") == -1) {
							 Config mod0 = mods[i];
							 mod0.title = (new StringBuilder(String.valueOf(mod0.title))).append("(已完成)").toString();
						 }
						 list.addElement(mods[i]);
					 }
				 }
				 // Integer division by 8: 17 entries give 2, 8 give 1 and 7 give 0.
				 pageCount = (byte)(list.size() / 8);
				 pageIndex = 0;
				 listOffset = 0;
				 mode = 0;
				 // listSel is set to the list position of the selected Config. If nothing is
				 // selected or it is not in the list, listSel keeps its earlier value.
				 if(Config.selected != -1) {
					 Config mod0 = Config.entries[Config.selected];
					 for(int i=0; i<list.size(); i++) {
						 if(mod0 == list.elementAt(i)) {
							 listSel = (byte)i;
							 break;
						 }
					 }
				 }
				 break;
			 case 34:
				 // The first two slots hold empty strings, so named entries start at index 2.
				 mapNames = (new String[]{"", "", "南港平原", "达兰斯废桥", "达兰斯森林", "丛林岔道",
						 "达兰斯遗迹", "丛林山洞", "达兰斯平原", "达兰斯湖畔", "祭坛通路", "达兰斯祭坛",
						 "罗兰平原", "罗兰湖畔", "罗兰高地", "罗兰森林", "罗兰遗迹", "罗兰流域", "北方高地",
						 "罗兰矿洞", "废弃矿坑", "神隐之森", "神隐之地", "百花密林", "罗兰工房", "工房港口",
						 "艾尔港口", "艾尔外域", "艾尔庭院", "艾尔皇城"});
				 break;
			 case 35:
				 // Parses column 2 of the cardNames row chosen by menuCodes[menuPage] as an
				 // integer and writes it to aux pixels 2 and 3. This needs menuCodes set first, as
				 // entering frame 36 does.
				 int mapSequence=Integer.parseInt((DataLoader.cardNames)[menuCodes[menuPage]][2]);
				 Game.players[0].setAuxPixel(2, mapSequence);
				 Game.players[0].setAuxPixel(3, mapSequence);
				 confirmState = 0;
				 break;
			 case 36:
				 if(suitItems == null) {
					 menuCodes = new byte[]{50, 54, 58, 62, 66, 70, 37};
					 suitNames = (new String[]{"幸运套装", "不死套装", "战神套装", "海王套装", "暗黑套装", "幽龙套装", "套装宝箱"});
					 suitImage=GameUtils.loadImage("suit");
				 }
				 // Each entry to this frame starts the suit menu at its first page.
				 menuPage = 0;
				 break;
		 }
	}

	/**
	 * Undoes what enterFrame set up for the frame being left: it releases images, empties lists
	 * and zeroes cursors.
	 */
	private static void exitFrame(int frame) {
		switch(frame) {
			case 1:
				currentPanel = null;
				pointIndex = -1;
				pendingImage = null;
				break;
			case 2:
				// Cleanup is skipped when any hold flag is set, so a return to frame 2 keeps its
				// selection, scroll and colors.
				if (!holdBag && !holdInventory && !holdDialog) {
					bagRow = -1;
					bagColumn = -1;
					bagSelected = -1;
					dragPanel = null;
					currentPanel = null;
					compareItem = null;
					bagScroll = 0;
					listScroll = 0;
					listCursor = 0;
					colors = null;
				}
				break;
			case 4:
				levelImage=null;
				skillImage=null;
				break;
				
			case 5:
				// Leaving frame 5 marks the state ready and gives it a new two-element payload.
				stateReady = true;
				payload = new short[2];
				frameCount = 0;
				break;
			case 6:
				rowState = 0;
				overlay=null;
				break;
			case 15:
				// With keepShop set, the shop keeps its tab, scroll and cursor for the next visit.
				if (!keepShop) {
					listScroll = 0;
					listCursor = 0;
					tabMode = 0;
					activePanel = null;
					shopScroll = 0;
				}
				break;
			case 17:
				panels=null;
				horizOffset = 0;

                vertOffset = 0;
				break;
			case 18:
				slotCursor = 0;
				slotScroll = 0;
				slotPage = 0;
				slotCount = 0;
				forgeState = 0;
				forgeDone = false;
				forgeItem = null;
				break;
			case 23:
				pageState = 0;
				subIndex = 0;
				break;
				
			case 29:
				shopCursor = 0;
				shopArrow=null;
				break;
				
			case 31:
				shopPage = 0;
				shopArrow=null;
				break;
				
			case 33:
				// The Config list is dropped. The titles it changed keep their suffixes, so the
				// parenthesis check on re-entry stops them being added again.
				list=null;
				break;
				
			case 34:
				mapNames = null;
				break;
				
			case 35:
				tipPanel=null;
				break;
		}
	}
}
