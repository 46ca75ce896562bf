/*
 * Binder that hands clients a direct reference to the service object, which only works for clients
 * in the same process.
 */
package com.yc.framework.core;

import android.os.Binder;

/**
 * 绑定YiCaiService时交给客户端
 */
final class ServiceBinder extends Binder {

	final YiCaiService service;

	ServiceBinder(YiCaiService service) {
		this.service = service;
	}
}
