/*
 * Carries out MIDP drawing calls on an Android Canvas over a bitmap: colour, clip, rectangles,
 * lines, anchored images and text, and transformed image regions. The clip is a single canvas save
 * layer that setClip unwinds and replaces, and drawRegion applies its transform matrix inside its
 * own save and restore, so the clip survives it. Text uses a copy of the default font's paint, so
 * setColor recolours text without changing the shared font.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 画笔：在Android Canvas上按MIDP的规则绘制
 */
public class Graphics {

	// 锚点
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	// drawRegion的8种变换(Sprite.TRANS_*)对应的矩阵系数{a,b,d,e}：x'=a*u+b*v, y'=d*u+e*v
	private static final int[][] TRANSFORMS = {
		{1, 0, 0, 1},	// TRANS_NONE
		{1, 0, 0, -1},	// TRANS_MIRROR_ROT180
		{-1, 0, 0, 1},	// TRANS_MIRROR
		{-1, 0, 0, -1},	// TRANS_ROT180
		{0, 1, 1, 0},	// TRANS_MIRROR_ROT270
		{0, -1, 1, 0},	// TRANS_ROT90
		{0, 1, -1, 0},	// TRANS_ROT270
		{0, -1, -1, 0},	// TRANS_MIRROR_ROT90
	};

	private final Canvas canvas;
	/**
	 * The save level before any clip is set; setClip returns to this level.
	 */
	private final int saveCount;
	private final Paint paint = new Paint();
	/**
	 * Bitmap filtering is off, so images and regions are drawn without smoothing.
	 */
	private final Paint imagePaint = new Paint();
	private final Paint textPaint;
	private final Font font = Font.getDefaultFont();
	private final Matrix matrix = new Matrix();
	/**
	 * Scratch matrix values and rectangles that drawRegion reuses instead of allocating on each
	 * call.
	 */
	private final float[] values = new float[9];
	private final Rect srcRect = new Rect();
	private final RectF dstRect = new RectF();
	private int color;
	private int clipX, clipY, clipWidth, clipHeight;

	Graphics(Bitmap bitmap) {
		canvas = new Canvas(bitmap);
		saveCount = canvas.getSaveCount();
		paint.setAntiAlias(false);
		imagePaint.setFilterBitmap(false);
		textPaint = new Paint(font.paint);
		// Starts with the whole bitmap as the clip and black as the colour.
		reset(bitmap.getWidth(), bitmap.getHeight());
	}

	/**
	 * 恢复paint开始时的状态：整屏裁剪，黑色
	 */
	void reset(int width, int height) {
		setClip(0, 0, width, height);
		setColor(0);
	}

	/**
	 * 给com.nokia.mid.ui.DirectGraphics用
	 */
	public Canvas getCanvas() {
		return canvas;
	}

	public void setColor(int rgb) {
		// The alpha bits of the argument are dropped and drawing is always opaque; for example,
		// 0x80FF0000 stores 0xFF0000 and paints 0xFFFF0000.
		color = rgb & 0xFFFFFF;
		paint.setColor(0xFF000000 | color);
		textPaint.setColor(0xFF000000 | color);
	}

	public int getColor() {
		return color;
	}

	public Font getFont() {
		return font;
	}

	/**
	 * 设置裁剪区(替换原来的，不是求交)
	 */
	public void setClip(int x, int y, int width, int height) {
		// Undoing every save above the base level discards the old clip before the new one is
		// pushed.
		canvas.restoreToCount(saveCount);
		canvas.save();
		// The right and bottom edges are exclusive: setClip(10, 10, 5, 5) allows x from 10 to 14.
		canvas.clipRect(x, y, x + width, y + height);
		clipX = x;
		clipY = y;
		clipWidth = width;
		clipHeight = height;
	}

	public int getClipX() {
		return clipX;
	}

	public int getClipY() {
		return clipY;
	}

	public int getClipWidth() {
		return clipWidth;
	}

	public int getClipHeight() {
		return clipHeight;
	}

	public void fillRect(int x, int y, int width, int height) {
		// A zero or negative width or height draws nothing.
		if (width > 0 && height > 0) {
			canvas.drawRect(x, y, x + width, y + height, paint);
		}
	}

	/**
	 * 画矩形边框，覆盖(width+1)×(height+1)个像素
	 */
	public void drawRect(int x, int y, int width, int height) {
		// Example: drawRect(0, 0, 3, 2) fills rows y = 0 and y = 2 across x 0..3 and columns x = 0
		// and x = 3 down y 0..2.
		if (width >= 0 && height >= 0) {
			fillRect(x, y, width + 1, 1);
			fillRect(x, y + height, width + 1, 1);
			fillRect(x, y, 1, height + 1);
			fillRect(x + width, y, 1, height + 1);
		}
	}

	/**
	 * 画线，两端的像素都画
	 */
	public void drawLine(int x1, int y1, int x2, int y2) {
		canvas.drawLine(x1, y1, x2, y2, paint);
		// A hairline drawLine can leave out its end pixel; a point at that pixel's centre (x2 +
		// 0.5, y2 + 0.5) fills it.
		canvas.drawPoint(x2 + 0.5f, y2 + 0.5f, paint);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		// Example: with HCENTER|VCENTER, a 40×20 image at (100, 50) has its top-left corner at
		// (80, 40).
		canvas.drawBitmap(img.bitmap, alignX(x, img.getWidth(), anchor), alignY(y, img.getHeight(), anchor), imagePaint);
	}

	public void drawRegion(Image src, int xSrc, int ySrc, int width, int height, int transform, int xDest, int yDest, int anchor) {
		// Only transforms 0 to 7 exist in the table.
		if (transform < 0 || transform > 7) {
			throw new IllegalArgumentException("transform " + transform);
		}
		// The region must lie entirely inside the source image.
		if (xSrc < 0 || ySrc < 0 || width < 0 || height < 0
				|| xSrc + width > src.getWidth() || ySrc + height > src.getHeight()) {
			throw new IllegalArgumentException("区域超出图片");
		}
		// 旋转90/270度的变换交换宽高
		boolean swap = transform > 3;
		// Anchoring uses the size after the transform, so a rotated 30×10 region is aligned as if
		// it were 10×30.
		int x = alignX(xDest, swap ? height : width, anchor);
		int y = alignY(yDest, swap ? width : height, anchor);
		int[] t = TRANSFORMS[transform];
		values[Matrix.MSCALE_X] = t[0];
		values[Matrix.MSKEW_X] = t[1];
		// A negative coefficient flips an axis, so the offset adds the width or height to move the
		// region back to the anchor. Example: TRANS_ROT90 on a 30×10 region maps (u, v) to (x + 10
		// - v, y + u), filling 10×30 at (x, y).
		values[Matrix.MTRANS_X] = x + (t[0] < 0 ? width : 0) + (t[1] < 0 ? height : 0);
		values[Matrix.MSKEW_Y] = t[2];
		values[Matrix.MSCALE_Y] = t[3];
		values[Matrix.MTRANS_Y] = y + (t[2] < 0 ? width : 0) + (t[3] < 0 ? height : 0);
		values[Matrix.MPERSP_0] = 0;
		values[Matrix.MPERSP_1] = 0;
		// An identity perspective row keeps the matrix affine.
		values[Matrix.MPERSP_2] = 1;
		matrix.setValues(values);
		// The source is the region and the destination starts at the origin; the matrix moves it
		// into place.
		srcRect.set(xSrc, ySrc, xSrc + width, ySrc + height);
		dstRect.set(0, 0, width, height);
		// Save and restore keep the transform from affecting later calls, while the clip set
		// before stays in force.
		canvas.save();
		canvas.concat(matrix);
		canvas.drawBitmap(src.bitmap, srcRect, dstRect, imagePaint);
		canvas.restore();
	}

	public void drawString(String str, int x, int y, int anchor) {
		// With BASELINE, y is the baseline itself; otherwise the top edge is aligned first and the
		// ascent is added. Example: TOP with ascent 20 at y = 10 puts the baseline at 30.
		int baseline = (anchor & BASELINE) != 0 ? y : alignY(y, font.getHeight(), anchor) + font.ascent;
		canvas.drawText(str, alignX(x, font.stringWidth(str), anchor), baseline, textPaint);
	}

	// 按锚点求左上角，0等同TOP|LEFT
	private static int alignX(int x, int width, int anchor) {
		// HCENTER takes precedence over RIGHT, and the half-width is truncated: an odd width of 5
		// centred at 10 starts at 8.
		if ((anchor & HCENTER) != 0) {
			return x - width / 2;
		}
		if ((anchor & RIGHT) != 0) {
			return x - width;
		}
		return x;
	}

	private static int alignY(int y, int height, int anchor) {
		// VCENTER takes precedence over BOTTOM, while TOP, BASELINE or 0 leave y unchanged here.
		if ((anchor & VCENTER) != 0) {
			return y - height / 2;
		}
		if ((anchor & BOTTOM) != 0) {
			return y - height;
		}
		return y;
	}
}
