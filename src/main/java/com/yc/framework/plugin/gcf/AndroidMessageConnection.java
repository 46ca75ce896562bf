/*
 * Adapts the J2ME wireless messaging connection to Android SMS. The constructor registers the
 * instance with AppCore as an SMS receiver, so onSmsReceived keeps the latest incoming SMS and
 * wakes the listener, and receive turns it into a text message. send can first block on a
 * confirmation dialog posted to the UI handler, whose button listeners set the static
 * confirmResult. It then registers itself for the "SMS_SENT" broadcast, passes the message to
 * SmsManager, and polls sendStatus until onReceive records the outcome.
 */
package com.yc.framework.plugin.gcf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.gsm.SmsManager;
import android.telephony.gsm.SmsMessage;
import android.util.Log;

import com.yc.framework.core.AppCore;
import com.yc.framework.plugin.gcf.util.SmsBinaryMessage;
import com.yc.framework.plugin.gcf.util.SmsReceiver;
import com.yc.framework.plugin.gcf.util.SmsTextMessage;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public class AndroidMessageConnection extends BroadcastReceiver implements
	SmsReceiver, MessageConnection {

    /**
     * Static, so when true every send on any instance waits for the user's answer before sending.
     */
    public static boolean needConfirm = false;

    /**
     * 0 while the dialog is pending, 1 when accepted, 2 when declined; volatile so send's waiting
     * loop sees writes made on the dialog thread.
     */
    public static volatile int confirmResult = 0;

    /**
     * Only the most recent SMS is kept; each arrival overwrites it and receive does not clear it,
     * so repeated receive calls return the same message.
     */
    private SmsMessage lastSms;

    private MessageListener messageListener;

    private String address;

    private PendingIntent sentIntent;

    /**
     * 0 while a send is pending, 1 after a successful result, 2 after a failure; written by
     * onReceive and polled by send.
     */
    private volatile int sendStatus = 0;

    public AndroidMessageConnection(String address) {
	// Registration happens on construction, so incoming SMS reach this object before any listener
	// is set.
	AppCore.getInstance().addSmsReceiver(this);
	this.address = address;
    }

    @Override
    public void close() throws IOException {
    }

    @Override
    public Message newMessage(String type) {
	// Passing null lets the connection's own address become the default.
	return newMessage(type, null);
    }

    private static void sendTextSms(String address, String msg,
	    PendingIntent sentIntent) {
	SmsManager smsManager = SmsManager.getDefault();
        // divideMessage splits text too long for one SMS, and the same sentIntent is attached to
        // every part.
        ArrayList<String> parts = smsManager.divideMessage(msg);
        for (String part : parts) {
        	smsManager.sendTextMessage(address, null, part, sentIntent, null);
		Log.d("WMA", "Send " + part + " to " + address);
        }
    }

    @Override
    public Message newMessage(String type, String address) {
	Message msg;

	// Only "text" and "binary" are accepted; any other type throws IllegalArgumentException.
	if (type.equals("text")) {
	    msg = new SmsTextMessage();
	} else if (type.equals("binary")) {
	    msg = new SmsBinaryMessage();
	} else {
	    throw new IllegalArgumentException(type);
	}
	// An explicit address wins over the connection address; if both are null the message gets no
	// address.
	if (address != null) {
	    msg.setAddress(address);
	} else if (this.address != null) {
	    msg.setAddress(this.address);
	}
	return msg;
    }

    @Override
    public int numberOfSegments(Message msg) {
	// Always reports one segment, whatever the message size.
	return 1;
    }

    @Override
    public final void onSmsReceived(SmsMessage msg) {
	lastSms = msg;
	if (messageListener != null) {
	    messageListener.notifyIncomingMessage(this);
	}
    }

    @Override
    public void onReceive(Context context, Intent intent) {
	if (intent.getAction().equals("SMS_SENT")) {
	    // send registers this receiver anew on each call, so it is unregistered at the first
	    // result to keep registrations paired with sends.
	    context.unregisterReceiver(this);
	    // RESULT_OK maps to status 1; any other result code maps to 2.
	    if (getResultCode() == Activity.RESULT_OK) {
		sendStatus = 1;
		Log.d("WMA", "Send success.");
	    } else {
		sendStatus = 2;
		Log.d("WMA", "Send fail code " + getResultCode());
	    }
	}
    }

    @Override
    public Message receive() throws IOException, InterruptedIOException {
	// Returns null until an SMS has arrived; the result is always a text message built from the
	// display address and body.
	SmsTextMessage message = null;
	if (lastSms != null) {
	    message = new SmsTextMessage();
	    message.setAddress(lastSms.getDisplayOriginatingAddress());
	    message.setPayloadText(lastSms.getDisplayMessageBody());
	}
	return message;
    }

    @Override
    public void send(Message msg) throws IOException, InterruptedIOException {
	if (needConfirm) {
	    confirmResult = 0;
	    synchronized (this) {
		// The dialog must be built on the UI thread, so it is posted there while this thread
		// waits.
		AppCore.getInstance().getActivity().getHandler().post(new ConfirmDialogTask(this));
		while (confirmResult == 0) {
		    try {
			// The timed wait rechecks confirmResult every 200 ms, so a notify that lands before
			// the wait starts cannot leave this loop stuck.
			this.wait(200);
		    } catch (InterruptedException e) {
			throw new InterruptedIOException();
		    }
		}
		// A decline (2) is reported as InterruptedIOException.
		if (confirmResult != 1) {
		    throw new InterruptedIOException();
		}
	    }
	}
	Activity activity = AppCore.getInstance().getActivity().getActivity();
	// Reset before registering so a previous send's result cannot end this wait.
	sendStatus = 0;

	sentIntent = PendingIntent.getBroadcast(activity, 0, new Intent("SMS_SENT"), 0);
	activity.registerReceiver(this, new IntentFilter("SMS_SENT"));

	if (msg != null && msg.getAddress().startsWith("sms://")) {
	    msg.setAddress(msg.getAddress().substring(6));
	} else {
	    Log.w("WMA", "Send invalid sms " + msg.getAddress() + " .");
	}
	if (msg instanceof SmsTextMessage) {
	    TextMessage message = (TextMessage) msg;
	    sendTextSms(message.getAddress(), message.getPayloadText(), sentIntent);
	} else if (msg instanceof SmsBinaryMessage) {
	    BinaryMessage message = (BinaryMessage) msg;
	    String address = message.getAddress();
	    // Text after the colon is the port: "+123:5000" sends to "+123" on port 5000; with no
	    // colon the port stays 0. The short cast keeps the low 16 bits.
	    int p = address.indexOf(":");
	    short port = 0;
	    if (p != -1) {
		port = (short) Integer.parseInt(address.substring(p + 1));
	    }
	    String destinationAddress = p != -1 ? address.substring(0, p) : address;
	    byte[] data = message.getPayloadData();
	    SmsManager smsManager = SmsManager.getDefault();
	    smsManager.sendDataMessage(destinationAddress, null, port, data,
		    sentIntent, null);
	    Log.d("WMA", "Send " + data + " to " + destinationAddress);
	}
	synchronized (this) {
	    // Polls every 200 ms until onReceive sets a status; an interrupt becomes
	    // InterruptedIOException.
	    while (sendStatus == 0) {
		try {
		    Thread.sleep(200);
		} catch (InterruptedException e) {
		    throw new InterruptedIOException();
		}
	    }
	}
	// Status 2 fails the send; status 1 returns normally.
	if (sendStatus == 2) {
	    throw new InterruptedIOException();
	}
    }

    @Override
    public void setMessageListener(MessageListener messageListener)
	    throws IOException {
	// A null listener stops notifications; received SMS are still stored.
	this.messageListener = messageListener;
    }

}
