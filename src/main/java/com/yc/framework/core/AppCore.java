/*
 * Singleton that runs one MIDlet inside an Android activity. loadManifest parses the asset
 * manifest into a property map and a name-to-class midlet table, then either starts a lone entry
 * or shows a chooser. startMidlet builds the class by reflection and hands its access object to
 * launch. pauseApp, resumeApp and destroyApp forward lifecycle events to that access object, use
 * the paused and stopped flags so that repeated events act once, and refresh StateTracker after
 * each change. setActivity must come before loadManifest or addSmsReceiver, because both use the
 * stored activity.
 */
package com.yc.framework.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.gsm.SmsMessage;
import android.util.Log;
import android.widget.Toast;

import com.yc.framework.platform.GameListener;
import com.yc.framework.platform.MidletAccess;
import com.yc.framework.platform.Platform;
import com.yc.framework.plugin.gcf.util.GcfUtil;
import com.yc.framework.plugin.gcf.util.SmsReceiver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

public final class AppCore {

	public static void initStorage(Activity activity) {
    	RecordStore.initRecordStore(activity);
    }

	/**
	 * Serves both the first start and every resume, so startApp runs again after each pause. A
	 * null argument leaves the stored access unchanged and returns false. If startApp throws, the
	 * method also returns false, but the access has already been stored by then.
	 */
	private boolean launch(MidletAccess midletAccess) {
		try {
			if (midletAccess != null) {
				this.midletAccess = midletAccess;
				midletAccess.startApp();
				StateTracker.update();
			} else {
				Log.w("JAM", "Start Null MIDlet.");
				return false;
			}
		} catch (MIDletStateChangeException localMIDletStateChangeException) {
			localMIDletStateChangeException.printStackTrace();
			Log.w("JAM", new StringBuilder()
					.append("StartApp exception!").append(localMIDletStateChangeException.toString()).toString());
			return false;
		}
		Log.d("JAM", new StringBuilder().append("StartApp ").append(midletAccess.midlet.getClass().getName()).toString());
		return true;
	}
	/**
	 * Starts true and is not changed here; while it is true, a manifest with exactly one midlet is
	 * started without asking.
	 */
	private boolean autoStart = true;
	private MidletAccess midletAccess;
    private GcfUtil gcfUtil;
    /**
     * stopped begins true and turns false only after a MIDlet is successfully built.
     */
    private boolean paused = false;
    private boolean stopped = true;

    /**
     * Maps midlet display name to class name in manifest order, so the chooser lists entries as
     * they are written.
     */
    Map midlets = new LinkedHashMap();
	private Map properties = new LinkedHashMap();
	String mainClassName;
	private Platform activity;

	private GameListener listener;
	/**
	 * A non-empty vector means the single broadcast receiver is currently registered.
	 */
	private final Vector smsReceivers = new Vector();
	private BroadcastReceiver smsBroadcastReceiver;
	private static final int[] scratchBuffer = new int[100];
	private static AppCore instance;

	public static final AppCore getInstance() {
		if (instance == null) {
			instance = new AppCore();
		}
		return instance;
	}

	private AppCore() {
	}

	/**
	 * Any failure is logged and leaves stopped unchanged. launch still runs with whatever access
	 * was stored earlier; on a first start that is null, so launch only logs and returns false.
	 */
	final void startMidlet(String mainClassName) {
		try {
			midletAccess = ((MIDlet)Class.forName(mainClassName).newInstance()).getMidletAccess();
			StateTracker.update();
			stopped = false;
		} catch (Exception localException) {
			Log.w("JAM", localException.toString());
			activity.showToast("", Toast.LENGTH_SHORT);
		}
		launch(midletAccess);
	}

	/**
	 * Returns null for a key the manifest did not contain.
	 */
	public final String getProperty(String key) {
		return (String)properties.get(key);
	}

	public final void setListener(GameListener listener) {
		this.listener = listener;
	}

	public final void setActivity(YiCaiGameActivity activity) {
		this.activity = activity;
	}

	public final void setGcfUtil(GcfUtil gcfUtil) {
		this.gcfUtil = gcfUtil;
	}

	public final void loadManifest() {
		// Lines without a colon are skipped. The key and value are split at the first colon, so a
		// value may itself contain colons.
		try {
			InputStream localInputStream = this.activity.getActivity().getAssets().open("META-INF/MANIFEST.MF");
			BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(localInputStream, "UTF-8"));

			Log.d("JAM", "Start to analyze META-INF/MANIFEST.MF.");
			String str1;

			while ((str1 = localBufferedReader.readLine()) != null) {
				str1.trim();
				int j = str1.indexOf(':');
				if (j >= 0) {
					String str3 = str1.substring(0, j).trim();
					String str4 = str1.substring(j + 1).trim();
					// Only lines containing MIDlet- followed by a digit declare midlets;
					// MIDlet-Name, for example, has no digit after the dash and becomes a
					// property.
					Pattern localPattern = Pattern.compile("\\bMIDlet-\\d");
					Matcher localMatcher = localPattern.matcher(str1);
					if (localMatcher.find()) {

						// Splits the value at its first and last commas. For "MIDlet-1: Demo,
						// /i.png, app.Main" the entry stored is Demo to app.Main. A value with one
						// comma still works because p1 equals p2; a value with no comma is only
						// logged.
						int p1 = str4.indexOf(',');
						int p2 = str4.lastIndexOf(',');
						if ((p1 >= 0) && (p2 >= 0)) {
							String t1 = str4.substring(0, p1).trim();
							String t2 = str4.substring(p1 + 1, p2).trim();
							String t3 = str4.substring(p2 + 1).trim();
							// A repeated name replaces the earlier class but keeps its first
							// position.
							this.midlets.put(t1, t3);
							Log.d("JAM", new StringBuilder().append("The midlet ").append(str1).append(" has added.").toString());
						} else {
							Log.w("JAM", new StringBuilder().append("The midlet ").append(str3).append(":")
									.append(str4).append(" where p1=")
									.append(p1).append(" p2=").append(p2)
									.toString());
						}
					} else {
						this.properties.put(str3, str4);
					}
				} 
			}
			localBufferedReader.close();

			if (this.midlets.isEmpty()) {
				Log.w("JAM", "No midlets found in MANIFEST.MF.");
                Toast.makeText(this.activity.getActivity(), "", Toast.LENGTH_LONG).show();
			} else {
				// With one entry, its class becomes the main class; the return skips the chooser
				// even when autoStart is false.
				if (this.midlets.size() == 1) {
					this.mainClassName = (String)this.midlets.values().toArray()[0];

					if (this.autoStart)
						startMidlet(this.mainClassName);
					return;
				}
				
				// With several entries, the names in manifest order become the chooser's items,
				// and the same array is given to MidletChoiceListener.
				String[] strArr = new String[this.midlets.keySet().size()];
				this.midlets.keySet().toArray(strArr);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this.activity.getActivity());
                builder.setTitle("");
                builder.setItems(strArr, new MidletChoiceListener(this, strArr));
                builder.create().show();
			}
		} catch (IOException localIOException) {
			// A read failure ends parsing, and entries read before it stay in the maps.
			Log.w("JAM", "MANIFEST.MF may not exist or invalid.");
			activity.showToast("", 2000);
		}
	}

	/**
	 * The listener may throw for unsupported schemes; with no listener this returns false.
	 */
	public final boolean openUrl(String url) throws ConnectionNotFoundException {
		if (this.listener != null) {
			return this.listener.handleUrl(url);
		}
		return false;
	}

	public final void destroyApp() {
		try {
			// The flag is set before the call, so a destroyApp that throws still counts as
			// stopped.
			if ((this.midletAccess != null) && !this.stopped){
				stopped = true;
				midletAccess.destroyApp();
				StateTracker.update();
				Log.d("JAM", new StringBuilder().append("DestroyApp ").append(this.midletAccess.midlet.getClass().getName()).toString());
			}
			// If destroyApp threw, the catch skips this clearing and the SMS cleanup.
			this.properties.clear();
			this.midlets.clear();
			// The broadcast receiver exists only after a first addSmsReceiver, so it is
			// unregistered only in that case.
			if (!this.smsReceivers.isEmpty()) {
				this.activity.getActivity().unregisterReceiver(smsBroadcastReceiver);
				this.smsReceivers.clear();
			}
		} catch (MIDletStateChangeException localMIDletStateChangeException) {
			localMIDletStateChangeException.printStackTrace();
			Log.w("JAM", localMIDletStateChangeException.toString());
		}
	}

	public final void exitApp() {
		this.activity.exit();
	}

	/**
	 * 暂停，切到后台运行
	 */
	public final void pauseApp() {
		// The display is paused only if something is currently shown.
		if ((this.midletAccess != null) && !paused) {
			paused = true;
			this.midletAccess.pauseApp();
			StateTracker.update();
			if (DeviceManager.device.getCurrentDisplayable() != null) {
				DeviceManager.device.pauseDisplay();
			}
			Log.d("JAM", new StringBuilder().append("PauseApp ").append(this.midletAccess.midlet.getClass().getName()).toString());
		}
	}

	/**
	 * 恢复
	 */
	public final void resumeApp() {
		// Gives focus back and resumes drawing only when the current screen has a view.
		if ((this.midletAccess != null) && paused) {
			paused = false;
			launch(this.midletAccess);
			StateTracker.update();
			javax.microedition.lcdui.Displayable localDisplayable1 = DeviceManager.device.getCurrentDisplayable();
			if ((localDisplayable1 != null) && (localDisplayable1.getView() != null)) {
				localDisplayable1.getView().requestFocus();
				DeviceManager.device.resumeDisplay();
			}
			Log.d("JAM", new StringBuilder().append("ResumeApp ").append(this.midletAccess.midlet.getClass().getName()).toString());
		}
	}

	public final MidletAccess getMidletAccess() {
		return this.midletAccess;
	}

	public final boolean isAutoStart() {
		return this.autoStart;
	}

	public final Platform getActivity() {
		return this.activity;
	}

	/**
	 * 登记短信接收者，收到的短信分发给每个接收者
	 */
	public final void addSmsReceiver(SmsReceiver receiver) {
		// Only the first receiver registers the broadcast receiver; later ones just join the
		// vector. Messages are delivered in add order, so a receiver added twice gets each message
		// twice. Receivers are removed only by destroyApp.
		if (this.smsReceivers.isEmpty()) {
			this.activity.getActivity().registerReceiver(smsBroadcastReceiver = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					Object[] pdus = (Object[]) intent.getExtras().get("pdus");
					for (int i = 0; i < pdus.length; i++) {
						SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus[i]);
						for (int j = 0; j < smsReceivers.size(); j++) {
							((SmsReceiver) smsReceivers.elementAt(j)).onSmsReceived(sms);
						}
					}
				}
			}, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		}
		this.smsReceivers.addElement(receiver);
	}

	public final GcfUtil getGcfUtil() {
		return this.gcfUtil;
	}

	public final boolean isPaused() {
		return this.paused;
	}

	public final boolean isStopped() {
		return this.stopped;
	}
}
