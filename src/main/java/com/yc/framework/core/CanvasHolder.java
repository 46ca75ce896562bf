/*
 * Runnable that puts a displayable's view into the activity's overlay layout, sets that layout as
 * content if it is not attached yet, records the view as the current overlay and gives it focus;
 * it changes the view hierarchy, which Android permits only on the UI thread.
 */
package com.yc.framework.core;

import android.view.View;
import android.view.ViewGroup;

/**
 * 把Displayable的View放进Activity并给它焦点
 */
final class CanvasHolder implements Runnable {

	final YiCaiGameActivity activity;

	final View view;

	CanvasHolder(YiCaiGameActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	public final void run() {
		// When the view already sits in the overlay layout it is not re-added, so a repeated run
		// leaves the hierarchy as it is.
		if (view.getParent() != activity.overlayLayout) {
			// A view may have only one parent; adding it while it is still attached elsewhere
			// throws IllegalStateException.
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			// Drops the previous displayable's view so that only one view is shown at a time.
			activity.overlayLayout.removeAllViews();
			activity.overlayLayout.addView(view);
		}
		if (activity.overlayLayout.getParent() == null) {
			activity.setContentView(activity.overlayLayout);
		}
		activity.overlayView = view;
		// Focus is required because key events reach only the focused view.
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}
}
