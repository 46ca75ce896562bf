package game.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import app.audio.MusicManager;
import com.yc.framework.J2meTestRunner;
import com.yc.framework.core.AppCore;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import yc.ahdxc.appydmmhp.JLZGAPP;
import yc.video.player.VideoSurfaceDemo;

@RunWith(J2meTestRunner.class)
public class GameStartTest {
  private JLZGAPP app;
  private Game game;

  @Before
  public void launch() throws Exception {
    Field core = AppCore.class.getDeclaredField("instance"); // a fresh process: no MIDlet started yet
    core.setAccessible(true);
    core.set(null, null);
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    GameMidlet.game = null;
    VideoSurfaceDemo.instance = null;
    MusicManager.menuPlayer = null;
    MusicManager.musicEnabled = true;
    MainMenu.menuState = 0;
    Game.currentLevel = 0;
    Game.unlockFlags = new boolean[3];
    Game.paused = false;
    app = Robolectric.buildActivity(JLZGAPP.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    game = Game.canvas;
  }

  @After
  public void stopTheLoop() throws Exception {
    Game.canvas = null; // ends Game.run's loop
    Field thread = Game.class.getDeclaredField("thread");
    thread.setAccessible(true);
    ((Thread) thread.get(null)).join();
    GameMidlet.game = null;
  }

  @Test
  public void theLauncherShowsTheGameAndAfterTheVideoTheMainMenuWithItsMusic() {
    assertSame(game, GameMidlet.game);
    assertSame(app.getWindow().getDecorView(), game.getView().getRootView());
    assertEquals(2, Game.gameState);
    Intent video = shadowOf(app).getNextStartedActivity();
    assertEquals(VideoSurfaceDemo.class.getName(), video.getComponent().getClassName());
    assertTrue(Game.videoPlaying);

    VideoSurfaceDemo demo = Robolectric.buildActivity(VideoSurfaceDemo.class, video).setup().get();
    SurfaceView view = (SurfaceView) ((ViewGroup) demo.findViewById(android.R.id.content)).getChildAt(0);
    for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
      callback.surfaceCreated(view.getHolder());
    }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertFalse(Game.videoPlaying);
    assertEquals(2, Game.gameState);
    assertTrue(MusicManager.menuPlayer.isPlaying());
  }

  @Test
  public void startLeadsThroughTheStoryIntoLevel0WithTheHeroOnTheMap() throws Exception {
    Game.videoPlaying = false;
    game.pointerPressed(320, 112); // 开始 (form 25 block 1)
    game.pointerReleased(320, 112);
    assertEquals(3, Game.gameState);
    game.keyPressed(48); // '0' skips the story
    game.keyReleased(48);
    for (int i = 0; i < 100 && state() != 4; i++) {
      Thread.sleep(50); // the game thread runs while this thread holds the main looper
    }
    assertEquals(4, state());
    synchronized (game) {
      assertEquals(0, Game.currentLevel);
      assertSame(Game.player, Game.actors[0]);
      assertTrue(Game.player.attrs[8] > 0 && Game.player.attrs[8] < Game.map.width());
      assertTrue(Game.player.attrs[9] > 0 && Game.player.attrs[9] < Game.map.height());
      // the scene's music byte in scenes.bin
      DataInputStream in = GameUtils.openDataStream(ResourcePaths.scenesPath);
      in.readShort();
      in.readShort();
      in.readShort();
      assertEquals(in.readByte(), MusicManager.currentScene);
      assertTrue(MusicManager.scenePlayer.isPlaying());
    }
    // 系统 on the HUD, the menu's 系统 tab, 音乐 off: the scene music stops
    game.pointerPressed(608, 24);
    game.pointerPressed(458, 21);
    game.pointerPressed(320, 214);
    assertFalse(MusicManager.scenePlayer.isPlaying());
    game.pointerPressed(320, 214); // 音乐 on, 继续: back in play the scene music plays again
    game.pointerPressed(320, 102);
    for (int i = 0; i < 100 && state() != 4; i++) {
      Thread.sleep(50);
    }
    assertEquals(4, state());
    assertTrue(MusicManager.scenePlayer.isPlaying());
  }

  private byte state() {
    synchronized (game) {
      return Game.gameState;
    }
  }

  @Test
  public void touchesGoToTheScreenOfTheState() throws Exception {
    stopTheLoop(); // this thread alone drives the callbacks
    Game.videoPlaying = false;
    game.pointerPressed(320, 164); // 声音 on the main menu
    assertEquals(2, MainMenu.menuState);
    MainMenu.menuState = 0;

    Game.gameState = 17;
    GameMenu.state = 4; // 系统
    game.pointerPressed(320, 214); // 音乐 off
    assertEquals(320, GameMenu.pointerX);
    assertEquals(214, GameMenu.pointerY);
    assertFalse(MusicManager.musicEnabled);
  }

  @Test
  public void theLoadersReadTheShippedFiles() throws Exception {
    assertEquals(GameUtils.openDataStream(ResourcePaths.stringPath).readShort(), Game.strings.length);
    assertEquals("5", Game.strings[7]);
    assertEquals(23, Game.entityTypes.length);
    assertEquals(22, Game.entityTypes[22]); // CodeDialog
    assertEquals(3, Game.layer);
    assertEquals(1, Game.spriteCount);
    assertEquals("幽暗洞穴", Game.dungeonInfo[0][2]);
    assertEquals(43, Game.animations[0].actionCount()); // the hero's states
    assertEquals(1, Game.frameTable[0].length); // level 0's one script
  }
}
