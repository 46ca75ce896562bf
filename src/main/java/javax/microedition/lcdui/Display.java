/*
 * Hands each displayable to the global DeviceManager.device; one shared Display is created on
 * first use and returned for any midlet argument.
 */
package javax.microedition.lcdui;

import com.yc.framework.core.DeviceManager;

import javax.microedition.midlet.MIDlet;

/**
 * 显示：当前的Displayable交给设备放到Activity上
 */
public class Display {

	private static Display display;

	public static Display getDisplay(MIDlet midlet) {
		if (display == null) {
			display = new Display();
		}
		return display;
	}

	public void setCurrent(Displayable displayable) {
		DeviceManager.device.setCurrentDisplayable(displayable);
	}
}
