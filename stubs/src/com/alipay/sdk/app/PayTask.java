// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (not served by any registry). It pays
// nothing: pay() answers in Alipay's result format with resultStatus 4000 (payment failed),
// unless a test's own call to setResultStatus chose another status.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String resultStatus = "4000";

    public PayTask(Activity activity) {
    }

    /** Blocks like the SDK (callers run it off the main thread) and returns the result string. */
    public String pay(String orderInfo) {
        String status = resultStatus;
        String memo = "9000".equals(status) ? "支付成功" : "订单支付失败";
        return "resultStatus={" + status + "};memo={" + memo + "};result={}";
    }

    /** For tests: the status the next payments answer ("9000" means paid). */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }
}
