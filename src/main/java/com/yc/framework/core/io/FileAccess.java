/*
 * Opens an asset stream, using the current activity as context and falling back to the application
 * from ActivityThread when no activity is set.
 */
package com.yc.framework.core.io;

import android.app.ActivityThread;
import android.content.Context;

import com.yc.framework.core.YiCaiGameActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * 读资源文件："/bin/x" 对应 assets 下的 "bin/x"
 */
public final class FileAccess {

	public static InputStream openStream(String name) throws IOException {
		Context context = YiCaiGameActivity.currentActivity;
		if (context == null) {
			context = ActivityThread.currentApplication();
		}
		// Removes one leading slash, so "/bin/x.png" opens asset "bin/x.png"; AssetManager.open
		// throws IOException for a missing file.
		return context.getAssets().open(name.startsWith("/") ? name.substring(1) : name);
	}
}
