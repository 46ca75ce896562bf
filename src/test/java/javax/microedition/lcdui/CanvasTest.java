package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.yc.framework.J2meTestRunner;
import com.yc.framework.core.YiCaiGameActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(J2meTestRunner.class)
public class CanvasTest {

	/**
	 * Callbacks are recorded as strings in arrival order, so one toString comparison checks both
	 * content and order.
	 */
	private final List<String> events = new ArrayList<String>();

	private final Canvas canvas = new Canvas() {
		protected void paint(Graphics g) {
			events.add("paint " + Thread.currentThread().getName());
		}

		protected void keyPressed(int keyCode) {
			events.add("key " + keyCode);
		}

		protected void pointerPressed(int x, int y) {
			events.add("pointer " + x + "," + y);
		}
	};

	@After
	public void tearDown() {
		// Cleared after each test so the activity is not seen by later tests, which may run
		// without one.
		YiCaiGameActivity.currentActivity = null;
	}

	@Test
	public void keyAndTouchReachCanvasInJ2meTerms() {
		YiCaiGameActivity.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		View view = canvas.getView();
		view.layout(0, 0, 960, 768);	// x放大1.5倍，y放大2倍
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		// KEYCODE_5 must arrive as 53, the J2ME code of the 5 key.
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
		// With the scaling above, 150/1.5 = 100 and 300/2 = 150, giving "pointer 100,150".
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150f, 300f, 0));
		assertEquals("[key 3, key 53, pointer 100,150]", events.toString());
	}

	@Test
	public void serviceRepaintsPaintsOnceOnTheGameThread() throws InterruptedException {
		// The thread is named so the paint entry shows that paint ran on the thread calling
		// serviceRepaints.
		Thread game = new Thread(new Runnable() {
			public void run() {
				canvas.repaint();
				canvas.serviceRepaints();
				canvas.serviceRepaints();	// 没有新的repaint请求，不再画
			}
		}, "game");
		game.start();
		// join() makes the thread's writes to the unsynchronized list visible before the assert.
		game.join();
		assertEquals("[paint game]", events.toString());
	}
}
