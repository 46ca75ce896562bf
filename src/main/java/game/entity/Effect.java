/*
 * Keeps two fixed pools of short-lived animated effects: a 90-slot general pool filled from the
 * highest free slot down, and a 9-slot overlay array written by slot number, which replaces
 * whatever is there. renderAll walks both pools each frame, and each effect moves by its mode,
 * draws, and advances its animation cursor. An effect that reports completion is removed by
 * nulling its slot. timer sets how many play-throughs remain, and a few frame ids also hurt the
 * player or chain into a follow-up frame.
 */
package game.entity;

import javax.microedition.lcdui.Graphics;

public final class Effect {

	public static Effect[] effects = new Effect[90]; // Main effect pool
	public static Effect[] overlays = new Effect[9]; // Overlay slots
	/**
	 * Animation cursor passed to Animation.advance after every draw; both entries back at zero
	 * counts as one finished play-through.
	 */
	short[] offset;
	short imageIndex;
	short frameId;
	int x;
	int y;
	int vx;
	int vy;
	int ax;
	int ay;
	int spare;
	int targetY;
	/**
	 * Movement rule: 1 tracks the anchor, 2 and 3 apply velocity and acceleration, 4 is drawn in
	 * world space minus the camera, and other values stay put on screen; 6 also clears player flag
	 * 4096 on removal.
	 */
	public byte mode;
	Actor anchor;
	/**
	 * Play-throughs left; -1 is never decremented, so the effect repeats until replaced or reset,
	 * and 0 removes it on the next update.
	 */
	byte timer;
	private boolean hidden;

	private Effect(short imageIndex, short frameId, int x, int y, Actor anchor, byte mode, byte timer) {
		this.offset = new short[2];
		this.imageIndex = 0;
		this.frameId = 0;
		this.x = 0;
		this.y = 0;
		this.vx = 0;
		this.vy = 0;
		this.ax = 0;
		this.ay = 0;
		this.spare = 0;
		this.targetY = 0;
		this.mode = 0;
		this.anchor = null;
		this.timer = 0;
		this.hidden = false;

		this.imageIndex = imageIndex;
		this.frameId = frameId;
		this.x = x;
		this.y = y;
		this.anchor = anchor;
		this.mode = mode;
		this.timer = timer;
	}

	/**
	 * slot must be 0..8; an anchored effect gets mode 1 and follows the anchor, otherwise it gets
	 * mode 2.
	 */
	public static void setSlot(byte slot, short imageIndex, short frameId, int x, int y, Actor anchor, byte timer) {
		Effect effect;
		if (anchor != null) {
			effect = new Effect(imageIndex, frameId, x, y, anchor, (byte) 1, timer);
		} else {
			effect = new Effect(imageIndex, frameId, x, y, anchor, (byte) 2, timer);
		}

		overlays[slot] = effect;
	}

	public static void reset() {
		for (int i = 0; i < effects.length; i++) {
			effects[i] = null;
		}

		for (int i = 0; i < overlays.length; i++) {
			overlays[i] = null;
		}
	}

	/**
	 * Effects are drawn before overlays, so overlays appear on top; within each array the higher
	 * indices draw first.
	 */
	public static void renderAll(Graphics g) {
		for (int i = 89; i >= 0; i--) {
			if (effects[i] != null && effects[i].updateAndDraw(g)) {
				effects[i] = null;
			}
		}

		for (int i = 8; i >= 0; i--) {
			if (overlays[i] != null && overlays[i].updateAndDraw(g)) {
				overlays[i] = null;
			}
		}
	}

	public static void addEffect(short imageIndex, short frameId, int x) {
		// y is fixed at 90 and the effect plays once; when all 90 slots are taken the effect is
		// dropped.
		Effect effect = new Effect(imageIndex, frameId, x, 90, (Actor) null, (byte) 0, (byte) 1);

		for (int slot = 89; slot >= 0; --slot) {
			if (effects[slot] == null) {
				effects[slot] = effect;
				break;
			}
		}
	}

	public static void addEffectWithOffset(short imageIndex, short frameId, int x, int y) {
		Effect effect = new Effect(imageIndex, frameId, x, y, (Actor) null, (byte) 0, (byte) 1);

		for (int slot = 89; slot >= 0; --slot) {
			if (effects[slot] == null) {
				effects[slot] = effect;
				break;
			}
		}
	}

	public static void setOverlay(short imageIndex, short frameId, int x, int y, byte timer, byte mode) {
		Effect effect = new Effect(imageIndex, frameId, x, y, (Actor) null, mode, timer);
		overlays[8] = effect;
	}

	public static void addFlashEffect(short imageIndex, short frameId, int x, int y) {
		Effect effect = new Effect(imageIndex, frameId, x, y, (Actor) null, (byte) 4, (byte) 1);

		for (int slot = 89; slot >= 0; --slot) {
			if (effects[slot] == null) {
				effects[slot] = effect;
				break;
			}
		}
	}

	public static void setLayerEffect(short imageIndex, short frameId, int x, int y) {
		Effect effect = new Effect(imageIndex, frameId, x, y, (Actor) null, (byte) 4, (byte) 1);
		overlays[5] = effect;
	}

	public final boolean isFinished() {
		return this.offset[0] == 0 && this.offset[1] == 0;
	}

	// Moves and draws the effect; returns true when it should be removed
	private boolean updateAndDraw(Graphics g) {
		// While the player's range[2] is zero or below, effects neither draw, age nor get removed.
		if (Game.player != null && Game.player.range[2] <= 0) {
			return false;
		}
		if (this.timer == 0) {
			return true;
		}

		switch (this.mode) {
		case 1:
			if (this.anchor != null) {
				// Converts the anchor's world position to screen space, so mode 1 needs no camera
				// shift when drawn.
				this.x = this.anchor.attrs[8] - Game.cameraX;
				this.y = this.anchor.attrs[9] - Game.cameraY;
			}
			break;
		case 2:
			this.x += this.vx;
			this.y += this.vy;
			this.vx += this.ax;
			this.vy += this.ay;
			break;
		case 3:
			this.x += this.vx;
			this.y += this.vy;
			this.vx += this.ax;
			// vy stops changing only when it equals targetY exactly.
			if (this.vy != this.targetY) {
				this.vy += this.ay;
			}
			break;
		default:
			break;
		}

		Animation anim = Game.animations[this.imageIndex];
		if (anim == null) {
			return true;
		}

		if (this.mode == 4) {
			anim.draw(g, this.frameId, this.offset[0], this.x - Game.cameraX, this.y - Game.cameraY, false);
		} else {
			anim.draw(g, this.frameId, this.offset[0], this.x, this.y, false);
		}

		Game.animations[this.imageIndex].advance(this.frameId, this.offset);
		if (this.isFinished()) {
			// Finishing frame 45 moves on to frame 46 without using up the timer.
			if (this.frameId == 45) {
				++this.frameId;
			} else {
				if (this.timer != -1) {
					--this.timer;
					// Checked after the decrement, so a timer of 8 hurts the player at 4 and at 0;
					// damage is 2% of range[2] by integer division, so 250 gives 5 and anything
					// under 50 gives 0.
					if (this.timer % 4 == 0 && this.frameId == 43) {
						Game.player.takeHit(Game.player, Game.player.range[2] * 2 / 100);
					}

					if (this.timer % 4 == 0 && this.frameId == 44) {
						Game.player.takeHit(Game.player, Game.player.range[2] * 2 / 100);
						Game.player.setState((short) 12);
					}
				}

				if (this.timer == 0) {
					// Frame 46 chains into frame 47 for one more play-through instead of ending.
					if (this.frameId == 46) {
						this.timer = 1;
						++this.frameId;
					} else {
						if (this.mode == 6) {
							Game.player.clearFlag(4096);
						}

						return true;
					}
				}
			}
		}

		return false;
	}
}
