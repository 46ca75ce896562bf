/*
 * Keeps a countdown in ticks and draws it as MM:SS. It also grants a random gold and item reward,
 * announced with two kind-18 FloatText messages.
 */
package game.entity;

import javax.microedition.lcdui.Graphics;

public final class RewardHud {
  public static long remainingTime;
  public static final String[] LABELS = new String[] {"获得 ", "获得"};

  public static void resetTimer() {
    remainingTime = 6000;
  }

  public static void drawTimer(Graphics g) {
    // Converts ticks to seconds through frameMillis. For example, 1500 ticks at 80 ms give 120 s,
    // drawn as "02:00" near the centre of the rect from getFrameRect(21, 24).
    long cal = (remainingTime * Game.frameMillis / 1000);
    long temp = cal / 60;
    long tm = cal % 60;
    String stm3 = new StringBuilder(tm + "").toString();
    String stm4 = temp < 10 ? "0" + temp + ":" : new StringBuilder(temp + ":").toString();
    String stm5 = tm < 10 ? "0" + tm : stm3;
    String stm6 = new StringBuilder(stm4 + stm5).toString();
    short[] rect = AnimationRenderer.getFrameRect(21, 24);
    int X = (rect[0] + rect[2] / 2 - AnimationRenderer.originX);
    int Y = (rect[1] + rect[3] / 2 - AnimationRenderer.originY + 30);
    HudRenderer.drawDigitsAt(g, stm6, X - 30, Y, 6);
  }

  public static void tickTimer() {
    if (remainingTime > 0) remainingTime--;
  }

  public static void grantReward() {
    // Gold is one randomRange(40, 60) roll plus a second roll times range[0]/10 in integer
    // division. For example, range[0] 25 with rolls 50 and 45 gives 50 + 45*2 = 140.
    int n = GameUtils.randomRange(40, 60) + GameUtils.randomRange(40, 60) * (Game.player.range[0] / 10);
    int itemAttrLv = GameUtils.randomRange(1, 3);
    int itemLv = GameUtils.randomRange(0, 5);
    Equipment item = Equipment.createItem((short) 0, (short) itemLv);
    for (int i = 0; i < LABELS.length; i++) {
      StringBuffer sb = new StringBuffer();
      sb.append(LABELS[i]);
      if (i == 0) sb.append(n + "金币");
      if (i == 1) sb.append(itemAttrLv + "个" + item.getName());
      FloatText floatText = new FloatText(18, sb.toString(), 320, 200);
      Game.floatTexts.addElement(floatText);
    }
    Game.gold += n;
    Game.player.addStack(item, itemAttrLv);
  }
}
