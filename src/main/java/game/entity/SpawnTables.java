package game.entity;

// 召唤组与单位表 (Game 从 config.bin 读入)
public final class SpawnTables {
   // [组][i][0] = 单位号
   public static short[][][] groups = new short[0][][];
   // [单位][i] = 14个short: [1]动画 [2]动作 [4]角度 [5]速度 [7][8]参数 [9][10]dx,dy [13]标志
   public static short[][][] units = new short[0][][];
}
