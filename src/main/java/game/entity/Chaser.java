/*
 * A roaming creature that walks across the view, attacks whatever overlaps its attack rectangle,
 * staggers when hit and runs off screen once its points are gone. dispatchState runs one tick per
 * call: state 2 patrols through onState1, 3 attacks, 4 and 5 stagger while still moving, 1 and 8
 * return to 2, 6 turns into the exit run 7, and 100 is a scripted walk to targetX/targetY.
 * setState keeps the previous state, resets idleTime and reloads range[1] from the frame duration,
 * and range[1] is the speed passed to moveTowards. seekPrey deals the hits, and its acted flag
 * carries into the end of dispatchState.
 */
package game.entity;

import javax.microedition.lcdui.Graphics;

public final class Chaser extends Actor {
    /**
     * seekPrey sets this when it hits anything, and it keeps that value until the next call.
     * dispatchState reads it to skip the pathOffset[1] advance.
     */
    boolean acted;
    public static final short[][] stateFrames;

    static {
        // Gives the frame for each state 0..8. States 1 and 6 share frame 1.
        stateFrames = new short[][] { new short[1], new short[] { 1 }, new short[] { 2 }, new short[] { 3 }, new short[] { 4 }, new short[] { 5 }, new short[] { 1 }, new short[] { 6 }, new short[] { 7 } };
    }

    public Chaser() {
        this.acted = false;
    }

    /**
     * Handles the stagger states 4 and 5. It returns to patrol state 2 once the animation is idle
     * and moves at range[1] either way.
     */
    private void attackStep() {
        if (this.isIdle()) {
            this.setState((short) 2);
        }
        this.moveTowards(this.attrs[15], this.range[1], this.range[1]);
    }

    /**
     * Hits the player and each solid, visible, in-range MonsterUnit or Bomb whose body rectangle
     * meets the attack rectangle, turning each victim before the hit. It returns whether anything
     * was hit.
     */
    private boolean seekPrey() {
        this.acted = false;
        final short[] spriteRect = this.getAttackRect();
        if (Game.player != null && !Game.player.hasFlag(8192) && Game.player.isSolid() && this.isInRange(Game.player) && GameUtils.rectsIntersect(spriteRect, Game.player.getBodyRect())) {
            Game.player.defaultDirection = greaterAsShort(Game.player.attrs[8], this.attrs[8]);
            // The player is forced into state 13 and hit with no extra, while monsters and bombs
            // below get an extra 200.
            Game.player.setState((short) 13);
            Game.player.takeHit(this, 0);
            this.acted = true;
        }
        for (int i = 0; i < Game.actorCount; ++i) {
            final Actor actor = Game.findActor(Game.actorOrder[i]);
            if (actor != null && !actor.hasFlag(8192) && actor.isSolid() && this.isInRange(actor) && GameUtils.rectsIntersect(spriteRect, actor.getBodyRect())) {
                if (actor instanceof MonsterUnit) {
                    actor.defaultDirection = greaterAsShort(actor.attrs[8], this.attrs[8]);
                    actor.takeHit(this, 200);
                    this.acted = true;
                }
                if (actor instanceof Bomb) {
                    actor.defaultDirection = greaterAsShort(actor.attrs[8], this.attrs[8]);
                    actor.takeHit(this, 200);
                    this.acted = true;
                }
            }
        }
        return this.acted;
    }

    @Override
    public final boolean dispatchState() {
        if (!this.tryInteract()) {
            // idleTime counts ticks since the last setState, and onState1 uses it to delay
            // movement.
            ++this.idleTime;
            if (this.isFrameEnd()) {
                this.applyFrameStep();
            }
            switch (this.attrs[3]) {
                case 100: {
                    this.walkToTarget();
                    break;
                }
                case 7: {
                    // The exit run faces direction 0 and keeps moving along attrs[15] at range[1].
                    this.direction = 0;
                    this.defaultDirection = 0;
                    this.syncDirection();
                    this.syncDirectionFromState();
                    this.moveTowards(this.attrs[15], this.range[1], this.range[1]);
                    // The creature stays active within 40 pixels of the view's horizontal edges.
                    // For example, with viewRect[0] = 100 it hides once x drops below 60, losing
                    // flags 16 and 8 and gaining 8192.
                    if (this.attrs[8] >= Game.viewRect[0] - 40 && this.attrs[8] <= Game.viewRect[2] + 40) {
                        break;
                    }
                    this.setFlag(8192);
                    this.clearFlag(16);
                    this.clearFlag(8);
                    break;
                }
                case 6: {
                    if (this.isIdle()) {
                        this.setState((short) 7);
                        break;
                    }
                    break;
                }
                case 8: {
                    if (this.isIdle()) {
                        this.setState((short) 2);
                        break;
                    }
                    break;
                }
                case 2: {
                    this.onState1();
                    break;
                }
                case 1: {
                    if (this.isIdle()) {
                        this.setState((short) 2);
                        break;
                    }
                    break;
                }
                case 5:
                case 4: {
                    this.attackStep();
                    break;
                }
                case 3: {
                    // Hits are only tried on a frame change that updateCombatState accepts. A
                    // frame event above 1 also shakes the screen first.
                    if (this.isFrameEnd() && this.updateCombatState()) {
                        if (Game.animations[this.attrs[6]].getFrameEvent(this.attrs[7], this.pathOffset[0]) > 1) {
                            Game.shakeScreen(2, 1200);
                        }
                        this.seekPrey();
                    }
                    if (this.isIdle()) {
                        this.setState((short) 2);
                    }
                    this.moveTowards(this.attrs[15], this.range[1], this.range[1]);
                    break;
                }
                default: {
                    break;
                }
            }
            // On frame ends where the last seekPrey call hit nothing, pathOffset[1] is advanced by
            // the frames left.
            if (this.isFrameEnd() && !this.acted) {
                this.pathOffset[1] += this.getFrameCountLeft();
            }
        }
        return false;
    }

    @Override
    public final byte[][] getHitBoxes() {
        return null;
    }

    @Override
    public final boolean isSolid() {
        // The creature is not solid when its points are exactly -1, when flag 16 or 8 is missing,
        // when flag 8192 hides it, or in states 1, 6 and 7. In states 4 and 5 it is solid only
        // near the end: with 6 frames, index 4 gives 6 - 4 = 2 < 3 and counts, while index 3 does
        // not.
        return (null == this.range || this.range[2] != -1) && this.hasFlag(16) && this.hasFlag(8) && !this.hasFlag(8192) && this.attrs[3] != 1 && this.attrs[3] != 6 && this.attrs[3] != 7 && (this.attrs[3] != 4 || this.getFrameCount() - this.getFrameIndexFromRange() < 3) && (this.attrs[3] != 5 || this.getFrameCount() - this.getFrameIndexFromRange() < 3);
    }

    @Override
    public final void onAttrsBound() {
        // range is allocated before setState, which writes range[1].
        this.range = new short[15];
        this.defaultDirection = this.attrs[15];
        this.direction = this.attrs[16];
        // range[6] is the damage this creature deals, range[2] and range[3] its current and
        // starting points, range[13] the percent chance of recovering at once (state 8) when hit,
        // and range[14] the choice of start state.
        this.range[6] = this.attrs[22];
        this.range[2] = this.attrs[21];
        this.range[3] = this.range[2];
        this.range[13] = this.attrs[23];
        this.range[14] = this.attrs[24];
        // A zero range[14] starts patrolling in state 2. Any other value starts in state 0, which
        // dispatchState leaves alone until takeHit moves it to 1.
        if (this.range[14] == 0) {
            this.setState((short) 2);
        }
        else {
            this.setState((short) 0);
        }
    }

    @Override
    public final boolean takeHit(final Actor actor, final int extra) {
        boolean hit = true;
        // A hidden creature is not hit, and the method returns false.
        if (this.hasFlag(8192)) {
            hit = false;
        }
        else if (this.range[2] >= 0) {
            this.range[2] -= actor.range[6];
            if (this.range[2] <= 0) {
                this.setState((short) 6);
            }
            else if (this.attrs[3] == 0) {
                this.setState((short) 1);
            }
            else {
                // Once awake, the creature turns relative to the attacker. It then either recovers
                // into state 8 on the range[13] percent roll or staggers, taking state 4 when the
                // attacker's frame index count is below 2 and state 5 otherwise.
                this.defaultDirection = greaterAsShort(this.attrs[8], actor.attrs[8]);
                this.syncDirectionFromState();
                if (GameUtils.rollChance(this.range[13], 100)) {
                    this.setState((short) 8);
                }
                else if (actor.getFrameIndexCount() < 2) {
                    this.setState((short) 4);
                }
                else {
                    this.setState((short) 5);
                }
            }
        }
        return hit;
    }

    @Override
    public final void onState1() {
        // This is the patrol tick. Attacks are tried on accepted frame changes, and movement waits
        // until more than 3 ticks have passed since the last state change.
        if (this.isFrameEnd() && this.updateCombatState()) {
            this.seekPrey();
        }
        if (this.idleTime > 3) {
            this.moveTowards(this.attrs[15], this.range[1], this.range[1]);
        }
        // Starts an attack (state 3) when the player's 10 by 20 box above the feet meets the
        // creature's 30 by 20 box and a 10 percent roll passes, or on a 1 percent roll wherever
        // the player is.
        if (GameUtils.rectsIntersect(new short[] { (short) (Game.player.attrs[8] - 5), (short) (Game.player.attrs[9] - 20), (short) (Game.player.attrs[8] + 5), Game.player.attrs[9] }, new short[] { (short) (this.attrs[8] - 15), (short) (this.attrs[9] - 10), (short) (this.attrs[8] + 15), (short) (this.attrs[9] + 10) }) && GameUtils.rollChance(10, 100) || GameUtils.rollChance(1, 100)) {
            this.setState((short) 3);
        }
        // This only applies while moving. More than 20 pixels past the view's left edge the
        // creature turns to direction 1, and past the right edge to direction 0. In both cases it
        // takes the player's y.
        if (this.range[1] > 0) {
            if (this.attrs[8] < Game.viewRect[0] - 20) {
                this.direction = 1;
                this.defaultDirection = 1;
                this.syncDirection();
                this.syncDirectionFromState();
                this.attrs[9] = Game.player.attrs[9];
            }
            else if (this.attrs[8] > Game.viewRect[2] + 20) {
                this.direction = 0;
                this.defaultDirection = 0;
                this.syncDirection();
                this.syncDirectionFromState();
                this.attrs[9] = Game.player.attrs[9];
            }
        }
    }

    @Override
    public final void walkToTarget() {
        // Heads in direction 1 while left of the target. Otherwise it takes 0 when right of the
        // target, or vertical 3 or 2 once x matches.
        byte direction = 1;
        if (this.attrs[8] >= this.targetX) {
            if (this.attrs[8] > this.targetX) {
                direction = 0;
            }
            else if (this.attrs[9] < this.targetY) {
                direction = 3;
            }
            else if (this.attrs[9] > this.targetY) {
                direction = 2;
            }
        }
        if (direction != this.attrs[15]) {
            this.setDirection(direction);
            this.direction = flipForHeading(direction);
            this.syncDirection();
        }
        // moveTowards gets zero speeds, and each failed move counts toward the limit of 4 below.
        if (!this.moveTowards(this.attrs[15], 0, 0)) {
            ++this.stepCount;
        }
        // If the move carried the creature past the target on its axis, x or y is snapped onto the
        // target.
        switch (this.attrs[15]) {
            case 0: {
                if (this.posX < this.targetX) {
                    this.attrs[8] = this.targetX;
                    break;
                }
                break;
            }
            case 1: {
                if (this.posX > this.targetX) {
                    this.attrs[8] = this.targetX;
                    break;
                }
                break;
            }
            case 2: {
                if (this.posY < this.targetY) {
                    this.attrs[9] = this.targetY;
                    break;
                }
                break;
            }
            case 3: {
                if (this.posY > this.targetY) {
                    this.attrs[9] = this.targetY;
                    break;
                }
                break;
            }
        }
        // The walk ends at the target or after 4 failed moves: the state becomes 0 and the facing
        // finalState. If flag 2048 marked the walk as pending, the shared pendingCount is lowered
        // once.
        if (this.stepCount >= 4 || (this.attrs[8] == this.targetX && this.attrs[9] == this.targetY)) {
            this.setState((short) 0);
            this.setDirection(this.finalState);
            this.direction = flipForHeading(this.finalState);
            this.syncDirection();
            if (this.hasFlag(2048)) {
                this.clearFlag(2048);
                --pendingCount;
            }
        }
    }

    @Override
    public final void setAttrs(final short[] array) {
        super.setAttrs(array);
    }

    /**
     * The state is stored before the frame is chosen, and range[1] is read after onStateUpdate so
     * the speed matches the new frame. range must already exist.
     */
    @Override
    public final void setState(final short n) {
        this.savedState = this.attrs[3];
        this.attrs[3] = n;
        this.idleTime = 0;
        this.syncDirection();
        this.syncDirectionFromState();
        this.onStateUpdate();
        this.range[1] = (short) this.getFrameDuration();
    }

    @Override
    public final void onStateUpdate() {
        // The walk state 100 lies outside the table and uses frame 2. Other states past the table
        // keep the current frame.
        if (this.attrs[3] == 100) {
            super.setFrame((short) 2);
            return;
        }
        if (this.attrs[3] < Chaser.stateFrames.length) {
            super.setFrame(Chaser.stateFrames[this.attrs[3]][0]);
        }
    }

    @Override
    public final void paint(final Graphics graphics, final int x, final int y) {
        final Animation animation2 = this.getAnimation();
        if (animation2 != null) {
            final int animId = this.attrs[7];
            final short frameIndex = this.pathOffset[0];
            final int facing = this.attrs[16];
            // The sprite is drawn flipped when attrs[16] is 0, and the effect is drawn 50 pixels
            // higher unless flag 8192 is set.
            boolean flip = true;
            if (facing != 0) {
                flip = false;
            }
            animation2.draw(graphics, animId, frameIndex, x, y, flip);
            if (!this.hasFlag(8192)) {
                this.paintEffect(graphics, x, y - 50);
            }
        }
    }
}
