/*
 * Plain holder for a text message's address and payload text; both start null and are stored and
 * returned as given, without any checks.
 */
package com.yc.framework.plugin.gcf.util;

import javax.wireless.messaging.TextMessage;

/**
 * @ClassName: SmsTextMessage
 * @Description:文本短信
 */
public final class SmsTextMessage implements TextMessage {

    private String address;

    private String payloadText;

    @Override
    public final String getAddress() {
	return address;
    }

    @Override
    public final void setAddress(String address) {
	this.address = address;
    }

    @Override
    public final String getPayloadText() {
	return payloadText;
    }

    @Override
    public final void setPayloadText(String data) {
	payloadText = data;
    }
}
