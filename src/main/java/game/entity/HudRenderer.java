/*
 * Draws heads-up display pieces: a message box that opens over several frames, numbers made from
 * digit sprite sheets, stat-change badges for equipment, and icons centred in layout cells, and
 * tests whether a point lies inside a cell. Cell positions come from
 * AnimationRenderer.getFrameRect, shifted by AnimationRenderer.originX and originY. The message
 * box keeps its state in slideOffset, boxHeight and messageVisible: showMessageBox is called once
 * per frame to advance the opening, and hideMessage resets it. Digit sheets are loaded on first
 * use and cached in fields so later draws reuse them.
 */
package game.entity;

import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HudRenderer
{

    static Image greenDigits;
    static Image redDigits;
    public static boolean messageVisible;
    /**
     * Frames of this animation are the icons drawn by drawIconInCell; the static block sets it
     * from Game.animations, so that array must be filled before this class is first used.
     */
    static Animation   iconAnimation;
    /**
     * Scratch reference shared by the drawing methods; each one rebinds it to the array
     * getFrameRect returns before reading it.
     */
    static short rectBuffer[];
    static Image iconImages[];
    public static short pageIndex;
    /**
     * Number of pixels the message box is still closed by at its top and bottom edges; 0 means
     * fully open.
     */
    public static short slideOffset;
    public static short boxHeight;
    private static short statValues[];
    public static int slotX[];
    public static int slotY[];
    public static int cursorX;
    public static int cursorY;
    private static int anchorX;
    private static int anchorY;
    private static int panelWidth;
    private static int panelHeight;
    private static int paddingLeft;
    private static int paddingTop;
    private static int cellWidth;
    private static int cellHeight;
    private static boolean autoHide;
    private static short lastIndex;
    private static String pendingText;

    /**
     * Puts the box back to its starting state: 20 is the same value the static block sets, so the
     * next showMessageBox run opens it over four frames again.
     */
    public static void hideMessage()
    {
        messageVisible = false;
        slideOffset = 20;
        boxHeight = 20;
        Game.messageLines=null;
    }

    /**
     * k is an inventory key, not an icon frame; the item stored under String.valueOf(k) must be an
     * Equipment, and its main stat picks the icon frame; -1 means an empty slot.
     */
    public static void drawItemIcon(Graphics graphics, int i, int j, int k)
    {
        if(k != -1)
        {
            drawIconInCell(graphics, i, j, ((Equipment)Game.players[0].inventory.get(String.valueOf(k))).getMainStat());
        }
    }

    public static void showMessageBox(Graphics graphics, String s)
    {
        // Each call closes the gap by 5, so from 20 the box is fully open on the fourth call, when
        // messageVisible turns true and stays so until hideMessage.
        if((slideOffset -= 5) <= 0)
        {
            slideOffset = 0;
            messageVisible = true;
        }
        // The text is split again on every call, with 615 passed when the custom font is on and
        // 545 otherwise.
        if(Game.customFontEnabled)
        {
            Game.messageLines = GameUtils.splitText(s,615);
        } else
        {
            Game.messageLines = GameUtils.splitText(s,545);
        }
        // Half the box height grows one line step per extra line: with 3 lines and a 16-pixel
        // step, boxHeight = 16*2+20 = 52.
        boxHeight = (short)((Game.customFontEnabled ? Layout.lineHeight : Layout.font.getHeight() - 1 - 8) * (Game.messageLines.length - 1) + 20);
        // The box is centred on y=192: its top is 192-boxHeight+slideOffset and its height is
        // 2*(boxHeight-slideOffset), so it opens outward from the middle as slideOffset falls.
        int i = 192 - boxHeight;
        GameUtils.fillRect(graphics, 0, slideOffset + i, 640, boxHeight * 2 - slideOffset * 2, 0xd0292429);
        graphics.setColor(11265340);
        // Each edge is drawn as two adjacent one-pixel lines, which makes a two-pixel border at
        // the top and at the bottom.
        graphics.drawLine(0, 192 - boxHeight + slideOffset, 640, 192 - boxHeight + slideOffset);
        graphics.drawLine(0, (192 - boxHeight) - 1 + slideOffset, 640, (192 - boxHeight) - 1 + slideOffset);
        graphics.drawLine(0, boxHeight + 192 - 1 - slideOffset, 640, boxHeight + 192 - 1 - slideOffset);
        graphics.drawLine(0, boxHeight + 192 - slideOffset, 640, boxHeight + 192 - slideOffset);
        // Text is drawn only once the box is fully open.
        if(slideOffset == 0)
        {
            for(int j = 0; j < Game.messageLines.length; j++)
            {
                if(Game.customFontEnabled)
                {
                    // Lines are stacked around y=192: with 3 lines and a 16-pixel step they start
                    // at 192-8*2=176 and then go to 192 and 208.
                    TextRenderer2.drawText(graphics, Game.messageLines[j], 320, 192 - (Layout.lineHeight >> 1) * (Game.messageLines.length - 1) + Layout.lineHeight * j, 3, 0xffcc77);
                } else
                {
                    graphics.setColor(0xffcc77);
                    // Anchor 17 is TOP|HCENTER, so each line is centred on x=320, the middle of
                    // the 640-wide box.
                    graphics.drawString(Game.messageLines[j], 320, 192 - boxHeight + 3 + (Layout.font.getHeight() - 1) * j, 17);
                }
            }
        }
    }

    public static void drawDigitsAtSlot(Graphics graphics, String s, int i)
    {
        // Uses the top-left corner of frame i of animation 1, with the origin offset removed, and
        // draws in style 0.
        rectBuffer = AnimationRenderer.getFrameRect(1, i);
        drawDigitString(graphics, s, rectBuffer[0] - AnimationRenderer.originX, rectBuffer[1] - AnimationRenderer.originY, 0);
    }

    // Draws a numeric string using the digit sprite sheet selected by k; spaces are skipped.
    public static void drawDigitString(Graphics graphics, String s, int i, int j, int k)
    {
        // Styles 0 and 1 use 6x7 cells and a 6-pixel step, with '/' in the eleventh cell at x=60;
        // for example "12/3" places glyphs at i, i+6, i+12 and i+18, with '1' taken from x=6. A
        // style with no case draws nothing.
        for(int l = 0; l < s.length(); l++)
            if(s.charAt(l) != ' ')
                switch(k)
                {
                case 0: // '\0'
                    if(Game.digitsImage == null)
                    {
                        Game.digitsImage = GameUtils.loadImage("UI_shuzi");
                    }
                    // Anchor 20 is TOP|LEFT, so (i, j) is the top-left corner of the first glyph.
                    graphics.drawRegion(Game.digitsImage, s.charAt(l) != '/' ? (s.charAt(l) - 48) * 6 : 60, 0, 6, 7, 0, i + l * 6, j, 20);
                    break;

                case 2: // '\002'
                    if(Game.largeDigitsImage == null)
                    {
                        Game.largeDigitsImage = GameUtils.loadImage("UI_shuzi_n");
                    }
                    graphics.drawRegion(Game.largeDigitsImage, s.charAt(l) != '/' ? (s.charAt(l) - 48) * 9 : 90, 0, 9, 12, 0, i + l * 9, j, 20);
                    break;

                case 7: // '\007'
                    if(Game.largeDigitsImage1 == null)
                    {
                        Game.largeDigitsImage1 = GameUtils.loadImage("UI_shuzi_n1");
                    }
                    // This sheet is split into 11 equal cells; digits fill cells 0-9 and 'S' uses
                    // the last one, and each glyph moves right by width*l/11.
                    graphics.drawRegion(Game.largeDigitsImage1, s.charAt(l) != 'S' ? (s.charAt(l) - 48) * Game.largeDigitsImage1.getWidth()/11 : Game.largeDigitsImage1.getWidth()/11*10, 0,  Game.largeDigitsImage1.getWidth()/11, Game.largeDigitsImage1.getHeight(), 0, i + Game.largeDigitsImage1.getWidth() * l/11, j, 20);
                    break;

                case 8: // '\b'
                    if(Game.digitsImage1 == null)
                    {
                        Game.digitsImage1 = GameUtils.loadImage("UI_shuzi1");
                    }
                    // The source cell is width/11 wide, but only 9x10 pixels are copied and glyphs
                    // advance 6 pixels each, so neighbouring glyphs overlap when the cell is wider
                    // than 6.
                    graphics.drawRegion(Game.digitsImage1, s.charAt(l) != '/' ? (s.charAt(l) - 48) * Game.digitsImage1.getWidth()/11 : Game.digitsImage1.getWidth()/11*10, 0, 9, 10, 0, i + l * 6, j, 20);
                    break;

                case 1: // '\001'
                    if(Game.digitsDownImage == null)
                    {
                        Game.digitsDownImage = GameUtils.loadImage("UI_shuzi_down");
                    }
                    graphics.drawRegion(Game.digitsDownImage, s.charAt(l) != '/' ? (s.charAt(l) - 48) * 6 : 60, 0, 6, 7, 0, i + l * 6, j, 20);
                    break;

                case 3: // '\003'
                    if(Game.cultivateDownDigitsImage == null)
                    {
                        Game.cultivateDownDigitsImage = GameUtils.loadImage("num_peiyangdown");
                    }
                    graphics.drawRegion(Game.cultivateDownDigitsImage, s.charAt(l) != '/' ? (s.charAt(l) - 48) * Game.cultivateDownDigitsImage.getWidth()/11 : Game.cultivateDownDigitsImage.getWidth()/11*10, 0,  Game.cultivateDownDigitsImage.getWidth()/11, Game.cultivateDownDigitsImage.getHeight(), 0, i + Game.cultivateDownDigitsImage.getWidth() * l/11, j, 20);
                    break;

                case 4: // '\004'
                    if(Game.cultivateUpDigitsImage == null)
                    {
                        Game.cultivateUpDigitsImage = GameUtils.loadImage("num_peiyangup");
                    }
                    graphics.drawRegion(Game.cultivateUpDigitsImage, s.charAt(l) != '/' ? (s.charAt(l) - 48) * Game.cultivateUpDigitsImage.getWidth()/11 : Game.cultivateUpDigitsImage.getWidth()/11*10, 0,  Game.cultivateUpDigitsImage.getWidth()/11, Game.cultivateUpDigitsImage.getHeight(), 0, i + Game.cultivateUpDigitsImage.getWidth() * l/11, j, 20);
                    break;

                case 5: // '\005'
                    if(Game.cultivateDigitsImage == null)
                    {
                        Game.cultivateDigitsImage = GameUtils.loadImage("num_peiyang");
                    }
                    graphics.drawRegion(Game.cultivateDigitsImage, s.charAt(l) != '/' ? (s.charAt(l) - 48) * Game.cultivateDigitsImage.getWidth()/11 : Game.cultivateDigitsImage.getWidth()/11*10, 0,  Game.cultivateDigitsImage.getWidth()/11, Game.cultivateDigitsImage.getHeight(), 0, i + Game.cultivateDigitsImage.getWidth() * l/11, j, 20);
                    break;

                case 6: // '\006'
                    if(Game.timeDigitsImage == null)
                    {
                        Game.timeDigitsImage = GameUtils.loadImage("numtime");
                    }
                    // A clock sheet: ':' takes the eleventh cell, so a string such as "05:30" can
                    // be drawn.
                    graphics.drawRegion(Game.timeDigitsImage, s.charAt(l) != ':' ? (s.charAt(l) - 48) * Game.timeDigitsImage.getWidth()/11 : Game.timeDigitsImage.getWidth()/11*10, 0,  Game.timeDigitsImage.getWidth()/11, Game.timeDigitsImage.getHeight(), 0, i + Game.timeDigitsImage.getWidth() * l/11, j, 20);
                    break;
                }

    }

    /**
     * The sheet holds ten cells in the order 1-9 then 0, so a digit d uses cell d-1 and '0' uses
     * cell 9.
     */
    public static void drawImageNumber(Graphics graphics, Image image, int i, int j, int k)
    {
        String s = String.valueOf(i);
        int l = image.getWidth() / 10;
        if(s.length() > 1)
        {
            // A number with more than one digit starts 5 pixels further left; for example 10 draws
            // cell 0 at j-5 and cell 9 at j-5+width/10.
            j -= 5;
        }
        for(int i1 = 0; i1 < s.length(); i1++)
        {
            graphics.drawRegion(image, (s.charAt(i1) != '0' ? (s.charAt(i1) - 48) - 1 : 9) * l, 0, l, image.getHeight(), 0, j + ((l + 0) * i1), k, 20);
        }

    }

    public static void drawStatChanges(Graphics graphics, Equipment equipment, boolean flag, int i)
    {
        // Comparison badges are drawn only when there is an item to compare and flag is false; the
        // current values below are drawn in either case.
        if(equipment != null && !flag)
        {
            statValues = null;
            statValues = Game.players[0].getSkillStats(i);
            short aword0[] = equipment.getStatArray();
            short aword1[] = Game.players[0].getSkillStats(i);
            short word0 = aword0[5];
            short aword2[] = Game.players[0].statsBase;
            int k = aword2[7] + aword0[5];
            short aword3[] = Player.statTemp;
            // Stat 5 is compared with a scaled value, the item's value plus (statsBase[7] + item
            // value) * statTemp[7] / 100; for example 20 + (80+20)*10/100 = 30.
            short word1 = (short)(word0 + (k * aword3[7]) / 100);
            // Only indices 1, 3, 4, 5, 6 and 7 whose values differ are considered; 7 has no case
            // below, so it never gets a badge.
            for(int l = 0; l < aword1.length; l++)
                if((l == 1 || l == 3 || l == 4 || l == 5 || l == 6 || l == 7) && aword0[l] != aword1[l])
                {
                    switch(l)
                    {
                    case 1: // '\001'
                        // The sign is '+' when the item's value is at least the current one; the
                        // number shown is the matching Game.player.range entry plus the
                        // difference, drawn at badge cell 44.
                        drawDeltaBadge(graphics, new StringBuilder(String.valueOf(aword0[l] >= aword1[l] ? "+" : "-")).append(String.valueOf(Game.player.range[3] + (aword0[l] - aword1[l]))).toString(), 44);
                        break;

                    case 3: // '\003'
                        drawDeltaBadge(graphics, new StringBuilder(String.valueOf(aword0[l] >= aword1[l] ? "+" : "-")).append(String.valueOf(Game.player.range[5] + (aword0[l] - aword1[l]))).toString(), 45);
                        break;

                    case 4: // '\004'
                        // The item's value is first raised by Halo.haloLevels[0] percent: 50 with
                        // a level of 10 becomes 50+5=55, and against a current 40 the difference
                        // is 15.
                        drawDeltaBadge(graphics, new StringBuilder(String.valueOf(aword0[l] >= aword1[l] ? "+" : "-")).append(String.valueOf(Game.player.range[6] + ((aword0[l] + ((aword0[l] * Halo.haloLevels[0]) / 100)) - aword1[l]))).toString(), 46);
                        break;

                    case 5: // '\005'
                        drawDeltaBadge(graphics, new StringBuilder(String.valueOf(word1 >= aword1[l] ? "+" : "-")).append(String.valueOf(Game.player.range[7] + (word1 - aword1[l]))).toString(), 47);
                        break;

                    case 6: // '\006'
                        drawDeltaBadge(graphics, new StringBuilder(String.valueOf(aword0[l] >= aword1[l] ? "+" : "-")).append(String.valueOf(Game.player.range[8] + (aword0[l] - aword1[l]))).toString(), 48);
                        break;
                    }
                }

        }
        // The i-th entry of GameMenu.statIndices is drawn at cell 44+i of animation 1 in style 2,
        // the same cells the badges are offset from.
        for(int i1 = 0; i1 < GameMenu.statIndices.length; i1++)
        {
            drawDigitsAt(graphics, new StringBuilder(String.valueOf(Game.player.range[GameMenu.statIndices[i1]])).toString(), 1, i1 + 44, 2);
        }

    }

    /**
     * Hit test against frame j of animation i: the point (k, l) is checked against the frame's
     * left, top, right (left+width) and bottom (top+height) edges after the origin shift.
     */
    public static boolean isPointInCell(int i, int j, int k, int l)
    {
        short rect[] = AnimationRenderer.getFrameRect(i, j);
        int i1 = rect[0] - AnimationRenderer.originX;
        int j1 = rect[1] - AnimationRenderer.originY;
        int k1 = (rect[2] + rect[0]) - AnimationRenderer.originX;
        short word0 = rect[3];
        return GameUtils.isInsideBounds(k, l, i1, j1, k1, (rect[1] + word0) - AnimationRenderer.originY);
    }

    /**
     * The point (i1, j1) is first made relative to the top-left corner of frame l of animation k,
     * with no origin shift, and then tested against frame j of animation i as in isPointInCell.
     */
    public static boolean isPointInCellOffset(int i, int j, int k, int l, int i1, int j1)
    {
        short rect[] = AnimationRenderer.getFrameRect(i, j);
        short aword0[] = AnimationRenderer.getFrameRect(k, l);
        int k1 = i1 - aword0[0];
        int l1 = j1 - aword0[1];
        int i2 = rect[0] - AnimationRenderer.originX;
        int j2 = rect[1] - AnimationRenderer.originY;
        int k2 = (rect[2] + rect[0]) - AnimationRenderer.originX;
        short word0 = rect[3];
        return GameUtils.isInsideBounds(k1, l1, i2, j2, k2, (rect[1] + word0) - AnimationRenderer.originY);
    }

    /**
     * k is an icon frame index and -1 draws nothing; the icon is placed at the centre of frame j
     * of animation i, using integer halves of its width and height.
     */
    public static void drawIconInCell(Graphics graphics, int i, int j, int k)
    {
        if(k != -1)
        {
            rectBuffer = AnimationRenderer.getFrameRect(i, j);
            int l = (rectBuffer[0] + rectBuffer[2] / 2) - AnimationRenderer.originX;
            int i1 = (rectBuffer[1] + rectBuffer[3] / 2) - AnimationRenderer.originY;
            iconAnimation.draw(graphics, k, 0, l, i1, false);
        }
    }

    public static void drawStackCount(Graphics graphics, String s, int i)
    {
        // Counts sit 34 pixels right of and 35 below the top-left corner of frame i of animation
        // 7, in the small style 0 digits.
        rectBuffer = AnimationRenderer.getFrameRect(7, i);
        drawDigitString(graphics, s, (rectBuffer[0] - AnimationRenderer.originX) + 34, (rectBuffer[1] - AnimationRenderer.originY) + 35, 0);
    }

    public static void drawDigitsAt(Graphics graphics, String s, int i, int j, int k)
    {
        rectBuffer = AnimationRenderer.getFrameRect(i, j);
        // The text is nudged 1 pixel left and 4 down from the cell's top-left corner.
        drawDigitString(graphics, s, (rectBuffer[0] - 1) - AnimationRenderer.originX, (rectBuffer[1] + 4) - AnimationRenderer.originY, k);
    }

    public static void fillTranslucentBar(Graphics graphics, int i, int j, int k)
    {
        // Fills a rectangle from x=i to i+j and from y=98 to 98+k in ARGB 0x99000000, black at
        // alpha 0x99 out of 0xFF, so what is behind shows through.
        DirectUtils.getDirectGraphics(graphics).fillPolygon(new int[] {
            i, i + j, i + j, i
        }, 0, new int[] {
            98, 98, 98 + k, 98 + k
        }, 0, 4, 0x99000000);
    }

    /**
     * s must start with its sign character; '-' picks the red sheet and any other first character
     * the green one. Both sheets are loaded once on first use.
     */
    private static void drawDeltaBadge(Graphics graphics, String s, int i)
    {
        if(redDigits == null)
        {
            redDigits = GameUtils.loadImage("UI_shuzired");
        }
        if(greenDigits == null)
        {
            greenDigits = GameUtils.loadImage("UI_shuzigreen");
        }
        rectBuffer = AnimationRenderer.getFrameRect(1, i);
        // The badge sits 30 pixels right of and 4 below the top-left corner of cell i in animation
        // 1, to the right of the stat value drawn there.
        int j = ((rectBuffer[0] + 3) - AnimationRenderer.originX) + 27;
        int k = (rectBuffer[1] + 4) - AnimationRenderer.originY;
        if(s.charAt(0) == '-')
        {
            // The sign glyph comes from the eleventh 7-pixel cell, at x=70, in both sheets; only
            // the colour tells a loss from a gain.
            graphics.drawRegion(redDigits, 70, 0, 7, 7, 0, j, k, 20);
        } else
        {
            graphics.drawRegion(greenDigits, 70, 0, 7, 7, 0, j, k, 20);
        }
        // Starts after the sign; each character c is read from x=(c-48)*7 and placed 7 pixels
        // further right than the one before.
        for(int l = 1; l < s.length(); l++)
            graphics.drawRegion(s.charAt(0) == '-' ? redDigits : greenDigits, (s.charAt(l) - 48) * 7, 0, 7, 7, 0, j + l * 7, k, 20);
    }

    /**
     * Runs once when the class is first used, and gives the box fields the same starting values
     * that hideMessage restores.
     */
    static 
    {
        iconAnimation = Game.animations[Game.effectAnimIndex];
        rectBuffer = new short[4];
        iconImages = new Image[4];
        pageIndex = 0;
        slideOffset = 20;
        boxHeight = 20;
        statValues = new short[48];
        slotX = new int[4];
        slotY = new int[4];
        cursorX = 0;
        cursorY = 0;
        anchorX = 0;
        anchorY = 0;
        panelWidth = 0;
        panelHeight = 0;
        paddingLeft = 0;
        paddingTop = 0;
        cellWidth = 10;
        cellHeight = 10;
        autoHide = true;
        lastIndex = 0;
        pendingText = "";
    }
}
