package com.ixravex.app.stat.util;

import java.io.File;

/**
 * Facts about the system the app runs on.
 */
public class Environment {
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su"
    };

    /** True when an su binary is present in one of the usual places. */
    public static boolean isRoot() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
