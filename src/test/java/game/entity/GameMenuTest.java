package game.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.yc.framework.J2meTestRunner;
import com.yc.framework.core.YiCaiGameActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.audio.MusicManager;
import yc.shop.ShopManager;

/** The in-game menu jobs, tapped through Game.pointerPressed as the canvas does, one frame painted after each tap. */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameMenuTest {
    /**
     * The field is static, so one Game serves all tests in this class. Its constructor starts the
     * loop thread only once.
     */
    private static Game game;
    private Graphics g;

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        RecordStore.initRecordStore(activity);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Unlock flags are static and replaced for each test, so an unlock in one test cannot open
        // menus in another.
        Game.unlockFlags = new boolean[3];
        if (game == null) {
            TileMap.loadedFlags = null; // another class's Game may have loaded the map sprites
            game = new Game();
            // A null canvas ends the loop. The join below waits for it, so no second thread paints
            // while the test draws frames.
            Game.canvas = null; // ends the game loop: the test drives the frames
            Field thread = Game.class.getDeclaredField("thread");
            thread.setAccessible(true);
            ((Thread) thread.get(null)).join();
        }
        YiCaiGameActivity.currentActivity = activity;
        MusicManager.loadSounds();
        // This is a 640x384 offscreen target. Every tap coordinate in these tests is in this
        // space.
        g = Image.createImage(640, 384).getGraphics();
        Game.resetProgress();
        Game.resetBattle();
        Game.introShown = true;
        Game.paused = false;
        Game.videoPlaying = false;
        Config.entries[0].status = 0;
        Game.diamonds = 0;
        Game.messageVisible = false;
        // The last message is cleared so assertions on lastMessage see only this test's text.
        GameMenu.lastMessage = null;
        Player.statBonus = new int[4];
        ShopManager.activated = false;
        ShopManager.owned = new boolean[8];
        ShopManager.claimedRewards = new boolean[8];
        ShopManager.totalSpent = 0;
        MainMenu.storedItems.clear();
        MainMenu.storedEquipment.clear();
        // Level 0 is entered after all the resets, so the level starts from the cleared state.
        Game.enterLevel(0);
        // the key tutorial, as a user passes it: unequip and the forge open after it
        Method update = Game.class.getDeclaredMethod("update");
        update.setAccessible(true);
        update.invoke(null);
        // 53 is the MIDP key code for KEY_NUM5. The press and release pass the tutorial step.
        game.keyPressed(53);
        game.keyReleased(53);
        // Twelve painted frames and one more update let the tutorial finish before any test taps.
        for (int i = 0; i < 12; i++) {
            game.paint(g);
        }
        update.invoke(null);
    }

    @After
    public void tearDown() {
        YiCaiGameActivity.currentActivity = null;
    }

    private void tap(int x, int y) {
        game.pointerPressed(x, y);
        game.pointerReleased(x, y);
        // One frame is painted after each tap, so the asserted state is what the menu shows next.
        game.paint(g);
    }

    private void open(int state) {
        // State 17 is the in-game menu (a HUD tap leads to it and closing returns to 4). The form
        // is switched only after that.
        Game.setGameState((byte) 17);
        GameMenu.switchState(state);
        game.paint(g);
    }

    private Equipment give(int id) {
        Equipment e = Equipment.createItem((short) 1, (short) id);
        Game.player.addEquip(e, false);
        return e;
    }

    private Equipment potion(int id, int n) {
        Equipment e = Equipment.createItem((short) 0, (short) id);
        Game.player.addStack(e, n);
        // This returns the bag's entry for the code, which carries the stack count, instead of the
        // newly created item.
        return (Equipment) Game.player.bag.get(String.valueOf(e.getCode()));
    }

    // bag cell of an item: F1:20-35 from (298,110) step 60
    private void tapBagCell(Equipment e) {
        int i = 0;
        // The search stops at 15. If the item is not found, i stays 15 and the tap lands on cell
        // 15.
        while (i < 15 && GameMenu.idLists[0][i] != e.getCode()) {
            i++;
        }
        // There are four cells per row, 60 px apart. For example, cell 5 is at (298 + 60, 110 +
        // 60) = (358, 170).
        tap(298 + i % 4 * 60, 110 + i / 4 * 60);
    }

    // shop rows F7:10-13 from (185,112) step 56
    private void tapRowOf(Equipment e) {
        // This taps at most four rows, one at a time, until the item is the one shown in detail.
        // The assertion fails if none matches.
        for (int row = 0; row < 4 && GameMenu.detailItem != e; row++) {
            tap(185, 112 + row * 56);
        }
        assertEquals(e, GameMenu.detailItem);
    }

    @Test
    public void menuOpensFromHudTrainsAndCloses() {
        tap(608, 24);
        assertEquals(17, Game.gameState);
        assertEquals(0, GameMenu.state);
        Game.diamonds = 3;
        tap(455, 208); // 培养
        // Training takes 2 diamonds, so 3 leaves 1. The next tap, with only 1 left, changes
        // nothing.
        assertEquals(1, Game.diamonds);
        int trained = Player.statBonus[0] + Player.statBonus[1] + Player.statBonus[2] + Player.statBonus[3];
        assertTrue(trained > 0);
        tap(455, 208);
        assertEquals(1, Game.diamonds); // not enough
        tap(598, 21);
        assertEquals(4, Game.gameState);
        tap(608, 24); // reopening keeps the trained stats
        assertEquals(trained, Player.statBonus[0] + Player.statBonus[1] + Player.statBonus[2] + Player.statBonus[3]);
        tap(158, 21); // bag tab, then skills: the bag's leave-handler runs
        assertEquals(1, GameMenu.subMode);
        tap(258, 21);
        assertEquals(0, GameMenu.subMode);
        assertEquals(1, GameMenu.prevState);
        // At level 75 the training cost is read from priceTable[7].
        Game.player.range[0] = 75; // the cost tier above level 70
        open(0);
        assertEquals(GameTables.priceTable[7], GameMenu.costs[0]);
    }

    @Test
    public void bagEquipsUnequipsAndUses() {
        Equipment sword = give(1);
        Equipment axe = give(2);
        axe.attrs[12] = 2; // quality 2 needs level 11
        Equipment small = potion(0, 2);
        Game.player.range[0] = 10;
        open(1);
        tapBagCell(axe);
        tap(575, 288);
        assertEquals("所需等级不够!", GameMenu.lastMessage);
        assertEquals(0, axe.attrs[6]);
        // The message has to be dismissed, or the next tap would not reach the bag.
        tap(320, 200); // dismiss the message
        tapBagCell(sword);
        tap(575, 288);
        assertEquals(1, sword.attrs[6]);
        tap(575, 288); // 卸下
        assertEquals(0, sword.attrs[6]);
        Game.player.range[4] = 1;
        tapBagCell(small);
        tap(575, 288); // 使用
        assertEquals(1, small.attrs[2]);
        assertTrue(Game.player.range[4] > 1);
    }

    @Test
    public void equipPickerEquipsIntoTheSlot() {
        Equipment sword = give(1);
        open(1);
        tap(156, 76); // weapon slot → picker
        assertEquals(1, GameMenu.subView);
        int i = 0;
        while (i < 19 && GameMenu.idLists[0][i] != sword.getCode()) {
            i++;
        }
        // The picker grid has five cells per row, 48 px apart, from (292,104). For example, index
        // 7 is at (388, 152).
        tap(292 + i % 5 * 48, 104 + i / 5 * 48);
        tap(575, 288);
        assertEquals(1, sword.attrs[6]);
        tap(320, 298); // back
        assertEquals(0, GameMenu.subView);
    }

    @Test
    public void skillsLearnUpgradeAndHotkey() {
        open(2);
        Skill[] skills = Game.player.skills;
        Game.gold = 1000;
        tap(346, 74); // skill 1
        tap(575, 288); // 学习
        assertEquals(1, skills[1].getLevel());
        // Learning skill 1 costs exactly the 1000 gold given.
        assertEquals(0, Game.gold);
        Game.diamonds = 4;
        tap(575, 288); // 升级 costs its level
        assertEquals(2, skills[1].getLevel());
        // Going from level 1 to 2 costs 1 diamond, so 4 becomes 3. Skill 5 then takes the other 3.
        assertEquals(3, Game.diamonds);
        String text = skills[1].getUpgradeText(false); // the text beside the skill: X is its damage
        assertTrue(text, text.contains("造成" + skills[1].computeValues(2)[1] + "点"));
        tap(296, 136); // hotkey 0
        assertEquals(1, Game.player.hotkeys[0]);
        tap(554, 74); // skill 5 learns for 3 diamonds
        tap(575, 288);
        assertEquals(1, skills[5].getLevel());
        assertEquals(0, Game.diamonds);
    }

    @Test
    public void halosBuyGoesToShopAndUpgradeCostsGold() {
        open(3);
        Halo.haloUnlocked[0] = false;
        tap(302, 82);
        tap(575, 288);
        assertTrue(GameMenu.popupShown);
        assertEquals(8, GameMenu.selectedEntry);
        tap(400, 242); // cancel
        assertFalse(GameMenu.popupShown);
        Halo.haloUnlocked[1] = true;
        Halo.haloLevels[1] = 1;
        // Gold is set to exactly the upgrade price, so it ends at 0 and the second tap fails for
        // lack of gold.
        Game.gold = Halo.getHaloValue(1, 2); // just the price shown beside the button
        tap(374, 82);
        tap(575, 288);
        assertEquals(2, Halo.haloLevels[1]);
        assertEquals(0, Game.gold);
        tap(575, 288);
        assertEquals(2, Halo.haloLevels[1]); // 金币不足
        // 8 to 9 is the last upgrade. After it the description reads 满级了.
        Halo.haloLevels[1] = 8; // the last upgrade, to level 9
        Game.gold = Halo.getHaloValue(1, 2);
        tap(575, 288);
        assertEquals(9, Halo.haloLevels[1]);
        assertEquals("满级了", Halo.getHaloDescription((byte) 1));
    }

    @Test
    public void systemMusicHelpAndMainMenu() {
        tap(608, 24);
        tap(458, 21);
        MusicManager.musicEnabled = true;
        // The same button switches music off and back on.
        tap(320, 214);
        assertFalse(MusicManager.musicEnabled);
        tap(320, 214);
        assertTrue(MusicManager.musicEnabled);
        tap(320, 158);
        assertTrue(GameMenu.helpOpen);
        tap(585, 352);
        assertFalse(GameMenu.helpOpen);
        tap(320, 270);
        // Confirming the return leads to game state 2, the main menu.
        tap(240, 242);
        assertEquals(2, Game.gameState);
    }

    @Test
    public void forgeFromTrainingUpgradesForDiamonds() {
        Equipment sword = give(0);
        Game.player.equipItem(sword);
        open(0);
        tap(156, 76); // equipped weapon, then the forge popup
        tap(575, 288);
        assertEquals(5, GameMenu.state);
        tap(156, 76);
        Game.diamonds = 100;
        int level = sword.attrs[14];
        // A forge step costs as many diamonds as the weapon's required level.
        int cost = sword.getRequiredLevel();
        tap(325, 290); // 强化
        assertEquals(level + 1, sword.attrs[14]);
        assertEquals(100 - cost, Game.diamonds);
        tap(598, 21); // back to training
        assertEquals(0, GameMenu.state);
    }

    @Test
    public void questsListAndClose() {
        Config.entries[0].status = 1;
        open(6);
        assertEquals(Config.entries[0], GameMenu.entryList.elementAt(0));
        tap(140, 70);
        tap(598, 21);
        assertEquals(4, Game.gameState);
    }

    @Test
    public void shopBuyChecksGoldSellRefusesEquippedAndPays() {
        open(12);
        tap(240, 185);
        assertEquals(8, GameMenu.state);
        int owned = Game.player.inventory.size();
        Game.gold = 0;
        tap(185, 112); // row 0 of category 0
        // With 0 gold the purchase is refused and the inventory keeps its size.
        tap(500, 350);
        assertEquals(owned, Game.player.inventory.size());
        Game.gold = 100000;
        int price = GameMenu.detailItem.getPrice();
        tap(500, 350);
        assertEquals(owned + 1, Game.player.inventory.size());
        assertEquals(100000 - price, Game.gold);
        Equipment worn = give(0);
        Game.player.equipItem(worn);
        tap(160, 21); // 出售
        tapRowOf(worn);
        // An equipped item cannot be sold, and the refusal message is dismissed at (320,200).
        tap(500, 350);
        assertTrue(Game.player.inventory.containsValue(worn));
        tap(320, 200);
        Equipment spare = give(10);
        tap(160, 21); // lists rebuilt; helmets
        tap(168, 62);
        tapRowOf(spare);
        int gold = Game.gold;
        tap(500, 350);
        assertFalse(Game.player.inventory.containsValue(spare));
        // Selling pays a tenth of the price with integer division. For example, a price of 250
        // pays 25.
        assertEquals(gold + spare.getPrice() / 10, Game.gold);
        Equipment kept = give(11);
        tap(160, 21);
        tap(168, 62);
        tapRowOf(kept);
        tap(65, 21); // 购买: the sold tab's choice is not the shop's
        owned = Game.player.inventory.size();
        gold = Game.gold;
        tap(500, 350);
        assertEquals(owned, Game.player.inventory.size());
        assertEquals(gold, Game.gold);
    }

    @Test
    public void warehouseDepositsWithdrawsAndCloses() {
        Equipment small = potion(0, 2);
        Equipment spare = give(10);
        open(12);
        tap(400, 185);
        assertEquals(7, GameMenu.state);
        tap(348, 62); // consumables
        tap(185, 112);
        tap(500, 350); // 存入
        // Depositing moves one item of the stack of 2, and the stored entry counts 1.
        assertEquals(1, small.attrs[2]);
        assertEquals(1, ((Equipment) MainMenu.storedItems.get(String.valueOf(small.getCode()))).attrs[2]);
        tap(168, 62); // helmets
        tapRowOf(spare);
        tap(500, 350);
        assertFalse(Game.player.inventory.containsValue(spare));
        assertTrue(MainMenu.storedEquipment.containsValue(spare));
        tap(160, 21); // 取出
        tap(168, 62);
        tap(185, 112);
        tap(500, 350);
        assertTrue(Game.player.inventory.containsValue(spare));
        assertTrue(MainMenu.storedEquipment.isEmpty());
        tap(348, 62);
        tap(185, 112);
        tap(500, 350);
        // Withdrawing the stored potion brings the stack back to 2 and empties storage.
        assertEquals(2, small.attrs[2]);
        assertTrue(MainMenu.storedItems.isEmpty());
        tap(598, 21);
        assertEquals(4, Game.gameState);
    }

    @Test
    public void dungeonDifficultyThenEnterWithTheOffer() {
        Game.dungeonStars[0][0] = 2;
        // Without activation the dungeon list cannot be entered.
        ShopManager.activateGame(); // the test's own call: dungeons open only after activation
        open(9);
        tap(575, 352);
        assertEquals(9, GameMenu.state); // no dungeon yet
        tap(75, 90);
        // Entering needs both a dungeon and a difficulty. Each missing choice keeps state 9.
        tap(575, 352); // no difficulty yet
        assertEquals(9, GameMenu.state);
        tap(340, 340);
        assertEquals(2, GameMenu.dungeonDifficulty);
        tap(575, 352);
        assertEquals(2, Settings.mapDifficulty); // in the dungeon at 噩梦
        assertEquals(17, Game.gameState);
        assertEquals(45, GameMenu.state); // the 杀神附体 offer
    }

    @Test
    public void stageClearGift() {
        open(10);
        int items = 0;
        tap(320, 224);
        // The gift gives 1000 gold and at least three items counted by stack size.
        assertEquals(1000, Game.gold);
        for (Object e : Game.player.bag.values()) {
            items += ((Equipment) e).attrs[2];
        }
        assertTrue(items >= 3);
        assertEquals(4, Game.gameState);
    }

    @Test
    public void savePointSavesAndHealsForGold() {
        open(11);
        Game.gold = 150;
        Game.player.range[4] = 1;
        tap(180, 162); // 治疗并存档
        // Healing and saving cost 100 gold, so 150 becomes 50.
        assertEquals(50, Game.gold);
        assertEquals(Game.player.range[5], Game.player.range[4]);
        Game.gold = 0;
        SaveManager.load("RMS_SJF_SMS", SaveManager.currentSlot);
        // Reloading the slot gives 50, so the fee was paid before the save was written.
        assertEquals(50, Game.gold); // the fee is paid before saving
        open(11);
        tap(180, 162);
        // With 50 gold nothing is paid and the form stays open.
        assertEquals(50, Game.gold);
        assertEquals(11, GameMenu.state);
    }

    // the forms draw their art (uires.bin): the tab bar that F4:8's highlight draws as form 0 draws it, and the music-off mark over 音乐
    @Test
    public void menuFormsDrawTheirArt() throws Exception {
        // The test paints into its own image so it can read the pixels through Image's private
        // bitmap.
        Image screen = Image.createImage(640, 384);
        g = screen.getGraphics();
        Field f = Image.class.getDeclaredField("bitmap");
        f.setAccessible(true);
        Bitmap b = (Bitmap) f.get(screen);
        open(0);
        int tab = b.getPixel(20, 12);
        open(6);
        assertTrue(b.getPixel(20, 12) != tab); // the quests have no tab bar
        MusicManager.musicEnabled = true;
        open(4);
        assertEquals(tab, b.getPixel(20, 12));
        int music = b.getPixel(250, 200);
        MusicManager.musicEnabled = false;
        game.paint(g);
        // Only the music-off mark over the button changes this pixel.
        assertTrue(b.getPixel(250, 200) != music);
        MusicManager.musicEnabled = true;
    }

    @Test
    public void offerLeaveDungeonAndDeath() throws Exception {
        open(45);
        tap(400, 246);
        assertEquals(4, Game.gameState);
        Game.loadMap(1, 146, 293, 1, true);
        ShopManager.fullPowerActive = true; // 杀神附体 lasts for the dungeon
        open(97);
        tap(240, 242);
        assertEquals(0, Game.currentLevel);
        assertFalse(ShopManager.fullPowerActive);
        Game.gold = 1000;
        Game.player.range[4] = 0;
        Image screen = Image.createImage(640, 384);
        g = screen.getGraphics();
        // The magenta fill makes any change at (320,300) show that the death screen was drawn over
        // it. 0xFFFF00FF is that colour, opaque.
        g.setColor(0xFF00FF);
        g.fillRect(0, 0, 640, 384);
        open(99);
        Field f = Image.class.getDeclaredField("bitmap");
        f.setAccessible(true);
        assertTrue(((Bitmap) f.get(screen)).getPixel(320, 300) != 0xFFFF00FF); // the death screen over the map
        tap(240, 242); // revive
        // Reviving costs all 1000 gold and restores full health.
        assertEquals(0, Game.gold);
        assertEquals(Game.player.range[5], Game.player.range[4]);
        assertEquals(4, Game.gameState);
        open(99);
        tap(240, 242); // no gold: to the mall
        tap(240, 242);
        // With no gold, the first tap leads on and the second reaches the mall, state 35.
        assertEquals(35, GameMenu.state);
    }
}
