/*
 * A non-solid actor that takes no hits, plays its animation, releases Raider groups on animation
 * events and can walk to a target in state 100. dispatchState handles frame events first, then
 * runs the walk unless tryInteract takes the tick.
 */
package game.entity;

import javax.microedition.lcdui.Graphics;

public final class Wanderer extends Actor {
	/**
	 * Gives the frame for each state 0..14. State 2 reuses frame 0 and no state uses frame 9.
	 * onStateUpdate indexes this table with no bounds check, so every state other than 100 has to
	 * be below 15.
	 */
	public static final short[][] stateFrames = new short[][]{
			new short[1],
			new short[]{1},
			new short[1],
			new short[]{3},
			new short[]{4},
			new short[]{5},
			new short[]{6},
			new short[]{7},
			new short[]{8},
			new short[]{10},
			new short[]{11},
			new short[]{12},
			new short[]{13},
			new short[]{14},
			new short[]{15},
	};
	byte direction2 = 0;

	public final boolean takeHit(Actor actor, int extra) {
		return false;
	}

	public final byte[][] getHitBoxes() {
		return null;
	}

	public final boolean isSolid() {
		return false;
	}

	public final void onStateUpdate() {
		if (this.attrs[3] == 100) {
			super.setFrame(stateFrames[1][0]);
		} else {
			super.setFrame(stateFrames[this.attrs[3]][0]);
		}
	}

	public final void onAttrsBound() {
		this.range = new short[14];
		// range[1] starts as the frame duration. Later the frame speed or the walk speed of 8
		// replaces it.
		this.range[1] = (short) this.getFrameDuration();
		// With more than 16 attributes, the facing is kept in attrs[16]: 0 when flag 1 is set,
		// else 1. With a shorter array, paint reads flag 1 directly.
		if (this.attrs.length > 16) {
			if (this.hasFlag(1)) {
				this.attrs[16] = 0;
			} else {
				this.attrs[16] = 1;
			}
		}
	}

	public final boolean dispatchState() {
		if (this.isFrameEnd()) {
			// A zero frame speed keeps the previous range[1].
			if (this.getFrameSpeed() != 0) {
				this.range[1] = (short) this.getFrameSpeed();
			}
			// Frame event 7 spawns the Raider group given by the event parameter plus 32; for
			// example, a parameter of 2 releases group 34.
			if (Game.animations[this.attrs[6]].getFrameEvent(this.attrs[7], this.pathOffset[0]) == 7) {
				Raider.spawnGroup((short) (Game.animations[this.attrs[6]].getEventParam(this.attrs[7], this.pathOffset[0]) + 32), this);
			}
		}
		if (!this.tryInteract()) {
			switch (this.attrs[3]) {
				case 100:
					this.walkToTarget();
			}
		}
		return false;
	}

	public final void walkToTarget() {
		this.direction2 = 1;
		if (this.attrs[8] < this.targetX) {
			this.direction2 = 1;
		} else if (this.attrs[8] > this.targetX) {
			this.direction2 = 0;
		} else if (this.attrs[9] < this.targetY) {
			this.direction2 = 3;
		} else if (this.attrs[9] > this.targetY) {
			this.direction2 = 2;
		}
		if (this.direction2 != this.attrs[15]) {
			this.setDirection(this.direction2);
		}
		// The facing is recomputed and synced on every walk tick, not only when the heading
		// changes.
		this.direction = flipForHeading(this.direction2);
		this.syncDirection();
		this.range[1] = 8;
		if (!this.moveTowards(this.attrs[15], 0, 0)) {
			++this.stepCount;
		}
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
				break;
		}
		// The walk stops at the target or after 4 failed moves, facing finalState. A walk marked
		// with flag 2048 lowers the shared pendingCount once.
		if (this.stepCount >= 4 || this.attrs[8] == this.targetX && this.attrs[9] == this.targetY) {
			this.setState((short) 0);
			this.setDirection(this.finalState);
			this.direction = flipForHeading(this.finalState);
			this.syncDirection();
			if (this.hasFlag(2048)) {
				this.clearFlag(2048);
				Actor.pendingCount--;
			}
		}
	}

	public final void paint(Graphics graphics, int x, int y) {
		Animation animation2 = this.getAnimation();
		if (animation2 != null) {
			// With attrs[16] present, the sprite is flipped when that value is 0. Otherwise it is
			// flipped when flag 1 is set.
			boolean flip = true;
			if (this.attrs.length > 16) {
				if (this.attrs[16] != 0) {
					flip = false;
				}
			} else {
				flip = this.hasFlag(1);
			}
			animation2.draw(graphics, this.attrs[7], this.pathOffset[0], x, y, flip);
			if (!this.hasFlag(8192)) {
				this.paintEffect(graphics, x, y - 50);
			}
		}
	}
}
