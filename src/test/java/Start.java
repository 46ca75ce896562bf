import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.yc.framework.J2meTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import yc.ahdxc.appydmmhp.JLZGAPP;
import yc.ahdxc.appydmmhp.R;

/**
 * The start command (see README): the Android host's part only. It launches the manifest's launcher
 * activity through the real start chain, lets the game thread run, performs the steps given in
 * -Dsteps (key:NAME, tap:X,Y on the 640x384 screen, wait:MS, yes / no for the open dialog) and saves
 * a PNG of the screen after each step.
 */
@RunWith(J2meTestRunner.class)
@Config(qualifiers = "w640dp-h384dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	private Activity top;

	@Test
	public void run() throws Exception {
		// Overridable with -Dout.
		File out = new File(System.getProperty("out", "target/screens"));
		out.mkdirs();
		// the screens of an earlier run go
		for (File old : out.listFiles((dir, name) -> name.endsWith(".png"))) {
			old.delete();
		}
		// the device's media decoder: the opening video plays for one second, the looping music for an hour
		DataSource opening = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse("android.resource://yc.ahdxc.appydmmhp/" + R.raw.opening));
		// One second lets the opening end within a short wait. An hour keeps the music from
		// ending.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(source.equals(opening) ? 1000 : 3600000, 0));
		top = Robolectric.buildActivity(JLZGAPP.class).setup().get();
		// Steps are separated by whitespace.
		String[] steps = System.getProperty("steps", "wait:2000").trim().split("\\s+");
		for (int i = 0; i < steps.length; i++) {
			step(steps[i]);
			// Step 3 "tap:320,200" saves as "03-tap_320_200.png".
			File png = new File(out, String.format("%02d-%s.png", i + 1, steps[i].replaceAll("[^A-Za-z0-9]+", "_")));
			save(png);
			System.out.println("screen: " + png.getAbsolutePath());
		}
	}

	private void step(String s) throws Exception {
		// For "yes" and "no" there is no colon, so arg is the whole step.
		String arg = s.substring(s.indexOf(':') + 1);
		if (s.startsWith("wait:")) {
			run(Long.parseLong(arg));
		} else if (s.startsWith("key:")) {
			int code = keyCode(arg);
			View v = screen();
			v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			// The 100 ms hold lets the game thread see the press.
			run(100);
			v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			if (code == KeyEvent.KEYCODE_BACK) {
				// Back is also delivered straight to the activity's onKeyDown.
				top.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
			}
			run(300);
		} else if (s.startsWith("tap:")) {
			String[] xy = arg.split(",");
			View v = screen();
			// Scales 640x384 coordinates to the view. In a 1280-wide view, x 320 becomes 640.
			float x = Integer.parseInt(xy[0]) * v.getWidth() / 640f, y = Integer.parseInt(xy[1]) * v.getHeight() / 384f;
			long t = SystemClock.uptimeMillis();
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			run(100);
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
			run(300);
		} else if (s.equals("yes") || s.equals("no")) {
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			d.getButton(s.equals("yes") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
			run(300);
		} else {
			throw new IllegalArgumentException("unknown step " + s);
		}
	}

	private static int keyCode(String name) {
		switch (name) {
		case "up": return KeyEvent.KEYCODE_DPAD_UP;
		case "down": return KeyEvent.KEYCODE_DPAD_DOWN;
		case "left": return KeyEvent.KEYCODE_DPAD_LEFT;
		case "right": return KeyEvent.KEYCODE_DPAD_RIGHT;
		case "fire": return KeyEvent.KEYCODE_DPAD_CENTER;
		case "menu": return KeyEvent.KEYCODE_MENU;
		case "back": return KeyEvent.KEYCODE_BACK;
		case "star": return KeyEvent.KEYCODE_STAR;
		case "pound": return KeyEvent.KEYCODE_POUND;
		default:
			// A single character maps to a digit key, so "5" gives KEYCODE_0 + 5. Longer names
			// must be numeric key codes, or parsing throws.
			return name.length() == 1 ? KeyEvent.KEYCODE_0 + name.charAt(0) - '0' : Integer.parseInt(name);
		}
	}

	/** Lets the game thread run for ms, doing the host's part meanwhile: the main looper and the activities that the app starts. */
	private void run(long ms) throws Exception {
		// Wall-clock time. The loop body runs at least once.
		long end = System.currentTimeMillis() + ms;
		do {
			// Each pass advances the main looper 20 ms, then sleeps 20 ms real time so the game
			// thread runs.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Intent next = shadowOf(top).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				// Robolectric only records started intents, so each one is built and set up here.
				Activity started = Robolectric.buildActivity(c, next).setup().get();
				View content = started.getWindow().getDecorView().findViewById(android.R.id.content);
				View v = ((android.view.ViewGroup) content).getChildAt(0);
				if (v instanceof SurfaceView) {
					// the window system creates the video's surface
					SurfaceHolder h = ((SurfaceView) v).getHolder();
					for (SurfaceHolder.Callback cb : shadowOf((SurfaceView) v).getFakeSurfaceHolder().getCallbacks()) {
						cb.surfaceCreated(h);
						// Surface sized to the 640x384 screen.
						cb.surfaceChanged(h, 0, 640, 384);
					}
				}
				// Activities that finish during setup never become top.
				if (!started.isFinishing()) {
					top = started;
				}
			}
			if (top.isFinishing() && !(top instanceof JLZGAPP)) {
				// When a started activity finishes, control returns to the main activity.
				top = yc.ahdxc.appydmmhp.JLZGAPP.instance;
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	private View screen() {
		View root = top.getWindow().getDecorView().findViewById(android.R.id.content);
		// Events go to the focused view, or to the content root if nothing has focus.
		View focus = root.findFocus();
		return focus != null ? focus : root;
	}

	private void save(File png) throws Exception {
		View root = top.getWindow().getDecorView();
		// Lays the window out at 640x384 if it was never laid out, so the bitmap is not empty.
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(384, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 640, 384);
		}
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream(png)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}
}
