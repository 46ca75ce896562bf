/*
 * Renders text from a bitmap glyph font loaded by loadFont, or measures it with the system font
 * when TextRenderer2.useBitmapFont is off. drawString lays each character's glyph into a shared
 * ARGB4444 pixel buffer that is as wide as the string and one glyph tall. It then blits the whole
 * buffer with Nokia DirectGraphics in a single call. loadFont must run before drawString, since
 * charHeight, glyphCodes and glyphBitmaps are filled only there. Flag 0 draws plain text, flag 1
 * adds a one-pixel outline, and flag 2 colours each row from the palette.
 */
package game.entity;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class FontRenderer {
  public static byte charHeight;
  /**
   * Character codes, which must be ascending for findGlyphIndex's binary search; entry i owns the
   * i-th glyph in glyphBitmaps.
   */
  private static short[] glyphCodes;
  /**
   * Glyph rows packed one bit per pixel, most significant bit leftmost, using
   * ((charHeight-1)>>3)+1 bytes per row.
   */
  private static byte[] glyphBitmaps;
  /**
   * Scratch buffer reallocated on each drawString call. Zero entries have zero alpha and stay
   * transparent when blitted.
   */
  private static short[] pixelBuffer;
  private static String FONT_PATH = "/bin/font.bin";
  /**
   * Row colours for flag 2. Row k takes entry k, so the table covers fonts up to 12 rows high.
   */
  protected static final int[] palette =
      new int[] {
        12320512, 11206417, 10092322, 8978227, 7864132, 6750037, 5635942, 4521847, 3407752,
        2293657, 1179562, 65467
      };

  public static final int stringWidth(String str) {
    // Null yields 0. With the bitmap font at charHeight 12, for example, "A中" measures 6 + 12 =
    // 18.
    int n = 0;
    if (str != null)
      if (!TextRenderer2.useBitmapFont) n = Layout.font.stringWidth(str);
      else {
        // ASCII glyphs are half as wide as the others
        for (int j = str.length() - 1; j >= 0; j--)
          if (str.charAt(j) < '\177') n += charHeight >> 1;
          else n += charHeight;
      }
    return n;
  }

  // Binary search over the sorted glyph code table
  private static int findGlyphIndex(short uniCode) {
    int head = 0;
    int tail = glyphCodes.length - 1;
    // When the code is absent, the loop ends on the last probed index rather than -1, so that
    // glyph is drawn. -1 comes back only for an empty table.
    int foundIndex = -1;
    while (head <= tail) {
      foundIndex = head + tail >> 1;
      if (glyphCodes[foundIndex] == uniCode) break;
      else if (glyphCodes[foundIndex] > uniCode) tail = foundIndex - 1;
      else if (glyphCodes[foundIndex] < uniCode) head = foundIndex + 1;
    }
    return foundIndex;
  }

  // Packs an ARGB8888 color into ARGB4444; a zero alpha is treated as opaque
  private static short toRgb444(int rgb) {
    if ((rgb & 0xff000000) == 0) rgb |= 0xff000000;
    int a = rgb & 0xff000000;
    int r = rgb >> 16 & 0xff;
    int g = rgb >> 8 & 0xff;
    int b = rgb & 0xff;
    // For example, 0x0080FF40 has no alpha, gains 0xFF, and packs to 0xF8F4.
    return (short) (a >>> 24 >> 4 << 12 | r >> 4 << 8 | g >> 4 << 4 | b >> 4);
  }

  public static void loadFont() {
    if (TextRenderer2.useBitmapFont) {
      DataInputStream in = new DataInputStream(GameUtils.openResource(FONT_PATH));
      try {
        // Reads charHeight (byte), then the glyph count (short), the sorted codes (shorts) and all
        // bitmaps. For example, charHeight 12 gives 2 bytes per row and 24 bytes per glyph.
        charHeight = in.readByte();
        short count = in.readShort();
        glyphCodes = new short[count];
        for (int i = 0; i < count; i++) glyphCodes[i] = in.readShort();
        glyphBitmaps =
            new byte[(charHeight * (((charHeight - 1) >> 3) + 1)) * count];
        in.readFully(glyphBitmaps);
        in.close();
      } catch (Exception ex) {
        // On a read failure the message is printed and the font stays only partly loaded; finally
        // closes the stream either way.
        System.out.println("字库初始化失败！");
      } finally {
        try {
          in.close();
        } catch (Exception ex) {
        }
      }
    }
  }

  protected static void drawString(
      Graphics g, String str, int x, int y, int align, int color, int outlineColor, byte flag) {
    int strWidth = stringWidth(str);
    // Anchor bits follow MIDP Graphics. HCENTER (1) shifts left by half the width, RIGHT (8) by
    // the full width, and anything else treats x as the left edge. For example, a 60-wide string
    // centred on x 100 starts at 70.
    if ((align & 1) != 0) strWidth >>= 1;
    else if ((align & 8) != 0);
    else strWidth = 0;
    int x0 = x - strWidth;

    int strHeight = charHeight;
    // VCENTER (2) and BASELINE (64) lift y by half a glyph and BOTTOM (32) by a full glyph; TOP or
    // no vertical bit leaves y as the top.
    if ((align & 2) != 0) strHeight >>= 1;
    else if ((align & 32) != 0);
    else if ((align & 64) != 0) strHeight >>= 1;
    else strHeight = 0;
    int y0 = y - strHeight;

    switch (flag) {
      case 0:
        {
          int gap = 0;
          int preChar = -1;
          int strLen = str.length();

          int strWidth0 = stringWidth(str);
          pixelBuffer = null;
          // Each buffer row spans the whole string, so column c of row k lives at k*strWidth0 + c.
          pixelBuffer = new short[charHeight * strWidth0];

          short color16 = toRgb444(color);
          for (int j = 0; j < strLen; j++) {
            if (j != 0) preChar = str.charAt(j - 1);
            int charIdx = findGlyphIndex((short) str.charAt(j));
            // gap is the x offset of the current glyph and grows by the previous character's
            // width, half a glyph for codes below 127. For example, "Ab" at charHeight 12 puts b
            // at column 6.
            if (preChar == -1) {
              gap = 0;
            } else if (preChar < 127) {
              gap += charHeight >> 1;
            } else {
              gap += charHeight;
            }
            int width = ((charHeight - 1) >> 3) + 1;
            for (int k = charHeight - 1; k >= 0; k--) {
              int rowOff = k * strWidth0;
              for (int t = 0; t < width; t++) {
                int slot = k * width + t;
                for (int p = 0; p < 8; p++) {
                  // Only charHeight-8 bits of a row's last byte are used; charHeight 12, for
                  // example, reads 8 + 4 bits for 12 columns.
                  if ((width - 1 == t) && (p >= charHeight - 8)) break;
                  // Each glyph is addressed as charHeight*2 bytes, which is two bytes per row,
                  // matching charHeight from 9 to 16.
                  int bit = charHeight * 2 * charIdx + slot;
                  if ((glyphBitmaps[bit] & (128 >> p)) != 0) {
                    // Bit p of byte t is glyph column t*8+p, shifted right by gap into the string.
                    int idx = (t << 3) + p + rowOff + gap;
                    pixelBuffer[idx] = color16;
                  }
                }
              }
            }
          }

          blitPixels(g, pixelBuffer, strWidth0, x0, y0, strWidth0, charHeight);
          break;
        }
      case 1:
        {
          int gap = 0;
          int preChar = -1;
          int strLen = str.length();
          int strWidth1 = stringWidth(str);
          pixelBuffer = null;
          pixelBuffer = new short[charHeight * strWidth1];

          short color16 = toRgb444(color);
          short outline16 = toRgb444(outlineColor);

          for (int j = 0; j < strLen; j++) {
            if (j != 0) preChar = str.charAt(j - 1);
            char uCode = str.charAt(j);

            if (preChar == -1) {
              gap = 0;
            } else if (preChar < 127) {
              gap += charHeight >> 1;
            } else {
              gap += charHeight;
            }

            int charIdx = findGlyphIndex((short) uCode);
            int width = ((charHeight - 1) >> 3) + 1;
            for (int k = 0; k < charHeight; k++) {
              int rowOff = k * strWidth1;
              for (int t = 0; t < width; t++) {
                int slot = k * width + t;
                for (int p = 0; p < 8; p++) {
                  if ((width - 1 == t) && (p >= charHeight - 8)) break;
                  int bit = charHeight * 2 * charIdx + slot;
                  if ((glyphBitmaps[bit] & (128 >> p)) != 0) {
                    int idx = (t << 3) + p + rowOff + gap;
                    // Outline fills only zero entries, and color16 always carries full alpha, so
                    // outline never replaces a glyph pixel; a later glyph pixel may still replace
                    // outline.
                    pixelBuffer[idx] = color16;
                    // Outline the set pixel on empty neighbours
                    if ((p > 0) || width == 1) {
                      if (pixelBuffer[idx - 1] == 0) pixelBuffer[idx - 1] = outline16;
                    }
                    if (width == 0 || p < charHeight - 9) {
                      if (pixelBuffer[idx + 1] == 0) pixelBuffer[idx + 1] = outline16;
                    }
                    // The vertical neighbours are checked against the whole buffer so the top and
                    // bottom rows do not index outside it.
                    if (idx - strWidth1 > 0) {
                      if (pixelBuffer[idx - strWidth1] == 0) pixelBuffer[idx - strWidth1] = outline16;
                    }
                    if (idx + strWidth1 < pixelBuffer.length) {
                      if (pixelBuffer[idx + strWidth1] == 0) pixelBuffer[idx + strWidth1] = outline16;
                    }
                  }
                }
              }
            }
          }

          blitPixels(g, pixelBuffer, strWidth1, x0, y0, strWidth1, charHeight);
          break;
        }
      case 2:
        {
          int gap = 0;
          int preChar = -1;
          int strLen = str.length();
          int strWidth2 = stringWidth(str);
          pixelBuffer = null;
          // Flag 2 uses neither color nor outlineColor.
          pixelBuffer = new short[charHeight * strWidth2];

          for (int j = 0; j < strLen; j++) {
            if (j != 0) preChar = str.charAt(j - 1);
            char uCode = str.charAt(j);

            if (preChar == -1) {
              gap = 0;
            } else if (preChar < 127) {
              gap += charHeight >> 1;
            } else {
              gap += charHeight;
            }

            int charIdx = findGlyphIndex((short) uCode);
            int width = ((charHeight - 1) >> 3) + 1;
            for (int k = 0; k < charHeight; k++) {
              int rowOff = k * strWidth2;
              for (int t = 0; t < width; t++) {
                int slot = k * width + t;
                for (int p = 0; p < 8; p++) {
                  if ((width - 1 == t) && (p >= charHeight - 8)) break;
                  int bit = charHeight * 2 * charIdx + slot;
                  if ((glyphBitmaps[bit] & (128 >> p)) != 0) {
                    int idx = (t << 3) + p + rowOff + gap;
                    // Row-based gradient color
                    pixelBuffer[idx] = (short) palette[k];
                  }
                }
              }
            }
          }

          blitPixels(g, pixelBuffer, strWidth2, x0, y0, strWidth2, charHeight);
          break;
        }
    }
  }

  private static void blitPixels(
      Graphics g, short[] data, int scanlength, int x, int y, int width, int height) {
    // With transparency on, drawPixels takes alpha from each 4444 entry, so untouched zero entries
    // leave the background visible. scanlength equals the string width because each buffer row
    // holds the whole string.
    DirectUtils.getDirectGraphics(g)
        .drawPixels(data, true, 0, scanlength, x, y, width, height, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
  }
}
