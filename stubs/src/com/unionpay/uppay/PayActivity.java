// Stand-in for the UnionPay plugin's pay screen com.unionpay.uppay.PayActivity. It pays
// nothing: it closes at once with the extra pay_result "fail", unless a test's own call to
// setPayResult chose another answer ("success", "cancel").
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
    private static String payResult = "fail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("pay_result", payResult);
        setResult(RESULT_OK, data);
        finish();
    }

    /** For tests: the pay_result the next payments answer. */
    public static void setPayResult(String result) {
        payResult = result;
    }
}
