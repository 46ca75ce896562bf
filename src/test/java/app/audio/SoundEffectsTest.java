package app.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.yc.framework.core.YiCaiGameActivity;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import yc.ahdxc.appydmmhp.R;

@RunWith(RobolectricTestRunner.class)
public class SoundEffectsTest {
  private int maxVolume;

  @Before
  public void loadSounds() {
    YiCaiGameActivity.currentActivity = Robolectric.buildActivity(Activity.class).get();
    AudioManager audio = (AudioManager) YiCaiGameActivity.currentActivity.getSystemService(Context.AUDIO_SERVICE);
    maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    MusicManager.musicEnabled = true;
    // Sounds load after the activity is set, because loading goes through
    // YiCaiGameActivity.currentActivity.
    MusicManager.loadSounds();
  }

  @Test
  public void aHitPlaysTheEnemyHurtSound() throws Exception {
    MusicManager.soundEffects.play(SoundId.ENEMY_HURT);

    // soundPool is private. Reflection reaches it so the shadow can count playbacks per raw
    // resource.
    Field pool = SoundEffects.class.getDeclaredField("soundPool");
    pool.setAccessible(true);
    ShadowSoundPool shadow = shadowOf((SoundPool) pool.get(MusicManager.soundEffects));
    List<ShadowSoundPool.Playback> played = shadow.getResourcePlaybacks(R.raw.sound_enemyhurt);
    // Exactly one playback means a single play call starts the sound once.
    assertEquals(1, played.size());
  }

  @Test
  public void theVolumeLevelMapsToTheStreamVolume() {
    VolumeController.setVolume(3);
    // Levels run on a 6-step scale with integer division. For example, with a maximum of 15, level
    // 3 gives 3 * 15 / 6 = 7.
    assertEquals(3 * maxVolume / 6, VolumeController.getVolume());
    // Level 9 is above the scale, yet it ends at the stream maximum rather than beyond it.
    VolumeController.setVolume(9);
    assertEquals(maxVolume, VolumeController.getVolume());
  }
}
