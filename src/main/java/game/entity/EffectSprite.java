/*
 * Plays one animation for a set number of loops, either at a caller-given screen position plus its
 * own offset or, when flipped is set, at world coordinates shifted by the camera. draw returns
 * true once the loops are used up.
 */
package game.entity;

import javax.microedition.lcdui.Graphics;

public final class EffectSprite {

	public short[] offsets;
	short imageIndex;
	short frameId;
	int x;
	int y;
	int holdTicks;
	int offsetX;
	int offsetY;
	boolean flipped;
	public int loopsLeft;

	public EffectSprite(short imageIndex, short frameId, int x, int y, int loops) {
		this.offsets = new short[2];
		this.imageIndex = 0;
		this.frameId = 0;
		this.x = -100;
		this.y = -100;
		this.holdTicks = 0;
		this.offsetX = 0;
		this.offsetY = 0;

		this.imageIndex = imageIndex;
		this.frameId = frameId;
		this.clearOffsets();
		this.x = x;
		this.y = y;
		this.offsetX = 0;
		this.offsetY = 0;
		this.flipped = false;
		this.loopsLeft = loops;
		// draw only runs while holdTicks is exactly 100.
		this.holdTicks = 100;
	}

	private void clearOffsets() {
		this.offsets[1] = 0;
		this.offsets[0] = 0;
	}

	/**
	 * Reuses this sprite for one play-through of frame 51 at screen point (120,160); holdTicks is
	 * left as it is.
	 */
	public final void restart(short imageIndex) {
		this.imageIndex = imageIndex;
		this.frameId = 51;
		this.clearOffsets();
		this.x = 120;
		this.y = 160;
		this.flipped = false;
		this.loopsLeft = 1;
	}

	public final boolean isFinished() {
		return this.offsets[0] == 0 && this.offsets[1] == 0;
	}

	// Returns true once all loops have played
	public final boolean draw(Graphics g, int screenX, int screenY) {
		if (this.loopsLeft == 0) {
			return true;
		}
		if (this.holdTicks != 100) {
			return false;
		}

		Animation anim = Game.animations[this.imageIndex];
		if (this.flipped) {
			// World coordinates, shifted by the camera
			anim.draw(g, this.frameId, this.offsets[0], this.x - Game.cameraX,
					this.y - Game.cameraY, false);
		} else if (anim != null) {
			anim.draw(g, this.frameId, this.offsets[0], screenX + this.offsetX, screenY + this.offsetY, false);
		}

		Game.animations[this.imageIndex].advance(this.frameId, this.offsets);
		if (this.isFinished()) {
			// A loopsLeft of -1 never counts down, so the sprite loops until loopsLeft is changed
			// from outside.
			if (this.loopsLeft != -1) {
				--this.loopsLeft;
			}

			if (this.loopsLeft == 0) {
				return true;
			}
		}

		return false;
	}
}
