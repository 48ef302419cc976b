/*
 * Sends messages to Android's log under one fixed tag, but only while StatManager reports itself
 * enabled. The flag is checked on each call, so a change takes effect on the next message.
 */
package com.ixravex.app.stat.util;

import android.util.Log;

import com.ixravex.app.stat.StatManager;

public class StatLog {
    private static String TAG = "StatAgent";

    public static void error(String message) {
        StatManager agent = StatManager.getInstance();
        boolean flag = agent.getEnabled();
        if (flag) {
            Log.e(TAG, message);
        }
    }

    public static void debug(String message) {
        StatManager agent = StatManager.getInstance();
        boolean flag = agent.getEnabled();
        if (flag) {
            Log.d(TAG, message);
        }
    }
}
