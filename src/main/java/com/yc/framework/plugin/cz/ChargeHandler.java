/*
 * Lazily created singleton that writes a normalized payment result into the static Billing.result
 * field.
 */
package com.yc.framework.plugin.cz;

import yc.shop.Billing;

/**
 * 计费结果处理：把计费界面返回的结果交给 Billing，
 * 100 为支付成功，其余都按支付失败 (-1) 处理
 */
public final class ChargeHandler {

	private static ChargeHandler instance;

	public static final ChargeHandler getInstance() {
		if (instance == null) {
			instance = new ChargeHandler();
		}
		return instance;
	}

	public void handleResult(int result) {
		// Example: 100 stays 100, while 0, 1 or any other code becomes -1.
		Billing.result = result == 100 ? 100 : -1;
	}
}
