/*
 * Keeps an effect level of at most 6 and converts it into a music-stream volume for
 * SoundEffects.play. init must run first: it reads the device's stream maximum and current volume
 * and sets the step count that setVolume clamps against.
 */
package app.audio;

import android.media.AudioManager;

import com.yc.framework.core.YiCaiGameActivity;

public final class VolumeController {
  private static int volume;
  private static int currentLevel;
  private static int levelCount;
  private static int levelSteps;
  private static int systemVolume;
  private static int maxVolume;
  private static AudioManager audioManager;

  public static void init() {
    levelCount = 6;
    levelSteps = 6;
    audioManager = (AudioManager)YiCaiGameActivity.currentActivity.
                            getApplicationContext()
                            .getSystemService(YiCaiGameActivity.currentActivity.
                            getApplicationContext().AUDIO_SERVICE);
    maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    systemVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    volume = levelSteps / 2;
    // The system volume as a level out of 6; 2 of 15 gives 0.8, truncated to 0, then raised to 1
    // below.
    currentLevel = (int)((1.0F *systemVolume / maxVolume) * levelCount);
    // any audible system volume maps to at least level 1
    if(currentLevel==0 && systemVolume>0){
        currentLevel=1;
    }
  }

  public static void setVolume(int level) {
    if(level>levelSteps){
        volume = levelSteps;
    }else{
        volume = level;
    }
  }

  public static int getVolume() {
    // Converts the level back to stream units; level 2 of 6 with maximum 15 gives 5.0, cast to 5.
    return (int) ((1.0F * volume / levelSteps) * maxVolume);
  }
}
