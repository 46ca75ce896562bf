/*
 * Wraps an lcdui Graphics in a new DirectGraphics on every call.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Nokia扩展：取得Graphics的DirectGraphics
 */
public class DirectUtils {

	public static DirectGraphics getDirectGraphics(Graphics g) {
		return new DirectGraphics(g);
	}
}
