package yc.ahdxc.appydmmhp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.yc.framework.J2meTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import yc.shop.Billing;

@RunWith(J2meTestRunner.class)
public class JLZGAPPTest {

  @Test
  public void aChargeResultCountsOnlyWithItsCreditAmount() {
    JLZGAPP app = Robolectric.buildActivity(JLZGAPP.class).get();
    // Reset because the result is static and shared across tests.
    Billing.result = 0;
    app.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("ChargeResult", "100"));
    assertEquals(-1, Billing.getResult()); // no credit_amount: 5000, unpaid
    app.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("ChargeResult", "100").putExtra("credit_amount", "2"));
    assertEquals(100, Billing.getResult());
    // A cancelled result with a null intent must still give -1, not throw.
    app.onActivityResult(1, Activity.RESULT_CANCELED, null);
    assertEquals(-1, Billing.getResult());
  }
}
