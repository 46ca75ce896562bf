/*
 * Draws strings either through FontRenderer or through the MIDP Graphics font, depending on the
 * static useBitmapFont switch. drawOutlinedText adds an outline by drawing the text in the outline
 * color at four one-pixel offsets before drawing the main text on top.
 */
package game.entity;

import javax.microedition.lcdui.Graphics;

public final class TextRenderer2 {
   public static boolean useBitmapFont = false;
   /**
    * The Layout heights are narrowed to byte here, so any value above 127 would wrap.
    */
   public static final byte fontSizeSmall = (byte) Layout.smallFontHeight;
   public static final byte fontSizeLarge = (byte) Layout.fontHeight;

   public static void drawText(Graphics graphics, String text, int x, int y, int anchor, int color) {
      if (useBitmapFont) {
         // Passing -1 and style 0 asks for text with no outline.
         FontRenderer.drawString(graphics, text, x, y, anchor, color, -1, (byte)0);
      } else {
         graphics.setColor(color);
         // Vertically centred anchors are mapped to top anchors shifted by half the font height
         switch(anchor) {
         case 3:
            y -= Layout.fontHeight / 2;
            anchor = 17;
            break;
         case 6:
            y -= Layout.fontHeight / 2;
            anchor = 20;
            break;
         case 10:
            y -= Layout.fontHeight / 2;
            anchor = 24;
            break;
         default:
            break;
         }

         graphics.drawString(text, x, y, anchor);
      }
   }

   public static void drawOutlinedText(Graphics graphics, String text, int x, int y, int anchor, int color, int outlineColor) {
      if (useBitmapFont) {
         // Style byte 1 requests an outline whenever outlineColor is anything other than -1.
         FontRenderer.drawString(graphics, text, x, y, anchor, color, outlineColor, (byte)(outlineColor == -1 ? 0 : 1));
      } else {
         // A negative outline color skips the four offset copies and leaves plain text.
         if (outlineColor >= 0) {
            graphics.setColor(outlineColor);
            graphics.drawString(text, x + 1, y, anchor);
            graphics.drawString(text, x - 1, y, anchor);
            graphics.drawString(text, x, y + 1, anchor);
            graphics.drawString(text, x, y - 1, anchor);
         }

         // The main text is drawn last so that it sits over the four outline copies.
         graphics.setColor(color);
         graphics.drawString(text, x, y, anchor);
      }
   }
}
