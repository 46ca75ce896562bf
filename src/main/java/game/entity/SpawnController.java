/*
 * Runs a wave of monsters. It records spawned monster ids, wakes each monster when its trigger
 * condition in attrs[17] is met, and decides when the wave ends. While flag 8 is set,
 * dispatchState ticks the timers, calls updateSpawned and asks hasBlockingActor whether the
 * monsters are cleared or a timer has run out. That either starts another wave by reloading the
 * level or arms a countdown in range[23] that ends the controller. startWave wakes the first
 * monsters and sets this controller as Game.activeSpawner; updateScore turns the player's rank,
 * time and damage taken into a score and a grade.
 */
package game.entity;

import javax.microedition.lcdui.Graphics;

public final class SpawnController extends Actor {

    public short spawnedCount;                           // 开始计数
    public short[] spawnIds = new short[300];            //刷新的怪物id
    public static int activeCount = 0;           //刷新顺序
    public static int levelBonus;                //关卡加成, 加到怪物属性 46/48/50/52
    byte clearLimit = 3;                               //触发波次
    static int clearedCount;                           //已经触发的波次
    boolean ready = true;                                 //等待刷波
    public byte spawnType;                          //-1：无，0：怪物已清空，1、2：计时到达


    public SpawnController() {

    }


    @Override
    public final void onStateUpdate() {

    }

    @Override
    public final void paint(Graphics graphics, int dx, int dy) {
        if (Game.messageVisible) {
            HudRenderer.showMessageBox(graphics, Game.messageText);
        }
    }

    /**
     * Ids past the 300th are dropped without notice.
     */
    public final void addSpawned(Actor monster) {
        short id = monster.attrs[1];
        if (spawnedCount < spawnIds.length) {
            spawnIds[spawnedCount++] = id;
        }
    }

    public final void updateSpawned(boolean flag) {
        // Missing monsters and those with flag 8192, 8 or 16 are skipped. When flag is true, only
        // trigger type 1 is checked.
        for (int i = 0; i < spawnedCount; i++) {
            Actor monster = Game.findActor(spawnIds[i]);
            if (monster == null) {
                continue;
            }
            if (monster.hasFlag(8192)) {
                continue;
            }
            if (monster.hasFlag(8)) {
                continue;
            }
            if (monster.hasFlag(16)) {
                continue;
            }
            if (flag ? monster.attrs[17] != 1 : false) {
                continue;
            }
            switch (monster.attrs[17]) {
                case 0:
                    // 上一波击败怪物个数满足激活条件
                    if (attrs[34] == 1 && clearedCount < clearLimit) {
                        monster.setStateBits();
                    }
                    break;
                case 1:
                    // 触发范围满足激活条件
                    if (GameUtils.rectsIntersect(Game.viewRect, monster.getBounds())) {
                        monster.setStateBits();
                    }
                    break;
                case 2:
                    // 指定对象被移除时激活
                    Actor monster2 = Game.findActor(monster.attrs[19]);
                    if (monster2 != null && monster2.hasFlag(8192)) {
                        monster.setStateBits();
                    }
                    break;
                case 3:
                    // 时间满足激活条件
                    if (idleTime >= (monster.attrs[18] * 1000) / 50) {
                        monster.setStateBits();
                    }
                    break;
                case 4:
                    // Hp条件满足激活条件
                    Actor monster3 = Game.findActor(monster.attrs[19]);
                    if (monster3 != null && monster3.range[2] < monster.attrs[18]) {
                        monster.setStateBits();
                    }
                    break;
            }

        }
    }

    @Override
    public final void onAttrsBound() {
        // Any attrs[34] value other than 0 or 1 leaves clearLimit unchanged.
        if (attrs[34] == 1) {
            clearLimit = (byte) 10;
        } else if (attrs[34] == 0) {
            clearLimit = (byte) 3;
        }
        ready=true;
        range = new short[42];
        range[14] = attrs[15];
        range[15] = attrs[16];
        range[16] = attrs[17];
        // Seconds become ticks through Game.frameMillis; with 50 ms frames, 5 s becomes 100 ticks.
        // range[17] and range[18] are the periods of the two timers, which startWave copies into
        // range[20] and range[21].
        range[17] = (short) ((attrs[18] * 1000) / Game.frameMillis);
        range[18] = (short) ((attrs[19] * 1000) / Game.frameMillis);
        range[19] = attrs[20];
        // 距离下一波怪
        range[22] = (short) ((attrs[21] * 1000) / Game.frameMillis);
        range[38] = attrs[37];
        range[39] = attrs[39];
        range[40] =attrs[40];
        range[41] = attrs[38];
        // Copies twelve settings into range[24..35]; updateScore reads range[25..35] as grade
        // thresholds and the three values of each grade.
        for (int i = 0; i < 12; i++) {
            range[i + 24] = attrs[i + 22];
        }
        // range[39] is in minutes: 2 minutes at 50 ms frames gives 2400 ticks. A positive limit
        // counts down; zero or a negative limit counts up.
        Game.timeLimit = ((range[39] * 1000) * 60) / Game.frameMillis;
        if (range[39] > 0) {
            Game.timerCountdown = true;
            Game.timerCountup = false;
        } else {
            Game.timerCountdown = false;
            Game.timerCountup = true;
        }

    }

    @Override
    public final byte[][] getHitBoxes() {
        return null;
    }

    @Override
    public final boolean isSolid() {
        return false;
    }

    @Override
    public final boolean dispatchState() {
        byte finished = 0;
        // Runs only while flag 8 is set. idleTime and the player's cooldownA each gain one tick
        // per call, and updateScore later turns cooldownA into seconds.
        if (hasFlag(8)) {
            idleTime++;
            Game.players[0].cooldownA++;
            if (!tryInteract()) {
                updateSpawned(false);
                // range[23] is the end countdown. Once armed, it drops by one each tick and the
                // timer and end checks are skipped. When it reaches 0 and range[16] is 1, the
                // remaining MonsterUnits are forced into state 16. The controller then clears its
                // state bits, sets flag 8192 and returns true.
                if (range[23] > 0) {
                    range[23]--;
                    if (range[23] == 0) {
                        if (range[16] == 1) {
                            for (int i = 0; i < spawnedCount; i++) {
                                Actor monster = Game.findActor(spawnIds[i]);
                                if (monster == null) {
                                    continue;
                                }
                                if (monster.hasFlag(8192)) {
                                    continue;
                                }
                                if (monster instanceof MonsterUnit) {
                                    monster.setState((short) 16);
                                }
                            }
                        }
                        clearStateBits();
                        setFlag(8192);
                        finished = 1;
                    }
                } else {
                    if (range[20] > 0) {
                        range[20]--;
                    }
                    if (range[21] > 0) {
                        range[21]--;
                    }
                    if (hasBlockingActor()) {
                        //触发下一波
                        if (attrs.length > 34 && attrs[34] == 1 && spawnType == 0) {
                            clearedCount++;
                            Game.loadLevel(Game.currentLevel);
                            Game.map.updateScaling();
                            Pet.drops.removeAllElements();
                        } else {
                            if (range[22] <= 0) {
                                range[23] = 1;
                            } else {
                                //不触发下一波
                                range[23] = range[22];
                            }
                            Game.ratingEnabled = Game.activeSpawner.range[38] == 1;
                            setFlag(16384);
                        }
                    }
                }
            }
        }
        return finished != 0;
    }

    public final boolean hasBlockingActor() {
        // Returns true when any end condition holds, and spawnType records the first one found. It
        // is 0 when at least one id is recorded and no live listed monster has flag 512; missing
        // or removed monsters are ignored. It is 1 when timer range[17] is set and range[20] has
        // reached 0, and 2 likewise for range[18] and range[21]. An empty list never counts as
        // cleared.
        boolean clear = false; //清除标记
        spawnType = -1;
        if (spawnedCount != 0) {
            clear = true;
            for (int i = 0; i < spawnedCount; i++) {
                Actor monster = Game.findActor(spawnIds[i]);
                if (monster == null) {
                    continue;
                }
                if (monster.hasFlag(8192)) {
                    continue;
                }
                if (monster.hasFlag(512)) {
                    clear = false;
                    break;
                }
            }

        } else {
            clear = false;
        }

        if (clear) {
            spawnType = 0;  //怪物已清空
        } else if (range[17] > 0 && range[20] == 0) {
            spawnType = 1;
        } else if (range[18] > 0 && range[21] == 0) {
            spawnType = 2;
        }
        return spawnType != -1;
    }

    public final void startWave() {
        // With activeCount 0, this controller starts its own wave. Counters and timers reset, and
        // the wave area and mode are set (mode 15 when range[15] is 1, else 14). Each live monster
        // with trigger type 0 is woken at once; a MonsterUnit first builds a patrol route and is
        // unpinned.
        if (activeCount == 0) {
            clearedCount = 0;
            idleTime = 0;
            range[20] = range[17];
            range[21] = range[18];
            Game.setWaveArea(getBounds());
            Game.setWaveMode((range[15] == 1) ? 15 : 14);
            for (int i = 0; i < spawnedCount; i++) {
                Actor monster = Game.findActor(spawnIds[i]);
                if (monster != null) {
                    if (monster.hasFlag(8192)) {
                        continue;
                    }
                    if (monster.attrs[17] != 0) {
                        continue;
                    }
                    if (monster instanceof MonsterUnit) {
                        MonsterUnit monster2 = (MonsterUnit) monster;
                        monster2.buildPatrolRoute();
                        monster2.pinned = false;
                        monster2.clearFlag(1024);
                    }
                    monster.setStateBits();
                }
            }
            setStateBits();
            Game.activeSpawner = this;
            if (Game.statsResetPending) {
                Game.player.damageTaken = 0;
                Game.player.rank = 0;
                Game.player.stepCount2 = 0;
                Game.player.heartbeat = 49;
                Game.statsResetPending = false;
            }
        } else {
            // Otherwise activeCount is an index into Game.actors. It is set to 0 before the
            // recursive call so that controller takes the first branch. Afterwards the player is
            // reset to direction 0 and state 0.
            Actor monster = Game.actors[activeCount];
            if (monster != null) {
                if (monster instanceof SpawnController) {
                    activeCount = 0;
                    ((SpawnController) monster).startWave();
                }
            }
            activeCount = 0;
            if (Game.player != null) {
                Game.player.setDirection((short) 0);
                Game.player.direction = Player.flipForHeading((short) 0);
                Game.player.defaultDirection = Player.flipForHeading((short) 0);
                Game.player.setState((short) 0);

            }
        }
    }

    public final void updateScore() {
        // The score gains three parts worth 0 to 50 each. Example: rank 60 adds 20. cooldownA of
        // 3000 ticks at 50 ms is 150 s and adds 30. Damage 150 against max HP 100 is 150% and adds
        // 30, for 80 in all.
        if (Game.players[0].rank >= 200) {
            Game.score += 50;
        } else if (Game.players[0].rank >= 100) {
            Game.score += 30;
        } else if (Game.players[0].rank >= 50) {
            Game.score += 20;
        } else if (Game.players[0].rank >= 20) {
            Game.score += 10;
        } else {
            Game.score += 0;
        }
        int seconds = (int) ((Game.players[0].cooldownA * Game.frameMillis) / 1000L);
        if (seconds >= 480) {
            Game.score += 0;
        } else if (seconds >= 360) {
            Game.score += 10;
        } else if (seconds >= 240) {
            Game.score += 20;
        } else if (seconds >= 120) {
            Game.score += 30;
        } else {
            Game.score += 50;
        }
        // Damage taken as a percent of max HP range[3]; a lower percent earns more.
        int damagePercent = (Game.players[0].damageTaken * 100) / Game.players[0].range[3];
        if (damagePercent >= 2000) {
            Game.score += 0;
        } else if (damagePercent >= 500) {
            Game.score += 10;
        } else if (damagePercent >= 300) {
            Game.score += 20;
        } else if (damagePercent > 100) {
            Game.score += 30;
        } else if (damagePercent <= 100) {
            Game.score += 50;
        }


        // Grade 3 when the score reaches range[32], grade 2 when it reaches range[28], otherwise
        // grade 1. Each grade copies its three values into FrameManager and puts the grade number
        // in offsetX.
        if (range[38] == 1) { //评分
            if (Game.score >= range[32]) {
                FrameManager.offsetX = 3;
                FrameManager.offsetH = range[33];
                FrameManager.offsetY = range[34];
                FrameManager.offsetW = range[35];
            } else if (Game.score >= range[28]) {
                FrameManager.offsetX = 2;
                FrameManager.offsetH = range[29];
                FrameManager.offsetY = range[30];
                FrameManager.offsetW = range[31];
            } else {
                FrameManager.offsetX = 1;
                FrameManager.offsetH = range[25];
                FrameManager.offsetY = range[26];
                FrameManager.offsetW = range[27];
            }
        }
    }
}
