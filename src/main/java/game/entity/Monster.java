/*
 * Runs one enemy actor. onAttrsBound copies configuration from attrs into a fresh range array,
 * derives level stats from cubic growth curves, scales them by map difficulty and either loads a
 * patrol route or enters its start state. Each tick, dispatchState counts down status effects and
 * falls. It then either steps along waypoints or lets an AI pick attackType from distances,
 * detection boxes and seven latching cooldowns, and a switch on the state in attrs[3] acts on that
 * pick. Hits flow through attackTarget, takeHit and addHp into death state 16, which onState8
 * turns into rewards and drops.
 */
package game.entity;

import app.audio.MusicManager;
import app.audio.SoundId;

import java.lang.reflect.Array;

import javax.microedition.lcdui.Graphics;

/**
 * attrs holds the loaded configuration: attrs[8]/attrs[9] are world x/y, since the camera offset
 * is subtracted from them when drawing, attrs[3] is the current state and attrs[6] indexes
 * Game.animations. range is rebuilt in onAttrsBound and holds runtime stats such as current hp in
 * range[2], max hp in range[3], attack in range[6] and defense in range[7].
 */
public final class Monster extends Actor {
    /**
     * Row i holds the single frame {i}, and the first row, new short[1], is {0}. So onStateUpdate
     * shows frame n for state n in 0..23, while states 24 and above other than 100 leave the
     * current frame untouched.
     */
    public static final short[][] frameTable = {
        new short[1],
        {1},
        {2},
        {3},
        {4},
        {5},
        {6},
        {7},
        {8},
        {9},
        {10},
        {11},
        {12},
        {13},
        {14},
        {15},
        {16},
        {17},
        {18},
        {19},
        {20},
        {21},
        {22},
        {23},
    };
    
    /**
     * paint looks this up with attrs[6] - 15, so the nine entries serve animation indices 15
     * through 23; for example attrs[6] 17 selects index 2.
     */
    public static String[] monsterNames;//怪物名字，固定
    
    static {
        String[] names= {"恶狼", "士兵", "法师", "天使", "术士", "僵尸", "强盗", "天使长", "暗天使长"};
        monsterNames = names;
    }
    
    public static boolean debugLogging = false;
    /**
     * Cleared at the start of each resolved attack frame and set when the attack rectangle
     * overlaps the player's body. While it stays false at a frame end, dispatchState advances
     * pathOffset[1] by getFrameCountLeft().
     */
    boolean attacked;//本帧是否已命中英雄
    public short groundY;//落地高度
    public boolean falling;//是否正在下落
    public short fallSpeed;//下落速度
    public short fallAccel; //下落加速度
    private boolean hurt;//是否受伤
    private boolean burning;//是否燃烧中
    private boolean burnDone;//燃烧效果是否结束
    /**
     * Chosen anew on each AI tick. 0 means no action, 1..8 walk (state 1) and 9..16 move (state 2)
     * in one of eight headings, and 18 requests attack state attackVariant + 3. The facing
     * branches set 17 and 19.
     */
    private int attackType;//AI行动类型
    /**
     * Set when the heading chosen this tick is the opposite of attrs[15]; states 1 and 2 then drop
     * back to state 0 instead of moving.
     */
    private boolean chargeReady;//目标方向与当前朝向相反
    /**
     * Added to 3 to pick the attack state, so values 0..2 give states 3..5. setState resets it to
     * 0 whenever the previous state was 0, after the caller has already computed its argument from
     * it.
     */
    private int attackVariant;//攻击变体ID
    /**
     * One row per route segment. range[35] is the row being walked, and the step index restarts at
     * 1 for each pass.
     */
    private short[][] waypoints;//路径点集 【格式:{路径ID,重复次数,已重复次数,当前步索引,目标帧}】
    /**
     * Separates onState8's one-time reward phase from its later phase, which waits for the overlay
     * to finish.
     */
    private boolean exploded;//是否已死亡

    /**
     * The three status sprites are built with effect 66, and paint draws each one only while its
     * hurt, burning or shielded flag is set.
     */
    private EffectSprite hurtSprite = new EffectSprite(Game.effectAnimIndex, (short) 66, 0, 0, 0);//受伤特效
    private EffectSprite burnSprite = new EffectSprite(Game.effectAnimIndex, (short) 66, 0, 0, 0);//燃烧特效
    private EffectSprite shieldSprite = new EffectSprite(Game.effectAnimIndex, (short) 66, 0, 0, 0);//护盾
    /**
     * Shared by the hurt, burning and shield countdowns in dispatchState. Each active effect
     * decrements this same counter, so two active effects shorten each other.
     */
    int effectTimer;//效果计时器
    /**
     * Seven latch counters for the AI branches, where -1 means idle. A branch sets its own counter
     * to a start value (15, 5, 2 or 1), clears the others to -1 and decrements its counter on
     * later entries. The branch is re-entered while its counter is 0 or more, so a start of 15 is
     * counted down through 0 before the latch lets go.
     */
    public int cooldownRight = -1;
    public int cooldownLeft = -1;
    public int cooldownDown = -1;
    public int cooldownUp = -1;
    public int cooldownFront = -1;
    public int cooldownBack = -1;
    public int cooldownDiag = -1;
    /**
     * While false, every "!rollPercent(50) || !aggressive" test picks attack 18. When true, those
     * tests pick it only when the 50% roll fails.
     */
    private boolean aggressive = false; //是否激进模式
    /**
     * Set in onAttrsBound when flag 1024 is present. A charmed monster skips dispatchState's AI,
     * status and falling logic and restores savedFrame whenever its animation is idle.
     */
    public boolean charmed = false;
    /**
     * attrs[7], captured at bind time for charmed monsters.
     */
    private short savedFrame = 0;//固定状态下播放的帧
    public boolean shielded;
	/**
	 * Twelve stats from the growth curves at the monster's level. Index 1 is max hp, and indices
	 * 3, 4, 5 and 6 are copied into range[5], range[6], range[7] and range[8]. Index 7 is the hit
	 * chance used by attackTarget and index 11 the experience reward. Difficulty scaling does not
	 * touch this array.
	 */
	public final short[] derivedStats=new short[12];
	/**
	 * Subtracted from hp on each half-second tick of hurt, burning or shield time.
	 */
	int burnDamage;
    final int sightRange = 50;
    /**
     * Keeps the half-health summon in dispatchState to a single run.
     */
    private boolean summoned = false;
    /**
     * bodySprite is created only when range[49] is 1, the same test paint uses before drawing it.
     * overlaySprite is created for every monster, restarted on death and drawn once range[2]
     * reaches 0.
     */
    EffectSprite bodySprite;
    EffectSprite overlaySprite;
    public String label = null;//随机编号文字
    public short[] auxValues = new short[2];//辅助数据数组
    /**
     * Set to 30 by states 12..14, 17 and 21..23. paint decrements it once per draw while it is 0
     * or more, publishes hp and name while it is positive, and clears the target display at 0,
     * after which it rests at -1.
     */
    public int labelTimer = 0; //血条显示计时器
    public boolean showingLabel = false; //是否显示血条
    /**
     * Counts AI ticks since the last hit. takeHit resets it, but first refills range[15] from
     * range[14] when more than 5 ticks have passed.
     */
    public int idleCounter;//闲置计时器
    /**
     * Heading frozen by the cooldownDown branch; it is recomputed only while that counter is above
     * 10.
     */
    int lastDirection = -1;//最后朝向
    /**
     * Completed patrol passes, compared against range[36] when the route loops a fixed number of
     * times.
     */
    int cycleCount;//循环次数
    /**
     * Starts from range[3] and range[2]; addHp changes only hp and clamps it into 0..maxHp.
     */
    public int maxHp;//最大血量
    public int hp;
    /**
     * Adds 10 to the digit effect ids in addHp.
     */
    boolean negative;//为 true 时伤害数字使用另一套图片

    /**
     * Maps the angle from this monster to (targetX, targetY) onto eight heading codes, each
     * covering a 32-unit sector. (16,48] gives 7, (48,80] gives 3, (80,112] gives 6, (112,144]
     * gives 0, (144,176] gives 4, (176,208] gives 2, (208,240] gives 5, and anything else gives 1.
     * For example an angle of 100 returns 6.
     */
    private short shiftRect(int targetX, int targetY) {
        int angle = GameUtils.computeAngle(targetX - this.attrs[8], targetY - this.attrs[9]);
        return 16 < angle && angle <= 48 ? (short) 7
                : 48 < angle && angle <= 80 ? (short) 3
                : 80 < angle && angle <= 112 ? (short) 6
                : 112 < angle && angle <= 144 ? (short) 0
                : 144 < angle && angle <= 176 ? (short) 4
                : 176 < angle && angle <= 208 ? (short) 2 : 208 < angle && angle <= 240 ? (short) 5 : (short) 1;
    }
    
    /**
     * Raises each listed stat by ratio percent using integer math: base 120 at ratio 50 becomes
     * 120*50/100 + 120 = 180. Indices 14..33 include the detection box sizes in range[16..27] and
     * the branch chances in range[28..33], so a higher difficulty also widens the boxes and raises
     * those chances.
     */
    private void scaleStats(int ratio) {
        for (int index = 14; index <= 33; ++index) {
            short base = this.range[index];
            this.range[index] = (short) (base * ratio / 100 + base);
        }
        // Covers range[1] through range[8] plus range[13]. Slot 1 is the movement step, which the
        // next setState overwrites with the frame duration.
        short[] scaledSlots = new short[]{1, 2, 3, 4, 5, 6, 7, 8, 13};
        
        for (int index = 0; index < scaledSlots.length; ++index) {
            short base = this.range[scaledSlots[index]];
            this.range[scaledSlots[index]] = (short) (base * ratio / 100 + base);
        }
        // Re-sync the fields, because onAttrsBound set them from the unscaled values.
        this.maxHp = this.range[3];
        this.hp = this.range[2];

    }
    
    /**
     * Starts a vertical hop, taking speed and acceleration from getFrameWidth() and
     * getFrameHeight(). Only the first call of a fall records groundY and sets attrs[4] to 100; a
     * call during a fall just restarts the speed. dispatchState then moves y and lands the monster
     * back on groundY.
     */
    private void startFall() {
        this.fallSpeed = (short)this.getFrameWidth();
        this.fallAccel = (short)this.getFrameHeight();
        if (!this.falling) {
            this.falling = true;
            this.attrs[4] = 100;
            this.groundY = this.attrs[9];
        }
    }
    
    /**
     * Resolves one attack frame, and runs only when the frame ends and updateCombatState() returns
     * true. The player is tested first, with a hit chance of derivedStats[7] minus the player's
     * range[41]. A miss shows float text 15 and returns before other actors are tested or the
     * screen shakes.
     */
    private void attackTarget() {
            if (this.isFrameEnd() && this.updateCombatState()) { 
                this.attacked = false;
                if (Game.player != null && Game.player.isSolid() && this.isInRange(Game.player) && GameUtils.rectsIntersect(this.getAttackRect(), Game.player.getBodyRect())) {
                    if (Game.player.inRange(this)) {
                        // For example 60 minus an evasion of 25 gives a 35% hit, and any negative
                        // result is a guaranteed miss.
                        int chance = this.derivedStats[7] - Game.player.range[41]; // 命中率减去英雄闪避
                        if (chance < 0 || !GameUtils.rollPercent(chance)) {
                            Game.floatTexts.addElement(new FloatText(15, -1, Game.player.attrs[8], Game.player.attrs[9]));
                            return;
                        }
                        // Turns the player by comparing the two x positions, and sets its
                        // direction flag opposite to this monster's attrs[16].
                        Game.player.defaultDirection = this.greaterAsShort(Game.player.attrs[8], this.attrs[8]); // 根据相对位置设置朝向
                        Game.player.direction = (short)(this.attrs[16] == 0 ? 1 : 0);

                        // 处理攻击特效
                        Effect overlay = Effect.overlays[8]; // 当前屏幕上的特效
                        // overlay holds slot 8 as it was read before any effect starts, so none of
                        // the effects below replace an overlay still playing. hitKind becomes 6
                        // for effect type 2, which later starts the player's animation.
                        int hitKind = 2;
                        // range[51] is the proc chance copied from attrs[52], and range[43] picks
                        // one of four effects. Positions are converted to screen coordinates
                        // first.
                        if (this.range[51] != 0 && GameUtils.rollPercent(this.range[51])) {
                            int effectX = Game.player.attrs[8] - Game.cameraX;
                            int effectY = Game.player.attrs[9] - Game.cameraY;

                            switch (this.range[43]) { // 攻击类型特效
                                case 0:
                                    if (overlay == null || overlay.isFinished()) {
                                        Effect.setSlot((byte)8, Game.effectAnimIndex, (short)43, effectX, effectY, Game.player, (byte)15);
                                    }
                                    break;
                                case 1:
                                    if (overlay == null || overlay.isFinished()) {
                                        Effect.setSlot((byte)8, Game.effectAnimIndex, (short)44, effectX, effectY, Game.player, (byte)15);
                                    }
                                    break;
                                // Type 2 draws 5 pixels lower than the player's position.
                                case 2:
                                    effectY += 5;
                                    hitKind = 6;
                                    if (overlay == null || overlay.isFinished()) {
                                        Effect.setOverlay(Game.effectAnimIndex, (short)45, effectX, effectY, (byte)4, (byte)6);
                                    }
                                    break;
                                case 3: // 向上偏移
                                    // Type 3 draws 70 pixels above the player and sets hitKind 5.
                                    effectY -= 70;
                                    hitKind = 5;
                                    if (overlay == null || overlay.isFinished()) {
                                        Effect.setOverlay(Game.effectAnimIndex, (short)48, effectX, effectY, (byte)10, (byte)5);
                                    }
                                    break;
                            }
                        }

                        // When no overlay is playing, a frame index count of 0..2 puts the player
                        // into state 12..14.
                        if ((overlay == null || overlay.isFinished()) && this.getFrameIndexCount() <= 2) {
                            Game.player.setState((short) (this.getFrameIndexCount() + 12));
                            MusicManager.soundEffects.play(SoundId.HERO_HURT);
                        }

                        // range[6] is the attack stat, taken from derivedStats[4].
                        Game.player.takeHit(this, this.range[6]); // 触发英雄受击逻辑
                        if (hitKind == 6) {
                            Game.player.startAnimation();
                        }
                    }

                    // A frame event above 1 shakes the screen.
                    if (Game.animations[this.attrs[6]].getFrameEvent(this.attrs[7], this.pathOffset[0]) > 1) {
                        Game.shakeScreen(1, 400);
                    }
                    // Set whenever the rectangles overlapped, even if the player's inRange check
                    // rejected the hit.
                    this.attacked = true;
                }

                // 同时打击范围内的其他角色
                for (int index = 0; index < Game.actorCount; ++index) {
                    // Every other listed actor whose body overlaps the attack rectangle is hit
                    // with 0 damage. A Monster hit this way still loses 1 hp, through takeHit's
                    // minimum damage.
                    Actor other = Game.actors[Game.actorOrder[index]];
                    if (other != null && this.isInRange(other) && other.isSolid() && GameUtils.rectsIntersect(this.getAttackRect(), other.getBodyRect())) {
                        other.takeHit(this, 0);
                    }
                }
            }
    }

    /**
     * Picks the frame for the new state: state 100 uses frame 1, and states 0..23 use their own
     * number through frameTable.
     */
    @Override
    public final void onStateUpdate() {
        if (this.attrs[3] == 100) {
            super.setFrame((short)1);
        } else if (this.attrs[3] < frameTable.length) {
            super.setFrame(frameTable[this.attrs[3]][0]);
        }
    }

    /**
     * Changes hp, shows the amount as floating digits and starts death once hp reaches 0. Because
     * of Math.abs, healing and damage show the same digits. For -37 it adds effects 3 and 7 (13
     * and 17 when negative is set), 15 pixels apart and 52 pixels above the monster.
     */
    @Override
    public final void addHp(int amount) {
        int digit = 0;
        this.hp += amount;
        // Overheal and overkill are absorbed by the clamp.
        if (this.hp < 0) {
            this.hp = 0;
        } else if (this.hp > this.maxHp) {
            this.hp = this.maxHp;
        }

        String text = String.valueOf(Math.abs(amount));
        byte fontOffset;
        if (this.negative) {
            fontOffset = 10;
        } else {
            fontOffset = 0;
        }

        fontOffset += 0;
        
        for(; digit < text.length(); ++digit) {
            // Subtracting 48 turns an ASCII digit into 0..9.
            Effect.addEffectWithOffset(Game.effectAnimIndex, (short)(text.charAt(digit) + fontOffset - 48), this.attrs[8] + digit * 15 - Game.cameraX, this.attrs[9] - 52 - Game.cameraY);
        }

        // setState(16) runs before flag 16384 is set, so its quest kill count still sees a living
        // monster. After that, takeHit's dead branch handles any further hits.
        if (this.hp <= 0) {
            MusicManager.soundEffects.play(SoundId.BOSS_DIE);
            this.setState((short)16);
            this.startFall();
            this.setFlag(16384);
        }

    }

    /**
     * Draws the animation mirrored by attrs[16], then the hp display, status sprites and death
     * overlay, each offset from the monster's screen position.
     */
    @Override
    public final void paint(Graphics g, int x, int y) {
        Animation animation = this.getAnimation();
        if (animation != null) {
            animation.draw(g, this.attrs[7], this.pathOffset[0], x, y, this.attrs[16] == 0);
            // Flag 8192 marks a finished death; once it is set, no hp display, effect or hurt
            // sprite is drawn.
            if (!this.hasFlag(8192)) {
                if (this.labelTimer >= 0) {
                    // When labelTimer reaches 0, the shared target display is cleared once. The
                    // decrement below then leaves the timer at -1, which skips this block from
                    // then on.
                    if (this.labelTimer == 0) {
                        Game.targetHp = 0;
                        Game.targetMaxHp = 0;
                        Game.targetName = "";
                    } else {
                        Game.targetHp = this.hp;
                        Game.targetMaxHp = this.maxHp;
                        int index = this.attrs[6];
                        // The label is chosen once, on the first draw that shows the hp display.
                        if(label==null) {
                        switch (GameUtils.randomRange(0,5)) {
                        case 0:
                       	 label="甲";
                       	 break;
                        case 1:
                       	 label="乙";
                       	 break;
                        case 2:
                       	 label="丙";
                       	 break;
                        case 3:
                       	 label="丁";
                       	 break;
                        case 4:
                       	 label="戊";
                       	 break;
                        case 5:
                       	 label="戌";
                       	 break;
                        }
                        }
                        // Only animation indices 15..23 have a name; any other index shows an
                        // empty string.
                        Game.targetName = index >= 15 && index <= 23 ? (index < 20 ? monsterNames[index - 15] : monsterNames[index - 15]) : "";
                        MonsterUnit.inDialog = true;
                    }
                    this.labelTimer--;
                }

                // paintEffect draws 50 pixels above the position.
                this.paintEffect(g, x, y - 50);
            }

            if(this.range[49]==1) {
                this.hasFlag(8192);
            }

            if(this.hurt) {
                if (!this.hasFlag(8192)) {
                    this.hurtSprite.draw(g, this.attrs[8] - Game.cameraX, this.attrs[9] - 40 - Game.cameraY);
                }
            }

            if(this.burning) {
                this.burnSprite.draw(g, this.attrs[8] - Game.cameraX, this.attrs[9] - Game.cameraY);
            }

            if (this.shielded) {
                this.shieldSprite.draw(g, this.attrs[8] - Game.cameraX, this.attrs[9] - Game.cameraY);
            }

            // takeHit lowers range[2] together with hp, so the death overlay appears once range[2]
            // reaches 0.
            if(this.range[2]<=0) {
                if(this.overlaySprite!=null) {
                	this.overlaySprite.draw(g, this.attrs[8] - Game.cameraX, this.attrs[9] - Game.cameraY);
                }
            }

            // bodySprite is non-null here because onAttrsBound creates it under the same range[49]
            // test.
            if(this.range[49]==1) {
                this.bodySprite.draw(g, this.attrs[8] - Game.cameraX, this.attrs[9] - Game.cameraY - 16);
            }

        }
    }

    /**
     * Remembers the old state in savedState, resets idleTime and resyncs direction. It then
     * applies state-specific side effects, picks the frame, and resets the movement step range[1]
     * to the new frame duration.
     */
    @Override
    public final void setState(short state) {
        this.savedState = this.attrs[3];
        this.attrs[3] = state;
        this.idleTime = 0;
        this.syncDirection();
        this.syncDirectionFromState();
        if (state == 3) {
            MusicManager.soundEffects.play(SoundId.BOSS_FIRE);
            MusicManager.soundEffects.play(SoundId.WOLF);
        }

        // Leaving state 0 resets attackVariant. Callers that pass attackVariant + 3 have already
        // evaluated it by this point.
        switch(this.savedState) {
        case 0:
            this.attackVariant = 0;
            break;
        }

        // Entering death state 16 counts a kill once, because monsters already flagged 8192 or
        // 16384 are skipped.
        switch(this.attrs[3]) {
            case 16:
                // 更新对应怪物的击杀计数（已在死亡中的不再计）
                if (Game.questProgress != null && !this.hasFlag(8192) && !this.hasFlag(16384)) {
                    // questProgress holds groups of four strings, where element 1 is a monster
                    // type, 2 the target count and 3 the current count. If range[44] equals the
                    // type in a group of 3, 10, 4, the count becomes 5. The count stops rising
                    // once it equals the target.
                    for(int i = 0;i < Game.questProgress.size();i+=4){
                        short temp = Short.parseShort((String) Game.questProgress.elementAt(i+1));
                        if (this.range[44] == temp) {
                            int curr = Short.parseShort((String) Game.questProgress.elementAt(i+3));
                            if (curr != Short.parseShort((String) Game.questProgress.elementAt(i+2))) {
                                curr+=1;
                                Game.questProgress.setElementAt(curr+"",i+3);
                            }
                        }
                    }
                }
                break;
        }

        // range[1] is the step size that moveTowards uses, so each state change resets it.
        this.onStateUpdate();
        this.range[1] = (short)this.getFrameDuration();
    }

    /**
     * Takes the damage minus defense range[7], with a minimum of 1: 30 against defense 12 costs
     * 18, while 10 costs 1. A hit also stops patrolling by setting range[37] to 1 and drains
     * range[15] by the attacker's range[6]. A monster already flagged 8192 or 16384 returns false
     * and is put back into state 16.
     */
    @Override
    public final boolean takeHit(Actor attacker, int damage) {
        boolean accepted = true;
        // Every hit starts a hop, even on a dead monster.
        this.startFall();
        if (!this.hasFlag(8192) && !this.hasFlag(16384)) {
            if (this.range[37] == 0) {
                this.range[37] = 1;
            }

            int realDamage = damage - this.range[7];
            // Player.tick is raised to the absolute damage whenever that is larger.
            if (Math.abs(damage) > Player.tick) {
                Player.tick = Math.abs(damage);
            }

            // Minimum-damage hits lower hp only; range[2] drops only on hits above defense.
            if (realDamage <= 0) {
                this.addHp(-1);
            } else {
                this.range[2] -= realDamage;
                this.addHp(-realDamage);
            }

            Player.showCombo = true;
            // After more than 5 quiet AI ticks, range[15] is refilled from range[14] before being
            // drained.
            if (this.idleCounter > 5) {
                this.range[15] = this.range[14];
            }

            this.idleCounter = 0;
            this.range[15] -= attacker.range[6];
        } else {
            this.setState((short)16);
            this.startFall();
            accepted = false;
        }

        return accepted;
    }

    /**
     * Builds runtime stats once attrs is loaded. Level-dependent attrs get
     * SpawnController.levelBonus, range is rebuilt from attrs and derivedStats comes from the
     * growth curves. Difficulty scaling is applied last, and the monster either starts a patrol
     * route or enters state range[38].
     */
    @Override
    public final void onAttrsBound() {
        // attrs[46] becomes the level in range[45]; attrs[48], attrs[50] and attrs[52] feed
        // range[40], range[42] and range[51].
        this.attrs[46] += SpawnController.levelBonus;
        this.attrs[48] += SpawnController.levelBonus;
        this.attrs[50] += SpawnController.levelBonus;
        this.attrs[52] += SpawnController.levelBonus;
        // A new 52-entry array, so indices 0..51 are valid and every slot not copied below starts
        // at 0.
        this.range = new short[52];
        this.defaultDirection = this.attrs[15];
        this.direction = this.attrs[16];
        // range[16]/range[17] are the width and height of the first AI detection box.
        // range[18..27] hold the other five boxes, and range[28..33] hold their chances.
        this.range[16] = 800;
        this.range[17] = 480;
        this.range[18] = this.attrs[27];
        this.range[19] = this.attrs[28];
        this.range[20] = this.attrs[29];
        this.range[21] = this.attrs[30];
        this.range[22] = this.attrs[31];
        this.range[23] = this.attrs[32];
        this.range[24] = this.attrs[33];
        this.range[25] = this.attrs[34];
        this.range[26] = this.attrs[35];
        this.range[27] = this.attrs[36];
        this.range[28] = this.attrs[37];
        this.range[31] = this.attrs[40];
        this.range[32] = this.attrs[41];
        this.range[29] = this.attrs[38];
        this.range[30] = this.attrs[39];
        this.range[13] = this.attrs[23];
        this.range[33] = this.attrs[42];
        this.range[34] = this.attrs[43];
        this.range[38] = this.attrs[44];
        this.range[39] = this.attrs[47];
        this.range[40] = this.attrs[48];
        this.range[41] = this.attrs[49];
        this.range[42] = this.attrs[50];
        this.range[43] = this.attrs[51];
        this.range[51] = this.attrs[52];
        this.range[44] = this.attrs[45];
        this.range[45] = this.attrs[46];
        this.range[46] = this.attrs[55];
        this.range[48] = this.attrs[56];
        this.range[49] = this.attrs[53];
        this.range[50] = this.attrs[54];
        this.cooldownRight = -1;
        this.cooldownLeft = -1;
        this.cooldownDown = -1;
        this.cooldownUp = -1;
        this.cooldownFront = -1;
        this.cooldownDiag = -1;
        this.cooldownBack = -1;
        short level = this.range[45];
        int index = 0;

        // 按等级的三次多项式计算各项属性
        while(index < 12) {
            short cubic = DataLoader.growthCurves[this.range[44]][index][0];
            short square = DataLoader.growthCurves[this.range[44]][index][1];
            short linear = DataLoader.growthCurves[this.range[44]][index][2];
            short constant = DataLoader.growthCurves[this.range[44]][index][3];
            // Each term is divided by 100 separately. Coefficients 2, 30, 500, 1000 at level 10
            // give 20 + 30 + 50 + 10 = 110.
            int value = cubic * (level * level * level) / 100 + square * (level * level) / 100 + linear * level / 100 + constant / 100;
            if (index == 1) {
                this.maxHp = value;
            }

            this.derivedStats[index] = (short)value;
            ++index;
        }

        // Current and max hp both start at the curve's max hp, and range[4]/range[5] also start
        // equal.
        this.range[3]=(this.derivedStats[1]);
        this.range[2] = this.range[3];
        this.hp = this.maxHp;
        this.range[5] = this.derivedStats[3];
        this.range[4] = this.range[5];
        this.range[6] = this.derivedStats[4];
        this.range[7] = this.derivedStats[5];
        this.range[8] = this.derivedStats[6];
        this.overlaySprite = new EffectSprite(Game.effectAnimIndex, (short) 51, 0, 0, 0);
        if (this.range[49] == 1) {
            this.bodySprite = new EffectSprite(Game.effectAnimIndex, (short) 52, 0, 0, -1);
        }

        // Flag 1024 makes the monster charmed, holding its bind-time frame.
        if (this.hasFlag(1024)) {
            this.charmed = true;
            this.savedFrame = this.attrs[7];
        }

        if (!this.charmed) {
            // attrs[21] is the patrol route id; -1 means the monster starts under AI control.
            if (this.attrs[21] != -1) {
                int[] dimensions = new int[2];
                short[][][] paths = LevelData.patrolRoutes;
                dimensions[0] = paths[this.attrs[21]].length;
                dimensions[1] = 5;
                // A rows-by-5 short array, one row per route entry.
                this.waypoints = (short[][]) Array.newInstance(short.class, dimensions);

                for(int row = 0; row < this.waypoints.length; ++row) {
                    for(int column = 0; column < this.waypoints[0].length; ++column) {
                        // Each row gets the route entry's path id, repeat count and frame, a
                        // repeat counter of 0 and a step index of 1.
                        this.waypoints[row][0] = paths[this.attrs[21]][row][0];
                        this.waypoints[row][1] = paths[this.attrs[21]][row][1];
                        this.waypoints[row][2] = 0;
                        this.waypoints[row][3] = 1;
                        this.waypoints[row][4] = paths[this.attrs[21]][row][2];
                    }
                }

                // Start on the first row's frame; range[35] is still 0 from the new range array.
                this.setFrame(this.waypoints[0][4]);
                this.range[37] = 0;//沿路径移动
            } else {
                this.range[37] = 1;//无漂移路线
                this.setState(this.range[38]);
            }
        }
        // Scaling runs after hp is set and re-syncs maxHp and hp itself. derivedStats, including
        // the hit chance and reward, keeps its unscaled values.
        if (Settings.mapDifficulty == 1) {          // 属性提升50%
            scaleStats(50);
        } else if (Settings.mapDifficulty == 2) {   // 属性提升100%
            scaleStats(100);
        }
    }

    @Override
    public final byte[][] getHitBoxes() {
        return null;
    }

    /**
     * Not solid when range exists and hp is below 0, or in death state 16. Otherwise it is not
     * solid when flag 16 or 8 is missing, flag 8192 is set, state 12 has at least 8 frames left,
     * or the state is 15, unless shielded keeps it solid.
     */
    @Override
    public final boolean isSolid() {
        boolean solid = true;
        if (this.range != null && this.hp < 0 || this.attrs[3] == 16) {
            solid = false;
        } else if ((!this.hasFlag(16) || !this.hasFlag(8) || this.hasFlag(8192) || this.attrs[3] == 12 && this.getFrameCount() - this.getFrameIndexFromRange() >= 8 || this.attrs[3] == 15 || this.attrs[3] == 16) && !this.shielded) {
            solid = false;
        }

        return solid;
    }

    /**
     * Per-tick update that returns false on every path. Non-charmed monsters run, in order, the
     * half-health summon, the hurt, burning and shield countdowns, falling, and the forced idle
     * check. They then do either patrol stepping (range[37] is 0) or the AI and state switch.
     */
    @Override
    public final boolean dispatchState() {
        if (this.charmed) {
            if (this.isIdle()) {
                this.setFrame(this.savedFrame);
            }
        } else {
            // 生命低于一半时召唤飞行单位（仅一次）
            if (this.attrs[6] >= 20 && this.attrs[6] <= 22 && !this.summoned && this.hp < this.maxHp / 2) {
                // Monsters with animation index 20..22 summon range[46] clones once hp drops below
                // half. With maxHp 101 the limit is 50, so hp 49 triggers it. summoned is set even
                // when the template is not a Flyer.
                for(int count = 0; count < this.range[46]; ++count) {
                    Actor blueprint = Game.findActor(ChaserActor.goldTemplateId);
                    if (blueprint instanceof Flyer) {
                        Flyer flyer = (Flyer)Game.cloneActor(blueprint, false);
                        if (flyer != null) {
                            flyer.setHome(this.attrs[8], (short)(this.groundY + 3));
                            // Half of the clones start awake on frame 2.
                            if (GameUtils.rollPercent(50)) {
                                flyer.awake = true;
                                flyer.setFrame((short)2);
                            }
                        }
                    } else {
                        System.out.println(">>ERROR: XDestructible 物品蓝本为无效蓝本!!");
                    }
                }
                this.summoned = true;
            }

            if (this.hurt) {
                --this.effectTimer;
                // While time remains and the monster is alive, an idle animation is reset to state
                // 0. Damage lands on each tick where effectTimer is a multiple of Game.fps >> 1,
                // so Game.fps must be at least 2 for that modulo.
                if (this.effectTimer > 0 && !this.hasFlag(8192)) {
                    if (this.isIdle()) {
                        this.setState((short)0);
                    }

                    if (this.effectTimer % (Game.fps >> 1) == 0L) {
                        this.addHp(-this.burnDamage);
                    }
                } else {
                    this.hurt = false;
                }
            }

            if (this.burning) {
                --this.effectTimer;
                // burnDone records whether the burn sprite has finished or is absent.
                this.burnDone = this.burnSprite == null || this.burnSprite.isFinished();
                if (this.effectTimer <= 0) {
                    this.burning = false;
                }

                if (this.effectTimer % (Game.fps >> 1) == 0L) {//>>即/2
                    this.addHp(-this.burnDamage);
                }
            }

            // The shield counts down only on the ground and holds flag 4096 meanwhile. It spends 2
            // timer units per tick, then clears both the flag and shielded at 0 or below.
            if (this.shielded && this.attrs[9] == this.groundY) {
                this.setFlag(4096);
                this.effectTimer -= 2;
                if (this.effectTimer <= 0) {
                    this.clearFlag(4096);
                    this.shielded = false;
                }

                if (this.effectTimer % (Game.fps >> 1) == 0L) {
                    this.addHp(-this.burnDamage);
                }
            }

            // Each tick adds fallSpeed to y, then fallAccel to fallSpeed, and the fall ends at
            // groundY. groundY is the y where the fall began, so only a negative starting speed
            // gives an arc: y 100 with speed -6 and acceleration 2 goes 94, 90, 88, 88, 90, 94,
            // then lands at 100.
            if (this.falling) {
                this.attrs[9] += this.fallSpeed;
                this.fallSpeed += this.fallAccel;
                if (this.attrs[9] >= this.groundY) {
                    this.attrs[9] = this.groundY;
                    this.attrs[4] = 0;
                    this.falling = false;
                }
            } else {
                // On the ground, groundY follows y so the next fall starts from the current
                // height.
                this.groundY = this.attrs[9];
            }

            // forceIdle returns any state outside 12..16 to state 0.
            if (this.forceIdle && this.attrs[3] != 16 && this.attrs[3] != 12 && this.attrs[3] != 13 && this.attrs[3] != 14 && this.attrs[3] != 15 && this.attrs[3] != 16) {
                this.setState((short)0);
            }

            if (this.range[37] == 0) {
            	if(this.range[37]!=1) {
                    // 沿路径点移动
                    short[][] tilePaths = LevelData.movePaths;
                    // movePaths[pathId] is a flat list of (dx, dy) pairs. Step k reads entries 2k
                    // and 2k+1, so step 1 reads entries 2 and 3.
                    short pathId = this.waypoints[this.range[35]][0];
                    short step = this.waypoints[this.range[35]][3];
                    int nextX = this.attrs[8] + tilePaths[pathId][step << 1];
                    short currentY = this.attrs[9];
                    int nextY = tilePaths[pathId][(step << 1) + 1] + currentY;
                    // Targets on or past a map edge are pulled back half a tile inside. With
                    // 16-pixel tiles and a width of 480, x 0 becomes 8 and x 480 becomes 472.
                    if (nextX <= 0) {
                        nextX = Game.map.getTileWidth() >> 1;
                    } else if (nextX >= Game.map.width()) {
                        nextX = Game.map.width() - (Game.map.getTileWidth() >> 1);
                    }

                    if (nextY <= 0) {
                        nextY = Game.map.getTileHeight() >> 1;
                    } else if (nextY >= Game.map.height()) {
                        nextY = Game.map.height() - (Game.map.getTileHeight() >> 1);
                    }
                    // Each tick, one path step becomes the new home target.
                    this.setHome((short) nextX, (short) nextY);
                    this.waypoints[this.range[35]][3]++;
                    // A pass ends when the step reaches the pair count: a 10-entry path has 5
                    // pairs, so steps 1..4 are walked. The row repeats until its repeat counter
                    // reaches waypoints[row][1], and then the next row starts on its own frame.
                    if (this.waypoints[this.range[35]][3] >= tilePaths[this.waypoints[this.range[35]][0]].length / 2) {
                        this.waypoints[this.range[35]][2]++;
                        if (this.waypoints[this.range[35]][2] < this.waypoints[this.range[35]][1]) {
                            this.waypoints[this.range[35]][3] = 1;
                        } else {
                            ++this.range[35];
                            if (this.range[35] < this.waypoints.length) {
                                this.waypoints[this.range[35]][2] = 0;
                                this.setFrame(this.waypoints[this.range[35]][4]);
                            } else if (this.range[36] == -1) {
                                this.range[35] = 0;

                                for(int row = 0; row < this.waypoints.length; ++row) {
                                    for(int column = 0; column < this.waypoints[0].length; ++column) {
                                        this.waypoints[row][2] = 0;
                                        this.waypoints[row][3] = 1;
                                    }
                                }
                            } else {
                                // Any other range[36] is a pass count. With 3, the route restarts
                                // while 3 > cycleCount + 1, which happens twice, giving 3 passes.
                                // Patrol then ends and the monster enters state range[38] under AI
                                // control.
                                if (this.range[36] > this.cycleCount + 1) {
                                    this.range[35] = 0;

                                    for(int row = 0; row < this.waypoints.length; ++row) {
                                        for(int column = 0; column < this.waypoints[0].length; ++column) {
                                            this.waypoints[row][2] = 0;
                                            this.waypoints[row][3] = 1;
                                        }
                                    }

                                    ++this.cycleCount;
                                    return false;
                                }
                                this.range[37] = 1;
                                this.setState(this.range[38]);
                            }
                        }
                    }
            	}
            } else if (!this.tryInteract()) {
                // The AI runs only on ticks where tryInteract() returns false.
                ++this.idleTime;
                ++this.idleCounter;
                this.attackType = 0;
                // Euclidean distance: dx 30 and dy 40 give 50.
                int distance = GameUtils.integerSqrt(Math.abs((this.attrs[8] - Game.player.attrs[8]) * (this.attrs[8] - Game.player.attrs[8]) + (this.attrs[9] - Game.player.attrs[9]) * (this.attrs[9] - Game.player.attrs[9])));//勾股定理求距离
                Math.abs(this.attrs[8] - Game.player.attrs[8]);
                int distanceY = Math.abs(this.attrs[9] - Game.player.attrs[9]);
                // Outside the view rectangle, widened by 10 on each side, the monster heads toward
                // the player. A first rollChance(80, 100) picks move types 9..16, a second picks
                // walk types 1..8, and otherwise attack 18 is rolled. This branch shares
                // cooldownLeft with branch 1.
                if (!GameUtils.isPointInRect(this.attrs[8], this.attrs[9], new short[]{(short)(Game.viewRect[0] - 10), Game.viewRect[1], (short)(Game.viewRect[2] + 10), Game.viewRect[3]})) {
                    this.cooldownRight = -1;
                    this.cooldownDown = -1;
                    this.cooldownUp = -1;
                    this.cooldownFront = -1;
                    this.cooldownBack = -1;
                    this.cooldownDiag = -1;
                    if (this.cooldownLeft < 0) {
                        this.cooldownLeft = 15;
                    } else if (this.cooldownLeft >= 0) {
                        --this.cooldownLeft;
                    }

                    short heroDirection = this.shiftRect((int)Game.player.attrs[8], (int)Game.player.attrs[9]);
                    if (GameUtils.rollChance(80, 100)) {
                        if (Game.map.isBlocked(this.attrs[8] + 16, this.attrs[9]) || Game.map.isBlocked(this.attrs[8] - 16, this.attrs[9])) {
                            this.attackType = 2;
                        }

                        // Heading codes map to move types so that the switch before the state
                        // machine turns them back into the same code as defaultDirection: 0→11,
                        // 1→12, 2→9, 3→10, 4→13, 5→14, 6→15, 7→16.
                        switch(heroDirection) {
                            case 0:
                                this.attackType = 11;
                                break;
                            case 1:
                                this.attackType = 12;
                                break;
                            case 2:
                                this.attackType = 9;
                                break;
                            case 3:
                                this.attackType = 10;
                                break;
                            case 4:
                                this.attackType = 13;
                                break;
                            case 5:
                                this.attackType = 14;
                                break;
                            case 6:
                                this.attackType = 15;
                                break;
                            case 7:
                                this.attackType = 16;
                                break;
                        }
                    } else if (GameUtils.rollChance(80, 100)) {
                        // Walk types follow the same pattern: 0→3, 1→4, 2→1, 3→2, 4→5, 5→6, 6→7,
                        // 7→8.
                        switch(heroDirection) {
                            case 0:
                                this.attackType = 3;
                                break;
                            case 1:
                                this.attackType = 4;
                                break;
                            case 2:
                                this.attackType = 1;
                                break;
                            case 3:
                                this.attackType = 2;
                                break;
                            case 4:
                                this.attackType = 5;
                                break;
                            case 5:
                                this.attackType = 6;
                                break;
                            case 6:
                                this.attackType = 7;
                                break;
                            case 7:
                                this.attackType = 8;
                                break;
                        }
                    } else if (!GameUtils.rollPercent(50) || !this.aggressive) {
                        this.attackType = 18;
                    }
                } else if (this.cooldownLeft >= 0 && this.cooldownRight < 0 && this.cooldownDown < 0 && this.cooldownUp < 0 && this.cooldownFront < 0 && this.cooldownBack < 0 && this.cooldownDiag < 0
                        || GameUtils.rectsIntersect(new short[]{(short)(Game.player.attrs[8] - 5), (short)(Game.player.attrs[9] - 20), (short)(Game.player.attrs[8] + 5), Game.player.attrs[9]},
                        new short[]{(short)(this.attrs[8] - this.range[16] / 2), (short)(this.attrs[9] - this.range[17] / 2), (short)(this.attrs[8] + this.range[16] / 2), (short)(this.attrs[9] + this.range[17] / 2)}) && GameUtils.rollPercent(this.range[28])
                        && this.cooldownRight < 0 && this.cooldownDown < 0 && this.cooldownUp < 0 && this.cooldownFront < 0 && this.cooldownBack < 0 && this.cooldownDiag < 0) {
                    // Branch 1 is entered while cooldownLeft is latched, or when the player's
                    // 10-by-20 box meets the range[16] by range[17] box around the monster and
                    // range[28] rolls. Close up, within 48 pixels and 4 vertically, it latches
                    // cooldownFront at 1, which hands the next tick to branch 3, and may attack.
                    // Otherwise it latches cooldownLeft and walks toward the player.
                    if (distance <= 48 && distanceY <= 4) {
                        this.cooldownLeft = -1;
                        this.cooldownRight = -1;
                        this.cooldownDown = -1;
                        this.cooldownUp = -1;
                        this.cooldownDiag = -1;
                        this.cooldownBack = -1;
                        if (this.cooldownFront < 0) {
                            this.cooldownFront = 1;
                        } else if (this.cooldownFront >= 0) {
                            --this.cooldownFront;
                        }

                        if (!GameUtils.rollPercent(50) || !this.aggressive) {
                            this.attackType = 18;
                            this.attackVariant = GameUtils.randomBelow(3);
                        }
                    } else {
                        this.cooldownRight = -1;
                        this.cooldownDown = -1;
                        this.cooldownUp = -1;
                        this.cooldownFront = -1;
                        this.cooldownBack = -1;
                        this.cooldownDiag = -1;
                        if (this.cooldownLeft < 0) {
                            this.cooldownLeft = 15;
                        } else if (this.cooldownLeft >= 0) {
                            --this.cooldownLeft;
                        }

                        switch(this.shiftRect((int)Game.player.attrs[8], (int)Game.player.attrs[9])) {
                            case 0:
                                this.attackType = 3;
                                break;
                            case 1:
                                this.attackType = 4;
                                break;
                            case 2:
                                this.attackType = 1;
                                break;
                            case 3:
                                this.attackType = 2;
                                break;
                            case 4:
                                this.attackType = 5;
                                break;
                            case 5:
                                this.attackType = 6;
                                break;
                            case 6:
                                this.attackType = 7;
                                break;
                            case 7:
                                this.attackType = 8;
                                break;
                        }
                    }
                } else if (this.cooldownRight >= 0 && this.cooldownLeft < 0 && this.cooldownDown < 0 && this.cooldownUp < 0 && this.cooldownFront < 0 && this.cooldownBack < 0 && this.cooldownDiag < 0
                        || GameUtils.rectsIntersect(new short[]{(short)(Game.player.attrs[8] - 5), (short)(Game.player.attrs[9] - 20), (short)(Game.player.attrs[8] + 5), Game.player.attrs[9]},
                        new short[]{(short)(this.attrs[8] - this.range[18] / 2), (short)(this.attrs[9] - this.range[19] / 2), (short)(this.attrs[8] + this.range[18] / 2), (short)(this.attrs[9] + this.range[19] / 2)}) && GameUtils.rollPercent(this.range[31])
                        && this.cooldownLeft < 0 && this.cooldownDown < 0 && this.cooldownUp < 0 && this.cooldownFront < 0 && this.cooldownBack < 0 && this.cooldownDiag < 0) {
                    // Branch 2 (cooldownRight latch, or box range[18] by range[19] with chance
                    // range[31]) retreats, walking opposite to the player's heading while
                    // cooldownRight stays latched.
                    this.cooldownLeft = -1;
                    this.cooldownDown = -1;
                    this.cooldownUp = -1;
                    this.cooldownFront = -1;
                    this.cooldownDiag = -1;
                    this.cooldownBack = -1;
                    if (this.cooldownRight < 0) {
                        this.cooldownRight = 15;
                    } else if (this.cooldownRight >= 0) {
                        --this.cooldownRight;
                    }

                    switch(this.oppositeDir(this.shiftRect((int)Game.player.attrs[8], (int)Game.player.attrs[9]))) {
                        case 0:
                            this.attackType = 3;
                            break;
                        case 1:
                            this.attackType = 4;
                            break;
                        case 2:
                            this.attackType = 1;
                            break;
                        case 3:
                            this.attackType = 2;
                            break;
                        case 4:
                            this.attackType = 5;
                            break;
                        case 5:
                            this.attackType = 6;
                            break;
                        case 6:
                            this.attackType = 7;
                            break;
                        case 7:
                            this.attackType = 8;
                            break;
                    }
                } else if (this.cooldownFront >= 0 && this.cooldownRight < 0 && this.cooldownDown < 0 && this.cooldownUp < 0 && this.cooldownLeft < 0 && this.cooldownBack < 0 && this.cooldownDiag < 0
                        || GameUtils.rectsIntersect(new short[]{(short)(Game.player.attrs[8] - 5), (short)(Game.player.attrs[9] - 20), (short)(Game.player.attrs[8] + 5), Game.player.attrs[9]},
                        new short[]{(short)(this.attrs[8] - this.range[20] / 2), (short)(this.attrs[9] - this.range[21] / 2), (short)(this.attrs[8] + this.range[20] / 2), (short)(this.attrs[9] + this.range[21] / 2)}) && GameUtils.rollPercent(this.range[32])
                        && this.cooldownRight < 0 && this.cooldownDown < 0 && this.cooldownUp < 0 && this.cooldownLeft < 0 && this.cooldownBack < 0 && this.cooldownDiag < 0) {
                    // Branch 3 (cooldownFront latch, or box range[20] by range[21] with chance
                    // range[32]) flags the player as threatened. Within 16 pixels it latches
                    // cooldownRight, so branch 2 retreats next tick; otherwise it latches
                    // cooldownFront at 5 and may attack.
                    Player.underThreat = true;
                    if (distance <= 16 && distanceY <= 4) {
                        this.cooldownLeft = -1;
                        this.cooldownDown = -1;
                        this.cooldownUp = -1;
                        this.cooldownFront = -1;
                        this.cooldownDiag = -1;
                        this.cooldownBack = -1;
                        if (this.cooldownRight < 0) {
                            this.cooldownRight = 15;
                        } else if (this.cooldownRight >= 0) {
                            --this.cooldownRight;
                        }
                    } else {
                        this.cooldownLeft = -1;
                        this.cooldownRight = -1;
                        this.cooldownDown = -1;
                        this.cooldownUp = -1;
                        this.cooldownDiag = -1;
                        this.cooldownBack = -1;
                        if (this.cooldownFront < 0) {
                            this.cooldownFront = 5;
                        } else if (this.cooldownFront >= 0) {
                            --this.cooldownFront;
                        }

                        if (!GameUtils.rollPercent(50) || !this.aggressive) {
                            this.attackType = 18;
                            this.attackVariant = GameUtils.randomBelow(3);
                        }
                    }
                } else if (this.cooldownUp >= 0 && this.cooldownRight < 0 && this.cooldownDown < 0 && this.cooldownFront < 0 && this.cooldownLeft < 0 && this.cooldownBack < 0 && this.cooldownDiag < 0
                        || GameUtils.rectsIntersect(new short[]{(short)(Game.player.attrs[8] - 5), (short)(Game.player.attrs[9] - 20), (short)(Game.player.attrs[8] + 5), Game.player.attrs[9]},
                        new short[]{(short)(this.attrs[8] - this.range[22] / 2), (short)(this.attrs[9] - this.range[23] / 2), (short)(this.attrs[8] + this.range[22] / 2), (short)(this.attrs[9] + this.range[23] / 2)}) && GameUtils.rollPercent(this.range[29])
                        && this.cooldownRight < 0 && this.cooldownDown < 0 && this.cooldownFront < 0 && this.cooldownLeft < 0 && this.cooldownBack < 0 && this.cooldownDiag < 0) {
                    // Branch 4 (cooldownUp latch, or box range[22] by range[23] with chance
                    // range[29]) faces the player when the latch starts and sets attackType 17.
                    this.cooldownLeft = -1;
                    this.cooldownRight = -1;
                    this.cooldownDown = -1;
                    this.cooldownFront = -1;
                    this.cooldownDiag = -1;
                    this.cooldownBack = -1;
                    if (this.cooldownUp < 0) {
                    	this.defaultDirection = this.shiftRect((int)Game.player.attrs[8], (int)Game.player.attrs[9]);
                    	this.cooldownUp = 5;
                    } else if (this.cooldownUp >= 0) {
                    	--this.cooldownUp;
                    }
                    this.attackType = 17;
                } else if (this.cooldownDown >= 0 && this.cooldownRight < 0 && this.cooldownUp < 0 && this.cooldownFront < 0 && this.cooldownLeft < 0 && this.cooldownBack < 0 && this.cooldownDiag < 0
                        || GameUtils.rectsIntersect(new short[]{(short)(Game.player.attrs[8] - 5), (short)(Game.player.attrs[9] - 20), (short)(Game.player.attrs[8] + 5), Game.player.attrs[9]},
                        new short[]{(short)(this.attrs[8] - this.range[24] / 2), (short)(this.attrs[9] - this.range[25] / 2), (short)(this.attrs[8] + this.range[24] / 2), (short)(this.attrs[9] + this.range[25] / 2)}) && GameUtils.rollPercent(this.range[30])
                        && this.cooldownRight < 0 && this.cooldownUp < 0 && this.cooldownFront < 0 && this.cooldownLeft < 0 && this.cooldownBack < 0 && this.cooldownDiag < 0) {
                    // Branch 5 (cooldownDown latch, or box range[24] by range[25] with chance
                    // range[30]) attacks close up like branch 1, and otherwise moves in
                    // lastDirection.
                    if (distance <= 48 && distanceY <= 4) {
                        this.cooldownLeft = -1;
                        this.cooldownRight = -1;
                        this.cooldownDown = -1;
                        this.cooldownUp = -1;
                        this.cooldownDiag = -1;
                        this.cooldownBack = -1;
                        if (this.cooldownFront < 0) {
                            this.cooldownFront = 1;
                        } else if (this.cooldownFront >= 0) {
                            --this.cooldownFront;
                        }

                        if (!GameUtils.rollPercent(50) || !this.aggressive) {
                            this.attackType = 18;
                            this.attackVariant = GameUtils.randomBelow(3);
                        }
                    } else {
                        this.cooldownLeft = -1;
                        this.cooldownRight = -1;
                        this.cooldownFront = -1;
                        this.cooldownUp = -1;
                        this.cooldownDiag = -1;
                        this.cooldownBack = -1;
                        if (this.cooldownDown < 0) {
                        	this.cooldownDown = 15;
                        } else if (this.cooldownDown >= 0) {
                        	--this.cooldownDown;
                        }

                        // The heading is refreshed while the counter is 15..11, then held for the
                        // rest of the count.
                        if (this.cooldownDown > 10) {
                            this.lastDirection = this.shiftRect((int)Game.player.attrs[8], (int)Game.player.attrs[9]);
                        }

                        switch(this.lastDirection) {
                            case 0:
                                this.attackType = 11;
                                break;
                            case 1:
                                this.attackType = 12;
                                break;
                            case 2:
                                this.attackType = 9;
                                break;
                            case 3:
                                this.attackType = 10;
                                break;
                            case 4:
                                this.attackType = 13;
                                break;
                            case 5:
                                this.attackType = 14;
                                break;
                            case 6:
                                this.attackType = 15;
                                break;
                            case 7:
                                this.attackType = 16;
                                break;
                        }
                    }
                } else if (this.cooldownBack >= 0 && this.cooldownRight < 0 && this.cooldownDown < 0 && this.cooldownFront < 0 && this.cooldownLeft < 0 && this.cooldownUp < 0 && this.cooldownDiag < 0
                        || GameUtils.rectsIntersect(new short[]{(short)(Game.player.attrs[8] - 5), (short)(Game.player.attrs[9] - 20), (short)(Game.player.attrs[8] + 5), Game.player.attrs[9]},
                        new short[]{(short)(this.attrs[8] - this.range[26] / 2), (short)(this.attrs[9] - this.range[27] / 2), (short)(this.attrs[8] + this.range[26] / 2), (short)(this.attrs[9] + this.range[27] / 2)}) && GameUtils.rollPercent(this.range[33])
                        && this.cooldownRight < 0 && this.cooldownDown < 0 && this.cooldownFront < 0 && this.cooldownLeft < 0 && this.cooldownUp < 0 && this.cooldownDiag < 0) {
                    // Branch 6 (cooldownBack latch, or box range[26] by range[27] with chance
                    // range[33]) faces the player every tick and sets attackType 19.
                    this.cooldownLeft = -1;
                    this.cooldownRight = -1;
                    this.cooldownDown = -1;
                    this.cooldownFront = -1;
                    this.cooldownDiag = -1;
                    this.cooldownUp = -1;
                    if (this.cooldownBack < 0) {
                    	this.cooldownBack = 5;
                    } else if (this.cooldownBack >= 0) {
                    	--this.cooldownBack;
                    }

                    this.defaultDirection = this.shiftRect((int)Game.player.attrs[8], (int)Game.player.attrs[9]);
                    this.attackType = 19;
                } else if (distance <= 48 && distanceY <= 4) {
                    // If no box matched but the player is within 48 pixels and 4 vertically,
                    // cooldownRight is latched, so the next tick retreats through branch 2;
                    // attackType stays 0.
                    this.cooldownLeft = -1;
                    this.cooldownDown = -1;
                    this.cooldownUp = -1;
                    this.cooldownFront = -1;
                    this.cooldownDiag = -1;
                    this.cooldownBack = -1;
                    if (this.cooldownRight < 0) {
                        this.cooldownRight = 15;
                    } else if (this.cooldownRight >= 0) {
                        --this.cooldownRight;
                    }
                } else {
                    // Otherwise cooldownDiag counts 2, 1, 0. While it is 0 or more, the six box
                    // branches above are blocked because each requires it to be negative, so the
                    // monster idles for those ticks.
                    this.cooldownLeft = -1;
                    this.cooldownRight = -1;
                    this.cooldownDown = -1;
                    this.cooldownFront = -1;
                    this.cooldownBack = -1;
                    this.cooldownUp = -1;
                    if (this.cooldownDiag < 0) {
                    	this.cooldownDiag = 2;
                    } else if (this.cooldownDiag >= 0) {
                    	--this.cooldownDiag;
                    }

                    this.attackType = 0;
                }

                // The heading is not changed in states 12, 13, 14 and 17.
                if (this.attrs[3] != 17 && this.attrs[3] != 12 && this.attrs[3] != 13 && this.attrs[3] != 14) {
                	this.chargeReady = false;
                    
                    // direction follows the player's heading. defaultDirection comes from
                    // attackType, which by the tables above equals the shiftRect code that
                    // produced it.
                    this.direction = this.flipForHeading(this.shiftRect((int)Game.player.attrs[8], (int)Game.player.attrs[9]));
                    switch(this.attackType) {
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
                    	break;
                    }
                    // Opposite heading codes pair up as 0/1, 2/3, 4/7 and 5/6.
                    if(this.defaultDirection==2 && this.attrs[15]==3) {//审视是否需要往反方向走
                        this.chargeReady = true;
                  	  
                    }else if(this.defaultDirection==3 && this.attrs[15]==2) {
                        this.chargeReady = true;
                  	  
                    }else if(this.defaultDirection==0 && this.attrs[15]==1) {
                        this.chargeReady = true;
                  	  
                    }else if(this.defaultDirection==1 && this.attrs[15]==0) {
                        this.chargeReady = true;
                    }else if(this.defaultDirection==4 && this.attrs[15]==7) {
                        this.chargeReady = true;
                        
                    }else if(this.defaultDirection==7 && this.attrs[15]==4) {
                        this.chargeReady = true;
                  	  
                    }else if(this.defaultDirection==5 && this.attrs[15]==6) {
                        this.chargeReady = true;
                  	  
                    }else if(this.defaultDirection==6 && this.attrs[15]==5) {
                        this.chargeReady = true;
                    }
                }
            

                if (this.isFrameEnd()) {//isFrameEnd表动画完
                    this.applyFrameStep();
                    // At a frame end, a frame event of 7 spawns a Raider group with the event
                    // parameter plus 32.
                    if (Game.animations[this.attrs[6]].getFrameEvent(this.attrs[7], this.pathOffset[0]) == 7) {
                        Raider.spawnGroup((short) (Game.animations[this.attrs[6]].getEventParam(this.attrs[7], this.pathOffset[0]) + 32), this);
                    }
                }

                // The state switch acts on attackType. 0 is idle, 1 walks, 2 moves, 3..5 are the
                // attack states, 16 is death and 100 walks to a target.
                switch(this.attrs[3]) {
                    case 0:
                        if (!this.hurt) {
                        	switch(this.attackType) {
	                        	case 0:
	                        		// After more than 40 idle ticks, rollChance(70, 100) picks
	                        		// walking and otherwise moving; setState resets idleTime.
	                        		if (this.idleTime > 40) {
	                                    if (GameUtils.rollChance(70, 100)) {
	                                        this.setState((short)1);
	                                        break;
	                                    }
	                                    this.setState((short)2);
	                                }
	                        		break;
	                        	case 1:
	                        	case 2:
	                        	case 3:
	                        	case 4:
	                        	case 5:
	                        	case 6:
	                        	case 7:
	                        	case 8:
	                        		// A mismatched heading is corrected first, costing one tick
	                        		// before the walk starts.
	                        		if (this.attrs[15] != this.defaultDirection) {
	                        			this.syncDirection();//切换朝向
	                        			this.syncDirectionFromState();
	                        			break;
	                        		}
	                        		this.setState((short)1);//切换为走路状态
	                        		break;
	                        	case 9:
	                        	case 10:
	                        	case 11:
	                        	case 12:
	                        	case 13:
	                        	case 14:
	                        	case 15:
	                        	case 16:
	                        		this.setState((short)2);//切换为移动状态
	                        		break;
	                        	case 18:
	                        		this.setState((short)(attackVariant+3));
	                        		break;
                        	}
                        }
                        break;
                    case 1:
                        this.onState1();
                        break;
                    case 2:
                        // Moving acts on attackType like state 0, but steps every tick and checks
                        // for a hit at frame ends.
                        if (this.chargeReady) {
                            this.setState((short)0);
                        }else {//走向英雄
                            switch(this.attackType) {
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
		                       			this.syncDirection();//切换朝向
		                       			this.syncDirectionFromState();
		                       		}
	                            	this.moveTowards(this.attrs[15], this.range[1], this.range[1]);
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
		                       			this.syncDirection();//切换朝向
		                       			this.syncDirectionFromState();
		                       		}
	                            	this.moveTowards(this.attrs[15], this.range[1], this.range[1]);
	                           		 break;
	                            case 18:
	                            	this.setState((short)7);
	                            	break;
                            }
                            
                            if (this.isFrameEnd()) {
                                this.attackTarget();
                            }
                        }

                        break;
                    // Attack states face by attrs[16], keep moving by range[1] and resolve hits at
                    // frame ends. When the animation goes idle, attackType chooses the next state.
                    case 3:
                    case 4:
                    case 5:
                    	this.defaultDirection=this.isOne(this.attrs[16]);
	                    this.syncDirectionFromState();
	                    this.moveTowards(this.attrs[15], this.range[1], this.range[1]);
	                    if (this.isFrameEnd()) {
	                        this.attackTarget();
	                    }
	                    switch(this.attackType) {
	                    case 0:
	                    	if(this.isIdle())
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
	                    	if(this.isIdle())
	                    		this.setState((short)1);
	                    	if (this.attrs[15] != this.defaultDirection) {
	                    		this.syncDirection();//切换朝向
	                    		this.syncDirectionFromState();
	                    	}
	                    	this.moveTowards(this.attrs[15], this.range[1], this.range[1]);
	                        break;
	                    case 9:
	                    case 10:
	                    case 11:
	                    case 12:
	                    case 13:
	                    case 14:
	                    case 15:
	                    case 16:
	                    	if(this.isIdle())
	                    		this.setState((short)2);
	                 	    if (this.attrs[15] != this.defaultDirection) {
	                    		this.syncDirection();//切换朝向
	                    		this.syncDirectionFromState();
	                    	}
	                        break;
	                       
	                    case 18:
	                    	if(this.isIdle())
	                    		this.setState((short)0);
	                    	break;
	                    }

                        break;
                        
                    // State 7 returns to 0 when idle and keeps resolving hits at frame ends.
                    case 7:
                    	if(this.isIdle())
                    		this.setState((short)0);
                    	
                        this.moveTowards(this.attrs[15], this.getFrameDuration(), this.range[1]);
                        if(this.isFrameEnd()) {
                        	this.attackTarget();
                        }
                        break;
                    // defaultDirection becomes 1 when flipForHeading of the player's heading is 0,
                    // otherwise 0. When idle, a range[34] roll leads to two rollChance(30, 100)
                    // tries at attack states 3 and 4, made only when range[32] is nonzero. A
                    // failed range[34] roll returns to state 0.
                    case 10:
                    	this.updateCombatState();
                    	this.defaultDirection = (short) (this.flipForHeading(this.shiftRect((int)Game.player.attrs[8], (int)Game.player.attrs[9]))==0?1:0);
                    	this.syncDirectionFromState();
                    	if(this.isIdle()) {
                    		if (GameUtils.rollPercent(this.range[34])) {
	                            if (GameUtils.rollChance(30, 100) && this.range[32] != 0) {
	                                this.setState((short)3);
	                            } else if (GameUtils.rollChance(30, 100) && this.range[32] != 0) {
	                                this.setState((short)4);
	                            } else if (GameUtils.rollChance(30, 100)) {
	                                short[] currentStats = this.range;
	                            }
                    		}else {
                                this.setState((short)0);
                            }

                    	}
                    	
                    	this.moveTowards(this.attrs[15], this.range[1], this.range[1]);
                        if(this.isFrameEnd()) {
                        	this.attackTarget();
                        }
                    	break;
                    case 12:
                    case 13:
                    case 14:
                        // These states keep the hp display up for 30 draws. When the animation
                        // ends, the monster is put back on groundY and, unless falling, goes with
                        // equal odds to state 21 plus randomRange(0, 2) or to state 0.
                        this.labelTimer = 30;
                        this.showingLabel = true;
                        this.syncDirectionFromState();
                        this.syncDirection();
                        if (this.isIdle()) {
                            this.attrs[9] = this.groundY;
                            if (!this.falling) {
                                if (GameUtils.rollPercent(50)) {
                                    this.setState((short)(GameUtils.randomRange(0, 2) + 21));
                                } else {
                                    this.setState((short)0);
                                }
                            }
                        }

                        this.moveTowards(this.attrs[15], this.getFrameDuration(), this.range[1]);
                        // At a frame end with nonzero frame speed, range[1] takes that speed,
                        // negated when the frame event is 6.
                        if (this.isFrameEnd() && this.getFrameSpeed() != 0) {
                            if (Game.animations[this.attrs[6]].getFrameEvent(this.attrs[7], this.pathOffset[0]) == 6) {
                                this.range[1] = (short)(-this.getFrameSpeed());
                            } else {
                                this.range[1] = (short)this.getFrameSpeed();
                            }
                        }
                        break;
                    case 15:
                        // attackTarget does its own frame-end check, so it is called on every tick
                        // here.
                        this.attackTarget();
                        if (this.isIdle()) {
                            this.setState((short)0);
                        }
                        break;
                    case 16:
                        // onState8 runs on every tick spent in state 16.
                        this.onState8();
                        break;
                    case 17:
                        this.labelTimer = 30;
                        this.showingLabel = true;
                        if (this.isIdle() && !this.falling) {
                            this.setState((short)15);
                        }
                        break;
                    case 18:
                        if (this.isIdle()) {
                            this.setState((short)0);
                        }
                        break;
                    case 21:
                    case 22:
                    case 23:
                        this.labelTimer = 30;
                        this.showingLabel = true;
                        if (this.isIdle() && !this.falling) {
                            this.setState((short)0);
                        }
                        break;
                	case 100:
                		this.walkToTarget();
                }

                // pathOffset[1] is advanced only on frame ends that did not hit the player.
                if (this.isFrameEnd() && !this.attacked) {
                    this.pathOffset[1] += this.getFrameCountLeft();
                }

            }
        }

        return false;
    }

    /**
     * Death handling. The first call pays experience, restarts the death overlay and sets
     * exploded. Later calls wait for the animation to idle and the overlay to finish, then roll
     * drops and update global counters. They also set flag 8192 on each Monster and Raider in the
     * order list from Game.spawnIndex, or 0, onward.
     */
    @Override
    public final void onState8() {
    	 int i = 0;
         if(!this.exploded) {
             this.hurt = false;
             int reward = this.derivedStats[11];
             // For example a level-10 player against a level-17 monster gives 16 < 17, so the
             // reward doubles, while a level-16 monster gives the plain reward.
             int gained = Game.players[0].range[0] + 6 < this.range[45] ? reward + reward : reward;//怪物等级高出角色6级以上时经验翻倍
             Game.player.addVictory(gained);
             ++Game.player.stepCount2;
             this.overlaySprite.restart(Game.effectAnimIndex);
             this.idleTime = 2;
             this.exploded = true;
         } else if(this.isIdle()&&this.overlaySprite.isFinished()) {
             Player.bossFlag = true;
             Game.targetHp = 0;
             Game.targetMaxHp = 0;
             Game.targetName = "";
             // range[40] is the item drop chance. The clone is placed at the monster's x, 3 pixels
             // below groundY.
             if(GameUtils.rollPercent(this.range[40])) {
                 Actor blueprint = Game.findActor(ChaserActor.itemTemplateId);
                 if(blueprint instanceof ChaserActor) {
                     ChaserActor drop = (ChaserActor)Game.cloneActor(blueprint, false);
                     if(drop == null) {
                         return;
                     }
                     drop.setHome((short)(this.attrs[8] + 0), (short)(this.groundY + 3));
                     // range[39] picks a boxStats row. An index past the table sends the clone
                     // into its own onState8 and returns, so the gold roll and flag updates do not
                     // run on that call.
                     if(this.range[39] >= DataLoader.boxStats.length) {
                         drop.onState8();
                         return;
                     }
                     drop.attrs[7] = DataLoader.boxStats[this.range[39]][0];
                     drop.range[14] = 0;
                     drop.range[15] = this.range[39];
                     Pet.drops.addElement(drop);
                 } else {
                     System.out.println(">>ERROR: XDestructible 物品蓝本为无效蓝本!!");
                 }
             }
             // range[48] is the chance that range[46] gold clones drop together.
             if(this.range[46] != 0 && GameUtils.rollPercent(this.range[48])) {
                 for(int count = 0; count < this.range[46] + 0; ++count) {
                     Actor blueprint = Game.findActor(ChaserActor.goldTemplateId);
                     if(blueprint instanceof Flyer) {
                         Flyer flyer = (Flyer)Game.cloneActor(blueprint, false);
                         if(flyer != null) {
                             flyer.setHome(this.attrs[8], (short)(this.groundY + 3));
                             Pet.drops.addElement(flyer);
                         }
                     } else {
                         System.out.println(">>ERROR: XDestructible 物品蓝本为无效蓝本!!");
                     }
                 }
             }
             Player.underThreat=false;
             ++Game.killCount;
             Game.stageClear = true;
             Game.questDirty = true;
             // Flag 8192 with flags 16 and 8 cleared makes isSolid false and sends later hits into
             // takeHit's dead branch.
             this.setFlag(8192);
             this.clearFlag(16);
             this.clearFlag(8);
             this.effectTimer = 0;
             if(Game.spawnX >= 0) {
                 int spawnY = Game.spawnY;
             }
             // A negative Game.spawnIndex starts the flagging loop at 0.
             if(Game.spawnIndex>=0){
             	i = Game.spawnIndex;
             }
             for(; i < Game.actorCount; ++i) {
            	 Actor other = Game.actors[Game.actorOrder[i]];
                 if(other != null) {
                     if(other instanceof Monster) {
                    	 other.setFlag(8192);
                     }
                     if(other instanceof Raider) {
                    	 other.setFlag(8192);
                     }
                 }
             }
         }

         this.moveTowards(this.attrs[15], this.getFrameDuration(), this.range[1]);
    }

    /**
     * Walk state. It returns to state 0 when chargeReady is set, turns before stepping for walk
     * types, switches to state 2 for move types and goes to attack state attackVariant + 3 for 18.
     */
    @Override
    public final void onState1() {
    	
        if (this.chargeReady) {
            this.setState((short)0);
        } else {
            switch(this.attackType) {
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
                 			this.syncDirection();//切换朝向
                 			this.syncDirectionFromState();
                 		}
                  	this.moveTowards(this.attrs[15], this.range[1], this.range[1]);
                 		 break;
                  case 9:
                  case 10:
                  case 11:
                  case 12:
                  case 13:
                  case 14:
                  case 15:
                  case 16:
                  		this.setState((short)2);
                 		 break;
                  case 18:
                  	this.setState((short)(attackVariant+3));
                  	break;
           }

        }
    }

    /**
     * Walks in straight segments to (targetX, targetY). Heading is 0 when the target is to the
     * left, and 1 when it is to the right or both coordinates already match. With equal x, heading
     * is 3 when the target is below (larger y) and 2 when above.
     */
    @Override
    public final void walkToTarget() {//走向目标位置
    	  int direction = 1;
          if(this.attrs[8] >= this.targetX) {
              if(this.attrs[8]>this.targetX) {
                  direction = 0;
              }else if(this.attrs[9]<this.targetY) {
                  direction = 3;
              }else if(this.attrs[9]>this.targetY) {
                  direction = 2;
              }
          }

          // Turning sets the heading and the direction flag, then resyncs before the step.
          if(direction != this.attrs[15]) {
              this.setDirection((short)direction);
              this.direction = this.flipForHeading((short)direction);
              this.syncDirection();
          }

          // Each step that moveTowards reports as failed counts toward the limit of 4.
          if(!this.moveTowards(this.attrs[15], 0, 0)) {
              ++this.stepCount;
          }

          // When posX or posY has passed the target along the heading, that coordinate is snapped
          // to the target.
          switch(this.attrs[15]) {
          case 0:
              if(this.posX < this.targetX) {
                  this.attrs[8] = this.targetX;
              }
              break;
          case 1:
              if(this.posX > this.targetX) {
                  this.attrs[8] = this.targetX;
              }
              break;
          case 2:
              if(this.posY < this.targetY) {
                  this.attrs[9] = this.targetY;
              }
              break;
          case 3:
              if(this.posY > this.targetY) {
                  this.attrs[9] = this.targetY;
              }
          }

          // On arrival, or after 4 failed steps, the monster returns to state 0 facing finalState.
          // A pending flag 2048 is then cleared and the shared pendingCount lowered by one.
          if(this.stepCount >= 4 || this.attrs[8] == this.targetX && this.attrs[9] == this.targetY) {
              this.setState((short)0);
              this.setDirection(this.finalState);
              this.direction = this.flipForHeading(this.finalState);
              this.syncDirection();
              if(this.hasFlag(2048)) {
                  this.clearFlag(2048);
                  --pendingCount;
              }
          }
    }
}
