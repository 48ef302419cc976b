/*
 * Keeps a static reference to the running application and sets up the in-memory image cache on
 * start. It answers login state from the user stored in preferences.
 */
package com.ixravex.app.Activity;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ixravex.app.image.ImageManager;
import com.ixravex.app.model.UserInfo;
import com.ixravex.app.util.AppPreferences;

public class MyApplication extends Application {
	private static int memoryCacheSize = 1024 * 1024 * 10;
	private static Bitmap.CompressFormat imageFormat = Bitmap.CompressFormat.PNG;
	private static int imageQuality = 100;
	private static MyApplication instance;
	/**
	 * Below API 33 the app's broadcast receivers require this signature permission of the sender
	 * (declared in the manifest), so that only this app reaches them.
	 */
	public static final String BROADCAST_PERMISSION = "com.ixravex.app.permission.BROADCAST";

	public static MyApplication getInstance() {
		return instance;
	};
	
	private void initImageCache() {
		// Replaces the initial value with one eighth of the maximum heap divided by 1024. Example:
		// a 256 MB heap gives 268435456 / 1024 / 8 = 32768.
		memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
		ImageManager.getInstance().init(this, "gift/ImageCache",
				memoryCacheSize, imageFormat, imageQuality, ImageManager.CacheType.MEMORY);
	}
	
	/**
	 * Logged in means the stored user has a non-empty token. The user is read from preferences
	 * again on every call.
	 */
	public boolean isLoggedIn(){
		return !TextUtils.isEmpty(getUserProfile().getToken());
	}

	public UserInfo getUserProfile() {
		UserInfo user = AppPreferences.loadUser();
		return user;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first thing in onCreate, so getInstance returns null only before this point.
		instance = this;
		initImageCache();
	}

}
