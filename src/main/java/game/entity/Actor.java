/*
 * Base class for scene actors whose per-instance data lives in the shared short array attrs. Slot
 * 0 indexes the per-class tables, 2 holds flag bits, 3 the state, 6 and 7 the animation and
 * action, 8 and 9 the position, 15 the heading and, when present, 16 the facing. Animation queries
 * go through Game.animations[attrs[6]] with attrs[7] and pathOffset. Movement builds a candidate
 * position in posX/posY, tests each axis against the map and other solid actors, then commits
 * through setHome. Frame event codes flip static screen toggles shared by all actors, and setAttrs
 * must run first because nearly every method reads attrs.
 */
package game.entity;

import javax.microedition.lcdui.Graphics;

public abstract class Actor {
    public static final short[] boundsOffset = new short[]{-10, -10, 4, 4};
    /**
     * Flipped by frame event code 2 and cleared by resetToggles; while set, applyFrameStep negates
     * the step speed.
     */
    public static boolean mirrored;
    public static boolean resetPending;
    /**
     * Toggled by frame event code 9; while on, Game.frameDelay is 150 instead of 50.
     */
    public static boolean slowMode;
    /**
     * screenBlackout, redFlash, whiteFlash, flagK and flagL are flipped by event codes 10 to 14;
     * resetToggles clears these and flagM, which nothing here sets.
     */
    public static boolean screenBlackout;
    public static boolean redFlash;
    public static boolean whiteFlash;
    public static boolean flagK;
    public static boolean flagL;
    public static boolean flagM;
    /**
     * Number of actors in a scripted walk: setTarget increments it, and walkToTarget decrements it
     * when a walk that carries flag 2048 finishes.
     */
    public static byte pendingCount;
    public static boolean skillActive;
    public static final byte[] listedStates = new byte[]{2, 3, 4, 7, 8, 9, 15};
    /**
     * Set by frame event code 7; nothing in this class resets it.
     */
    public static boolean attackHit;
    /**
     * setState stores the requested state here and the previous attrs[3] in both oldState and
     * savedState.
     */
    public int newState;
    public int oldState;
    public short[] attrs;
    /**
     * Slot 1 is the step distance moveTowards uses for headings 0 to 7; slots 2 and 4 are current
     * values clamped to [0, range[3]] and [0, range[5]].
     */
    public short[] range;
    /**
     * Created lazily by setAuxPixel and passed to draw only for classes with capability 4.
     */
    public short[] overlay;
    /**
     * Copied from attrs[8]/attrs[9] once in setAttrs; setHome writes attrs, not these fields.
     */
    protected short homeX;
    protected short homeY;
    /**
     * Scratch candidate position written by moveTowards; after a blocked move it still holds the
     * rejected coordinates.
     */
    public short posX;
    public short posY;
    public boolean visible;
    public boolean active;
    public short savedState;
    /**
     * Zeroed by every setState call except on SpawnController instances.
     */
    public short idleTime;
    /**
     * targetX, targetY and finalState are read by walkToTarget; stepCount counts failed moves
     * toward the target.
     */
    public short targetX;
    public short targetY;
    public short finalState;
    public int stepCount;
    public boolean flagged;
    public byte[][] frameData;
    public byte[][] boxData;
    public short spriteW;
    public short spriteH;
    public byte[] stateTable;
    public boolean done;
    /**
     * Slot 0 is the frame index within the current action and slot 1 the time left on it; both
     * zero is the rewound state that setFrame produces.
     */
    public short[] pathOffset = new short[2];
    /**
     * syncDirection copies direction into attrs[16] (facing), and syncDirectionFromState copies
     * defaultDirection into attrs[15] (heading).
     */
    public short direction;
    public short defaultDirection;
    /**
     * getBounds returns this same array every time, so each call overwrites the previous result.
     */
    public short[] boundsBuffer = new short[4];
    /**
     * -1 means no effect; paintEffect sets it back to -1 once Game.drawEffect reports true.
     */
    public int effectId = -1;
    /**
     * Collision box that checkCollision shifts in place, so it follows committed moves and is
     * restored after rejected ones.
     */
    public short[] rect = new short[4];
    public boolean locked = false;
    public boolean hidden = false;
    public boolean forceIdle;
    /**
     * animIndex picks the script row in Game.frameTable for the current level, and becomes -1
     * after a stop entry; subFrame is the current 9-byte entry.
     */
    int animIndex;
    int subFrame;

    /**
     * Translates both corners of rect, keeping width and height.
     */
    private void shiftRect(int dx, int dy) {
        this.rect[0] += dx;
        this.rect[1] += dy;
        this.rect[2] += dx;
        this.rect[3] += dy;
    }

    // Shifts the collision rect by delta and undoes the shift when it overlaps another solid actor.
    private boolean checkCollision(boolean horizontal, int delta) {
        boolean blocked = false;
        // Only actors whose class has capability 2 collide, and the other actor must also have
        // flag 16 and capability 2.
        if (this.hasCapability(2)) {
            this.shiftRect(horizontal ? delta : 0, horizontal ? 0 : delta);
            Actor hero = Game.player;
            boolean hit = hero != null && hero != this && hero.hasFlag(16) && hero.hasCapability(2)
                    && GameUtils.rectsIntersect(this.rect, hero.rect);
            if (!hit) {
                int index = Game.actors.length;
                // Pre-decrement visits indexes length-1 down to 1; slot 0 is not visited by this
                // loop, and the player is tested separately above.
                while (--index > 0) {
                    Actor other = Game.actors[index];
                    if (other != null && other != this && other.hasFlag(16) && other.hasCapability(2)) {
                        if (GameUtils.rectsIntersect(this.rect, other.rect)) {
                            hit = true;
                        }
                        if (hit) {
                            break;
                        }
                    }
                }
            }
            // Undoing the shift keeps rect matching the position that moveTowards will keep;
            // without it the box would drift on every blocked step.
            if (hit) {
                this.shiftRect(horizontal ? -delta : 0, horizontal ? 0 : -delta);
                blocked = true;
            }
        }
        return blocked;
    }

    /**
     * Clears every screen toggle and restores frameDelay to 50, but only writes the delay if slow
     * mode was on. Event code 15 also runs it.
     */
    public static void resetToggles() {
        Actor.skillActive = false;
        if (Actor.slowMode) {
            Game.frameDelay = 50L;
        }
        Actor.slowMode = false;
        Actor.screenBlackout = false;
        Actor.redFlash = false;
        Actor.whiteFlash = false;
        Actor.flagK = false;
        Actor.flagL = false;
        Actor.flagM = false;
        Actor.mirrored = false;
    }

    /**
     * Applies one frame event code: 2 flips mirroring, 7 marks a hit, 8 shakes the screen, 9 to 14
     * flip toggles and 15 resets them. Other codes are ignored. Two code 9 events in a row take
     * the delay from 50 to 150 and back to 50.
     */
    private static void unpackAnimCode(int code) {
        switch (code) {
            case 2:
                Actor.mirrored = Actor.mirrored ? false : true;
                break;

            case 7:
                Actor.attackHit = true;
                break;

            case 8:
                Game.shakeScreen(1, 400);
                break;

            case 9:
                Actor.slowMode = Actor.slowMode ? false : true;
                if (Actor.slowMode) {
                    Game.frameDelay = 150L;
                    break;
                }
                Game.frameDelay = 50L;
                break;

            case 10:
                Actor.screenBlackout = Actor.screenBlackout ? false : true;
                break;

            case 11:
                Actor.redFlash = Actor.redFlash ? false : true;
                break;

            case 12:
                Actor.whiteFlash = Actor.whiteFlash ? false : true;
                break;

            case 13:
                Actor.flagK = Actor.flagK ? false : true;
                break;

            case 14:
                Actor.flagL = Actor.flagL ? false : true;
                break;

            case 15:
                Actor.resetToggles();
                break;

            default:
                break;
        }
    }

    /**
     * True if any bit of flag is set in value; for example value 6 and flag 2 give true, value 4
     * and flag 3 give false.
     */
    public static final boolean hasFlagBit(int value, int flag) {
        return (value & flag) != 0;
    }

    /**
     * Gives 1 when lhs is strictly greater, else 0; (5, 3) gives 1 and (3, 3) gives 0.
     */
    public static short greaterAsShort(int lhs, int rhs) {
        lhs = lhs > rhs ? 1 : 0;
        return (short)lhs;
    }

    public static short isOne(short value) {
        return value != 1 ? (short) 0 : (short) 1;
    }

    /**
     * Headings 1, 5 and 7 are the ones that move posX right in moveTowards and map to facing 1;
     * every other value maps to 0.
     */
    public static short flipForHeading(short state) {
        short result = 0;
        switch (state) {
            case 1:
            case 5:
            case 7:
                result = 1;
                break;
            default:
                result = 0;
        }

        return result;
    }

    /**
     * Pairs each heading with its reverse under the moveTowards layout: left and right, up and
     * down, up-left and down-right, up-right and down-left. Values outside 0 to 7 give -1.
     */
    public static final byte oppositeDir(int value) {
        byte result = 0;
        switch (value) {
            case 0:
                result = 1;
                break;
            case 1:
                result = 0;
                break;
            case 2:
                result = 3;
                break;
            case 3:
                result = 2;
                break;
            case 4:
                result = 7;
                break;
            case 5:
                result = 6;
                break;
            case 6:
                result = 5;
                break;
            case 7:
                result = 4;
                break;
            default:
                result = -1;
        }

        return result;
    }

    /**
     * This version ignores both arguments and reports true.
     */
    public boolean takeHit(Actor other, int value) {
        return true;
    }

    /**
     * A negative amount subtracts, and clampRange then keeps the result in [0, range[3]].
     */
    public void addHp(int amount) {
        this.range[2] += amount;
        this.clampRange();
    }

    public final void addMana(int amount) {
        this.range[4] += amount;
        this.clampRange();
    }

    /**
     * Returns null when attrs[6] is negative, or when the slot was never loaded; only the second
     * case prints a diagnostic.
     */
    public final Animation getAnimation() {
        Animation result = null;
        short animIndex = this.attrs[6];
        if (animIndex >= 0) {
            if (Game.animations[animIndex] == null) {
                System.out.println(">>ERROR：动画资源没有载入 =null!! getAnimation(): Cant paint! maybe you don't set \"Pack Anim?\" to \"No\"!! Or you dont select this animation into this scene! Or has error in load animation\n\tactorID=" + this.attrs[1] + "\n\tclassID=" + this.attrs[0]);
            } else {
                result = Game.animations[animIndex];
            }
        }

        return result;
    }

    public final short[] getBounds() {
        this.boundsBuffer[0] = this.attrs[10];
        this.boundsBuffer[1] = this.attrs[11];
        this.boundsBuffer[2] = this.attrs[12];
        this.boundsBuffer[3] = this.attrs[13];
        return this.boundsBuffer;
    }

    /**
     * Works only when attrs[5] is non-negative, this actor is not done and no dialog is
     * initialized. It reports true only if Game.activateDialog marked this actor done.
     */
    public final boolean tryInteract() {
        if (this.attrs[5] >= 0 && !this.done && !CodeDialog.initialized) {
            Game.activateDialog(this);
            if (this.done) {
                return true;
            }
        }

        return false;
    }

    /**
     * Flag 16 is what checkCollision requires of other actors, so clearing it lets others pass
     * through this one.
     */
    public final void clearStateBits() {
        this.clearFlag(16);
        this.clearFlag(8);
    }

    public final void setStateBits() {
        this.setFlag(16);
        this.setFlag(8);
    }

    public void syncWorldState() {
    }

    // Script entries are 9 bytes: time (2), frame (1), facing hint (1), x (2), y (2), flags (1).
    final void executeNextInstr() {
        // entryCount uses integer division, so trailing bytes short of a full 9-byte entry are
        // ignored.
        byte[] instr = Game.frameTable[Game.currentLevel][this.animIndex];
        int entryCount = instr.length / 9;
        int offset;
        while (true) {
            offset = this.subFrame * 9;
            byte code = instr[offset + 8];
            // Entry fields apply only on an exact time match, and only on frames where frameTick
            // is a multiple of 3.
            if (Game.gameTime == Game.readShortFromBytes(instr[offset], instr[offset + 1])) {
                if (Game.frameTick % 3 == 0) {
                    if (!(this instanceof Trigger)) {
                        // Flag bits 2 or 4 make the actor non-solid by clearing flag 16, and bit 4
                        // also clears flag 8; with neither bit set, flag 16 is set.
                        if ((code & 2) != 2 && (code & 4) != 4) {
                            this.setFlag(16);
                        } else {
                            this.clearFlag(16);
                            if ((code & 4) == 4) {
                                this.clearFlag(8);
                            }
                        }

                        // Bit 1 set makes direction and defaultDirection 0, otherwise 1;
                        // syncDirection writes the new direction into attrs[16] before
                        // onStateUpdate runs.
                        if ((code & 1) != 1) {
                            this.direction = 1;
                            this.syncDirectionFromState();
                            this.defaultDirection = 1;
                            this.syncDirection();
                            this.onStateUpdate();
                        } else {
                            this.direction = 0;
                            this.syncDirectionFromState();
                            this.defaultDirection = 0;
                            this.syncDirection();
                            this.onStateUpdate();
                        }
                    }

                    // Bit 8 ends the script: animIndex -1 and no position update.
                    if ((code & 8) == 8) {
                        this.animIndex = -1;
                        return;
                    }

                    int frameIndex = instr[offset + 2] & 255;
                    this.attrs[8] = Game.readShortFromBytes(instr[offset + 4], instr[offset + 4 + 1]);
                    this.attrs[9] = Game.readShortFromBytes(instr[offset + 6], instr[offset + 6 + 1]);
                    byte facing = instr[offset + 3];
                    // The facing byte reaches Game.facingHint only for classes whose typeFlags
                    // entry is 1; negative bytes become -1.
                    boolean flag = facing >= 0;
                    if (Game.typeFlags[this.attrs[0]] == 1) {
                        if (flag) {
                            Game.facingHint = facing;
                        } else {
                            Game.facingHint = -1;
                        }
                    }

                    this.setFrame((short)frameIndex);
                }
                break;
            }

            // Stops searching when gameTime is past the last entry, or lies strictly between this
            // entry and the next.
            if (Game.gameTime > Game.readShortFromBytes(instr[instr.length - 9], instr[instr.length - 9 + 1])
                    || Game.gameTime > Game.readShortFromBytes(instr[offset], instr[offset + 1])
                    && Game.gameTime < Game.readShortFromBytes(instr[offset + 9], instr[offset + 9 + 1])) {
                break;
            }

            // Before the current entry's time, step back one entry. Before the first entry, the
            // actor is made non-solid and parked at entry 0.
            if (Game.gameTime < Game.readShortFromBytes(instr[offset], instr[offset + 1])) {
                --this.subFrame;
                if (this.subFrame < 0) {
                    this.clearFlag(16);
                    this.subFrame = 0;
                    return;
                }
                continue;
            }

            // At or past the next entry's time, move forward one entry and test again.
            if (Game.gameTime >= Game.readShortFromBytes(instr[offset + 9 + 0], instr[offset + 9 + 0 + 1])) {
                ++this.subFrame;
            }
        }

        // Interpolates linearly between this entry and the next, counting one script time unit as
        // 3 frame ticks. With times 10 and 12, x 100 and 160 and frameTick 33: duration 6, ticks
        // 3, so x = 100 + 60*3/6 = 130.
        if (this.subFrame < entryCount - 1) {
            int targetX = Game.readShortFromBytes(instr[offset + 4], instr[offset + 4 + 1]);
            int targetY = Game.readShortFromBytes(instr[offset + 6], instr[offset + 6 + 1]);
            int nextX = Game.readShortFromBytes(instr[offset + 4 + 9], instr[offset + 4 + 9 + 1]);
            int nextY = Game.readShortFromBytes(instr[offset + 6 + 9], instr[offset + 6 + 9 + 1]);
            int duration = (Game.readShortFromBytes(instr[offset + 9 + 0], instr[offset + 9 + 0 + 1]) - Game.readShortFromBytes(instr[offset + 0], instr[offset + 0 + 1])) * 3;
            int ticks = Game.frameTick - Game.readShortFromBytes(instr[offset + 0], instr[offset + 1]) * 3;
            int newX = targetX + (nextX - targetX) * ticks / duration;
            int newY = targetY + (nextY - targetY) * ticks / duration;
            this.attrs[8] = (short)newX;
            this.attrs[9] = (short)newY;
        }
    }

    /**
     * Lower bound first, then upper: range[2] of -5 becomes 0, and 120 with range[3] of 100
     * becomes 100.
     */
    public final void clampRange() {
        if (this.range[2] < 0) {
            this.range[2] = 0;
        } else if (this.range[2] > this.range[3]) {
            this.range[2] = this.range[3];
        }

        if (this.range[4] < 0) {
            this.range[4] = 0;
        } else if (this.range[4] > this.range[5]) {
            this.range[4] = this.range[5];
        }

    }

    /**
     * True only at frame 0 with no time left, the state setFrame leaves behind.
     */
    public final boolean isIdle() {
        return this.pathOffset[0] == 0 && this.pathOffset[1] == 0;
    }

    /**
     * Jumps to the last frame with one tick less than its duration, then sets flag 4096. With 5
     * frames and a last duration of 4, pathOffset becomes {4, 3}. The flag stops refreshAnimation
     * from advancing and blocks movement for monsters and players until setFrame clears it.
     */
    public final void startAnimation() {
        Animation anim = this.getAnimation();
        int frameCount = anim.frameCountOf(this.attrs[7]);
        short endOffset = (short)(anim.durationAt(this.attrs[7], frameCount - 1) - 1);
        this.pathOffset[0] = (short)(frameCount - 1);
        this.pathOffset[1] = endOffset;
        this.setFlag(4096);
    }

    /**
     * Advances pathOffset in place, but only for classes without capability 1 and only while flag
     * 4096 is clear.
     */
    public final void refreshAnimation() {
        if (!this.hasCapability(1) && !this.hasFlag(4096)) {
            short animId = this.attrs[6];
            short frame = this.attrs[7];
            if (animId >= 0 && frame >= 0) {
                Animation anim = Game.animations[animId];
                if (anim != null) {
                    anim.advance(frame, this.pathOffset);
                }

            }
        }
    }

    /**
     * Box type 2 for the current frame. The x span is mirrored when there is no facing slot or
     * facing is 0, so x from -4 to 12 becomes -12 to 4. It is then moved to world position,
     * editing the array returned by getBoxRect.
     */
    public final short[] getAttackRect() {
        short[] rect = Game.animations[this.attrs[6]].getBoxRect((byte) 2, this.attrs[7], this.pathOffset[0]);
        if (rect[0] == 0 && rect[0] == rect[2] || this.attrs.length <= 16 || this.attrs[16] == 0) {
            int temp = rect[0];
            rect[0] = (short)(-rect[2]);
            rect[2] = (short)(-temp);
        }

        GameUtils.offsetRect(rect, this.attrs[8], this.attrs[9]);
        return rect;
    }

    /**
     * Same mirroring and offset as getAttackRect, using box type 1; returns null when the
     * animation slot is empty.
     */
    public final short[] getBodyRect() {
        short[] result = null;
        if (Game.animations[this.attrs[6]] != null) {
            result = Game.animations[this.attrs[6]].getBoxRect((byte) 1, this.attrs[7], this.pathOffset[0]);
            if (result[0] == 0 && result[0] == result[2] || this.attrs.length <= 16 || this.attrs[16] == 0) {
                int temp = result[0];
                result[0] = (short)(-result[2]);
                result[2] = (short)(-temp);
            }

            GameUtils.offsetRect(result, this.attrs[8], this.attrs[9]);
        }

        return result;
    }

    /**
     * Any exception in the lookup is printed and 0 returned, including the one from an empty
     * animation slot.
     */
    public final int getFrameDuration() {
        int delay = 0;
        Animation anim = Game.animations[this.attrs[6]];

        try {
            delay = anim.frameDuration(this.attrs[7]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return delay;
    }

    public final int getFrameWidth() {
        return Game.animations[this.attrs[6]].frameWidth(this.attrs[7]);
    }

    public final int getFrameHeight() {
        return Game.animations[this.attrs[6]].frameHeight(this.attrs[7]);
    }

    /**
     * True only on the last frame of the action once its remaining time has reached 0.
     */
    public final boolean isFrameEnd() {
        boolean hasNext = Game.animations[this.attrs[6]].isLastFrame(this.attrs[7], this.pathOffset[0]);
        return this.pathOffset[1] == 0 && hasNext;
    }

    public final int getFrameCountLeft() {
        return Game.animations[this.attrs[6]].framesLeft(this.attrs[7], this.pathOffset[0]);
    }

    public final int getFrameSpeed() {
        return Game.animations[this.attrs[6]].speedAt(this.attrs[7], this.pathOffset[0]);
    }

    public abstract void onStateUpdate();

    /**
     * The final draw argument asks for a flip under the same facing rule as getAttackRect. Unless
     * flag 8192 is set, the effect is drawn with drawY as its x and animFrame - 50 as its y.
     */
    public void paint(Graphics g, int drawY, int animFrame) {
        Animation animation = this.getAnimation();
        if (animation != null) {
            if (this.hasCapability(4)) {
                animation.draw(g, this.attrs[7], this.pathOffset[0], drawY, animFrame, this.attrs.length <= 16 || this.attrs[16] == 0, this.overlay);
            } else {
                animation.draw(g, this.attrs[7], this.pathOffset[0], drawY, animFrame, this.attrs.length <= 16 || this.attrs[16] == 0);
            }

            if (!this.hasFlag(8192)) {
                this.paintEffect(g, drawY, animFrame - 50);
            }

        }
    }

    /**
     * attrs[3] is written before onStateUpdate, so the hook sees the new state.
     */
    public void setState(short state) {
        this.newState = state;
        this.oldState = this.attrs[3];
        this.savedState = this.attrs[3];
        this.attrs[3] = state;
        if (!(this instanceof SpawnController)) {
            this.idleTime = 0;
        }

        this.onStateUpdate();
    }

    /**
     * Writes the live position in attrs[8]/attrs[9]; moveTowards commits accepted moves through
     * here.
     */
    public void setHome(short homeX, short homeY) {
        this.attrs[8] = homeX;
        this.attrs[9] = homeY;
    }

    /**
     * Stores the array reference as given and registers the actor before the home position is
     * captured and onAttrsBound runs.
     */
    public void setAttrs(short[] attrs) {
        this.attrs = attrs;
        Game.registerActor(this);
        this.homeX = this.attrs[8];
        this.homeY = this.attrs[9];
        this.onAttrsBound();
    }

    public final int getFrameCount() {
        return Game.animations[this.attrs[6]].frameTotal(this.attrs[7]);
    }

    public final int getFrameIndexFromRange() {
        return Game.animations[this.attrs[6]].resolveFrameRange(this.attrs[7], this.pathOffset);
    }

    /**
     * Players apply every event code; other actors only codes below 10, so toggles 10 to 15 come
     * only from player frames. Returns true when the frame's time is used up and the code is
     * between 1 and 7.
     */
    public final boolean updateCombatState() {
        boolean flag = true;
        int code = Game.animations[this.attrs[6]].getFrameEvent(this.attrs[7], this.pathOffset[0]);
        if (this instanceof Player) {
            unpackAnimCode(code);
        } else if (code < 10) {
            unpackAnimCode(code);
        }

        return this.pathOffset[1] == 0 && code > 0 && code < 8 ? flag : false;
    }

    /**
     * Swaps the frame's speed into range[1], negated while mirrored, and moves along attrs[15].
     * The old step is restored afterwards. Speed 3 while mirrored on heading 1 adds -3, so the
     * actor moves left.
     */
    public final void applyFrameStep() {
        short speed = (short)this.getFrameSpeed();
        if (speed != 0) {
            short tmp = this.range[1];
            if (mirrored) {
                this.range[1] = (short)(-speed);
            } else {
                this.range[1] = speed;
            }

            this.moveTowards(this.attrs[15], 0, 0);
            this.range[1] = tmp;
        }

    }

    /**
     * Either of flags 256 or 512 counts as moving.
     */
    public final boolean isMoving() {
        return this.hasFlag(256) || this.hasFlag(512);
    }

    public final void syncDirectionFromState() {
        this.attrs[15] = this.defaultDirection;
    }

    public abstract void onAttrsBound();

    /**
     * The value goes into the high byte: 5 is stored as 1280.
     */
    public final void setAuxPixel(int index, int value) {
        if (this.overlay == null && this.attrs[6] != -1) {
            this.overlay = Game.animations[this.attrs[6]].createOverlay();
        }

        this.overlay[index] = (short)(0 | value << 8);
    }

    public final void paintEffect(Graphics g, int x, int y) {
        if (this.effectId != -1) {
            boolean flag = Game.drawEffect(g, (byte) 0, this.effectId, x, y, false);
            if (flag) {
                this.setEffect(-1);
            }

        }
    }

    /**
     * An attrs array of exactly 15 slots has no index 15, so such actors keep their heading
     * unchanged.
     */
    public void setDirection(short direction) {
        if (this.attrs.length != 15) {
            this.attrs[15] = direction;
            this.onStateUpdate();
        }
    }

    /**
     * Builds a candidate position from attrs[8]/attrs[9] and clears this actor's own tile in map
     * layer 1 so it does not block itself. Each axis is tested separately and only unblocked axes
     * are committed. Returns true unless both axes are blocked, so a zero-length move also returns
     * true.
     */
    public final boolean moveTowards(int option, int dx, int dy) {
        boolean flag2 = false;
        short startX = this.attrs[8];
        this.posX = startX;
        short startY = this.attrs[9];
        this.posY = startY;
        int mapValue = Game.map.getOverlayAt(startX, startY);
        Game.map.setTile((byte) 1, startX, startY, (byte) -1);
        boolean flag = false;
        boolean flag1 = false;
        short type;
        // Option 14 moves horizontally by dx along the heading in attrs[15]. dx is zeroed within
        // 25 pixels of the play area's x edges, and headings 2 and 3 follow the player's
        // focusIndex, which is seeded from the player's heading when it is -1.
        if (option == 14) {
            type = this.attrs[15];
            short[] bounds = Game.playArea;
            if (this.posX - 25 < bounds[0] || this.posX + 25 > bounds[2]) {
                dx = 0;
            }

            if (Game.player.focusIndex == -1) {
                Game.player.focusIndex = Game.player.attrs[15];
            }

            switch (type) {
                case 0:
                    if (this.posX > dx) {
                        this.posX -= (short)dx;
                    }
                    break;

                case 1:
                    if (this.posX < Game.map.width() - dx) {
                        this.posX += (short)dx;
                    }
                    break;

                case 2:
                case 3:
                    switch (Game.player.focusIndex) {
                        case 0:
                            if (this.posX < Game.map.width() - dx) {
                                this.posX += (short)dx;
                            }
                            break;

                        case 1:
                            if (this.posX > dx) {
                                this.posX -= (short)dx;
                            }
                    }
                    break;

                case 4:
                    if (this.posX > dx) {
                        this.posX -= (short)dx;
                    }
                    break;

                case 5:
                    if (this.posX < Game.map.width() - dx) {
                        this.posX += (short)dx;
                    }
                    break;

                case 6:
                    if (this.posX > dx) {
                        this.posX -= (short)dx;
                    }
                    break;

                case 7:
                    if (this.posX < Game.map.width() - dx) {
                        this.posX += (short)dx;
                    }
            }
        } else if (option == -1) {
            this.posX += (short)dx;
            this.posY += (short)dy;
            if (this.posX <= 0) {
                this.posX = 8;
            } else if (this.posX >= Game.map.width()) {
                this.posX = (short)(Game.map.width() - 8);
            }

            if (this.posY <= 0) {
                this.posY = 8;
            } else if (this.posY >= Game.map.height()) {
                this.posY = (short)(Game.map.height() - 8);
            }
        } else {
            type = this.range[1];
            switch (option) {
                case 0:
                    if (this.posX > type) {
                        this.posX -= type;
                    }
                    break;

                case 1:
                    if (this.posX < Game.map.width() - type) {
                        this.posX += type;
                    }
                    break;

                case 2:
                    if (this.posY > type) {
                        this.posY -= type;
                    }
                    break;

                case 3:
                    if (this.posY < Game.map.height() - type) {
                        this.posY += type;
                    }
                    break;

                case 4:
                    if (this.posY > type) {
                        this.posY -= type;
                    }

                    if (this.posX > type) {
                        this.posX -= type;
                    }
                    break;

                case 5:
                    if (this.posY > type) {
                        this.posY -= type;
                    }

                    if (this.posX < Game.map.width() - type) {
                        this.posX += type;
                    }
                    break;

                case 6:
                    if (this.posY < Game.map.height() - type) {
                        this.posY += type;
                    }

                    if (this.posX > type) {
                        this.posX -= type;
                    }
                    break;

                case 7:
                    if (this.posY < Game.map.height() - type) {
                        this.posY += type;
                    }

                    if (this.posX < Game.map.width() - type) {
                        this.posX += type;
                    }
            }
        }

        // When attrs[4] is 100, only MonsterUnit horizontal moves are checked against the map and
        // other actors.
        if (this.attrs[4] != 100) {
            if (startX != this.posX) {
                flag = Game.map.isBlocked(this.posX, startY);
                if (!flag) {
                    flag = this.checkCollision(true, this.posX - startX);
                }

                // A free horizontal step clears MonsterUnit.paused; while it is still set, a
                // blocked horizontal step is accepted anyway.
                if (this instanceof MonsterUnit) {
                    if (!flag && MonsterUnit.paused) {
                        MonsterUnit.paused = false;
                    }

                    if (flag && MonsterUnit.paused) {
                        flag = false;
                    }
                }
            }

            if (startY != this.posY) {
                flag1 = Game.map.isBlocked(startX, this.posY);
                if (!flag1) {
                    flag1 = this.checkCollision(false, this.posY - startY);
                }
            }
        } else if (this instanceof MonsterUnit && startX != this.posX) {
            flag = Game.map.isBlocked(this.posX, startY);
            if (!flag) {
                flag = this.checkCollision(true, this.posX - startX);
            }
        }

        // Players, other than ChaserAi, may not leave Game.playArea, so both axes are rejected.
        if (this instanceof Player && !(this instanceof ChaserAi) && !GameUtils.isPointInRect(this.posX, this.posY, Game.playArea)) {
            flag = true;
            flag1 = true;
        }

        if ((this instanceof MonsterUnit || this instanceof Player) && this.hasFlag(4096)) {
            flag = true;
            flag1 = true;
        }

        // X is committed with the old Y, then Y with the already updated attrs[8].
        if (!flag) {
            this.setHome(this.posX, this.attrs[9]);
        }

        if (!flag1) {
            this.setHome(this.attrs[8], this.posY);
        }

        // Puts back the tile value saved before the move.
        Game.map.setTile((byte) 1, startX, startY, (byte)mapValue);
        flag2 = !flag || !flag1;
        return flag2;
    }

    /**
     * Tests vertical nearness only, comparing attrs[9] with the other actor's y or ground line.
     * With y 100, a monster at y 150 and groundY 110: 150 - 10 - 100 = 40 exceeds 32, but |110 -
     * 100| = 10 is within 14, so the result is true.
     */
    public final boolean isInRange(Actor other) {
        boolean resultFlag = false;
        if (other instanceof MonsterUnit) {
            MonsterUnit mu = (MonsterUnit)other;
            if (other instanceof EnemyAttackState || other instanceof Monster) {
                int diff = Math.abs(mu.attrs[9] - 10 - this.attrs[9]);
                if (diff > 32) {
                    diff = Math.abs(mu.groundY - this.attrs[9]);
                    if (diff > 14) {
                        resultFlag = false;
                    } else {
                        resultFlag = true;
                    }
                } else {
                    resultFlag = true;
                }
            } else {
                int diff = Math.abs(mu.groundY - this.attrs[9]);
                if (diff > 14) {
                    resultFlag = false;
                } else {
                    resultFlag = true;
                }
            }
        } else {
            int diff;
            if (other instanceof Monster) {
                Monster monster = (Monster)other;
                diff = Math.abs(monster.attrs[9] - 10 - this.attrs[9]);
                if (diff > 32) {
                    diff = Math.abs(monster.groundY - this.attrs[9]);
                    if (diff > 14) {
                        resultFlag = false;
                    } else {
                        resultFlag = true;
                    }
                } else {
                    resultFlag = true;
                }
            } else if (other instanceof Summoner) {
                Summoner summoner = (Summoner)other;
                if (other instanceof EnemyAttackState) {
                    diff = Math.abs(summoner.attrs[9] - 10 - this.attrs[9]);
                    if (diff > 32) {
                        diff = Math.abs(summoner.lastY - this.attrs[9]);
                        if (diff > 14) {
                            resultFlag = false;
                        } else {
                            resultFlag = true;
                        }
                    } else {
                        resultFlag = true;
                    }
                } else {
                    diff = Math.abs(summoner.lastY - this.attrs[9]);
                    if (diff > 14) {
                        resultFlag = false;
                    } else {
                        resultFlag = true;
                    }
                }
            } else if (!(other instanceof Player) && !(other instanceof ChaserAi)) {
                // Both tests use the same difference, so this branch is true exactly when it is at
                // most 40.
                diff = Math.abs(other.attrs[9] - this.attrs[9]);
                if (diff > 40) {
                    diff = Math.abs(other.attrs[9] - this.attrs[9]);
                    resultFlag = diff <= 14;
                } else {
                    resultFlag = true;
                }
            } else {
                diff = Math.abs(((Player)other).baseY - this.attrs[9]);
                if (diff > 25) {
                    resultFlag = false;
                } else {
                    resultFlag = true;
                }
            }
        }

        return resultFlag;
    }

    public final void setEffect(int effectId) {
        if (this.effectId != effectId) {
            this.effectId = effectId;
        }

    }

    /**
     * Starts a walk in state 100 toward (x, y), then faces finalDir on arrival; flag 2048 marks it
     * as counted in pendingCount.
     */
    public final void setTarget(int x, int y, int finalDir) {
        this.targetX = (short)x;
        this.targetY = (short)y;
        this.finalState = (short)finalDir;
        this.stepCount = 0;
        this.setState((short)100);
        this.setFlag(2048);
        ++pendingCount;
    }

    /**
     * Rewinds to the start of the action and clears the 4096 freeze.
     */
    public final void setFrame(short frameIndex) {
        if (this.hasFlag(4096)) {
            this.clearFlag(4096);
        }

        this.attrs[7] = frameIndex;
        this.pathOffset[1] = 0;
        this.pathOffset[0] = 0;
    }

    public abstract byte[][] getHitBoxes();

    public abstract boolean isSolid();

    /**
     * Routes attrs[3] to its hook; states without a case do nothing, and this version always
     * returns false.
     */
    public boolean dispatchState() {
        boolean handled = false;
        switch (this.attrs[3]) {
            case 1:
                this.onState1();
                break;
            case 2:
                this.onState2();
                break;
            case 5:
                this.syncWorldState();
                break;
            case 6:
                this.onAnimEnd();
                break;
            case 8:
                this.onState8();
                break;
            case 100:
                this.walkToTarget();
                break;
            default:
                break;
        }

        return handled;
    }

    public void onAnimEnd() {
    }

    public void addGold(int amount) {
    }

    public int getFrameIndexCount() {
        return Game.animations[this.attrs[6]].getEventParam(this.attrs[7], this.pathOffset[0]);
    }

    public void syncDirection() {
        if (this.attrs.length != 15) {
            this.attrs[16] = this.direction;
        }

    }

    public void onState8() {
    }

    public void onState1() {
    }

    /**
     * Heading defaults to 1 (right) when x is left of the target; x past the target gives 0. With
     * x aligned, y picks 3 or 2, and if both match the heading stays 1.
     */
    public void walkToTarget() {
        int direction = 1;
        if (this.attrs[8] >= this.targetX) {
            if (this.attrs[8] > this.targetX) {
                direction = 0;
            } else if (this.attrs[9] < this.targetY) {
                direction = 3;
            } else if (this.attrs[9] > this.targetY) {
                direction = 2;
            }
        }

        this.setDirection((short)direction);
        this.direction = flipForHeading((short)direction);
        this.syncDirection();
        // stepCount grows only on calls where moveTowards returns false, meaning both axes were
        // rejected.
        if (!this.moveTowards(this.attrs[15], 0, 0)) {
            ++this.stepCount;
        }

        // Snaps to the target after an overshoot: from x 98 with step 4 toward 100, the move
        // commits 102, then posX 102 > 100 sets x to 100.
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

        // Ends the walk after 4 failed moves or on arrival; checking flag 2048 keeps pendingCount
        // from being decremented twice.
        if (this.stepCount >= 4 || this.attrs[8] == this.targetX && this.attrs[9] == this.targetY) {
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

    /**
     * Flags live in the short attrs[2], so bits above 15 cannot be kept.
     */
    public final void setFlag(int flag) {
        this.attrs[2] |= flag;
    }

    public void onState2() {
    }

    public final void clearFlag(int flag) {
        this.attrs[2] &= ~flag;
    }

    public final boolean hasFlag(int flag) {
        return (this.attrs[2] & flag) != 0;
    }

    /**
     * Capabilities are per class, read from Game.capabilities at the class id in attrs[0].
     */
    public final boolean hasCapability(int capability) {
        return hasFlagBit(Game.capabilities[this.attrs[0]], capability);
    }
}
