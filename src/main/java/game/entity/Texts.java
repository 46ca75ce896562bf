package game.entity;

// 界面提示文字
public final class Texts {
   // 存档点面板 (表单11), 三组说明
   public static final String[][] saveLines = {
      {"存档: 保存当前的游戏进度"},
      {"治疗: 花费金币恢复全部生命和法力"},
      {"离开: 返回游戏"}
   };
   // 下标为 Equipment.upgrade 的结果: 0 成功, 1 已满, 3 宝石不足; 4 品质提示
   public static final String[] forgeTexts = {"强化成功!", "该装备已到顶级,不能强化了!", "", "宝石不足,不能强化!", "提升品质会使强化等级归零,是否提升?"};
   // 下标为 Halo.upgradeHalo 的结果: 0 已满级, 3 金币不足, 4 成功
   public static final String[] titleTexts = {"光环已经满级!", "", "", "金币不足!", "光环升级成功!"};
}
