/*
 * Moving projectiles that are launched in groups and resolve hits against either the player or
 * other actors. spawnGroup builds one Raider per entry of each unit in a SpawnTables group, fills
 * range slots with velocity, acceleration, frames, behaviour bits, bonus damage and kind, and
 * records the launching actor as target. Each tick, dispatchState retires projectiles that leave
 * the view or travel too far, moves them with onState1 and calls onUpdate to apply hits. A
 * projectile launched by an enemy type strikes the player, and one launched by the player strikes
 * other actors.
 */
package game.entity;

import app.audio.MusicManager;
import app.audio.SoundId;
import javax.microedition.lcdui.Graphics;

public final class Raider extends Actor {
    /**
     * Spawns a group of projectile actors from SpawnTables data.
     */
    public static void spawnGroup(short groupId, Actor parent) {
        // Each group slot names a unit by its first short; a unit is a list of entries, and each
        // entry becomes one projectile.
        short[][] g = SpawnTables.groups[groupId];
        Actor parentActor = parent;
        for (int slot = 0; slot < g.length; slot++) {
            short unitId = g[slot][0];
            short[][] unit = SpawnTables.units[unitId];
            for (byte entry = 0; entry < unit.length; entry++) {
                short[] unitEntry = unit[entry];
                // Creation attrs: 6 and 7 are the animation and frame from the entry, 8 and 9 the
                // parent position plus the entry offset, 2 is copied from the parent, and 4 is -1
                // for kind -1 and 100 otherwise.
                short[] defaults2 = new short[17];
                defaults2[0] = 13;
                defaults2[5] = -1;
                defaults2[6] = unitEntry[1];
                defaults2[7] = unitEntry[2];
                defaults2[8] = (short) ((parentActor == null ? (short) 0 : parentActor.attrs[8])
                        + unitEntry[9]);
                defaults2[9] = (short) ((parentActor == null ? (short) 0 : parentActor.attrs[9])
                        + unitEntry[10]);
                defaults2[2] = parentActor == null ? (short) 0 : parentActor.attrs[2];
                if (unitEntry[13] == -1) {
                    defaults2[4] = unitEntry[13];
                } else {
                    defaults2[4] = 100;
                }
                Actor spawned = Game.createActor(defaults2);
                // Kind 44 projectiles are hidden, go to state 8 after hitting the player and hit
                // regardless of range; kind 88 starts at the player's position.
                if (unitEntry != null && unitEntry[13] == 44) {
                    if (spawned != null) {
                        spawned.hidden = true;
                    }
                }
                if (spawned != null && unitEntry[13] == 88) {
                    if (Game.player != null) {
                        spawned.attrs[8] = Game.player.attrs[8];
                        spawned.attrs[9] = Game.player.attrs[9];
                    }
                }
                // A failed creation stops the whole group, not just this entry.
                if (spawned == null) {
                    return;
                }
                // onAttrsBound runs after the kind 88 move, so the travel origin is taken here;
                // the final cast throws ClassCastException unless createActor returned a Raider.
                spawned.onAttrsBound();
                spawned.setFlag(16);
                spawned.setFlag(8);
                // Entry 5 is the speed and entry 4 an angle in degrees scaled to 256 steps per
                // turn, so 90 gives 64 and 45 gives 32; y is negated because screen y grows
                // downward.
                spawned.range[21] = (short) GameUtils.cosScaled(
                        unitEntry[5], unitEntry[4] * 256 / 360);
                spawned.range[22] = (short) GameUtils.sinScaled(
                        unitEntry[5], unitEntry[4] * 256 / 360);
                spawned.range[22] = (short) (-spawned.range[22]);
                spawned.range[23] = unitEntry[7];
                spawned.range[24] = unitEntry[8];
                if (parentActor != null) {
                    // a prop parent spawns on behalf of the player
                    if (parentActor instanceof StatusBar) {
                        parentActor = Game.player;
                    }
                    // Facing 0 mirrors the horizontal velocity, acceleration and offset: a parent
                    // at x 100 with offset 20 spawns the projectile at 80 instead of 120.
                    if (parentActor.attrs[15] == 0) {
                        spawned.range[21] = (short) (-spawned.range[21]);
                        spawned.range[23] = (short) (-spawned.range[23]);
                        spawned.attrs[8] = (short) (-unitEntry[9] + parentActor.attrs[8]);
                        spawned.attrs[16] = 0;
                    } else if (parentActor.attrs[15] == 1) {
                        spawned.attrs[16] = 1;
                    }
                    spawned.range[25] = parentActor.attrs[1];
                }
                // Slots 26 to 31 keep the unit id, the state 8 end frame, the behaviour bits,
                // entry 12, the bonus damage and the kind.
                spawned.range[26] = unitId;
                spawned.range[27] = unitEntry[6];
                spawned.range[28] = unitEntry[11];
                spawned.range[29] = unitEntry[12];
                spawned.range[30] = unitEntry[3];
                spawned.range[31] = unitEntry[13];
                // active lets a hit on the player start the hit-react state without the 10 percent
                // roll.
                if (parentActor instanceof Monster) {
                    spawned.active = true;
                }
                ((Raider) spawned).target = parentActor;
            }
        }
    }

    /**
     * Returns true if the projectile's behavior mask includes the given flag.
     */
    private boolean hasBehavior(int flag) {
        // Bit 16 clear selects simple flight into state 8, and bit 2 clear ends the projectile at
        // its first actor hit.
        return (this.range[28] & flag) != 0;
    }

    /**
     * Deactivates the projectile: clears active/solid flags, sets done flag.
     */
    private void deactivate() {
        clearFlag(16);
        clearFlag(8);
        setFlag(8192);
    }

    private Actor target;
    /**
     * Spawn position from onAttrsBound; dispatchState retires the projectile once it is more than
     * 640 pixels across or 384 down from here.
     */
    private int originX = 0;
    private int originY = 0;

    @Override
    public final void onAttrsBound() {
        this.range = new short[32];
        this.originX = attrs[8];
        this.originY = attrs[9];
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
        short x = attrs[8];
        short y = attrs[9];
        // Both retirement checks run before any movement, so a projectile spawned outside
        // Game.viewRect is deactivated on its first tick.
        if (Math.abs(this.originX - x) > 640 || Math.abs(this.originY - y) > 384) {
            deactivate();
            return true;
        }
        if (!GameUtils.isPointInRect(attrs[8], attrs[9], Game.viewRect)) {
            deactivate();
            return true;
        }
        // Without bit 16 the projectile flies until its animation is idle, then enters state 8,
        // playing the explosion sound for kind 43; later ticks go to the switch below.
        if (!hasBehavior(16) && attrs[3] != 8) {
            onState1();
            onUpdate();
            if (isIdle()) {
                if (this.range[31] == 43) {
                    MusicManager.soundEffects.play(SoundId.BOSS_BAOZHA);
                }
                setState((short) 8);
            }
            return true;
        }
        // State 8 plays the end animation and deactivates once idle; any other state keeps moving.
        switch (attrs[3]) {
            case 8:
                onState8();
                onUpdate();
                break;
            default:
                if (!hasBehavior(1) && !GameUtils.isPointInRect(attrs[8], attrs[9], Game.viewRect)) {
                    onState8();
                }
                onState1();
                onUpdate();
                break;
        }
        return true;
    }

    @Override
    public final void onState8() {
        if (isIdle()) {
            deactivate();
        }
    }

    /**
     * Moves by the current velocity and applies acceleration.
     */
    @Override
    public final void onState1() {
        // Position moves by the old velocity before acceleration is added, so vx 4 with ax 1 moves
        // 4, then 5, then 6 pixels; short compound assignments wrap on overflow.
        attrs[8] += this.range[21];
        attrs[9] += this.range[22];
        this.range[21] += this.range[23];
        this.range[22] += this.range[24];
    }

    @Override
    public final void onStateUpdate() {
        switch (attrs[3]) {
            case 8:
                // An end frame of -1 means there is no end animation, so entering state 8
                // deactivates at once.
                if (this.range[27] != -1) {
                    super.setFrame(this.range[27]);
                } else {
                    deactivate();
                }
                break;
            default:
                super.setFrame(attrs[7]);
                break;
        }
    }

    public final void onUpdate() {
        // Hits resolve only on a frame end that updateCombatState accepts.
        if (!this.isFrameEnd() || !this.updateCombatState()) {
            return;
        }
        // For enemy-launched projectiles, the player is hit when solid, in range (or the
        // launcher's slot 50 is 100, or the kind is 44), and overlapping the attack rectangle.
        if (this.target instanceof MonsterUnit
                || this.target instanceof ChaserAi
                || this.target instanceof Monster) {
            int alwaysHits = this.range[31] == 44 ? 1 : 0;
            if (Game.player != null && Game.player.isSolid()
                    && (this.isInRange(Game.player)
                    || this.target.range[50] == 100
                    || alwaysHits != 0)) {
                if (!GameUtils.rectsIntersect(this.getAttackRect(), Game.player.getBodyRect())) {
                    return;
                }
                // A ChaserAi launcher resolves the hit itself; other launchers also need the
                // player to have the launcher in range, unless the kind is 44.
                if (this.target instanceof ChaserAi) {
                    ((ChaserAi) this.target).attackTarget(true);
                } else {
                    if (!Game.player.inRange(this.target) && this.range[31] != 44) {
                        return;
                    }
                    if (this.target instanceof MonsterUnit) {
                        short[] atkStats = ((MonsterUnit) this.target).range;
                        short[] defStats = Game.player.range;
                    }
                    // The player turns toward the launcher and takes the direction opposite to the
                    // launcher's facing.
                    Game.player.defaultDirection = this.greaterAsShort(
                            Game.player.attrs[8], this.target.attrs[8]);
                    Game.player.direction = this.target.attrs[16] == 0 ? (short) 1 : (short) 0;
                    int hitType = 2;
                    int bonusDamage = 0;
                    Effect overlay = Effect.overlays[8];
                    // Launcher slot 51 is a percent chance of a special effect chosen by slot 43.
                    // Effects 0 and 1 add 2 percent of player slot 2 as bonus damage (500 gives
                    // 10) and show effect 43 or 44. Effects 2 and 3 set hit type 6 or 5 with an
                    // overlay placed 5 lower or 70 higher. Effects use screen coordinates and are
                    // set only when overlay 8 is absent or finished.
                    if (this.target.range[51] != 0 && GameUtils.rollPercent(this.target.range[51])) {
                        int effectX = Game.player.attrs[8] - Game.cameraX;
                        int effectY = Game.player.attrs[9] - Game.cameraY;
                        switch (this.target.range[43]) {
                            case 0:
                                bonusDamage = 2 * Game.player.range[2] / 100;
                                if (overlay == null || overlay.isFinished()) {
                                    Effect.setSlot((byte) 8, Game.effectAnimIndex,
                                            (short) 43, effectX, effectY, Game.player, (byte) 15);
                                }
                                break;
                            case 1:
                                bonusDamage = 2 * Game.player.range[2] / 100;
                                if (overlay == null || overlay.isFinished()) {
                                    Effect.setSlot((byte) 8, Game.effectAnimIndex,
                                            (short) 44, effectX, effectY, Game.player, (byte) 15);
                                }
                                break;
                            case 2:
                                hitType = 6;
                                effectY += 5;
                                if (overlay == null || overlay.isFinished()) {
                                    Effect.setOverlay(Game.effectAnimIndex,
                                            (short) 45, effectX, effectY, (byte) 4, (byte) 6);
                                }
                                break;
                            case 3:
                                hitType = 5;
                                effectY -= 70;
                                if (overlay == null || overlay.isFinished()) {
                                    Effect.setOverlay(Game.effectAnimIndex,
                                            (short) 48, effectX, effectY, (byte) 10, (byte) 5);
                                }
                                break;
                            default:
                                hitType = 2;
                                break;
                        }
                    }
                    // && binds tighter than ||, so the hit-react state (launcher frame count plus
                    // 12) starts when no overlay exists, or when it is finished and a 10 percent
                    // roll or active passes, and only for counts up to 2; overlay was read before
                    // this hit set any effect.
                    if ((overlay == null || overlay.isFinished() && (GameUtils.rollPercent(10) || this.active))
                            && this.target.getFrameIndexCount() <= 2) {
                        Game.player.setState((short) (this.target.getFrameIndexCount() + 12));
                    }
                    // Damage is the launcher's slot 6 plus any bonus from the special effect.
                    Game.player.takeHit(this, bonusDamage + this.target.range[6]);
                    if (this.hidden) {
                        this.setState((short) 8);
                    }
                    // Only hit type 6 restarts the player animation.
                    if (hitType == 6) {
                        Game.player.startAnimation();
                    }
                }
            }
        } else if (this.target instanceof Player) {
            // For player-launched projectiles, every actor is tested in draw order; attacked is
            // cleared first and set again by any damaging hit this frame.
            Player player = Game.player;
            player.attacked = false;
            // Frame event of the current frame; values above 4 shake the screen when a hit lands.
            int frameDuration = Game.animations[attrs[6]].getFrameEvent(attrs[7], pathOffset[0]);
            int alwaysHits = this.range[31] == 44 ? 1 : 0;
            for (int index = 0; index < Game.actorCount; index++) {
                Actor other = Game.actors[Game.actorOrder[index]];
                if (other != null && (this.isInRange(other) || alwaysHits != 0) && other.isMoving()
                        && other.isSolid()
                        && GameUtils.rectsIntersect(this.getAttackRect(), other.getBodyRect())) {
                    // Without bit 2 the first hit sends the projectile to state 8, but the loop
                    // still resolves the other overlapping actors this frame.
                    if (!hasBehavior(2) && newState != 8) {
                        setState((short) 8);
                        if (this.range[31] == 43) {
                            MusicManager.soundEffects.play(SoundId.BOSS_BAOZHA);
                        }
                    }
                    if (other instanceof Summoner) {
                        ((Summoner) other).takeDamage();
                    } else if (!(this.target instanceof ChaserAi) && other instanceof ChaserAi) {
                        player.attackTarget(other, frameDuration);
                    } else {
                        int dodged = 0;
                        // Dodge roll: in states 3, 4, 5 and 7 the chance is a third of slot 13,
                        // otherwise all of it, so 30 gives 10 in those states.
                        if ((other.attrs[3] == 3 || other.attrs[3] == 4 || other.attrs[3] == 5 || other.attrs[3] == 7)
                                && GameUtils.rollChance(other.range[13] / 3, 100) || other.attrs[3] != 3
                                && other.attrs[3] != 4 && other.attrs[3] != 5 && other.attrs[3] != 7
                                && GameUtils.rollChance(other.range[13], 100)) {
                            MonsterUnit monster;
                            // An airborne MonsterUnit cannot dodge: it takes a plain hit here and,
                            // with dodged still 0, the full hit below as well.
                            if (other instanceof MonsterUnit
                                    && (monster = (MonsterUnit) other).attrs[9] != monster.groundY) {
                                dodged = 0;
                                other.takeHit(this, player.range[6] + this.range[30]);
                                if (frameDuration > 4) {
                                    Game.shakeScreen(5, 400);
                                }
                                player.attacked = true;
                            } else {
                                dodged = 1;
                            }
                            if (dodged != 0) {
                                other.setState((short) 10);
                                Effect.addFlashEffect(Game.effectAnimIndex, (short) 54, other.attrs[8], other.attrs[9] - 40);
                            }
                        }
                        // Everything below runs unless the dodge roll succeeded on a grounded
                        // actor.
                        if (dodged == 0) {
                            other.defaultDirection = greaterAsShort(other.attrs[8], attrs[8]);
                            if (!(other instanceof EnemyAttackState) && !(other instanceof Bomb)) {
                                if (other.attrs[3] == 3 || other.attrs[3] == 4 || other.attrs[3] == 5
                                        || other.attrs[3] == 7) {
                                    Effect.addEffectWithOffset(Game.effectAnimIndex, (short) (GameUtils.randomBelow(3) + 37), 320, 192);
                                }
                                // The hit-react state is this projectile's frame count plus 12;
                                // EnemyAttackState actors and bombs keep their state.
                                other.setState((short) (getFrameIndexCount() + 12));
                            }
                            // Base damage is power plus bonus plus up to 9 percent of power: power
                            // 200, bonus 10 and a roll of 5 give 10 + 210 = 220; kind 43 adds up
                            // to 19 percent more.
                            int damage = GameUtils.randomBelow(10) * Game.player.range[6] / 100
                                    + (player.range[6] + this.range[30]);
                            if (this.range[31] == 43) {
                                damage += GameUtils.randomBelow(20) * Game.player.range[6] / 100;
                            }
                            short critChance = this.range[8];
                            Player.effectX = other.attrs[8];
                            Player.effectY = other.attrs[9];
                            // A crit from slot 8 doubles the damage and marks it in Player's
                            // static fields; otherwise a random flash effect 31 to 36 is drawn at
                            // the target.
                            if (GameUtils.rollPercent(critChance)) {
                                damage <<= 1;
                                Player.critPending = true;
                                Player.normalHit = false;
                                if (other instanceof MonsterUnit) {
                                    ((MonsterUnit) other).inverted = true;
                                }
                            } else {
                                Player.critPending = false;
                                Player.normalHit = true;
                                int effectId = GameUtils.randomBelow(6) + 31;
                                Effect.addFlashEffect(Game.effectAnimIndex, (short) effectId, Player.effectX, Player.effectY);
                                if (other instanceof MonsterUnit) {
                                    ((MonsterUnit) other).inverted = false;
                                }
                            }
                            // combo bonus
                            int comboLevel = player.combo / 50;
                            // Each hit adds at least 50 combo, so comboLevel roughly counts hits;
                            // level 60 adds 20 percent, turning 220 into 264, and level 200 or
                            // more adds 150 percent.
                            if (comboLevel >= 200) {
                                damage += damage * 150 / 100;
                            } else if (comboLevel >= 150) {
                                damage += damage;
                            } else if (comboLevel >= 100) {
                                damage += damage * 50 / 100;
                            } else if (comboLevel >= 50) {
                                damage += damage * 20 / 100;
                            } else if (comboLevel >= 20) {
                                damage += damage * 5 / 100;
                            }
                            // States 19 to 30 are skill attacks: skill attrs[3] - 19 adds its
                            // value 1 flat and its value 2 as a percent of power, so 264 + 30 + 50
                            // * 200 / 100 gives 394.
                            if (player.attrs[3] >= 19 && player.attrs[3] <= 30) {
                                short[] skillData = player.skills[player.attrs[3] - 19]
                                        .computeValues(player.skills[player.attrs[3] - 19].level);
                                int flatDamage = damage + skillData[1];
                                short power = player.range[6];
                                damage = flatDamage + skillData[2] * power / 100;
                            }
                            other.takeHit(this, damage);
                            if (frameDuration > 4) {
                                Game.shakeScreen(5, 400);
                            }
                            player.attacked = true;
                            // Combo grows by 50 per hit, plus 2 or 3 with a partner whose slot 14
                            // is not 3, and heartbeat restarts at 0.
                            player.combo += 50;
                            if (Game.player.partner != null && Game.player.partner.range[14] != 3) {
                                if (Game.player.partner.range[0] < 6) {
                                    player.combo += 2;
                                } else {
                                    player.combo += 3;
                                }
                            }
                            player.heartbeat = 0;
                        }
                        // Runs for each hit actor other than Summoners and ChaserAi, whether it
                        // dodged or not.
                        player.updateCombo();
                    }
                }
            }
        }
    }

    @Override
    public final void paint(Graphics graphics, int n, int n2) {
        super.paint(graphics, n, n2);
    }
}
