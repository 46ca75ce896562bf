package com.nokia.mid.ui;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;

import javax.microedition.lcdui.Graphics;

/**
 * Nokia扩展绘图：半透明多边形和16位像素
 */
public class DirectGraphics {

	// 像素格式ARGB 4444
	public static final int TYPE_USHORT_4444_ARGB = 4444;

	private final Graphics graphics;

	DirectGraphics(Graphics graphics) {
		this.graphics = graphics;
	}

	/**
	 * 用ARGB颜色(含透明度)填充多边形
	 */
	public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
		// The xPoints and yPoints arrays must hold nPoints entries from their offsets. The first
		// point is read even when nPoints is 0.
		Path path = new Path();
		path.moveTo(xPoints[xOffset], yPoints[yOffset]);
		for (int i = 1; i < nPoints; i++) {
			path.lineTo(xPoints[xOffset + i], yPoints[yOffset + i]);
		}
		path.close();
		Paint paint = new Paint();
		// Anti-aliasing is off so the filled edges stay hard, with no blended border pixels.
		paint.setAntiAlias(false);
		paint.setColor(argbColor);
		graphics.getCanvas().drawPath(path, paint);
	}

	/**
	 * 画ARGB 4444像素；transparency为false时忽略透明度
	 */
	public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
			int x, int y, int width, int height, int manipulation, int format) {
		// Only unrotated ARGB 4444 input is converted. Any other format or manipulation throws
		// instead of drawing wrongly.
		if (format != TYPE_USHORT_4444_ARGB || manipulation != 0) {
			throw new IllegalArgumentException("只支持4444格式，不变换");
		}
		if (width <= 0 || height <= 0) {
			return;
		}
		int[] argb = new int[width * height];
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				int p = pixels[offset + row * scanlength + col];
				// Each 4-bit channel is scaled by 0x11 so that 0xF becomes 0xFF and 0x8 becomes
				// 0x88. Without transparency, alpha is forced to opaque.
				int a = transparency ? (p >> 12 & 0xF) * 0x11 : 0xFF;
				// Red uses bits 8 to 11. A red nibble of 0xA times 0x110000 gives 0xAA0000.
				argb[row * width + col] = a << 24 | (p >> 8 & 0xF) * 0x110000 | (p >> 4 & 0xF) * 0x1100 | (p & 0xF) * 0x11;
			}
		}
		graphics.getCanvas().drawBitmap(Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888), x, y, null);
	}
}
