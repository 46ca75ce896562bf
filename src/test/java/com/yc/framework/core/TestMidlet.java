package com.yc.framework.core;

import android.view.View;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A MIDlet that records its lifecycle calls and shows one plain View. */
public class TestMidlet extends MIDlet {
	public static String events = "";
	public static View view;

	protected void startApp() {
		events += "start ";
		// The shown Displayable always returns the static view, so newActivity must set it before
		// any start.
		Display.getDisplay(this).setCurrent(new Displayable() {
			public View getView() {
				return view;
			}
		});
	}

	protected void pauseApp() {
		events += "pause ";
	}

	protected void destroyApp(boolean unconditional) {
		events += "destroy ";
		// The destroy event is logged before notifyDestroyed, so it appears even if exit follows
		// at once.
		notifyDestroyed();
	}

	/** A fresh AppCore (no auto start of the manifest's MIDlet) and a created, resumed activity. */
	public static ActivityController<YiCaiGameActivity> newActivity() throws Exception {
		Field instance = AppCore.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the singleton makes getInstance build a new AppCore for this test.
		instance.set(null, null);
		Field autoStart = AppCore.class.getDeclaredField("autoStart");
		autoStart.setAccessible(true);
		// This is set on the new instance before the activity is set up, so that setup starts no
		// MIDlet of its own.
		autoStart.set(AppCore.getInstance(), false);
		ActivityController<YiCaiGameActivity> controller = Robolectric.buildActivity(YiCaiGameActivity.class).setup();
		// The log is cleared after setup, so each test starts from an empty event string.
		events = "";
		view = new View(controller.get());
		return controller;
	}
}
