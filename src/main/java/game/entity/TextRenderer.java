/*
 * Draws wrapped and marquee text, saving the caller's clip in static fields before changing it and
 * restoring it afterwards. drawWrappedLines measures each char with the current font and breaks
 * lines at '&' or on overflow. For left-anchored lines it also reads color prefixes. Glyphs go
 * through TextRenderer2.drawOutlinedText.
 */
package game.entity;

import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
	private static int clipX;
	private static int clipY;
	private static int clipWidth;
	private static int clipHeight;
	private static short scrollOffset;
	private static String lastScrollText;

	private static void restoreClip(Graphics g) {
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public TextRenderer() {
	}

	private static void saveClip(Graphics g) {
		clipX = g.getClipX();
		clipY = g.getClipY();
		clipWidth = g.getClipWidth();
		clipHeight = g.getClipHeight();
	}

	/**
	 * Turns {x, y, w, h} into the point for a Graphics anchor: BOTTOM (32) adds the height,
	 * HCENTER (1) half the width and RIGHT (8) the full width. So {10,20,100,12} with anchor 17
	 * gives {60,20}.
	 */
	public static short[] anchorRect(short[] rect, int anchor) {
		short[] result = {rect[0], rect[1]};
		if ((anchor & 32) != 0) result[1] += rect[3];
		if ((anchor & 1) != 0) result[0] += rect[2] >> 1;
		else if ((anchor & 8) != 0) result[0] += rect[2];
		return result;
	}

	// Lines break at '&' or when the width is exceeded; "@n" and "#n" prefixes select colors.
	public static int drawWrappedLines(Graphics g, String text, int yOffset, int x, int y, int maxW, int h, int anchor, int textColor, int outlineColor) {
		// Only anchors 17 and 20 draw; any other anchor still advances lines but draws nothing.
		// Returns the total height, or 0 for empty text.
		saveClip(g);
		int segment = 0;
		int currentColor = textColor;
		int lineY = y;
		String line = null;
		int lineWidth = 0;
		int lineStart = 0;
		int nextY = y;
		int drawX = x;
		for (int row = 0; row < text.length(); ++row) {
			lineWidth += g.getFont().charWidth(text.charAt(row));
			if (text.charAt(row) == '&') {
				line = text.substring(lineStart, row - 1 + 1);
				lineStart = row + 1;
				lineWidth = 0;
			} else if (lineWidth > maxW) {
				// The overflowing char is pushed back so it starts the next line.
				--row;
				line = text.substring(lineStart, row + 1);
				lineStart = row + 1;
				lineWidth = 0;
			} else if (row == text.length() - 1) {
				line = text.substring(lineStart, row + 1);
				lineWidth = 0;
			}
			if (line != null) {
				g.setClip(x, y, maxW, h);
				switch (anchor) {
					case 17:
						// Centered lines ignore prefixes and always use textColor.
						drawX = x + (maxW >> 1);
						TextRenderer2.drawOutlinedText(g, line, drawX, lineY + yOffset, anchor, textColor, outlineColor);
						break;
					case 20:
						// "@d" picks row d of Layout.colorTable. segment counts '@' lines in this
						// call, so the k-th uses colors[k-1] up to k = 4, and the fifth and later
						// use the row's last color. Only one digit is parsed.
						if (line.startsWith("@")) {
							int colorKey = Integer.parseInt(line.substring(1, 2), 10);
							int[] colors = Layout.colorTable[colorKey];
							line = line.substring(2);
							switch (++segment) {
								case 1:
									TextRenderer2.drawOutlinedText(g, line, drawX, lineY + yOffset, anchor, colors[segment - 1], outlineColor);
									break;
								case 2:
									TextRenderer2.drawOutlinedText(g, line, drawX, lineY + yOffset, anchor, colors[segment - 1], outlineColor);
									break;
								case 3:
									TextRenderer2.drawOutlinedText(g, line, drawX, lineY + yOffset, anchor, colors[segment - 1], outlineColor);
									break;
								case 4:
									TextRenderer2.drawOutlinedText(g, line, drawX, lineY + yOffset, anchor, colors[segment - 1], outlineColor);
									break;
								case 5:
									TextRenderer2.drawOutlinedText(g, line, drawX, lineY + yOffset, anchor, colors[colors.length - 1], outlineColor);
							}
							if (segment > 5) {
								TextRenderer2.drawOutlinedText(g, line, drawX, lineY + yOffset, anchor, colors[colors.length - 1], outlineColor);
							}
						} else if (line.startsWith("#")) {
							int colorKey1 = Integer.parseInt(line.substring(1, 2), 10);
							line = line.substring(2);
							switch (colorKey1) {
								case 0:
									TextRenderer2.drawOutlinedText(g, line, drawX, lineY + yOffset, anchor, currentColor, outlineColor);
									break;
								case 1:
									currentColor = 16777215;
									TextRenderer2.drawOutlinedText(g, line, drawX, lineY + yOffset, anchor, 16777215, outlineColor);
									break;
								case 2:
									currentColor = 16711680;
									TextRenderer2.drawOutlinedText(g, line, drawX, lineY + yOffset, anchor, 16711680, outlineColor);
							}
						} else {
							TextRenderer2.drawOutlinedText(g, line, drawX, lineY + yOffset, anchor, currentColor, outlineColor);
						}
				}

				// Lines are spaced at font height plus 3; yOffset does not enter the returned
				// height.
				nextY = g.getFont().getHeight() + 3 + lineY;
				line = null;
				lineY = nextY;
			}
		}

		restoreClip(g);
		return nextY - y;
	}

	/**
	 * New text starts at -width/2 and moves 3 px per call. Once past its width it restarts at
	 * -width, entering from the right edge.
	 */
	public static final void drawScrollingText(Graphics g, String text, HitBox box, int textColor, int outlineColor) {
		if (text != null && text != "") {
			if (!lastScrollText.equals(text)) {
				scrollOffset = (short) (-box.width / 2);
				lastScrollText = text;
			}

			saveClip(g);
			g.setClip(box.left, box.top, box.width - 3, box.height);
			TextRenderer2.drawOutlinedText(g, text, box.left - scrollOffset + 1, box.top, 20, textColor, outlineColor);
			scrollOffset = (short) (scrollOffset + 3);
			if (scrollOffset > FontRenderer.stringWidth(text)) {
				scrollOffset = (short) (-box.width);
			}

			restoreClip(g);
		}
	}

	static {
		scrollOffset = 0;
		lastScrollText = "";
	}
}
