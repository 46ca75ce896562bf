package yc.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.audio.MusicManager;
import com.yc.framework.J2meTestRunner;
import com.yc.framework.core.YiCaiGameActivity;
import game.entity.Game;
import game.entity.GameMenu;
import game.entity.Halo;
import game.entity.KeyInput;
import game.entity.MainMenu;
import game.entity.Player;
import game.entity.SaveManager;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/** 商城: 按画布的方式点击 (Game.pointerPressed → GameMenu), 付款结果由每帧的 handlePayResult 处理. 坐标是所点格的中点 (商城 35 的页签和商品, 确认框 14 的是/否). */
@RunWith(J2meTestRunner.class)
public class ShopManagerTest {

  private Game game;

  /**
   * A tap sends press and release at the same point.
   */
  private void tap(int x, int y) {
    game.pointerPressed(x, y);
    game.pointerReleased(x, y);
  }

  /** 新游戏进入第0关, 打开菜单再进商城. */
  @Before
  public void setUp() throws Exception {
    Billing.result = 0;
    ShopManager.activated = false;
    ShopManager.totalSpent = 0;
    MainMenu.menuState = 0;
    GameMenu.popupShown = false;
    SaveManager.slots = new Player[3];
    Game.unlockFlags = new boolean[3];
    // Gives every sound a duration so the shadow player can load them in loadSounds.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    Activity activity = Robolectric.buildActivity(Activity.class).create().get();
    RecordStore.initRecordStore(activity);
    YiCaiGameActivity.currentActivity = activity;
    MusicManager.loadSounds();
    game = new Game();
    Game.canvas = null;
    Thread.sleep(200);
    Game.videoPlaying = false;
    tap(320, 112);
    // 48 is the J2ME code of the 0 key; the update calls below run it like one frame.
    game.keyPressed(48);
    KeyInput.update();
    MainMenu.updateStory();
    game.keyReleased(48);
    // State 4 is the level state all tests start from, and which die() sets and expects back.
    assertEquals(4, Game.gameState);
    // Currencies are zeroed after the game starts, so each test counts from 0.
    Game.gold = 0;
    Game.diamonds = 0;
    tap(608, 24);
    tap(134, 364);
  }

  @After
  public void tearDown() {
    Game.canvas = null;
    YiCaiGameActivity.currentActivity = null;
    ShopManager.activated = false;
    Billing.result = 0;
  }

  @Test
  public void aMallProductEndsAtTheActivationCheck() {
    tap(115, 90);
    // (240, 242) is the yes button of the confirm box.
    tap(240, 242);
    assertEquals("游戏尚未激活，此功能尚未开启", Game.messageText);
    // 杀神附体 (12) 不受激活限制: 请求付款, 未付
    ShopManager.requestPurchase(12);
    // The Billing stub answered -1, so nothing is granted.
    ShopManager.handlePayResult();
    assertEquals("购买失败！", Game.messageText);
    assertFalse(ShopManager.fullPowerActive);
    assertEquals(0, Game.gold);
  }

  @Test
  public void aDiamondPackageIsBoughtWithDiamondsAndRefusedWhenShort() {
    // The first package costs 10 of the 15 diamonds, leaving 5, too few for the second.
    Game.diamonds = 15;
    tap(182, 21);
    tap(92, 120);
    tap(240, 242);
    assertTrue(ShopManager.owned[0]);
    assertTrue(Halo.haloUnlocked[1]);
    assertEquals(5, Game.diamonds);
    tap(244, 120);
    tap(240, 242);
    assertEquals("钻石不足,请到商城购买钻石", Game.messageText);
    assertFalse(ShopManager.owned[1]);
    assertEquals(5, Game.diamonds);
  }

  @Test
  public void aSpendRewardIsRefusedBelowItsThreshold() {
    // The message asks for 5 more, so this reward needs 20 spent.
    ShopManager.totalSpent = 15;
    tap(292, 21);
    tap(244, 120);
    assertEquals("还需消费5元即赠送!钻石10个、药剂20个", Game.messageText);
    assertFalse(ShopManager.claimedRewards[1]);
    assertEquals(0, Game.diamonds);
  }

  @Test
  public void aPaidGoldPackGrantsItsGoldAndDiamonds() {
    ShopManager.activated = true; // 仅测试: 越过激活检查, 让请求到达付款
    tap(115, 90);
    tap(240, 242);
    // Set only after the tap, because pay() sets the result to -1 when the request is made.
    Billing.result = 100;
    ShopManager.handlePayResult();
    assertEquals(3000, Game.gold);
    assertEquals(8, Game.diamonds);
    // This pack counts as 2 toward totalSpent.
    assertEquals(2, ShopManager.totalSpent);
  }

  /** 英雄死亡 (Player.onState8): 死亡画面并弹出复活商品 6. */
  private void die() {
    GameMenu.exitTimer = 0;
    Game.setGameState((byte) 4);
    // Fixed values so the assertions can tell a revive at the same spot from being sent home.
    Game.player.attrs[8] = 400;
    Game.player.range[2] = 0;
    Game.player.onState8();
    ShopManager.activated = true; // 仅测试: 越过激活检查, 让请求到达付款
    tap(240, 242);
  }

  @Test
  public void anUnpaidReviveSendsTheHeroHome() {
    die();
    ShopManager.handlePayResult();
    assertEquals(4, Game.gameState);
    assertEquals(146, Game.player.attrs[8]);
    assertEquals(293, Game.player.attrs[9]);
    assertEquals(Game.player.range[3], Game.player.range[2]);
  }

  @Test
  public void aPaidReviveRestoresTheHeroWhereHeFell() {
    die();
    Billing.result = 100;
    ShopManager.handlePayResult();
    assertEquals(4, Game.gameState);
    assertEquals(400, Game.player.attrs[8]);
    assertEquals(Game.player.range[3], Game.player.range[2]);
    assertEquals(2, ShopManager.totalSpent);
  }
}
