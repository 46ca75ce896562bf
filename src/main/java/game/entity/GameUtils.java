/*
 * Static helpers for a MIDP game: fixed-point trigonometry, rectangle tests on short arrays,
 * random rolls, length-prefixed array I/O, image and asset loading, and text drawing. Angles run
 * 0..256 with 64 per quarter turn, and table values use 4096 for 1.0. computeAngle returns the
 * angle that cosScaled and sinScaled map back to the same direction. Most rectangle helpers take
 * {x1, y1, x2, y2} corner arrays. The marquee offset and text used by drawScrollingLabel, and the
 * Random behind every roll, are shared by all callers.
 */
package game.entity;

import com.nokia.mid.ui.DirectUtils;

import app.assets.AssetLoader;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtils {
	/**
	 * Pixels the drawScrollingLabel marquee has moved; reset to 0 whenever a different text
	 * arrives.
	 */
	private static int scrollOffset;
	/**
	 * Set to "" by the static block at the end, so the equals check in drawScrollingLabel never
	 * sees null.
	 */
	private static String lastScrollText;

	/**
	 * Picks one clock field from a duration. Unit 0 gives seconds within the minute, 1 gives
	 * minutes within the hour, 2 gives whole hours, and any other unit gives 0. For 3725000 ms
	 * (3725 s) these are 5, 2 and 1.
	 */
	public static int extractTimeComponent(byte unit, long millis) {
		long totalSeconds = millis / 1000L;
		switch (unit) {
			case 0:
				return (int) (totalSeconds % 60);
			case 1:
				return (int) (totalSeconds % 3600 / 60);
			case 2:
				return (int) (totalSeconds / 3600);
		}
		return 0;
	}
	
    private static final byte[][] patternTable = {
            { 0x01, 0x03, 0x02, 0x04 },
            { 0x04, (byte)0, 0x03, 0x02 },
            { 0x03, 0x04, 0x01, (byte)0 },
            { (byte)0, 0x02, 0x04, 0x01 },
            { 0x02, 0x01, (byte)0, 0x03 }
    };
    public static final String[] elementNames = {"(金)", "(木)", "(水)", "(火)", "(土)"};

    // Angle on a 256-step circle, derived from the tangent table.
    public static final int computeAngle(int dx, int dy) {
        // A zero vector has no direction; returning 0 also avoids dividing by zero below.
        if (dx == 0 && dy == 0) {
            return 0;
        }
        int absX = (dx < 0 ? -dx : dx);
        int absY = (dy < 0 ? -dy : dy);
        // The smaller magnitude shifted left 12 bits, divided by the larger, is a tangent in
        // 1/4096 units from 0 to 4096, so the table covers only the first eighth turn (indices
        // 0..32). Steeper vectors use the swapped ratio reflected as 64 minus the index. Example:
        // (10, 10) gives 4096 and index 32.
        int base = (absX >= absY) ? (findTableIndex((absY << 12) / absX)) : (64 - findTableIndex((absX << 12) / absY));
        // Quadrant folding: dx>=0 with dy<0 becomes 256-base, dx<0 with dy>=0 becomes 128-base,
        // and both negative becomes 128+base. So (0,5) gives 64, (-5,0) gives 128 and (0,-5) gives
        // 192.
        if (dx >= 0) {
            if (dy < 0) base = 256 - base;
            return base;
        }
        if (dy >= 0) {
            base = 128 - base;
        } else {
            base += 128;
        }
        return base;
    }

    // Binary search for the tangent table entry closest to target.
    private static final int findTableIndex(int target) {
        // left holds the last probed entry not above target and right the last one above it; they
        // start at the table ends.
        int left = 0;
        int pos = 16;
        int right = 32;
        int step = 16;
        // Five probes: 16, then ±8, ±4, ±2, ±1. Entry 32 is never probed, so right stays 32 for
        // targets beyond entry 31.
        while (step > 0) {
            step >>= 1;
            if (tanTable[pos] > target) {
                right = pos;
                pos -= step;
                continue;
            }
            left = pos;
            pos += step;
        }
        // Returns the nearer neighbour, left on a tie. For target 4096 the neighbours are 31
        // (3899) and 32 (4095), so the result is 32.
        return (tanTable[right] - target >= target - tanTable[left]) ? left : right;
    }

    /**
     * area[1..4] hold x, y, width and height, and area[0] is not read. Each char counts as
     * Layout.charWidth. A line ends at '&' (which is dropped), on width overflow, or at the last
     * char. Returns the y just below the last line, or 0 for empty text; yOffset moves the drawing
     * but not that result.
     */
    public static final int drawWrappedText(Graphics g, String text, int yOffset, short[] area, int anchor, int color) {
        g.setClip(area[1], area[2], area[3], area[4]);
        String line = null;
        int left = 0;
        short x = area[1];
        short y = area[2];
        int maxW = area[3];
        int h = 0;
        int lineStart = 0;
        for (int i = 0; i < text.length(); ++i) {
            left += Layout.charWidth;
            if (text.charAt(i) == '&') {
                line = text.substring(lineStart, i);
                lineStart = i + 1;
                left = 0;
            }
            else if (left > maxW) {
                // The overflowing char is pushed back: i drops by one, and the loop's ++i revisits
                // it as the first char of the next line.
                line = text.substring(lineStart, --i + 1);
                lineStart = i + 1;
                left = 0;
            }
            else if (i == text.length() - 1) {
                line = text.substring(lineStart, i + 1);
                left = 0;
            }
            if (line != null) {
                // Each line is anchored in a box the area's width wide and lineHeight+2 tall, and
                // the next line starts that far lower.
                short[] anchored = TextRenderer.anchorRect(new short[]{x, y, area[3], (short) (Layout.lineHeight + 2)}, anchor);
                TextRenderer2.drawText(g, line, anchored[0], anchored[1] + yOffset, anchor, color);
                y += Layout.lineHeight + 2;
                h = y;
                line = null;
            }
        }
        // The clip goes back to a fixed 640x384 screen, not to the caller's earlier clip.
        g.setClip(0, 0, 640, 384);
        return h;
    }

    // Reads a big-endian value of the given byte size; sizes 1 and 2 are sign-extended.
    public static final int readPackedInt(byte[] data, int offset, int size) {
        int result = 0;
        for (int i = size - 1; i >= 0; --i) {
            int shift = (size - i - 1) * 8;
            // The mask strips the sign extension Java gives each byte, and the last byte lands
            // lowest. With {0xFF, 0xFE} and size 2, this gives 0xFE | 0xFF00 = 0xFFFE, which the
            // short cast turns into -2. Size 3 stays unsigned.
            result |= 0xFF << shift & data[offset + i] << shift;
        }
        switch (size) {
            case 1:
                result = (byte)result;
                break;
            case 2:
                result = (short)result;
        }
        return result;
    }

    /**
     * Loads /bin/<name>.png. Any exception, including a missing resource, yields null.
     */
    public static final Image loadImage(String assetName) {
        Image img = null;
        try { img = Image.createImage("/bin/" + assetName + ".png"); } catch (Exception ex) { }
        return img;
    }

    /**
     * A non-null existing image is returned as-is, so a cached field passed back in is loaded only
     * once.
     */
    public static final Image loadImageIfMissing(String assetName, Image existing) {
        Image img = existing;
        if (img == null) {
            try { img = Image.createImage("/bin/" + assetName + ".png"); } catch (Exception ex) { }
        }
        return img;
    }

    public static final void fillRect(Graphics g, int x, int y, int w, int h, int color) {
        // DirectGraphics.fillPolygon takes an ARGB color, so the top byte is alpha and a zero top
        // byte draws nothing visible.
        DirectUtils.getDirectGraphics(g).fillPolygon(
                new int[]{x, x + w, x + w, x}, 0,
                new int[]{y, y, y + h, y + h}, 0, 4, color);
    }

    /**
     * Each call draws the text shifted left by scrollOffset, in a clip 3 px narrower than maxW,
     * and then advances it 3 px. Once the offset passes the Layout.font width of the text, it
     * restarts at -maxW, so the text enters from the right edge.
     */
    public static final void drawScrollingLabel(Graphics g, String text, int x, int y, int maxW, int h) {
        if (text == null || text == "") return;
        if (!lastScrollText.equals(text)) {
            scrollOffset = 0;
            lastScrollText = text;
        }
        g.setClip(x, y, maxW - 3, h);
        TextRenderer2.drawText(g, text, x - scrollOffset, y, 20, g.getColor());
        scrollOffset += 3;
        if (scrollOffset > Layout.font.stringWidth(text)) {
            scrollOffset = -maxW;
        }
        g.setClip(0, 0, 640, 384);
    }

    /**
     * An x of -1 centers the text on a 640-wide screen.
     */
    public static void drawTextWithOutline(Graphics g, String text, int x, int y, int anchor, int textColor, int outlineColor) {
        if (x == -1) {
            x = (640 - Layout.font.stringWidth(text)) / 2;
        }
        // A negative outlineColor skips the outline. Otherwise four one-pixel-shifted copies are
        // drawn first, so the main text lands on top.
        if (outlineColor >= 0) {
            TextRenderer2.drawText(g, text, x + 1, y, anchor, outlineColor);
            TextRenderer2.drawText(g, text, x - 1, y, anchor, outlineColor);
            TextRenderer2.drawText(g, text, x, y + 1, anchor, outlineColor);
            TextRenderer2.drawText(g, text, x, y - 1, anchor, outlineColor);
        }
        TextRenderer2.drawText(g, text, x, y, anchor, textColor);
    }

    /**
     * Writes a short count followed by each int, the layout readIntArray reads. writeShort keeps
     * only the low 16 bits, so a count above 32767 reads back negative.
     */
    public static final void writeIntArray(int[] arr, DataOutputStream dos) throws Exception {
        int len = arr.length;
        dos.writeShort(len);
        for (int i = 0; i < len; ++i) {
            dos.writeInt(arr[i]);
        }
    }

    /**
     * Moves both corners in place; a null rect is ignored, and the sums are narrowed to short.
     */
    public static void offsetRect(short[] rect, int dx, int dy) {
        if (rect != null) {
            rect[0] += dx;
            rect[1] += dy;
            rect[2] += dx;
            rect[3] += dy;
        }
    }

    public static final void writeShortArray(short[] arr, DataOutputStream dos) throws Exception {
        int len = arr.length;
        dos.writeShort(len);
        for (int i = 0; i < len; ++i) {
            dos.writeShort(arr[i]);
        }
    }

    public static final boolean rollPercent(int percent) {
        return rollChance(percent, 100);
    }

    /**
     * A threshold of 0 or less never succeeds, and one of range or more always does. Otherwise a
     * draw taken modulo range succeeds when it is at most threshold. So rollPercent(30) passes on
     * the values 0..30, which is 31 of 100.
     */
    public static final boolean rollChance(int threshold, int range) {
        boolean success = false;
        if (threshold > 0) {
            if (threshold >= range) {
                success = true;
            }
            else if (Math.abs(random.nextInt()) % range <= threshold) {
                success = true;
            }
        }
        return success;
    }

    /**
     * Corners may come in either order on each axis, and both edges count as inside.
     */
    public static final boolean isInsideBounds(int px, int py, int bx1, int by1, int bx2, int by2) {
        boolean inX;
        if (bx1 > bx2) {
            inX = (px <= bx1 && px >= bx2);
        }
        else {
            inX = (px >= bx1 && px <= bx2);
        }
        if (!inX) return false;
        if (by1 > by2) {
            return py <= by1 && py >= by2;
        }
        return py >= by1 && py <= by2;
    }

    /**
     * Half-open test: the left and top edges are inside, the right and bottom are not. For
     * {10,10,20,20}, (10,10) is inside but (20,15) is not. A zero or negative width or height
     * gives false.
     */
    public static final boolean isPointInRect(int x, int y, short[] rect) {
        boolean inside = false;
        int w = rect[2] - rect[0];
        int h = rect[3] - rect[1];
        int bX = rect[0];
        int bY = rect[1];
        if ((w | h) < 0) return false;
        if (x < bX || y < bY) return false;
        if (((w += bX) < bX || w > x) && ((h += bY) < bY || h > y)) inside = true;
        return inside;
    }

    /**
     * A rect is empty only when both corners coincide, so zero width with a nonzero height is not
     * empty.
     */
    public static final boolean isEmptyRect(short[] rect) {
        return rect[0] == rect[2] && rect[1] == rect[3];
    }

    /**
     * Uses closed intervals, so rects touching only at an edge or corner intersect; null never
     * does.
     */
    public static final boolean rectsIntersect(short[] r1, short[] r2) {
        if (r1 == null || r2 == null) return false;
        return r1[0] <= r2[2] && r2[0] <= r1[2] && r1[1] <= r2[3] && r2[1] <= r1[3];
    }

    /**
     * Cuts text into maxWidth/charWidth-char pieces, with the last piece taking the remainder: 25
     * chars at 10 per line give 0-10, 10-20 and 20-25. Empty text gives an empty array. A maxWidth
     * below Layout.charWidth makes the divisor 0, and the modulo throws ArithmeticException.
     */
    public static String[] splitText(String text, int maxWidth) {
        int charsPerLine = maxWidth / Layout.charWidth;
        int numLines = (text.length() % charsPerLine == 0)
                ? (text.length() / charsPerLine)
                : (text.length() / charsPerLine + 1);
        int numLines2 = numLines;
        String[] lines = new String[numLines];
        for (int i = 0; i < numLines2; ++i) {
            lines[i] = text.substring(i * charsPerLine, i + 1 < numLines2
                    ? (i + 1) * charsPerLine
                    : text.length());
        }
        return lines;
    }

    public static final short[] readShortArray(DataInputStream dis) throws Exception {
        short len = dis.readShort();
        short[] arr = new short[len];
        for (int i = 0; i < len; ++i) {
            arr[i] = dis.readShort();
        }
        return arr;
    }

    /**
     * A bound of 0 returns 0 instead of dividing by zero.
     */
    public static final int randomBelow(int bound) {
        if (bound == 0) return 0;
        return Math.abs(random.nextInt()) % bound;
    }

    public static final int[] readIntArray(DataInputStream dis) throws Exception {
        short len = dis.readShort();
        int[] arr = new int[len];
        for (int i = 0; i < len; ++i) {
            arr[i] = dis.readInt();
        }
        return arr;
    }

    public static InputStream openResource(String assetName) {
        return AssetLoader.openAsset(assetName);
    }

    /**
     * Newton iteration starting from x, stopping once the estimate stops shrinking, which gives
     * the floor square root. For x = 10 it runs 10, 5, 3, then 3 again and returns 3. Zero and
     * negative inputs return 0.
     */
    public static final int integerSqrt(int x) {
        if (x > 0) {
            int result = x;
            while (true) {
                // Parsed as (result + x/result) >> 1, because + binds tighter than >>.
                int next = result + x / result >> 1;
                if (next >= result || next <= 0) {
                    return result;
                }
                result = next;
            }
        }
        return 0;
    }

    /**
     * Angle 0 with radius 100 gives 100. Angles 65..191 flip the sign, and then the angle is
     * folded into 0..64. Example: angle 96 folds to 32, and 2896*100>>12 = 70 is negated to -70.
     * Angles below 0 or above 256 index outside the table.
     */
    public static final int cosScaled(int radius, int angle) {
        int sign = 0x0;
        if (angle > 64 && angle < 192) {
            sign |= 1;
        }
        if (angle >= 128) {
            angle = 256 - angle;
        }
        if (angle > 64) {
            angle = 128 - angle;
        }
        int result = cosTable[angle] * radius >> 12;
        return (sign & 1) != 0x0 ? -result : result;
    }

    /**
     * True when r2 lies wholly within r1, with edges allowed to coincide: {0,0,10,10} contains
     * {2,2,10,10}. A negative size, or an r2 with zero width or height, gives false.
     */
    public static final boolean containsRect(short[] r1, short[] r2) {
        boolean overlap = false;
        int aX = r1[0];
        int aY = r1[1];
        int aW = r1[2] - r1[0];
        int aH = r1[3] - r1[1];
        int bX = r2[0];
        int bY = r2[1];
        int bW = r2[2] - r2[0];
        int bH = r2[3] - r2[1];
        if ((aW | aH | bW | bH) < 0) return false;
        if (bX < aX || bY < aY) return false;
        aW += aX;
        bW += bX;
        if (bW <= bX ? aW < aX && bW <= aW : aW < aX || bW <= aW) {
            aH += aY;
            bH += bY;
            if (bH <= bY ? aH < aY && bH <= aH : aH < aY || bH <= aH) {
                overlap = true;
            }
        }
        return overlap;
    }

    public static final DataInputStream openDataStream(String assetName) throws Exception {
        return new DataInputStream(AssetLoader.openAsset(assetName));
    }

    /**
     * Overwrites r1 with its intersection with r2, leaving r2 unchanged: {0,0,10,10} with
     * {5,5,20,20} becomes {5,5,10,10}. Disjoint inputs leave x2 below x1 ({0,0,4,4} with
     * {10,10,20,20} becomes {10,10,4,4}), which isPointInRect and containsRect treat as negative
     * size.
     */
    public static final void intersectRect(short[] r1, short[] r2) {
        int minX1 = r1[0];
        int minY1 = r1[1];
        int minX2 = r2[0];
        int minY2 = r2[1];
        long maxX1 = minX1 + (r1[2] - r1[0]);
        long maxY1 = minY1 + (r1[3] - r1[1]);
        long maxX2 = minX2 + (r2[2] - r2[0]);
        long maxY2 = minY2 + (r2[3] - r2[1]);
        if (minX1 < minX2) minX1 = minX2;
        if (minY1 < minY2) minY1 = minY2;
        long interW = (maxX1 <= maxX2 ? maxX1 : maxX2) - minX1;
        long interH = (maxY1 <= maxY2 ? maxY1 : maxY2) - minY1;
        if (interW < -2147483648L) interW = -2147483648L;
        if (interH < -2147483648L) interH = -2147483648L;
        r1[0] = (short) minX1;
        r1[1] = (short) minY1;
        r1[2] = (short) (r1[0] + interW);
        r1[3] = (short) (r1[1] + interH);
    }

    /**
     * Angles of 128 and above give a negative result, so angle 192 returns -radius, matching
     * computeAngle's 192 for a vector along negative y.
     */
    public static final int sinScaled(int radius, int angle) {
        int sign = 0x0;
        if (angle >= 128) {
            sign |= 1;
            angle = 256 - angle;
        }
        if (angle > 64) {
            angle = 128 - angle;
        }
        int result = sinTable[angle] * radius >> 12;
        return (sign & 1) != 0x0 ? -result : result;
    }

    /**
     * Both ends are inclusive: min 3 and max 5 take the draw modulo 3 and add 3.
     */
    public static int randomRange(int min, int max) {
        return Math.abs(random.nextInt()) % (max - min + 1) + min;
    }

    /**
     * The exponent comes first: powInt(3, 2) is 8. An exponent of 0 or less returns 1, and
     * overflow wraps.
     */
    static int powInt(int exp, int base) {
        int result = 1;
        for (int i = 0; i < exp; ++i) {
            result *= base;
        }
        return result;
    }

    /**
     * tanTable spans an eighth turn in 32 steps and the sin and cos tables a quarter turn in 64,
     * all in 1/4096 units; cosTable is sinTable reversed.
     */
    private static final short[] tanTable = new short[33];
    private static final short[] sinTable = new short[65];
    private static final short[] cosTable;

    static {
        tanTable[0] = 0;
        tanTable[1] = 100; tanTable[2] = 201; tanTable[3] = 302; tanTable[4] = 403; tanTable[5] = 505; tanTable[6] = 607; tanTable[7] = 710; tanTable[8] = 814; tanTable[9] = 919; tanTable[10] = 1025;
        tanTable[11] = 1133; tanTable[12] = 1242; tanTable[13] = 1353; tanTable[14] = 1465; tanTable[15] = 1580; tanTable[16] = 1696; tanTable[17] = 1815; tanTable[18] = 1937; tanTable[19] = 2061; tanTable[20] = 2189;
        tanTable[21] = 2320; tanTable[22] = 2455; tanTable[23] = 2593; tanTable[24] = 2736; tanTable[25] = 2884; tanTable[26] = 3037; tanTable[27] = 3196; tanTable[28] = 3361; tanTable[29] = 3533; tanTable[30] = 3712;
        tanTable[31] = 3899; tanTable[32] = 4095;
        sinTable[0] = 0;
        sinTable[1] = 100; sinTable[2] = 200; sinTable[3] = 301; sinTable[4] = 401; sinTable[5] = 501; sinTable[6] = 601; sinTable[7] = 700; sinTable[8] = 799; sinTable[9] = 897; sinTable[10] = 995; sinTable[11] = 1092; sinTable[12] = 1189; sinTable[13] = 1284; sinTable[14] = 1379; sinTable[15] = 1474;
        sinTable[16] = 1567; sinTable[17] = 1659; sinTable[18] = 1751; sinTable[19] = 1841; sinTable[20] = 1930; sinTable[21] = 2018; sinTable[22] = 2105; sinTable[23] = 2191; sinTable[24] = 2275; sinTable[25] = 2358; sinTable[26] = 2439; sinTable[27] = 2519; sinTable[28] = 2598; sinTable[29] = 2675; sinTable[30] = 2750; sinTable[31] = 2824;
        sinTable[32] = 2896; sinTable[33] = 2966; sinTable[34] = 3034; sinTable[35] = 3101; sinTable[36] = 3166; sinTable[37] = 3229; sinTable[38] = 3289; sinTable[39] = 3348; sinTable[40] = 3405; sinTable[41] = 3460;
        sinTable[42] = 3513; sinTable[43] = 3563; sinTable[44] = 3612; sinTable[45] = 3658; sinTable[46] = 3702; sinTable[47] = 3744; sinTable[48] = 3784; sinTable[49] = 3821; sinTable[50] = 3856; sinTable[51] = 3889;
        sinTable[52] = 3919; sinTable[53] = 3947; sinTable[54] = 3973; sinTable[55] = 3996; sinTable[56] = 4017; sinTable[57] = 4035; sinTable[58] = 4051; sinTable[59] = 4065; sinTable[60] = 4076; sinTable[61] = 4084;
        sinTable[62] = 4091; sinTable[63] = 4094; sinTable[64] = 4096;
        cosTable = new short[65];
        cosTable[0] = 4096;
        cosTable[1] = 4094; cosTable[2] = 4091; cosTable[3] = 4084; cosTable[4] = 4076; cosTable[5] = 4065; cosTable[6] = 4051; cosTable[7] = 4035; cosTable[8] = 4017; cosTable[9] = 3996; cosTable[10] = 3973; cosTable[11] = 3947; cosTable[12] = 3919; cosTable[13] = 3889; cosTable[14] = 3856; cosTable[15] = 3821;
        cosTable[16] = 3784; cosTable[17] = 3744; cosTable[18] = 3702; cosTable[19] = 3658; cosTable[20] = 3612; cosTable[21] = 3563; cosTable[22] = 3513; cosTable[23] = 3460; cosTable[24] = 3405; cosTable[25] = 3348; cosTable[26] = 3289; cosTable[27] = 3229; cosTable[28] = 3166; cosTable[29] = 3101; cosTable[30] = 3034; cosTable[31] = 2966;
        cosTable[32] = 2896; cosTable[33] = 2824; cosTable[34] = 2750; cosTable[35] = 2675; cosTable[36] = 2598; cosTable[37] = 2519; cosTable[38] = 2439; cosTable[39] = 2358; cosTable[40] = 2275; cosTable[41] = 2191;
        cosTable[42] = 2105; cosTable[43] = 2018; cosTable[44] = 1930; cosTable[45] = 1841; cosTable[46] = 1751; cosTable[47] = 1659; cosTable[48] = 1567; cosTable[49] = 1474; cosTable[50] = 1379; cosTable[51] = 1284;
        cosTable[52] = 1189; cosTable[53] = 1092; cosTable[54] = 995; cosTable[55] = 897; cosTable[56] = 799; cosTable[57] = 700; cosTable[58] = 601; cosTable[59] = 501; cosTable[60] = 401; cosTable[61] = 301;
        cosTable[62] = 200; cosTable[63] = 100; cosTable[64] = 0; }

    public static Image backgroundImage = null;
    static int screenWidth = 320;
    static int screenHeight = 192;
    /**
     * One generator shared by rollChance, randomBelow and randomRange.
     */
    public static final Random random = new Random();

    static {
        lastScrollText = "";
    }
}
