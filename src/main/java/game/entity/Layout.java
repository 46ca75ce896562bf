/*
 * Static font metrics and quality colour rows, computed once when the class loads from the default
 * font.
 */
package game.entity;

import javax.microedition.lcdui.Font;

// 字体与文字度量
public final class Layout {
   public static Font font = Font.getFont(0, 0, 0);
   public static int fontHeight = font.getHeight();
   /**
    * Size 8 is Font's small size, so this holds the small font's height.
    */
   public static int smallFontHeight = Font.getFont(0, 0, 8).getHeight();
   public static int lineHeight = fontHeight;
   /**
    * Width of one CJK character in the default font, rounded up by Font.charWidth.
    */
   public static int charWidth = font.charWidth('国');
   /**
    * Font height plus a margin of 4 pixels.
    */
   public static int cellSize = fontHeight + 4;
   // 品质颜色: 白 绿 蓝 紫 橙, 每行依次给一行文字的各段
   public static int[][] colorTable = {
      {0xffffff, 0xffcc77, 0xffffff, 0xffcc77},
      {0x33ff33, 0xffffff, 0x33ff33, 0xffffff},
      {0x3399ff, 0xffffff, 0x3399ff, 0xffffff},
      {0xcc66ff, 0xffffff, 0xcc66ff, 0xffffff},
      {0xff9900, 0xffffff, 0xff9900, 0xffffff}
   };
}
