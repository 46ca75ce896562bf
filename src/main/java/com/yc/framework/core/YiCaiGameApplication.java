/*
 * Application that binds YiCaiService at startup with BIND_AUTO_CREATE, so the service is created
 * if needed, and unbinds in onTerminate. The connection callbacks are in GameServiceConnection.
 */
package com.yc.framework.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

public class YiCaiGameApplication extends Application {
    YiCaiService service;

    private ServiceConnection serviceConnection = new GameServiceConnection(this);

    public void onCreate() {
		super.onCreate();
		Log.d("DroidLibApplication", "onCreate.");
		
		Intent serviceIntent = new Intent(this, YiCaiService.class);
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
  

    public void onTerminate() {
        super.onTerminate();
        Log.d("DroidLibApplication", "onTerminate.");
        unbindService(serviceConnection);
    }
}
