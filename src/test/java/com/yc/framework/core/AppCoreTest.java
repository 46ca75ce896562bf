package com.yc.framework.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.yc.framework.core.io.FileAccess;

import java.security.Permission;
import java.util.Properties;

import javax.microedition.io.ConnectionNotFoundException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.yc.framework.J2meTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(J2meTestRunner.class)
public class AppCoreTest {
	private ActivityController<YiCaiGameActivity> controller;
	private YiCaiGameActivity activity;
	private AppCore core;

	@Before
	public void setUp() throws Exception {
		controller = TestMidlet.newActivity();
		activity = controller.get();
		core = AppCore.getInstance();
	}

	private void assertShown() {
		// Queued main-thread work runs before the checks, so a view change that was posted still
		// counts.
		shadowOf(Looper.getMainLooper()).idle();
		// The MIDlet's view must be a direct child of the container with this id and must hold
		// focus.
		assertSame(activity.findViewById(792998026), TestMidlet.view.getParent());
		assertTrue(TestMidlet.view.hasFocus());
	}

	@Test
	public void startsMidletDirectly() {
		core.startMidlet(TestMidlet.class.getName());
		assertEquals("start ", TestMidlet.events);
		assertShown();
	}

	@Test
	public void startsMidletChosenInTheChooser() {
		// The entry at index 0 names a class that does not exist. Clicking index 1 starts only the
		// chosen MIDlet, so the first entry is never loaded.
		core.midlets.put("Other", "no.such.Midlet");
		core.midlets.put("Test", TestMidlet.class.getName());
		new MidletChoiceListener(core, new String[] {"Other", "Test"}).onClick(null, 1);
		assertEquals("start ", TestMidlet.events);
		assertShown();
	}

	private void answerExitDialog(int button) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pauseResumeAndExitDialogReachTheMidlet() {
		core.startMidlet(TestMidlet.class.getName());
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause();
		assertEquals(View.INVISIBLE, TestMidlet.view.getVisibility());
		controller.resume();
		assertEquals(View.VISIBLE, TestMidlet.view.getVisibility());
		answerExitDialog(DialogInterface.BUTTON_NEGATIVE);
		// The sequence is start, then a pause and start from controller.pause/resume, then a pause
		// for the back-key dialog and a start when it is declined.
		assertEquals("start pause start pause start ", TestMidlet.events);
		assertShown();

		SecurityManager old = System.getSecurityManager();
		// checkExit throws, so the System.exit(0) behind the positive answer surfaces here instead
		// of ending the test JVM. All other permissions are allowed.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			answerExitDialog(DialogInterface.BUTTON_POSITIVE);
			fail("是 must exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// This is restored in finally so later tests run without the throwing manager.
			System.setSecurityManager(old);
		}
		// destroy is recorded before the exit call, so the lifecycle finished before the process
		// would end.
		assertEquals("start pause start pause start pause destroy ", TestMidlet.events);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fileAccessOpensAssetByBinName() throws Exception {
		Properties properties = new Properties();
		// The /bin/ path resolves to a packaged asset, and that asset is read here as a properties
		// file.
		properties.load(FileAccess.openStream("/bin/yc.png"));
		assertEquals("MIDPDevice", properties.getProperty("microedition.platform"));
	}

	@Test
	public void openUrlViewsHttpDialsTelAndRefusesOthers() throws Exception {
		core.openUrl("http://127.0.0.1/");
		assertEquals("android.intent.action.VIEW", shadowOf(activity).getNextStartedActivity().getAction());
		core.openUrl("tel:10086");
		assertEquals("android.intent.action.DIAL", shadowOf(activity).getNextStartedActivity().getAction());
		// Schemes other than http and tel throw, and the exception message is the rejected URL.
		try {
			core.openUrl("ftp://127.0.0.1/");
			fail();
		} catch (ConnectionNotFoundException e) {
			assertEquals("ftp://127.0.0.1/", e.getMessage());
		}
	}
}
