package app.audio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.yc.framework.core.YiCaiGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MusicManagerTest {

  @Test
  public void theSceneMusicReplacesTheMenuMusicAndMusicOffStopsIt() {
    YiCaiGameActivity.currentActivity = Robolectric.buildActivity(Activity.class).get();
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    MusicManager.menuPlayer = null;
    MusicManager.scenePlayer = null;
    MusicManager.musicEnabled = true;
    MusicManager.playMenu();
    assertTrue(MusicManager.menuPlayer.isPlaying());

    MusicManager.playScene(1);
    assertTrue(MusicManager.scenePlayer.isPlaying());
    assertFalse(MusicManager.menuPlayer.isPlaying());

    MusicManager.musicEnabled = false;
    MusicManager.pauseAll();
    assertFalse(MusicManager.scenePlayer.isPlaying());
  }
}
