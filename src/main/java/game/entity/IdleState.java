/*
 * An actor that only draws itself and checks for interaction. It has no hit boxes, is never solid,
 * ignores direction changes and always returns false from dispatchState. Painting is skipped for
 * entity type 12 while gameState is 8 or 9. refreshAnimation runs only when neither flag 8 nor
 * flag 4 is set.
 */
package game.entity;

import javax.microedition.lcdui.Graphics;

public final class IdleState extends Actor {
    boolean started = false;

    public IdleState(byte mode) {
        started = false;
    }

    public IdleState() {

    }

    @Override
    public final void onStateUpdate() {
    }

    @Override
    public final void paint(Graphics graphics, int dx, int dy) {
        if (12 == Game.entityTypes[attrs[0]] && (Game.gameState == 8 || Game.gameState == 9)) return;
        Animation animation = getAnimation();
        if (animation != null) {
            animation.draw(graphics, attrs[7],pathOffset[0], dx, dy, hasFlag(1));
            if (!hasFlag(8192)) {
                paintEffect(graphics, dx, dy - 50);
            }
            if (!hasFlag(8) && !hasFlag(4)) {
                refreshAnimation();
            }
        }
    }

    @Override
    public final void onAttrsBound() {
        // For entity type 16, frame attrs[7] compares global variable 8 with attrs[15]. It is 1
        // when they are equal, 2 when the variable is larger and 0 when it is smaller.
        if (16 == Game.entityTypes[attrs[0]]) {
            short target = Game.varValues[8];
            short current = this.attrs[15];
            if (target == current) {
                this.attrs[7] = 1;
            } else if (target > current) {
                this.attrs[7] = 2;
            } else {
                this.attrs[7] = 0;
            }
        }
    }

    @Override
    public final void setDirection(short direction) {
    }

    @Override
    public final byte[][] getHitBoxes() {
        return null;
    }

    @Override
    public final void syncDirection() {
    }

    @Override
    public final boolean isSolid() {
        return false;
    }

    @Override
    public final boolean dispatchState() {
        tryInteract();
        return false;
    }
}
