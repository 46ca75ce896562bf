/*
 * Abstract handle that pairs a MIDlet with calls to its lifecycle methods, so that code outside
 * the midlet package can invoke them; MIDlet.getMidletAccess supplies the implementation.
 */
package com.yc.framework.platform;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * 调用MIDlet的生命周期方法（由MIDlet.getMidletAccess()给出）
 */
public abstract class MidletAccess {

	public final MIDlet midlet;

	protected MidletAccess(MIDlet midlet) {
		this.midlet = midlet;
	}

	public abstract void startApp() throws MIDletStateChangeException;

	public abstract void pauseApp();

	/**
	 * Takes no unconditional flag; the implementation in MIDlet always passes true.
	 */
	public abstract void destroyApp() throws MIDletStateChangeException;
}
