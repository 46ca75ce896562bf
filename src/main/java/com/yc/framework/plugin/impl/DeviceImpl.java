/*
 * Device that keeps the current displayable in a field, hands its view to the activity on each
 * change, and hides or shows that view to pause or resume the display; release only forgets the
 * displayable.
 */
package com.yc.framework.plugin.impl;

import android.view.View;

import com.yc.framework.core.AppCore;
import com.yc.framework.plugin.Device;

import java.util.Properties;

import javax.microedition.lcdui.Displayable;

/**
 * MIDP设备：当前的Displayable放到Activity上，暂停时隐藏
 */
public final class DeviceImpl implements Device {

	private Displayable current;

	/**
	 * 设备属性作为系统属性，MIDlet用System.getProperty读取
	 */
	public final void setProperties(Properties properties) {
		// putAll overwrites any existing system property that has the same key.
		System.getProperties().putAll(properties);
	}

	public final void release() {
		current = null;
	}

	public final Displayable getCurrentDisplayable() {
		return current;
	}

	public final void setCurrentDisplayable(Displayable displayable) {
		current = displayable;
		// The view reaches the activity through AppCore, so an activity must exist when a
		// displayable is set.
		AppCore.getInstance().getActivity().addOverlay(displayable.getView());
	}

	public final void pauseDisplay() {
		// Expects a displayable to have been set first; INVISIBLE hides the view but keeps its
		// place in the layout.
		current.getView().setVisibility(View.INVISIBLE);
	}

	public final void resumeDisplay() {
		current.getView().setVisibility(View.VISIBLE);
	}
}
