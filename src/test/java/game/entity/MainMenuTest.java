package game.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.audio.MusicManager;
import com.yc.framework.J2meTestRunner;
import com.yc.framework.core.YiCaiGameActivity;

import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/** 主菜单: 每个按钮按画布的方式点击 (Game.pointerPressed → MainMenu.handleClick), 坐标是所点格的中点 (主菜单 25, 声音 20, 返回 34, 确认框 14). */
@RunWith(J2meTestRunner.class)
public class MainMenuTest {

	/**
	 * Shared with SaveLoadTest through startApp, newGame and tap. startApp replaces it on every
	 * simulated restart.
	 */
	static Game game;

	/** 新的应用进程: 静态状态回到初值, 新活动的存储仍是同一个目录, 画布重新建立, 游戏线程停下. */
	static void startApp() throws Exception {
		// Every static the game keeps between activities is reset here. A restart in the same JVM
		// then sees only what the record store holds.
		Game.player = Game.players[0] = null;
		Game.gold = Game.diamonds = Game.currentLevel = 0;
		Game.heroX = Game.heroY = 0;
		Game.varValues = new short[200];
		Game.stageFlags = new boolean[5][15];
		Game.dungeonUnlocked = new boolean[5][15];
		Game.dungeonStars = new int[5][15];
		Game.unlockFlags = new boolean[3];
		Game.slotFlags = new boolean[3][30];
		SaveManager.slots = new Player[3];
		SaveManager.slotPlayTime = new int[3];
		Player.statBonus = new int[4];
		Halo.haloUnlocked = new boolean[Halo.haloUnlocked.length];
		Halo.haloLevels = new int[Halo.haloLevels.length];
		MainMenu.storedItems = new Hashtable();
		MainMenu.storedEquipment = new Hashtable();
		MainMenu.menuState = 0;
		TileMap.loadedFlags = null;
		// Every sound gets a 1000 ms length and no preparation delay, so the shadow players can
		// prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		RecordStore.initRecordStore(activity);
		YiCaiGameActivity.currentActivity = activity;
		MusicManager.loadSounds();
		MusicManager.menuPlayer = MusicManager.scenePlayer = null;
		game = new Game();
		// A null canvas ends the game loop. The sleep gives the thread time to stop before the
		// test drives the menu itself.
		Game.canvas = null;
		Thread.sleep(200);
		// 片头视频放完
		Game.videoPlaying = false;
	}

	/**
	 * A press followed by a release at the same point, like a touch on the screen.
	 */
	static void tap(int x, int y) {
		game.pointerPressed(x, y);
		game.pointerReleased(x, y);
	}

	/** 开始新游戏, 按键跳过片头故事. */
	static void newGame() {
		// With no save this button starts a new game (state 3, the story). SaveLoadTest uses the
		// same tap to continue a save.
		tap(320, 112);
		assertEquals(3, Game.gameState);
		// The key update and one story step run between press and release, so the skip is seen
		// while the key is down.
		game.keyPressed(48);
		KeyInput.update();
		MainMenu.updateStory();
		game.keyReleased(48);
	}

	/**
	 * True only while the named record store still loads for the current slot.
	 */
	static boolean saved(String name) {
		return SaveManager.load(name, SaveManager.currentSlot);
	}

	@Before
	public void setUp() throws Exception {
		startApp();
	}

	@After
	public void tearDown() {
		Game.canvas = null;
		YiCaiGameActivity.currentActivity = null;
		// Static, and soundOffOnAndBack changes it, so it is put back for the next test.
		MusicManager.musicEnabled = true;
	}

	@Test
	public void startBeginsNewGameWithStoryAtLevelZero() {
		// Nonzero values, so the assertions show that newGame resets them.
		Game.varValues[7] = 5;
		Game.currentLevel = 0;
		newGame();
		assertEquals(4, Game.gameState);
		assertEquals(0, Game.currentLevel);
		assertEquals(0, Game.varValues[7]);
		// 一级新角色: 无金币, 无装备
		assertEquals(1, Game.player.range[0]);
		assertEquals(0, Game.gold);
		assertTrue(Game.player.inventory.isEmpty());
		assertEquals(-1, Game.player.equipSlots[0]);
		assertTrue(MusicManager.scenePlayer.isPlaying()); // 第0关场景的音乐
	}

	@Test
	public void soundOffOnAndBack() {
		tap(320, 164);
		assertEquals(2, MainMenu.menuState);
		tap(240, 175); // 开: 菜单音乐响起
		tap(400, 175);
		assertFalse(MusicManager.musicEnabled);
		assertFalse(MusicManager.menuPlayer.isPlaying());
		tap(240, 175);
		assertTrue(MusicManager.musicEnabled);
		assertTrue(MusicManager.menuPlayer.isPlaying());
		tap(585, 352);
		assertEquals(0, MainMenu.menuState);
	}

	@Test
	public void aboutAndHelpAndBack() {
		tap(320, 216);
		assertEquals(3, MainMenu.menuState);
		tap(585, 352);
		assertEquals(0, MainMenu.menuState);
		tap(320, 268);
		assertEquals(4, MainMenu.menuState);
		assertNotNull(MainMenu.helpImage);
		tap(585, 352);
		assertEquals(0, MainMenu.menuState);
		assertNull(MainMenu.helpImage);
	}

	@Test
	public void deleteSaveCancelKeepsAndConfirmClears() throws Exception {
		newGame();
		Game.saveGame();
		// Restart so that hasSave comes from the record store, not from the running session.
		startApp();
		assertTrue(MainMenu.hasSave);
		tap(320, 320);
		assertEquals(5, MainMenu.menuState);
		// The right button at 400 cancels. The left one at 240 confirms below.
		tap(400, 242);
		assertEquals(0, MainMenu.menuState);
		assertTrue(saved("RMS_SJL_ROL_HD2"));
		tap(320, 320);
		tap(240, 242);
		assertEquals(0, MainMenu.menuState);
		assertFalse(MainMenu.hasSave);
		// The delete clears all five record stores, not just the role one.
		assertFalse(saved("RMS_SJL_ROL_HD2"));
		assertFalse(saved("RMS_SJL_SEN_HD2"));
		assertFalse(saved("RMS_SJL_PUB_HD2"));
		assertFalse(saved("RMS_SJF_PEIYANG"));
		assertFalse(saved("RMS_SJF_BATTLE"));
		// 没有存档时删除按钮不再打开确认框
		tap(320, 320);
		assertEquals(0, MainMenu.menuState);
	}
}
