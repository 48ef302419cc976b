/*
 * The public getters each read one fact from the context or the platform: Build fields, the
 * default Locale, the package manager, the connectivity, telephony or wifi service, display
 * metrics or the secure settings. Private helpers share the lookups. getMetaData serves both
 * manifest keys, getActiveNetwork both network getters, getTelephony the three SIM and device ids,
 * getPackageInfo both version getters, and nonNull turns null into "". Only getUdid keeps state,
 * storing its id in shared preferences the first time it runs.
 */
package com.ixravex.app.stat.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.UUID;

/**
 * Static device, network and package facts for the stat records and the web pages' user agent.
 * Values the device withholds come back as "" (or 0).
 */
public class DeviceUtils {

    /** The current screen's class name when context is an Activity, else "". */
    public static String getActivities(Context context) {
        // An application or service context is not an Activity, so it yields "".
        return context instanceof Activity ? context.getClass().getName() : "";
    }

    /** Manifest meta-data OI_CHANNEL (e.g. "2011"), "" when absent. */
    public static String getChannelId(Context context) {
        return getMetaData(context, "OI_CHANNEL");
    }

    /** Manifest meta-data OI_APPKEY, "" when absent. */
    public static String getProductKey(Context context) {
        return getMetaData(context, "OI_APPKEY");
    }

    /**
     * String.valueOf turns a non-string meta-data value, such as a number stored as an integer,
     * into text, so 2011 gives "2011". A missing bundle, a missing key or any failing lookup falls
     * through to "".
     */
    private static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(name) != null) {
                return String.valueOf(info.metaData.get(name));
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    public static String getModelName() {
        return Build.MODEL;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static int getPlatformCode(Context context) {
        return Build.VERSION.SDK_INT;
    }

    /**
     * True only for a connected Wi-Fi network; no active network, one still connecting, or a
     * mobile one gives false.
     */
    public static boolean isWifiAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The active network's type name ("WIFI", "MOBILE"...), "" when offline. */
    public static String getNetwork(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info == null ? "" : info.getTypeName();
    }

    /**
     * A missing service or a failing call yields null, which both network getters treat as
     * offline.
     */
    private static NetworkInfo getActiveNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * As in getImsi and getMccmnc, any exception, including the one a null service causes, yields
     * "", and nonNull turns a null id into "".
     */
    public static String getImei(Context context) {
        try {
            return nonNull(getTelephony(context).getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImsi(Context context) {
        try {
            return nonNull(getTelephony(context).getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMccmnc(Context context) {
        try {
            return nonNull(getTelephony(context).getSimOperator());
        } catch (Exception e) {
            return "";
        }
    }

    private static TelephonyManager getTelephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * A null wifi service throws inside the try and gives "", as do a null connection info and a
     * null MAC.
     */
    public static String getWifiMac(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            return info == null ? "" : nonNull(info.getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    /** "widthxheight" in pixels, e.g. "1080x1920". */
    public static String getResolution(Context context) {
        // Nothing is caught here, so a failing resources lookup reaches the caller.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * The device id: MD5 of ANDROID_ID, or of a random UUID when the device gives none. Kept in
     * the stat conf prefs so it stays the same for this install.
     */
    public static String getUdid(Context context) {
        // Mode 0 is MODE_PRIVATE; an empty stored value means no id has been made yet.
        SharedPreferences prefs = context.getSharedPreferences("octinn_stat_conf", 0);
        String udid = prefs.getString("udid", "");
        if (TextUtils.isEmpty(udid)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // An empty ANDROID_ID falls back to a random UUID, so the id in that case differs on
            // each fresh install; either way the stored value is the MD5 output.
            udid = Md5Util.md5(TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString() : androidId);
            // commit writes synchronously, so the id is saved before it is returned, and later
            // calls read it back.
            prefs.edit().putString("udid", udid).commit();
        }
        return udid;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * Only NameNotFoundException is caught; the null it returns makes getVersionCode give 0 and
     * getVersionName give "".
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
