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
    // Each track lasts 1000 ms, which the two-second idle below outlasts.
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
    // Posted start work runs before Game.canvas is read, so the canvas is the started game's.
    shadowOf(Looper.getMainLooper()).idle();
    game = Game.canvas;
  }

  @After
  public void stopTheLoop() throws Exception {
    Game.canvas = null; // ends Game.run's loop
    // Joining waits for the loop thread, so the next launch never overlaps the old loop.
    Field thread = Game.class.getDeclaredField("thread");
    thread.setAccessible(true);
    ((Thread) thread.get(null)).join();
    // Cleared so the next launch builds a new game instead of finding this one.
    GameMidlet.game = null;
  }

  @Test
  public void theLauncherShowsTheGameAndAfterTheVideoTheMainMenuWithItsMusic() {
    assertSame(game, GameMidlet.game);
    // The game's view must sit inside the launcher's own window.
    assertSame(app.getWindow().getDecorView(), game.getView().getRootView());
    assertEquals(2, Game.gameState);
    Intent video = shadowOf(app).getNextStartedActivity();
    assertEquals(VideoSurfaceDemo.class.getName(), video.getComponent().getClassName());
    assertTrue(Game.videoPlaying);

    VideoSurfaceDemo demo = Robolectric.buildActivity(VideoSurfaceDemo.class, video).setup().get();
    SurfaceView view = (SurfaceView) ((ViewGroup) demo.findViewById(android.R.id.content)).getChildAt(0);
    // The fake surface never reports itself created, so the callbacks are fired by hand to start
    // the video.
    for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
      callback.surfaceCreated(view.getHolder());
    }
    // Two seconds of main-looper time pass the 1000 ms track, so playback ends, the menu music
    // starts and the game stays in the main menu.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertFalse(Game.videoPlaying);
    assertEquals(2, Game.gameState);
    assertTrue(MusicManager.menuPlayer.isPlaying());
  }
}
