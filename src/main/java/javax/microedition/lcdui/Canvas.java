/*
 * Abstract MIDP-style canvas: subclasses paint into a fixed 640×384 ARGB bitmap through one reused
 * Graphics, and an inner Android view scales that bitmap to its own size when drawn. repaint only
 * sets a flag and posts one invalidate; the paint itself runs either in serviceRepaints on the
 * caller's thread or in onDraw on the UI thread, and a lock on the buffer keeps the two apart. The
 * view also turns keys into game codes, scales touches back into 640×384 coordinates, and calls
 * showNotify or hideNotify when its on-screen visibility changes.
 */
package javax.microedition.lcdui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.yc.framework.core.YiCaiGameActivity;

/**
 * 画布：先画到640×384的缓冲图，再由View缩放到屏幕上
 */
public abstract class Canvas extends Displayable {

	// 逻辑屏幕尺寸
	private static final int WIDTH = 640;
	private static final int HEIGHT = 384;

	/**
	 * Backing store for all painting, and also the lock shared by painting and drawing.
	 */
	private final Bitmap buffer = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
	private final Graphics graphics = new Graphics(buffer);
	/**
	 * Volatile because repaint, serviceRepaints and onDraw may run on different threads.
	 */
	private volatile boolean repaintPending;
	private volatile boolean invalidatePending;
	/**
	 * Created by getView; until then, postInvalidate has no view and posts nothing.
	 */
	private volatile CanvasView view;

	public View getView() {
		if (view == null) {
			// The view is built with the current activity as its context, so that activity must be
			// set before the first call.
			view = new CanvasView(YiCaiGameActivity.currentActivity);
		}
		return view;
	}

	public int getWidth() {
		return WIDTH;
	}

	public int getHeight() {
		return HEIGHT;
	}

	/**
	 * 全屏：隐藏/显示状态栏
	 */
	public void setFullScreenMode(final boolean mode) {
		// Window flags are changed on the UI thread; with no current activity, the request is
		// dropped.
		final Activity activity = YiCaiGameActivity.currentActivity;
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (mode) {
						activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					} else {
						activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					}
				}
			});
		}
	}

	/**
	 * 请求重画；serviceRepaints或View下次刷新时执行
	 */
	public final void repaint() {
		repaintPending = true;
		postInvalidate();
	}

	/**
	 * 在调用线程上立即执行待处理的重画，再通知View刷新
	 */
	public final void serviceRepaints() {
		// Does nothing when no repaint is pending, so repeated calls do not paint the frame again.
		if (repaintPending) {
			paintBuffer();
			// The buffer is already painted, so onDraw finds repaintPending false and only copies
			// the bitmap.
			postInvalidate();
		}
	}

	/**
	 * 通知View刷新；上一次的刷新还没执行时不再发消息，免得界面线程忙时消息越积越多
	 */
	private void postInvalidate() {
		// A local copy lets the posted runnable use the same view even if the field changes later.
		final CanvasView v = view;
		if (v != null && !invalidatePending) {
			// Set before posting and cleared when the runnable runs, so at most one invalidate is
			// queued at a time.
			invalidatePending = true;
			v.post(new Runnable() {
				public void run() {
					// Cleared before invalidate, so a repaint made during drawing can post again.
					invalidatePending = false;
					v.invalidate();
				}
			});
		}
	}

	private void paintBuffer() {
		// Locked on buffer so that a paint and onDraw's bitmap copy cannot interleave.
		synchronized (buffer) {
			// Checked again under the lock: if another thread painted first, this call does
			// nothing.
			if (repaintPending) {
				repaintPending = false;
				// Each paint starts with a full-screen clip and black colour, because the previous
				// paint may have left them changed.
				graphics.reset(WIDTH, HEIGHT);
				paint(graphics);
			}
		}
	}

	protected abstract void paint(Graphics g);

	// 以下回调默认不处理，由子类覆盖(同MIDP)
	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	protected void pointerDragged(int x, int y) {
	}

	protected void showNotify() {
	}

	protected void hideNotify() {
	}

	/**
	 * Android按键转成游戏用的J2ME键值，0为不处理
	 */
	private static int toKeyCode(int keyCode) {
		// Example: KEYCODE_DPAD_UP gives 1, KEYCODE_STAR gives 42 (the code of '*'), and
		// KEYCODE_POUND gives 35 (the code of '#').
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			return 1;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return 2;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return 3;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return 4;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return 5;
		case KeyEvent.KEYCODE_MENU:
			return 6;
		case KeyEvent.KEYCODE_STAR:
			return 42;
		case KeyEvent.KEYCODE_POUND:
			return 35;
		}
		// Digit keys map to their ASCII codes; KEYCODE_7 gives '0' + 7 = 55.
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
			return '0' + keyCode - KeyEvent.KEYCODE_0;
		}
		// 0 marks an unmapped key, which the view passes to default handling.
		return 0;
	}

	/**
	 * 显示画布的View
	 */
	private final class CanvasView extends View {

		/**
		 * Bitmap filtering smooths the image when it is scaled to the view size.
		 */
		private final Paint scalePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		private final Rect viewRect = new Rect();
		/**
		 * Combined with isShown in updateShown to detect real on-screen visibility changes.
		 */
		private boolean windowVisible;
		private boolean shown;

		CanvasView(Context context) {
			super(context);
			setFocusable(true);
			setFocusableInTouchMode(true);
		}

		protected void onDraw(android.graphics.Canvas c) {
			// A pending frame is painted first, then the buffer is copied under the same lock.
			paintBuffer();
			synchronized (buffer) {
				// The destination is the whole view, so the 640×384 image stretches to any size
				// and aspect ratio.
				viewRect.set(0, 0, getWidth(), getHeight());
				c.drawBitmap(buffer, null, viewRect, scalePaint);
			}
		}

		public boolean onKeyDown(int keyCode, KeyEvent event) {
			int code = toKeyCode(keyCode);
			if (code == 0) {
				return super.onKeyDown(keyCode, event);
			}
			// Auto-repeat events do not call keyPressed again, but they are still consumed.
			if (event.getRepeatCount() == 0) {
				keyPressed(code);
			}
			return true;
		}

		public boolean onKeyUp(int keyCode, KeyEvent event) {
			int code = toKeyCode(keyCode);
			if (code == 0) {
				return super.onKeyUp(keyCode, event);
			}
			// A key release is reported for each mapped key, with no repeat check.
			keyReleased(code);
			return true;
		}

		// 触点缩放回640×384
		public boolean onTouchEvent(MotionEvent event) {
			// Returns before scaling to avoid dividing by zero while the view has no size yet.
			if (getWidth() == 0 || getHeight() == 0) {
				return false;
			}
			// Example: a touch at x = 540 on a 1080-pixel-wide view gives 540 * 640 / 1080 = 320.
			int x = (int) (event.getX() * WIDTH / getWidth());
			int y = (int) (event.getY() * HEIGHT / getHeight());
			// ACTION_MASK removes the pointer index bits; a secondary pointer going down or up
			// matches no case and is ignored.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				pointerPressed(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				pointerDragged(x, y);
				break;
			case MotionEvent.ACTION_UP:
			// A cancel is reported as a release so the game does not keep a pointer held.
			case MotionEvent.ACTION_CANCEL:
				pointerReleased(x, y);
				break;
			}
			return true;
		}

		protected void onWindowVisibilityChanged(int visibility) {
			super.onWindowVisibilityChanged(visibility);
			windowVisible = visibility == VISIBLE;
			updateShown();
		}

		protected void onVisibilityChanged(View changedView, int visibility) {
			super.onVisibilityChanged(changedView, visibility);
			updateShown();
		}

		// 可见性变化时通知画布
		private void updateShown() {
			// The canvas counts as shown only when its window is visible and the view and all its
			// ancestors are visible.
			boolean now = windowVisible && isShown();
			// Acting only on changes makes showNotify and hideNotify strictly alternate.
			if (now != shown) {
				shown = now;
				if (now) {
					showNotify();
					// A canvas that has just become visible gets a fresh frame.
					repaint();
				} else {
					hideNotify();
				}
			}
		}
	}
}
