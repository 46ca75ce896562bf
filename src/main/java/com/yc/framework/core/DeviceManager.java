/*
 * Builds the Device shared through the static device field and gives it properties read from an
 * asset.
 */
package com.yc.framework.core;

import android.app.Activity;
import android.util.Log;

import com.yc.framework.plugin.Device;
import com.yc.framework.plugin.impl.DeviceImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 设备管理器
 */
public final class DeviceManager {
	private static String platformName;
	
	public static Device device;
	
	/**
	 * 创建设备类
	 */
	public static final Device createDevice(Activity activity) {
		if (platformName == null) {
			platformName = "MIDPDevice";
		}
		
		try {
			// A reflection failure is only logged, leaving device at its earlier value.
			device = DeviceImpl.class.newInstance();
		} catch (IllegalAccessException e) {
			Log.w("DeviceManager", e.toString());
			e.printStackTrace();
		} catch (InstantiationException e) {
			Log.w("DeviceManager", e.toString());
			e.printStackTrace();
		}

		Properties properties = new Properties();
		try {
			InputStream inputStream = null;
			// Reads the asset bin/yc.png as a properties stream, using the static app resources
			// when set and the activity's assets otherwise. If the asset is missing or unreadable,
			// an empty Properties is still passed to the device.
			if (YiCaiGameActivity.getAppResources() != null) {
				inputStream = YiCaiGameActivity.getAppResources().getAssets().open("bin/yc.png");
			} else {
				inputStream = activity.getAssets().open("bin/yc.png");
			}
			if (inputStream != null) {
				properties.load(inputStream);
				inputStream.close();
			}
		} catch (IOException e) {
			Log.w("DeviceManager", e.toString());
			e.printStackTrace();//assets不存在
		}

		device.setProperties(properties);

		return device;
	}
}
