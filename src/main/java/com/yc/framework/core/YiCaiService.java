/*
 * Bound service that returns the same ServiceBinder for every bind and, in onCreate, keeps a
 * reference to the shared AppCore.
 */
package com.yc.framework.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class YiCaiService extends Service {
	private final IBinder binder = new ServiceBinder(this);
	private AppCore manager;

	public IBinder onBind(Intent intent) {
		Log.d("DroidLibService", "OnBind: " + intent);
		return this.binder;
	}

	public void onCreate() {
		super.onCreate();
		this.manager = AppCore.getInstance();
		Log.d("DroidLibService", "OnCreate");
	}
}
