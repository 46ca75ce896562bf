/*
 * Lazily created singleton whose only work is logging the result code it receives under the tag
 * ChargeManager; it does not forward the result anywhere.
 */
package com.a.state;

import android.util.Log;

/**
 * 计费界面返回的结果（requestCode 1 的 ChargeResult）；结果交给商店的是 ChargeHandler
 */
public final class ChargeManager {

    private static ChargeManager instance;

    public static ChargeManager getInstance() {
        // The instance is created on the first call and reused after that.
        if (instance == null) {
            instance = new ChargeManager();
        }
        return instance;
    }

    public void onChargeResult(int result) {
        Log.d("ChargeManager", "ChargeResult " + result);
    }
}
