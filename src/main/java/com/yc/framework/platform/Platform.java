/*
 * Host services the MIDlet layer needs from Android, implemented by YiCaiGameActivity: overlays,
 * input-field registration, toasts, exit, the current activity, system managers and a Handler for
 * posting work.
 */
package com.yc.framework.platform;

import android.app.Activity;
import android.app.NotificationManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

/**
 * android平台的核心接口
 */
public interface Platform { 
	
	void addOverlay(View view);
	
	/**
	 * 登记一个输入框
	 */
	void registerEditText(EditText editText);
	
	/**
	 * 显示一条信息
	 */
	void showToast(String msg, int duration);
	
	/**
	 * YiCaiGameActivity frees its resources here and ends the process.
	 */
	void exit();
	
	Activity getActivity();
	
	AudioManager getAudioManager();
	
	TelephonyManager getTelephonyManager();
	
	NotificationManager getNotificationManager();
	
	LocationManager getLocationManager();
	
	ConnectivityManager getConnectivityManager();

	View getOverlayView();
	
	Handler getHandler();

}
