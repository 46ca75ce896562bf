/*
 * Callback interface that receives each incoming SMS as a platform SmsMessage.
 */
package com.yc.framework.plugin.gcf.util;

import android.telephony.gsm.SmsMessage;

/**
 * @ClassName: SmsReceiver
 * @Description:接收短信，由AppCore的接收者列表分发
 */
public interface SmsReceiver {

    void onSmsReceived(SmsMessage msg);
}
