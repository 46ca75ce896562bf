/*
 * Maps MIDP face, style and size codes to an Android Paint with a matching typeface and pixel text
 * size, derives ascent and height from its integer font metrics, and measures widths with that
 * same paint.
 */
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * 字体：用Android的Paint量度文字
 */
public class Font {

	// MIDP的字号SIZE_SMALL/SIZE_LARGE，其余为SIZE_MEDIUM
	private static final int SIZE_SMALL = 8;
	private static final int SIZE_LARGE = 16;
	// 风格位STYLE_BOLD/STYLE_ITALIC/STYLE_UNDERLINED
	private static final int STYLE_BOLD = 1;
	private static final int STYLE_ITALIC = 2;
	private static final int STYLE_UNDERLINED = 4;
	// 字体FACE_MONOSPACE，其余用系统字体
	private static final int FACE_MONOSPACE = 32;

	private static Font defaultFont;

	final Paint paint;
	// 基线到字顶的距离
	final int ascent;
	private final int height;

	private Font(int face, int style, int size) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// 像素字号，逻辑屏幕640×384
		paint.setTextSize(size == SIZE_SMALL ? 16 : size == SIZE_LARGE ? 28 : 22);
		// The bold and italic bits combine into BOLD, ITALIC or both; any face other than 32 uses
		// the default typeface.
		paint.setTypeface(Typeface.create(face == FACE_MONOSPACE ? Typeface.MONOSPACE : Typeface.DEFAULT,
				((style & STYLE_BOLD) != 0 ? Typeface.BOLD : 0) | ((style & STYLE_ITALIC) != 0 ? Typeface.ITALIC : 0)));
		paint.setUnderlineText((style & STYLE_UNDERLINED) != 0);
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		// Android reports ascent as a negative offset above the baseline, so it is negated; height
		// spans ascent to descent, without leading.
		ascent = -metrics.ascent;
		height = metrics.descent - metrics.ascent;
	}

	/**
	 * Synchronized so that the shared default font is created only once.
	 */
	public static synchronized Font getDefaultFont() {
		if (defaultFont == null) {
			defaultFont = new Font(0, 0, 0);
		}
		return defaultFont;
	}

	/**
	 * Each call builds a new Font and Paint; nothing is cached.
	 */
	public static Font getFont(int face, int style, int size) {
		return new Font(face, style, size);
	}

	public int stringWidth(String str) {
		// Rounded up so the integer width is never less than the measured width.
		return (int) Math.ceil(paint.measureText(str));
	}

	public int charWidth(char ch) {
		return (int) Math.ceil(paint.measureText(String.valueOf(ch)));
	}

	public int getHeight() {
		return height;
	}
}
