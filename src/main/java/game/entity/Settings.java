package game.entity;

// 设置: 音量与当前地图的难度
public final class Settings {
   /**
    * Volume level, starting at 3.
    */
   public static byte soundLevel = 3;
   // 0 普通, 1 困难(属性+50%), 2 噩梦(属性+100%); 进入副本时取 GameMenu.dungeonDifficulty
   public static int mapDifficulty;
}
