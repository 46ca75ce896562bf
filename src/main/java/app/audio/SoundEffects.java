/*
 * Wraps a SoundPool of up to 50 simultaneous streams on the music stream, mapping game SoundId
 * keys to pool sample ids. initialize must run before loadSound or play, since it creates the pool
 * and the map they both use.
 */
package app.audio;

import android.media.AudioManager;
import android.media.SoundPool;

import com.yc.framework.core.YiCaiGameActivity;

import java.util.HashMap;

public final class SoundEffects {
  private SoundPool soundPool;
  private HashMap soundIds;
  int volume;
  int maxVolume;

  public SoundEffects(){

  }

  public final void initialize(){
    soundPool = new SoundPool(50, AudioManager.STREAM_MUSIC, 0);
    soundIds = new HashMap();
    AudioManager audioMgr =(AudioManager)YiCaiGameActivity.currentActivity.getApplicationContext().
         getSystemService(YiCaiGameActivity.currentActivity.getApplicationContext().
                          AUDIO_SERVICE);
    volume = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
    maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
  }

  public final void play(int soundId){
    if(MusicManager.musicEnabled){
       volume = VolumeController.getVolume();
       // Volume is VolumeController's scaled value over the stream maximum read at initialize;
       // with a maximum of 15 and level 2 of 6, 5 / 15 gives 0.33 on both channels, at priority 1,
       // no loop, normal rate.
       soundPool.play(((Integer) soundIds.get(soundId)).intValue(), 1.0F * volume / maxVolume, 1.0F * volume / maxVolume, 1,
                   0, 1.0F);
    }
  }

  public final void loadSound(int resId, int soundId){
    soundIds.put(soundId, Integer.valueOf(soundPool.load(YiCaiGameActivity.currentActivity.getApplicationContext(), resId, 1)));
  }
}
