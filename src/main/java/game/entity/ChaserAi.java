/*
 * Runs a computer-controlled fighter built on Player. onAttrsBound builds its stats, skills and
 * spawn point from Game.enemyParams and DataLoader.pageSkills. dispatchState runs once per tick:
 * it restores resources, advances a vertical move, regenerates range[4] and drains skill energy,
 * then picks an action from the distance to Game.player and seven countdown timers. updateKeyMap
 * turns that action into a facing, attackTarget resolves a hit on Game.player, and a switch on
 * attrs[3] runs the handler for the current state. paint draws a health bar for a while after the
 * states that set hitFlashTimer.
 */
package game.entity;

import javax.microedition.lcdui.Graphics;

public final class ChaserAi extends Player {
    /**
     * A timer of -1 is inactive. The branch that runs sets its own timer to a start value (15, 5,
     * 2 or 1), counts it down on later ticks and resets the others to -1, so after any branch at
     * most one timer is non-negative. The branch conditions test "own timer >= 0 and all others <
     * 0", which keeps the same behaviour running until its count passes below zero.
     */
    public byte nearTimer = -1;
    public byte farTimer = -1;
    public byte sideTimer = -1;
    public byte diagTimer = -1;
    public byte closeTimer = -1;
    public byte flankTimer = -1;
    public byte idleTimer = -1;

    /**
     * Counts paint calls left for the health bar. dispatchState sets it to 30 on every tick spent
     * in state 12, 13, 16 or 17.
     */
    private byte hitFlashTimer = 0;
    /**
     * Filled in onAttrsBound from the variable-length tail of Game.enemyParams.
     */
    private short[] overlayEffects;

    /**
     * Draws the base sprite first, then overlays the bar. The counter is decremented before the
     * state and hp checks, so it still runs down on frames where the bar is hidden (game state 9
     * or hp at or below zero).
     */
    @Override
    public final void paint(Graphics graphics, int x, int y) {
        super.paint(graphics, x, y);
        if (this.hitFlashTimer > 0) {
            this.hitFlashTimer--;
            // range[2] is the current value and range[3] its maximum; dispatchState copies
            // range[3] into range[2] whenever statsDirty is set.
            int hp = this.range[2];
            int maxHp = this.range[3];
            if (Game.gameState == 9) {
                return;
            }
            if (hp <= 0) {
                return;
            }
            short[] spriteBounds = getBodyRect();
            int screenX = attrs[8] - Game.cameraX;
            // The bar is placed 20 pixels above the top of the body: the body height
            // (spriteBounds[3] - spriteBounds[1]) is subtracted from the feet y, and both
            // coordinates are made camera-relative.
            int screenY = attrs[9] - Game.cameraY - (spriteBounds[3] - spriteBounds[1]) - 20;
            int barHalfWidth = 20;

            graphics.setColor(0x4A3642);
            // Four nested rectangles centred on screenX. A 44x6 dark border spans screenX-22 to
            // +22, a 42x4 light frame spans -21 to +21, a 40x2 dark track spans -20 to +20, and
            // the red fill is drawn last so it sits on top.
            graphics.fillRect(screenX - 21 - 1, screenY - 2 - 1, (barHalfWidth + 2) * 2, 6);
            graphics.setColor(0xFFDC75);
            graphics.fillRect(screenX - 21, screenY - 2, (barHalfWidth + 1) * 2, 4);
            graphics.setColor(0x4A3642);
            graphics.fillRect(screenX - barHalfWidth, screenY - 1, barHalfWidth * 2, 2);
            graphics.setColor(0xFF0000);
            // Multiplying before dividing keeps small ratios from truncating to zero. For example,
            // hp 30 of 120 gives 40*30/120 = 10 pixels, while hp 2 of 120 gives 80/120 = 0.
            graphics.fillRect(screenX - barHalfWidth, screenY - 1, (barHalfWidth * 2 * hp) / maxHp, 2);
            // Restores the clip to the full 640x384 drawing area after the bar is drawn.
            graphics.setClip(0, 0, 640, 384);
        }
    }

    /**
     * Called wherever dispatchState picks the random action randomBelow(3) + 19. Each call refills
     * every hotkeys slot with a fresh random value offset by 19.
     */
    private void tryDismissDialog() {
        for (int i = 0; i < this.hotkeys.length; ++i) {
            this.hotkeys[i] = (short) (GameUtils.randomBelow(11) + 19);
        }
    }

    /**
     * Allocates a new 48-entry range array, so values stored earlier are discarded. When
     * Game.enemyParams is set, fields are parsed in a fixed order: [0] goes to attrs[6] and
     * range[20], [1] to range[0] (onState8 compares it with the player's range[0]), [2..9] to
     * range[6], [7], [3], [36..39] and [41], and [10..15] to equipSlots. A non-numeric field
     * throws NumberFormatException. Without params, range[20] stays 0, so skill row 0 is used.
     */
    @Override
    public final void onAttrsBound() {
        this.range = new short[48];
        if (Game.enemyParams != null) {
            this.attrs[6] = Short.parseShort(Game.enemyParams[0]);
            this.range[20] = this.attrs[6];
            this.range[0] = Short.parseShort(Game.enemyParams[1]);
            this.range[6] = Short.parseShort(Game.enemyParams[2]);
            this.range[7] = Short.parseShort(Game.enemyParams[3]);
            this.range[3] = Short.parseShort(Game.enemyParams[4]);
            this.range[36] = Short.parseShort(Game.enemyParams[5]);
            this.range[37] = Short.parseShort(Game.enemyParams[6]);
            this.range[38] = Short.parseShort(Game.enemyParams[7]);
            this.range[39] = Short.parseShort(Game.enemyParams[8]);
            this.range[41] = Short.parseShort(Game.enemyParams[9]);

            for (int i = 0; i < 6; ++i) {
                this.equipSlots[i] = Integer.parseInt(Game.enemyParams[i + 10]);
            }

            // enemyParams[16] holds a count n, followed by n values at indexes 17 to 16+n. For
            // example, "2" reads [17] and [18]. The array must therefore hold at least 17+n
            // entries.
            int count = Integer.parseInt(Game.enemyParams[16]);
            short[] effects = new short[count];

            for (int i = 0; i < count; ++i) {
                effects[i] = Short.parseShort(Game.enemyParams[i + 17]);
            }

            this.overlayEffects = effects;
            // Flags 16 and 8 are set only when params were parsed.
            this.setFlag(16);
            this.setFlag(8);
        }

        // These defaults are applied whether or not params were present.
        this.range[22] = 0;
        this.range[23] = 1;
        this.range[24] = 2;
        this.range[25] = 3;
        this.range[26] = 4;
        this.range[21] = 10;
        this.range[40] = 0;
        this.range[42] = 0;
        this.range[43] = 0;
        this.range[44] = 0;
        this.range[45] = 0;
        this.range[46] = 0;
        // The skill row chosen by range[20] is read in pairs. Only the even entries 0, 2 ... 12
        // are used, both as the Skill argument and as its cost, so the row needs at least 13
        // entries.
        this.skills = new Skill[7];
        this.skillCosts = new short[7];
        short[] skillData = DataLoader.pageSkills[this.range[20]];

        for (int i = 0; i < 7; ++i) {
            this.skills[i] = new Skill(skillData[i * 2], i);
            this.skillCosts[i] = skillData[i * 2];
            this.skills[i].activate();
        }

        // State 0 is the idle case in dispatchState's switch. range[4] and range[5] are set to
        // 9999 only after recalcStats, which replaces whatever recalcStats left in them.
        this.recalcStats((byte) 0);
        this.attrs[3] = 0;
        this.defaultDirection = this.attrs[15];
        this.direction = this.attrs[16];
        this.lockTimer = -1;
        // A local alias for the same array, so both assignments below write into this.range.
        short[] range = this.range;
        this.range[5] = 9999;
        range[4] = 9999;
        // Spawn coordinates scale with the map size. With 20 columns, x = 20*25 + 10 = 510; with
        // 12 rows, y = 12*15 + 6 = 186.
        this.attrs[8] = (short) (Game.map.getColumnCount() * 25 + (Game.map.getColumnCount() >> 1));
        this.attrs[9] = (short) (Game.map.getRowCount() * 15 + (Game.map.getRowCount() >> 1));
    }

    // Maps the angle towards the given point to one of eight direction indices.
    private short directionTo(int targetX, int targetY) {
        // The angle is bucketed into 32-wide sectors with edges at 16, 48 ... 240. Any value at or
        // below 16 or above 240 falls through to 1. For example, an angle of 100 lies in (80,112]
        // and gives 6.
        int angle = GameUtils.computeAngle(targetX - this.attrs[8], targetY - this.attrs[9]);
        return 16 < angle && angle <= 48 ? (short) 7 : (48 < angle && angle <= 80 ? (short) 3 : (80 < angle && angle <= 112 ? (short) 6 : (112 < angle && angle <= 144 ? (short) 0 : (144 < angle && angle <= 176 ? (short) 4 : (176 < angle && angle <= 208 ? (short) 2 : (208 < angle && angle <= 240 ? (short) 5 : (short) 1))))));
    }

    /**
     * Maps a direction index to a movement action from 1 to 8; any other value leaves action
     * unchanged. updateKeyMap maps these actions back to the same defaultDirection. For example,
     * direction 2 gives action 1, which gives defaultDirection 2.
     */
    private void resetSkillSlot(int dir) {
        switch (dir) {
            case 0:
                action = 3;
                break;
            case 1:
                action = 4;
                break;
            case 2:
                action = 1;
                break;
            case 3:
                action = 2;
                break;
            case 4:
                action = 5;
                break;
            case 5:
                action = 6;
                break;
            case 6:
                action = 7;
                break;
            case 7:
                action = 8;
        }

    }

    /**
     * Acts only when the current frame has ended. If updateCombatState returns false, the method
     * returns without touching attacked. A hit needs Game.player to be present, solid and in
     * range, plus either overlapping rectangles or force. The range[41] percent roll, when it
     * succeeds, only spawns a FloatText at the player and deals no damage.
     */
    public final void attackTarget(boolean force) {
        if (isFrameEnd()) {
            if (!this.updateCombatState()) {
                return;
            }

            boolean hit = false;
            if (Game.player != null && Game.player.isSolid() && this.isInRange(Game.player) && (GameUtils.rectsIntersect(getAttackRect(), Game.player.getBodyRect()) || force)) {
                if (GameUtils.rollPercent((int) this.range[41])) {
                    Game.floatTexts.addElement(new FloatText(15, -1, (int) Game.player.attrs[8], (int) Game.player.attrs[9]));
                } else {
                    // The player is turned according to the x comparison of the two positions. The
                    // player's direction becomes 1 when this entity's attrs[16] is 0, and 0
                    // otherwise.
                    Game.player.defaultDirection = this.greaterAsShort(Game.player.attrs[8], this.attrs[8]);
                    Game.player.direction = (short) ((this.attrs[16] == 0) ? 1 : 0);
                    Effect effect = Effect.overlays[8];
                    // While overlay 8 is still running, the hit-reaction state is not set, but
                    // damage below still applies.
                    if (effect == null || effect.isFinished()) {
                        Game.player.setState((short) (this.getFrameIndexCount() + 12));
                    }

                    Game.player.takeHit(this, this.range[6]);
                    // The screen shakes only when the animation's event value for the current
                    // frame exceeds 1.
                    if (Game.animations[this.attrs[6]].getFrameEvent(this.attrs[7], this.pathOffset[0]) > 1) {
                        Game.shakeScreen(1, 400);
                    }

                    hit = true;
                }
            }

            // attacked is rewritten on every frame end that passes updateCombatState, so it
            // reflects only the latest frame. dispatchState reads it after its state switch.
            this.attacked = hit;
        }
    }

    /**
     * Always returns false. The order matters: resource upkeep, the move and energy updates,
     * behaviour choice, then updateKeyMap and attackTarget, which both read the action chosen on
     * this tick.
     */
    @Override
    public final boolean dispatchState() {
        int i;
        if (this.statsDirty) {
            this.range[2] = this.range[3];
            this.range[4] = this.range[5];
        }

        // Below half means, for example, with range[3] = 120, any range[2] under 60. Item 0 is
        // tried first, and item 3 only if useItem(0) returns false. The range[4]/range[5] pair
        // below does the same with item 1.
        if (this.range[2] < this.range[3] >> 1 && !this.useItem((byte) 0)) {
            this.useItem((byte) 3);
        }

        if (this.range[4] < this.range[5] >> 1 && !this.useItem((byte) 1)) {
            this.useItem((byte) 3);
        }

        // stepX acts as the vertical velocity and stepY as its change, both applied every other
        // tick. For example, stepX -6 with stepY 2 moves y by -6, -4, -2, 0, 2 and so on. The move
        // ends once y reaches baseY again or stepY is 0; y is then snapped to baseY and state 13
        // turns into 17.
        if (this.isMoving) {
            if (this.moveTick % 2 == 0) {
                this.attrs[9] += this.stepX;
                this.stepX += this.stepY;
            }

            if (this.attrs[9] >= this.baseY || this.stepY == 0) {
                this.attrs[9] = this.baseY;
                if (this.attrs[3] == 13) {
                    this.setState((short) 17);
                }

                this.attrs[4] = 0;
                this.isMoving = false;
            }

            ++this.moveTick;
        } else {
            // baseY follows y while standing, so a move lands back on the height it started from.
            this.baseY = this.attrs[9];
        }

        // States 3 to 9 and 16 hold the counter at 0. In any other state, every 30th tick adds 10
        // to range[4], and clampRange then caps it.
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
                this.regenTick = 0;
                break;
            default:
                if (this.regenTick % 30 == 0) {
                    this.range[4] += 10;
                    this.clampRange();
                    this.regenTick = 0;
                }
        }

        // Each active skill loses one energy per tick. A skill still at stateCode 0 switches to 1
        // on the tick its energy reaches exactly 0.
        for (i = 0; i < this.skills.length; ++i) {
            if (this.skills[i].isActive()) {
                this.skills[i].setEnergy(this.skills[i].getEnergy() - 1);
                if (this.skills[i].stateCode == 0 && this.skills[i].getEnergy() == 0) {
                    this.skills[i].stateCode = 1;
                }
            }
        }

        if (this.isFrameEnd()) {
            this.applyFrameStep();
        }

        // Counts down to -1 and stays there.
        if (this.lockTimer >= 0) {
            --this.lockTimer;
        }

        // Cleared every tick. Any branch below that does not set action leaves the entity with
        // action 0 for this tick.
        this.action = 0;
        // Euclidean distance to the player. For example, dx 12 and dy 9 give 144 + 81 = 225 and a
        // distance of 15.
        int distance = GameUtils.integerSqrt(Math.abs((this.attrs[8] - Game.player.attrs[8]) * (this.attrs[8] - Game.player.attrs[8]) + (this.attrs[9] - Game.player.attrs[9]) * (this.attrs[9] - Game.player.attrs[9])));
        Math.abs(this.attrs[8] - Game.player.attrs[8]);
        int verticalGap = Math.abs(this.attrs[9] - Game.player.attrs[9]);
        // Each timer keeps the chosen behaviour running for a few ticks before another one may start.
        if (!GameUtils.isPointInRect(this.attrs[8], this.attrs[9], new short[]{(short) (Game.viewRect[0] - 10), Game.viewRect[1], (short) (Game.viewRect[2] + 10), Game.viewRect[3]})) {
            // Taken when this entity's own point lies outside viewRect widened by 10 on its [0]
            // and [2] edges. The first two rolls both end in resetSkillSlot(dir), a step toward
            // the player. Only when both fail does a 50 percent roll choose between a random cast
            // action and action 18 with a random comboStage.
            this.nearTimer = -1;
            this.sideTimer = -1;
            this.diagTimer = -1;
            this.closeTimer = -1;
            this.flankTimer = -1;
            this.idleTimer = -1;
            if (this.farTimer < 0) {
                this.farTimer = 15;
            } else if (this.farTimer >= 0) {
                --this.farTimer;
            }

            short dir = this.directionTo(Game.player.attrs[8], Game.player.attrs[9]);
            if (GameUtils.rollChance(80, 100)) {
                if (Game.map.isBlocked(this.attrs[8] + 16, this.attrs[9]) || Game.map.isBlocked(this.attrs[8] - 16, this.attrs[9])) {
                    this.action = 2;
                }

                this.resetSkillSlot(dir);
            } else if (GameUtils.rollChance(80, 100)) {
                this.resetSkillSlot(dir);
            } else if (GameUtils.rollPercent(50)) {
                this.action = GameUtils.randomBelow(3) + 19;
                this.tryDismissDialog();
            } else {
                this.action = 18;
                this.comboStage = GameUtils.randomBelow(5);
            }
        } else if (this.farTimer >= 0 && this.nearTimer < 0 && this.sideTimer < 0 && this.diagTimer < 0 && this.closeTimer < 0 && this.flankTimer < 0 && this.idleTimer < 0
                || GameUtils.rectsIntersect(new short[]{(short) (Game.player.attrs[8] - 5), (short) (Game.player.attrs[9] - 20), (short) (Game.player.attrs[8] + 5), Game.player.attrs[9]}, new short[]{(short) (this.attrs[8] - 200), (short) (this.attrs[9] - 200), (short) (this.attrs[8] + 200), (short) (this.attrs[9] + 200)})
                && GameUtils.rollPercent(50) && this.nearTimer < 0 && this.sideTimer < 0 && this.diagTimer < 0 && this.closeTimer < 0 && this.flankTimer < 0 && this.idleTimer < 0) {
            // Reached while farTimer runs, or by a 50 percent roll when the player's 10x20 box
            // (x±5, feet up 20) meets a ±200 square around this entity. Within 16 pixels and 10
            // vertically, it attacks with closeTimer 1: a 10 percent cast, otherwise combo action
            // 18. Otherwise it keeps approaching with farTimer.
            if (distance <= 16 && verticalGap <= 10 && (this.range[20] != 1 || distance <= 50)) {
                this.farTimer = -1;
                this.nearTimer = -1;
                this.sideTimer = -1;
                this.diagTimer = -1;
                this.idleTimer = -1;
                this.flankTimer = -1;
                if (this.closeTimer < 0) {
                    this.closeTimer = 1;
                } else if (this.closeTimer >= 0) {
                    --this.closeTimer;
                }

                if (GameUtils.rollPercent(10)) {
                    this.action = GameUtils.randomBelow(3) + 19;
                    this.tryDismissDialog();
                } else {
                    this.action = 18;
                    this.comboStage = GameUtils.randomBelow(5);
                }
            } else {
                this.nearTimer = -1;
                this.sideTimer = -1;
                this.diagTimer = -1;
                this.closeTimer = -1;
                this.flankTimer = -1;
                this.idleTimer = -1;
                if (this.farTimer < 0) {
                    this.farTimer = 15;
                } else if (this.farTimer >= 0) {
                    --this.farTimer;
                }

                this.resetSkillSlot(this.directionTo(Game.player.attrs[8], Game.player.attrs[9]));
            }
        } else if (this.nearTimer >= 0 && this.farTimer < 0 && this.sideTimer < 0 && this.diagTimer < 0 && this.closeTimer < 0 && this.flankTimer < 0 && this.idleTimer < 0
                || GameUtils.rectsIntersect(new short[]{(short) (Game.player.attrs[8] - 5), (short) (Game.player.attrs[9] - 20), (short) (Game.player.attrs[8] + 5), Game.player.attrs[9]}, new short[]{(short) (this.attrs[8] - 30), (short) (this.attrs[9] - 30), (short) (this.attrs[8] + 30), (short) (this.attrs[9] + 30)})
                && GameUtils.rollPercent(50) && this.farTimer < 0 && this.sideTimer < 0 && this.diagTimer < 0 && this.closeTimer < 0 && this.flankTimer < 0 && this.idleTimer < 0) {
            // The ±30 square case moves directly away from the player, using oppositeDir of the
            // direction toward the player, for up to 16 ticks.
            this.farTimer = -1;
            this.sideTimer = -1;
            this.diagTimer = -1;
            this.closeTimer = -1;
            this.idleTimer = -1;
            this.flankTimer = -1;
            if (this.nearTimer < 0) {
                this.nearTimer = 15;
            } else if (this.nearTimer >= 0) {
                --this.nearTimer;
            }

            this.resetSkillSlot(this.oppositeDir(this.directionTo(Game.player.attrs[8], Game.player.attrs[9])));
        } else if (this.closeTimer >= 0 && this.nearTimer < 0 && this.sideTimer < 0 && this.diagTimer < 0 && this.farTimer < 0 && this.flankTimer < 0 && this.idleTimer < 0
                || GameUtils.rectsIntersect(new short[]{(short) (Game.player.attrs[8] - 5), (short) (Game.player.attrs[9] - 20), (short) (Game.player.attrs[8] + 5), Game.player.attrs[9]}, new short[]{(short) (this.attrs[8] - 100), (short) (this.attrs[9] - 100), (short) (this.attrs[8] + 100), (short) (this.attrs[9] + 100)})
                && GameUtils.rollPercent(50) && this.nearTimer < 0 && this.sideTimer < 0 && this.diagTimer < 0 && this.farTimer < 0 && this.flankTimer < 0 && this.idleTimer < 0) {
            // The ±100 square case. When within 16 pixels and 4 vertically, it hands over to
            // nearTimer without setting an action, so it backs off on later ticks. Otherwise it
            // attacks under closeTimer 5.
            if (distance <= 16 && verticalGap <= 4 && (this.range[20] != 1 || distance <= 50)) {
                this.farTimer = -1;
                this.sideTimer = -1;
                this.diagTimer = -1;
                this.closeTimer = -1;
                this.idleTimer = -1;
                this.flankTimer = -1;
                if (this.nearTimer < 0) {
                    this.nearTimer = 15;
                } else if (this.nearTimer >= 0) {
                    --this.nearTimer;
                }
            } else {
                this.farTimer = -1;
                this.nearTimer = -1;
                this.sideTimer = -1;
                this.diagTimer = -1;
                this.idleTimer = -1;
                this.flankTimer = -1;
                if (this.closeTimer < 0) {
                    this.closeTimer = 5;
                } else if (this.closeTimer >= 0) {
                    --this.closeTimer;
                }

                if (GameUtils.rollPercent(10)) {
                    this.action = GameUtils.randomBelow(3) + 19;
                    this.tryDismissDialog();
                } else {
                    this.action = 18;
                    this.comboStage = GameUtils.randomBelow(5);
                }
            }
        } else if (this.sideTimer >= 0 && this.nearTimer < 0 && this.diagTimer < 0 && this.closeTimer < 0 && this.farTimer < 0 && this.flankTimer < 0 && this.idleTimer < 0
                || GameUtils.rectsIntersect(new short[]{(short) (Game.player.attrs[8] - 5), (short) (Game.player.attrs[9] - 20), (short) (Game.player.attrs[8] + 5), Game.player.attrs[9]}, new short[]{(short) (this.attrs[8] - 125), (short) (this.attrs[9] - 125), (short) (this.attrs[8] + 125), (short) (this.attrs[9] + 125)})
                && GameUtils.rollPercent(50) && this.nearTimer < 0 && this.diagTimer < 0 && this.closeTimer < 0 && this.farTimer < 0 && this.flankTimer < 0 && this.idleTimer < 0) {
            // The ±125 square case attacks when close. Otherwise it runs sideTimer and uses
            // actions 9 to 16, which updateKeyMap turns into the same facings as actions 1 to 8.
            // For example, direction 2 gives action 9 and facing 2.
            if (distance <= 16 && verticalGap <= 4 && (this.range[20] != 1 || distance <= 50)) {
                this.farTimer = -1;
                this.nearTimer = -1;
                this.sideTimer = -1;
                this.diagTimer = -1;
                this.idleTimer = -1;
                this.flankTimer = -1;
                if (this.closeTimer < 0) {
                    this.closeTimer = 1;
                } else if (this.closeTimer >= 0) {
                    --this.closeTimer;
                }

                if (GameUtils.rollPercent(10)) {
                    this.action = GameUtils.randomBelow(3) + 19;
                    this.tryDismissDialog();
                } else {
                    this.action = 18;
                    this.comboStage = GameUtils.randomBelow(5);
                }
            } else {
                this.farTimer = -1;
                this.nearTimer = -1;
                this.closeTimer = -1;
                this.diagTimer = -1;
                this.idleTimer = -1;
                this.flankTimer = -1;
                if (this.sideTimer < 0) {
                    this.sideTimer = 15;
                } else if (this.sideTimer >= 0) {
                    --this.sideTimer;
                }

                switch (this.directionTo(Game.player.attrs[8], Game.player.attrs[9])) {
                    case 0:
                        this.action = 11;
                        break;
                    case 1:
                        this.action = 12;
                        break;
                    case 2:
                        this.action = 9;
                        break;
                    case 3:
                        this.action = 10;
                        break;
                    case 4:
                        this.action = 13;
                        break;
                    case 5:
                        this.action = 14;
                        break;
                    case 6:
                        this.action = 15;
                        break;
                    case 7:
                        this.action = 16;
                        break;
                    default:
                        break;
                }
            }
        } else if (distance <= 16 && verticalGap <= 4 && (this.range[20] != 1 || distance <= 50)) {
            // Fallback when no box test succeeded. When close, nearTimer starts with action 0;
            // otherwise idleTimer runs for 3 ticks (2 down to 0) with action 0.
            this.farTimer = -1;
            this.sideTimer = -1;
            this.diagTimer = -1;
            this.closeTimer = -1;
            this.idleTimer = -1;
            this.flankTimer = -1;
            if (this.nearTimer < 0) {
                this.nearTimer = 15;
            } else if (this.nearTimer >= 0) {
                --this.nearTimer;
            }
        } else {
            this.farTimer = -1;
            this.nearTimer = -1;
            this.sideTimer = -1;
            this.closeTimer = -1;
            this.flankTimer = -1;
            this.diagTimer = -1;
            if (this.idleTimer < 0) {
                this.idleTimer = 2;
            } else if (this.idleTimer >= 0) {
                --this.idleTimer;
            }

            this.action = 0;
        }

        this.updateKeyMap();
        this.attackTarget(false);
        // States 12, 13, 16 and 17 rearm hitFlashTimer to 30 on every tick, so the bar stays
        // visible for 30 paints after the last such tick. Unlisted states do nothing here.
        switch (this.attrs[3]) {
            case 0:
                this.idleState();
                break;
            case 1:
                this.onState1();
                break;
            case 2:
                this.onState2();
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
                this.hitFlashTimer = 30;
                this.landState();
                break;
            case 15:
                this.stopState();
                break;
            case 16:
                this.hitFlashTimer = 30;
                this.onState8();
                break;
            case 17:
                this.hitFlashTimer = 30;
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
                this.castState();
                break;
            case 100:
                this.walkToTarget();
                break;
            default:
                break;
        }

        // When a frame ended without a landed hit, pathOffset[1] advances by the frames left.
        if (this.isFrameEnd() && !this.attacked) {
            this.pathOffset[1] += this.getFrameCountLeft();
        }

        return false;
    }

    /**
     * Acts once isIdle is true. The bonus depends on d = enemyParams[1] minus the player's
     * range[0]: 0 to 4 gives 30, 5 to 9 gives 60, 10 or more gives 100, and a negative d gives
     * nothing. For example, 12 - 5 = 7 awards 60. The game state is then set to 78.
     */
    @Override
    public final void onState8() {
        if (this.isIdle()) {
            Game.enemyDefeated = true;
            // Reward depends on how far the enemy's level exceeds the player's.
            if (Integer.parseInt(Game.enemyParams[1]) - Game.player.range[0] >= 0 && Integer.parseInt(Game.enemyParams[1]) - Game.player.range[0] < 5) {
                Game.bonusPoints += 30;
            } else if (Integer.parseInt(Game.enemyParams[1]) - Game.player.range[0] < 10 && Integer.parseInt(Game.enemyParams[1]) - Game.player.range[0] >= 5) {
                Game.bonusPoints += 60;
            } else if (Integer.parseInt(Game.enemyParams[1]) - Game.player.range[0] >= 10) {
                Game.bonusPoints += 100;
            }

            Game.setGameState((byte) 78);
        }
    }

    /**
     * Counts idleTime and checks the area attack on every tick of states 19 to 30, returning to
     * state 0 once isIdle is true.
     */
    @Override
    public final void castState() {
        ++this.idleTime;
        this.checkAreaAttack();
        if (this.isIdle()) {
            this.setState((short) 0);
            return;
        }
    }

    /**
     * direction always turns toward the player through flipForHeading. Actions n and n+8 (n from 1
     * to 8) give the same defaultDirection. Actions 0, 18 and the cast actions keep the previous
     * defaultDirection.
     */
    @Override
    public final void updateKeyMap() {
        this.blocked = false;
        this.direction = this.flipForHeading(this.directionTo(Game.player.attrs[8], Game.player.attrs[9]));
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

        // blocked is set when the chosen defaultDirection is the partner of attrs[15] in one of
        // the pairs 2/3, 0/1, 4/7 or 5/6, checked in both orders. For example, defaultDirection 2
        // with attrs[15] equal to 3 sets blocked.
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
}
