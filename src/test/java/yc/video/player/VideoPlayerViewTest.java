package yc.video.player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import app.audio.MusicManager;
import com.yc.framework.core.YiCaiGameActivity;
import game.entity.Game;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.yc.framework.J2meTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(J2meTestRunner.class)
public class VideoPlayerViewTest {
  private ShadowMediaPlayer.MediaInfo video;

  @Before
  public void setUp() {
    YiCaiGameActivity.currentActivity = Robolectric.buildActivity(Activity.class).get();
    // The opening lasts 3000 ms; every other source gets 9000 ms, so the menu music is still
    // playing when asserted.
    video = new ShadowMediaPlayer.MediaInfo(3000, 0);
    DataSource opening = DataSource.toDataSource(YiCaiGameActivity.currentActivity,
        Uri.parse("android.resource://yc.ahdxc.appydmmhp/2130968576"));
    ShadowMediaPlayer.setMediaInfoProvider(
        source -> source.equals(opening) ? video : new ShadowMediaPlayer.MediaInfo(9000, 0));
    // Not reset between the two plays of the replay test, which relies on what the first play
    // leaves.
    VideoSurfaceDemo.instance = null;
    MusicManager.menuPlayer = null;
    MusicManager.musicEnabled = true;
    // Set true so the tests can see completion or an error clear it.
    Game.videoPlaying = true;
  }

  private VideoSurfaceDemo playOpening() {
    VideoSurfaceDemo demo = Robolectric.buildActivity(VideoSurfaceDemo.class).setup().get();
    VideoPlayerView view = (VideoPlayerView) ((ViewGroup) demo.findViewById(android.R.id.content)).getChildAt(0);
    // The fake holder never creates a surface itself, so surfaceCreated is called by hand to start
    // playback.
    for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
      callback.surfaceCreated(view.getHolder());
    }
    // Runs the posted prepare and start, so isPlaying is already true.
    ShadowLooper.idleMainLooper();
    assertTrue(view.isPlaying());
    // 4 s passes the opening's 3000 ms end but not the music's 9000 ms.
    ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
    return demo;
  }

  @Test
  public void completionClearsVideoPlayingAndStartsTheMenuMusic() {
    VideoSurfaceDemo demo = playOpening();
    assertFalse(Game.videoPlaying);
    assertTrue(demo.isFinishing());
    assertTrue(MusicManager.menuPlayer.isPlaying());
  }

  @Test
  public void theOpeningPlayedAgainFinishesItsOwnScreen() {
    playOpening();
    VideoSurfaceDemo again = playOpening();
    assertTrue(again.isFinishing());
  }

  @Test
  public void aVideoErrorDoesNotLeaveTheGameStuck() {
    // The error comes at 1000 ms, before the opening would end.
    video.scheduleErrorAtOffset(1000, 1, 0);
    VideoSurfaceDemo demo = playOpening();
    assertFalse(Game.videoPlaying);
    assertTrue(demo.isFinishing());
    assertTrue(MusicManager.menuPlayer.isPlaying());
  }
}
