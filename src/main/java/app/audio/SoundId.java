package app.audio;

/**
 * Sound effect ids. MusicManager.loadSounds() loads one raw sound under each id.
 */
public final class SoundId {
  /**
   * Ids run from 0 to 24 with no gaps or repeats. A new sound takes the next free number.
   */
  public static final int BIG_SKILL = 0;
  public static final int BOSS_BAOZHA = 1;
  public static final int BOSS_DIE = 2;
  public static final int BUTTON = 3;
  public static final int ENEMY_APP = 4;
  public static final int ENEMY_HURT = 5;
  public static final int HERO_ATT = 6;
  public static final int HERO_DIE = 7;
  public static final int HERO_HURT = 8;
  public static final int SKILL_7 = 9;
  public static final int HERO_ROBOT = 10;
  public static final int SAVE = 11;
  public static final int HERO_SKILL_YOUFU = 12;
  public static final int BOSS_FIRE = 13;
  public static final int FINISH_TASK = 14;
  public static final int LEVEL_UP = 15;
  public static final int GET_TASK = 16;
  public static final int GUWU = 17;
  public static final int WOLF = 18;
  public static final int USE_ITEM = 19;
  public static final int TIP = 20;
  public static final int SELECT = 21;
  public static final int SKILL_HUOLUN = 22;
  public static final int SKILL_TIAO = 23;
  public static final int SKILL_BAOZHA = 24;
}
