/*
 * Draws UI animations and text at rectangles taken from a binary layout table. The constructor or
 * init() reads the table once into frameData and frameIndices and loads the UI animation set into
 * two AnimationPlayer instances. Every draw method looks up a record by group m and entry n and
 * moves its rectangle into screen space by subtracting originX and originY. It then either drives
 * one of the players or draws text through TextRenderer2 or TextRenderer. All state is static, so
 * every caller shares the current frame, text offsets, scroll position and cached highlight
 * playback.
 */
package game.entity;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class AnimationRenderer {
    /**
     * Fixed 300 slots that Animation.load fills. loadResource reads the layout table only while
     * this is still null, so the table is read at most once.
     */
    public static Animation[] uiAnimations;
    public static AnimationPlayer renderer;
    private static AnimationPlayer highlightPlayer;
    public static short animId;
    public static SpriteSheet[] imageSets;
    public static Animation helper;
    /**
     * Subtracted from every layout rectangle to get screen coordinates. The constructor sets them
     * to -200 and -32, which moves everything 200 px right and 32 px down.
     */
    public static int originX;
    public static int originY;
    public static short currentFrame;
    private static String[] names;
    /**
     * Layout records indexed [group][entry][field], each with 18 shorts. Field 2 is a visibility
     * flag, 3 the animation index, 9 to 12 the rectangle x, y, width and height, 14 the text mode
     * and 16 the highlight animation.
     */
    public static short[][][] frameData;
    public static short[][] frameIndices;
    /**
     * Maps a highlight animation number, written as a decimal string, to its saved playback
     * position "frame|tick".
     */
    public static Hashtable valueCache;
    static long lastTickTime = 1500L;

    /**
     * Loads the table and the animations, then resets the highlight cache and the origin; init()
     * does only the first two steps.
     */
    public AnimationRenderer() {
        loadResource(ResourcePaths.uiFormPath);
        initRenderers();
        valueCache = new Hashtable();
        originX = -200;
        originY = -32;
    }

    public static void init() {
        loadResource(ResourcePaths.uiFormPath);
        initRenderers();
    }

    /**
     * Reads a count, then for each entry a count-prefixed list of shorts into frameIndices,
     * followed by a UTF string into names.
     */
    private static void readNames(DataInputStream in) throws IOException {
        short count = in.readShort();
        names = new String[count];
        frameIndices = new short[count][];
        for (int i = 0; i < count; i++) {
            short valueCount = in.readShort();
            frameIndices[i] = new short[valueCount];
            for (int j = 0; j < valueCount; j++) {
                frameIndices[i][j] = in.readShort();
            }
            String value = in.readUTF();
            names[i] = value;
        }
    }

    /**
     * The name table and the frame table are read in this order because they lie back to back in
     * one stream. Any failure is only printed, and whatever was read before it stays in place.
     */
    private static void loadResource(String path) {
        if (uiAnimations == null) {
            uiAnimations = new Animation[300];
            imageSets = new SpriteSheet[300];
            try {
                DataInputStream in = new DataInputStream(GameUtils.openResource(path));
                readNames(in);
                readFrameData(in);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void readFrameData(DataInputStream in) throws IOException {
        short frameCount = in.readShort();
        frameData = new short[frameCount][][];
        for (int i = 0; i < frameCount; i++) {
            short elementCount = in.readShort();
            frameData[i] = new short[elementCount][];
            for (int j = 0; j < elementCount; j++) {
                frameData[i][j] = new short[18];
                for (int k = 0; k < 18; k++) {
                    frameData[i][j][k] = in.readShort();
                }
            }
        }
    }

    private static void initRenderers() {
        // Animation.load fills uiAnimations and imageSets, and both players start on the first
        // animation.
        if (uiAnimations[0] == null) {
            helper = new Animation();
            Animation.load(ResourcePaths.uiResPath, new int[1], uiAnimations, imageSets);
            renderer = new AnimationPlayer(uiAnimations[0]);
            highlightPlayer = new AnimationPlayer(uiAnimations[0]);
        }
    }

    private static void drawRenderer(Graphics g) {
        renderer.update();
        renderer.paint(g);
    }

    private static short getFrameFlag(int index, int frameParam) {
        return frameData[index][frameParam][2];
    }

    private static short getFrameIndex(int index, int frameParam) {
        return frameData[index][frameParam][3];
    }

    /**
     * Returns without drawing for n == -1 or a record whose flag field is negative. Example:
     * rectangle {100, 50, 40, 20} with origin (-200, -32) centres the player at x = 100 + 20 + 200
     * = 320 and y = 50 + 10 + 32 = 92.
     */
    public static void drawAnimation(Graphics g, int m, int n) {
        if (n == -1) {
            System.out.println("ui数据已经被逻辑删除");
            return;
        }
        if (getFrameFlag(m, n) < 0) {
            return;
        }
        currentFrame = getFrameIndex(m, n);
        // When animId is negative the player is not moved or switched, but drawRenderer still
        // paints whatever it last held.
        if (animId < 0) {
            System.out.println("动画ID不存在");
        } else {
            short[] rect = getFrameRect(m, n);
            int cx = rect[0] + rect[2] / 2 - originX;
            int cy = rect[1] + rect[3] / 2 - originY;
            renderer.setX(cx);
            renderer.setY(cy);
            renderer.setAnimation(currentFrame);
            renderer.animationSet.images = imageSets;
        }
        drawRenderer(g);
    }

    public static void drawAnimationAt(Graphics g, int m, int n, int offX, int offY) {
        if (n == -1) {
            System.out.println("ui数据已经被逻辑删除");
            return;
        }
        if (getFrameFlag(m, n) < 0) {
            return;
        }
        currentFrame = getFrameIndex(m, n);
        if (animId < 0) {
            System.out.println("动画ID不存在");
        } else {
            short[] rect = getFrameRect(m, n);
            int cx = rect[0] + offX + rect[2] / 2 - originX;
            int cy = rect[1] + offY + rect[3] / 2 - originY;
            renderer.setX(cx);
            renderer.setY(cy);
            renderer.setAnimation(currentFrame);
            renderer.animationSet.images = imageSets;
        }
        drawRenderer(g);
    }

    /**
     * The animation and its size come from record (m, n), but the top-left corner comes from
     * record (m2, n2), so one animation can sit in another element's slot; offX shifts only x.
     */
    public static void drawAnimationWithOffset(Graphics g, int m, int n, int m2, int n2, int offX) {
        if (n == -1 || n2 == -1) {
            System.out.println("ui数据已经被逻辑删除");
            return;
        }
        if (getFrameFlag(m, n) < 0) {
            return;
        }
        currentFrame = getFrameIndex(m, n);
        if (animId < 0) {
            System.out.println("动画ID不存在");
        } else {
            short[] rect2 = getFrameRect(m2, n2);
            short[] rect1 = getFrameRect(m, n);
            int cx = rect2[0] + rect1[2] / 2 + offX;
            int cy = rect2[1] + rect1[3] / 2 + 0;
            cx -= originX;
            cy -= originY;
            renderer.setX(cx);
            renderer.setY(cy);
            renderer.setAnimation(currentFrame);
            renderer.animationSet.images = imageSets;
        }
        drawRenderer(g);
    }

    private static short getHighlightAction(int index, int frameParam) {
        return frameData[index][frameParam][16];
    }
    public static int offsetX = 0;
    public static int offsetY = 0;



    /**
     * Draws the animation in field 16 on the highlight player, and a negative value draws nothing.
     * On a switch to a different animation, the saved frame and tick are restored from valueCache.
     * After each paint and update the new position is stored back, so a returning animation
     * resumes where it stopped.
     */
    public static void drawHighlight(Graphics g, int m, int n) {
        boolean visible = true;

        if ((currentFrame = getHighlightAction(m, n)) < 0) {
            visible = false;
        }

        if (visible) {
            short[] rect = getFrameRect(m, n);
            int cx = rect[0] + rect[2] / 2 - originX;
            int cy = rect[1] + rect[3] / 2 - originY;
            highlightPlayer.setX(cx);
            highlightPlayer.setY(cy);
            String key = "" + (int) currentFrame;
            if (highlightPlayer.currentAnimation != currentFrame) {
                highlightPlayer.setAnimation(currentFrame);
                String cached;
                // restore the saved playback position "frame|tick" for this animation
                if (valueCache.get(key) != null) {
                    cached = (String) valueCache.get(key);
                    highlightPlayer.frame = Integer.parseInt(cached.substring(0, cached.indexOf("|")));
                    highlightPlayer.frameTick = Integer.parseInt(cached.substring(cached.indexOf("|") + 1, cached.length()));
                }
            }

            Animation.images = imageSets;
            highlightPlayer.paint(g);
            highlightPlayer.update();
            valueCache.put(key, "" + highlightPlayer.frame + "|" + highlightPlayer.frameTick);
            if (highlightPlayer.frame == 0) {
                cy = highlightPlayer.frameTick;
            }

        }
    }

    /**
     * Places record (m, n)'s highlight relative to the corner of record (m1, n1). Unlike
     * drawHighlight it never touches valueCache, and it updates before painting.
     */
    public static void drawHighlightIn(Graphics g, int m, int n, int m1, int n1) {
        short[] rect = getFrameRect(m1, n1);
        short dx = rect[0];
        short dy = rect[1];
        if ((currentFrame = getHighlightAction(m, n)) < 0) {
            return;
        }
        short[] frameRect = getFrameRect(m, n);
        int cx = dx + frameRect[0] + frameRect[2] / 2 - originX;
        int cy = dy + frameRect[1] + frameRect[3] / 2 - originY;
        highlightPlayer.setX(cx);
        highlightPlayer.setY(cy);
        if (highlightPlayer.currentAnimation != currentFrame) {
            highlightPlayer.setAnimation(currentFrame);
        }
        highlightPlayer.animationSet.images = imageSets;
        highlightPlayer.update();
        highlightPlayer.paint(g);
    }

    /**
     * Returns a fresh 4-element copy of fields 9 to 12, so callers can change it without altering
     * frameData.
     */
    public static short[] getFrameRect(int m, int n) {
        short[] data = new short[4];
        System.arraycopy(frameData[m][n], 9, data, 0, 4);
        return data;
    }

    public static short[] getFrameRectOffset(int m, int n) {
        short[] data = new short[4];
        System.arraycopy(frameData[m][n], 9, data, 0, 4);
        data[0] = (short) (data[0] - originX);
        data[1] = (short) (data[1] - originY);
        return data;
    }

    /**
     * Draws the text four times in color 0 at one-pixel offsets around the centre of rect, then
     * once on top in a fixed color, which gives an outline. offsetX and offsetY shift all five
     * draws.
     */
    public static void drawCenteredOutlined(Graphics g, String text, short[] rect) {
        int x = rect[0] + rect[2] / 2 - originX;
        int y = rect[1] + rect[3] / 2 - originY;
        TextRenderer2.drawText(g, text, x + 1 + offsetX, y + offsetY, 3, 0);
        TextRenderer2.drawText(g, text, x - 1 + offsetX, y + offsetY, 3, 0);
        TextRenderer2.drawText(g, text, x + offsetX, y + 1 + offsetY, 3, 0);
        TextRenderer2.drawText(g, text, x + offsetX, y - 1 + offsetY, 3, 0);
        TextRenderer2.drawText(g, text, x + offsetX, y + offsetY, 3, 62203);
    }

    /**
     * Alignment 17 anchors the text at the horizontal centre of the rectangle's top edge; any
     * other value anchors it at the top-left corner. A negative strokeColor skips the four outline
     * passes and draws only the fill.
     */
    public static void drawOutlinedText(Graphics g, String text, int m, int n, int align, int fillColor, int strokeColor) {
        int x, y;
        short[] rect = getFrameRect(m, n);
        if (align == 17) {
            x = rect[0] + rect[2] / 2 - originX;
            y = rect[1] - originY;
        } else {
            x = rect[0] - originX;
            y = rect[1] - originY;
        }
        if (strokeColor >= 0) {
            TextRenderer2.drawText(g, text, x + 1 + offsetX, y + offsetY, align, strokeColor);
            TextRenderer2.drawText(g, text, x - 1 + offsetX, y + offsetY, align, strokeColor);
            TextRenderer2.drawText(g, text, x + offsetX, y + 1 + offsetY, align, strokeColor);
            TextRenderer2.drawText(g, text, x + offsetX, y - 1 + offsetY, align, strokeColor);
            TextRenderer2.drawText(g, text, x + offsetX, y + offsetY, align, fillColor);
        } else {
            TextRenderer2.drawText(g, text, x + offsetX, y + offsetY, align, fillColor);
        }
    }

    /**
     * Always reads from group 6. As the code stands, the parameter fillColor is added to y as a
     * vertical shift, strokeColor colors the top text, and the outline is drawn in color 0.
     */
    public static void drawOutlinedLabel(Graphics g, String text, int m, int strokeColor, int fillColor) {
        short[] rect = getFrameRect(6, m);
        int x = rect[0] + rect[2] / 2 - originX;
        int y = rect[1] - originY;
        TextRenderer2.drawText(g, text, x + 1 + offsetX + 0, y + offsetY + fillColor, 17, 0);
        TextRenderer2.drawText(g, text, x - 1 + offsetX + 0, y + offsetY + fillColor, 17, 0);
        TextRenderer2.drawText(g, text, x + offsetX + 0, y + 1 + offsetY + fillColor, 17, 0);
        TextRenderer2.drawText(g, text, x + offsetX + 0, y - 1 + offsetY + fillColor, 17, 0);
        TextRenderer2.drawText(g, text, x + offsetX + 0, y + offsetY + fillColor, 17, strokeColor);
    }
    public static int scrollOffset = 0;
    public static int scrollY = 0;
    public static int scrollTick = 1500;
    public static long lastScrollTime;
    public static String lastScrollText = "";

    /**
     * Field 14 picks the mode. 0 hands the rectangle to TextRenderer.drawScrollingText, 1 draws
     * wrapped lines with vertical scrolling, and any other value draws outlined text.
     */
    public static final void drawTextByMode(Graphics g, String text, int m, int n, int align, int color, int strokeColor) {
        short[] frameRect = getFrameRect(m, n);
        switch (frameData[m][n][14]) {
            case 0:
                TextRenderer.drawScrollingText(g, text, new HitBox(frameRect[0] - originX, frameRect[1] - originY, frameRect[2], frameRect[3]), color, strokeColor);
                break;
            case 1:
                // A new text restarts scrolling from the top and restarts the scrollTick delay.
                if (!lastScrollText.equals(text)) {
                    scrollOffset = 0;
                    lastScrollText = text;
                    lastScrollTime = System.currentTimeMillis();
                }
                int textHeight = TextRenderer.drawWrappedLines(g, text, scrollOffset, frameRect[0] - originX, frameRect[1] - originY, frameRect[2], frameRect[3], align, color, strokeColor);
                // Scrolling starts scrollTick ms after the text changed and runs only while the
                // text is taller than the box and scrollY is 0; each call then moves the text up
                // one pixel. Example: with box height 40 and text height 100, scrolling continues
                // until scrollOffset passes -100, then resets to 40 so the text enters again from
                // below.
                if (System.currentTimeMillis() - lastScrollTime >= scrollTick && textHeight > frameRect[3] && scrollY == 0) {
                    scrollOffset--;
                }
                if (-scrollOffset > textHeight) {
                    scrollOffset = frameRect[3];
                }
                break;
            default:
                drawOutlinedText(g, text, m, n, align, color, strokeColor);
        }
    }
}
