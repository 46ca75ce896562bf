/*
 * A gold coin. State 1 tosses it in an arc, state 0 moves it toward the player and collects it,
 * state 2 hides it once idle, and pickUp moves it to state 3. It pays range[14] times one more
 * than Settings.mapDifficulty.
 */
package game.entity;

import javax.microedition.lcdui.Graphics;

public final class Flyer extends ChaserActor {
	public int velocityY;
	public int accelY;
	public int floorY;
	public boolean awake = false;
	int driftX = 2;

	@Override
	public final boolean dispatchState() {
		cd++;
		switch (attrs[3]) {
			case 0:
				if (Game.player != null) {
					// The coin steps 16 pixels per axis toward a point 20 pixels above the
					// player's feet. It is collected only once both gaps are 16 or less.
					if (Math.abs(Game.player.attrs[9] - 20 - attrs[9]) > 16) {
						if (Game.player.attrs[9] - 20 > attrs[9]) {
							attrs[9] += 16;
						} else if (Game.player.attrs[9] - 20 < attrs[9]) {
							attrs[9] -= 16;
						}
					}
					if (Math.abs(Game.player.attrs[8] - attrs[8]) > 16) {
						if (Game.player.attrs[8] > attrs[8]) {
							attrs[8] += 16;
						} else if (Game.player.attrs[8] < attrs[8]) {
							attrs[8] -= 16;
						}
					}
					if (Math.abs(Game.player.attrs[9] - attrs[9]) > 75 && Math.abs(Game.player.attrs[8] - attrs[8]) > 75 ||
							Math.abs(Game.player.attrs[9] - 20 - attrs[9]) > 16 || Math.abs(Game.player.attrs[8] - attrs[8]) > 16) {
						break;
					}
					setState((short) 2);
					// For example, range[14] = 5 on difficulty 2 pays 15. The coin then removes
					// itself from Pet.drops by matching hashCode.
					Game.player.pickUpGold(range[14] * (Settings.mapDifficulty + 1), this);
					Game.spawnPending = 0;
					for (int i = 0; i < Pet.drops.size(); i++) {
						ChaserActor chaserActor = (ChaserActor) Pet.drops.elementAt(i);
						if (chaserActor != null && chaserActor.hashCode() == hashCode()) {
							Pet.drops.removeElementAt(i);
							break;
						}
					}
				}
				break;
			case 2:
				if (isIdle()) {
					clearFlag(16);
					clearFlag(8);
					setFlag(8192);
				}
				break;
			case 1:
				// Each tick moves y by velocityY and then adds accelY. Starting from -18 with an
				// acceleration of 2, the coin is back at floorY after 19 ticks and enters state 0.
				if (attrs[9] + velocityY >= 0) {
					attrs[8] -= driftX;
					attrs[9] += velocityY;
					velocityY += accelY;
				}
				if (attrs[9] >= floorY) {
					attrs[9] = (short) floorY;
					setState((short) 0);
				}
				break;
		}
		return false;
	}

	@Override
	public final void onStateUpdate() {
		if (attrs[3] == 1) {
			cd = 0;
			int roll = GameUtils.randomBelow(9);
			// The launch speed is roll - 18. Rolls up to 4 make driftX negative, and since driftX
			// is subtracted from x, those rolls move the coin right.
			velocityY = roll - 18;
			accelY = 2;
			int drift = GameUtils.randomBelow(5);
			driftX = roll <= 4 ? -drift : drift;
			if (0 != velocityY) {
				floorY = attrs[9];
			}
		}
		if (3 != attrs[3]) {
			if (awake) {
				setFrame((short) 2);
			} else {
				setFrame((short) 0);
			}
		}
	}

	@Override
	public final void onAttrsBound() {
		this.range = new short[15];
		this.range[14] = this.attrs[15];
		this.attrs[4] = 0;
		this.attrs[3] = 0;
		this.attrs[4] = 0;
		// A zero amount is raised to 1.
		if (this.range[14] == 0) {
			this.range[14] = 1;
		}
	}

	@Override
	public final void pickUp(final Player player) {
		if (Game.player.partner != null) {
			Pet monster2 = Game.player.partner;
			// A partner with range[14] = 3 adds (range[0] * 10 + 10) percent. A base of 15 with
			// range[0] = 2 adds 30 * 15 / 100 = 4 and pays 19.
			if (monster2.range[14] == 3) {
				int baseGold = this.range[14] * (Settings.mapDifficulty + 1);
				int bonusBase = this.range[14] * (Settings.mapDifficulty + 1);
				player.pickUpGold((short) ((monster2.range[0] * 10 + 10) * bonusBase / 100) + baseGold, this);
			} else {
				player.pickUpGold(this.range[14] * (Settings.mapDifficulty + 1), this);
			}
		} else {
			player.pickUpGold(this.range[14] * (Settings.mapDifficulty + 1), this);
		}
		Game.spawnPending = 0;
		this.clearFlag(16);
		this.setState((short) 3);
	}

	@Override
	public final void paint(Graphics graphics, int x, int y) {
		// State 3 is not drawn.
		switch (attrs[3]) {
			case 0:
				super.paint(graphics, x, y);
				break;
			case 2:
				super.paint(graphics, x, y);
				break;
			case 1:
				super.paint(graphics, x, y);
				break;
		}
	}
}
