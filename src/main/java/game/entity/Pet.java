/*
 * A companion actor that stays near the first player, picks a target and walks to it each tick.
 * onAttrsBound sets level-1 stats, places the pet near the first hero and enters state 0. After
 * that, dispatchState prunes the static drops vector, chooses an aiMode by priority and runs a
 * state machine. In that machine, state 0 turns the aiMode into a move (state 1) or a wait beside
 * the player (state 16), state 1 steers toward the target, and state 2 claims one entry from
 * drops. drops and moveSpeed are static, so every instance shares them.
 */
package game.entity;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Pet extends Actor {

	/**
	 * Frame for each state; only states 0 to 2 have one, so onStateUpdate leaves the frame
	 * unchanged for others such as 16.
	 */
	public static final short stateCosts[];
	public static Vector drops;
	public static Hashtable lookup;
	public static int moveSpeed;
	public int weight;
	public byte aiMode;
	public boolean dormant;
	public final boolean unlocked[];
	public int velX;
	public int velY;
	/**
	 * Target position sampled on the previous tick; arrival is measured to it, and it is zeroed on
	 * arrival and after state 2.
	 */
	public int lastTargetX;
	public int lastTargetY;
	private byte targetKind; // 0=player, 1=monster, 2=minion
	private Actor target;

	// Tier table, one entry per type
	public final static int[] tierTable = {0, 1, 0, 1, 0, 0, 0, 1, 0, 1, 0, 1, 0, 1, 2, 3, 0, 1, 2, 3, 4, 5};

	// Rank group table, one entry per type
	public final static int[] rankTable = {0,  0, 1,  1, 2,  7, 3,   3, 4, 4, 5,   5, 6, 6, 3,   3, 8, 8, 8, 8,   8, 8};
	public Pet() {
		range = new short[25];
		velX = 0;
		velY = 0;
		lastTargetX = 0;
		lastTargetY = 0;
		dormant = false;
		unlocked = new boolean[22];
	}

	// Cubic growth curve of the level, stored in range[16]
	private void updateDerivedStats() {
		short level = range[0];
		int monsterType = range[14];

		// Each term is divided by 100 on its own, so fractions are lost per term: coefficients
		// 2,3,4,5 at level 10 give 20+3+0+0 = 23.
		int defenseBase = DataLoader.growthCurves[monsterType][11][0] * (level * level * level) / 100
				+ (DataLoader.growthCurves[monsterType][11][1] * (level * level)) / 100
				+ (DataLoader.growthCurves[monsterType][11][2] * level) / 100
				+ DataLoader.growthCurves[monsterType][11][3] / 100;
		range[16] = (short) defenseBase;
		clampRange();
	}

	private int distanceToPlayer() {
		int deltaX = attrs[8] - Game.players[0].attrs[8];
		int deltaY = attrs[9] - Game.players[0].attrs[9];
		return GameUtils.integerSqrt(deltaX * deltaX + deltaY * deltaY);
	}

	// Applies the frame that belongs to the current state
	@Override
	public final void onStateUpdate() {
		if (attrs[3] < stateCosts.length) {
			super.setFrame(stateCosts[attrs[3]]);
		}
	}

	@Override
	public final void paint(Graphics g, int screenX, int screenY) {
		// Hidden unless flag 16 is set, flag 8192 is clear and the player is not in a menu;
		// dispatchState uses the same gate.
		if (!hasFlag(16) || hasFlag(8192) || Game.player.inMenu) {
			return;
		}

		Animation sprite = getAnimation();
		if (sprite == null) {
			return;
		}

		// Draw the current frame, flipped by facing
		sprite.draw(g, attrs[7], pathOffset[0], screenX, screenY, attrs[16] == 0);

		// Draw the overlay above the sprite
		if (!hasFlag(8192)) {
			paintEffect(g, screenX, screenY - 50);
		}
	}

	// State transition
	@Override
	public final void setState(short newState) {
		// Allowed while range[2] > 10, or for states 0, 2 and 16,
		// or for state 1 unless the target is a monster
		if (range[2] > 10 || newState == 0 || (newState == 1 && targetKind != 1) || newState == 2 || newState == 16) {
			// A refused state leaves every field unchanged; an accepted one records the previous
			// state in both oldState and savedState and restarts range[1] from the new frame's
			// duration.
			this.newState = newState;
			oldState = attrs[3];
			savedState = attrs[3];
			attrs[3] = newState;
			onStateUpdate();
			range[1] = (short) getFrameDuration();
		}
	}

	// Initializes level-based stats and places the monster next to the first hero
	@Override
	public final void onAttrsBound() {
		if (range == null) {
			range = new short[25];
		}

		range[14] = attrs[17]; // Copy type/id to range[14]
		range[15] = 0;
		range[0] = 0;

		// Level always starts at 1 here. For type 3 this gives range[22] = 2*10/100 = 0 and
		// range[24] = 0; other types get range[19] = 0, range[20] = 3 and range[21] = 3.
		range[0]++;
		short level = range[0];

		range[15] = 0;

		updateDerivedStats();

		if (range[14] == 3) {
			range[23] = level;
			range[22] = (short) ((level + 1) * 10 / 100);
			range[24] = (short) (level / 100);
		} else {
			range[19] = (short) (level * 10 / 100);
			range[20] = (short) (level * 3);

			if (level > 5) {
				range[21] = 2;
			} else {
				range[21] = 3;
			}
		}

		updateDerivedStats();

		// range[2] is the value that setState and dispatchState compare with 10.
		range[2] = range[3];

		// Spawn position: random offset from the first hero
		if (Game.players[0] != null) {
			// If randomBelow(11) yields 0 to 10, each coordinate ends up 5 to 15 units less than
			// the hero's.
			short offsetX = (short) (GameUtils.randomBelow(11) - 15);
			short offsetY = (short) (GameUtils.randomBelow(11) - 15);

			attrs[8] = (short) (offsetX + Game.players[0].attrs[8]);
			attrs[9] = (short) (offsetY + Game.players[0].attrs[9]);

			velX = 0;
			velY = 0;
		}

		attrs[7] = 0;

		// Movement speed follows the frame duration, 8 if that is zero
		moveSpeed = (short) getFrameDuration();
		moveSpeed = moveSpeed != 0 ? moveSpeed : 8;

		attrs[4] = 0;
		setState((short) 0);
	}

	// AI update: picks a target, then runs the current state
	@Override
	public final boolean dispatchState() {
		// Remove drops flagged 8192
		for (int i = 0; i < drops.size(); i++) {
			// drops must hold only ChaserActor objects; the i-- makes sure the element shifted
			// into slot i is checked too.
			ChaserActor pet = (ChaserActor) drops.elementAt(i);
			if (pet != null && pet.hasFlag(8192)) {
				drops.removeElementAt(i--);
			}
		}

		if (!hasFlag(16) || hasFlag(8192) || Game.player.inMenu) {
			return false;
		}

		int petCount;
		aiMode = -1;

		// Pick a target by priority
		if (distanceToPlayer() >= 300) {
			targetKind = 0; // player
			target = Game.player;
			aiMode = 1;
		} else if (Game.player.isAttackingState() && range[2] > 10) {
			// Look for a moving, solid actor
			for (petCount = 0; petCount < Game.actorCount; petCount++) {
				Actor monster = Game.actors[Game.actorOrder[petCount]];
				// Pets report isSolid false, so one pet is never picked as a target here.
				if (monster != null && monster.isMoving() && monster.isSolid()) {
					target = monster;
					targetKind = 1; // monster
					aiMode = 2;
					break;
				}
			}
		} else if (drops.size() != 0) {
			// Take the first minion in state 0 that is within 300 of the player
			for (petCount = 0; petCount < drops.size(); petCount++) {
				ChaserActor pet = (ChaserActor) drops.elementAt(petCount);
				if (pet.attrs[3] == 0) {
					int petDX = Game.player.attrs[8] - pet.attrs[8];
					int petDY = Game.player.attrs[9] - pet.attrs[9];
					if (GameUtils.integerSqrt(petDX * petDX + petDY * petDY) < 300) {
						target = pet;
						targetKind = 2; // minion
						aiMode = 0;
						break;
					}
				}
			}
		} else if (distanceToPlayer() >= 80) {
			aiMode = 4;
		}

		if (isFrameEnd()) {
			applyFrameStep();
		}

		switch (this.attrs[3]) {
		case 0:
			switch (aiMode) {
			case 0:
			case 2:
				setState((short) 1);
				break;
			case 1:
				// Sets home beside the player (x+15, y-2) and copies the player's facing before
				// waiting in state 16.
				setHome((short) (Game.player.attrs[8] + 15), (short) (Game.player.attrs[9] - 2));
				direction = Game.player.attrs[16];
				defaultDirection = isOne(direction);
				if (attrs[15] != defaultDirection) {
					syncDirection();
					syncDirectionFromState();
				}
				setState((short) 16);
				break;
			case 4:
				// Chase the player
				target = Game.player;
				targetKind = 0;
				setState((short) 1);
				break;
			default:
				break;
			}
			break;

		case 16:
			if (isIdle()) {
				setState((short) 0);
			}
			break;

		case 1:
			// Move toward the target; on arrival act by target kind
			this.attrs[8] += this.velX;
			this.attrs[9] += this.velY;
			int dx = this.attrs[8] - this.lastTargetX;
			int dy = this.attrs[9] - this.lastTargetY;
			// The arrival radius depends on the target kind: 60 for the player, 25 for a monster,
			// 6 for a minion. For example, a pet 30 units from a monster keeps moving.
			if (GameUtils.integerSqrt(dx * dx + dy * dy) < (this.targetKind == 0 ? 60
					: this.targetKind == 1 ? 25 : 6)) {
				this.velX = 0;
				this.velY = 0;
				this.lastTargetX = 0;
				this.lastTargetY = 0;
				switch (this.targetKind) {
				case 2:
					if (drops.size() != 0) {
						setState((short) 2);
						break;
					}

					this.targetKind = 0;
					this.target = Game.player;
					aiMode = 4;
					break;
				case 0:
					// Goes idle only while the player's state is 0, 3, 4, 5 or 6; otherwise the
					// pet stays in state 1 with zero velocity and steers again next tick.
					if (Game.player.attrs[3] == 0 || Game.player.attrs[3] == 3 || Game.player.attrs[3] == 4
							|| Game.player.attrs[3] == 5 || Game.player.attrs[3] == 6) {
						this.setState((short) 0);
					}
					break;
				default:
					break;
				}

			} else {
				// Steering uses the target's current position, and the next tick's arrival check
				// compares against this sample.
				this.lastTargetX = this.target.attrs[8];
				this.lastTargetY = this.target.attrs[9];
				int angle = GameUtils.computeAngle(this.lastTargetX - this.attrs[8],
						this.lastTargetY - this.attrs[9]);
				this.velX = GameUtils.cosScaled(moveSpeed, angle);
				this.velY = GameUtils.sinScaled(moveSpeed, angle);
				// Leftward motion gives facing 0, which paint draws flipped.
				if (this.velX < 0) {
					this.attrs[16] = 0;
				} else {
					this.attrs[16] = 1;
				}
				defaultDirection = isOne(attrs[16]);
				if (attrs[15] != defaultDirection) {
					syncDirection();
					syncDirectionFromState();
				}
			}
			break;
		case 2:
			if (isIdle()) {
				// Claims at most one minion per pass: the first one that isNear(this) accepts is
				// passed to isNear(Game.player) and removed from the list.
				for (int i = 0; i < drops.size(); i++) {
					ChaserActor minion = (ChaserActor) drops.elementAt(i);
					if (minion != null) {
						if (minion.hasFlag(8192)) {
							drops.removeElementAt(i--);
						} else if (minion.isNear(this)) {
							minion.isNear(Game.player);
							drops.removeElementAt(i);
							break;
						}
					}
				}

				this.lastTargetX = 0;
				this.lastTargetY = 0;
				setState((short) 0);
			}
			break;
		default:
			break;
		}

		isFrameEnd();

		return false;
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
	public final void onAnimEnd() {
		if (isIdle()) {
			this.setState((short) 0);
		}
	}

	static {
		stateCosts = new short[] { 0, 1, 2 };

		drops = new Vector(); // Tracked drops

		lookup = new Hashtable(2);

		moveSpeed = 4; // Shared movement speed
	}
}
