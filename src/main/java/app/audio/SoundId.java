package app.audio;

/**
 * Sound effect ids. MusicManager.loadSounds() loads one raw sound under each of
 * the first ids; the names the game plays are the loaded ids they stand for.
 */
public final class SoundId {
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

  /** main menu buttons */
  public static final int CLICK = BUTTON;
  /** the hero's attack swings (combo and skill states 25-27) */
  public static final int CURSOR = HERO_ATT;
  /** using a potion or item */
  public static final int COIN = USE_ITEM;
  /** the hero's hit lands on an enemy */
  public static final int HIT = ENEMY_HURT;
  /** the hero's hp drops to 0 */
  public static final int HURT = HERO_DIE;
  /** skills in states 28-30 (cast while moving), 31-33, 34-36, 37-39 (the 7th skill) */
  public static final int SKILL_2 = SKILL_HUOLUN;
  public static final int SKILL_3 = SKILL_TIAO;
  public static final int SKILL_4 = SKILL_BAOZHA;
  public static final int SKILL_5 = SKILL_7;
  /** a missile of type 43 blows up */
  public static final int IMPACT = BOSS_BAOZHA;

  /** in-game menu: choosing an entry */
  public static final int select = SELECT;
  /** in-game menu: buttons and closing */
  public static final int click = BUTTON;
  /** save point: paying gold to save */
  public static final int coin = SAVE;
  /** a monster attacks (state 3): its attack and its cry */
  public static final int attack = BOSS_FIRE;
  public static final int attackShout = WOLF;
  /** a monster hits the hero */
  public static final int heroHit = HERO_HURT;
  /** a monster dies */
  public static final int monsterDeath = BOSS_DIE;
  /** an enemy unit hits the hero */
  public static final int hurt = HERO_HURT;
}
