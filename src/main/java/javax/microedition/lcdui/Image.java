/*
 * Wraps an Android Bitmap with MIDP-style factories that decode from an asset path or a byte
 * range, copy a transformed region, or create a blank white image. getGraphics returns a new
 * Graphics on the same bitmap each time, so drawing changes this image in place.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.yc.framework.core.io.FileAccess;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图像：包装一个Android Bitmap
 */
public class Image {

	final Bitmap bitmap;

	private Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * 从assets读图，name如"/bin/x.png"
	 */
	public static Image createImage(String name) throws IOException {
		InputStream in = FileAccess.openStream(name);
		// Only guards against a null stream; a missing asset already throws from
		// FileAccess.openStream.
		if (in == null) {
			throw new IOException(name);
		}
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			// decodeStream returns null for data it cannot recognize.
			if (bitmap == null) {
				throw new IOException("无法解码图片 " + name);
			}
			return new Image(bitmap);
		} finally {
			in.close();
		}
	}

	public static Image createImage(byte[] data, int offset, int length) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length);
		if (bitmap == null) {
			throw new IllegalArgumentException("无法解码图片数据");
		}
		return new Image(bitmap);
	}

	/**
	 * 截取image的一块区域，按transform变换
	 */
	public static Image createImage(Image image, int x, int y, int width, int height, int transform) {
		if (width <= 0 || height <= 0) {
			throw new IllegalArgumentException("区域大小为0");
		}
		// Transforms 4 to 7 rotate by 90 or 270 degrees, so the new bitmap swaps its width and
		// height.
		boolean swap = transform > 3;
		Image region = new Image(Bitmap.createBitmap(swap ? height : width, swap ? width : height, Bitmap.Config.ARGB_8888));
		// Anchor 0 at (0, 0) puts the transformed region at the new bitmap's origin; drawRegion
		// checks the bounds and the transform, and pixels it does not cover stay transparent.
		new Graphics(region.bitmap).drawRegion(image, x, y, width, height, transform, 0, 0, 0);
		return region;
	}

	/**
	 * 可变图像，初始为白色
	 */
	public static Image createImage(int width, int height) {
		if (width <= 0 || height <= 0) {
			throw new IllegalArgumentException("图像大小为0");
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFFFFFFFF);
		return new Image(bitmap);
	}

	public Graphics getGraphics() {
		// BitmapFactory returns immutable bitmaps, and Android's Canvas rejects those with
		// IllegalStateException, so this works only for images built by the width/height or region
		// factories.
		return new Graphics(bitmap);
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}
}
