/*
 * Abstract application base whose protected lifecycle methods are reached through an anonymous
 * MidletAccess, while notifyDestroyed lets the application end itself through AppCore.
 */
package javax.microedition.midlet;

import com.yc.framework.core.AppCore;
import com.yc.framework.platform.MidletAccess;

/**
 * MIDlet：生命周期由AppCore通过MidletAccess调用
 */
public abstract class MIDlet {

	public final MidletAccess getMidletAccess() {
		// Each call builds a new access object that forwards every call to this midlet.
		return new MidletAccess(this) {
			public void startApp() throws MIDletStateChangeException {
				MIDlet.this.startApp();
			}

			public void pauseApp() {
				MIDlet.this.pauseApp();
			}

			public void destroyApp() throws MIDletStateChangeException {
				// Destruction through the access object is always unconditional.
				MIDlet.this.destroyApp(true);
			}
		};
	}

	/**
	 * MIDlet自己结束：应用还没停止时退出应用
	 */
	public final void notifyDestroyed() {
		// The isStopped check means exitApp is called only while the application is still running,
		// so a stopped application is not exited a second time.
		if (!AppCore.getInstance().isStopped()) {
			AppCore.getInstance().exitApp();
		}
	}

	protected abstract void startApp() throws MIDletStateChangeException;

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;
}
