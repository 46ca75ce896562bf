package app.audio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.yc.framework.J2meTestRunner;
import com.yc.framework.core.YiCaiGameActivity;
import game.entity.AnimationRenderer;
import game.entity.Game;
import game.entity.MainMenu;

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
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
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

    MusicManager.musicEnabled = false;
    MusicManager.pauseAll();
    assertFalse(MusicManager.scenePlayer.isPlaying());
  }

  @Test
  public void enteringTheMainMenuStartsTheMenuMusicAndSoundOffStopsIt() {
    MusicManager.loadSounds();
    new AnimationRenderer(); // the tap rects of the menu screens
    Game.videoPlaying = false;
    Game.gameState = 4;
    Game.setGameState((byte) 2);
    assertTrue(MusicManager.menuPlayer.isPlaying());

    MainMenu.menuState = 2; // the Sound screen
    MainMenu.handleClick(400, 175); // 关
    assertFalse(MusicManager.musicEnabled);
    assertFalse(MusicManager.menuPlayer.isPlaying());
    MainMenu.handleClick(240, 175); // 开
    assertTrue(MusicManager.menuPlayer.isPlaying());
    MainMenu.menuState = 0;
  }
}
