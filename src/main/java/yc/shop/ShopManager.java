/*
 * Runs the in-game shop, which sells packs for real money through Billing, sells extras for
 * diamonds, and gives free gifts once enough has been spent. requestPurchase stores the chosen
 * index in selectedItem and starts a payment. handlePayResult is then called to read Billing's
 * result code, grant that item's goods, add an amount to totalSpent and save. buyWithGems and
 * claimSpendReward only touch local state: they take diamonds or check totalSpent against
 * spendThresholds, and return a small status code. All state is in static fields shared with Game,
 * Player, Halo and GameMenu.
 */
package yc.shop;

import game.entity.Equipment;
import game.entity.GameMenu;
import game.entity.GameUtils;
import game.entity.Game;
import game.entity.Halo;
import game.entity.KeyInput;
import game.entity.Player;
import game.entity.SaveManager;
import yc.ahdxc.appydmmhp.JLZGAPP;

public final class ShopManager {
  /**
   * Thirteen names, in the same index order as productIds, purchased, repeatable and the item
   * numbers tested in handlePayResult.
   */
  public static final String[] categoryNames = {"绝世神兵套装", "新手特惠礼包", "经济实惠礼包", "金币特惠礼包", "钻石特惠礼包",
    "连升5级", "死亡复活", "至尊培养", "激活光环", "缩减技能CD", "提升装备品质", "过关礼包", "杀神附体"};
  /**
   * Row 0 lines up with categoryNames, row 1 with the eight diamond extras in gemPrices and owned,
   * and row 2 with the eight spend gifts in spendThresholds and claimedRewards.
   */
  public static final String[][] packDescriptions = {
    {
      "获得一套游戏中属性最高的套装,仅需10元。",
      "获得一套特殊新手装备、金币8888、钻石20个和补给药水50瓶,仅需12元。",
      "获得3000金币、8个钻石,仅需2元。",
      "获得30000金币、10个钻石,仅需10元。",
      "获得60个钻石、5000金币,仅需10元。",
      "角色等级提升5个等级,仅需4元。",
      "原地满血复活,仅需2元。",
      "角色所有属性连续提升10次,仅需20元。",
      "激活相对应的光环,仅需4元。",
      "技能冷却时间缩短,仅需2元。",
      "提升装备的属性,仅需2元。",
      "获得关卡通关的随机奖励,仅需4元。",
      "极大的提升主角全部属性，使主角犹如战神附体。仅限当前关卡战斗有效，退出当前副本后效果消失。仅需6元。"
    },
    {
      "使用10块钻石，仅需一次兑换，立刻激活专注光环，你将受到命中率和闪避的额外属性加成，可在系统中的光环界面查看！",
      "使用10块钻石，仅需一次兑换，立刻激活祝福光环，你将受到防御力和幸运值的额外属性加成，可在系统中的光环界面查看！",
      "使用10块钻石，仅需一次兑换，立刻激活勇气光环，你将受到攻击力的额外属性加成，可在系统中的光环界面查看！",
      "使用10块钻石，仅需一次兑换，立刻激活永生光环，你将受到魔法和生命恢复速度的额外属性加成，可在系统中的光环界面查看！",
      "使用10块钻石，仅需一次兑换，立刻激活知识光环，你将受到暴击率的额外属性加成，可在系统中的光环界面查看！",
      "使用15块钻石，仅需一次兑换，可以将装备最高等级提升至黄金品阶，带来装备属性翻倍的无限惊喜！",
      "使用15块钻石，仅需一次兑换，立刻满状态复活，不再受到死亡惩罚！",
      "使用15块钻石，仅需一次兑换，技能再没有冷却时间，使用起来随心所欲！"
    },
    {
      "激活正版即赠送！钻石5个、药剂10个",
      "还需消费x元即赠送!钻石10个、药剂20个",
      "还需消费x元即赠送！钻石15个、药剂30个",
      "还需消费x元即赠送！钻石15个、金币3万、药剂30个",
      "还需消费x元即赠送！钻石30个、金币7万",
      "还需消费x元即赠送！钻石50个、金币15万",
      "还需消费x元即赠送！钻石70个、金币30万、药剂50个",
      "还需消费x元即赠送！钻石100个、金币50万、药剂100个"
    }
  };
  /**
   * Appended to the shortfall message in claimSpendReward, indexed like spendThresholds.
   */
  public static final String[] freeRewardTexts = {"即赠送!钻石5个、药剂10个", "即赠送!钻石10个、药剂20个", "即赠送！钻石15个、药剂30个",
    "即赠送！钻石15个、金币3万、药剂30个", "即赠送！钻石30个、金币7万",
    "即赠送！钻石50个、金币15万", "即赠送！钻石70个、金币30万、药剂50个", "即赠送！钻石100个、金币50万、药剂100个"};
  public static int currentTab = 0;
  public static boolean[] purchased = new boolean[13];
  public static boolean activated = false;
  /**
   * Stays -1 until requestPurchase sets it, and is only overwritten by the next request, so
   * handlePayResult always acts on the most recent request.
   */
  public static int selectedItem = -1;
  /**
   * Set to 0 only by a successful item 7 payment.
   */
  public static int pendingAction = -1;
  public static short[] counters = new short[6];
  public static boolean[] owned = new boolean[8];
  public static boolean[] claimedRewards = new boolean[8];
  public static final int[] gemPrices = {10, 10, 10, 10, 10, 15, 15, 15};
  /**
   * Ascending totals checked against totalSpent; gift i opens once totalSpent reaches entry i.
   */
  public static final int[] spendThresholds = {10, 20, 30, 40, 50, 60, 70, 80};
  /**
   * Grows by a fixed amount on each successful payment branch, for example 12 for item 1 and 6 for
   * item 12.
   */
  public static int totalSpent;
  public static final int[] costs = {2, 2, 2, 2, 4};
  public static final String[] exchangeMessages = {"消费不够", "兑换成功", "已经兑换"};
  public static final String[] purchaseMessages = {"已购买", "钻石不足,请到商城购买钻石", "购买成功"};
  // items 0 and 1 can only be bought once
  public static boolean[] repeatable = {false, false, true, true, true, true, true, true, true, true, true, true, true};
  public static boolean fullPowerActive;
  public static boolean fullPowerEnabled;
  /**
   * Payment codes sent to Billing.pay, indexed by the same item number as categoryNames.
   */
  private static String[] productIds = {
    "PAYCODE_01", "PAYCODE_02", "PAYCODE_03",
    "PAYCODE_04", "PAYCODE_05", "PAYCODE_06",
    "PAYCODE_07", "PAYCODE_08", "PAYCODE_09",
    "PAYCODE_10", "PAYCODE_11", "PAYCODE_12",
    "PAYCODE_13"
  };
  /**
   * Each row holds three 1-based equipment groups used by the item 11 reward; the row is chosen at
   * random.
   */
  private static int[][] comboSlots = {
    {1, 2, 3},
    {1, 3, 5},
    {1, 4, 5},
    {3, 4, 5},
    {2, 4, 5},
  };

  public ShopManager() {
  }

  /**
   * Expected to be polled. It does nothing while the result is neither 100 nor -1, so a payment
   * started by requestPurchase is settled on a later call.
   */
  public static void handlePayResult() {
    // 100: the payment went through
    if (Billing.getResult() == 100) {
      // Clearing the result first stops the same payment being applied again on the next poll, and
      // lets requestPurchase, which needs result 0, start a new payment.
      Billing.result = 0;
      int item = selectedItem;
      if (item == 7) {
        pendingAction = 0;
        totalSpent += 20;
      }
      // The fight boost sets both flags, recalculates stats, switches Player into fast mode and
      // unpauses the game.
      if (item == 12) {
        fullPowerActive = true;
        fullPowerEnabled = true;
        Game.player.recalcStats((byte) 0);
        Player.fastMode = true;
        totalSpent += 6;
        Game.paused = false;
        GameMenu.exitTimer = 4;
      }
      // The revive copies range[5] into range[4] and range[3] into range[2], the same pairs the
      // failure branch keeps in savedHp and savedMp. It then sets state 15 with a 60-tick
      // lockTimer and returns to game state 4.
      if (item == 6) {
        KeyInput.reset();
        Game.player.clearFlag(16384);
        Game.player.clearFlag(8192);
        Game.player.range[4] = Game.player.range[5];
        Game.player.range[2] = Game.player.range[3];
        Game.player.setState((short) 15);
        Game.player.lockTimer = 60;
        Game.paused = false;
        Game.setGameState((byte) 4);
        Game.showMessage("复活啦");
        totalSpent += 2;
      }
      // The starter pack gives six equipment pieces of type 1, ids 30 to 35, and two stacks of 25
      // of type 0, ids 0 and 3.
      if (item == 1) {
        Game.gold += 8888;
        Game.diamonds += 20;
        Equipment equip1 = Equipment.createItem((short) 1, (short) 30);
        Game.players[0].addEquip(equip1, true);
        Equipment equip2 = Equipment.createItem((short) 1, (short) 31);
        Game.players[0].addEquip(equip2, true);
        Equipment equip3 = Equipment.createItem((short) 1, (short) 32);
        Game.players[0].addEquip(equip3, true);
        Equipment equip4 = Equipment.createItem((short) 1, (short) 33);
        Game.players[0].addEquip(equip4, true);
        Equipment equip5 = Equipment.createItem((short) 1, (short) 34);
        Game.players[0].addEquip(equip5, true);
        Equipment equip6 = Equipment.createItem((short) 1, (short) 35);
        Game.players[0].addEquip(equip6, true);
        Equipment equip7 = Equipment.createItem((short) 0, (short) 0);
        Game.players[0].addStack(equip7, 25);
        Equipment equip8 = Equipment.createItem((short) 0, (short) 3);
        Game.players[0].addStack(equip8, 25);
        totalSpent += 12;
        SaveManager.save("RMS_SJL_ROL_HD2", SaveManager.currentSlot);
      }
      if (item == 0) {
        Equipment equip1 = Equipment.createItem((short) 1, (short) 36);
        Game.players[0].addEquip(equip1, true);
        Equipment equip2 = Equipment.createItem((short) 1, (short) 37);
        Game.players[0].addEquip(equip2, true);
        Equipment equip3 = Equipment.createItem((short) 1, (short) 38);
        Game.players[0].addEquip(equip3, true);
        Equipment equip4 = Equipment.createItem((short) 1, (short) 39);
        Game.players[0].addEquip(equip4, true);
        Equipment equip5 = Equipment.createItem((short) 1, (short) 40);
        Game.players[0].addEquip(equip5, true);
        Equipment equip6 = Equipment.createItem((short) 1, (short) 41);
        Game.players[0].addEquip(equip6, true);
        totalSpent += 10;
        SaveManager.save("RMS_SJL_ROL_HD2", SaveManager.currentSlot);
      }
      // Upgrades whatever GameMenu.equipItem currently holds, so the menu must have set it before
      // the payment was requested.
      if (item == 10) {
        GameMenu.equipItem.upgrade(0);
        totalSpent += 2;
        SaveManager.save("RMS_SJL_ROL_HD2", SaveManager.currentSlot);
      }
      if (item == 2) {
        Game.gold += 3000;
        Game.diamonds += 8;
        totalSpent += 2;
      }
      if (item == 3) {
        Game.gold += 30000;
        Game.diamonds += 10;
        totalSpent += 10;
      }
      if (item == 4) {
        Game.gold += 5000;
        Game.diamonds += 60;
        totalSpent += 10;
      }
      // Item 8 takes only this branch. Because the else below is skipped, it gets no purchased
      // flag, no success message and no shop save here.
      if (item == 8) {
        Halo.haloUnlocked[GameMenu.slotIndex] = true;
        totalSpent += 4;
        GameMenu.rankMode = 1;
      } else {
        if (item == 9) {
          // Enhances the skill at GameMenu.skillSel, which must still point at the skill chosen
          // before paying.
          Game.players[0].skills[GameMenu.skillSel].enhance();
          totalSpent += 2;
          SaveManager.save("RMS_SJL_ROL_HD2", SaveManager.currentSlot);
        }
        if (item == 11) {
          Game.diamonds += 50;
          // Picks one of the five rows of comboSlots.
          int combo = GameUtils.randomRange(0, 4);
          int level;
          // range[0] is sorted into five bands: up to 10, 11 to 20, 21 to 40, 41 to 50, and above
          // 50. For example, 35 falls in band 2.
          if (Game.players[0].range[0] <= 10) {
            level = 0;
          } else if (Game.players[0].range[0] <= 20) {
            level = 1;
          } else if (Game.players[0].range[0] <= 40) {
            level = 2;
          } else if (Game.players[0].range[0] <= 50) {
            level = 3;
          } else {
            level = 4;
          }
          // Each id is (group - 1) * 5 + level. With combo 1 = {1, 3, 5} and level 2, this gives
          // ids 2, 12 and 22.
          int idA = (comboSlots[combo][0] - 1) * 5 + level;
          int idB = (comboSlots[combo][1] - 1) * 5 + level;
          int idC = level + (comboSlots[combo][2] - 1) * 5;
          Equipment equip1 = Equipment.createItem((short) 1, (short) idA);
          // Every piece of the random reward gets attrs[12] set to 4 before it is added.
          equip1.attrs[12] = 4;
          Game.players[0].addEquip(equip1, true);
          Equipment equip2 = Equipment.createItem((short) 1, (short) idB);
          equip2.attrs[12] = 4;
          Game.players[0].addEquip(equip2, true);
          Equipment equip3 = Equipment.createItem((short) 1, (short) idC);
          equip3.attrs[12] = 4;
          Game.players[0].addEquip(equip3, true);
          totalSpent += 4;
          SaveManager.save("RMS_SJL_ROL_HD2", SaveManager.currentSlot);
          GameMenu.exitTimer = 4;
        }
        if (item == 5) {
          Game.player.levelUp(5);
          totalSpent += 4;
          SaveManager.save("RMS_SJF_HEROSMS", SaveManager.currentSlot);
        }
        // Items 0 and 1 are marked purchased, and the mark is kept when the shop data is saved on
        // the next line.
        if (!repeatable[item]) {
          purchased[item] = true;
        }
        Game.showMessage("购买成功！");
        SaveManager.save("RMS_SJF_SMS", SaveManager.currentSlot);
      }
    }
    // -1: the payment failed; a declined revive sends the hero back to the home map
    if (Billing.getResult() == -1) {
      Billing.result = 0;
      Game.showMessage("购买失败！");
      // Only the failed revive needs cleanup. The hero keeps the values from range[5] and range[3]
      // and is sent to position 146, 293 on the current map.
      if (selectedItem == 6) {
        KeyInput.reset();
        Game.player.clearFlag(16384);
        Game.player.clearFlag(8192);
        Game.savedHp = Game.player.range[5];
        Game.savedMp = Game.player.range[3];
        Game.paused = false;
        Game.loadMap(Game.currentMap, 146, 293, 1, false);
      }
    }
  }

  public static void requestPurchase(int index) {
    // A request is ignored while Billing still holds an unhandled result.
    if (Billing.getResult() == 0) {
      // Before activation, only item 12 can be bought.
      if (!activated && index != 12) {
        Game.showMessage("游戏尚未激活，此功能尚未开启");
      } else {
        selectedItem = index;
        Billing.pay(JLZGAPP.instance, productIds[index]);

      }
    }
  }

  /**
   * Returns the index of the message it showed: 0 if already owned, 1 if there are not enough
   * diamonds, 2 on success. For example, with 12 diamonds, index 5 (price 15) returns 1 and
   * changes nothing.
   */
  public static int buyWithGems(int index) {
    int result = 0;
    if (owned[index]) {
      Game.showMessage(purchaseMessages[0]);
    } else if (Game.diamonds >= gemPrices[index]) {
      Game.diamonds -= gemPrices[index];
      // Indexes 0 to 4 each unlock a different Halo slot, in the order 1, 3, 0, 4, 2.
      if (index == 0) {
        Halo.haloUnlocked[1] = true;
      } else if (index == 1) {
        Halo.haloUnlocked[3] = true;
      } else if (index == 2) {
        Halo.haloUnlocked[0] = true;
      } else if (index == 3) {
        Halo.haloUnlocked[4] = true;
      } else if (index == 4) {
        Halo.haloUnlocked[2] = true;
      } else if (index != 5 && index != 6) {
        if (index == 7) {
          for (int slot = 0; slot < 7; ++slot) {
            Game.player.skills[slot].setEnergy(0);
          }
        }
      }
      // Stats are recalculated so a newly unlocked halo takes effect at once.
      Game.player.recalcStats((byte) 1);
      owned[index] = true;
      Game.showMessage(purchaseMessages[2]);
      SaveManager.save("RMS_SJF_SMS", SaveManager.currentSlot);
      result = 2;
    } else {
      Game.showMessage(purchaseMessages[1]);
      result = 1;
    }
    return result;
  }

  /**
   * Marks the game as activated and saves a fresh position on map 1. If currentLevel is 0, the
   * stage is first set up and saved.
   */
  public static void activateGame() {
    activated = true;
    Game.setGameState((byte) 4);
    if (Game.currentLevel == 0) {
      Game.initStage();
      Game.saveGame();
    }
    // Keeps the hero's range[4] and range[2] in savedHp and savedMp before the map is loaded.
    Game.savedHp = Game.player.range[4];
    Game.savedMp = Game.player.range[2];
    Game.setGameState((byte) 4);
    Game.loadMap(1, 146, 293, 1, false);
    Game.heroX = 146;
    Game.heroY = 293;
    // The hero's coordinates are copied into attrs[8] and attrs[9] so that the final saveGame
    // stores 146, 293.
    Game.player.attrs[8] = Game.heroX;
    Game.player.attrs[9] = Game.heroY;
    Game.saveGame();
  }

  /**
   * Returns 0 when spending is short, 2 when the gift was already claimed, and 1 otherwise.
   */
  public static int claimSpendReward(int index) {
    int result = 1;
    if (totalSpent >= spendThresholds[index]) {
      if (!claimedRewards[index]) {
        // Gift 0 adds goods only when the game is activated, but the common flag set below still
        // marks it claimed either way.
        if (index == 0 && activated) {
          Game.diamonds += 5;
          Equipment equip1 = Equipment.createItem((short) 0, (short) 1);
          Game.player.addStack(equip1, 10);
          Equipment equip2 = Equipment.createItem((short) 0, (short) 4);
          Game.player.addStack(equip2, 10);
        }
        if (index == 1) {
          claimedRewards[1] = true;
          Game.diamonds += 10;
          Equipment equip1 = Equipment.createItem((short) 0, (short) 2);
          Game.player.addStack(equip1, 20);
          Equipment equip2 = Equipment.createItem((short) 0, (short) 5);
          Game.player.addStack(equip2, 20);
        } else if (index == 2) {
          claimedRewards[2] = true;
          Game.diamonds += 15;
          Equipment equip1 = Equipment.createItem((short) 0, (short) 2);
          Game.player.addStack(equip1, 30);
          Equipment equip2 = Equipment.createItem((short) 0, (short) 5);
          Game.player.addStack(equip2, 30);
        } else if (index == 3) {
          claimedRewards[3] = true;
          Game.gold += 30000;
          Game.diamonds += 15;
          Equipment equip1 = Equipment.createItem((short) 0, (short) 2);
          Game.player.addStack(equip1, 30);
          Equipment equip2 = Equipment.createItem((short) 0, (short) 5);
          Game.player.addStack(equip2, 30);
        } else if (index == 4) {
          claimedRewards[4] = true;
          Game.gold += 70000;
          Game.diamonds += 30;
        } else if (index == 5) {
          claimedRewards[5] = true;
          Game.gold += 150000;
          Game.diamonds += 50;
        } else if (index == 6) {
          claimedRewards[6] = true;
          Game.gold += 300000;
          Game.diamonds += 70;
          Equipment equip1 = Equipment.createItem((short) 0, (short) 2);
          Game.player.addStack(equip1, 50);
          Equipment equip2 = Equipment.createItem((short) 0, (short) 5);
          Game.player.addStack(equip2, 50);
        } else if (index == 7) {
          claimedRewards[7] = true;
          Game.gold += 500000;
          Game.diamonds += 100;
          Equipment equip1 = Equipment.createItem((short) 0, (short) 2);
          Game.player.addStack(equip1, 100);
          Equipment equip2 = Equipment.createItem((short) 0, (short) 5);
          Game.player.addStack(equip2, 100);
        }
        // Repeats the per-branch flag so that gift 0, which has no flag of its own, is also
        // recorded.
        claimedRewards[index] = true;
        Game.showMessage("恭喜获得礼包");
        SaveManager.save("RMS_SJF_SMS", SaveManager.currentSlot);
      } else {
        Game.showMessage("礼包已经领取");
        result = 2;
      }
    } else {
      // The shortfall is the threshold minus what has been spent. For example, with totalSpent 14,
      // index 1 (threshold 20) shows 6.
      Game.showMessage("还需消费" + (spendThresholds[index] - totalSpent) + "元" + freeRewardTexts[index]);
      result = 0;
    }
    return result;
  }
}
