/*
 * Derives a state name from AppCore and logs it under the tag JAM only when it differs from the
 * last one logged.
 */
package com.yc.framework.core;

import android.util.Log;

/**
 * 记录应用状态（运行、暂停、停止）的变化
 */
public final class StateTracker {

	private static String state;

	public static void update() {
		AppCore core = AppCore.getInstance();
		// Stopped takes precedence over paused, and running is the fallback when neither holds.
		String current = core.isStopped() ? "stopped" : core.isPaused() ? "paused" : "running";
		if (!current.equals(state)) {
			state = current;
			Log.d("JAM", "State " + current);
		}
	}

	/**
	 * Null makes the next update log again, even if the state has not changed.
	 */
	public static void reset() {
		state = null;
	}
}
