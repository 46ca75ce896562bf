package game.entity;

// 当前关卡的路径表 (Game.loadLevel 从 scenes.bin 读入)
public final class LevelData {
   // [路线][点] = {路径号, 步, 停留}
   public static short[][][] patrolRoutes = new short[0][][];
   // [路径] = {dx, dy, dx, dy, ...}
   public static short[][] movePaths = new short[0][];
}
