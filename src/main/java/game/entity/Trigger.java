/*
 * An area trigger that becomes Game.activeTrigger when the player stands inside its bounds or
 * after arm is called. On firing it shuts down the previous active trigger, looks up the actor
 * named by attrs[1] as Game.activeObject and returns true. While it is the active trigger,
 * dispatchState does nothing.
 */
package game.entity;

public final class Trigger extends Actor {
    /**
     * Set by arm(); the trigger then fires without the player being inside its bounds.
     */
    private boolean armed;

    @Override
    public final void onAttrsBound() {
    }

    @Override
    public final byte[][] getHitBoxes() {
        // The first box list is the shared Actor.listedStates array, and the second is empty.
        byte[] states = Actor.listedStates;
        byte[] empty = new byte[0];
        byte[][] boxes = new byte[][]{states, empty};
        return boxes;
    }

    @Override
    public final boolean isSolid() {
        return false;
    }

    @Override
    public final boolean dispatchState() {
        if (Game.activeTrigger == this) {
            return false;
        } else {
            Player player = Game.player;
            short[] bounds = this.getBounds();
            boolean entered = this.armed || GameUtils.isPointInRect(player.attrs[8], player.attrs[9], bounds);
            if (!entered) {
                return false;
            } else {
                // The previous trigger's animation is cleared and its flags are changed before
                // this trigger replaces it.
                if (Game.activeTrigger != null && Game.activeTrigger != this) {
                    Game.activeTrigger.animIndex = -1;
                    Game.activeTrigger.setFlag(8192);
                    Game.activeTrigger.clearFlag(8);
                    Game.activeTrigger.clearFlag(16);
                }

                Game.activeObject = Game.findActor(this.attrs[1]);
                Game.activeTrigger = this;
                return true;
            }
        }
    }

    @Override
    public final void onStateUpdate() {
    }

    public final void arm() {
        this.armed = true;
    }
}
