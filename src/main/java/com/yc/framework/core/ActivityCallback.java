/*
 * Debug hook that registers itself on the activity's decor view tree when constructed, then logs
 * each global focus move under tag DroidLib as old view -> new view.
 */
package com.yc.framework.core;

import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 调试钩子：记录Activity里焦点的变化（按键只送到有焦点的View）
 */
final class ActivityCallback implements ViewTreeObserver.OnGlobalFocusChangeListener {

	/**
	 * Registration happens in the constructor, so creating the object is enough to start logging;
	 * nothing here removes the listener again.
	 */
	ActivityCallback(YiCaiGameActivity activity) {
		activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener(this);
	}

	public final void onGlobalFocusChanged(View oldFocus, View newFocus) {
		Log.d("DroidLib", "Focus " + oldFocus + " -> " + newFocus);
	}
}
