package game.entity;

import javax.microedition.lcdui.Graphics;

// 界面动画的播放光标
public final class AnimationPlayer {
   public Animation animationSet;
   public short currentAnimation = -1;
   public int frame;
   public int frameTick;
   private int x;
   private int y;

   public AnimationPlayer(Animation animationSet) {
      this.animationSet = animationSet;
   }

   public final void setX(int x) {
      this.x = x;
   }

   public final void setY(int y) {
      this.y = y;
   }

   /**
    * Setting the same animation again keeps the current frame, so calling this every tick does not
    * restart it.
    */
   public final void setAnimation(short animation) {
      if (animation != this.currentAnimation) {
         this.currentAnimation = animation;
         this.frame = 0;
         this.frameTick = 0;
      }
   }

   public final void update() {
      // With no animation (-1) or an out-of-range one, the player stays frozen instead of indexing
      // past the action table.
      if (this.animationSet != null && this.currentAnimation >= 0 && this.currentAnimation < this.animationSet.actionCount()
            && ++this.frameTick >= this.animationSet.durationAt(this.currentAnimation, this.frame)) {
         this.frameTick = 0;
         if (++this.frame >= this.animationSet.frameCountOf(this.currentAnimation)) {
            this.frame = 0;
         }
      }
   }

   public final void paint(Graphics g) {
      if (this.animationSet != null) {
         // Draw itself ignores an invalid currentAnimation, so -1 paints nothing.
         this.animationSet.draw(g, this.currentAnimation, this.frame, this.x, this.y, false);
      }
   }
}
