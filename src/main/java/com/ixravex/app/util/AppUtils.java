/*
 * Gathers static helpers used around the app: path and suffix constants, color and dp conversions,
 * URL builders, intents for links and sharing, package version lookup and FileProvider URIs. The
 * static block calls MyApplication.getInstance() when the class first loads, so the application
 * object must exist by then.
 */
package com.ixravex.app.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.util.TypedValue;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.ixravex.app.Activity.MyApplication;
import com.ixravex.app.model.Wish;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AppUtils {

	/**
	 * Folder under the app's internal files directory, ending in a slash so callers can append a
	 * file name directly.
	 */
	public static String giftDir;

	public static String screenshotDir;

	public static String suffixM2;

	public static String suffixM3;

	public static String suffixM4;
	public static String suffixMain;


	static {
		giftDir = MyApplication.getInstance().getFilesDir().getPath()
				+ "/gift/";
		screenshotDir = MyApplication.getInstance().getFilesDir().getPath()
				+ "/DCIM/Screenshots/";
		suffixM2 = "-m2";
		suffixM3 = "-m3";
		suffixM4 = "-m4";
		suffixMain = "-main";
	}

	/**
	 * Forces the top byte to ff, so 0x123456 becomes 0xff123456, which is a negative int; any bits
	 * above the low 32 are dropped by the cast.
	 */
	static public int toColor(long color) {
		// Or with 0xff000000, because alpha should always be opaque
		return (int) (color | 0xff000000);
	}

	static int[] dimensionCache = null;

	public static int getScreenWidth(Context ctx) {

		if (ctx == null) {
			ctx = MyApplication.getInstance().getApplicationContext();
		}

		if (ctx == null) {
			return 0;
		}

		WindowManager wm = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth();

	}

	public static int dpToPx(Context ctx, float dp) {
		Resources r = ctx.getResources();
		// The result is truncated, not rounded: at density 2.0, 1.7dp gives 3.4 and returns 3.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				r.getDisplayMetrics());
	}

	public static String buildShippingUrl(int cityId, int goodsId,
			String address) {
		try {
			// The address is percent-encoded as UTF-8; the empty string is returned only if that
			// encoding throws.
			return String.format(
					"http://api.cakeshop.example/shipping/loc?cityId=%d&goodsId=%d&address=%s",
					cityId, goodsId, URLEncoder.encode(address, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Only the four suffix fields are appended; any other value returns url unchanged, and a null
	 * suffix throws when equals is called on it.
	 */
	public static String appendSuffix(String url, String suffix) {
		if (suffix.equals(suffixM2)) {
			return new StringBuilder().append(url).append(suffixM2).toString();
		} else if (suffix.equals(suffixM3)) {
			return new StringBuilder().append(url).append(suffixM3).toString();
		} else if (suffix.equals(suffixM4)) {
			return new StringBuilder().append(url).append(suffixM4).toString();
		} else if (suffix.equals(suffixMain)) {
			return new StringBuilder().append(url).append(suffixMain)
					.toString();
		} else {
			return url;
		}
	}
	/**
	 * The intent names one explicit activity in package com.tencent.mm and catches nothing, so
	 * callers must make sure that app is installed.
	 */
	public static void shareTextToWeChat(Activity activity, String text) {
		Intent intent = new Intent();
		ComponentName comp = new ComponentName("com.tencent.mm",
				"com.tencent.mm.ui.tools.ShareImgUI");
		intent.setComponent(comp);
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(intent);
	}
	
	/**
	 * Only records an analytics event with the label and page name; no activity is started.
	 */
	public static void openPage(Context ctx, String label, String pageName) {
		com.analytics.agent.Analytics.onEventWithLabel(ctx, label, pageName);
	}
	public static String appendReferrer(String url, String referrer){
		StringBuilder sb = new StringBuilder();
		sb.append(url);
		Uri uri = Uri.parse(url);
		// If url already has a non-blank r parameter, it is returned as is and no cityId is added
		// either.
		String q = uri.getQueryParameter("r");
		if(StringUtils.isBlank(q)){
			// Example: url page?a=1, referrer home and a saved city with id 5 give
			// page?a=1&r=home&cityId=5; the referrer is appended without encoding.
			sb.append(url.contains("?")?"&r=":"?r=").append(referrer);
			Wish city = AppPreferences.loadCity(MyApplication.getInstance().getApplicationContext());
			if(city!=null && city.getCityId()!=0){
				if(StringUtils.isBlank(uri.getQueryParameter("cityId"))){
					sb.append("&cityId="+city.getCityId());
				}
			}
		}
		return sb.toString();
	}
	public static void openLink(String link, Activity activity) {
		// 先尝试把 birthdayplus 换成 cakecake 后打开，失败则用原链接打开
		if (StringUtils.isBlank(link)||activity==null){
			return ;
		}
		String convertedLink = link.replace("birthdayplus", "cakecake");
		
		try{
			Intent action = new Intent();
			action.setAction(Intent.ACTION_VIEW);
			action.setData(Uri.parse(convertedLink));
			activity.startActivity(action);
		}catch (Exception ex){
			// Reached only when starting the converted link throws; an exception from this second
			// start is not caught.
			Intent action = new Intent();
			action.setAction(Intent.ACTION_VIEW);
			action.setData(Uri.parse(link));
			activity.startActivity(action);
		}
		
	}
	
	public static int getVersionCode(Context context, String packageName) {
		try {
			PackageManager manage = context.getPackageManager();
			PackageInfo info = manage.getPackageInfo(packageName, 0);
			int versionCode = info.versionCode;
			return versionCode;
		} catch (Exception e) {
			// Any failure, such as an unknown package, yields -1.
			return -1;
		}
	}

	/**
	 * A content URI that other apps (camera, crop, share) may use for a file under one of the
	 * folders in res/xml/file_paths.xml.
	 */
	public static Uri fileUri(Context context, File file) {
		return FileProvider.getUriForFile(context, "com.ixravex.app.fileprovider", file);
	}

}
