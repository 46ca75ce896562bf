/*
 * Runs a combat enemy through eight numbered states kept in attrs[3]. Each tick, dispatchState
 * calls chooseTarget, which rolls an attack phase while the player stays inside a box around the
 * enemy. In state 0, updateAiState turns that phase into states 1 to 5, and states 1 to 6 fall
 * back to 0 when their animation goes idle. takeHit subtracts defense, spawns digit effects and
 * enters state 7 at zero HP, after which onState8 flags the enemy with 8192. Stats come from cubic
 * growth curves evaluated when the attributes are bound.
 */
package game.entity;

import javax.microedition.lcdui.Graphics;

public final class EnemyAttackState extends MonsterUnit {


    // 各状态对应的动画编号
    public static final short STATE_ANIMATIONS[][] = {{0}, {1}, {2}, {3}, {4}, {5}, {6}, {7}};
    private int attackPhase;
    private boolean attacked = false;
    private int waitCounter = 0;
    private int waitLimit = 0;

    /**
     * Keeps the previous state in savedState before overwriting it, then refreshes the direction
     * and the animation for the new state.
     */
    private void setState(byte state) {
        savedState = attrs[3];
        attrs[3] = state;
        syncDirection();
        syncDirectionFromState();
        onStateUpdate();

    }
    @Override
    public final void onStateUpdate() {
        // State s plays animation s; a state outside the table keeps the current animation.
        if (attrs[3] < STATE_ANIMATIONS.length) {
            super.setFrame(STATE_ANIMATIONS[attrs[3]][0]);
        }
    }

    @Override
    public final void paint(Graphics g, int dx, int dy) {
        // Sets attrs[15] to 1 on every paint. While messageTimer is 1 or more, each paint
        // publishes this enemy's HP and name to Game's target fields. At 0 it clears them, and
        // once negative it stops writing them.
        attrs[15] = 1;
        // 绘制动画
        getAnimation().draw(g, attrs[7], pathOffset[0], dx, dy,attrs[16] == 1);

        // 绘制特效
        if (!hasFlag(8192)) {
            paintEffect(g, dx, dy - 50);
        }

        // 绘制提示信息
        if (messageTimer >= 0) {
            if (messageTimer == 0) {
                Game.targetHp = 0;
                Game.targetMaxHp = 0; // Hint position
                Game.targetName = "";
            } else {
                Game.targetHp = range[2]; // HP
                Game.targetMaxHp = range[3]; // Max HP
                Game.targetName= getDisplayName((int) attrs[6]);
            }
            messageTimer--;
        }
    }

    @Override
    public final boolean takeHit(Actor attacker, int damage) {
        boolean ret = false;
        // Example: damage 57 against defense range[7] = 20 leaves 37. Damage at or below defense
        // still costs 1 HP.
        int dam = damage - range[7]; // Subtract defense
        if (dam <= 0) {
            dam = 1; // a graze, as MonsterUnit takes it
        }
        // Keeps the target display up for 30 paints after the hit.
        messageTimer = 30;
        inDialog = true;
        range[2] -= dam;
        String hurt = String.valueOf(Math.abs(dam)); // Convert damage to string

        // Display numeric damage feedback
        for (int i = 0; i < hurt.length(); i++) {
            // Each decimal digit becomes an effect whose frame is the digit value (character code
            // minus 48), placed 15 px apart and 90 px above the enemy in camera space; 37 gives
            // frames 3 and 7 at x offsets 0 and 15.
            short c = (short) hurt.charAt(i);
            Effect.addEffectWithOffset(Game.effectAnimIndex, (short) (c + 0 - 48), attrs[8] + (i * 15) - Game.cameraX, attrs[9] - 90 - Game.cameraY);
        }

        Player.showCombo = true; // Show combo effect

        // Returns true only while HP stays positive; reaching zero or less enters state 7.
        if (range[2] <= 0) {
            setState((byte) 7); // Change state on death
        } else {
            ret = true; // Still alive
        }
        return ret;
    }

    @Override
    public final void recalcStats() {
        // Each of the 12 stats is A·L³/100 + B·L²/100 + C·L/100 + D/100, with L = range[15] and
        // coefficients from curve range[14]. Each term is divided on its own with integer
        // division. Example: L = 10, A = 1, B = 20, C = 300 and D = 5000 give 10 + 20 + 30 + 50 =
        // 110. The cast to short wraps values past 32767.
        short uId = range[15];
        for (int i = 0; i < 12; i++) {
            // Calculate attribute values at current level
            short A = DataLoader.growthCurves[range[14]][i][0];
            short B = DataLoader.growthCurves[range[14]][i][1];
            short C = DataLoader.growthCurves[range[14]][i][2];
            short D = DataLoader.growthCurves[range[14]][i][3];
            int value = A * (uId * uId * uId) / 100
                    + B * (uId * uId) / 100
                    + C * uId / 100 + D / 100;
            scaledStats[i] = ((short) (value)); // Store modified attribute value
        }
        // Stat 1 sets both current and maximum HP, range[2] and range[3]. Stat 3 sets both
        // range[4] and range[5]. Stat 5 becomes range[7], the defense that takeHit subtracts.
        range[2] = range[3] = scaledStats[1];
        range[4] = range[5] = scaledStats[3];
        range[6] = scaledStats[4];
        range[7] = scaledStats[5];
        range[8] = scaledStats[6];
        range[1] = scaledStats[7];
    }

    @Override
    public final void onAttrsBound() {
        attrs[3] = 0;
        // range must be allocated and hold the curve and level before recalcStats reads them.
        range = new short[52]; // Allocate attribute storage
        range[14] = attrs[45];
        range[15] = attrs[46];
        range[43] = attrs[51];
        range[51] = attrs[52];
        recalcStats();
    }

    @Override
    public final void updateAiState() {
        switch (attackPhase) {
            case 1:
                setState((byte) 1);
                break;
            case 2:
                setState((byte) 2);
                break;
            case 3:
                setState((byte) 3);
                break;
            case 4:
                setState((byte) 4);
                break;
            case 5:
                setState((byte) 5);
                break;
            default:
                break;
        }
    }

    @Override
    public final byte[][] getHitBoxes() {
        return null;
    }

    @Override
    public final void chooseTarget() {
        attackPhase = 0;
        // The box is 800 px wide and 400 px tall, centred on the enemy position attrs[8],
        // attrs[9]. attackPhase is reset first, so it stays 0 on any call that does not end a
        // wait.
        short[] threat = {(short) (attrs[8] - 400), (short) (attrs[9] - 200), (short) (attrs[8] + 400), (short) (attrs[9] + 200)};
        // 如果玩家在攻击范围内
        if (GameUtils.rectsIntersect(Game.player.getBodyRect(), threat)) {
            // 确定到下次攻击的时间
            if (waitLimit == 0) {
                // A waitLimit of 0 means no wait has been chosen yet. The enemy then counts ticks
                // up to the limit before it rolls a phase.
                waitLimit = GameUtils.randomBelow(50);
            }
            if (waitCounter < waitLimit) {
                waitCounter++;
            } else {

                // 15% of rolls force phase 1; the rest come from randomBelow(5) + 1.
                if (GameUtils.rollPercent(15)) {
                    attackPhase = 1;
                }
                else {
                    attackPhase = GameUtils.randomBelow(5) + 1;
                }
                waitCounter = 0;
                waitLimit = 0;
            }
        }
    }

    @Override
    public final boolean isSolid() {
        return attrs[3] != 7; // Solid unless dead
    }

    @Override
    public final boolean dispatchState() {
        // When tryInteract returns true, nothing else runs this tick. Otherwise targeting runs
        // before the state switch, so a phase rolled this tick is applied in state 0 on the same
        // tick.
        if (!tryInteract()) {
            //搜索目标
            chooseTarget();
            attackTarget();
            // 执行各种任务
            switch (attrs[3]) {
                case 0: {
                    updateAiState();
                    break;
                }
                case 1: {
                    // Once its animation is idle, state 1 moves to state 2 or state 3 with equal
                    // chance.
                    if (isIdle()) {
                        if (GameUtils.rollPercent(50)) {
                            setState((byte) 2);
                        } else {
                            setState((byte) 3);
                        }
                    }
                    break;
                }
                case 2: {
                    if (isIdle()) {
                        setState((byte) 0);
                    }
                    break;
                }
                case 3: {
                    if (isIdle()) {
                        setState((byte) 0);
                    }
                    break;
                }
                case 4: {
                    if (isIdle()) {
                        setState((byte) 0);
                    }
                    break;
                }
                case 5: {
                    if (isIdle()) {
                        setState((byte) 0);
                    }
                    break;
                }
                case 6: {
                    onAnimEnd();
                    break;
                }
                case 7:
                    onState8();
                    break;
            }
            // 执行帧动作
            if (isFrameEnd()) {
                applyFrameStep();
                // Frame event 7 spawns a Raider group whose id is the event parameter plus 32.
                if (Game.animations[attrs[6]].getFrameEvent(attrs[7], pathOffset[0]) == 7) {
                    // 发射
                    Raider.spawnGroup((short) (Game.animations[attrs[6]].getEventParam(attrs[7], pathOffset[0]) + 32), this);
                }
            }
            // 执行动画效果
            if (isFrameEnd() && !attacked) {
                pathOffset[1] += getFrameCountLeft();
            }
        }
        // Always returns false.
        return false;
    }

    @Override
    public final void onAnimEnd() {
        if (isIdle()) {
            setState((byte) 0);
        }
    }

    @Override
    public final void onState8() {
        // Acts only once the death animation is idle. Each call in that condition increments the
        // player's stepCount2.
        if (isIdle()) {
            Game.player.stepCount2++;
            // Mark object for removal
            setFlag(8192);
            clearFlag(16);
            clearFlag(8);
            // Reset hint
            Game.targetHp = 0;
            Game.targetMaxHp = 0;
            Game.targetName = ""; // No text
        }
    }
}
