/*
 * A spawner with hit points and an optional countdown that clones template actors at its own
 * position. onAttrsBound unpacks budget, spawn interval, hit points, damage per hit, lifetime and
 * weighted templates into range, then starts in state 1. dispatchState ends the spawner when its
 * time or budget runs out; otherwise it cycles between waiting in state 0 and spawning one clone
 * in state 1 once the animation idles. takeDamage lowers hit points and enters hurt state 2. paint
 * draws the mm:ss countdown and the target HUD and also refreshes remainingMs, which the interval
 * test in dispatchState reads.
 */
package game.entity;

import javax.microedition.lcdui.Graphics;

public final class Summoner extends Actor {
    public static int frameCount = 0;
    /** Frame index per state. */
    public static final short[][] stateActions = {new short[1], {1}, {2}};
    /** Last Y coordinate recorded during dispatchState(). */
    public short lastY;
    /** Show the countdown timer above the portal. */
    boolean showTimer;
    /** Countdown ticks until the portal expires. */
    long remaining;
    /** Remaining time in seconds, derived from remaining ticks. */
    long remainingMs;
    /** Last spawn time used for periodic emission. */
    public long lastSpawnMs;
    /** Frames left to show the HP message after a hit. */
    private int flashTimer;
    public short[] spawnSlots = new short[127];
    byte priority = 3;
    /** Set true in onAttrsBound(). */
    boolean active2 = true;

    @Override
    public final void onAttrsBound() {
        this.active2 = true;
        this.direction = this.attrs[16];
        int entryCount = this.attrs[18];
        // Range layout: 0 spawn budget, 1 interval in seconds, 2 max and 3 current hit points, 4
        // damage per hit, 5 lifetime in seconds, 6 flag, 7 entry count, then pairs of template
        // actor id and chance from slot 8.
        this.range = new short[8 + entryCount * 2];
        this.range[0] = this.attrs[23];
        this.range[1] = this.attrs[24];
        this.range[2] = this.attrs[25];
        this.range[3] = this.range[2];
        this.range[4] = this.attrs[26];
        this.range[5] = this.attrs[27];
        this.range[6] = this.attrs[28];
        if (this.range[6] == 1) {
            this.flagged = true;
        }

        this.range[7] = (short)entryCount;

        for(int index = 0; index < entryCount; ++index) {
            this.range[8 + index * 2] = this.attrs[29 + index * 2];
            this.range[9 + index * 2] = this.attrs[30 + index * 2];
        }

        // The lifetime becomes frames: 60 seconds at 50 ms per frame gives 1200 frames, which
        // converts back to 60 seconds.
        this.remaining = (long)(this.range[5] * 1000 / Game.frameMillis);
        this.remainingMs = this.remaining * ((long) Game.frameMillis) / 1000L;
        if (this.range[5] > 0) {
            this.showTimer = true;
        } else {
            // Without a lifetime no timer is shown, and seconds start at 9999 for a 50 ms frame; a
            // lifetime of 0 still expires on the first tick, while -1 never expires by time.
            this.remainingMs = 9999000L / (long)Game.frameMillis * (long)Game.frameMillis / 1000L;
        }

        this.lastSpawnMs = this.remainingMs;
        this.setState((short)1);
    }

    @Override
    public final byte[][] getHitBoxes() {
        return null;
    }

    @Override
    public final boolean isSolid() {
        return !this.flagged && this.hasFlag(16) && this.hasFlag(8);
    }

    @Override
    public final boolean dispatchState() {
        if (!this.hasFlag(8)) {
            return false;
        } else {
            // remaining counts down once per dispatched frame.
            --this.remaining;
            if (this.range[5] != -1 && this.remaining <= 0L) {
                this.setFlag(8192);
                this.clearFlag(16);
                this.clearFlag(8);
                return false;
            } else if (this.flagged && this.range[5] == -1 && this.range[0] <= 0) {
                this.setFlag(8192);
                this.clearFlag(16);
                this.clearFlag(8);
                return false;
            } else if (!this.flagged && this.range[0] <= 0) {
                this.setFlag(8192);
                this.clearFlag(16);
                this.clearFlag(8);
                return false;
            } else {
                this.lastY = this.attrs[9];
                ++this.idleTime;
                // No spawning happens on a frame where tryInteract returns true.
                if (!this.tryInteract()) {
                    int entryCount;
                    switch(this.attrs[3]) {
                        case 0:
                            // Spawns when the seconds value is a nonzero multiple of the interval
                            // and at least one below the last spawn: lifetime 60 with interval 5
                            // spawns at 55, 50 and so on, but not at 60.
                            if (this.remainingMs % this.range[1] == 0L && this.remainingMs != 0L && this.lastSpawnMs - this.remainingMs >= 1L) {
                                this.lastSpawnMs = this.remainingMs;
                                this.setState((short)1);
                            }
                            break;
                        case 1:
                            if (this.isIdle()) {
                                Actor template = null;
                                entryCount = (this.attrs.length - 29) / 2;
                                // One roll is shared by all entries, and the first entry that
                                // passes rollChance is used, so entry order sets priority.
                                int roll = GameUtils.randomRange(0, 100);

                                for(int index = 0; index < entryCount; ++index) {
                                    if (GameUtils.rollChance(this.range[9 + index * 2], roll)) {
                                        template = Game.findActor(this.range[8 + index * 2]);
                                        break;
                                    }
                                }

                                // The clone is placed at the spawner, switched live and faces
                                // opposite to direction; each spawn uses one unit of budget, and
                                // state 1 returns to 0 when idle even without a spawn.
                                if (template != null && this.range[0] > 0) {
                                    Actor spawned = Game.cloneActor(template, true);
                                    if (spawned != null) {
                                        spawned.onAttrsBound();
                                        short facing = this.defaultDirection;
                                        spawned.setHome(this.attrs[8], this.attrs[9]);
                                        spawned.clearFlag(8192);
                                        spawned.clearFlag(16384);
                                        spawned.setFlag(16);
                                        spawned.setFlag(8);
                                        spawned.attrs[16] = (short)(this.direction != 0 ? 0 : 1);
                                        Game.actorList.add(spawned);
                                        --this.range[0];
                                    }
                                }

                                this.setState((short)0);
                            }
                            break;
                        case 2:
                            if (this.isIdle()) {
                                // savedState holds the state from before the hurt state, because
                                // takeDamage calls setState(2) only when not already in it.
                                this.setState(this.savedState);
                            }
                    }
                }

                return false;
            }
        }
    }

    @Override
    public final void onStateUpdate() {
        if (this.attrs[3] < stateActions.length) {
            super.setFrame(stateActions[this.attrs[3]][0]);
        }

    }

    /**
     * Flagged spawners ignore damage. Returns true only when hit points remain, so 100 hit points
     * at 30 per hit survive three hits and die on the fourth at -20.
     */
    public final boolean takeDamage() {
        boolean damaged = false;
        if (!this.flagged) {
            this.flashTimer = 24;
            MonsterUnit.inDialog = true;
            this.range[3] -= this.range[4];
            if (this.range[3] <= 0) {
                this.setFlag(8192);
                this.clearFlag(16);
                this.clearFlag(8);
            } else {
                if (this.attrs[3] != 2) {
                    this.setState((short)2);
                }

                damaged = true;
            }
        }

        return damaged;
    }

    @Override
    public final void paint(Graphics graphics, int x, int y) {
        Animation animation = this.getAnimation();
        if (animation != null) {
            animation.draw(graphics, this.attrs[7], this.pathOffset[0], x, y, this.attrs[16] == 0);
            // Recomputed on every paint, so the spawn interval test only sees a new seconds value
            // when the spawner is painted.
            this.remainingMs = this.remaining * ((long)Game.frameMillis) / 1000L;
            if (this.showTimer) {
                long minutes = this.remainingMs / 60L;
                long seconds = this.remainingMs % 60L;
                String minutesText = (new Long(minutes)).toString() + ":";
                String secondsText = (new Long(seconds)).toString();
                // Both parts are zero-padded, so 75 seconds gives 01:15.
                if (minutes < 10L) {
                    minutesText = "0" + minutes + ":";
                }

                if (seconds < 10L) {
                    secondsText = "0" + seconds;
                }

                String timerText = new StringBuilder(String.valueOf(minutesText)).append(secondsText).toString();
                if (this.direction == 0) {
                    HudRenderer.drawDigitsAt(graphics, timerText, x - 30, y - 130, 6);
                } else {
                    HudRenderer.drawDigitsAt(graphics, timerText, x - 34, y - 130, 6);
                }
            }

            // After a hit this shows the spawner's hit points for 24 frames, clears the target HUD
            // at 0, then stops at -1.
            if (!this.hasFlag(8192) && this.flashTimer >= 0) {
                if (this.flashTimer == 0) {
                    Game.targetHp = 0;
                    Game.targetMaxHp = 0;
                    Game.targetName = "";
                    MonsterUnit.inDialog = false;
                } else {
                    Game.targetName = "召唤门";
                    Game.targetHp = this.range[3];
                    Game.targetMaxHp = this.range[2];
                }

                --this.flashTimer;
            }

            if (Game.messageVisible) {
                HudRenderer.showMessageBox(graphics, Game.messageText);
            }
        }

    }

    @Override
    public final void setState(short newState) {
        // The previous state is kept in savedState for the hurt state to return to; idleTime
        // restarts and the frame is updated.
        this.savedState = this.attrs[3];
        this.attrs[3] = newState;
        this.idleTime = 0;
        short previousState = this.savedState;
        short[] attrsRef = this.attrs;
        this.onStateUpdate();
    }
}
