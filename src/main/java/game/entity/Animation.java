package game.entity;

import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;

// 动画: 每个动作是一串帧, 每帧由若干图块拼成
public final class Animation {
   public static SpriteSheet[] images;
   /**
    * This maps each transform to its horizontally mirrored pair (0 and 2, 1 and 3, 4 and 5, 6 and
    * 7). Applying it twice gives back the original.
    */
   private static final byte[] MIRROR = {2, 3, 0, 1, 5, 4, 7, 6};
   short[] sheetIds;
   short[][] actionParams;
   // [动作][帧] = {时长, 事件, 参数, 速度}
   short[][][] frames;
   // [动作][帧] = {身体框4, 攻击框4}
   short[][][] boxes;
   // [动作][帧] = 每块 {槽, 图块帧, dx, dy, 变换}
   short[][][] parts;

   // 文件: short 图集数 {short id; SpriteSheet}; short 动画数 {动画}
   public static void load(String path, int[] next, Animation[] out, SpriteSheet[] sheets) {
      try {
         DataInputStream in = GameUtils.openDataStream(path);
         // Sheet ids from the file index straight into sheets, so every id must be below
         // sheets.length.
         for (int i = in.readShort(); i > 0; i--) {
            short id = in.readShort();
            sheets[id] = SpriteSheet.readFrom(in);
         }
         for (int i = in.readShort(); i > 0; i--) {
            // next[0] is a running counter. Afterwards the caller reads it to learn how many
            // animations were stored.
            out[next[0]++] = read(in);
         }
         in.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private static Animation read(DataInputStream in) throws Exception {
      Animation a = new Animation();
      a.sheetIds = GameUtils.readShortArray(in);
      // Action count is unsigned, up to 255.
      int n = in.readUnsignedByte();
      a.actionParams = new short[n][3];
      a.frames = new short[n][][];
      a.boxes = new short[n][][];
      a.parts = new short[n][][];
      for (int i = 0; i < n; i++) {
         for (int k = 0; k < 3; k++) {
            a.actionParams[i][k] = in.readShort();
         }
         // Frame count is read as a signed byte, so each action must have fewer than 128 frames.
         int m = in.readByte();
         a.frames[i] = new short[m][4];
         a.boxes[i] = new short[m][8];
         a.parts[i] = new short[m][];
         for (int j = 0; j < m; j++) {
            for (int k = 0; k < 4; k++) {
               a.frames[i][j][k] = in.readShort();
            }
            for (int k = 0; k < 8; k++) {
               a.boxes[i][j][k] = in.readShort();
            }
            a.parts[i][j] = GameUtils.readShortArray(in);
         }
      }
      return a;
   }

   public final int actionCount() {
      return this.frames.length;
   }

   public final void draw(Graphics g, int action, int frame, int x, int y, boolean flip) {
      this.draw(g, action, frame, x, y, flip, null);
   }

   // overlay[槽] 的高字节换用后面的图集
   public final void draw(Graphics g, int action, int frame, int x, int y, boolean flip, short[] overlay) {
      // An unknown action or a frame past the end draws nothing instead of throwing.
      if (action < 0 || action >= this.parts.length || frame >= this.parts[action].length) {
         return;
      }
      short[] p = this.parts[action][frame];
      // Parts come in groups of 5. A trailing incomplete group is skipped.
      for (int i = 0; i + 4 < p.length; i += 5) {
         // The overlay's high byte shifts the sheet index. If sheetIds[slot] is 10 and
         // overlay[slot] is 0x0300, sheet 13 is used.
         int id = this.sheetIds[p[i]] + (overlay != null && p[i] < overlay.length ? overlay[p[i]] >> 8 : 0);
         SpriteSheet s = images[id];
         if (s == null) {
            continue;
         }
         int t = p[i + 4];
         int dx = p[i + 2];
         if (flip) {
            // Transforms with bit 4 set are rotated a quarter turn, so the drawn width is the
            // frame height. For example, dx 5 and width 20 flip to -25.
            dx = -dx - ((t & 4) != 0 ? s.getFrameHeight(p[i + 1]) : s.getFrameWidth(p[i + 1]));
            t = MIRROR[t];
         }
         s.drawFrame(g, p[i + 1], x + dx, y + p[i + 3], t);
      }
   }

   // 光标 {帧, 计时}
   public final void advance(int action, short[] cursor) {
      // Each frame lasts its duration in ticks (0 or 1 advances on every call). After the last
      // frame the cursor wraps to frame 0.
      if (++cursor[1] >= this.frames[action][cursor[0]][0]) {
         cursor[1] = 0;
         if (++cursor[0] >= this.frames[action].length) {
            cursor[0] = 0;
         }
      }
   }

   public final short[] createOverlay() {
      return new short[this.sheetIds.length];
   }

   public final int getFrameEvent(int action, int frame) {
      return this.frames[action][frame][1];
   }

   public final int getEventParam(int action, int frame) {
      return this.frames[action][frame][2];
   }

   public final int speedAt(int action, int frame) {
      return this.frames[action][frame][3];
   }

   public final int durationAt(int action, int frame) {
      return this.frames[action][frame][0];
   }

   public final int framesLeft(int action, int frame) {
      // This is the frame's stored duration minus one. It does not depend on any cursor.
      return this.frames[action][frame][0] - 1;
   }

   public final boolean isLastFrame(int action, int frame) {
      return frame == this.frames[action].length - 1;
   }

   public final int frameCountOf(int action) {
      return this.frames[action].length;
   }

   public final int frameTotal(int action) {
      int total = 0;
      for (int i = 0; i < this.frames[action].length; i++) {
         total += this.frames[action][i][0];
      }
      return total;
   }

   /**
    * Counts ticks since the action started. With durations 3 and 4 and cursor {1, 2}, the result
    * is 3 + 2 = 5.
    */
   public final int resolveFrameRange(int action, short[] cursor) {
      int ticks = cursor[1];
      for (int i = 0; i < cursor[0]; i++) {
         ticks += this.frames[action][i][0];
      }
      return ticks;
   }

   // kind 1 身体框, 2 攻击框: {左, 上, 右, 下}
   public final short[] getBoxRect(byte kind, int action, int frame) {
      // Returns a new copy, so callers may change it without touching the loaded boxes.
      short[] r = new short[4];
      // Kind 1 selects the body box. Any other kind selects the attack box.
      System.arraycopy(this.boxes[action][frame], kind == 1 ? 0 : 4, r, 0, 4);
      return r;
   }

   public final int frameDuration(int action) {
      return this.actionParams[action][0];
   }

   public final int frameWidth(int action) {
      return this.actionParams[action][1];
   }

   public final int frameHeight(int action) {
      return this.actionParams[action][2];
   }
}
