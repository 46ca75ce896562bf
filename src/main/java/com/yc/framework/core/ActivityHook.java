/*
 * Debug hook that installs itself as the process-wide default uncaught exception handler, logs
 * each throwable with the thread name and activity class, then passes it on to the handler that
 * was installed before it.
 */
package com.yc.framework.core;

import android.util.Log;

/**
 * 调试钩子：记录未捕获的异常，再交给原来的处理器
 */
final class ActivityHook implements Thread.UncaughtExceptionHandler {

	final YiCaiGameActivity activity;

	/**
	 * Field initializers run before the constructor body replaces the default handler, so this
	 * captures the earlier handler rather than this hook.
	 */
	private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

	ActivityHook(YiCaiGameActivity activity) {
		this.activity = activity;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public final void uncaughtException(Thread thread, Throwable ex) {
		Log.e("DroidLib", "Uncaught exception in " + thread.getName() + " of " + activity.getClass().getName(), ex);
		// With no earlier handler, the exception goes no further than the log.
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
