/*
 * Sends broadcasts from an Activity. One carries a share's result and platform code as extras; the
 * other carries no extras and uses a second action.
 */
package com.ixravex.app.util;

import android.app.Activity;
import android.content.Intent;

public class ShareBroadcaster {

    public static void sendShareResultBroadcast(Activity activity, boolean result,
                                                int platform) {
        Intent i = new Intent("com.octinn.shareresult");
        i.putExtra("result", result);
        i.putExtra("platform", platform);
        activity.sendBroadcast(i);
    }

    public static void sendGiftLogBroadcast(Activity activity) {
        Intent i = new Intent("com.octinn.giftlog");
        activity.sendBroadcast(i);
    }
}
