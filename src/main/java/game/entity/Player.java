/*
 * Runs the player-controlled hero of an action game. Each frame, dispatchState turns key sequences
 * into an action, moves knockback along, regenerates HP and MP, counts skill cooldowns down and
 * then calls the handler for the state held in attrs[3]. paint draws the hero together with halo,
 * accessory and full-power followers, the combo timer bar and the combo attack-bonus label.
 * setState handles the entry into each state and applies the skill, mana and cooldown rules, while
 * checkAreaAttack resolves hits on attack frames and feeds combo, crit effects and damage into the
 * takeHit of other actors. Stats live in the inherited range array (current and max HP at 2 and 3,
 * current and max MP at 4 and 5, attack 6, defense 7, crit 8) and are rebuilt by recalcStats from
 * DataLoader growth curves, worn equipment, potion bonuses, static bonuses, halos and the shop
 * full-power mode; equipment and consumables sit in two Hashtables keyed by the item code as a
 * String.
 */
package game.entity;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import app.audio.MusicManager;
import app.audio.SoundId;
import yc.shop.ShopManager;

/**
 * Extends Actor and overrides its per-frame hooks and state handlers. attrs[3] is the state
 * number, attrs[8] and attrs[9] the position, attrs[15] the current heading used by moveTowards,
 * attrs[16] the facing used to flip drawing, and attrs[6] and attrs[7] the animation and action
 * that the frame-event queries read.
 */
public class Player extends Actor {
   /**
    * Highest rank reached by any Player instance; updateCombo raises it whenever an instance's
    * rank passes it, and nothing in this class lowers it.
    */
   static int bestRank;
   static boolean bossFlag;
   /**
    * Read by paint: when it is set, paint clears it and spawns combo / 50 as digit effects, so
    * each request shows the count once.
    */
   static boolean showCombo;
   /** 暴击特效待播放. */
   static boolean critPending;
   /** 上一次为普通命中. */
   static boolean normalHit;
   /** 掉落物自动拾取. */
   public static boolean autoPickup;
   /** 有敌人正在攻击玩家. */
   public static boolean underThreat;
   /**
    * Counts paint frames since the last level-up. levelUp triggered from paint resets it to 0, and
    * showHint is cleared only once it is non-zero again.
    */
   static int frameCounter;
   /**
    * Position of the last target hit, stored by attackTarget and checkAreaAttack so that paint can
    * play the deferred crit effect there on a later frame.
    */
   static int effectX;
   static int effectY;
   public static int pageIndex;
   /**
    * 玩家状态对应的动画索引表.
    */
   public static final short[][] stateToAnimIndex = new short[][]{
      {0}, {1}, {2}, {3},
      {4}, {5}, {6}, {7},
      {8}, {9}, {10}, {11},
      {12}, {13}, {14}, {15},
      {16}, {17}, {18}, {19},
      {20}, {21}, {22}, {23},
      {24}, {25}, {26}, {27},
      {28}, {29}, {30}, {31},
      {32}, {33}, {34}, {35},
      {36}, {37}, {38}, {39},
      {40}, {41}, {42}
   };
   /**
    * 额外属性加成.
    * <p>
    * <li>【0】生命上限
    * <li>【1】魔法上限
    * <li>【2】攻击
    * <li>【3】防御
    */
   public static int[] statBonus = new int[4];
   /**
    * 各技能的基础状态值，实际状态为基础值加上技能等级 / 5.
    */
   public static final short[] cooldownLevels = new short[]{
      19, 22, 25, 28, 31, 34, 37
   };
   /**
    * 临时属性加成.
    * <p>
    * <li>【3】生命上限
    * <li>【5】魔法上限
    * <li>【6】暴击
    * <li>【7】防御%
    */
   public static short[] statTemp = new short[12];
   public static int tick = 0;
   /**
    * 玩家等级上限.
    */
   public static short maxLevelCap = 99;
   /**
    * 为 true 时每帧回满生命与魔法.
    */
   public static boolean statsDirty = false;
   public static boolean isGoddess = false;
   public static boolean enabled = true;
   public static byte mode = 0;
   /**
    * Copied from ShopManager.owned[3] by resetForNewStage and forced on by onAttrsBound. When it
    * is true, the attack input in idleState and onState1 skips pickUpNearbyDrop and always starts
    * an attack.
    */
   public static boolean fastMode = false;
   private static final int tripleCell = Layout.cellSize * 3;
   /** 为 true 时下一次释放技能不进入冷却. */
   public static boolean skipCooldown = false;
   /**
    * skillState 每行的列索引.
    * <p>
    * 【0】：按键序列进度，-2 禁用，-1 已完成，&gt;=0 为已匹配的按键数
    * <p>
    * 【1】：优先级
    * <p>
    * 【2】：未按下下一个键的计数
    * <p>
    * 【3】：为 1 时需要按住序列最后一个键
    * <p>
    * 【4】：序列完成后产生的动作
    * <p>
    * 【5】：计数达到该值的倍数时重置序列
    */
   public static int FIELD_STATE = 0, FIELD_PRIORITY = 1, FIELD_COUNTER = 2, FIELD_KIND = 3, FIELD_TARGET = 4,
      FIELD_PERIOD = 5;
   /**
    * 为 true 时状态切换被挂起，直到当前动画结束.
    */
   public static boolean comboLock = false;
   /**
    * 装备提示信息.
    * <p>
    * 【索引0】：装备成功
    * <p>
    * 【索引1】：等级不够
    * <p>
    * 【索引2】：其它职业的装备
    * <p>
    * 【索引3】：装备已经穿上
    */
   public static final String[] equipMessages = new String[]{"装备成功!", "等级不够!", "这是其它职业的装备!", "这件装备你已经穿上了!"};
   /**
    * 物品使用提示信息.
    * <p>
    * 【索引0】：使用成功!
    * <p>
    * 【索引1】：没有此物品!
    * <p>
    * 【索引2】：魔法值已满!
    * <p>
    * 【索引3】：生命值已满!
    * <p>
    * 【索引4】：体力值已满
    */
   public static final String[] useMessages = new String[]{"使用成功!", "没有此物品!", "魔法值已满!", "生命值已满!", "体力值已满"};
   public static boolean debugFlag = false;
   /**
    * Largest combo / 50 this instance has reached; updateCombo only raises it.
    */
   int rank;
   int stepCount2;
   /**
    * 击飞过程的帧计数.
    */
   public int moveTick;
   /**
    * 死亡后确认状态是否已等待过一次动画结束.
    */
   boolean confirmPending;
   /**
    * 饰品跟随位置.
    */
   public int screenX;
   public int screenY;
   /**
    * 满能状态下特效跟随位置.
    */
   public int trailX;
   public int trailY;
   /**
    * 提示框文字.
    */
   public String notice;
   /**
    * Follows the gold total. addGold first lifts it to at least range[10], then sets it to
    * Game.gold, or to Integer.MAX_VALUE when the sum reaches that value.
    */
   public int peakFame;
   /**
    * 累计游戏时长.
    */
   public int elapsed;
   /**
    * Chooses between the two branches of dispatchState and paint. In menu mode the player only
    * walks on direction input at speed 6 and is drawn by Actor.paint without the HUD extras.
    */
   public boolean inMenu;
   /**
    * True while the effect in Effect.overlays[2] is still playing; paint holds the pending
    * skill-cast effect until it is false.
    */
   boolean dialogOpen;
   /**
    * True while Effect.overlays[5] is still playing; a pending crit effect waits until it is
    * false.
    */
   boolean effectPlaying;
   /**
    * True while Effect.overlays[0], which a level-up starts, is still playing; showHint is kept
    * while it holds.
    */
   boolean dialogShown;
   /**
    * 技能释放特效待播放.
    */
   boolean pendingHit;
   /**
    * Action of the previous frame, saved by updateAutoAttack just before it computes the new one.
    */
   int prevAction;
   /**
    * 角色地面Y坐标.
    */
   public short baseY;
   /**
    * 是否正在被击飞.
    */
   public boolean isMoving;
   /**
    * During knockback this is the vertical velocity added to attrs[9] every second frame. takeHit
    * seeds it from getFrameWidth.
    */
   public short stepX;
   /**
    * Added to stepX every second frame of knockback, so it acts as a vertical acceleration; a
    * value of zero ends the knockback on the next update. takeHit seeds it from getFrameHeight.
    */
   public short stepY;
   /**
    * Set by levelUp. paint clears it once the level-up effect in overlay slot 0 has finished and
    * frameCounter is non-zero.
    */
   boolean showHint;
   /**
    * 当前动作/按钮输入.
    */
   public int action;
   /**
    * 输入方向与当前朝向相反.
    */
   public boolean blocked;
   /**
    * 当前攻击连段段数.
    */
   public int comboStage;
   /**
    * 连击值（每次命中 +50）.
    */
   public int combo;
   /**
    * 当前经验值.
    */
   public int attackCounter;
   /**
    * 升级所需经验值.
    */
   public int maxAttacks;
   int cooldownA;
   /**
    * 累计受到的总伤害值.
    */
   int damageTaken;
   public int focusIndex = -1;
   public int[] counters = new int[5];
   public boolean[] learned = new boolean[30];
   /**
    * 各装备部位对应的装备编号.
    */
   public int[] equipSlots = new int[6];
   /**
    * 快捷技能槽.
    */
   public short[] hotkeys = new short[]{-1, -1, -1, -1};
   public short[] hotkeyBonus = new short[4];
   public final int maxSlots;
   /**
    * 受击无敌/状态锁定计时.
    */
   public int lockTimer;
   /**
    * String forms of message ids; addMessage skips an id that is already present.
    */
   public Vector messages;
   /**
    * 技能列表.
    */
   public Skill[] skills;
   /**
    * Holds the first value of each pair in the DataLoader.pageSkills row, which is the same value
    * each Skill is constructed from.
    */
   short[] skillCosts;
   /**
    * 等级与装备得出的基础属性.
    */
   public short[] statsBase;
   /**
    * 药品带来的永久属性加成.
    */
   public short[] statsBonusRaw;
   /**
    * 生命/魔法恢复计时.
    */
   int regenTick;
   /**
    * 剩余忽略输入的帧数.
    */
   int waitTicks;
   /**
    * 本帧是否命中了目标.
    */
   boolean attacked;
   /**
    * 连击中预先按下的攻击键次数.
    */
   int pressCount;
   /**
    * Animation state shared by every halo frame drawn in paint. Element 0 is passed to draw as the
    * current frame, and advance receives the array afterwards.
    */
   public short[] hpIcon;
   /**
    * Animation state for the accessory follower drawn for the item worn in equipSlots[5].
    */
   public short[] mpIcon;
   /**
    * Animation state for the trail effect drawn while ShopManager.fullPowerActive is set.
    */
   public short[] fameIcon;
   /**
    * 连击计时条，达到 49 时连击值清零.
    */
   public int heartbeat;
   /**
    * 每个按键序列需依次按下的按键掩码.
    */
   public int[][] skillTable;
   /**
    * 每个按键序列的状态，列含义见 FIELD_*.
    */
   public int[][] skillState;
   /**
    * Index into Game.actors of the actor grabbed in onState1, or -1 when none. setState for states
    * 1 and 3–6 releases it. takeHit also releases it and puts that actor back into state 0.
    */
   int targetIndex;
   /**
    * When true, paint draws notice in a message box after the HUD and ends the frame there.
    */
   public boolean noticeShown;
   /**
    * 装备表.
    */
   public Hashtable inventory;
   /**
    * 物品哈希表.
    */
   public Hashtable bag;
   public Hashtable shopItems;
   /**
    * 辅助英雄.
    */
   public Pet partner;
   public int level;
   boolean firstRun;
   /**
    * Code of the item that the last equipItem call took out of the same part; it stays -1 until a
    * worn item is replaced.
    */
   public int lastSlot;
   /**
    * Id of the worn item that equipItem is replacing, -1 otherwise. It is compared with prevEffect
    * so the weapon aux pixels are only rewritten when the id actually changes.
    */
   int prevKind;
   /**
    * Id of the item currently being equipped by equipItem. It is reset to -2 at the end of
    * equipItem, so a direct unequip sees -1 against -2 and always counts as a change.
    */
   int prevEffect;
   private int seed;

   /**
    * Builds an empty shell: skills stay null until resetForNewStage or onAttrsBound creates them,
    * and lockTimer starts at -1 (not counting). heartbeat starts at 49, so the combo bar is hidden
    * and dispatchState treats the combo as expired.
    */
   public Player() {
      this.maxSlots = 2;
      this.lockTimer = -1;
      this.messages = new Vector();
      skills = null;
      skillCosts = null;
      this.statsBase = new short[12];
      this.statsBonusRaw = new short[12];
      // regenTick starts one below Game.startTick, cast to int; dispatchState increments it each
      // frame and regenerates HP and MP whenever it divides evenly by the period.
      this.regenTick = (int)(Game.startTick - 1L);
      this.waitTicks = 0;
      this.attacked = false;
      this.pressCount = 0;
      this.hpIcon = new short[2];
      this.mpIcon = new short[2];
      this.fameIcon = new short[2];
      this.heartbeat = 49;
      // Each row lists the key masks that must be pressed in order for one sequence, checked with
      // KeyInput.isKeyDown. Row 0 is empty. Rows 9–12 repeat, twice each, the masks that
      // updateAutoAttack maps to actions 3, 4, 1 and 2; for example row 9 needs mask 260 on two
      // separate key-press frames.
      this.skillTable = new int[][]{{}, {32}, {128}, {2048}, {8192}, {16384}, {32768}, {262656}, {262656}, {260, 260}, {1032, 1032}, {65, 65}, {4098, 4098}};
      // Rows line up with skillTable by index, and the columns follow FIELD_*. Row 0 starts at -2,
      // so neither the matcher nor resetSkillSlot touches it, and its priority of -1 lets any
      // finished row outrank it. Rows 1–6 send actions 19–22, 30 and 31; rows 7 and 8 both send
      // attack action 18 from the same mask, row 8 with FIELD_KIND 1. Rows 9–12 turn a double tap
      // into actions 11, 12, 9 and 10.
      this.skillState = new int[][]{
         {-2, -1, 0, 1, 0, 1},
         {0, 1, 0, 0, 19, 6},
         {0, 1, 0, 0, 20, 6},
         {0, 1, 0, 0, 21, 6},
         {0, 1, 0, 0, 22, 6},
         {0, 1, 0, 0, 30, 6},
         {0, 1, 0, 0, 31, 6},
         {0, 2, 0, 0, 18, 1},
         {0, 2, 0, 1, 18, 1},
         {0, 1, 0, 1, 11, 6},
         {0, 1, 0, 1, 12, 6},
         {0, 1, 0, 1, 9, 6},
         {0, 1, 0, 1, 10, 6}
      };
      this.targetIndex = -1;
      this.noticeShown = false;
      this.inventory = new Hashtable();
      this.bag = new Hashtable();
      this.shopItems = new Hashtable(2);
      this.partner = null;
      this.level = 1;
      this.firstRun = true;
      this.lastSlot = -1;
      this.prevKind = -1;
      this.prevEffect = -2;
      this.seed = 0;
   }

   public static void resetBattleLog() {
   }

   /**
    * 原样返回玩家对象.
    *
    * @param p 玩家对象
    * @return p
    */
   public static Player checkPlayer(Player p) {
      return p == null ? p : p;
   }

   public static void resetSession() {
   }

   /**
    * 与附近第一个可交互的对象交互并将其移除.
    *
    * @return true 若有对象被交互
    */
   private boolean pickUpNearbyDrop() {
      boolean dismissed = false;
      // Scans Pet.drops in order and stops at the first entry that isNear this player, so at most
      // one drop is taken per call. The loop breaks immediately after removeElementAt, so no index
      // is read after the Vector shifts.
      for (int i = 0; i < Pet.drops.size(); ++i) {
         ChaserActor dialog = (ChaserActor)Pet.drops.elementAt(i);
         if (dialog != null && dialog.isNear(this)) {
            // The pickup is credited to Game.player rather than to this instance.
            dialog.pickUp(Game.player);
            Pet.drops.removeElementAt(i);
            dismissed = true;
            break;
         }
      }
      return dismissed;
   }

   /**
    * 读取方向键与按键序列，得出本帧的动作.
    */
   private void updateAutoAttack() {
      // While overlay 8 exists and is in mode 5, the whole update is skipped, so both action and
      // prevAction keep last frame's values.
      if (Effect.overlays[8] == null || Effect.overlays[8].mode != 5) {
         this.prevAction = this.action;
         // Outside game state 4 no input is read and the action stays 0.
         if (Game.gameState != 4) {
            this.action = 0;
         } else {
            this.action = 0;
            // waitTicks, which guardState sets to 2, swallows input for that many frames while
            // keeping the action at 0.
            if (this.waitTicks > 0) {
               --this.waitTicks;
            } else {
               // The direct masks are tested in a fixed order, so when several are down the
               // earliest test wins: 65 gives action 1, 4098 gives 2, 260 gives 3 and 1032 gives
               // 4.
               if (KeyInput.isKeyDown(65)) {
                  this.action = 1;
               } else if (KeyInput.isKeyDown(4098)) {
                  this.action = 2;
               } else if (KeyInput.isKeyDown(260)) {
                  this.action = 3;
               } else if (KeyInput.isKeyDown(1032)) {
                  this.action = 4;
               }

               // t remembers the row whose action is currently chosen. It starts at disabled row
               // 0, whose priority of -1 is below every other row.
               int t = 0;

               // Completed rows (FIELD_STATE -1) compete for the action, while rows still in
               // progress age by one frame each.
               for (int i = 0; i < this.skillState.length; ++i) {
                  if (this.skillState[i][FIELD_STATE] == -1) {
                     // When no action has been chosen yet, the first completed row supplies it
                     // directly.
                     if (this.action == 0) {
                        this.action = this.skillState[i][FIELD_TARGET];
                        // A row with FIELD_KIND 0, or a hold row whose last key is already
                        // released, fires once and is reset. A hold row that sends attack 18 gives
                        // no action unless Game.skillLocked is set.
                        if (this.skillState[i][FIELD_KIND] != 1 || !KeyInput.isKeyDown(this.skillTable[i][this.skillTable[i].length - 1])) {
                           if (!Game.skillLocked && this.skillState[i][FIELD_KIND] == 1 && this.skillState[i][FIELD_TARGET] == 18) {
                              this.action = 0;
                           }

                           this.resetSkillSlot(i);
                           t = i;
                           continue;
                        }

                        // The last key is still held: a hold row keeps FIELD_STATE at -1 and so
                        // fires again next frame. The exception is an attack row while
                        // Game.skillLocked is false, which is cleared instead.
                        if (!Game.skillLocked && this.skillState[i][FIELD_TARGET] == 18) {
                           this.action = 0;
                           this.resetSkillSlot(i);
                           t = i;
                           continue;
                        }
                     } else {
                        // An action is already chosen, from a movement key or an earlier row, so
                        // this row only takes over with strictly higher priority; a row that loses
                        // stays completed for later frames. Example: a movement key gives action 3
                        // and row 7 (priority 2) completes. It outranks t = 0 (priority -1),
                        // resetSkillSlot leaves row 0 untouched, and the action becomes 18.
                        if (this.skillState[i][FIELD_PRIORITY] <= this.skillState[t][FIELD_PRIORITY]) {
                           continue;
                        }

                        // The previously chosen row is reset because its action is being replaced.
                        this.resetSkillSlot(t);
                        this.action = this.skillState[i][FIELD_TARGET];
                        if (this.skillState[i][FIELD_KIND] != 1 || !KeyInput.isKeyDown(this.skillTable[i][this.skillTable[i].length - 1])) {
                           if (!Game.skillLocked && this.skillState[i][FIELD_KIND] == 1 && this.skillState[i][FIELD_TARGET] == 18) {
                              this.action = 0;
                           }

                           this.resetSkillSlot(i);
                           t = i;
                           continue;
                        }

                        if (!Game.skillLocked && this.skillState[i][FIELD_TARGET] == 18) {
                           this.action = 0;
                           this.resetSkillSlot(i);
                           t = i;
                           continue;
                        }
                     }

                     t = i;
                  } else if (this.skillState[i][FIELD_STATE] >= 0) {
                     ++this.skillState[i][FIELD_COUNTER];
                     if (this.skillState[i][FIELD_COUNTER] % this.skillState[i][FIELD_PERIOD] == 0) {
                        this.resetSkillSlot(i);
                     }
                  }
               }

            }
         }
      }
   }

   public static void saveStatics() {
   }

   public static void loadStatics() {
   }

   /**
    * 重置按键序列的进度.
    *
    * @param slot 序列索引，-1 表示重置全部
    */
   private void resetSkillSlot(int slot) {
      // 状态为 -2 的序列已禁用，不重置
      if (slot == -1) {
         for (int i = 0; i < skillState.length; ++i) {
            if (skillState[i][FIELD_STATE] != -2) {
               skillState[i][FIELD_STATE] = 0;
               skillState[i][FIELD_COUNTER] = 0;
            }
         }
      } else if (skillState[slot][FIELD_STATE] != -2) {
         skillState[slot][FIELD_STATE] = 0;
         skillState[slot][FIELD_COUNTER] = 0;
      }
   }

   /**
    * 卸下指定编号的装备.
    *
    * @return 始终返回 true
    */
   private boolean unequipItem(int code) {
      // kind is an index into range. range[22..27] hold the equipSlots index of each body part
      // (resetForNewStage stores 0..5 there), so the category selects 22..26 and the listed
      // category-4 ids use 27.
      int kind = 25;
      // Expects code to be a key of inventory in its String form.
      Equipment eq = (Equipment)this.inventory.get(String.valueOf(code));
      switch (eq.getCategory()) {
         case 0:
            kind = 22;
            break;
         case 1:
            kind = 23;
            break;
         case 2:
            kind = 24;
            break;
         case 3:
            kind = 25;
            break;
         case 4:
            kind = 26;
            if (eq.getId() == 25 || eq.getId() == 26 || eq.getId() == 27 || eq.getId() == 28 || eq.getId() == 29 || eq.getId() == 35 || eq.getId() == 41) {
               kind = 27;
            }
            break;
         default:
            kind = -1;
      }

      // slot is this part's position in equipSlots. range[kind + 6], which is one of
      // range[28..33], is a per-part value that is cleared together with it.
      short slot = this.range[kind];
      this.equipSlots[slot] = -1;
      this.range[kind + 6] = 0;
      // attrs[11] set to -1 marks the item as out of a slot; equipItem sets it to 0.
      eq.attrs[11] = -1;
      // bonusStats holds (id, value) pairs. Ids 0–3 are subtracted from range[36..39], and any
      // other id is ignored.
      short[] stats = eq.bonusStats;
      int prop;
      if (stats != null) {
         for (prop = 0; prop < stats.length; prop += 2) {
            short id = stats[prop];
            short val = stats[prop + 1];
            switch (id) {
               case 0:
                  this.range[36] = (short)(this.range[36] - val);
                  break;
               case 1:
                  this.range[37] = (short)(this.range[37] - val);
                  break;
               case 2:
                  this.range[38] = (short)(this.range[38] - val);
                  break;
               case 3:
                  this.range[39] = (short)(this.range[39] - val);
            }
         }
      }

      // range[42..46] are cleared first and then lowered by this item's resistStats pairs, mapped
      // 0 to 44, 1 to 45, 2 to 46, 3 to 43 and 4 to 42.
      for (prop = 0; prop < 5; ++prop) {
         this.range[prop + 42] = 0;
      }

      stats = eq.resistStats;
      if (stats != null) {
         for (prop = 0; prop < stats.length; prop += 2) {
            short id = stats[prop];
            short val = stats[prop + 1];
            switch (id) {
               case 0:
                  this.range[44] = (short)(this.range[44] - val);
                  break;
               case 1:
                  this.range[45] = (short)(this.range[45] - val);
                  break;
               case 2:
                  this.range[46] = (short)(this.range[46] - val);
                  break;
               case 3:
                  this.range[43] = (short)(this.range[43] - val);
                  break;
               case 4:
                  this.range[42] = (short)(this.range[42] - val);
            }
         }
      }

      // recalcStats(1) rebuilds the stats without this item and does not refill HP or MP, because
      // only types 0 and 7 refill.
      this.recalcStats((byte)1);
      // attrs[6] set to 0 clears the worn flag that removeEquipment and checkEquip test.
      eq.attrs[6] = 0;
      // Weapon aux pixels are reset only when the ids differ. During an equipItem swap, prevKind
      // and prevEffect hold the old and new ids; on a direct call they are -1 and -2. range[20]
      // selects which pixel indices this character row uses.
      if (this.prevKind != this.prevEffect && eq.getCategory() == 0) {
         switch (this.range[20]) {
            case 0:
               this.setAuxPixel(3, 0);
               this.setAuxPixel(4, 0);
               break;
            case 1:
               this.setAuxPixel(6, 0);
         }
      }

      return true;
   }

   /**
    * Second hit pass, run at the end of checkAreaAttack. Every non-Pet actor that is in range,
    * isSolid and overlaps the attack box takes (frame event - 1) * 20, so an event of 3 deals 40,
    * and a flash of 31 plus randomBelow(6) plays at its position. Unlike the main loop, it does
    * not require other.isMoving().
    */
   public final void attackNearby() {
      for (int i = 0; i < Game.actorCount; ++i) {
         Actor other = Game.actors[Game.actorOrder[i]];
         if (other != null && !(other instanceof Pet) && this.isInRange(other) && other.isSolid() && GameUtils.rectsIntersect(this.getAttackRect(), other.getBodyRect())) {
            other.takeHit(this, (Game.animations[this.attrs[6]].getFrameEvent(this.attrs[7], this.pathOffset[0]) - 1) * 20);
            int flash = GameUtils.randomBelow(6) + 31;
            Effect.addFlashEffect(Game.effectAnimIndex, (short)flash, other.attrs[8], other.attrs[9]);
            this.attacked = true;
         }
      }

   }

   /**
    * 判断当前状态是否为攻击类
    *
    * @return 若当前状态属于攻击动作范围则返回 true
    */
   public final boolean isAttackingState() {
      // Covers the normal combo states 3–9 and every skill state 19–39; states 10–18 are excluded.
      return this.attrs[3] == 3 || this.attrs[3] == 4 || this.attrs[3] == 5 || this.attrs[3] == 6 || this.attrs[3] == 7 || this.attrs[3] == 8 || this.attrs[3] == 9 || this.attrs[3] == 19 || this.attrs[3] == 20 || this.attrs[3] == 21 || this.attrs[3] == 22 || this.attrs[3] == 23 || this.attrs[3] == 24 || this.attrs[3] == 25 || this.attrs[3] == 26 || this.attrs[3] == 27 || this.attrs[3] == 28 || this.attrs[3] == 29 || this.attrs[3] == 30 || this.attrs[3] == 31 || this.attrs[3] == 32 || this.attrs[3] == 33 || this.attrs[3] == 34 || this.attrs[3] == 35 || this.attrs[3] == 36 || this.attrs[3] == 37 || this.attrs[3] == 38 || this.attrs[3] == 39;
   }

   /**
    * 脱离辅助英雄
    */
   public final void releasePartner() {
      // Reverses attachPartner: the pet stops being dormant, loses flags 16 and 8, gains 8192 and
      // is dropped from partner, but it keeps its actor slot.
      if (this.partner != null) {
         this.partner.dormant = false;
         this.partner.clearFlag(16);
         this.partner.clearFlag(8);
         this.partner.setFlag(8192);
         this.partner = null;
      }

   }

   /**
    * 附加辅助英雄
    */
   public final void attachPartner() {
      if (this.partner != null) {
         int emptySlot;
         // The pet's attrs[1] is its index in Game.actors. When that index is out of range or the
         // slot holds a non-Pet, the pet is moved into a free slot; with no free slot the method
         // returns, and partner stays set but is not placed.
         if (this.partner.attrs[1] >= Game.actors.length || !(Game.actors[this.partner.attrs[1]] instanceof Pet)) {
            emptySlot = Game.findFreeSlot();
            if (emptySlot == -1) {
               return;
            }

            Game.actors[emptySlot] = this.partner;
            this.partner.attrs[1] = (short)emptySlot;
         }

         this.partner.clearFlag(8192);
         // dormant marks the pet as attached, and setPartner refuses a dormant pet, so the same
         // pet cannot be attached twice through it.
         this.partner.dormant = true;
         if (!this.partner.hasFlag(16)) {
            this.partner.setFlag(16);
         }

         if (!this.partner.hasFlag(8)) {
            this.partner.setFlag(8);
         }

         this.partner.setState((short)0);
         // The pet's home is the player's position with y reduced by 10.
         this.partner.setHome(this.attrs[8], (short)(this.attrs[9] - 10));
      }
   }

   /**
    * 将角色重置为一级的新角色.
    */
   public final void resetForNewStage() {
      // Does the same reset as onAttrsBound, but also wipes inventory, bag, shop ownership, halos
      // and gold. fastMode follows shop item 3 only at this point.
      if (ShopManager.owned[3]) {
         fastMode = true;
      } else {
         fastMode = false;
      }

      statsDirty = false;
      isGoddess = false;
      // A fresh 48-entry range drops every stat. attrs[23..27] seed range[15], [16], [12], [17]
      // and [18], range[47] starts at the stamina cap of 300, and range[22..27] map the six body
      // parts to equipSlots 0..5.
      this.range = new short[48];
      this.range[15] = this.attrs[23];
      this.range[16] = this.attrs[24];
      this.range[12] = this.attrs[25];
      this.range[17] = this.attrs[26];
      this.range[18] = this.attrs[27];
      this.range[47] = 300;
      this.range[20] = 0;
      this.range[22] = 0;
      this.range[23] = 1;
      this.range[24] = 2;
      this.range[25] = 3;
      this.range[26] = 4;
      this.range[27] = 5;
      for (int i = 0; i < 6; ++i) {
         this.equipSlots[i] = -1;
      }

      this.inventory.clear();
      this.bag.clear();
      // Shop ownership is cleared after fastMode was read from it, so fastMode keeps the old value
      // until the next reset.
      for (int i = 0; i < ShopManager.owned.length; ++i) {
         ShopManager.owned[i] = false;
      }

      for (int i = 0; i < Halo.haloUnlocked.length; ++i) {
         Halo.haloUnlocked[i] = false;
      }

      Game.gold = 0;
      this.peakFame = 0;
      this.skills = new Skill[7];
      this.skillCosts = new short[7];
      // pageSkills rows hold pairs: the first value of pair i builds skill i and is also stored in
      // skillCosts. range[20] was just set to 0, so row 0 is read.
      short[] ids = DataLoader.pageSkills[this.range[20]];
      for (int i = 0; i < 7; ++i) {
         this.skills[i] = new Skill(ids[i * 2], i);
         this.skillCosts[i] = ids[i * 2];
      }

      // Sets level 1 and zero experience. recalcStats(0) then sets the maxima and fills HP and MP,
      // and MP is filled once more below.
      this.range[0] = 1;
      this.attackCounter = 0;
      this.recalcStats((byte)0);
      this.attrs[3] = 0;
      this.defaultDirection = this.attrs[15];
      this.direction = this.attrs[16];
      this.lockTimer = -1;
      this.range[4] = this.range[5];
      this.hotkeys = new short[]{-1, -1, -1, -1};
   }

   /**
    * 计算属性值.
    *
    * @param statIndex 属性索引
    * @param divisor   除数，-1 或 0 时按 1 计
    * @param value     基础值，-1 时按等级曲线计算
    * @return 计算后的结果
    */
   public final int calcDamage(int statIndex, int divisor, int value) {
      int one = 1;
      int result;
      // Curve case: each term is divided by 100 on its own before summing, so value =
      // cubic·lv³/100 + square·lv²/100 + linear·lv/100 + constant/100. Example with lv 10 and
      // coefficients 1, 50, 200, 1000: 10 + 50 + 20 + 10 = 90. recalcStats uses the same form.
      if (value == -1) {
         short lv = this.range[0];
         short cubic = DataLoader.growthCurves[this.range[20]][statIndex][0];
         short square = DataLoader.growthCurves[this.range[20]][statIndex][1];
         short linear = DataLoader.growthCurves[this.range[20]][statIndex][2];
         short constant = DataLoader.growthCurves[this.range[20]][statIndex][3];
         int cubicPart = cubic * (lv * lv * lv) / 100;
         result = square * (lv * lv) / 100 + cubicPart + lv * linear / 100 + constant / 100;
      } else {
         // Otherwise the value is scaled by 100 / divisor percent and randomBelow(16) is added.
         // Example with divisor 4 and value 200: 25 * 200 / 100 = 50 plus the random part. Divisor
         // 0 or -1 uses a factor of 1, so 200 becomes 2 plus the random part.
         result = (divisor != -1 && divisor != 0 ? 100 / divisor : one) * value / 100 + GameUtils.randomBelow(16);
      }

      return result;
   }

   /**
    * 统计与给定物品相同的物品数量.
    *
    * @param eq 物品信息
    * @return 类型为 1 时返回装备表中相同 ID 的装备个数；
    *         否则返回物品表中相同 ID 物品的堆叠数量
    */
   public final short countItemsOfKind(Equipment eq) {
      // Kind 1 counts separate inventory entries, because addEquip stores each piece of equipment
      // under its own code with count 1. Other kinds read the stack size attrs[2] of the first bag
      // entry with the same id.
      short kind = eq.getKind();
      short id = eq.getId();
      short count = 0;
      Enumeration items;
      if (kind == 1) {
         items = this.inventory.elements();

         while (items.hasMoreElements()) {
            if (((Equipment)items.nextElement()).getId() == id) {
               ++count;
            }
         }
      } else {
         items = this.bag.elements();

         while (items.hasMoreElements()) {
            Equipment item = (Equipment)items.nextElement();
            if (item.getId() == id) {
               count = item.attrs[2];
               break;
            }
         }
      }

      return count;
   }

   /**
    * State 100 (walkToTarget) uses frame 1 and state 16 uses frame 16. Every other state takes its
    * frame from stateToAnimIndex, where row n holds n for 0–42. The skill triplets from 25 to 39
    * start their sounds here, so castState re-entering 25–27 replays the sound each time.
    */
   @Override
   public final void onStateUpdate() {
      if (this.attrs[3] == 100) {
         super.setFrame((short)1);
      } else if (this.attrs[3] == 16) {
         super.setFrame((short)16);
      } else if (stateToAnimIndex[this.attrs[3]][0] >= 0) {
         short state = this.attrs[3];
         if (state == 25 || state == 26 || state == 27) {
            MusicManager.soundEffects.play(SoundId.HERO_ATT);
         }

         if (state == 28 || state == 29 || state == 30) {
            MusicManager.soundEffects.play(SoundId.SKILL_HUOLUN);
         }

         if (state == 31 || state == 32 || state == 33) {
            MusicManager.soundEffects.play(SoundId.SKILL_TIAO);
         }

         if (state == 34 || state == 35 || state == 36) {
            MusicManager.soundEffects.play(SoundId.SKILL_BAOZHA);
         }

         if (state == 37 || state == 38 || state == 39) {
            MusicManager.soundEffects.play(SoundId.SKILL_7);
         }

         super.setFrame(stateToAnimIndex[this.attrs[3]][0]);
      }

   }

   /**
    * 改变当前生命值并显示飘字.
    *
    * @param offset 生命值变化量（可为负数）
    */
   @Override
   public final void addHp(int offset) {
      // A change of zero does nothing and shows no float text. Otherwise range[2] changes first
      // and clampRange limits it afterwards, so the float text shows the requested amount rather
      // than the clamped one.
      if (offset != 0) {
         this.range[2] += offset;
         Game.floatTexts.addElement(new FloatText(0, offset, this.attrs[8], this.attrs[9]));
         this.clampRange();
      }
   }

   /**
    * 拾取金币.
    *
    * @param money  金额数量
    * @param source 金币来源
    */
   public final void pickUpGold(int money, ChaserActor source) {
      this.addGold(money);
      // Negative amounts still reach addGold but show no float text.
      if (money > 0) {
         Game.floatTexts.addElement(new FloatText(3, "+ " + money + "金币", this.attrs[8], this.attrs[9], source));
      }

   }

   /**
    * 绘制玩家、光环、饰品与连击信息.
    *
    * @param g 图形上下文
    */
   @Override
   public void paint(Graphics g, int cameraXOffset, int cameraYOffset) {
      // A positive range[40] keeps an effect in overlay slot 1, created only while the slot is
      // empty so it is not restarted each frame; otherwise the slot is cleared. This runs before
      // the menu check, so it also applies in menu mode.
      if (this.range[40] > 0) {
         if (Effect.overlays[1] == null) {
            Effect.setSlot((byte)1, Game.effectAnimIndex, (short)50, 45, 50, null, (byte)-1);
         }
      } else {
         Effect.overlays[1] = null;
      }

      // Play time grows by Game.frameDelta on every paint, menu mode included;
      // SaveManager.currentSlot is treated as 1-based here.
      int delta = Game.frameDelta;
      this.elapsed += delta;
      SaveManager.slotPlayTime[SaveManager.currentSlot - 1] += delta;
      if (!this.inMenu) {
         Animation a;
         // Every unlocked halo i draws frame 64 + i, and all halos use the shared hpIcon state.
         for (int i = 0; i < Halo.haloTexts.length; ++i) {
            if (Halo.haloUnlocked[i]) {
               a = Game.animations[Game.effectAnimIndex];
               a.draw(g, i + 64, this.hpIcon[0], cameraXOffset, cameraYOffset, false);
               a.advance((short)(i + 64), this.hpIcon);
            }
         }

         // equipSlots[5] holds the code of the item drawn as the accessory follower. Its
         // horizontal offset is 40 or -40 depending on heading attrs[15].
         if (this.equipSlots[5] != -1) {
            Equipment hudEvents = (Equipment)this.inventory.get(String.valueOf(this.equipSlots[5]));
            if (hudEvents != null) {
               a = Game.animations[Game.effectAnimIndex];
               if (a == null) {
                  return;
               }

               int offset;
               if (attrs[15] == 0) {
                  offset = 40;
               } else {
                  offset = -40;
               }
               // The follower covers a quarter of the remaining gap each frame; because + binds
               // before >>, it adds (offset + cameraXOffset - screenX ± 3) >> 2. Example with
               // screenX 100, cameraXOffset 200 and offset 40: (40 + 103) >> 2 = 35, giving 135.
               // It settles near cameraXOffset + offset.
               this.screenX += this.screenX < cameraXOffset ? offset + (cameraXOffset - this.screenX + 3) >> 2 : offset + (cameraXOffset - this.screenX - 3) >> 2;
               // Vertical easing uses the same quarter step toward cameraYOffset - 10.
               this.screenY += this.screenY < cameraYOffset ? cameraYOffset - this.screenY + 3 - 10 >> 2 : cameraYOffset - this.screenY - 3 - 10 >> 2;
               // The accessory id selects the frame as id + 44, so id 27 draws frame 71; ids 35
               // and 41 use the fixed frames 70 and 73.
               if (hudEvents.getId() != 35 && hudEvents.getId() != 41) {
                  a.draw(g, hudEvents.getId() + 69 - 25, this.mpIcon[0], this.screenX, this.screenY, this.attrs[15] == 0);
                  a.advance((short)(hudEvents.getId() + 69 - 25), this.mpIcon);
               } else {
                  if (hudEvents.getId() == 35) {
                     a.draw(g, 70, this.mpIcon[0], this.screenX, this.screenY, this.attrs[15] == 0);
                     a.advance((short)70, this.mpIcon);
                  }

                  if (hudEvents.getId() == 41) {
                     a.draw(g, 73, this.mpIcon[0], this.screenX, this.screenY, this.attrs[15] == 0);
                     a.advance((short)73, this.mpIcon);
                  }
               }
            }
         }

         // While full power is active, a trail follows with the same easing, aimed at
         // cameraYOffset - 30.
         if (ShopManager.fullPowerActive) {
            a = Game.animations[Game.effectAnimIndex];
            int offset;
            if (attrs[15] == 0) {
               offset = 40;
            } else {
               offset = -40;
            }
            this.trailX += this.trailX < cameraXOffset ? offset + (cameraXOffset - this.trailX + 3) >> 2 : offset + (cameraXOffset - this.trailX - 3) >> 2;
            this.trailY += this.trailY < cameraYOffset ? cameraYOffset - this.trailY + 3 - 30 >> 2 : cameraYOffset - this.trailY - 3 - 30 >> 2;
            a.draw(g, 74, this.fameIcon[0], this.trailX, this.trailY, this.attrs[15] == 0);
            a.advance((short)74, this.fameIcon);
         }

         // The hero's own animation is drawn with action attrs[7] and frame pathOffset[0], flipped
         // when attrs[16] is 0.
         a = this.getAnimation();
         if (a != null) {
            a.draw(g, this.attrs[7], this.pathOffset[0], cameraXOffset, cameraYOffset, this.attrs[16] == 0, this.overlay);
            // paintEffect is skipped while flag 8192 is set, the same flag that makes takeHit
            // ignore hits.
            if (!this.hasFlag(8192)) {
               this.paintEffect(g, cameraXOffset, cameraYOffset - 50);
            }

            // Level-ups are triggered here. Once the experience in attackCounter reaches
            // maxAttacks, levelUp(1) runs and resets it, and a prompt plus an effect in overlay
            // slot 0 start; at most one level is gained per paint.
            if (this.attackCounter >= this.maxAttacks) {
               this.levelUp(1);
               Game.floatTexts.addElement(new FloatText(20, "点击系统按钮，在状态界面培养人物属性！", Game.players[0].attrs[8], Game.players[0].attrs[9]));
               Effect.setSlot((byte)0, Game.effectAnimIndex, (short)40, 320, 192, null, (byte)1);
               frameCounter = 0;
            }

            // showHint stays set while the slot-0 level-up effect plays, and for at least the
            // frame of the level-up, because frameCounter is 0 then.
            this.dialogShown = Effect.overlays[0] != null && !Effect.overlays[0].isFinished();
            if (this.showHint && !this.dialogShown && frameCounter != 0) {
               this.showHint = false;
            }

            ++frameCounter;
            // Digits are spawned once per showCombo request. Character c becomes effect id c - 28,
            // that is digit + 20, placed right to left so the last digit sits at x 600, with
            // effect 30 at 635. Example with combo 600: the text is "12", so '1' goes at 585 and
            // '2' at 600.
            if (showCombo) {
               showCombo = false;
               String comboText = String.valueOf(this.combo / 50);
               if (this.combo / 50 != 0) {
                  for (int i = 0; i < comboText.length(); ++i) {
                     Effect.addEffect(Game.effectAnimIndex, (short)(comboText.charAt(i) + 20 - 48), 615 - (comboText.length() - i) * 15);
                     if (i == comboText.length() - 1) {
                        Effect.addEffect(Game.effectAnimIndex, (short)30, 635);
                     }
                  }
               }
            }

            // A crit stored by attackTarget or checkAreaAttack plays only when overlay 5 is free,
            // as layer effect 37 plus randomBelow(3) together with a screen shake. Crits that
            // arrive while that effect plays wait for it to finish.
            this.effectPlaying = Effect.overlays[5] != null && !Effect.overlays[5].isFinished();
            if (critPending && !this.effectPlaying) {
               int effectId = GameUtils.randomBelow(3) + 37;
               Effect.setLayerEffect(Game.effectAnimIndex, (short)effectId, effectX, effectY);
               Game.shakeScreen(2, 400);
               critPending = false;
            }

            this.dialogOpen = Effect.overlays[2] != null && !Effect.overlays[2].isFinished();
            // The skill-cast effect queued by setState waits for overlay slot 2 and then plays
            // once at the player's position minus the camera.
            if (this.pendingHit && !this.dialogOpen) {
               Effect.setSlot((byte)2, Game.effectAnimIndex, (short)53, this.attrs[8] - Game.cameraX, this.attrs[9] - Game.cameraY, this, (byte)1);
               this.pendingHit = false;
            }

            // heartbeat counts up to 49 after each hit (checkAreaAttack sets it to 0). The bar
            // shrinks from the left, with width 71 - heartbeat * 71 / 50 starting at 553 +
            // heartbeat * 71 / 50; at heartbeat 25 that is x 588 and width 36. At 49 drawing stops
            // and dispatchState clears the combo.
            if (this.heartbeat % 50 < 49) {
               ++this.heartbeat;
               g.drawImage(Game.hudImage, 628, 93, 10);
               g.setColor(16769536);
               g.fillRect(this.heartbeat * 71 / 50 + 553, 92, 71 - this.heartbeat * 71 / 50, 1);
               g.setColor(16719360);
               g.fillRect(this.heartbeat * 71 / 50 + 553, 93, 71 - this.heartbeat * 71 / 50, 1);
            }

            // Shows the attack bonus tier of the current combo, the same tiers attackTarget and
            // checkAreaAttack apply: combo / 50 of at least 20 gives 5%, 50 gives 10%, 100 gives
            // 30%, 150 gives 50% and 200 gives 100%.
            int comboLevel = this.combo / 50;
            StringBuffer text = new StringBuffer();
            text.append("攻击力+");
            int percent = 0;
            if (comboLevel >= 200) {
               percent = 100;
            } else if (comboLevel >= 150) {
               percent = 50;
            } else if (comboLevel >= 100) {
               percent = 30;
            } else if (comboLevel >= 50) {
               percent = 10;
            } else if (comboLevel >= 20) {
               percent = 5;
            }

            if (percent != 0) {
               text.append(percent);
            }

            text.append("%");
            // With no tier, the text is just the five characters of the prefix and "%", so any
            // other length means a percent was appended. For example, 10% gives 7 characters and a
            // bar 7 small-font widths wide ending at x 635.
            if (text.length() != 5) {
               int width = text.length() * TextRenderer2.fontSizeSmall;
               int left = 635 - width;
               HudRenderer.fillTranslucentBar(g, left, width, Layout.lineHeight);
               TextRenderer2.drawText(g, text.toString(), left + width / 2, Layout.lineHeight / 2 + 98, 3, 7729884);
            }

            if (this.noticeShown) {
               HudRenderer.showMessageBox(g, this.notice);
               return;
            }

         }
         return;
      }

      // Only menu mode reaches Actor's paint; the normal path returns above.
      super.paint(g, cameraXOffset, cameraYOffset);
   }

   /**
    * 切换状态.
    *
    * @param state 新状态
    */
   @Override
   public final void setState(short state) {
      // The loop exists so that a refused skill can retry as state 0 through continue; every other
      // path leaves through break or return.
      while (state >= 0) {
         // While comboLock is set, the requested state is dropped. The attack frame is still
         // checked, and once the animation is idle the lock clears and attrs[3] is set to 0
         // directly, skipping the entry logic below.
         if (comboLock) {
            this.checkAreaAttack();
            if (this.isIdle()) {
               comboLock = false;
               this.attrs[3] = 0;
            }
            break;
         }

         // newState, oldState and savedState record the transition before attrs[3] changes.
         // savedState is compared later to decide whether the cast effect plays again.
         this.newState = state;
         this.oldState = this.attrs[3];
         int kind = 21;
         this.resetToggles();
         this.savedState = this.attrs[3];
         this.attrs[3] = state;
         this.idleTime = 0;
         this.syncDirection();
         this.syncDirectionFromState();
         // Leaving idle clears the combo stage before the new state sets its own.
         switch (this.savedState) {
            case 0:
               this.comboStage = 0;
         }

         switch (this.attrs[3]) {
            case 1:
               this.targetIndex = -1;
               break;
            // Entering normal combo states 3–6 fixes comboStage at 0–3 and clears buffered
            // presses, so each stage needs its own press during its animation; any grabbed target
            // is also released.
            case 3:
               this.pressCount = 0;
               this.comboStage = 0;
               this.targetIndex = -1;
               break;
            case 4:
               this.pressCount = 0;
               this.comboStage = 1;
               this.targetIndex = -1;
               break;
            case 5:
               this.pressCount = 0;
               this.comboStage = 2;
               this.targetIndex = -1;
               break;
            case 6:
               this.pressCount = 0;
               this.comboStage = 3;
               this.targetIndex = -1;
               break;
            // States 16 and 17 set lockTimer to 40 frames, during which takeHit ignores hits and
            // isSolid is false.
            case 16:
            case 17:
               this.lockTimer = 40;
               break;
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            // Skill states come in threes per skill: 19–21 are kind 0, 22–24 kind 1, and so on up
            // to 37–39 as kind 6, which is kind = (state - 19) / 3; state 26, for example, is kind
            // 2. kind is only read for these states.
            case 39: {
               kind = 6;
               if (this.attrs[3] == 19 || this.attrs[3] == 20 || this.attrs[3] == 21) {
                  kind = 0;
               }

               if (this.attrs[3] == 22 || this.attrs[3] == 23 || this.attrs[3] == 24) {
                  kind = 1;
               }

               if (this.attrs[3] == 25 || this.attrs[3] == 26 || this.attrs[3] == 27) {
                  kind = 2;
               }

               if (this.attrs[3] == 28 || this.attrs[3] == 29 || this.attrs[3] == 30) {
                  kind = 3;
               }

               if (this.attrs[3] == 31 || this.attrs[3] == 32 || this.attrs[3] == 33) {
                  kind = 4;
               }

               if (this.attrs[3] == 34 || this.attrs[3] == 35 || this.attrs[3] == 36) {
                  kind = 5;
               }

               if (this.attrs[3] == 37 || this.attrs[3] == 38 || this.attrs[3] == 39) {
                  kind = 6;
               }

               this.defaultDirection = isOne(this.attrs[16]);
               this.syncDirectionFromState();
               // Element 0 of computeValues is the mana cost, compared against the current MP in
               // range[4]. A skill that is not active, or too little mana, shows a float text and
               // retries the entry as state 0.
               short hp = this.skills[kind].computeValues(this.skills[kind].getLevel())[0];
               if (!this.skills[kind].isActive()) {
                  Game.floatTexts.addElement(new FloatText(13, -1, this.attrs[8], this.attrs[9]));
                  state = 0;
                  continue;
               }

               if (this.range[4] - hp < 0) {
                  Game.floatTexts.addElement(new FloatText(9, -1, this.attrs[8], this.attrs[9]));
                  state = 0;
                  continue;
               }

               // skipCooldown lets this one cast ignore any remaining cooldown and then clears
               // itself.
               if (skipCooldown) {
                  this.skills[kind].setEnergy(0);
                  skipCooldown = false;
               }

               // Unless shop item 7 is owned, positive energy blocks the cast with a message.
               // Otherwise the cooldown starts here for every kind except 2, whose cooldown
               // castState starts when the channel ends. Without ShopManager.activated the energy
               // is zeroed again, so no cooldown applies; owning item 7 zeroes it as well.
               if (!ShopManager.owned[7]) {
                  if (this.skills[kind].getEnergy() > 0) {
                     this.setState((short)0);
                     Game.showMessage("技能还在冷却中");
                     return;
                  }

                  if (kind != 2) {
                     this.skills[kind].setEnergy(this.skills[kind].getInterval());
                  }

                  if (!ShopManager.activated) {
                     this.skills[kind].setEnergy(0);
                  }
               } else {
                  this.skills[kind].setEnergy(0);
               }

               // lockTimer of 40 frames keeps the caster from being hit while the cast begins.
               this.lockTimer = 40;
               break;
            }
            default:
               break;
         }

         switch (this.attrs[3]) {
            case 3:
            case 4:
            case 5:
               this.pendingHit = false;
               // Normal attacks 3–5 need current MP of at least range[17], or the state falls back
               // to idle. The cost itself is only taken on the attack frames of states 7–9 in
               // checkAreaAttack.
               if (this.range[4] < this.range[17]) {
                  this.setState((short)0);
                  Game.floatTexts.addElement(new FloatText(9, -1, this.attrs[8], this.attrs[9]));
                  return;
               }
               break;
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39: {
               // The cast effect is queued only when coming from a different state, so castState's
               // repeat of 25–27 does not queue it again.
               if (this.savedState != state) {
                  this.pendingHit = true;
               }

               short hp = this.skills[kind].computeValues(this.skills[kind].getLevel())[0];
               // Mana is charged only when ShopManager.activated is set or Game.varValues[51] is
               // 0; a non-zero varValues[51] also cancels incoming damage in takeHit.
               if (ShopManager.activated || Game.varValues[51] == 0) {
                  this.addMana(-hp);
               }
               break;
            }
            default:
               this.pendingHit = false;
         }

         // Entry ends by choosing the animation frame and setting the move speed range[1] to twice
         // the frame duration; the state handlers pass this speed to moveTowards.
         this.onStateUpdate();
         this.range[1] = (short)(this.getFrameDuration() * 2);
         break;
      }

   }

   /**
    * 设置菜单模式.
    *
    * @param open true表示打开菜单,false表示关闭菜单
    */
   public final void setMenuMode(boolean open) {
      // Opening sets attrs[4] to 100, the same value knockback uses, switches to animation 2,
      // forces idle and scrolls so the player sits at 320, 192 in view coordinates.
      if (open) {
         this.attrs[4] = 100;
         this.inMenu = true;
         this.setFlag(16);
         this.setFlag(8);
         this.attrs[6] = 2;
         this.setState((short)0);
         this.onStateUpdate();
         this.attrs[7] = 0;
         Game.setCameraTarget(this, 15);
         Game.scrollTo(this.attrs[8] - 320, this.attrs[9] - 192);
      } else {
         this.inMenu = false;
         this.attrs[4] = 0;
         // Closing restores Game.savedMode as the animation index when it is positive (else 0) and
         // resets home to spawn table entry 0.
         if (Game.savedMode > 0) {
            Game.player.attrs[6] = Game.savedMode;
         } else {
            this.attrs[6] = 0;
         }

         this.setState((short)0);
         this.homeX = Game.spawnTable[0][8];
         this.homeY = Game.spawnTable[0][9];
      }

   }

   public final boolean hasAnyMedicineOfKind(byte medicineKind) {
      boolean found;
      // Kind 0 looks for probe items with ids 0–2 and kind 1 for ids 3–5, the same groups useItem
      // spends; any other kind gives false. The scan does not stop at the first match.
      switch (medicineKind) {
         case 0:
            found = false;

            for (short id = 0; id <= 2; ++id) {
               Equipment probe = Equipment.createItem((short)0, id);
               Enumeration items = this.bag.elements();

               while (items.hasMoreElements()) {
                  if (((Equipment)items.nextElement()).getId() == probe.getId()) {
                     found = true;
                  }
               }
            }
            break;
         case 1:
            found = false;

            for (short id = 3; id <= 5; ++id) {
               Equipment probe = Equipment.createItem((short)0, id);
               Enumeration items = this.bag.elements();

               while (items.hasMoreElements()) {
                  if (((Equipment)items.nextElement()).getId() == probe.getId()) {
                     found = true;
                  }
               }
            }
            break;
         default:
            found = false;
      }

      return found;
   }

   /**
    * 从物品表中减少物品数量，数量用尽时移除该物品.
    *
    * @param id    物品编号
    * @param count 需要减少的数量
    * @return 物品存在时返回 true
    */
   public final boolean removeEquipByCode(int id, int count) {
      Equipment eq = (Equipment)this.bag.get(String.valueOf(id));
      if (eq == null) {
         // A missing code prints a message and returns false without touching the bag.
         System.out.println("丢弃的物品不存在，id =  " + (id & 0xFFF));
         return false;
      } else {
         // The stack size attrs[2] drops by count, and at zero or below the entry is removed.
         // Example with a stack of 3 and count 5: attrs[2] becomes -2 and the key is dropped.
         int remaining = eq.attrs[2] - count;
         if (remaining > 0) {
            eq.attrs[2] = (short)remaining;
         } else {
            eq.attrs[2] = (short)remaining;
            this.bag.remove(String.valueOf(id));
         }

         return true;
      }
   }

   /**
    * 判断目标是否与玩家处于同一水平面（Y 坐标容差 14 像素）.
    *
    * @param other 目标
    * @return 可攻击时返回 true
    */
   public final boolean inRange(Actor other) {
      // Returns true for a MonsterUnit whose range[50] is 100, and for EnemyAttackState or Monster
      // instances. For other MonsterUnits it needs the ground line baseY and the target's y to
      // differ by at most 14; baseY 300 accepts y from 286 to 314.
      if (other instanceof MonsterUnit) {
         if ((((MonsterUnit)other).range[50]) == 100) {
            return true;
         }

         MonsterUnit enemy = (MonsterUnit)other;
         if ((other instanceof EnemyAttackState) || (other instanceof Monster) || Math.abs(this.baseY - enemy.attrs[9]) <= 14) {
            return true;
         }
      }

      if (other instanceof Monster) {
         if ((((Monster)other).range[50]) == 100) {
            return true;
         }

         Monster boss = (Monster)other;
         // Inside this branch other is always a Monster, so every Monster is accepted.
         if ((other instanceof Monster) || Math.abs(this.baseY - boss.attrs[9]) <= 14) {
            return true;
         }
      }

      return false;
   }

   /**
    * 受到攻击.
    *
    * @param actor       攻击者
    * @param attackPower 攻击力
    * @return 是否受到了伤害
    */
   @Override
   public final boolean takeHit(Actor actor, int attackPower) {
      // Hits are ignored while flag 8192 is set or lockTimer is positive. Each accepted hit sets
      // lockTimer to 5, so the next hit is accepted only after dispatchState has counted it back
      // down to zero.
      int defenseValue;
      boolean result = false;
      if (!this.hasFlag(8192) && this.lockTimer <= 0) {
         this.stepX = (short)this.getFrameWidth();
         this.stepY = (short)this.getFrameHeight();
         // Knockback starts only when the player is not already moving and the frame width is
         // non-zero; baseY records the ground so dispatchState can land on it.
         if (!this.isMoving && this.stepX != 0) {
            this.isMoving = true;
            this.moveTick = 0;
            this.attrs[4] = 100;
            this.baseY = this.attrs[9];
         }

         // Damage is attack minus defense range[7], replaced by randomBelow(6) when that is not
         // positive. Example: attack 120 against defense 45 deals 75, while attack 40 against 45
         // deals the random value.
         defenseValue = attackPower - this.range[7];
         if (defenseValue <= 0) {
            defenseValue = GameUtils.randomBelow(6);
         }

         // A non-zero Game.varValues[51] cancels the damage.
         if (Game.varValues[51] != 0) {
            defenseValue = 0;
         }

         this.lockTimer = 5;
         // When Game.varValues[44] is positive, a hit that would exceed current HP leaves exactly
         // 1 HP instead.
         if (Game.varValues[44] > 0 && this.range[2] < defenseValue) {
            this.range[2] = 1;
         } else {
            this.range[2] -= defenseValue;
         }

         Game.syncTimers();
         this.damageTaken += defenseValue;
         Game.floatTexts.addElement(new FloatText(14, defenseValue, this.attrs[8] - 20, this.attrs[9]));
         // At zero HP the death sound plays, state 16 hands over to onState8, and flag 16384 makes
         // useItem refuse.
         if (this.range[2] <= 0) {
            MusicManager.soundEffects.play(SoundId.HERO_DIE);
            this.setState((short)16);
            this.setFlag(16384);
         }

         // Being hit releases any grabbed target back to state 0.
         if (this.targetIndex != -1) {
            Game.actors[this.targetIndex].setState((short)0);
            this.targetIndex = -1;
         }

         if (!(this instanceof ChaserAi)) {
            Game.damaged = true;
         }

         result = true;
      }

      return result;
   }

   /**
    * 从装备表中减少装备数量（已穿戴的装备不处理）.
    *
    * @param eq    装备
    * @param count 减少的数量
    * @return true 表示已减少
    */
   public final boolean removeEquipment(Equipment eq, int count) {
      if (eq == null) {
         return false;
      } else {
         short code = eq.getCode();
         if (count >= 0) {
            Equipment owned = (Equipment)this.inventory.get(String.valueOf(code));
            // Worn equipment (attrs[6] of 1) and negative counts are refused; a count that reaches
            // zero or below removes the entry from inventory.
            if (owned != null && owned.attrs[6] != 1 && owned != null) {
               int remaining = owned.attrs[2] - count;
               if (remaining > 0) {
                  owned.attrs[2] = (short)remaining;
               } else {
                  owned.attrs[2] = 0;
                  this.inventory.remove(String.valueOf(code));
               }

               return true;
            }
         }

         return false;
      }
   }

   /**
    * 添加装备到装备表，编号在同 ID 装备的最大编号之上.
    *
    * @param eq 要添加的装备
    * @return 始终返回 true
    */
   public final boolean addEquip(Equipment eq, boolean isExecuteEvents) {
      // The stored key is raised above every code already held for the same id: attrs[3] grows by
      // the largest such code plus 100. Example: with codes 105 and 205 owned for this id,
      // attrs[3] grows by 305. The count attrs[2] is set to 1, so each piece is its own entry.
      Enumeration items = this.inventory.elements();
      int maxBinNum = 0;
      while (items.hasMoreElements()) {
         Equipment amount = (Equipment)items.nextElement();
         if (amount.getId() == eq.getId()) {
            maxBinNum = amount.getCode() > maxBinNum ? amount.getCode() : maxBinNum;
         }
      }

      eq.attrs[3] += maxBinNum + 100;
      eq.attrs[2] = 1;
      this.inventory.put(String.valueOf(eq.getCode()), eq);
      if (isExecuteEvents) {
         Game.floatTexts.addElement(new FloatText(5, eq.getName(), this.attrs[8], this.attrs[9], null));
      }

      return true;
   }

   public final boolean addItem(Equipment itm, boolean isExecuteEvents, ChaserActor chaserActor) {
      Enumeration keys = this.bag.keys();

      // Stacks onto the first bag entry that Equipment.isSameName matches; otherwise it increments
      // the new item's own count and stores it under its code. Both paths show the same float text
      // when events are on.
      while (keys.hasMoreElements()) {
         String key = (String)keys.nextElement();
         Equipment owned = (Equipment)this.bag.get(key);
         if (Equipment.isSameName(owned, itm)) {
            ++owned.attrs[2];
            if (isExecuteEvents) {
               Game.floatTexts.addElement(new FloatText(4, itm.getName(), this.attrs[8], this.attrs[9], chaserActor));
            }

            return true;
         }
      }

      ++itm.attrs[2];
      this.bag.put(String.valueOf(itm.getCode()), itm);
      if (isExecuteEvents) {
         Game.floatTexts.addElement(new FloatText(4, itm.getName(), this.attrs[8], this.attrs[9], chaserActor));
      }

      return true;
   }

   /**
    * 设置角色的辅助英雄，释放当前的辅助英雄.
    *
    * @param newPartner 要设置的辅助英雄角色
    */
   public final boolean setPartner(Pet newPartner) {
      // A dormant pet is already attached and is refused. The old partner is released before the
      // new one is attached.
      if (newPartner != null && !newPartner.dormant) {
         if (this.partner != null) {
            this.releasePartner();
         }

         this.partner = newPartner;
         this.attachPartner();
         return true;
      } else {
         return false;
      }
   }

   /**
    * 检查装备能否穿戴.
    *
    * @return 0 可以穿戴，1 等级不够，3 已经穿上
    */
   public final int checkEquip(Equipment eq) {
      int result = 0;
      // A worn item returns 3 at once; otherwise only the level requirement decides between 0 and
      // 1.
      if (eq.attrs[6] != 1) {
         short[] jobs = DataLoader.pageA[this.range[20]];
         for (int i = 0; i < jobs.length; ++i) {
         }

         if (this.range[0] < eq.getRequiredLevel()) {
            result = 1;
         }

         return result;
      }

      return 3;
   }

   /**
    * Same stat reset as resetForNewStage without clearing inventory or bag, followed by a starting
    * loadout: all skills at level 1, hotkeys 0–3, items 0, 5, 10, 15, 20 and 25 from createItem(1,
    * i) added and worn, halos 0–4 activated, HP and MP filled, 50000 gold, 500 diamonds and
    * fastMode on.
    */
   @Override
   public void onAttrsBound() {
      statsDirty = false;
      isGoddess = false;
      this.range = new short[48];
      this.range[15] = this.attrs[23];
      this.range[16] = this.attrs[24];
      this.range[12] = this.attrs[25];
      this.range[17] = this.attrs[26];
      this.range[18] = this.attrs[27];
      this.range[47] = 300;
      this.range[20] = 0;
      this.range[22] = 0;
      this.range[23] = 1;
      this.range[24] = 2;
      this.range[25] = 3;
      this.range[26] = 4;
      this.range[27] = 5;
      for (int i = 0; i < 6; ++i) {
         this.equipSlots[i] = -1;
      }

      // peakFame is taken from the gold before that is set to 50000 below.
      this.peakFame = Game.gold;
      this.skills = new Skill[7];
      this.skillCosts = new short[7];
      short[] ids = DataLoader.pageSkills[this.range[20]];
      for (int i = 0; i < 7; ++i) {
         this.skills[i] = new Skill(ids[i * 2], i);
         this.skillCosts[i] = ids[i * 2];
      }

      this.range[0] = 1;
      this.recalcStats((byte)0);
      this.attrs[3] = 0;
      this.defaultDirection = this.attrs[15];
      this.direction = this.attrs[16];
      this.lockTimer = -1;
      this.range[4] = this.range[5];
      for (int i = 0; i < 7; ++i) {
         this.skills[i].level = 1;
      }

      for (int i = 0; i < this.hotkeys.length; ++i) {
         this.hotkeys[i] = (short)i;
      }

      for (int i = 0; i < 30; ++i) {
         if (i % 5 == 0) {
            Equipment item = Equipment.createItem((short)1, (short)i);
            // addEquip with events off adds the item silently, then equipItem wears it and
            // replaces any earlier item in the same part.
            this.addEquip(item, false);
            this.equipItem(item);
         }
      }

      Halo.activate((byte)0);
      Halo.activate((byte)1);
      Halo.activate((byte)2);
      Halo.activate((byte)3);
      Halo.activate((byte)4);
      // HP and MP are filled again after equipping, because equipItem recalculates with type 1,
      // which does not refill.
      this.range[2] = this.range[3];
      this.range[4] = this.range[5];
      Game.gold = 50000;
      Game.diamonds = 500;
      fastMode = true;
   }

   public final void addMessage(int id) {
      if (!this.messages.contains(String.valueOf(id))) {
         this.messages.addElement(String.valueOf(id));
      }
   }

   /**
    * 攻击另一个玩家角色.
    *
    * @param other       目标
    * @param frameAction 当前帧的动作类型
    */
   public final void attackTarget(Actor other, int frameAction) {
      int attacking;
      // attacking is 1 when the target is in normal combo states 3–9. Such a target dodges using a
      // third of its range[13] as the chance, any other target using the full value; range[13] of
      // 30 gives 10 while attacking and 30 otherwise.
      if (other.attrs[3] != 3 && other.attrs[3] != 4 && other.attrs[3] != 5 && other.attrs[3] != 6 && other.attrs[3] != 7 && other.attrs[3] != 8
            && other.attrs[3] != 9) {
         attacking = 0;
      } else {
         attacking = 1;
      }

      int dodged;
      if (attacking != 0 && GameUtils.rollChance(other.range[13] / 3, 100) || attacking == 0 && GameUtils.rollChance(other.range[13], 100)) {
         // When the dodge roll succeeds against an airborne target (y away from its baseY), it
         // still takes a plain hit of attack plus randomBelow(10) percent, and dodged stays 0, so
         // the full hit below also runs. Only a grounded target dodges, shown by flash 54 above
         // it.
         Player target = (Player)other;
         if (target.attrs[9] != target.baseY) {
            other.takeHit(this, GameUtils.randomBelow(10) * this.range[6] / 100 + this.range[6]);
            if (frameAction > 4) {
               Game.shakeScreen(5, 400);
            }

            this.attacked = true;
            dodged = 0;
         } else {
            dodged = 1;
         }

         if (dodged != 0) {
            Effect.addFlashEffect(Game.effectAnimIndex, (short)54, other.attrs[8], other.attrs[9] - 40);
         }
      } else {
         dodged = 0;
      }

      if (dodged == 0) {
         // The target's defaultDirection comes from comparing the two x positions, and it is put
         // into state 12 plus this player's getFrameIndexCount.
         other.defaultDirection = greaterAsShort(other.attrs[8], this.attrs[8]);
         if (attacking != 0) {
            Effect.addEffectWithOffset(Game.effectAnimIndex, (short)(GameUtils.randomBelow(3) + 37), 320, 192);
         }

         other.setState((short)(this.getFrameIndexCount() + 12));
         // Damage is attack plus randomBelow(10) percent of it, doubled on a crit rolled from
         // range[8]. A crit defers its effect to paint through critPending and effectX/effectY,
         // while a normal hit flashes at once. Example: attack 200 with a roll of 7 deals 214, or
         // 428 on a crit.
         int damage = GameUtils.randomBelow(10) * this.range[6] / 100 + this.range[6];
         short critRate = this.range[8];
         effectX = other.attrs[8];
         effectY = other.attrs[9];
         if (GameUtils.rollPercent(critRate)) {
            damage <<= 1;
            critPending = true;
            normalHit = false;
         } else {
            critPending = false;
            normalHit = true;
            int flash = GameUtils.randomBelow(6) + 31;
            Effect.addFlashEffect(Game.effectAnimIndex, (short)flash, effectX, effectY);
         }

         // Combo tier bonus: a combo / 50 of 50 adds 10%, so 428 becomes 470.
         int comboLevel = this.combo / 50;
         if (comboLevel >= 200) {
            damage += damage * 100 / 100;
         } else if (comboLevel >= 150) {
            damage += damage * 50 / 100;
         } else if (comboLevel >= 100) {
            damage += damage * 30 / 100;
         } else if (comboLevel >= 50) {
            damage += damage * 10 / 100;
         } else if (comboLevel >= 20) {
            damage += damage * 5 / 100;
         }

         // Skill states 19–30 add values[2] percent of attack rather than of damage; values[2] of
         // 50 with attack 200 adds 100.
         if (this.attrs[3] >= 19 && this.attrs[3] <= 30) {
            int skillIndex = (this.attrs[3] - 19) / 3;
            short[] values = this.skills[skillIndex].computeValues(this.skills[skillIndex].level);
            short attack = this.range[6];
            damage += values[2] * attack / 100;
         }

         other.takeHit(this, damage);
         if (frameAction > 4) {
            Game.shakeScreen(5, 400);
         }

         this.attacked = true;
         // Each landed hit adds 50 combo, which is one step of combo / 50.
         this.combo += 50;
      }
   }

   /**
    * 使用一瓶指定种类的药品.
    *
    * @param medicineKind 0 为 ID 0~2 的药品，1 为 ID 3~5 的药品
    * @return 使用成功返回 true
    */
   public final boolean useItem(byte medicineKind) {
      boolean used;
      // A player with flag 16384 (dead) or 8192 cannot use items.
      if (!this.hasFlag(8192) && !this.hasFlag(16384)) {
         switch (medicineKind) {
            case 0:
               // The first bag item found in the group is handed to useDrug, and true is returned
               // whatever useDrug reports. If the group is empty, a message shows and the result
               // is false.
               for (short id = 0; id <= 2; ++id) {
                  Equipment probe = Equipment.createItem((short)0, id);
                  Enumeration items = this.bag.elements();
                  while (items.hasMoreElements()) {
                     Equipment item = (Equipment)items.nextElement();
                     if (item.getId() == probe.getId()) {
                        this.useDrug(item);
                        return true;
                     }
                  }
               }

               Game.showMessage("药品不足");
               break;
            case 1:
               for (short id = 3; id <= 5; ++id) {
                  Equipment probe = Equipment.createItem((short)0, id);
                  Enumeration items = this.bag.elements();
                  while (items.hasMoreElements()) {
                     Equipment item = (Equipment)items.nextElement();
                     if (item.getId() == probe.getId()) {
                        this.useDrug(item);
                        return true;
                     }
                  }
               }

               Game.showMessage("药品不足");
               break;
            default:
               break;
         }

         used = false;
      } else {
         used = false;
      }

      return used;
   }

   /**
    * 按数量添加物品；类别 2、3 的物品逐个作为新物品加入.
    *
    * @return 始终返回 true
    */
   public final boolean addStack(Equipment itm, int count) {
      if (itm.getCategory() != 3 && itm.getCategory() != 2) {
         Enumeration keys = this.bag.keys();
         while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            Equipment owned = (Equipment)this.bag.get(key);
            if (Equipment.isSameName(owned, itm)) {
               owned.attrs[2] += count;
               return true;
            }
         }

         itm.attrs[2] += count;
         this.bag.put(String.valueOf(itm.getCode()), itm);
         return true;
      }

      for (int i = 0; i < count; ++i) {
         this.addItem(Equipment.createItem((short)0, itm.attrs[1]), false, null);
      }

      return true;
   }

   /**
    * 穿上装备，若该部位已有装备则先卸下.
    *
    * @param eq 待装备的装备
    * @return 始终返回 0
    */
   public final int equipItem(Equipment eq) {
      // Expects the code to be a key of inventory. prevEffect takes the new id and, on a
      // replacement, prevKind takes the old id, so the unequipItem call below can tell whether the
      // weapon look changes.
      short code = eq.getCode();
      Equipment target = (Equipment)this.inventory.get(String.valueOf(code));
      int kind = -1;
      this.prevKind = -1;
      this.prevEffect = -2;
      this.prevEffect = target.getId();
      switch (target.getCategory()) {
         case 0:
            kind = 22;
            break;
         case 1:
            kind = 23;
            break;
         case 2:
            kind = 24;
            break;
         case 3:
            kind = 25;
            break;
         case 4:
            kind = 26;
            if (target.getId() == 25 || target.getId() == 26 || target.getId() == 27 || target.getId() == 28 || target.getId() == 29 || target.getId() == 35 || target.getId() == 41) {
               kind = 27;
            }
      }

      // The listed ids go to part 27 whatever their category.
      if (target.getId() == 25 || target.getId() == 26 || target.getId() == 27 || target.getId() == 28 || target.getId() == 29 || target.getId() == 35 || target.getId() == 41) {
         kind = 27;
      }

      short slot = this.range[kind];
      // An occupied part is emptied first, so one item is worn per part; lastSlot records the
      // replaced code.
      if (this.equipSlots[slot] != -1) {
         this.lastSlot = this.equipSlots[slot];
         this.prevKind = ((Equipment)this.inventory.get(String.valueOf(this.lastSlot))).getId();
         this.unequipItem(this.lastSlot);
      }

      // attrs[11] set to 0 marks the item as slotted, recalcStats(1) adds its stats without
      // refilling, and attrs[6] set to 1 marks it as worn for removeEquipment and checkEquip.
      this.equipSlots[slot] = code;
      target.attrs[11] = 0;
      this.recalcStats((byte)1);
      target.attrs[6] = 1;
      // Only when the id changed: the description text is parsed as a number, and its thousands
      // give the weapon aux pixel value, so "4000" would set 4. A blank description returns before
      // prevKind and prevEffect are reset.
      if (this.prevKind != this.prevEffect) {
         String description = target.getDescription();
         if (description.trim().equals("")) {
            return 0;
         }

         int value = Integer.parseInt(description) / 1000;
         if (target.getCategory() == 0) {
            switch (this.range[20]) {
               case 0:
                  this.setAuxPixel(3, value);
                  this.setAuxPixel(4, value);
                  break;
               case 1:
                  this.setAuxPixel(6, value);
            }
         } else {
            (new int[1])[0] = value;
         }
      }

      this.prevKind = -1;
      this.prevEffect = -2;
      return 0;
   }

   /**
    * 根据等级、装备、光环等重新计算属性.
    *
    * @param type 为 0 或 7 时回满生命与魔法
    */
   public final void recalcStats(byte type) {
      // Rebuilds everything on each call. First comes the growth curve of every stat at the
      // current level (stat 11 becomes maxAttacks, the experience needed), then each worn item's
      // stat array plus its extra (stat, value) pairs, then the permanent potion bonuses from
      // statsBonusRaw.
      this.statsBase = new short[12];
      short lv = this.range[0];

      for (int i = 0; i < 12; ++i) {
         short cubic = DataLoader.growthCurves[this.range[20]][i][0];
         short square = DataLoader.growthCurves[this.range[20]][i][1];
         short linear = DataLoader.growthCurves[this.range[20]][i][2];
         short constant = DataLoader.growthCurves[this.range[20]][i][3];
         int value = cubic * (lv * lv * lv) / 100 + square * (lv * lv) / 100 + lv * linear / 100 + constant / 100;
         if (i == 11) {
            this.maxAttacks = value;
         } else {
            this.statsBase[i] = (short)value;
         }
      }

      for (int i = 0; i < 6; ++i) {
         // range[22 + i] gives the equipSlots index of part i, and -1 in equipSlots means the part
         // is empty.
         short slot = this.range[i + 22];
         int code = this.equipSlots[slot];
         if (code != -1) {
            Equipment eq = (Equipment)this.inventory.get(String.valueOf(code));
            short[] base = eq.getStatArray();
            // Stats are copied into total before the extras are added, so the array returned by
            // getStatArray is not modified here.
            short[] total = new short[base.length];

            for (int j = 0; j < total.length; ++j) {
               total[j] = base[j];
            }

            short[] extra = eq.extraStats;
            if (extra != null) {
               for (int j = 0; j < extra.length; j += 2) {
                  short stat = extra[j];
                  total[stat] = (short)(extra[j + 1] + total[stat]);
               }
            }

            for (int j = 0; j < 12; ++j) {
               this.statsBase[j] += total[j];
            }
         }
      }

      for (int i = 0; 12 != i; ++i) {
         this.statsBase[i] += this.statsBonusRaw[i];
      }

      // Sets the maxima: HP from stat 1 plus statTemp[3], and MP from stat 3 plus statTemp[5].
      this.range[3] = (short)(this.statsBase[1] + statTemp[3]);
      this.range[5] = (short)(this.statsBase[3] + statTemp[5]);
      if (type == 0 || type == 7) {
         this.range[2] = this.range[3];
      }

      // Attack is stat 4 raised by stat 9 percent, defense is stat 5 raised by stat 10 plus
      // statTemp[7] percent, and crit is stat 6 plus statTemp[6]; range[13] restarts at 0. Attack
      // 100 with stat 9 at 20 gives 120.
      this.range[6] = this.statsBase[4];
      this.range[7] = this.statsBase[5];
      this.range[6] += this.range[6] * this.statsBase[9] / 100;
      this.range[7] += this.range[7] * (this.statsBase[10] + statTemp[7]) / 100;
      this.range[8] = (short)(this.statsBase[6] + statTemp[6]);
      this.range[13] = 0;
      // statBonus is added flat after the percentages, so those percentages do not scale it.
      this.range[3] += statBonus[0];
      this.range[5] += statBonus[1];
      this.range[6] += statBonus[2];
      this.range[7] += statBonus[3];
      // Halos 0 and 3 scale attack and defense by their level in percent, halo 1 adds to range[13]
      // and halo 2 adds to crit. Example: attack 125 with halo 0 at level 10 becomes 125 + 12 =
      // 137.
      if (Halo.haloUnlocked[0]) {
         short attack = this.range[6];
         this.range[6] = (short)(attack + Halo.haloLevels[0] * this.range[6] / 100);
      }

      if (Halo.haloUnlocked[1]) {
         this.range[13] += Halo.haloLevels[1];
      }

      if (Halo.haloUnlocked[2]) {
         this.range[8] += Halo.haloLevels[2];
      }

      if (Halo.haloUnlocked[3]) {
         this.range[7] += this.range[7] * Halo.haloLevels[3] / 100;
      }

      boolean[] unlocked = Halo.haloUnlocked;
      // Full power, for Game.player only: HP and MP maxima are multiplied by 1.5, attack and
      // defense get 40% added and truncated, crit is raised to at least 50 and range[13] is set to
      // 100. Attack 137 becomes 191.
      if (ShopManager.fullPowerActive && this == Game.player) {
         Game.player.range[5] += Game.player.range[5] / 2;
         Game.player.range[3] += Game.player.range[3] / 2;
         short[] stats = Game.player.range;
         stats[6] = (short)(int)(stats[6] + Game.player.range[6] * 0.4);
         stats = Game.player.range;
         stats[7] = (short)(int)(stats[7] + Game.player.range[7] * 0.4);
         if (Game.player.range[8] < 50) {
            Game.player.range[8] = 50;
         }

         Game.player.range[13] = 100;
      }

      // The refill for types 0 and 7 is repeated here so it uses the final maxima, including
      // bonuses, halos and full power.
      if (type == 0 || type == 7) {
         this.range[2] = this.range[3];
         this.range[4] = this.range[5];
      }

      this.clampRange();
      Halo.resetHalos();
   }

   /**
    * 玩家升级.
    *
    * @param levelsGained 提升的等级数（总等级不超过 100）
    */
   public final void levelUp(int levelsGained) {
      // Total level is capped at 100, so level 98 asking for 5 gains 2. At level 100 the gain is
      // 0, and the branch at the end sets the experience target to 1000000000 instead.
      if (this.range[0] + levelsGained > 100) {
         levelsGained = 100 - this.range[0];
      }

      if (levelsGained != 0) {
         short[] before = new short[12];

         // before and after hold the growth values at the old and new level, and their differences
         // are added to the matching range entries.
         for (int i = 0; i < 12; ++i) {
            if (i != 11) {
               before[i] = (short) this.calcDamage(i, -1, -1);
            }
         }

         this.range[0] += levelsGained;
         // Halo 0 unlocks at level 11 and halo 1 at level 22, each with a one-time message.
         if (this.range[0] >= 11 && !Halo.haloUnlocked[0]) {
            Halo.haloUnlocked[0] = true;
            Game.showMessage("勇气光环已激活！");
         }

         if (this.range[0] >= 22 && !Halo.haloUnlocked[1]) {
            Halo.haloUnlocked[1] = true;
            Game.showMessage("专注光环已激活！");
         }

         short[] after = new short[12];

         for (int i = 0; i < 12; ++i) {
            int value = this.calcDamage(i, -1, -1);
            if (i == 11) {
               this.maxAttacks = value;
            } else {
               after[i] = (short) value;
            }
         }

         this.range[34] += after[8] - before[8];
         this.range[3] += after[1] - before[1];
         this.range[5] += after[3] - before[3];
         this.range[6] += after[4] - before[4];
         this.range[7] += after[5] - before[5];
         this.range[6] += this.range[6] * (after[9] - before[9]) / 100;
         this.range[7] += this.range[7] * (after[10] - before[10]) / 100;
         this.range[8] += after[6] - before[6];
         short oldValue = this.range[41];
         this.range[41] = (short)(after[7] - before[7] + oldValue);
         this.attackCounter = 0;
         // range[11] grows by one for each level gained.
         this.range[11] += levelsGained * 1;

         // 每升一级随机提升两项不同的属性
         for (int i = 0; i < levelsGained; ++i) {
            // Each level draws two different values with randomRange(1, 6) and applies each one: 1
            // adds 3 to max HP, 2 adds 3 to max MP, and 3 to 6 add 1 to attack, defense, crit and
            // range[13] respectively.
            int first = GameUtils.randomRange(1, 6);

            int second;
            do {
               second = GameUtils.randomRange(1, 6);
            } while (second == first);

            if (first == 1) {
               this.range[3] += 3;
            }

            if (first == 2) {
               this.range[5] += 3;
            }

            if (first == 3) {
               ++this.range[6];
            }

            if (first == 4) {
               ++this.range[7];
            }

            if (first == 5) {
               ++this.range[8];
            }

            if (first == 6) {
               ++this.range[13];
            }

            if (second == 1) {
               this.range[3] += 3;
            }

            if (second == 2) {
               this.range[5] += 3;
            }

            if (second == 3) {
               ++this.range[6];
            }

            if (second == 4) {
               ++this.range[7];
            }

            if (second == 5) {
               ++this.range[8];
            }

            if (second == 6) {
               ++this.range[13];
            }
         }

         Game.comboTimer = 0;
         this.showHint = true;
         // recalcStats(0) runs last and refills HP and MP.
         this.recalcStats((byte)0);
         return;
      }

      this.maxAttacks = 1000000000;
      this.attackCounter = 0;
      Game.showMessage("等级已满");
   }

   public final boolean removeItem(Equipment eq, int amount) {
      short code = eq.getCode();
      return this.removeEquipByCode(code, amount);
   }

   /**
    * @return 始终返回 null
    */
   @Override
   public final byte[][] getHitBoxes() {
      return null;
   }

   /**
    * 获取与给定装备同一部位上已穿戴的装备.
    *
    * @return 该部位的装备，无装备时返回 null
    */
   public final Equipment getSkillItemFor(Equipment eq) {
      // Uses the same part mapping as equipItem and unequipItem, with categories 0–4 going to
      // 22–26 and the listed ids to 27. range[part] then gives the equipSlots index.
      int slot;
      switch (eq.getCategory()) {
         case 0:
            slot = 22;
            break;
         case 1:
            slot = 23;
            break;
         case 2:
            slot = 24;
            break;
         case 3:
            slot = 25;
            break;
         case 4:
            slot = 26;
            break;
         default:
            slot = -1;
      }

      if (eq.getId() == 25 || eq.getId() == 26 || eq.getId() == 27 || eq.getId() == 28 || eq.getId() == 29 || eq.getId() == 35 || eq.getId() == 41) {
         slot = 27;
      }

      short part = this.range[slot];
      int code = this.equipSlots[part];
      return code != -1 ? (Equipment)this.inventory.get(String.valueOf(code)) : null;
   }

   public final void gainExp(int amount) {
      // Adds to range[4], the current MP that useDrug compares with range[5], shows float text
      // type 1 and clamps.
      this.range[4] += amount;
      Game.floatTexts.addElement(new FloatText(1, amount, this.attrs[8], this.attrs[9]));
      this.clampRange();
   }

   /**
    * 返回角色当前能否被攻击.
    */
   @Override
   public final boolean isSolid() {
      // The player can be hit only with both flags 16 and 8 set, without 8192, outside states 12,
      // 15, 16 and 19, and with lockTimer at zero or below; a range[2] of -1 also blocks hits.
      return (this.range == null || this.range[2] != -1) && this.hasFlag(16) && this.hasFlag(8) && !this.hasFlag(8192) && this.attrs[3] != 16 && this.attrs[3] != 12 && this.attrs[3] != 19 && this.attrs[3] != 15 && this.lockTimer <= 0;
   }

   /**
    * 增加经验值.
    *
    * @param n 增加的经验值
    */
   public final void addVictory(int n) {
      // Adds to the experience counter; the level-up happens in the next paint once it reaches
      // maxAttacks.
      this.attackCounter += n;
   }

   /**
    * 按连击数更新评级与最佳评级.
    */
   public final void updateCombo() {
      // rank only grows, and bestRank carries the maximum across instances.
      if (this.combo / 50 > this.rank) {
         this.rank = this.combo / 50;
      }

      if (this.rank > bestRank) {
         bestRank = this.rank;
      }
   }

   /**
    * 每帧更新玩家状态.
    *
    * @return 始终返回 false
    */
   @Override
   public boolean dispatchState() {
      // The global damage timers tick down once per player update.
      Game.damageFlashTimer -= 1L;
      Game.hurtTimer -= 1L;
      if (!this.inMenu) {
         // statsDirty keeps HP and MP full on every frame.
         if (Player.statsDirty) {
            this.range[2] = this.range[3];
            this.range[4] = this.range[5];
         }

         // Knockback: every second frame y moves by stepX and stepX grows by stepY. On reaching
         // baseY, or with zero acceleration, the player lands, state 13 turns into 17 and attrs[4]
         // clears. Example starting at y 300 with stepX -6 and stepY 2: y goes 294, 290, 288, 288,
         // 290, 294, 300 and then lands.
         if (this.isMoving) {
            if (this.moveTick % 2 == 0) {
               this.attrs[9] += this.stepX;
               this.stepX += this.stepY;
            }

            if (this.attrs[9] >= this.baseY || this.stepY == 0) {
               this.attrs[9] = this.baseY;
               if (this.attrs[3] == 13) {
                  this.setState((short)17);
               }

               this.attrs[4] = 0;
               this.isMoving = false;
            }

            ++this.moveTick;
         } else {
            // On the ground, baseY tracks y, so the next knockback starts from the current ground
            // line.
            this.baseY = this.attrs[9];
         }

         // Regeneration: attack, skill and state 16 or 18 frames keep regenTick at 0, while other
         // states gain 1 HP and 1 MP every 13 frames, or every 6 under full power. 130 idle frames
         // give 10 of each.
         ++this.regenTick;
         switch (this.attrs[3]) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 16:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
               this.regenTick = 0;
               break;
            default:
               int period = ShopManager.fullPowerActive ? 6 : 13;
               if (this.regenTick % period == 0) {
                  ++this.range[2];
                  ++this.range[4];
                  this.clampRange();
                  this.regenTick = 0;
               }
         }

         // Energy is each active skill's cooldown counter and drops every frame, continuing below
         // zero; setState refuses a cast only while it is positive. stateCode turns from 0 to 1 on
         // the frame energy reaches exactly 0.
         for (int i = 0; i < this.skills.length; ++i) {
            if (this.skills[i].isActive()) {
               this.skills[i].setEnergy(this.skills[i].getEnergy() - 1);
               if (this.skills[i].stateCode == 0 && this.skills[i].getEnergy() == 0) {
                  this.skills[i].stateCode = 1;
               }
            }
         }

         // Sequence matching runs before updateAutoAttack, so a sequence finished this frame is
         // used at once. A matching key advances the row and clears its counter, the final key
         // marks it -1, and a wrong key resets it; disabled row 0 (-2) is skipped.
         if (KeyInput.hasKeyPressed()) {
            for (int i = 0; i < this.skillState.length; ++i) {
               int step = this.skillState[i][FIELD_STATE];
               if (step >= 0) {
                  if (KeyInput.isKeyDown(this.skillTable[i][step])) {
                     ++this.skillState[i][FIELD_STATE];
                     this.skillState[i][FIELD_COUNTER] = 0;
                     if (this.skillState[i][FIELD_STATE] >= this.skillTable[i].length) {
                        this.skillState[i][FIELD_STATE] = -1;
                     }
                  } else {
                     this.resetSkillSlot(i);
                  }
               }
            }
         }

         // Order matters: updateAutoAttack builds action, updateKeyMap derives the heading and
         // blocked from it, and the state handler below reads both.
         this.updateAutoAttack();
         this.updateKeyMap();
         this.updateCombo();

         // Once paint has run heartbeat up to 49 without a new hit, the combo is lost.
         if (this.heartbeat % 50 == 49) {
            this.combo = 0;
         }

         if (this.isFrameEnd()) {
            this.applyFrameStep();
         }

         // lockTimer counts down to -1 and stops there; takeHit and isSolid treat zero or below as
         // unlocked.
         if (this.lockTimer >= 0) {
            --this.lockTimer;
         }

         // Dispatch by state: 3–6 use retreatState, 7–9 chaseState, 10 deadState, 11 onState2,
         // 12–13 landState, 15 stopState, 16 onState8, 17 onConfirm and 19–39 castState.
         switch (this.attrs[3]) {
            case 0:
               this.idleState();
               break;
            case 1:
               this.onState1();
               break;
            case 2:
               this.guardState();
               break;
            case 3:
            case 4:
            case 5:
            case 6:
               this.retreatState();
               break;
            case 7:
            case 8:
            case 9:
               this.chaseState();
               break;
            case 10:
               this.deadState();
               break;
            case 11:
               this.onState2();
               break;
            case 12:
            case 13:
               this.landState();
               break;
            case 14:
               if (this.isIdle()) {
                  this.setState((short)17);
               }

               this.moveTowards(this.attrs[15], this.range[1], this.range[1]);
               break;
            case 15:
               this.stopState();
               break;
            case 16:
               this.onState8();
               break;
            case 17:
               this.onConfirm();
               break;
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
               this.castState();
               break;
            case 100:
               this.walkToTarget();
               break;
            default:
               break;
         }

         // On a frame end where no hit landed this frame, the remaining frame count is added to
         // pathOffset[1].
         if (this.hasFlag(8) && this.isFrameEnd() && !this.attacked) {
            this.pathOffset[1] += this.getFrameCountLeft();
         }

         return false;
      } else {
         // Menu path: speed is fixed at 6 and only actions 1–4 move the player; actions 3 and 4
         // also set the facing from the new heading.
         this.range[1] = 6;
         this.updateAutoAttack();
         switch (this.action) {
            case 0:
               return false;
            case 1:
               this.attrs[7] = 0;
               this.defaultDirection = 2;
               break;
            case 2:
               this.attrs[7] = 0;
               this.defaultDirection = 3;
               break;
            case 3:
               this.attrs[7] = 0;
               this.defaultDirection = 0;
               this.direction = (short)((this.flipForHeading(this.defaultDirection) + 1) % 2);
               this.syncDirection();
               break;
            case 4:
               this.attrs[7] = 0;
               this.defaultDirection = 1;
               this.direction = (short)((this.flipForHeading(this.defaultDirection) + 1) % 2);
               this.syncDirection();
         }

         if (this.attrs[15] != this.defaultDirection) {
            this.syncDirectionFromState();
         }

         this.moveTowards(this.attrs[15], this.range[1], this.range[1]);
         return false;
      }
   }

   public final boolean unequip(Equipment eq) {
      return this.unequipItem(eq.getCode());
   }

   /**
    * 使用药品.
    *
    * @param drug 药品
    * @return 0 使用成功，1 没有此物品，2 魔法值已满，3 生命值已满，4 体力值已满
    */
   public final byte useDrug(Equipment drug) {
      // The passed item may be a probe: the real stack is looked up in bag by its code, and a
      // missing or empty stack returns 1.
      byte result = 0;
      short code = drug.getCode();
      drug = (Equipment)this.bag.get(String.valueOf(code));
      if (drug == null || drug.attrs[2] <= 0) {
         return 1;
      }

      short[] stats = drug.getStatArray();

      // Stat index 0 heals, 1 restores MP, 2 restores stamina range[47], and any other index adds
      // permanently to statsBonusRaw and recalculates with type 6, which does not refill. A
      // restore that is refused because the value is already full returns at once, after earlier
      // indices have already been applied, and does not use up the item.
      for (int i = 0; i < stats.length; ++i) {
         if (stats[i] != 0) {
            switch (i) {
               case 0:
                  if (!(this.range[2] < this.range[3])) {
                     Game.showMessage(useMessages[3]);
                     return 3;
                  }

                  this.addHp(stats[i]);
                  MusicManager.soundEffects.play(SoundId.USE_ITEM);
                  break;
               case 1:
                  if (this.range[4] == this.range[5]) {
                     Game.showMessage(useMessages[2]);
                     return 2;
                  }

                  this.gainExp(stats[i]);
                  MusicManager.soundEffects.play(SoundId.USE_ITEM);
                  break;
               case 2:
                  if (this.range[47] == 300) {
                     Game.showMessage(useMessages[4]);
                     return 4;
                  }

                  this.addStamina(stats[i]);
                  MusicManager.soundEffects.play(SoundId.USE_ITEM);
                  break;
               default:
                  this.statsBonusRaw[i] += stats[i];
                  this.recalcStats((byte)6);
            }
         }
      }

      this.clampRange();
      if (this.partner != null) {
         this.partner.clampRange();
      }

      // One unit is used, and an emptied stack leaves the bag.
      drug.attrs[2]--;
      if (drug.attrs[2] <= 0) {
         this.bag.remove(String.valueOf(code));
      }

      return result;
   }

   /**
    * 增加金钱数量.
    *
    * @param amount 增加金钱数量
    */
   @Override
   public final void addGold(int amount) {
      // range[10] mirrors gold clamped to what a short can hold, so 40000 gold is stored as 32767.
      if (this.peakFame < this.range[10]) {
         this.peakFame = this.range[10];
      }

      if ((Game.gold += amount) < Integer.MAX_VALUE) {
         if (Game.gold <= 32767) {
            this.range[10] = (short) Game.gold;
         } else {
            this.range[10] = 32767;
         }

         this.peakFame = Game.gold;
      } else {
         this.peakFame = Integer.MAX_VALUE;
      }

   }

   /**
    * 获取当前帧动画的帧数.
    *
    * @return 当前动画的帧数
    */
   @Override
   public final int getFrameIndexCount() {
      // Returns the event parameter of the current frame; attackTarget and checkAreaAttack add it
      // to 12 to choose the state the target is put into.
      return Game.animations[this.attrs[6]].getEventParam(this.attrs[7], this.pathOffset[0]);
   }

   /**
    * slot is a range index, normally 22–27, as used by the part mapping.
    */
   public final int getEquipId(int slot) {
      short part = this.range[slot];
      return this.equipSlots[part];
   }

   /**
    * Handles state 16, entered from takeHit and applyFatalDamage at zero HP. When the animation
    * ends it moves the player to state 17 and, outside debug mode, clears the target HUD and goes
    * back to the menu.
    */
   @Override
   public void onState8() {
      isGoddess = false;
      if (this.isIdle()) {
         if (!Game.debugMode) {
            Game.player.setState((short)17);
            Game.targetHp = 0;
            Game.targetMaxHp = 0;
            Game.targetName = "";
            Game.returnToMenu = true;
            GameMenu.switchState(99);
            Game.setGameState((byte)17);
            GameMenu.showProductPopup(6);
         } else {
            Game.setGameState((byte)78);
         }

      }
   }

   /**
    * skillIndex is a range index, as in getEquipId. An index of -1 or an empty part gives a fresh
    * array of 12 zeros.
    */
   public final short[] getSkillStats(int skillIndex) {
      short[] stats = new short[12];
      if (skillIndex != -1) {
         Equipment itm = (Equipment)this.inventory.get(String.valueOf(this.equipSlots[this.range[skillIndex]]));
         if (itm != null) {
            stats = itm.getStatArray();
         }
      }

      return stats;
   }

   /**
    * 移动状态：抓取可抓的目标，否则按输入移动或切换状态.
    */
   @Override
   public final void onState1() {
      int flag = 0;
      // At each frame end without a target, the first actor that is in range, isMoving, isSolid
      // and overlapping the attack box is grabbed. It is turned, placed one pixel to the side and
      // above, and movement is skipped for this frame.
      if (this.isFrameEnd() && this.targetIndex == -1) {
         this.targetIndex = -1;
         boolean found = false;

         for (int i = 0; i < Game.actorCount; ++i) {
            Actor other = Game.actors[Game.actorOrder[i]];
            if (other != null && this.isInRange(other) && other.isMoving() && other.isSolid() && GameUtils.rectsIntersect(this.getAttackRect(), other.getBodyRect())) {
               this.targetIndex = Game.actorOrder[i];
               found = true;
               break;
            }
         }

         if (found) {
            Game.actors[this.targetIndex].direction = this.attrs[16] == 0 ? (short)1 : (short) flag;
            if (this.attrs[16] == 0) {
               Game.actors[this.targetIndex].attrs[8] = (short)(this.attrs[8] - 1);
            } else {
               Game.actors[this.targetIndex].attrs[8] = (short)(this.attrs[8] + 1);
            }

            Game.actors[this.targetIndex].attrs[9] = (short)(this.attrs[9] - 1);
            return;
         }
      }

      // Input opposite to the heading ends the move; otherwise movement actions walk at range[1].
      if (this.blocked) {
         this.setState((short)0);
      } else {
         short speed;
         switch (this.action) {
            case 0:
               this.setState((short)0);
               break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
               if (this.attrs[15] != this.defaultDirection) {
                  this.syncDirection();
                  this.syncDirectionFromState();
               }

               speed = this.range[1];
               this.moveTowards(this.attrs[15], speed, speed);
               break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
               if (this.attrs[15] != this.defaultDirection) {
                  this.syncDirection();
                  this.syncDirectionFromState();
               }

               speed = this.range[1];
               this.moveTowards(this.attrs[15], speed, speed);
               break;
            case 17:
            default:
               break;
            case 18:
               // Action 18: fastMode skips pickUpNearbyDrop. A successful pickup leads to state
               // 10, and no pickup leads to attack state 3.
               if ((!fastMode ? (this.pickUpNearbyDrop() ? 1 : 0) : flag) == 0) {
                  this.setState((short)3);
               } else {
                  this.setState((short)10);
               }
               break;
            case 19:
               if (this.hotkeys[0] != -1) {
                  // Hotkey casts enter state cooldownLevels[skill] + level / 5, reading the skill
                  // from Game.players[0]. Levels 0–4 give the first state of the skill, 5–9 the
                  // second and 10–14 the third; skill 1 at level 7 gives 22 + 1 = 23.
                  this.setState((short) (cooldownLevels[this.hotkeys[0]] + Game.players[0].skills[this.hotkeys[0]].level / 5));
               }
               break;
            case 20:
               if (this.hotkeys[1] != -1) {
                  this.setState((short) (cooldownLevels[this.hotkeys[1]] + Game.players[0].skills[this.hotkeys[1]].level / 5));
               }
               break;
            case 21:
               if (this.hotkeys[2] != -1) {
                  this.setState((short) (cooldownLevels[this.hotkeys[2]] + Game.players[0].skills[this.hotkeys[2]].level / 5));
               }
               break;
            case 22:
               if (this.hotkeys[3] != -1) {
                  this.setState((short) (cooldownLevels[this.hotkeys[3]] + Game.players[0].skills[this.hotkeys[3]].level / 5));
               }
         }

      }
   }

   public final void addStamina(int amount) {
      // Stamina range[47] is capped at 300, the value useDrug treats as full; negative amounts are
      // not floored.
      this.range[47] += amount;
      if (this.range[47] >= 300) {
         this.range[47] = 300;
      }

   }

   /**
    * State 100: walks toward targetX, targetY. Heading is 1 while x is below targetX and 0 while
    * it is above; at equal x, heading is 3 or 2 by y, and 1 once at the target.
    */
   @Override
   public final void walkToTarget() {
      int dir = 1;
      if (this.attrs[8] >= this.targetX) {
         if (this.attrs[8] > this.targetX) {
            dir = 0;
         } else if (this.attrs[9] < this.targetY) {
            dir = 3;
         } else if (this.attrs[9] > this.targetY) {
            dir = 2;
         }
      }

      if (dir != this.attrs[15]) {
         this.setDirection((short)dir);
      }

      this.direction = this.flipForHeading((short)dir);
      this.syncDirection();
      // Each frame in which moveTowards returns false increments stepCount.
      if (!this.moveTowards(this.attrs[15], 0, 0)) {
         ++this.stepCount;
      }

      // Overshooting along the heading, judged by posX or posY, snaps the position onto the
      // target.
      switch (this.attrs[15]) {
         case 0:
            if (this.posX < this.targetX) {
               this.attrs[8] = this.targetX;
            }
            break;
         case 1:
            if (this.posX > this.targetX) {
               this.attrs[8] = this.targetX;
            }
            break;
         case 2:
            if (this.posY < this.targetY) {
               this.attrs[9] = this.targetY;
            }
            break;
         case 3:
            if (this.posY > this.targetY) {
               this.attrs[9] = this.targetY;
            }
      }

      // Stops after 4 counted steps or on arrival, turns to finalState and clears flag 2048
      // together with one pendingCount.
      if (this.stepCount >= 4 || this.attrs[8] == this.targetX && this.attrs[9] == this.targetY) {
         this.setState((short)0);
         this.setDirection(this.finalState);
         this.direction = this.flipForHeading(this.finalState);
         this.syncDirection();
         if (this.hasFlag(2048)) {
            this.clearFlag(2048);
            --this.pendingCount;
         }
      }

   }

   /**
    * State 11, entered from idleState after 41 frames without input, keeps moving at range[1]
    * until its animation ends and then returns to idle.
    */
   @Override
   public final void onState2() {
      if (this.isIdle()) {
         this.setState((short)0);
      }

      this.moveTowards(this.attrs[15], this.range[1], this.range[1]);
   }

   /**
    * 倒地后的确认状态：动画第二次结束时进入状态 15.
    */
   public final void onConfirm() {
      // Needs two animation-end checks: the first sets confirmPending, and the next moves to state
      // 15 and clears it.
      if (this.isIdle()) {
         if (this.confirmPending) {
            this.setState((short)15);
            this.confirmPending = false;
            return;
         }

         this.confirmPending = true;
      }

      if (this.isFrameEnd()) {
         this.checkAreaAttack();
      }

   }

   /**
    * 空闲状态：根据输入开始移动、攻击、交互或释放技能.
    */
   public final void idleState() {
      boolean dismissed = false;
      short next = -1;
      switch (this.action) {
         case 0:
            ++this.idleTime;
            // 41 consecutive frames without input start state 11; setState resets idleTime to 0 on
            // every entry.
            if (this.idleTime > 40) {
               this.setState((short)11);
            }
            break;
         // Movement actions enter state 1, first turning to the requested heading when it differs.
         case 1:
         case 2:
         case 3:
         case 4:
         case 6:
         case 7:
         case 8:
         case 13:
            if (this.attrs[15] != this.defaultDirection) {
               this.syncDirection();
               this.syncDirectionFromState();
               next = 1;
               this.setState((short)next);
               break;
            } else {
               next = 1;
               this.setState((short)next);
               break;
            }
         case 9:
         case 10:
         case 11:
         case 12:
            if (this.attrs[15] != this.defaultDirection) {
               this.syncDirection();
               this.syncDirectionFromState();
               next = 1;
               this.setState((short)next);
               break;
            } else {
               next = 1;
               this.setState((short)next);
               break;
            }
         case 17:
         default:
            break;
         // Attack input: unless fastMode is set, a nearby drop is picked up (state 10); otherwise
         // the attack sound plays and combo state 3 begins.
         case 18:
            if (!fastMode) {
               dismissed = this.pickUpNearbyDrop();
            }

            if (!dismissed) {
               MusicManager.soundEffects.play(SoundId.HERO_ATT);
               next = 3;
               this.setState((short)next);
            } else {
               next = 10;
               this.setState((short)next);
            }
            break;
         // Hotkeys 0–3 cast their assigned skill; onState1 shows the state formula.
         case 19:
            if (this.hotkeys[0] != -1) {
               short base = cooldownLevels[this.hotkeys[0]];
               next = (short)(Game.players[0].skills[this.hotkeys[0]].level / 5 + base);
               this.setState((short)next);
            }
            break;
         case 20:
            if (this.hotkeys[1] != -1) {
               short base = cooldownLevels[this.hotkeys[1]];
               next = (short)(Game.players[0].skills[this.hotkeys[1]].level / 5 + base);
               this.setState((short)next);
            }
            break;
         case 21:
            if (this.hotkeys[2] != -1) {
               short base = cooldownLevels[this.hotkeys[2]];
               next = (short)(Game.players[0].skills[this.hotkeys[2]].level / 5 + base);
               this.setState((short)next);
            }
            break;
         case 22:
            if (this.hotkeys[3] != -1) {
               short base = cooldownLevels[this.hotkeys[3]];
               next = (short)(Game.players[0].skills[this.hotkeys[3]].level / 5 + base);
               this.setState((short)next);
            }
      }

   }

   /**
    * 状态 2 的处理：动画结束时回到空闲，否则按输入移动或释放技能.
    */
   public final void guardState() {
      // At the animation end the key state is reset, and waitTicks of 2 makes updateAutoAttack
      // ignore two frames of input.
      if (this.isIdle()) {
         KeyInput.reset();
         this.setState((short)0);
         this.waitTicks = 2;
      } else if (this.blocked) {
         this.setState((short)0);
      } else {
         short speed;
         switch (this.action) {
            case 0:
               // idleTime counts down from -1 on frames without input, and six such frames in a
               // row end the state: after entry it is 0, then -1 through -6, and -6 leaves.
               if (this.idleTime > 0) {
                  this.idleTime = -1;
               } else {
                  --this.idleTime;
               }

               if (this.idleTime < -5) {
                  this.setState((short)0);
               }

               speed = this.range[1];
               this.moveTowards(this.attrs[15], speed, speed);
               break;
            case 1:
            case 2:
            case 3:
            case 4:
               if (this.attrs[15] != this.defaultDirection) {
                  this.syncDirection();
                  this.syncDirectionFromState();
               }

               speed = this.range[1];
               this.moveTowards(this.attrs[15], speed, speed);
               break;
            case 9:
            case 10:
            case 11:
            case 12:
               if (this.attrs[15] != this.defaultDirection) {
                  this.syncDirection();
                  this.syncDirectionFromState();
               }

               speed = this.range[1];
               this.moveTowards(this.attrs[15], speed, speed);
               break;
            case 19:
               if (this.hotkeys[0] != -1) {
                  this.setState((short) (cooldownLevels[this.hotkeys[0]] + Game.players[0].skills[this.hotkeys[0]].level / 5));
               }
               break;
            case 20:
               if (this.hotkeys[1] != -1) {
                  this.setState((short) (cooldownLevels[this.hotkeys[1]] + Game.players[0].skills[this.hotkeys[1]].level / 5));
               }
               break;
            case 21:
               if (this.hotkeys[2] != -1) {
                  this.setState((short) (cooldownLevels[this.hotkeys[2]] + Game.players[0].skills[this.hotkeys[2]].level / 5));
               }
               break;
            case 22:
               if (this.hotkeys[3] != -1) {
                  this.setState((short) (cooldownLevels[this.hotkeys[3]] + Game.players[0].skills[this.hotkeys[3]].level / 5));
               }
               break;
            default:
               break;
         }
      }

   }

   /**
    * 普通攻击连段（状态 3~6）.
    */
   public final void retreatState() {
      // Each frame end resolves hits, clamps stats and takes defaultDirection from attrs[16]
      // through isOne.
      if (this.isFrameEnd()) {
         this.clampRange();
         this.checkAreaAttack();
         this.defaultDirection = isOne(this.attrs[16]);
         this.syncDirectionFromState();
      }

      switch (this.action) {
         case 0:
            // Without input, the animation end plays the next stage if a press is buffered:
            // comboStage going from 0 to 1 enters state 4, from 1 to 2 enters state 5, and going
            // past 2 ends the combo in idle. Because setState clears pressCount, only presses made
            // during the current stage count.
            if (this.isIdle()) {
               if (this.pressCount > 0) {
                  --this.pressCount;
                  ++this.comboStage;
                  if (this.comboStage > 2) {
                     this.comboStage = 0;
                     this.setState((short)0);
                  } else {
                     MusicManager.soundEffects.play(SoundId.HERO_ATT);
                     this.setState((short)(this.comboStage + 3));
                  }
               } else {
                  this.setState((short)0);
               }
            }
            break;
         case 1:
         case 2:
         case 3:
         case 4:
            if (this.isIdle()) {
               this.setState((short)1);
            }

            if (this.attrs[15] != this.defaultDirection) {
               this.syncDirection();
               this.syncDirectionFromState();
            }
            break;
         case 9:
         case 10:
         case 11:
         case 12:
            if (this.isIdle()) {
               this.setState((short)1);
            }

            if (this.attrs[15] != this.defaultDirection) {
               this.syncDirection();
               this.syncDirectionFromState();
            }
            break;
         case 18:
            // Action 18 adds a buffered press on each frame it is seen. At the animation end, one
            // buffered press advances the stage, wrapping from 2 back to 0, so the combo restarts
            // at state 3.
            ++this.pressCount;
            if (this.isIdle()) {
               if (this.pressCount <= 0) {
                  this.comboStage = 0;
               } else {
                  --this.pressCount;
                  ++this.comboStage;
               }

               if (this.comboStage > 2) {
                  this.comboStage = 0;
               }

               MusicManager.soundEffects.play(SoundId.HERO_ATT);
               this.setState((short)(this.comboStage + 3));
            }
            break;
         case 19:
            if (this.hotkeys[0] != -1) {
               this.setState((short) (cooldownLevels[this.hotkeys[0]] + Game.players[0].skills[this.hotkeys[0]].level / 5));
            }
            break;
         case 20:
            if (this.hotkeys[1] != -1) {
               this.setState((short) (cooldownLevels[this.hotkeys[1]] + Game.players[0].skills[this.hotkeys[1]].level / 5));
            }
            break;
         case 21:
            if (this.hotkeys[2] != -1) {
               this.setState((short) (cooldownLevels[this.hotkeys[2]] + Game.players[0].skills[this.hotkeys[2]].level / 5));
            }
            break;
         case 22:
            if (this.hotkeys[3] != -1) {
               this.setState((short) (cooldownLevels[this.hotkeys[3]] + Game.players[0].skills[this.hotkeys[3]].level / 5));
            }
            break;
         default:
            break;
      }

   }

   /**
    * 移动中攻击连段（状态 7~9）.
    */
   public final void chaseState() {
      // Resolves hits every frame and keeps moving during combo states 7–9. Buffered presses chain
      // 7, 8 and 9, while movement input at the animation end switches to state 2; setState does
      // not clear pressCount for these states.
      this.checkAreaAttack();
      short speed;
      switch (this.action) {
         case 0:
            if (this.isIdle()) {
               if (this.pressCount > 0) {
                  --this.pressCount;
                  ++this.comboStage;
                  if (this.comboStage <= 2) {
                     this.setState((short)(this.comboStage + 7));
                  } else {
                     this.comboStage = 0;
                     this.setState((short)0);
                  }
               } else {
                  this.setState((short)0);
               }
            }

            speed = this.range[1];
            this.moveTowards(this.attrs[15], speed, speed);
            break;
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
            if (this.isIdle()) {
               this.setState((short)2);
            }

            if (this.attrs[15] != this.defaultDirection) {
               this.syncDirection();
               this.syncDirectionFromState();
            }

            speed = this.range[1];
            this.moveTowards(this.attrs[15], speed, speed);
            break;
         case 9:
         case 10:
         case 11:
         case 12:
         case 13:
         case 14:
         case 15:
         case 16:
            if (this.isIdle()) {
               this.setState((short)2);
            }

            if (this.attrs[15] != this.defaultDirection) {
               this.syncDirection();
               this.syncDirectionFromState();
            }

            speed = this.range[1];
            this.moveTowards(this.attrs[15], speed, speed);
            break;
         case 17:
            if (this.isIdle()) {
               this.setState((short)0);
            }
            break;
         case 18:
            ++this.pressCount;
            if (this.isIdle()) {
               if (this.pressCount <= 0) {
                  this.comboStage = 0;
               } else {
                  --this.pressCount;
                  ++this.comboStage;
               }

               if (this.comboStage > 2) {
                  this.comboStage = 0;
               }

               this.setState((short)(this.comboStage + 7));
            }
            break;
         case 19:
            if (this.hotkeys[0] != -1) {
               this.setState((short) (cooldownLevels[this.hotkeys[0]] + Game.players[0].skills[this.hotkeys[0]].level / 5));
            }
            break;
         case 20:
            if (this.hotkeys[1] != -1) {
               this.setState((short) (cooldownLevels[this.hotkeys[1]] + Game.players[0].skills[this.hotkeys[1]].level / 5));
            }
            break;
         case 21:
            if (this.hotkeys[2] != -1) {
               this.setState((short) (cooldownLevels[this.hotkeys[2]] + Game.players[0].skills[this.hotkeys[2]].level / 5));
            }
            break;
         case 22:
            if (this.hotkeys[3] != -1) {
               this.setState((short) (cooldownLevels[this.hotkeys[3]] + Game.players[0].skills[this.hotkeys[3]].level / 5));
            }
      }

   }

   /**
    * 技能释放状态（状态 19~39）.
    */
   public void castState() {
      // idleTime counts the frames spent in the cast.
      ++this.idleTime;
      switch (this.action) {
         case 1:
         case 2:
         case 3:
         case 4:
         case 6:
         case 7:
         case 8:
         case 13:
            // 只有状态 28~30 的技能在释放时可以移动
            if (this.attrs[3] != 28 && this.attrs[3] != 29 && this.attrs[3] != 30) {
               break;
            }

            if (this.attrs[15] != this.defaultDirection) {
               this.syncDirection();
               this.syncDirectionFromState();
            }

            // The movable skills walk at a fixed speed of 5.
            this.range[1] = 5;
            this.range[1] = 5;
            this.moveTowards(this.attrs[15], this.range[1], this.range[1]);
            break;
         default:
            break;
      }

      this.checkAreaAttack();
      // At the end of a cast most skills return to idle. States 25–27 repeat while the key at
      // Game.keyIndex is held and change nothing while it is released. With no key index they go
      // to the state in attrs[0] and start skill 2's cooldown, which setState leaves unset for
      // kind 2.
      if (this.isIdle()) {
         if (this.attrs[3] != 25 && this.attrs[3] != 26 && this.attrs[3] != 27) {
            this.setState((short)0);
         } else if (Game.keyIndex != -1) {
            if (KeyInput.isKeyDown(KeyInput.keyToMask(Game.keyMap[Game.keyIndex]))) {
               this.setState(this.attrs[3]);
            }
         } else {
            this.setState(this.attrs[0]);
            if (!ShopManager.owned[7]) {
               this.skills[2].setEnergy(this.skills[2].getInterval());
            }

            if (!ShopManager.activated) {
               this.skills[2].setEnergy(0);
            }
         }
      }

   }

   /**
    * 动画结束后回到空闲状态.
    */
   public final void deadState() {
      if (this.isIdle()) {
         this.setState((short)0);
      }

   }

   /**
    * 判定攻击，动画结束后回到空闲状态.
    */
   public final void stopState() {
      // Used by state 15: hits are still resolved and the player keeps moving at range[1] until
      // the animation ends.
      this.checkAreaAttack();
      if (this.isIdle()) {
         this.setState((short)0);
      }

      short speed = this.range[1];
      this.moveTowards(this.attrs[15], speed, speed);
   }

   /**
    * 动画结束且不在击飞中时回到地面并进入空闲状态.
    */
   public final void landState() {
      // States 12 and 13 wait for both the animation and any knockback to finish, then snap y to
      // baseY.
      if (this.isIdle() && !this.isMoving) {
         this.attrs[9] = this.baseY;
         this.setState((short)0);
      }

      this.moveTowards(this.attrs[15], this.range[1], this.range[1]);
   }

   /**
    * 根据输入动作更新朝向，并判断输入是否与当前方向相反.
    */
   public void updateKeyMap() {
      // Actions 3, 5, 7 and their +8 counterparts set direction 0, while 4, 6, 8 and their +8
      // counterparts set 1. Actions 1–8 and 9–16 set the same headings: 2, 3, 0, 1, 4, 5, 6, 7.
      this.blocked = false;
      switch (this.action) {
         case 3:
         case 5:
         case 7:
         case 11:
         case 13:
         case 15:
            this.direction = 0;
            break;
         case 4:
         case 6:
         case 8:
         case 12:
         case 14:
         case 16:
            this.direction = 1;
      }

      switch (this.action) {
         case 1:
         case 9:
            this.defaultDirection = 2;
            break;
         case 2:
         case 10:
            this.defaultDirection = 3;
            break;
         case 3:
         case 11:
            this.defaultDirection = 0;
            break;
         case 4:
         case 12:
            this.defaultDirection = 1;
            break;
         case 5:
         case 13:
            this.defaultDirection = 4;
            break;
         case 6:
         case 14:
            this.defaultDirection = 5;
            break;
         case 7:
         case 15:
            this.defaultDirection = 6;
            break;
         case 8:
         case 16:
            this.defaultDirection = 7;
      }

      // blocked is set when the requested heading is the opposite of the current heading
      // attrs[15], pairing 2 with 3, 0 with 1, 4 with 7 and 5 with 6. Heading 1 with action 3
      // (heading 0) is blocked, and onState1 and guardState then return to idle. With action 0,
      // defaultDirection keeps its previous value.
      if (this.defaultDirection == 2 && this.attrs[15] == 3) {
         this.blocked = true;
      } else if (this.defaultDirection == 3 && this.attrs[15] == 2) {
         this.blocked = true;
      } else if (this.defaultDirection == 0 && this.attrs[15] == 1) {
         this.blocked = true;
      } else if (this.defaultDirection == 1 && this.attrs[15] == 0) {
         this.blocked = true;
      } else if (this.defaultDirection == 4 && this.attrs[15] == 7) {
         this.blocked = true;
      } else if (this.defaultDirection == 7 && this.attrs[15] == 4) {
         this.blocked = true;
      } else if (this.defaultDirection == 5 && this.attrs[15] == 6) {
         this.blocked = true;
      } else if (this.defaultDirection == 6 && this.attrs[15] == 5) {
         this.blocked = true;
      }

   }

   /**
    * 在攻击帧上判定命中：发射飞弹、位移、召唤，并对范围内的目标造成伤害.
    */
   public final void checkAreaAttack() {
      // Runs only on a frame end and when updateCombatState allows it.
      if (this.isFrameEnd() && this.updateCombatState()) {
         if (this.attrs[3] == 22 || this.attrs[3] == 23 || this.attrs[3] == 24) {
            // Skill 1 states 22–24 spawn missiles cloned from Game.missileTypes[0]: 3, plus 3 more
            // for every five levels of Game.players[0]'s skill 1, so level 7 gives 6 and level 4
            // gives 3.
            for (int i = 0; i < Game.players[0].skills[1].level / 5 * 3 + 3; ++i) {
               Actor missile = Game.cloneActor(Game.findActor(Game.missileTypes[0]), false);
               if (missile != null) {
                  // A missile starts at x - 10 when defaultDirection is 0, otherwise at x plus
                  // randomRange(10, 20).
                  missile.setHome((short)(this.defaultDirection == 0 ? this.attrs[8] - 10 : this.attrs[8] + GameUtils.randomRange(10, 20)), this.attrs[9]);
                  missile.setFlag(16);
                  missile.setFlag(8);
                  missile.syncDirectionFromState();
               }
            }
         }

         int frameAction = Game.animations[this.attrs[6]].getFrameEvent(this.attrs[7], this.pathOffset[0]);
         // Frame event 2 moves the player by the event parameter along the heading, but only if
         // the new point lies inside Game.playArea.
         if (frameAction == 2) {
            int step = (short) Game.animations[this.attrs[6]].getEventParam(this.attrs[7], this.pathOffset[0]);
            if (this.attrs[15] == 0) {
               if (GameUtils.isPointInRect(this.attrs[8] + step, this.attrs[9], Game.playArea)) {
                  short x = this.attrs[8];
                  this.setHome((short)((this.attrs[15] != 0 ? -step : step) + x), this.attrs[9]);
               }
            } else if (GameUtils.isPointInRect(this.attrs[8] - step, this.attrs[9], Game.playArea)) {
               short x = this.attrs[8];
               this.setHome((short)((this.attrs[15] != 0 ? -step : step) + x), this.attrs[9]);
            }
         }

         // Frame event 7 spawns a Raider group whose id is the event parameter, plus 16 when
         // range[20] is 1.
         if (frameAction == 7) {
            int frame = Game.animations[this.attrs[6]].getEventParam(this.attrs[7], this.pathOffset[0]);
            Raider.spawnGroup((short)(this.range[20] == 1 ? frame + 16 : frame), this);
         }

         // Moving combo states 7–9 spend range[17] MP on each attack frame. With too little MP
         // only a float text shows, and the attack still goes ahead.
         if (this.attrs[3] == 7 || this.attrs[3] == 8 || this.attrs[3] == 9) {
            if (this.range[4] < this.range[17]) {
               Game.floatTexts.addElement(new FloatText(9, -1, this.attrs[8], this.attrs[9]));
            } else {
               this.addMana(-this.range[17]);
            }
         }

         // attacked is cleared before the loop and set by any landed hit; dispatchState reads it
         // after the state handler.
         this.attacked = false;

         for (int i = 0; i < Game.actorCount; ++i) {
            Actor other = Game.actors[Game.actorOrder[i]];
            if (other != null && this.isInRange(other) && other.isMoving() && other.isSolid() && GameUtils.rectsIntersect(this.getAttackRect(), other.getBodyRect())) {
               // A player attacking a ChaserAi goes through attackTarget, a ChaserAi attacker uses
               // its own routine, and a Summoner only gets takeDamage; every other actor uses the
               // inline logic below.
               if (!(this instanceof ChaserAi) && other instanceof ChaserAi) {
                  this.attackTarget(other, frameAction);
               } else if (this instanceof ChaserAi) {
                  ((ChaserAi)this).attackTarget(false);
               } else if (other instanceof Summoner) {
                  ((Summoner)other).takeDamage();
               } else {
                  int dodged;
                  // Dodge roll: targets in states 3, 4, 5 or 7 use a third of range[13], others
                  // the full value. A MonsterUnit away from its groundY still takes a plain hit
                  // and then falls through to the full hit; any other successful dodge puts the
                  // target in state 10 with flash 54.
                  if ((other.attrs[3] != 3 && other.attrs[3] != 4 && other.attrs[3] != 5 && other.attrs[3] != 7
                        || !GameUtils.rollChance(other.range[13] / 3, 100)) && (other.attrs[3] == 3 || other.attrs[3] == 4 || other.attrs[3] == 5
                        || other.attrs[3] == 7 || !GameUtils.rollChance(other.range[13], 100))) {
                     dodged = 0;
                  } else {
                     MonsterUnit enemy;
                     if (other instanceof MonsterUnit && (enemy = (MonsterUnit)other).attrs[9] != enemy.groundY) {
                        other.takeHit(this, GameUtils.randomBelow(10) * this.range[6] / 100 + this.range[6]);
                        if (frameAction > 4) {
                           Game.shakeScreen(5, 400);
                        }

                        this.attacked = true;
                        dodged = 0;
                     } else {
                        dodged = 1;
                     }

                     if (dodged != 0) {
                        other.setState((short)10);
                        Effect.addFlashEffect(Game.effectAnimIndex, (short)54, other.attrs[8], other.attrs[9] - 40);
                     }
                  }

                  if (dodged == 0) {
                     other.defaultDirection = greaterAsShort(other.attrs[8], this.attrs[8]);
                     // EnemyAttackState and Bomb targets take damage without the forced state
                     // change and the hurt sound.
                     if (!(other instanceof EnemyAttackState) && !(other instanceof Bomb)) {
                        if (other.attrs[3] == 3 || other.attrs[3] == 4 || other.attrs[3] == 5 || other.attrs[3] == 7) {
                           Effect.addEffectWithOffset(Game.effectAnimIndex, (short)(GameUtils.randomBelow(3) + 37), 320, 192);
                        }

                        other.setState((short)(this.getFrameIndexCount() + 12));
                        MusicManager.soundEffects.play(SoundId.ENEMY_HURT);
                     }

                     // Same damage base as attackTarget: attack plus randomBelow(10) percent,
                     // doubled on a crit. A crit also sets MonsterUnit.inverted, and a normal hit
                     // clears it.
                     int bonus = GameUtils.randomBelow(10) * this.range[6] / 100;
                     int damage = this.range[6] + bonus;
                     short critRate = this.range[8];
                     effectX = other.attrs[8];
                     effectY = other.attrs[9];
                     if (GameUtils.rollPercent(critRate)) {
                        damage <<= 1;
                        critPending = true;
                        normalHit = false;
                        if (other instanceof MonsterUnit) {
                           ((MonsterUnit)other).inverted = true;
                        }
                     } else {
                        critPending = false;
                        normalHit = true;
                        int flash = GameUtils.randomBelow(6) + 31;
                        Effect.addFlashEffect(Game.effectAnimIndex, (short)flash, effectX, effectY);
                        if (other instanceof MonsterUnit) {
                           ((MonsterUnit)other).inverted = false;
                        }
                     }

                     // Combo tier bonus, using the same tiers paint shows.
                     int comboLevel = this.combo / 50;
                     if (comboLevel >= 200) {
                        damage += damage * 100 / 100;
                     } else if (comboLevel >= 150) {
                        damage += damage * 50 / 100;
                     } else if (comboLevel >= 100) {
                        damage += damage * 30 / 100;
                     } else if (comboLevel >= 50) {
                        damage += damage * 10 / 100;
                     } else if (comboLevel >= 20) {
                        damage += damage * 5 / 100;
                     }

                     // Skill states 19–39 add values[2] percent of the damage so far; damage 300
                     // with values[2] of 50 becomes 450.
                     if (this.attrs[3] >= 19 && this.attrs[3] <= 39) {
                        damage += this.skills[(this.attrs[3] - 19) / 3].computeValues(this.skills[(this.attrs[3] - 19) / 3].level)[2] * damage / 100;
                     }

                     other.takeHit(this, damage);
                     if (frameAction > 4) {
                        Game.shakeScreen(5, 400);
                     }

                     this.attacked = true;
                     // Each hit adds 50 combo, plus 2 more with a partner whose range[0] is below
                     // 6 or 3 more otherwise, unless partner.range[14] is 3. heartbeat set to 0
                     // restarts the combo timer.
                     this.combo += 50;
                     if (this.partner != null && this.partner.range[14] != 3) {
                        if (this.partner.range[0] < 6) {
                           this.combo += 2;
                        } else {
                           this.combo += 3;
                        }
                     }

                     this.heartbeat = 0;
                  }
               }
            }
         }

         this.attackNearby();
      }
   }

   /**
    * 扣除 50000 点生命，生命耗尽时进入死亡状态.
    */
   public final void applyFatalDamage() {
      // Flag 8192 protects the player; otherwise 50000 is taken from HP, and a result at or below
      // zero starts death state 16 and sets flag 16384.
      if (!this.hasFlag(8192)) {
         this.range[2] -= 50000;
         if (this.range[2] <= 0) {
            this.setState((short)16);
            this.setFlag(16384);
         }

      }
   }
}
