// Stand-in for the UnionPay plugin's pay screen com.unionpay.uppay.PayActivity. It pays
// nothing: it closes at once with the extra pay_result "fail", unless a test's own call to
// setPayResult chose another answer ("success", "cancel"). It keeps the last order for tests.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
    private static String payResult = "fail";
    private static String lastOrderInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lastOrderInfo = getIntent().getStringExtra("paydata");
        Intent data = new Intent();
        data.putExtra("pay_result", payResult);
        setResult(RESULT_OK, data);
        finish();
    }

    /** For tests: the pay_result the next payments answer. */
    public static void setPayResult(String result) {
        payResult = result;
    }

    public static String getLastOrderInfo() {
        return lastOrderInfo;
    }
}
