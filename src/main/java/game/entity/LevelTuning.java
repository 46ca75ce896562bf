/*
 * An actor with no hit boxes, not solid, and no state update; binding its attributes copies attrs
 * 15..20 into slots 14..19 of a new 20-entry range array, leaving slots 0..13 zero.
 */
package game.entity;

public final class LevelTuning extends Actor {
    @Override
    public final void onAttrsBound() {
        this.range = new short[20];
        this.range[14] = this.attrs[15];
        this.range[15] = this.attrs[16];
        this.range[16] = this.attrs[17];
        this.range[17] = this.attrs[18];
        this.range[18] = this.attrs[19];
        this.range[19] = this.attrs[20];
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
    public final void onStateUpdate() {
    }
}
