/*
 * Service connection callback that stores the bound service on the application when the binder is
 * a ServiceBinder, and clears that field when the connection drops.
 */
package com.yc.framework.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * 绑定YiCaiService后把服务交给Application
 */
final class GameServiceConnection implements ServiceConnection {

	final YiCaiGameApplication application;

	GameServiceConnection(YiCaiGameApplication application) {
		this.application = application;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// A binder of any other type leaves the application's field unchanged.
		if (binder instanceof ServiceBinder) {
			application.service = ((ServiceBinder) binder).service;
		}
	}

	public final void onServiceDisconnected(ComponentName name) {
		// After a disconnect, readers of application.service see null until the service is bound
		// again.
		application.service = null;
	}
}
