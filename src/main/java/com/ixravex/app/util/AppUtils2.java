package com.ixravex.app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtils2 {
	public static int getVersionCode(Context context, String packageName) {
		try {
			PackageManager manage = context.getPackageManager();
			PackageInfo info = manage.getPackageInfo(packageName, 0);
			int versionCode = info.versionCode;
			return versionCode;
		} catch (Exception e) {
			return -1;
		}
	}

}
