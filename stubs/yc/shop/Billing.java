// Plain stand-in for the payment SDK's Billing class, which can't be had here.
// pay() answers unpaid (result = -1); only a test's own call may set 100 (paid).
package yc.shop;

import android.app.Activity;

public final class Billing {
  /** 0: idle, 100: paid, -1: failed or cancelled */
  public static int result;

  public static int getResult() {
    return result;
  }

  public static void pay(Activity activity, String code) {
    result = -1;
  }
}
