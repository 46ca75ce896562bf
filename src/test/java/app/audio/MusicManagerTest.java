package app.audio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.yc.framework.J2meTestRunner;
import com.yc.framework.core.YiCaiGameActivity;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(J2meTestRunner.class)
public class MusicManagerTest {

  @Before
  public void setUp() {
    YiCaiGameActivity.currentActivity = Robolectric.buildActivity(Activity.class).get();
    RecordStore.initRecordStore(YiCaiGameActivity.currentActivity);
    // Robolectric's MediaPlayer needs media info for every data source. This gives each one a 60 s
    // track with no preparation delay, so playMenu and playScene can start playing.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    // The players and the flag are static, so they are cleared here so that no test sees a player
    // left by an earlier one.
    MusicManager.menuPlayer = null;
    MusicManager.scenePlayer = null;
    MusicManager.musicEnabled = true;
  }

  @Test
  public void theSceneMusicReplacesTheMenuMusicAndMusicOffStopsIt() {
    MusicManager.playMenu();
    assertTrue(MusicManager.menuPlayer.isPlaying());

    MusicManager.playScene(1);
    assertTrue(MusicManager.scenePlayer.isPlaying());
    assertFalse(MusicManager.menuPlayer.isPlaying());

    // The flag is cleared before pauseAll runs. The check is that the scene player is stopped
    // after both steps.
    MusicManager.musicEnabled = false;
    MusicManager.pauseAll();
    assertFalse(MusicManager.scenePlayer.isPlaying());
  }
}
