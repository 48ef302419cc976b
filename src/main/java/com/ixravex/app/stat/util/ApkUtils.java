/*
 * Finds the installed package file through the context's ApplicationInfo.sourceDir and passes it
 * to ApkInfoReader. getApkInfo returns null when no path is found. getApkPath swallows any
 * Throwable from the lookup and then returns null.
 */
package com.ixravex.app.stat.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.apk.info.reader.ApkInfo;
import com.apk.info.reader.ApkInfoReader;

import java.io.File;

public class ApkUtils {
    public static ApkInfo getApkInfo(Context context) {
        String apkPath = getApkPath(context);
        if (TextUtils.isEmpty(apkPath)) {
            return null;
        }
        ApkInfo info = ApkInfoReader.read(new File(apkPath));
        return info;
    }

    private static String getApkPath(Context context) {
        String source = null;
        try {
            ApplicationInfo info = context.getApplicationInfo();
            if (null == info) {
                return null;
            }
            source = info.sourceDir;
        } catch (Throwable e) {
        }
        return source;
    }
}
