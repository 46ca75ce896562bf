/*
 * Keeps the game's background music and sound effects in static state shared across the app.
 * loadSounds must run before any effect plays: it prepares the effect pool and volume controller,
 * then registers each raw effect resource under a SoundId key. playScene and playMenu swap between
 * a scene player that is rebuilt on each call and a menu player that is reused, and pauseAll halts
 * both. musicEnabled gates starting music here and playing effects in SoundEffects.
 */
package app.audio;

import android.media.MediaPlayer;

import com.yc.framework.core.YiCaiGameActivity;

import yc.ahdxc.appydmmhp.R;

public final class MusicManager {
  /**
   * Read both here and by SoundEffects.play; when false, music players are still created but never
   * started.
   */
  public static boolean musicEnabled = true;
  /**
   * Holds at most one scene track; playScene releases it before creating the next.
   */
  public static MediaPlayer scenePlayer;
  /**
   * Created once by playMenu and kept for reuse; playScene only pauses it.
   */
  public static MediaPlayer menuPlayer;
  public static SoundEffects soundEffects = new SoundEffects();
  /**
   * lastScene takes the previous currentScene on each playScene call; both start at -1, meaning no
   * scene has played yet.
   */
  public static int lastScene = -1;
  public static int currentScene = -1;
  public MusicManager() {
  }

  public static void loadSounds(){
     // Order matters: initialize creates the pool and id map that loadSound fills, and
     // VolumeController.init must precede setVolume because the clamp compares against levelSteps,
     // which init sets to 6.
     soundEffects.initialize();
     VolumeController.init();
     // Overrides init's default of 3 with level 2 of 6, so effects play at a third of the maximum
     // stream volume.
     VolumeController.setVolume(2);
     soundEffects.loadSound(R.raw.sound_bigskill, SoundId.BIG_SKILL);
     soundEffects.loadSound(R.raw.sound_boss_baozha, SoundId.BOSS_BAOZHA);
     soundEffects.loadSound(R.raw.sound_boss_die, SoundId.BOSS_DIE);
     soundEffects.loadSound(R.raw.sound_button,SoundId.BUTTON);
     soundEffects.loadSound(R.raw.sound_enemyapp, SoundId.ENEMY_APP);
     soundEffects.loadSound(R.raw.sound_enemyhurt,SoundId.ENEMY_HURT);
     soundEffects.loadSound(R.raw.sound_hero_att, SoundId.HERO_ATT);
     soundEffects.loadSound(R.raw.sound_hero_die, SoundId.HERO_DIE);
     soundEffects.loadSound(R.raw.sound_hero_hurt, SoundId.HERO_HURT);
     soundEffects.loadSound(R.raw.sound_skill_7, SoundId.SKILL_7);
     soundEffects.loadSound(R.raw.sound_hero_robot, SoundId.HERO_ROBOT);
     soundEffects.loadSound(R.raw.sound_save, SoundId.SAVE);
     soundEffects.loadSound(R.raw.sound_hero_skill_youfu, SoundId.HERO_SKILL_YOUFU);
     soundEffects.loadSound(R.raw.sound_boss_fire,SoundId.BOSS_FIRE);
     soundEffects.loadSound(R.raw.sound_finishtask,SoundId.FINISH_TASK);
     soundEffects.loadSound(R.raw.sound_levelup, SoundId.LEVEL_UP);
     soundEffects.loadSound(R.raw.sound_gettask,SoundId.GET_TASK);
     soundEffects.loadSound(R.raw.sound_guwu,SoundId.GUWU);

     soundEffects.loadSound(R.raw.sound_wolf,SoundId.WOLF);
     soundEffects.loadSound(R.raw.sound_useitem,SoundId.USE_ITEM);
     soundEffects.loadSound(R.raw.sound_tip,SoundId.TIP);
     soundEffects.loadSound(R.raw.sound_select,SoundId.SELECT);
     soundEffects.loadSound(R.raw.sound_skill_huolun,SoundId.SKILL_HUOLUN);
     soundEffects.loadSound(R.raw.sound_skill_tiao, SoundId.SKILL_TIAO);
     soundEffects.loadSound(R.raw.sound_skill_baozha, SoundId.SKILL_BAOZHA);
  }


  /**
   * Replaces the current scene music with the looping track for the given scene.
   * @param i scene index (0 to 3)
   */
  public static void playScene(int i) {
    lastScene=currentScene;
    currentScene=i;
    // the scene music replaces the menu music
    if (menuPlayer != null && menuPlayer.isPlaying()) {
      // Pausing rather than stopping keeps the menu player usable, so playMenu can start it again
      // without recreating it.
      menuPlayer.pause();
    }
    if (scenePlayer != null) {
      // Each call builds a fresh player, so the previous one is stopped and released to free its
      // native resources; nulling it sends control into the create branch below.
      scenePlayer.stop();
      scenePlayer.release();
      scenePlayer = null;
    }
    if (scenePlayer == null) {
      // Scene indexes 0 to 3 each select one of four raw tracks.
      if(i==0){
        scenePlayer = MediaPlayer.create(YiCaiGameActivity.currentActivity.
                                       getApplicationContext(),
                                       R.raw.scene_city0);
      }else if(i==1){
        scenePlayer = MediaPlayer.create(YiCaiGameActivity.currentActivity.
                                       getApplicationContext(),
                                       R.raw.scene_city);
      }else if(i==2){
        scenePlayer = MediaPlayer.create(YiCaiGameActivity.currentActivity.
                                       getApplicationContext(),
                                       R.raw.scene_scene0);
      }else if(i==3){
        scenePlayer = MediaPlayer.create(YiCaiGameActivity.currentActivity.
                                       getApplicationContext(),
                                       R.raw.scene_boss);
      }
      // MediaPlayer.create returns an already prepared player, so seekTo and start can follow
      // directly; looping keeps the track going until the next scene change.
      scenePlayer.setLooping(true);
      if (!scenePlayer.isPlaying() && musicEnabled) {
         scenePlayer.seekTo(0);
         scenePlayer.start();
      }
    } else {
      scenePlayer.setLooping(true);
      if (!scenePlayer.isPlaying() && musicEnabled) {
         scenePlayer.seekTo(0);
         scenePlayer.start();
      }
    }
  }

   /**
    * Pauses without releasing; the play methods later seek to 0 or build a new player, so tracks
    * restart from the beginning.
    */
   public static void pauseAll(){
    if(menuPlayer != null && menuPlayer.isPlaying()){
       menuPlayer.pause();
    }
    if(scenePlayer != null && scenePlayer.isPlaying()){
       scenePlayer.pause();
    }
  }
  public static void playMenu() {
    // stop, not release, leaves scenePlayer non-null; the next playScene call releases it.
    if (scenePlayer != null && scenePlayer.isPlaying()) {
      scenePlayer.stop();
    }
    if (menuPlayer == null) {
      menuPlayer = MediaPlayer.create(YiCaiGameActivity.currentActivity.
                                      getApplicationContext(),
                                      R.raw.scene_menu);
      menuPlayer.setLooping(true);
      // A newly created player is not playing yet, so this starts it unless music is disabled.
      if (!menuPlayer.isPlaying() && musicEnabled) {
        menuPlayer.seekTo(0);
        menuPlayer.start();
      }
    } else {
      // A menu player paused by playScene or pauseAll restarts from the beginning rather than
      // resuming.
      if (!menuPlayer.isPlaying() && musicEnabled) {
        menuPlayer.seekTo(0);
        menuPlayer.start();
      }
    }
  }
}
