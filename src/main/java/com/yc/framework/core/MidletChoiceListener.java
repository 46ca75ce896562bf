/*
 * Dialog click handler that maps the chosen index to a display name, looks up that name's class
 * name in the core's midlets map, and starts it.
 */
package com.yc.framework.core;

import android.content.DialogInterface;

/**
 * 选择要启动的MIDlet
 */
final class MidletChoiceListener implements DialogInterface.OnClickListener {

	final AppCore core;

	final String[] names;

	MidletChoiceListener(AppCore core, String[] names) {
		this.core = core;
		this.names = names;
	}

	/**
	 * which indexes names, so names must follow the same order as the dialog's items.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		core.mainClassName = (String) core.midlets.get(names[which]);
		core.startMidlet(core.mainClassName);
	}
}
