/*
 * An inert actor with no hit boxes; each dispatch only calls tryInteract and returns false.
 */
package game.entity;

public final class Idler extends Actor {
    @Override
    public final void onAttrsBound() {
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
        tryInteract();
        return false;
    }

    @Override
    public final void onStateUpdate() {
    }
}
