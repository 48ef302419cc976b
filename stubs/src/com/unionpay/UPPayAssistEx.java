// Stand-in for the UnionPay payment plugin's com.unionpay.UPPayAssistEx (not served by any
// registry). It opens the given pay screen (com.unionpay.uppay.PayActivity, itself a stand-in)
// for result with request code 10, as the plugin does.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

    public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId,
            String sysProvider, String orderInfo, String mode) {
        Intent intent = new Intent(activity, payActivity);
        intent.putExtra("paydata", orderInfo);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, 10);
        return 0;
    }
}
