/*
 * An actor with no hit boxes whose home is the centre of one animation frame; paint adds the
 * camera offset to the given coordinates, and onState8 switches its flags off.
 */
package game.entity;

import javax.microedition.lcdui.Graphics;

public final class Marker extends Actor {
    short offset = 0;

    @Override
    public final void onAttrsBound() {
        // Range slots 14 to 16 copy attrs 15 to 17; slots 15 and 16 pick the animation and frame
        // whose rectangle places the marker.
        this.range = new short[17];
        this.range[14] = attrs[15];
        this.range[15] = attrs[16];
        this.range[16] = attrs[17];
        short[] rect = AnimationRenderer.getFrameRect(this.range[15], this.range[16]);
        // The rectangle is made relative to the renderer origin before centring: x 50 and width 20
        // with origin 0 give a home x of 60.
        rect[0] -= AnimationRenderer.originX;
        rect[1] -= AnimationRenderer.originY;
        // home is the centre of the frame rectangle
        rect[0] += rect[2] / 2;
        rect[1] += rect[3] / 2;
        super.setHome(rect[0], rect[1]);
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
        return false;
    }

    @Override
    public final void onState8() {
        clearFlag(16);
        clearFlag(8);
        setFlag(8192);
    }

    @Override
    public final void onStateUpdate() {
    }

    @Override
    public final void paint(Graphics graphics, int x, int y) {
        super.paint(graphics, Game.cameraX + x, Game.cameraY + y);
    }

    @Override
    public final void setState(short state) {
        super.setState(state);
    }

    @Override
    public final void setHome(short x, short y) {
        super.setHome(x, y);
    }
}
