/*
 * Plain holder for a binary message's address and payload bytes; both start null, and the setters
 * and getters store and return the given references without copying or validation.
 */
package com.yc.framework.plugin.gcf.util;

import javax.wireless.messaging.BinaryMessage;

/**
 * @ClassName: SmsBinaryMessage
 * @Description:数据短信，地址可带端口（sms://号码:端口）
 */
public final class SmsBinaryMessage implements BinaryMessage {

    private String address;

    private byte[] payloadData;

    @Override
    public final String getAddress() {
	return address;
    }

    @Override
    public final void setAddress(String address) {
	this.address = address;
    }

    @Override
    public final byte[] getPayloadData() {
	return payloadData;
    }

    @Override
    public final void setPayloadData(byte[] data) {
	payloadData = data;
    }
}
