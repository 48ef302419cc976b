/*
 * Static entry points that forward lifecycle calls, file appends and device-info requests to the
 * StatManager singleton or to StatCache, so callers never touch either class directly.
 */
package com.ixravex.app.stat;

import android.content.Context;

import com.ixravex.app.stat.model.DeviceInfo;

public class StatApi {

    /**
     * Appends res and a newline to the named app-private file; the success flag from StatCache is
     * dropped.
     */
    public static void writeFile(Context context, String filename, String res) {
        StatCache.writeFile(context, filename, res);
    }

    public static void onLaunch(Context context) {
        StatManager.getInstance().onLaunch(context);
    }

    public static void onResume(Context context) {
        StatManager.getInstance().onResume(context);
    }

    public static void onExited(Context context) {
        StatManager.getInstance().onExited(context);
    }

    public static DeviceInfo getStatInfo(Context context) {
        return StatManager.getInstance().buildStatInfo(context);
    }
}
