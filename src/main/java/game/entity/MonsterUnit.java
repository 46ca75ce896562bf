/*
 * Drives one enemy actor from spawn to death. onAttrsBound copies spawn attributes into a new
 * range table and derives stats through recalcStats. Each tick, dispatchState either walks the
 * unit along a scripted patrol route or, once range[37] is 1, runs the AI: chooseTarget turns
 * distance, detection boxes and seven cooldown counters into an aiState, and the state switch
 * turns that into walking, turning, attacking or dying. Damage enters through takeHit and addHp,
 * which move the unit into state 16, where onState8 pays the reward and spawns drops. paint draws
 * the unit and its status overlays and publishes its hp and name through shared fields on Game.
 */
package game.entity;

import javax.microedition.lcdui.Graphics;

import app.audio.MusicManager;
import app.audio.SoundId;

public class MonsterUnit extends Actor {
	/**
	 * A negative lastSector means no sector has been captured yet; chooseTarget's left branch
	 * fills it in. The two-slot buffs array is filled elsewhere, and the null suffix is filled
	 * lazily by getDisplayName.
	 */
	public MonsterUnit() {
		detectRange = 50;
		this.summonedMinions = false;
		this.stemSuffix = null;
		this.buffs = new short[2];
		this.messageTimer = 0;
		this.lastSector = -1;
	}

	// maps the angle towards (v, v2) to one of eight direction sectors
	private short shiftRect(final int v, final int v2) {
		// attrs[8] and attrs[9] are the unit's own coordinates, as everywhere in this class, so
		// the angle is measured from the unit to the given point.
		final int c = GameUtils.computeAngle(v - attrs[8], v2 - attrs[9]);
		// The angle is cut into bands 32 wide, each closed at its top: (16,48] gives 7, (48,80]
		// gives 3, (80,112] gives 6, (112,144] gives 0, (144,176] gives 4, (176,208] gives 2 and
		// (208,240] gives 5. Anything at or below 16 or above 240 gives 1. For example, an angle
		// of 100 lies in (80,112] and yields 6. The codes are not in angular order, so callers
		// must use the table rather than arithmetic on the result.
		return (16 < c && c <= 48) ? (short) 7 : ((48 < c && c <= 80) ? (short) 3 : ((80 < c && c <= 112) ? (short) 6
				: ((112 < c && c <= 144) ? (short) 0 : ((144 < c && c <= 176) ? (short) 4
						: ((176 < c && c <= 208) ? (short) 2 : ((208 < c && c <= 240) ? (short) 5 : (short) 1))))));
	}

	/**
	 * Starts a hop. Speed and gravity come from the current frame's width and height on every
	 * call, but the falling flag, attrs[4] and the landing height groundY are set only when no
	 * fall is in progress. Repeated hits during one fall therefore keep the first landing height.
	 * dispatchState integrates the fall and clears the flag on landing.
	 */
	private void prepareFall() {
		fallSpeed = (short) this.getFrameWidth();
		gravity = (short) this.getFrameHeight();
		if (!falling) {
			falling = true;
			attrs[4] = 100;
			this.groundY = attrs[9];
		}
	}

	/**
	 * Picks the frame for the current state. State 100 shows frame 1, and states 0 to 18 show
	 * stateCodes[state][0], which the static table makes equal to the state number. Any other
	 * state leaves the frame unchanged.
	 */
	@Override
	public void onStateUpdate() {
		switch (attrs[3]) {
			case 100 :
				super.setFrame((short) 1);
				break;
			default :
				if (attrs[3] < MonsterUnit.stateCodes.length) {
					super.setFrame(MonsterUnit.stateCodes[attrs[3]][0]);
				}
				break;
		}
	}

	/**
	 * Adds x to hp, clamps the result into 0..maxHp and shows the magnitude as floating digits.
	 * After the clamp, hp can only be exactly zero at the check below. In that case the unit
	 * enters state 16, starts a hop and gets flag 16384, which takeHit checks to send any later
	 * hit straight back to state 16.
	 */
	@Override
	public final void addHp(final int x) {
		this.hp += x;
		if (hp < 0) {
			hp = 0;
		} else if (hp > this.maxHp) {
			hp = this.maxHp;
		}
		// shows the damage as digit sprites above the unit
		final String value = String.valueOf(Math.abs(x));
		// Each character minus 48 turns '0'..'9' into 0..9, shifted by 10 when inverted so the
		// second digit set is used. Digits are spaced 15 pixels apart, 52 above the unit, in
		// screen coordinates. For x = -125 the string is "125", and effects 1, 2 and 5 are placed
		// at offsets 0, 15 and 30.
		for (int n = 0, begin = inverted ? 10 : 0; n < value.length(); ++n) {
			Effect.addEffectWithOffset(Game.effectAnimIndex, (short) (value.charAt(n) + begin - 48),
					this.attrs[8] + n * 15 - Game.cameraX, this.attrs[9] - 52 - Game.cameraY);
		}
		if (hp <= 0) {
			setState((short) 16);
			prepareFall();
			this.setFlag(16384);
		}
	}

	/**
	 * Draws the animation at screen position (n, n2) and then the status overlays, each placed at
	 * its world position minus the camera. Nothing is drawn when getAnimation returns null.
	 */
	@Override
	public void paint(final Graphics graphics, final int n, final int n2) {
		final Animation animation = this.getAnimation();
		if (animation != null) {
			animation.draw(graphics, this.attrs[7], this.pathOffset[0], n, n2, this.attrs[16] == 0);
			// Flag 8192 is set at the end of onState8, so the HUD update and the effect above the
			// head stop once dying has finished.
			if (!this.hasFlag(8192)) {
				// messageTimer is a countdown driven by painting. While it is positive, this
				// unit's hp, max hp and name are published to the shared Game target fields. On
				// the paint where it is exactly 0, those fields and inDialog are cleared, and the
				// timer then drops to -1 and stays idle until a state sets it again. States 12 to
				// 14 and 17 set it to 30, so the target panel outlives those states by 30 paints.
				// A new unit starts at 0, so its first paint clears the shared fields once.
				if (this.messageTimer >= 0) {
					if (this.messageTimer == 0) {
						Game.targetHp = 0;
						Game.targetMaxHp = 0;
						Game.targetName = "";
						MonsterUnit.inDialog = false;
					} else {
						Game.targetHp = this.hp;
						Game.targetMaxHp = this.maxHp;
						Game.targetName = this.getDisplayName(this.attrs[6]);
					}
					--this.messageTimer;
				}
				this.paintEffect(graphics, n, n2 - 50);
			}
			if (this.range[49] == 1) {
				this.hasFlag(8192);
			}
			if (this.slowed && !this.hasFlag(8192)) {
				this.slowEffect.draw(graphics, this.attrs[8] - Game.cameraX, this.attrs[9] - 40 - Game.cameraY);
			}
			if (this.poisoned) {
				this.burnEffect.draw(graphics, this.attrs[8] - Game.cameraX, this.attrs[9] - Game.cameraY);
			}
			if (this.hidden2) {
				this.hideEffect.draw(graphics, this.attrs[8] - Game.cameraX, this.attrs[9] - Game.cameraY);
			}
			// range[2] is the running copy of hp reduced in takeHit, so the death effect is drawn
			// once it reaches zero or below.
			if (this.range[2] <= 0 && this.deathEffect != null) {
				this.deathEffect.draw(graphics, this.attrs[8] - Game.cameraX, this.attrs[9] - Game.cameraY);
			}
			// Elite units (range[49] == 1) also get an aura drawn 16 pixels higher; onAttrsBound
			// creates eliteAura only for them.
			if (this.range[49] == 1) {
				this.eliteAura.draw(graphics, this.attrs[8] - Game.cameraX, this.attrs[9] - Game.cameraY - 16);
			}
		}
	}

	/**
	 * Switches to a new state. It keeps the old state in savedState, resets idleTime (which
	 * updateAiState waits on), realigns direction and runs per-state side effects before loading
	 * the frame. The order matters: onStateUpdate must set the new frame before range[1] is
	 * reloaded from that frame's duration, because range[1] is the step later passed to
	 * moveTowards.
	 */
	@Override
	public final void setState(final short savedState) {
		this.savedState = this.attrs[3];
		this.attrs[3] = savedState;
		this.idleTime = 0;
		this.syncDirection();
		this.syncDirectionFromState();
		switch (this.savedState) {
			// Leaving state 0 clears any queued attack choice in nextAction; callers compute
			// nextAction + 3 before calling, so their own choice is unaffected.
			case 0 :
				this.nextAction = 0;
				break;
		}
		switch (this.attrs[3]) {
			case 16 :
				// counts the kill towards matching quest entries (groups of four), once: not again while it dies
				if (Game.questProgress != null && !this.hasFlag(8192) && !this.hasFlag(16384)) {
					// questProgress is read as groups of four strings: entry i+1 is the monster
					// type matched against range[44], i+2 is the goal and i+3 is the current
					// count. Entry i is not read here. A group for type 3 with goal 5 and count 2
					// becomes count 3 when a type-3 unit dies, and stops rising at 5. Every entry
					// read must parse as a short.
					for (int i = 0; i < Game.questProgress.size(); i += 4) {
						final short short1 = Short.parseShort((String) Game.questProgress.elementAt(i + 1));
						if (this.range[44] == short1) {
							int intValue = Short.parseShort((String) Game.questProgress.elementAt(i + 3));
							if (intValue != Short.parseShort((String) Game.questProgress.elementAt(i + 2))) {
								Game.questProgress.setElementAt(new StringBuilder(String.valueOf(++intValue)).toString(),
										i + 3);
							}
						}
					}
				}
				break;
		}
		this.onStateUpdate();
		this.range[1] = (short) this.getFrameDuration();
	}

	/**
	 * Applies a hit of strength n from actor. It returns false when the unit was already dead or
	 * dying, and true otherwise. Every hit first calls prepareFall, so the unit hops.
	 */
	@Override
	public boolean takeHit(final Actor actor, final int n) {
		boolean b = true;
		this.prepareFall();
		if (this.hasFlag(8192) || this.hasFlag(16384)) {
			this.setState((short) 16);
			this.prepareFall();
			b = false;
		} else {
			// range[37] == 0 means the patrol route is still running in dispatchState, so being
			// hit switches the unit to AI control for good.
			if (this.range[37] == 0) {
				this.range[37] = 1;
			}
			// Damage is strength minus the defence in range[7]. With n = 20 and defence 8, 12 is
			// taken from both range[2] and hp. With n at or below 8, only hp drops, by 1, and
			// range[2] is unchanged.
			final int n2 = n - this.range[7];
			if (Math.abs(n) > Player.tick) {
				Player.tick = Math.abs(n);
			}
			if (n2 <= 0) {
				this.addHp(-1);
			} else {
				this.range[2] -= n2;
				this.addHp(-n2);
			}
			Player.showCombo = true;
			// idleTicks grows on each AI tick in dispatchState and is zeroed here. range[15] is
			// therefore refilled from range[14] only when more than 5 ticks have passed since the
			// previous hit, and it is then reduced by the attacker's range[6].
			if (this.idleTicks > 5) {
				this.range[15] = this.range[14];
			}
			this.idleTicks = 0;
			this.range[15] -= actor.range[6];
		}
		return b;
	}

	/**
	 * Recomputes the twelve scaled stats from growthCurves for type range[44], at level range[45]
	 * plus 5 per map difficulty step. It then refreshes hp, maxHp and the range slots that combat
	 * reads. onAttrsBound calls it after those two slots are filled, and the elite tripling there
	 * must come after it.
	 */
	public void recalcStats() {
		final short n = this.range[45];
		final int n2 = n + Settings.mapDifficulty * 5;
		// each stat is a cubic polynomial of the effective level
		for (int i = 0; i < 12; ++i) {
			// Each term is divided by 100 on its own, with integer truncation. With coefficients
			// 1, 2, 3 and 400 at effective level 10, the result is 1000/100 + 200/100 + 30/100 +
			// 400/100 = 10 + 2 + 0 + 4 = 16.
			final int n3 = DataLoader.growthCurves[this.range[44]][i][0] * n2 * n2 * n2 / 100
					+ DataLoader.growthCurves[this.range[44]][i][1] * n2 * n2 / 100
					+ DataLoader.growthCurves[this.range[44]][i][2] * n2 / 100
					+ DataLoader.growthCurves[this.range[44]][i][3] / 100;
			// Stat 1 is the hit-point stat; it also seeds range[2], range[3] and hp below.
			if (i == 1) {
				this.maxHp = n3;
			}
			this.scaledStats[i] = (short) n3;
		}
		// range[2] (the copy that takeHit reduces and paint checks) and range[3] both start at the
		// new max hp, and hp is reset to full.
		final short[] range = this.range;
		final short n4 = 2;
		final short[] range2 = this.range;
		final short n5 = 3;
		final short n6 = this.scaledStats[1];
		range2[n5] = n6;
		range[n4] = n6;
		this.hp = this.maxHp;
		// Stat 4 goes to range[6], the strength that attackTarget passes to the player's takeHit.
		// Stat 5 goes to range[7], the defence subtracted in takeHit. scaledStats[7] (hit chance)
		// and scaledStats[11] (reward) are read directly elsewhere.
		this.range[4] = (this.range[5] = this.scaledStats[3]);
		this.range[6] = this.scaledStats[4];
		this.range[7] = this.scaledStats[5];
		this.range[8] = this.scaledStats[6];
	}

	/**
	 * Builds the name shown on the target panel for animation id n. The suffix is drawn once from
	 * six fixed characters and then kept for the unit's lifetime, so the name does not change
	 * between paints.
	 */
	public final String getDisplayName(final int n) {
		if (this.stemSuffix == null) {
			switch (GameUtils.randomRange(0, 5)) {
				case 0 :
					this.stemSuffix = "\u7532";
					break;
				case 1 :
					this.stemSuffix = "\u4e59";
					break;
				case 2 :
					this.stemSuffix = "\u4e19";
					break;
				case 3 :
					this.stemSuffix = "\u4e01";
					break;
				case 4 :
					this.stemSuffix = "\u620a";
					break;
				case 5 :
					this.stemSuffix = "\u620c";
					break;
			}
		}
		// Only ids 15 to 22 have names, taken from unitNames[n - 15], so the ninth entry is never
		// reached here. Ids 15 to 19 get a suffix: a fixed two-character one for elites and the
		// stored random one otherwise. Ids 20 to 22 get the bare name, and other ids give an empty
		// string. For n = 17 on a non-elite unit, the result is unitNames[2] plus the stored
		// suffix.
		return (n >= 15 && n <= 22)
				? ((n < 20)
						? (this.range[49] == 1
								? new StringBuilder(String.valueOf(MonsterUnit.unitNames[n - 15])).append("\u7cbe\u82f1")
										.toString()
								: new StringBuilder(String.valueOf(MonsterUnit.unitNames[n - 15]))
										.append(this.stemSuffix).toString())
						: MonsterUnit.unitNames[n - 15])
				: "";
	}

	/**
	 * Prepares a freshly spawned unit. It applies the spawn level bonus, copies spawn attributes
	 * into a new 52-slot range table, resets the AI cooldowns, computes stats and applies the
	 * elite bonus. It then either pins the unit or starts its patrol route.
	 */
	@Override
	public void onAttrsBound() {
		// The bonus is added to attrs 46, 48, 50 and 52 before they are copied, so level
		// range[45], drop value range[40], range[42] and special-attack chance range[51] all
		// include it.
		final short[] attrs = this.attrs;
		final short n = 46;
		attrs[n] += SpawnController.levelBonus;
		final short[] attrs2 = this.attrs;
		final short n2 = 48;
		attrs2[n2] += SpawnController.levelBonus;
		final short[] attrs3 = this.attrs;
		final short n3 = 50;
		attrs3[n3] += SpawnController.levelBonus;
		final short[] attrs4 = this.attrs;
		final short n4 = 52;
		attrs4[n4] += SpawnController.levelBonus;
		// range is allocated anew here, so this must run before recalcStats and buildPatrolRoute,
		// which write into it. Slots not copied below, such as 35 (the route step) and 36, start
		// at 0.
		this.range = new short[52];
		this.defaultDirection = this.attrs[15];
		this.direction = this.attrs[16];
		// The first detection box in chooseTarget is a fixed 800 by 480. The other widths and
		// heights (range[18] to range[27]) and the percent chances (range[28] to range[33]) come
		// from the spawn data.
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
		this.upCooldown = -1;
		this.downCooldown = -1;
		this.leftCooldown = -1;
		this.rightCooldown = -1;
		this.diagonalCooldown = -1;
		this.retreatCooldown = -1;
		this.jumpCooldown = -1;
		// recalcStats needs range[44] and range[45], which are set by the copies above.
		this.recalcStats();
		this.deathEffect = new EffectSprite(Game.effectAnimIndex, (short) 51, 0, 0, 0);
		// Elites get triple hit points in all four places: for example, 120 becomes 360 in
		// range[2], range[3], maxHp and hp.
		if (this.range[49] == 1) {
			this.eliteAura = new EffectSprite(Game.effectAnimIndex, (short) 52, 0, 0, -1);
			this.range[2] = (this.range[3] = (short) (this.range[2] * 3));
			this.hp = (this.maxHp = this.range[2]);
		}
		// Flag 1024 pins the unit: dispatchState then only re-applies this frame when the
		// animation goes idle, and no patrol route is built.
		if (this.hasFlag(1024)) {
			this.pinned = true;
			this.pausedFrame = this.attrs[7];
		}
		if (!this.pinned) {
			this.buildPatrolRoute();
		}
	}

	/**
	 * Handles state 0 according to aiState, and does nothing while slowed. With aiState 0 it waits
	 * for more than 40 idle ticks, then moves into state 1 on a 70-in-100 roll and state 2
	 * otherwise. aiStates 1 to 8 first turn towards defaultDirection and enter state 1 only once
	 * facing it. aiStates 9 to 16 enter state 2, and aiState 18 enters attack state 3 plus
	 * nextAction.
	 */
	public void updateAiState() {
		if (!this.slowed) {
			switch (this.aiState) {
				case 0 :
					if (this.idleTime > 40) {
						if (GameUtils.rollChance(70, 100)) {
							this.setState((short) 1);
						} else {
							this.setState((short) 2);
						}
						break;
					}
					break;
				case 1 :
				case 2 :
				case 3 :
				case 4 :
				case 5 :
				case 6 :
				case 7 :
				case 8 :
					if (this.attrs[15] != this.defaultDirection) {
						this.syncDirection();
						this.syncDirectionFromState();
						break;
					}
					this.setState((short) 1);
					break;
				case 9 :
				case 10 :
				case 11 :
				case 12 :
				case 13 :
				case 14 :
				case 15 :
				case 16 :
					this.setState((short) 2);
					break;
				case 18 :
					this.setState((short) (this.nextAction + 3));
					break;
			}
		}
	}

	@Override
	public byte[][] getHitBoxes() {
		return null;
	}

	/**
	 * Chooses aiState for this tick. Off screen, the unit wanders towards the player. Otherwise a
	 * chain of branches is tried in a fixed order: down, up, diagonal, right, left, jump, then two
	 * fallbacks. A branch wins either because its own cooldown is running while all six others are
	 * -1, or because three things hold at once: the player's 10 by 20 body box overlaps a box of
	 * that branch's width and height centred on the unit, a percent roll passes, and all other
	 * cooldowns are idle. Each winner resets the other cooldowns to -1 and sets or counts down its
	 * own, so a branch started at 15 can keep winning for up to 17 calls.
	 */
	public void chooseTarget() {
		// aiState is reset first, so a branch that assigns nothing leaves the unit in aiState 0.
		this.aiState = 0;
		// The straight-line distance to the player and the vertical gap abs2 decide "close". Most
		// branches use a distance of 48 or less with a gap of 4 or less; the diagonal branch uses
		// 16.
		final int integerSqrt = GameUtils.integerSqrt(Math
				.abs((this.attrs[8] - Game.player.attrs[8]) * (this.attrs[8] - Game.player.attrs[8])
						+ (this.attrs[9] - Game.player.attrs[9]) * (this.attrs[9] - Game.player.attrs[9])));
		Math.abs(this.attrs[8] - Game.player.attrs[8]);
		final int abs2 = Math.abs(this.attrs[9] - Game.player.attrs[9]);
		// The visible rectangle is widened by 10 on its first and third entries before the test.
		if (!GameUtils.isPointInRect(this.attrs[8], this.attrs[9],
				new short[]{(short) (Game.viewRect[0] - 10), Game.viewRect[1], (short) (Game.viewRect[2] + 10),
						Game.viewRect[3]})) {
			this.upCooldown = -1;
			this.leftCooldown = -1;
			this.rightCooldown = -1;
			this.diagonalCooldown = -1;
			this.jumpCooldown = -1;
			this.retreatCooldown = -1;
			if (this.downCooldown < 0) {
				this.downCooldown = 15;
			} else if (this.downCooldown >= 0) {
				--this.downCooldown;
			}
			// aiState codes map to a facing in dispatchState, where codes k and k + 8 give the
			// same direction. Combined with the sector tables here, sector s always leads to
			// defaultDirection s: for example, sector 2 gives aiState 9 or 1, and both set
			// defaultDirection 2. Codes 1 to 8 keep the unit walking in state 1, while codes 9 to
			// 16 use state 2.
			final short shiftRect = this.shiftRect((int) Game.player.attrs[8], (int) Game.player.attrs[9]);
			// On an 80-in-100 roll, a state-2 code is taken by sector. Otherwise an 80-in-100 roll
			// takes a state-1 code, and failing that the attack code 18 is considered.
			if (GameUtils.rollChance(80, 100)) {
				if (Game.map.isBlocked(this.attrs[8] + 16, this.attrs[9])
						|| Game.map.isBlocked(this.attrs[8] - 16, this.attrs[9])) {
					this.aiState = 2;
				}
				switch (shiftRect) {
					case 0 :
						this.aiState = 11;
						break;
					case 1 :
						this.aiState = 12;
						break;
					case 2 :
						this.aiState = 9;
						break;
					case 3 :
						this.aiState = 10;
						break;
					case 4 :
						this.aiState = 13;
						break;
					case 5 :
						this.aiState = 14;
						break;
					case 6 :
						this.aiState = 15;
						break;
					case 7 :
						this.aiState = 16;
						break;
				}
			} else if (GameUtils.rollChance(80, 100)) {
				switch (shiftRect) {
					case 0 :
						this.aiState = 3;
						break;
					case 1 :
						this.aiState = 4;
						break;
					case 2 :
						this.aiState = 1;
						break;
					case 3 :
						this.aiState = 2;
						break;
					case 4 :
						this.aiState = 5;
						break;
					case 5 :
						this.aiState = 6;
						break;
					case 6 :
						this.aiState = 7;
						break;
					case 7 :
						this.aiState = 8;
						break;
				}
			} else {
				// Code 18 is always taken unless the unit is cautious, in which case a coin flip
				// decides.
				if (!GameUtils.rollPercent(50) || !this.cautious) {
					this.aiState = 18;
				}
			}
		} else if ((this.downCooldown >= 0 && this.upCooldown < 0 && this.leftCooldown < 0 && this.rightCooldown < 0
				&& this.diagonalCooldown < 0 && this.jumpCooldown < 0 && this.retreatCooldown < 0)
				|| (GameUtils.rectsIntersect(
						new short[]{(short) (Game.player.attrs[8] - 5), (short) (Game.player.attrs[9] - 20),
								(short) (Game.player.attrs[8] + 5), Game.player.attrs[9]},
						new short[]{(short) (this.attrs[8] - this.range[16] / 2),
								(short) (this.attrs[9] - this.range[17] / 2),
								(short) (this.attrs[8] + this.range[16] / 2),
								(short) (this.attrs[9] + this.range[17] / 2)})
						&& GameUtils.rollPercent(this.range[28]) && this.upCooldown < 0 && this.leftCooldown < 0
						&& this.rightCooldown < 0 && this.diagonalCooldown < 0 && this.jumpCooldown < 0
						&& this.retreatCooldown < 0)) {
			// When close in, the down branch hands over to the diagonal latch (started at 1) and
			// may queue an attack in state nextAction + 3. Otherwise it keeps its own latch and
			// walks by sector.
			if (integerSqrt <= 48 && abs2 <= 4) {
				this.downCooldown = -1;
				this.upCooldown = -1;
				this.leftCooldown = -1;
				this.rightCooldown = -1;
				this.retreatCooldown = -1;
				this.jumpCooldown = -1;
				if (this.diagonalCooldown < 0) {
					this.diagonalCooldown = 1;
				} else if (this.diagonalCooldown >= 0) {
					--this.diagonalCooldown;
				}
				if (!GameUtils.rollPercent(50) || !this.cautious) {
					this.aiState = 18;
					this.nextAction = GameUtils.randomBelow(3);
				}
			} else {
				this.upCooldown = -1;
				this.leftCooldown = -1;
				this.rightCooldown = -1;
				this.diagonalCooldown = -1;
				this.jumpCooldown = -1;
				this.retreatCooldown = -1;
				if (this.downCooldown < 0) {
					this.downCooldown = 15;
				} else if (this.downCooldown >= 0) {
					--this.downCooldown;
				}
				switch (this.shiftRect((int) Game.player.attrs[8], (int) Game.player.attrs[9])) {
					case 0 :
						this.aiState = 3;
						break;
					case 1 :
						this.aiState = 4;
						break;
					case 2 :
						this.aiState = 1;
						break;
					case 3 :
						this.aiState = 2;
						break;
					case 4 :
						this.aiState = 5;
						break;
					case 5 :
						this.aiState = 6;
						break;
					case 6 :
						this.aiState = 7;
						break;
					case 7 :
						this.aiState = 8;
						break;
				}
			}
		} else if ((this.upCooldown >= 0 && this.downCooldown < 0 && this.leftCooldown < 0 && this.diagonalCooldown < 0
				&& this.rightCooldown < 0 && this.jumpCooldown < 0 && this.retreatCooldown < 0)
				|| (GameUtils.rectsIntersect(
						new short[]{(short) (Game.player.attrs[8] - 5), (short) (Game.player.attrs[9] - 20),
								(short) (Game.player.attrs[8] + 5), Game.player.attrs[9]},
						new short[]{(short) (this.attrs[8] - this.range[18] / 2),
								(short) (this.attrs[9] - this.range[19] / 2),
								(short) (this.attrs[8] + this.range[18] / 2),
								(short) (this.attrs[9] + this.range[19] / 2)})
						&& GameUtils.rollPercent(this.range[31]) && this.downCooldown < 0 && this.leftCooldown < 0
						&& this.diagonalCooldown < 0 && this.rightCooldown < 0 && this.jumpCooldown < 0
						&& this.retreatCooldown < 0)) {
			this.downCooldown = -1;
			this.leftCooldown = -1;
			this.rightCooldown = -1;
			this.diagonalCooldown = -1;
			this.retreatCooldown = -1;
			this.jumpCooldown = -1;
			if (this.upCooldown < 0) {
				this.upCooldown = 15;
			} else if (this.upCooldown >= 0) {
				--this.upCooldown;
			}
			// This uses the same sector-to-code table as above, but it is fed the result of
			// oppositeDir on the sector.
			switch (this.oppositeDir(this.shiftRect((int) Game.player.attrs[8], (int) Game.player.attrs[9]))) {
				case 0 :
					this.aiState = 3;
					break;
				case 1 :
					this.aiState = 4;
					break;
				case 2 :
					this.aiState = 1;
					break;
				case 3 :
					this.aiState = 2;
					break;
				case 4 :
					this.aiState = 5;
					break;
				case 5 :
					this.aiState = 6;
					break;
				case 6 :
					this.aiState = 7;
					break;
				case 7 :
					this.aiState = 8;
					break;
			}
		} else if ((this.diagonalCooldown >= 0 && this.upCooldown < 0 && this.leftCooldown < 0 && this.rightCooldown < 0
				&& this.downCooldown < 0 && this.jumpCooldown < 0 && this.retreatCooldown < 0)
				|| (GameUtils.rectsIntersect(
						new short[]{(short) (Game.player.attrs[8] - 5), (short) (Game.player.attrs[9] - 20),
								(short) (Game.player.attrs[8] + 5), Game.player.attrs[9]},
						new short[]{(short) (this.attrs[8] - this.range[20] / 2),
								(short) (this.attrs[9] - this.range[21] / 2),
								(short) (this.attrs[8] + this.range[20] / 2),
								(short) (this.attrs[9] + this.range[21] / 2)})
						&& GameUtils.rollPercent(this.range[32]) && this.upCooldown < 0 && this.leftCooldown < 0
						&& this.rightCooldown < 0 && this.downCooldown < 0 && this.jumpCooldown < 0
						&& this.retreatCooldown < 0)) {
			Player.underThreat = true;
			// Within 16 pixels the up latch takes over. Otherwise the diagonal latch runs for 5
			// counts and may queue an attack.
			if (integerSqrt <= 16 && abs2 <= 4) {
				this.downCooldown = -1;
				this.leftCooldown = -1;
				this.rightCooldown = -1;
				this.diagonalCooldown = -1;
				this.retreatCooldown = -1;
				this.jumpCooldown = -1;
				if (this.upCooldown < 0) {
					this.upCooldown = 15;
				} else if (this.upCooldown >= 0) {
					--this.upCooldown;
				}
			} else {
				this.downCooldown = -1;
				this.upCooldown = -1;
				this.leftCooldown = -1;
				this.rightCooldown = -1;
				this.retreatCooldown = -1;
				this.jumpCooldown = -1;
				if (this.diagonalCooldown < 0) {
					this.diagonalCooldown = 5;
				} else if (this.diagonalCooldown >= 0) {
					--this.diagonalCooldown;
				}
				if (!GameUtils.rollPercent(50) || !this.cautious) {
					this.aiState = 18;
					this.nextAction = GameUtils.randomBelow(3);
				}
			}
		} else if ((this.rightCooldown >= 0 && this.upCooldown < 0 && this.leftCooldown < 0 && this.diagonalCooldown < 0
				&& this.downCooldown < 0 && this.jumpCooldown < 0 && this.retreatCooldown < 0)
				|| (GameUtils.rectsIntersect(
						new short[]{(short) (Game.player.attrs[8] - 5), (short) (Game.player.attrs[9] - 20),
								(short) (Game.player.attrs[8] + 5), Game.player.attrs[9]},
						new short[]{(short) (this.attrs[8] - this.range[22] / 2),
								(short) (this.attrs[9] - this.range[23] / 2),
								(short) (this.attrs[8] + this.range[22] / 2),
								(short) (this.attrs[9] + this.range[23] / 2)})
						&& GameUtils.rollPercent(this.range[29]) && this.upCooldown < 0 && this.leftCooldown < 0
						&& this.diagonalCooldown < 0 && this.downCooldown < 0 && this.jumpCooldown < 0
						&& this.retreatCooldown < 0)) {
			this.downCooldown = -1;
			this.upCooldown = -1;
			this.leftCooldown = -1;
			this.diagonalCooldown = -1;
			this.retreatCooldown = -1;
			this.jumpCooldown = -1;
			if (this.rightCooldown < 0) {
				// The player's sector is recorded only when the latch starts, so the unit keeps
				// that heading for the whole latch. aiState 17 matches no case in dispatchState's
				// facing switch, so this heading stays in place.
				this.defaultDirection = this.shiftRect((int) Game.player.attrs[8], (int) Game.player.attrs[9]);
				this.rightCooldown = 5;
			} else if (this.rightCooldown >= 0) {
				--this.rightCooldown;
			}
			this.aiState = 17;
		} else if ((this.leftCooldown >= 0 && this.upCooldown < 0 && this.rightCooldown < 0 && this.diagonalCooldown < 0
				&& this.downCooldown < 0 && this.jumpCooldown < 0 && this.retreatCooldown < 0)
				|| (GameUtils.rectsIntersect(
						new short[]{(short) (Game.player.attrs[8] - 5), (short) (Game.player.attrs[9] - 20),
								(short) (Game.player.attrs[8] + 5), Game.player.attrs[9]},
						new short[]{(short) (this.attrs[8] - this.range[24] / 2),
								(short) (this.attrs[9] - this.range[25] / 2),
								(short) (this.attrs[8] + this.range[24] / 2),
								(short) (this.attrs[9] + this.range[25] / 2)})
						&& GameUtils.rollPercent(this.range[30]) && this.upCooldown < 0 && this.rightCooldown < 0
						&& this.diagonalCooldown < 0 && this.downCooldown < 0 && this.jumpCooldown < 0
						&& this.retreatCooldown < 0)) {
			if (integerSqrt <= 48 && abs2 <= 4) {
				this.downCooldown = -1;
				this.upCooldown = -1;
				this.leftCooldown = -1;
				this.rightCooldown = -1;
				this.retreatCooldown = -1;
				this.jumpCooldown = -1;
				if (this.diagonalCooldown < 0) {
					this.diagonalCooldown = 1;
				} else if (this.diagonalCooldown >= 0) {
					--this.diagonalCooldown;
				}
				if (!GameUtils.rollPercent(50) || !this.cautious) {
					this.aiState = 18;
					this.nextAction = GameUtils.randomBelow(3);
				}
			} else {
				this.downCooldown = -1;
				this.upCooldown = -1;
				this.diagonalCooldown = -1;
				this.rightCooldown = -1;
				this.retreatCooldown = -1;
				this.jumpCooldown = -1;
				if (this.leftCooldown < 0) {
					this.leftCooldown = 15;
				} else if (this.leftCooldown >= 0) {
					--this.leftCooldown;
				}
				// The sector is refreshed only while the counter is above 10, which is on the
				// first five calls of a 15 latch (15 down to 11). After that the heading is frozen
				// for the rest of the latch.
				if (this.leftCooldown > 10) {
					this.lastSector = this.shiftRect((int) Game.player.attrs[8], (int) Game.player.attrs[9]);
				}
				switch (this.lastSector) {
					case 0 :
						this.aiState = 11;
						break;
					case 1 :
						this.aiState = 12;
						break;
					case 2 :
						this.aiState = 9;
						break;
					case 3 :
						this.aiState = 10;
						break;
					case 4 :
						this.aiState = 13;
						break;
					case 5 :
						this.aiState = 14;
						break;
					case 6 :
						this.aiState = 15;
						break;
					case 7 :
						this.aiState = 16;
						break;
				}
			}
		} else if ((this.jumpCooldown >= 0 && this.upCooldown < 0 && this.diagonalCooldown < 0 && this.leftCooldown < 0
				&& this.downCooldown < 0 && this.rightCooldown < 0 && this.retreatCooldown < 0)
				|| (GameUtils.rectsIntersect(
						new short[]{(short) (Game.player.attrs[8] - 5), (short) (Game.player.attrs[9] - 20),
								(short) (Game.player.attrs[8] + 5), Game.player.attrs[9]},
						new short[]{(short) (this.attrs[8] - this.range[26] / 2),
								(short) (this.attrs[9] - this.range[27] / 2),
								(short) (this.attrs[8] + this.range[26] / 2),
								(short) (this.attrs[9] + this.range[27] / 2)})
						&& GameUtils.rollPercent(this.range[33]) && this.upCooldown < 0 && this.diagonalCooldown < 0
						&& this.leftCooldown < 0 && this.downCooldown < 0 && this.rightCooldown < 0
						&& this.retreatCooldown < 0)) {
			this.downCooldown = -1;
			this.upCooldown = -1;
			this.diagonalCooldown = -1;
			this.leftCooldown = -1;
			this.retreatCooldown = -1;
			this.rightCooldown = -1;
			if (this.jumpCooldown < 0) {
				this.jumpCooldown = 5;
			} else if (this.jumpCooldown >= 0) {
				--this.jumpCooldown;
			}
			// Unlike the right branch, this branch re-aims the heading at the player on every call
			// of its latch.
			this.defaultDirection = this.shiftRect((int) Game.player.attrs[8], (int) Game.player.attrs[9]);
			this.aiState = 19;
		} else if (integerSqrt <= 48 && abs2 <= 4) {
			this.downCooldown = -1;
			this.diagonalCooldown = -1;
			this.rightCooldown = -1;
			this.leftCooldown = -1;
			this.jumpCooldown = -1;
			this.retreatCooldown = -1;
			if (this.upCooldown < 0) {
				this.upCooldown = 15;
			} else if (this.upCooldown >= 0) {
				--this.upCooldown;
			}
		} else {
			this.downCooldown = -1;
			this.upCooldown = -1;
			this.leftCooldown = -1;
			this.jumpCooldown = -1;
			this.rightCooldown = -1;
			this.diagonalCooldown = -1;
			// The retreat latch lasts only 2 counts and leaves the unit in aiState 0.
			if (this.retreatCooldown < 0) {
				this.retreatCooldown = 2;
			} else if (this.retreatCooldown >= 0) {
				--this.retreatCooldown;
			}
			this.aiState = 0;
		}
	}

	/**
	 * Reports whether the unit can be hit or collided with. A unit with hp below zero (once range
	 * exists) or in state 16 is never solid. Otherwise it is not solid while flag 16 or flag 8 is
	 * missing, flag 8192 is set, it is in state 15, or it is in state 12 with at least 8 frames
	 * left. hidden2 keeps it solid in all of those cases. onState8 clears flags 16 and 8, so a
	 * unit whose death has finished stays non-solid.
	 */
	@Override
	public boolean isSolid() {
		boolean b = true;
		// The null check lets this run before onAttrsBound has allocated range.
		if ((this.range != null && this.hp < 0) || this.attrs[3] == 16) {
			b = false;
		} else if ((!this.hasFlag(16) || !this.hasFlag(8) || this.hasFlag(8192)
				|| (this.attrs[3] == 12 && this.getFrameIndexCount() - this.getFrameIndexFromRange() >= 8)
				|| this.attrs[3] == 15 || this.attrs[3] == 16) && !this.hidden2) {
			b = false;
		}
		return b;
	}

	/**
	 * With a route index in attrs[21], copies that route from LevelData into patrolRoute and
	 * starts patrol mode (range[37] = 0). When attrs[21] is -1, the unit goes straight to AI mode
	 * in the spawn state range[38].
	 */
	public final void buildPatrolRoute() {
		if (this.attrs[21] != -1) {
			// per step: path id, repeat count, repeats done, path position, frame
			this.patrolRoute = new short[LevelData.patrolRoutes[this.attrs[21]].length][5];
			for (int i = 0; i < this.patrolRoute.length; ++i) {
				for (int j = 0; j < this.patrolRoute[0].length; ++j) {
					this.patrolRoute[i][0] = LevelData.patrolRoutes[this.attrs[21]][i][0];
					this.patrolRoute[i][1] = LevelData.patrolRoutes[this.attrs[21]][i][1];
					this.patrolRoute[i][2] = 0;
					// The path position starts at 1, so index 0 of each move path is skipped;
					// dispatchState resets it to 1 on every repeat.
					this.patrolRoute[i][3] = 1;
					this.patrolRoute[i][4] = LevelData.patrolRoutes[this.attrs[21]][i][2];
				}
			}
			// The first step's frame is shown at once; dispatchState applies later steps' frames
			// as each step starts.
			this.setFrame(this.patrolRoute[0][4]);
			this.range[37] = 0;
		} else {
			this.range[37] = 1;
			this.setState(this.range[38]);
		}
	}

	/**
	 * Runs one tick and always returns false. Pinned units only hold their frame. Other units
	 * process the summon, the three timed status effects, falling and forced idle. They then
	 * either advance the patrol route or, in AI mode, choose a target, update facing, handle frame
	 * events and run the behaviour for the current state.
	 */
	@Override
	public boolean dispatchState() {
		if (this.pinned) {
			if (this.isIdle()) {
				this.setFrame(this.pausedFrame);
			}
		} else {
			// Summoning happens once. For animation ids 20 to 22 below half hp, range[46] flyers
			// are cloned at the unit's x and groundY + 3, each with a one-in-two chance of
			// starting awake on frame 2. The flag is set even if no flyer could be created.
			if (this.attrs[6] >= 20 && this.attrs[6] <= 22 && !this.summonedMinions && this.hp < this.maxHp / 2) {
				for (int i = 0; i < this.range[46]; ++i) {
					final Actor addEnemy = Game.findActor(ChaserActor.goldTemplateId);
					if (addEnemy instanceof Flyer) {
						final Flyer flyer = (Flyer) Game.cloneActor(addEnemy, false);
						if (flyer != null) {
							flyer.setHome(this.attrs[8], (short) (this.groundY + 3));
							if (GameUtils.rollPercent(50)) {
								flyer.awake = true;
								flyer.setFrame((short) 2);
							}
						}
					} else {
						System.out.println(">>ERROR: XDestructible 物品蓝本为无效蓝本!!");
					}
				}
				this.summonedMinions = true;
			}
			// The slowed, poisoned and hidden2 effects share one effectTimer, so two active
			// effects drain it faster. tickDamage lands whenever the timer is a multiple of half
			// the frame rate, for example every 15 ticks at 30 frames per second.
			if (this.slowed) {
				--this.effectTimer;
				if (this.effectTimer <= 0 || this.hasFlag(8192)) {
					this.slowed = false;
				} else {
					if (this.isIdle()) {
						this.setState((short) 0);
					}
					if (this.effectTimer % (Game.fps >> 1) == 0L) {
						this.addHp(-this.tickDamage);
					}
				}
			}
			if (this.poisoned) {
				--this.effectTimer;
				this.effectDone = (this.burnEffect == null || this.burnEffect.isFinished());
				if (this.effectTimer <= 0) {
					this.poisoned = false;
				}
				if (this.effectTimer % (Game.fps >> 1) == 0L) {
					this.addHp(-this.tickDamage);
				}
			}
			// hidden2 runs only while the unit is on the ground, drains the timer by 2 per tick,
			// and holds flag 4096 while it lasts.
			if (this.hidden2 && this.attrs[9] == this.groundY) {
				this.setFlag(4096);
				this.effectTimer -= 2;
				if (this.effectTimer <= 0) {
					this.clearFlag(4096);
					this.hidden2 = false;
				}
				if (this.effectTimer % (Game.fps >> 1) == 0L) {
					this.addHp(-this.tickDamage);
				}
			}
			// Each tick moves y by fallSpeed and then adds gravity to the speed. Once y reaches or
			// passes groundY, it is snapped there and the fall ends. When not falling, groundY
			// simply follows y, so the next fall lands where it started.
			if (this.falling) {
				this.attrs[9] += this.fallSpeed;
				this.fallSpeed += this.gravity;
				if (this.attrs[9] >= this.groundY) {
					this.attrs[9] = this.groundY;
					this.attrs[4] = 0;
					this.falling = false;
				}
			} else {
				this.groundY = this.attrs[9];
			}
			// forceIdle returns the unit to state 0, except during states 12 to 16.
			if (this.forceIdle && this.attrs[3] != 16 && this.attrs[3] != 12 && this.attrs[3] != 13
					&& this.attrs[3] != 14 && this.attrs[3] != 15 && this.attrs[3] != 16) {
				this.setState((short) 0);
			}
			if (this.range[37] == 0) {
				if (this.range[37] != 1) {
					final short[][] d = LevelData.movePaths;
					// Move paths are flat lists of dx, dy pairs, and path position p reads entries
					// 2p and 2p + 1. The next waypoint is the current position plus that pair: for
					// example, position 2 of a path {0,0,8,0,8,-4} gives (x + 8, y - 4).
					final short n = this.patrolRoute[this.range[35]][0];
					final short n2 = this.patrolRoute[this.range[35]][3];
					int n6 = this.attrs[8] + d[n][n2 << 1];
					final short attrY = this.attrs[9];
					int n7 = d[n][(n2 << 1) + 1] + attrY;
					// keeps the next waypoint inside the map
					if (n6 <= 0) {
						n6 = Game.map.getTileWidth() >> 1;
					} else if (n6 >= Game.map.width()) {
						n6 = Game.map.width() - (Game.map.getTileWidth() >> 1);
					}
					if (n7 <= 0) {
						n7 = Game.map.getTileHeight() >> 1;
					} else if (n7 >= Game.map.height()) {
						n7 = Game.map.height() - (Game.map.getTileHeight() >> 1);
					}
					this.setHome((short) n6, (short) n7);
					// Advancing past the last pair finishes one repeat. The step restarts at
					// position 1 until its repeat count (column 1) is reached, and then the next
					// step starts with its own frame.
					++this.patrolRoute[this.range[35]][3];
					if (this.patrolRoute[this.range[35]][3] >= d[this.patrolRoute[this.range[35]][0]].length / 2) {
						++this.patrolRoute[this.range[35]][2];
						if (this.patrolRoute[this.range[35]][2] < this.patrolRoute[this.range[35]][1]) {
							this.patrolRoute[this.range[35]][3] = 1;
						} else {
							++this.range[35];
							if (this.range[35] < this.patrolRoute.length) {
								this.patrolRoute[this.range[35]][2] = 0;
								this.setFrame(this.patrolRoute[this.range[35]][4]);
							} else if (this.range[36] == -1) {
								this.range[35] = 0;
								for (int k = 0; k < this.patrolRoute.length; ++k) {
									for (int l = 0; l < this.patrolRoute[0].length; ++l) {
										this.patrolRoute[k][2] = 0;
										this.patrolRoute[k][3] = 1;
									}
								}
							} else if (this.range[36] > this.spawnCount + 1) {
								this.range[35] = 0;
								for (int i2 = 0; i2 < this.patrolRoute.length; ++i2) {
									for (int j2 = 0; j2 < this.patrolRoute[0].length; ++j2) {
										this.patrolRoute[i2][2] = 0;
										this.patrolRoute[i2][3] = 1;
									}
								}
								++this.spawnCount;
								return false;
							} else {
								this.range[37] = 1;
								this.setState(this.range[38]);
							}
						}
					}
				}
			} else if (!this.tryInteract()) {
				final MonsterUnit monsterUnit = this;
				++monsterUnit.idleTime;
				final MonsterUnit monsterUnit2 = this;
				++monsterUnit2.idleTicks;
				this.chooseTarget();
				// Facing is recomputed except during states 12, 13, 14 and 17. direction is
				// rebuilt from the player's sector through flipForHeading. defaultDirection comes
				// from aiState, with codes k and k + 8 giving the same value, and an unmatched
				// code leaves it as it was.
				if (this.attrs[3] != 17 && this.attrs[3] != 12 && this.attrs[3] != 13 && this.attrs[3] != 14) {
					this.inAttackRange = false;
					this.direction = this.flipForHeading(this.shiftRect((int) Game.player.attrs[8],
							(int) Game.player.attrs[9]));
					switch (this.aiState) {
						case 1 :
						case 9 :
							this.defaultDirection = 2;
							break;
						case 2 :
						case 10 :
							this.defaultDirection = 3;
							break;
						case 3 :
						case 11 :
							this.defaultDirection = 0;
							break;
						case 4 :
						case 12 :
							this.defaultDirection = 1;
							break;
						case 5 :
						case 13 :
							this.defaultDirection = 4;
							break;
						case 6 :
						case 14 :
							this.defaultDirection = 5;
							break;
						case 7 :
						case 15 :
							this.defaultDirection = 6;
							break;
						case 8 :
						case 16 :
							this.defaultDirection = 7;
							break;
					}
					// the wanted direction is the opposite of the current one
					if (this.defaultDirection == 2 && this.attrs[15] == 3) {
						this.inAttackRange = true;
					} else if (this.defaultDirection == 3 && this.attrs[15] == 2) {
						this.inAttackRange = true;
					} else if (this.defaultDirection == 0 && this.attrs[15] == 1) {
						this.inAttackRange = true;
					} else if (this.defaultDirection == 1 && this.attrs[15] == 0) {
						this.inAttackRange = true;
					} else if (this.defaultDirection == 4 && this.attrs[15] == 7) {
						this.inAttackRange = true;
					} else if (this.defaultDirection == 7 && this.attrs[15] == 4) {
						this.inAttackRange = true;
					} else if (this.defaultDirection == 5 && this.attrs[15] == 6) {
						this.inAttackRange = true;
					} else if (this.defaultDirection == 6 && this.attrs[15] == 5) {
						this.inAttackRange = true;
					}
				}
				// At the end of each frame, a frame event of 7 spawns a Raider group whose id is
				// the event parameter plus 32.
				if (this.isFrameEnd()) {
					this.applyFrameStep();
					if (Game.animations[this.attrs[6]].getFrameEvent(this.attrs[7], this.pathOffset[0]) == 7) {
						Raider.spawnGroup(
								(short) (Game.animations[this.attrs[6]].getEventParam(this.attrs[7], this.pathOffset[0])
										+ 32),
								this);
					}
				}
				switch (this.attrs[3]) {
					case 100 :
						this.walkToTarget();
						break;
					case 0 :
						this.updateAiState();
						break;
					case 1 :
						this.onState1();
						break;
					case 7 :
						if (this.isIdle()) {
							this.setState((short) 0);
						}
						this.moveTowards(this.attrs[15], this.getFrameDuration(), this.range[1]);
						if (this.isFrameEnd()) {
							this.attackTarget();
						}
						break;
					// States 12 to 14 keep the target panel up by holding messageTimer at 30. Once
					// the animation ends and the unit has landed, state 14 goes to state 17 and
					// the others go to state 0. At each frame end with a non-zero frame speed,
					// range[1] is set to that speed, negated when the frame event is 2.
					case 13 :
					case 12 :
					case 14 :
						this.messageTimer = 30;
						MonsterUnit.inDialog = true;
						this.syncDirectionFromState();
						this.syncDirection();
						if (this.isIdle()) {
							this.attrs[9] = this.groundY;
							if (!this.falling) {
								if (this.attrs[3] == 14) {
									this.setState((short) 17);
								} else {
									this.setState((short) 0);
								}
							}
						}
						this.moveTowards(this.attrs[15], this.getFrameDuration(), this.range[1]);
						if (this.isFrameEnd() && this.getFrameSpeed() != 0) {
							if (Game.animations[this.attrs[6]].getFrameEvent(this.attrs[7], this.pathOffset[0]) == 2) {
								this.range[1] = (short) (-this.getFrameSpeed());
							} else {
								this.range[1] = (short) this.getFrameSpeed();
							}
						}
						break;
					// State 17 waits for the animation to end and the unit to land, then enters
					// state 15. State 15 attacks once more and returns to state 0.
					case 17 :
						this.messageTimer = 30;
						MonsterUnit.inDialog = true;
						if (this.isIdle() && !this.falling) {
							this.setState((short) 15);
						}
						break;
					// Attack states 3 to 5 face by isOne of attrs[16] and strike at each frame
					// end. When the animation ends they go to state 0, 2 or 1 according to
					// aiState.
					case 3 :
					case 4 :
					case 5 :
						this.defaultDirection = this.isOne(this.attrs[16]);
						this.syncDirectionFromState();
						this.moveTowards(this.attrs[15], this.range[1], this.range[1]);
						if (this.isFrameEnd()) {
							this.attackTarget();
						}
						switch (this.aiState) {
							case 0 :
								if (this.isIdle()) {
									this.setState((short) 0);
								}
								break;
							case 9 :
							case 10 :
							case 11 :
							case 12 :
							case 13 :
							case 14 :
							case 15 :
							case 16 :
								if (this.isIdle()) {
									this.setState((short) 2);
								}
								if (this.attrs[15] != this.defaultDirection) {
									this.syncDirection();
									this.syncDirectionFromState();
								}
								break;
							case 1 :
							case 2 :
							case 3 :
							case 4 :
							case 5 :
							case 6 :
							case 7 :
							case 8 :
								if (this.isIdle()) {
									this.setState((short) 1);
								}
								if (this.attrs[15] != this.defaultDirection) {
									this.syncDirection();
									this.syncDirectionFromState();
								}
								this.moveTowards(this.attrs[15], this.range[1], this.range[1]);
								break;
							case 18 :
								if (this.isIdle()) {
									this.setState((short) 0);
								}
								break;
						}
						break;
					// When idle, range[34] is the percent chance to chain into attack 3 or 4. Each
					// of those needs a 30-in-100 roll and a non-zero range[32]. If the range[34]
					// roll fails, the unit returns to state 0; if it passes but the inner rolls
					// all fail, the state stays 10.
					case 10 :
						this.updateCombatState();
						this.defaultDirection = ((this.flipForHeading(
								this.shiftRect((int) Game.player.attrs[8], (int) Game.player.attrs[9])) == 0)
										? (short) 1
										: (short) 0);
						this.syncDirectionFromState();
						if (this.isIdle()) {
							if (GameUtils.rollPercent(this.range[34])) {
								if (GameUtils.rollChance(30, 100) && this.range[32] != 0) {
									this.setState((short) 3);
								} else if (GameUtils.rollChance(30, 100) && this.range[32] != 0) {
									this.setState((short) 4);
								} else if (GameUtils.rollChance(30, 100)) {
									final short[] range = this.range;
								}
							} else {
								this.setState((short) 0);
							}
						}
						this.moveTowards(this.attrs[15], this.range[1], this.range[1]);
						if (this.isFrameEnd()) {
							this.attackTarget();
						}
						break;
					case 2 :
						if (this.inAttackRange) {
							this.setState((short) 0);
							break;
						}
						switch (this.aiState) {
							case 0 :
								this.setState((short) 0);
								break;
							case 18 :
								this.setState((short) 7);
								break;
							case 9 :
							case 10 :
							case 11 :
							case 12 :
							case 13 :
							case 14 :
							case 15 :
							case 16 :
								if (this.attrs[15] != this.defaultDirection) {
									this.syncDirection();
									this.syncDirectionFromState();
								}
								this.moveTowards(this.attrs[15], this.range[1], this.range[1]);
								break;
							case 1 :
							case 2 :
							case 3 :
							case 4 :
							case 5 :
							case 6 :
							case 7 :
							case 8 :
								if (this.attrs[15] != this.defaultDirection) {
									this.syncDirection();
									this.syncDirectionFromState();
								}
								this.moveTowards(this.attrs[15], this.range[1], this.range[1]);
								break;
						}
						if (this.isFrameEnd()) {
							this.attackTarget();
						}
						break;
					case 15 :
						this.attackTarget();
						if (this.isIdle()) {
							this.setState((short) 0);
						}
						break;
					case 18 :
						if (this.isIdle()) {
							this.setState((short) 0);
						}
						break;
					case 16 :
						this.onState8();
						break;
				}
				// While no strike has landed, the path offset is advanced by the frames left at
				// each frame end.
				if (this.isFrameEnd() && !this.attacking) {
					final short[] pathOffset = this.pathOffset;
					pathOffset[1] += this.getFrameCountLeft();
				}
			}
		}
		return false;
	}

	/**
	 * Runs state 16. The first call pays the reward and starts the death effect. Later calls wait
	 * for both the animation and the effect to finish, then clear the target panel, roll the item
	 * and gold drops, and update the kill and HUD counters. They also set flag 8192, which
	 * setState, takeHit, paint and isSolid check to treat the unit as dead. The unit keeps moving
	 * on every call.
	 */
	@Override
	public void onState8() {
		if (!this.dying) {
			this.slowed = false;
			final int n = this.scaledStats[11];
			int n2;
			// double reward when the monster is more than six levels above the hero
			if (Game.players[0].range[0] + 6 < this.range[45]) {
				// For example, a hero at level 10 doubles the reward of a level-17 monster but not
				// of a level-16 one.
				n2 = n + n;
			} else {
				n2 = n;
			}
			Game.player.addVictory(n2);
			++Game.player.stepCount2;
			this.deathEffect.restart(Game.effectAnimIndex);
			this.idleTime = 2;
			this.dying = true;
		} else if (this.isIdle() && this.deathEffect.isFinished()) {
			Player.bossFlag = true;
			Game.targetHp = 0;
			Game.targetMaxHp = 0;
			Game.targetName = "";
			// The item chance is |range[40] - 10| percent, so 35 gives 25 percent and 4 gives 6
			// percent. range[39] is the item index into boxStats. An index past the table makes
			// the clone run its own onState8, and the method returns before the gold drop and
			// before flag 8192 is set.
			if (GameUtils.rollPercent(Math.abs(this.range[40] - 10)) && this.range[40] != 0 && this.range[39] >= 0) {
				final Actor addEnemy = Game.findActor(ChaserActor.itemTemplateId);
				if (addEnemy instanceof ChaserActor) {
					final ChaserActor chaserActor = (ChaserActor) Game.cloneActor(addEnemy, false);
					if (chaserActor == null) {
						return;
					}
					chaserActor.setHome((short) (this.attrs[8] + 0), (short) (this.groundY + 3));
					if (this.range[39] >= DataLoader.boxStats.length) {
						chaserActor.onState8();
						return;
					}
					try {
						chaserActor.attrs[7] = DataLoader.boxStats[this.range[39]][0];
					} catch (Exception ex) {
						System.out.println("出错");
					}
					chaserActor.range[14] = 0;
					chaserActor.range[15] = this.range[39];
					Pet.drops.addElement(chaserActor);
				} else {
					System.out.println(">>ERROR: XDestructible 物品蓝本为无效蓝本!!");
				}
			}
			// For gold, with range[48] percent chance, range[46] coins are cloned at the unit's x
			// and groundY + 3 and added to Pet.drops.
			if (this.range[46] != 0 && GameUtils.rollPercent(this.range[48]) && this.range[48] != 0) {
				for (int i = 0; i < this.range[46] + 0; ++i) {
					final Actor addEnemy2 = Game.findActor(ChaserActor.goldTemplateId);
					if (addEnemy2 instanceof Flyer) {
						final Flyer flyer = (Flyer) Game.cloneActor(addEnemy2, false);
						if (flyer == null) {
							continue;
						}
						flyer.setHome(this.attrs[8], (short) (this.groundY + 3));
						Pet.drops.addElement(flyer);
					} else {
						System.out.println(">>ERROR: XDestructible 物品蓝本为无效蓝本!!");
					}
				}
			}
			Player.underThreat = false;
			++Game.killCount;
			Game.hudDirty = true;
			Game.questDirty = true;
			this.setFlag(8192);
			this.clearFlag(16);
			this.clearFlag(8);
			this.effectTimer = 0;
		}
		this.moveTowards(this.attrs[15], this.getFrameDuration(), this.range[1]);
	}

	/**
	 * Handles state 1 (walking). It stops when inAttackRange is set and switches to an attack
	 * (state nextAction + 3) for code 18. For codes 9 to 16 it moves to state 2, and for codes 1
	 * to 8 it keeps walking after turning towards defaultDirection.
	 */
	@Override
	public final void onState1() {
		if (this.inAttackRange) {
			this.setState((short) 0);
		} else {
			switch (this.aiState) {
				case 0 :
					this.setState((short) 0);
					break;
				case 18 :
					this.setState((short) (this.nextAction + 3));
					break;
				case 9 :
				case 10 :
				case 11 :
				case 12 :
				case 13 :
				case 14 :
				case 15 :
				case 16 :
					this.setState((short) 2);
					break;
				case 1 :
				case 2 :
				case 3 :
				case 4 :
				case 5 :
				case 6 :
				case 7 :
				case 8 :
					if (this.attrs[15] != this.defaultDirection) {
						this.syncDirection();
						this.syncDirectionFromState();
					}
					this.moveTowards(this.attrs[15], this.range[1], this.range[1]);
					break;
			}
		}
	}

	/**
	 * Steps towards (targetX, targetY) one axis at a time, horizontal first. It picks heading 1
	 * while x is below the target and 0 while above; once x matches, it picks 3 or 2 by y, and 1
	 * when both coordinates match. For x = 50 and a target x of 80 it picks 1; at x = 80 and y =
	 * 10 with a target y of 40 it picks 3. It finishes after 4 failed moves or on arrival, then
	 * faces finalState and, if flag 2048 was set, clears it and decrements pendingCount.
	 */
	@Override
	public final void walkToTarget() {
		int attrs15 = 1;
		if (this.attrs[8] >= this.targetX) {
			if (this.attrs[8] > this.targetX) {
				attrs15 = 0;
			} else if (this.attrs[9] < this.targetY) {
				attrs15 = 3;
			} else if (this.attrs[9] > this.targetY) {
				attrs15 = 2;
			}
		}
		// Turning happens only when the heading changes, so the animation is not restarted every
		// tick.
		if (attrs15 != this.attrs[15]) {
			this.setDirection((short) attrs15);
			this.direction = this.flipForHeading((short) attrs15);
			this.syncDirection();
		}
		if (!this.moveTowards(this.attrs[15], 0, 0)) {
			++this.stepCount;
		}
		// snaps to the target once it has been passed
		switch (this.attrs[15]) {
			case 0 :
				if (this.posX < this.targetX) {
					this.attrs[8] = this.targetX;
					break;
				}
				break;
			case 1 :
				if (this.posX > this.targetX) {
					this.attrs[8] = this.targetX;
					break;
				}
				break;
			case 2 :
				if (this.posY < this.targetY) {
					this.attrs[9] = this.targetY;
					break;
				}
				break;
			case 3 :
				if (this.posY > this.targetY) {
					this.attrs[9] = this.targetY;
				}
		}
		if (this.stepCount >= 4 || (this.attrs[8] == this.targetX && this.attrs[9] == this.targetY)) {
			this.setState((short) 0);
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
	 * Strikes at the end of an attack frame when updateCombatState agrees. The player is hit only
	 * if solid, in range, overlapping the attack rectangle and reporting inRange back. Other
	 * actors without flag 8 that overlap are then hit with strength 0. A miss returns early and
	 * skips that loop.
	 */
	public final void attackTarget() {
		if (this.isFrameEnd() && this.updateCombatState()) {
			this.attacking = false;
			if (Game.player != null && Game.player.isSolid() && this.isInRange(Game.player)
					&& GameUtils.rectsIntersect(this.getAttackRect(), Game.player.getBodyRect())) {
				if (Game.player.inRange(this)) {
					// hit chance against the player's evasion
					final int n = this.scaledStats[7] - Game.player.range[41];
					if (n < 0 || !GameUtils.rollPercent(n)) {
						Game.floatTexts.addElement(new FloatText(15, -1, Game.player.attrs[8], Game.player.attrs[9]));
						return;
					}
					Game.player.defaultDirection = this.greaterAsShort(Game.player.attrs[8], this.attrs[8]);
					Game.player.direction = (this.attrs[16] == 0 ? (short) 1 : (short) 0);
					final Effect effect = Effect.overlays[8];
					byte overlayId = 2;
					// With range[51] percent chance, a special effect of kind range[43] is started
					// in overlay slot 8 if that slot is free. Kind 2 marks the hit either way, so
					// the player's startAnimation runs after takeHit.
					if (this.range[51] != 0 && GameUtils.rollPercent(this.range[51])) {
						final int n2 = Game.player.attrs[8] - Game.cameraX;
						final int n3 = Game.player.attrs[9] - Game.cameraY;
						switch (this.range[43]) {
							case 0 :
								if (effect == null || effect.isFinished()) {
									Effect.setSlot((byte) 8, Game.effectAnimIndex, (short) 43, n2, n3, Game.player,
											(byte) 15);
									overlayId = 2;
								}
								break;
							case 1 :
								if (effect == null || effect.isFinished()) {
									Effect.setSlot((byte) 8, Game.effectAnimIndex, (short) 44, n2, n3, Game.player,
											(byte) 15);
									overlayId = 2;
								}
								break;
							case 2 :
								final int n4 = n3 + 5;
								if (effect == null || effect.isFinished()) {
									Effect.setOverlay(Game.effectAnimIndex, (short) 45, n2, n4, (byte) 4, (byte) 6);
									overlayId = 6;
								} else {
									overlayId = 6;
								}
								break;
							case 3 :
								final int n5 = n3 - 70;
								overlayId = 5;
								if (effect == null || effect.isFinished()) {
									Effect.setOverlay(Game.effectAnimIndex, (short) 48, n2, n5, (byte) 10, (byte) 5);
									break;
								}
								break;
						}
					}
					// With the slot free, one hit in ten, or every hit from an elite, also
					// staggers the player. The stagger state is 12 plus the frame index count when
					// that count is at most 2, and 14 otherwise.
					if ((effect == null || effect.isFinished())
							&& (GameUtils.rollPercent(10) || this.range[49] == 1)) {
						if (this.getFrameIndexCount() <= 2) {
							Game.player.setState((short) (this.getFrameIndexCount() + 12));
						} else {
							Game.player.setState((short) 14);
						}
						MusicManager.soundEffects.play(SoundId.HERO_HURT);
					}
					Game.player.takeHit(this, this.range[6]);
					if (overlayId == 6) {
						Game.player.startAnimation();
					}
				}
				// Frame events above 1 also shake the screen.
				if (Game.animations[this.attrs[6]].getFrameEvent(this.attrs[7], this.pathOffset[0]) > 1) {
					Game.shakeScreen(1, 400);
				}
				this.attacking = true;
			}
			for (int i = 0; i < Game.actorCount; ++i) {
				final Actor actor = Game.actors[Game.actorOrder[i]];
				if (actor != null && !actor.hasFlag(8) && this.isInRange(actor) && actor.isSolid() && GameUtils.rectsIntersect(this.getAttackRect(), actor.getBodyRect())) {
					actor.takeHit(this, 0);
				}
			}
		}
	}

	/**
	 * Row i holds {i}, so onStateUpdate shows frame i for state i.
	 */
	public static final short[][] stateCodes;
	public static String[] unitNames;
	/**
	 * Set while a unit is in states 12 to 14 or 17, and cleared when paint's countdown reaches 0.
	 */
	public static boolean inDialog;
	public static boolean paused;
	boolean inverted;
	boolean attacking;
	/**
	 * Landing height for falls; it follows y while the unit is not falling.
	 */
	public short groundY;
	public boolean falling;
	public short fallSpeed;
	public short gravity;
	private boolean poisoned;
	private boolean effectDone;
	/**
	 * AI intent chosen by chooseTarget. 0 is idle, 1 to 8 walk in state 1 and 9 to 16 use the same
	 * headings in state 2. 17 and 19 are set by the right and jump branches, and 18 queues an
	 * attack.
	 */
	private int aiState;
	private boolean inAttackRange;
	private int nextAction;
	/**
	 * One row per route step: path id, repeat count, repeats done, path position, frame.
	 */
	private short[][] patrolRoute;
	private boolean dying;
	private boolean slowed;
	public boolean hidden2;
	/**
	 * Shared countdown for the slowed, poisoned and hidden2 effects.
	 */
	int effectTimer;
	int tickDamage;
	EffectSprite deathEffect;
	EffectSprite eliteAura;
	public int idleTicks;
	/**
	 * Clamped to 0..maxHp by addHp. range[2] is a separate copy that takeHit's damage reduces but
	 * addHp does not.
	 */
	public int hp;
	public int maxHp;
	int spawnCount;
	private boolean cautious;
	public boolean pinned = false;
	private short pausedFrame = 0;
	public final short[] scaledStats = new short[12];
	final int detectRange;
	private boolean summonedMinions;
	public String stemSuffix;
	public short[] buffs;
	public int messageTimer;
	int lastSector;
	private EffectSprite burnEffect = new EffectSprite(Game.effectAnimIndex, (short) 66, 0, 0, 0);
	private EffectSprite hideEffect = new EffectSprite(Game.effectAnimIndex, (short) 66, 0, 0, 0);
	private EffectSprite slowEffect = new EffectSprite(Game.effectAnimIndex, (short) 66, 0, 0, 0);
	/**
	 * Each cooldown is -1 when idle and counts down from its start value while its chooseTarget
	 * branch holds. After any chooseTarget call, at most one of the seven is non-negative.
	 */
	public int upCooldown = -1;
	public int downCooldown = -1;
	public int leftCooldown = -1;
	public int rightCooldown = -1;
	public int diagonalCooldown = -1;
	public int jumpCooldown = -1;
	public int retreatCooldown = -1;

	static {
		stateCodes = new short[][]{new short[1], {1}, {2}, {3}, {4}, {5}, {6}, {7}, {8}, {9}, {10}, {11}, {12}, {13},
				{14}, {15}, {16}, {17}, {18}};
		MonsterUnit.unitNames = new String[]{"恶狼", "士兵", "法师", "天使", "术士", "僵尸", "强盗", "天使长", "暗天使长"};
		MonsterUnit.inDialog = false;
		MonsterUnit.paused = false;
	}
}
