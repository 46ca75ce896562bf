package game.entity;

/**
 * Axis-aligned rectangle storing its edges (left, top, right, bottom)
 * and its dimensions (width, height).
 */
public final class HitBox {

   short left;     // Left X coordinate
   short top;      // Top Y coordinate
   short right;    // Right X coordinate (left + width)
   short bottom;   // Bottom Y coordinate (top + height)
   short width;    // Width of the box
   short height;   // Height of the box

   /**
    * Creates a hit box from an axis-aligned rectangle.
    *
    * @param x      left X coordinate
    * @param y      top Y coordinate
    * @param width  width
    * @param height height
    */
   public HitBox(int x, int y, int width, int height) {
      this.left = (short) x;
      this.top = (short) y;
      // Sums are taken in int and then narrowed, so values outside the short range wrap rather
      // than clamp; right equals left plus width only while both fit.
      this.right = (short) (x + width);
      this.bottom = (short) (y + height);
      this.width = (short) width;
      this.height = (short) height;
   }
}
