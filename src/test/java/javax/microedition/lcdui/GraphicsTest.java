package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;

import com.yc.framework.J2meTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {

	private static final int WHITE = 0xFFFFFFFF;

	// 每个像素颜色不同的2×3小图
	private static int color(int u, int v) {
		// Red comes from u and blue from v, so all six pixels differ; e.g. color(1, 2) =
		// 0xFF8000C0.
		return 0xFF000000 | (u + 1) * 0x40 << 16 | (v + 1) * 0x40;
	}

	private static Image source() {
		Image src = Image.createImage(2, 3);
		Graphics g = src.getGraphics();
		for (int u = 0; u < 2; u++) {
			for (int v = 0; v < 3; v++) {
				g.setColor(color(u, v));
				g.fillRect(u, v, 1, 1);
			}
		}
		return src;
	}

	@Test
	public void drawRegionRotatesAndMirrors() {
		Image dst = Image.createImage(10, 10);
		// Anchor 0 places the top-left corner at (0, 0), so pixel (u, v) should land at (2 - v,
		// u).
		dst.getGraphics().drawRegion(source(), 0, 0, 2, 3, 5, 0, 0, 0);	// TRANS_ROT90: 3×2
		// Mirrored at (5, 5), pixel (u, v) should land at (6 - u, 5 + v).
		dst.getGraphics().drawRegion(source(), 0, 0, 2, 3, 2, 5, 5, 0);	// TRANS_MIRROR: 2×3
		for (int u = 0; u < 2; u++) {
			for (int v = 0; v < 3; v++) {
				assertEquals(color(u, v), dst.bitmap.getPixel(2 - v, u));
				assertEquals(color(u, v), dst.bitmap.getPixel(5 + 1 - u, 5 + v));
			}
		}
		// These pixels lie just right of and just below the rotated 3×2 block, so they must stay
		// untouched white.
		assertEquals(WHITE, dst.bitmap.getPixel(3, 0));
		assertEquals(WHITE, dst.bitmap.getPixel(0, 2));
	}

	@Test
	public void anchorHcenterBottom() {
		Image dst = Image.createImage(10, 10);
		dst.getGraphics().drawImage(source(), 5, 8, Graphics.HCENTER | Graphics.BOTTOM);
		// 左上角在(5-1, 8-3)
		assertEquals(color(0, 0), dst.bitmap.getPixel(4, 5));
		assertEquals(color(1, 2), dst.bitmap.getPixel(5, 7));
		// These lie left of, above and below the 2×3 block.
		assertEquals(WHITE, dst.bitmap.getPixel(3, 5));
		assertEquals(WHITE, dst.bitmap.getPixel(4, 4));
		assertEquals(WHITE, dst.bitmap.getPixel(4, 8));
	}
}
