/*
 * Android activity that hosts the MIDlet runtime and acts as both the Platform and the
 * GameListener given to AppCore. onCreate publishes itself in static fields, wires up AppCore,
 * prepares storage, the window, the device and services, then loads the manifest unless a MIDlet
 * is already held. Activity pause and resume, the back key and the exit dialog all forward to
 * AppCore. exit tears everything down and ends the process. The system-service getters go through
 * currentActivity, so they assume onCreate has run.
 */
package com.yc.framework.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.a.state.ChargeManager;
import com.yc.framework.platform.GameListener;
import com.yc.framework.platform.Platform;

import dalvik.system.VMRuntime;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * 游戏的Activity
 */
public class YiCaiGameActivity extends Activity
		implements Handler.Callback, Platform, GameListener {
	
	/**
	 * These are static so framework code can reach screen metrics and the running activity without
	 * a reference; onCreate sets both.
	 */
	public static DisplayMetrics displayMetrics;
	public static Activity currentActivity;
	/**
	 * This is the AppCore singleton, so it and its loaded MIDlet outlive recreation of the
	 * activity.
	 */
	public AppCore gameManager = AppCore.getInstance();
	public static String resBase;
	public FrameLayout overlayLayout;
	View overlayView;
	/**
	 * 用户显示返回键的退出对话框
	 */
	boolean exitDialogShown = false;
    ArrayList editTexts = new ArrayList();

    private static Resources resources;
    public static Resources getAppResources() {
    	return resources;
    }
    public final void showExitDialog() {
        // The flag stops dialogs from stacking. Only No resets it, because Yes ends the process.
        if (exitDialogShown) {
        	return;
    	}
        
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("退出"); //exit
        dialog.setMessage("确定退出游戏"); //are you sure you want to exit
        dialog.setPositiveButton("是", new OnClickListener() { //yes
	    	public void onClick(DialogInterface dialog, int whichButton) {
	    		YiCaiGameActivity.this.exit();
	    	}
	    });
        dialog.setNegativeButton("否", new OnClickListener() { //no
	    	public void onClick(DialogInterface dialog, int whichButton) {
	    		exitDialogShown = false;
	    		YiCaiGameActivity.this.gameManager.resumeApp();
	    	}
	    });
        // The dialog cannot be cancelled, so only its two buttons close it and the flag stays in
        // step. The game is paused before the dialog is shown.
        dialog.setCancelable(false);
        YiCaiGameActivity.this.gameManager.pauseApp();
        dialog.create().show();

        exitDialogShown = true;
    }

    //*************************** PLATFORM IMPLEMENTATION ***************************
    
	private final Handler handler = new Handler(this);
	
	/**
	 * 释放资源
	 */
    private void freeResources() {
    	// The MIDlet is destroyed first, so its destroyApp runs while the device and services
    	// still exist.
    	gameManager.destroyApp();
    	getNotificationManager().cancel(254);
    	getNotificationManager().cancel(255);
    	
    	StateTracker.reset();
		DeviceManager.device.release();
    	ServiceManager.current.release();
		HookRegistry.clear();
		
		System.gc();
	}

	public final void addOverlay(View view) {
    	// The black full-screen overlay is built once and then reused.
    	if (overlayLayout == null) {
    		overlayLayout = new FrameLayout(currentActivity);
    		overlayLayout.setBackgroundColor(Color.BLACK);
    		overlayLayout.setId(792998026);
    		LayoutParams attrs = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    		overlayLayout.setLayoutParams(attrs);
    	}
    	// The CanvasHolder is posted to run later on the handler's thread, which is the main
    	// thread that constructed this activity.
    	handler.post(
    				new CanvasHolder(this, view));
    }

    public final void registerEditText(EditText editText) {
        // contains uses equals, so a field registered twice is kept only once.
        if (!editTexts.contains(editText)) {
        	editTexts.add(editText);
        }
    }

	public final void showToast(String msg, int duration) {
		Toast.makeText(this, msg, duration).show();
	}
	
	public final boolean handleUrl(String url)
								throws ConnectionNotFoundException {
		if (url.startsWith("http://")) {
			Uri uri = Uri.parse(url);
			startActivity(new Intent("android.intent.action.VIEW", uri));
		} else if (url.startsWith("tel:")) {
			Uri uri = Uri.parse(url);
			startActivity(new Intent("android.intent.action.DIAL", uri));
		} else {
			Log.w("DroidLib", "Not supported " + url);
			throw new ConnectionNotFoundException(url);
		}

		return true;
	}

	public final void exit() {
		freeResources();

		finish();
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	public final Activity getActivity() {
		// Falls back to this activity before onCreate sets currentActivity.
		return currentActivity != null ? currentActivity : this;
	}
	
	public final AudioManager getAudioManager() {
		// The service names are the literal values of the Context constants, such as audio for
		// AUDIO_SERVICE.
		return (AudioManager)currentActivity.getSystemService("audio");
	}
	
	public final TelephonyManager getTelephonyManager() {
		return (TelephonyManager)currentActivity.getSystemService("phone");
	}
	
	public final NotificationManager getNotificationManager() {
		return (NotificationManager)currentActivity.getSystemService("notification");
	}
	
	public final LocationManager getLocationManager() {
		return (LocationManager)currentActivity.getSystemService("location");
	}
	
	public final ConnectivityManager getConnectivityManager() {
		return (ConnectivityManager)currentActivity.getSystemService("connectivity");
	}
	
	public boolean handleMessage(Message msg) {
        // Returning false leaves messages to the Handler's default dispatch. Posted runnables such
        // as CanvasHolder never reach this method.
        return false;
    }
	
	public final View getOverlayView() {
        return overlayView;
    }

    public final Handler getHandler() {
        return handler;
    }

	//*************************** END OF PLATFORM IMPLEMENTATION ***************************
	
	//*************************** ACTIVITY OVERRIDING ***************************
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		StateTracker.update();
        Log.d("DroidLib", "onActivityResult:" + requestCode + "|" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Request 1 reports a charge. A ChargeResult that is absent or not an integer fails in
			// the try and is passed on as 5000, while "7" passes 7. A null intent reports nothing.
			case 1 :
				if (data != null) {
					Object str = data.getExtras().get("ChargeResult");
					int result;
					try{
						result = Integer.parseInt(str.toString());
					}catch (Exception e) {
						e.printStackTrace();
						result = 5000;
					}

					ChargeManager.getInstance().onChargeResult(result);
				}
				break;
			case 2 :
				Log.d("JoyLibActivity", new StringBuilder().append(resultCode).toString());
				break;
			default :
				break;
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		Log.d("DroidLib", "Configuration changed.");
		super.onConfigurationChanged(newConfig);
	}

	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Published first because the steps below reach the activity through this static
			// field.
			currentActivity = this;
		
        Log.d("DroidLib", "OnCreate.");

		try {
			// On a fresh launch the bundle is null; the exception is caught and resBase keeps its
			// earlier value.
			resBase = savedInstanceState.getString("RES_BASE");
		} catch (Exception e) {
			System.out.print(e.getMessage());
		}

		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		//初始化gameManager
		gameManager.setActivity(this);
		gameManager.setListener(this);
		AppCore.initStorage(currentActivity);
		
		// 12582912 is 12 × 1024 × 1024 bytes, so this asks for a 12 MB minimum heap.
		VMRuntime.getRuntime().setMinimumHeapSize(12582912);
        VMRuntime.getRuntime().setTargetHeapUtilization(0.75F);

		currentActivity.getWindow().setBackgroundDrawable(null);
		currentActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		currentActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before any content view is set, and onCreate sets
		// none.
		currentActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (HookRegistry.isEnabled()) {
			HookRegistry.register(new ActivityHook(this));
			HookRegistry.register(new ActivityCallback(this));
		}

		// The device and services are ready before loadManifest, which may start a MIDlet at once.
		DeviceManager.createDevice(currentActivity);
		ServiceManager.init(currentActivity);
		
		// This is skipped when AppCore already holds a MIDlet, for example after the activity is
		// recreated, so the game is not loaded twice.
		if (gameManager.getMidletAccess() == null) {
			gameManager.loadManifest();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
        Log.d("DroidLib", "OnDestroy.");
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back key asks before leaving the game
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Repeats from a held key fail the check above and go to super.
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onLowMemory() {
        ActivityManager am = (ActivityManager)currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
		List l = am.getRunningAppProcesses();
        int selfPid = Process.myPid();

        for (Iterator iterTask = l.iterator(); iterTask.hasNext();) {
            RunningAppProcessInfo info = (RunningAppProcessInfo)iterTask.next();
            // Importance numbers above IMPORTANCE_SERVICE rank below a service; every other such
            // listed process is killed and logged.
            if (info.pid != selfPid && info.importance > RunningAppProcessInfo.IMPORTANCE_SERVICE) {
				Process.killProcess(info.pid);
				Log.d("DroidLib", new StringBuilder()
						.append("Kill background process:")
						.append(info.processName)
						.append(" pid:")
						.append(info.pid).toString());
            }
		}
		super.onLowMemory();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	protected void onPause() {
		super.onPause();
		// Pausing is a no-op if the exit dialog has already paused the game.
		gameManager.pauseApp();
        Log.d("DroidLib", "OnPause.");
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	protected void onRestart() {
		super.onRestart();
        Log.d("DroidLib", "OnRestart.");
	}

	public void onResume() {
		super.onResume();
		gameManager.resumeApp();
		// Redraws the overlay when the activity comes back to the foreground.
		if (overlayLayout != null) {
			overlayLayout.invalidate();
		}
        Log.d("DroidLib", "OnResume.");
	}
	
	protected void onStart() {
        Log.d("DroidLib", "OnStart.");
		super.onStart();
	}
	
	protected void onStop() {
		super.onStop();
        Log.d("DroidLib", "OnStop.");
	}
}
