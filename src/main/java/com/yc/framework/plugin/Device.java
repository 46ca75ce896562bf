/*
 * Contract for the device layer: it receives device properties, holds the current displayable,
 * pauses and resumes its display, and releases it.
 */
package com.yc.framework.plugin;

import java.util.Properties;

import javax.microedition.lcdui.Displayable;

/**
 * 设备：持有当前显示的Displayable
 */
public interface Device {

	void setProperties(Properties properties);

	void release();

	Displayable getCurrentDisplayable();

	void setCurrentDisplayable(Displayable displayable);

	void pauseDisplay();

	void resumeDisplay();
}
