/*
 * An Actor that only draws and interacts: it has no hit boxes, is not solid, ignores direction and
 * state updates, and each dispatch just calls tryInteract. For entities of type 16, onAttrsBound
 * sets attrs[7], the value paint passes to the animation, by comparing a game variable with
 * attrs[15].
 */
package game.entity;

import javax.microedition.lcdui.Graphics;

public final class StatusBar extends Actor {
   boolean enabled = false;

   public StatusBar() {
   }

   public StatusBar(boolean enabled) {
      this.enabled = enabled;
   }

   @Override
   public final void onStateUpdate() {
   }

   @Override
   public final void paint(Graphics graphics, int x, int y) {
      // Type 12 entities stay hidden while the game is in state 8 or 9
      if (12 != Game.entityTypes[this.attrs[0]] || Game.gameState != 8 && Game.gameState != 9) {
         Animation animation = this.getAnimation();
         if (animation != null) {
            // attrs[7] and pathOffset[0] select what is drawn, and flag 1 is passed on as the last
            // argument.
            animation.draw(graphics, this.attrs[7], this.pathOffset[0], x, y, this.hasFlag(1));
            if (!this.hasFlag(8192)) {
               // The effect is drawn 50 pixels above the given position unless flag 8192 is set.
               this.paintEffect(graphics, x, y - 50);
            }

            // The animation is not advanced while flag 8 or flag 4 is set.
            if (!this.hasFlag(8) && !this.hasFlag(4)) {
               this.refreshAnimation();
            }
         }
      }
   }

   @Override
   public final void onAttrsBound() {
      // Compares Game.varValues[8] with attrs[15]: equal gives 1, greater gives 2 and less gives
      // 0, so a value of 5 against 3 gives 2.
      if (16 == Game.entityTypes[this.attrs[0]]) {
         short current = Game.varValues[8];
         short target = this.attrs[15];
         if (current == target) {
            this.attrs[7] = 1;
         } else if (current > target) {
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
   public final boolean isSolid() {
      return false;
   }

   @Override
   public final boolean dispatchState() {
      // Every dispatch runs the interaction check and then reports false.
      this.tryInteract();
      return false;
   }

   @Override
   public final void syncDirection() {
   }
}
