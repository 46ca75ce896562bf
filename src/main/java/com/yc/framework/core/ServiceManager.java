/*
 * Keeps one static current instance tied to the activity passed to init, which also starts the
 * service; release later stops the service through that same activity.
 */
package com.yc.framework.core;

import android.app.Activity;
import android.content.Intent;

/**
 * 游戏运行期间让YiCaiService保持运行，退出时停止
 */
public final class ServiceManager {

	public static ServiceManager current;

	private final Activity activity;

	private ServiceManager(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Each call replaces current; an earlier instance is not released here.
	 */
	public static void init(Activity activity) {
		current = new ServiceManager(activity);
		activity.startService(new Intent(activity, YiCaiService.class));
	}

	public final void release() {
		activity.stopService(new Intent(activity, YiCaiService.class));
	}
}
