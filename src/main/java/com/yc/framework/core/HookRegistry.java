/*
 * Static list of debug hook objects: isEnabled reports whether DEBUG logging is on for the tag
 * DroidLib, register appends a hook, and clear empties the list.
 */
package com.yc.framework.core;

import android.util.Log;

import java.util.Vector;

/**
 * 调试钩子登记表：打开"DroidLib"的DEBUG日志（setprop log.tag.DroidLib DEBUG）时登记，退出时清除
 */
public final class HookRegistry {

	/**
	 * Holding the hooks here keeps them reachable until clear runs.
	 */
	private static final Vector hooks = new Vector();

	public static boolean isEnabled() {
		return Log.isLoggable("DroidLib", Log.DEBUG);
	}

	public static void register(Object hook) {
		hooks.addElement(hook);
	}

	public static void clear() {
		hooks.removeAllElements();
	}
}
