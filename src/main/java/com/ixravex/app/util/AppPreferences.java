/*
 * Reads and writes app state in several SharedPreferences files. "usermsg" holds the session token
 * and uid, profile fields, the current city, hot city ids and address data. "fileupload" holds
 * upload credentials for three key sets, "data" holds the browsing history and the GPS city
 * override, and "sina_auth" and "passwordStatus" each have a file of their own. Most methods use
 * the application context when given null, and every write uses commit, which writes
 * synchronously. The history methods share a JSON array string keyed by goodsId.
 */
package com.ixravex.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.ixravex.app.Activity.MyApplication;
import com.ixravex.app.model.SnsAccount;
import com.ixravex.app.model.UserInfo;
import com.ixravex.app.model.Wish;
import com.ixravex.app.parser.AccessToken;
import com.ixravex.app.parser.LoginParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地SharedPreferences数据的读写封装类
 * 
 */
public class AppPreferences {

	/**
	 * The login state is derived only from the stored token. saveToken and saveUser set it, and
	 * clearUser resets it to "".
	 */
	public static boolean isLoggedIn(Context context) {
		if (context == null) {
			context = MyApplication.getInstance().getApplicationContext();
		}
		// A token that was never saved reads as "", so a fresh install counts as logged out.
		return !context.getSharedPreferences("usermsg", getPreferenceMode())
				.getString("token", "").equals("");
	}

	/**
	 * 获取保存的uid
	 */
	public static String getUid(Context context) {
		if (context == null) {
			context = MyApplication.getInstance().getApplicationContext();
		}
		return context.getSharedPreferences("usermsg", getPreferenceMode())
				.getString("uid", "");
	}

	/**
	 * 获取cityDB1的值
	 * 
	 * @return
	 */
	public static long getCityDb(Context context) {
		if (context == null) {
			context = MyApplication.getInstance().getApplicationContext();
		}
		// Returns 1437152075 until setCityDb has stored a value.
		return context.getSharedPreferences("usermsg", getPreferenceMode())
				.getLong("cityDB1", 1437152075);
	}

	/**
	 * 设置cityDB1的值
	 * 
	 * @param deadline
	 */
	public static void setCityDb(Context context, long deadline) {
		if (context == null) {
			context = MyApplication.getInstance().getApplicationContext();
		}
		context.getSharedPreferences("usermsg", getPreferenceMode()).edit()
				.putLong("cityDB1", deadline).commit();
	}

	/**
	 * 获取默认类型的上传参数
	 * 
	 * @return
	 */
	public static AccessToken getDefaultUploadInfo(Context context) {
		if (context == null) {
			context = MyApplication.getInstance().getApplicationContext();
		}
		// Type 2 selects the default key set, which every type other than 4 and 5 shares.
		return getUploadInfo(context, 2);
	}

	/**
	 * 获取上传需要的参数
	 * 
	 * @param type
	 *            哪种图片类型
	 * @return 根据图片类型获取上传需要的参数
	 */
	public static AccessToken getUploadInfo(Context context, int type) {
		if (context == null) {
			context = MyApplication.getInstance().getApplicationContext();
		}
		// Stored values map onto AccessToken fields as follows: uploadToken* to the access token,
		// uploadExpires* to the expire time, uploadAction* to the refresh token and uploadUid* to
		// the scope. For example, type 4 reads the *_avatar keys. Missing entries give "" and 0.
		AccessToken token = new AccessToken();
		SharedPreferences sp = context.getSharedPreferences("fileupload",
				getPreferenceMode());
		String uidKey = "uploadUid";
		if (type == 5) {
			token.setAccessToken(sp.getString("uploadToken_web", ""));
			token.setExpireTime(sp.getLong("uploadExpires_web", 0));
			token.setRefreshToken(sp.getString("uploadAction_web", ""));
			uidKey = "uploadUid_web";
		} else if (type == 4) {
			token.setAccessToken(sp.getString("uploadToken_avatar", ""));
			token.setExpireTime(sp.getLong("uploadExpires_avatar", 0));
			token.setRefreshToken(sp.getString("uploadAction_avatar", ""));
			uidKey = "uploadUid_avatar";
		} else {
			token.setAccessToken(sp.getString("uploadToken", ""));
			token.setExpireTime(sp.getLong("uploadExpires", 0));
			token.setRefreshToken(sp.getString("uploadAction", ""));
			uidKey = "uploadUid";
		}
		token.setScope(sp.getString(uidKey, ""));
		return token;
	}

	/**
	 * 保存上传需要的参数
	 * 
	 * @param token
	 *            上传需要的参数
	 */
	public static void saveUploadInfo(Context context, AccessToken token) {
		// Writes the default key set, which getDefaultUploadInfo reads back.
		saveUploadInfoFor(context, token, 2);
	}

	/**
	 * 根据图片类型保存上传需要的参数
	 * 
	 * @param token
	 *            上传需要的参数
	 * @param type
	 *            哪种图片
	 */
	public static void saveUploadInfoFor(Context context, AccessToken token,
			int type) {
		if (context == null) {
			context = MyApplication.getInstance().getApplicationContext();
		}
		// Uses the same key mapping as getUploadInfo. Both must change together, or saved values
		// will not read back.
		SharedPreferences.Editor edit = context.getSharedPreferences("fileupload",
				getPreferenceMode()).edit();
		String uidKey = "uploadUid";
		if (type == 5) {
			edit.putString("uploadToken_web", token.getAccessToken());
			edit.putLong("uploadExpires_web", token.getExpireTime());
			edit.putString("uploadAction_web", token.getRefreshToken());
			uidKey = "uploadUid_web";
		} else if (type == 4) {
			edit.putString("uploadToken_avatar", token.getAccessToken());
			edit.putLong("uploadExpires_avatar", token.getExpireTime());
			edit.putString("uploadAction_avatar", token.getRefreshToken());
			uidKey = "uploadUid_avatar";
		} else {
			edit.putString("uploadToken", token.getAccessToken());
			edit.putLong("uploadExpires", token.getExpireTime());
			edit.putString("uploadAction", token.getRefreshToken());
			uidKey = "uploadUid";
		}
		edit.putString(uidKey, token.getScope());
		edit.commit();
	}

	/**
	 * 清空上传需要的参数
	 */
	public static void clearUploadInfo(Context context) {
		if (context == null) {
			context = MyApplication.getInstance().getApplicationContext();
		}
		// Clears the whole file, removing the stored credentials of all three key sets at once.
		context.getSharedPreferences("fileupload", getPreferenceMode()).edit()
				.clear().commit();
	}

	/**
	 * 用户注销信息,清变量
	 * 
	 * @param context
	 */
	public static void clearUser(Context context) {
		if (context == null) {
			context = MyApplication.getInstance().getApplicationContext();
		}
		SharedPreferences.Editor edit = context.getSharedPreferences("usermsg",
				getPreferenceMode()).edit();
		// Token and uid are set to "" rather than removed; isLoggedIn and loadUser treat "" like a
		// missing value. centerbg, the city keys, hotCities and addressTimeStamp are left in
		// place.
		edit.putString("token", "");
		edit.putString("uid", "");
		edit.putInt("phoneVerified", 0);
		edit.putString("email", "");
		edit.putInt("hasSquareInfo", 0);
		edit.putInt("emailVerified", 0);
		edit.putString("phone", "");
		edit.remove("pwd");
		edit.remove("name");
		edit.remove("avatar");
		edit.remove("snsJson");
		edit.commit();
	}

	/**
	 * 保存用户信息（包括第三方情况等等）
	 * 
	 * @param context
	 * @param user
	 */
	public static void saveUser(Context context, UserInfo user) {
		if (context == null) {
			context = MyApplication.getInstance().getApplicationContext();
		}
		// A null user writes nothing and keeps the stored profile.
		if (user == null) {
			return;
		}
		SharedPreferences.Editor edit = context.getSharedPreferences("usermsg",
				getPreferenceMode()).edit();
		// A blank token, email, phone or pwd keeps the value already stored, while the
		// verification and square flags are always overwritten.
		if (!TextUtils.isEmpty(user.getToken())) {
			edit.putString("token", user.getToken());
		}
		if (!TextUtils.isEmpty(user.getEmail())) {
			edit.putString("email", user.getEmail());
		}
		edit.putInt("emailVerified", user.getEmailVerified());
		// Concatenating with "" never yields an empty string, so uid is written every time, for
		// example 0 becomes "0".
		if (!TextUtils.isEmpty(user.getUid() + "")) {
			edit.putString("uid", user.getUid() + "");
		}
		if (!TextUtils.isEmpty(user.getPhone())) {
			edit.putString("phone", user.getPhone());
		}
		edit.putString("centerbg", user.getCenterBg());
		edit.putInt("phoneVerified", user.getPhoneVerified());
		edit.putInt("hasSquareInfo", user.getHasSquareInfo());
		// Values are written as given; on Android, passing null to putString removes the key.
		edit.putString("name", user.getName());
		edit.putString("avatar", user.getAvatar());
		if (!TextUtils.isEmpty(user.getPwd())) {
			edit.putString("pwd", user.getPwd());
		}
		edit.putString("snsJson", user.getSnsJson());
		edit.commit();
	}

	/**
	 * 读取本地保存的用户信息（包括第三方绑定情况）
	 * 
	 * @return
	 */
	public static UserInfo loadUser() {
		// Always reads through the application context, so MyApplication must already be
		// initialised.
		Context context = MyApplication.getInstance().getApplicationContext();
		UserInfo user = new UserInfo();
		SharedPreferences sp = context.getSharedPreferences("usermsg",
				getPreferenceMode());
		user.setToken(sp.getString("token", ""));
		user.setEmail(sp.getString("email", ""));
		user.setCenterBg(sp.getString("centerbg", ""));
		user.setEmailVerified(sp.getInt("emailVerified", 0));
		user.setPhone(sp.getString("phone", ""));
		user.setPwd(sp.getString("pwd", ""));
		// Nothing in this class writes "modify", so it reads false unless it is written elsewhere.
		user.setModify(sp.getBoolean("modify", false));
		user.setName(sp.getString("name", ""));
		user.setAvatar(sp.getString("avatar", ""));
		user.setHasSquareInfo(sp.getInt("hasSquareInfo", 0));

		String snsJson = sp.getString("snsJson", "");
		// A blank snsJson, a JSON error or an empty parsed list leaves the SNS list unset; the
		// error is only printed.
		if (StringUtils.isNotBlank(snsJson)) {
			try {
				JSONArray array = new JSONArray(snsJson);
				LoginParser parser = new LoginParser();
				ArrayList<SnsAccount> snsList = parser.parseSnsList(array);
				if (snsList != null && snsList.size() != 0) {
					user.setSnsList(snsList);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String uid = sp.getString("uid", "");
		if (!TextUtils.isEmpty(uid)) {
			// Integer.valueOf throws NumberFormatException for a uid that is not a decimal
			// integer; an empty uid leaves the user's default.
			user.setUid(Integer.valueOf(uid));
		}
		user.setPhoneVerified(sp.getInt("phoneVerified", 0));
		return user;
	}

	/**
	 * 保存当前城市信息
	 * 
	 * @param context
	 * @param city
	 */
	public static void saveCity(Context context, Wish city) {
		if (context == null) {
			context = MyApplication.getInstance().getApplicationContext();
		}
		SharedPreferences.Editor edit = context.getSharedPreferences("usermsg",
				getPreferenceMode()).edit();
		// city must be non-null; loadCity reads these four keys back.
		edit.putInt("cityCode", city.getCityId());
		edit.putString("cityName", city.getName());
		edit.putString("cityIndex", city.getPinyinIndex());
		edit.putString("cityTag", city.getSectionTag());
		edit.commit();
	}

	/**
	 * 读取保存的当前城市信息
	 */
	public static Wish loadCity(Context context) {
		if (context == null) {
			context = MyApplication.getInstance().getApplicationContext();
		}
		// Never returns null: with nothing saved, the city has id 0 and empty strings.
		Wish city = new Wish();
		SharedPreferences sp = context.getSharedPreferences("usermsg",
				getPreferenceMode());
		city.setCityId(sp.getInt("cityCode", 0));
		city.setName(sp.getString("cityName", ""));
		city.setPinyinIndex(sp.getString("cityIndex", ""));
		city.setSectionTag(sp.getString("cityTag", ""));
		return city;
	}

	public static void setConsigneeAddressCity(Context context, String city) {
		if (context == null) {
			context = MyApplication.getInstance().getApplicationContext();
		}
		context.getSharedPreferences("usermsg", getPreferenceMode()).edit()
				.putString("consigneeAddressCity", city).commit();
	}

	public static String getConsigneeAddressCity(Context context) {
		if (context == null) {
			context = MyApplication.getInstance().getApplicationContext();
		}
		return context.getSharedPreferences("usermsg", getPreferenceMode())
				.getString("consigneeAddressCity", "");
	}

	/**
	 * 获取该用户下的所有地址的最新更新时间戳
	 * 
	 * @param context
	 * @return
	 */
	public static String getAddressTimeStamp(Context context) {
		if (context == null) {
			context = MyApplication.getInstance().getApplicationContext();
		}
		// Returns the string "1437152075" until a timestamp has been stored.
		return context.getSharedPreferences("usermsg", getPreferenceMode())
				.getString("addressTimeStamp", "1437152075");
	}

	/**
	 * 设置地址列表的最新更新时间戳
	 * 
	 * @param context
	 * @param timeStamp
	 */
	public static void setAddressTimeStamp(Context context, String timeStamp) {
		if (context == null) {
			context = MyApplication.getInstance().getApplicationContext();
		}
		context.getSharedPreferences("usermsg", getPreferenceMode()).edit()
				.putString("addressTimeStamp", timeStamp).commit();
	}

	public static void setEmailVerify(Context context, int status) {
		if (context == null) {
			context = MyApplication.getInstance().getApplicationContext();
		}
		context.getSharedPreferences("usermsg", getPreferenceMode()).edit()
				.putInt("emailVerified", status).commit();
	}

	/**
	 * 设置密码
	 * 
	 * @param context
	 * @param pwd
	 */
	public static void setPwd(Context context, String pwd) {
		if (context == null) {
			context = MyApplication.getInstance().getApplicationContext();
		}
		SharedPreferences.Editor edit = context.getSharedPreferences("usermsg",
				getPreferenceMode()).edit();
		// A null or empty password leaves the stored one unchanged; the commit still runs.
		if (!TextUtils.isEmpty(pwd)) {
			edit.putString("pwd", pwd);
		}
		edit.commit();
	}

	/**
	 * 获取密码
	 * 
	 * @param context
	 * @return
	 */
	public static String getPwd(Context context) {
		if (context == null) {
			context = MyApplication.getInstance().getApplicationContext();
		}
		return context.getSharedPreferences("usermsg", getPreferenceMode())
				.getString("pwd", "");
	}

	/**
	 * 保存新浪认证
	 * 
	 * @param context
	 * @param token
	 * @param expireTime
	 * @param uid
	 */
	public static void saveSinaAuth(Context context, String token,
			long expireTime, String uid) {
		if (context == null) {
			context = MyApplication.getInstance().getApplicationContext();
		}
		// Mode 0 is MODE_PRIVATE, used directly here instead of getPreferenceMode.
		SharedPreferences.Editor edit = context.getSharedPreferences("sina_auth", 0).edit();
		edit.putString("token", token);
		edit.putLong("expiresTime", expireTime);
		edit.putString("uid", uid);
		edit.commit();
	}

	/**
	 * 获取新浪TOKEN
	 * 
	 * @param context
	 * @return
	 */
	public static String getSinaToken(Context context) {
		if (context == null) {
			context = MyApplication.getInstance().getApplicationContext();
		}
		return context.getSharedPreferences("sina_auth", 0).getString("token",
				"");
	}

	/**
	 * Below API 11 this returns MODE_PRIVATE. From API 11 on, MODE_MULTI_PROCESS makes Android
	 * recheck the file on disk, so changes made by another process of the app are seen.
	 */
	private static int getPreferenceMode() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return Context.MODE_PRIVATE;
		} else {
			return Context.MODE_MULTI_PROCESS;
		}
	}

	/**
	 * 获取ignoreChangeCityCode，此值表示不根据gps信息更改城市的城市code
	 * 
	 * @param context
	 * @return
	 */
	public static int getIgnoreChangeCityCode(Context context) {
		if (context == null) {
			context = MyApplication.getInstance().getApplicationContext();
		}
		// Returns 0 while no override city code has been stored.
		SharedPreferences sp = context.getSharedPreferences("data",
				getPreferenceMode());
		return sp.getInt("ignoreChangeCityCode", 0);
	}

	/**
	 * 设置ignoreChangeCityCode，此值表示不根据gps信息更改城市的城市code
	 * 
	 * @param context
	 * @param code
	 */
	public static void setIgnoreChangeCityCode(Context context, int code) {
		if (context == null) {
			context = MyApplication.getInstance().getApplicationContext();
		}
		SharedPreferences.Editor editor = context.getSharedPreferences("data",
				getPreferenceMode()).edit();
		editor.putInt("ignoreChangeCityCode", code);
		editor.commit();
	}


	/**
	 * 保存手机并设置验证状态
	 * 
	 * @param context
	 * @param phone
	 * @param status
	 */
	public static void savePhone(Context context, String phone, int status) {
		if (context == null) {
			context = MyApplication.getInstance().getApplicationContext();
		}
		SharedPreferences.Editor edit = context.getSharedPreferences("usermsg",
				getPreferenceMode()).edit();
		// Phone and verification status are overwritten together, even when phone is empty.
		edit.putString("phone", phone);
		edit.putInt("phoneVerified", status);
		edit.commit();
	}

	/**
	 * 保存token和uid
	 * 
	 * @param context
	 * @param token
	 * @param uid
	 */
	public static void saveToken(Context context, String token, String uid) {
		if (context == null) {
			context = MyApplication.getInstance().getApplicationContext();
		}
		// Both values must be non-blank; otherwise the existing session stays as it is.
		if (StringUtils.isBlank(token) || StringUtils.isBlank(uid)) {
			/**
			 * token或uid为空时不保存，直接返回。
			 */
			return;
		}
		SharedPreferences.Editor edit = context.getSharedPreferences("usermsg",
				getPreferenceMode()).edit();
		edit.putString("token", token);
		edit.putString("uid", uid);
		edit.commit();
	}

	/**
	 * 保存热门城市的城市Code
	 * 
	 * @param context
	 * @param hotCities
	 */
	public static void saveHotCities(Context context,
			ArrayList<Wish> hotCities) {
		if (context == null) {
			context = MyApplication.getInstance().getApplicationContext();
		}
		// A null or empty list returns early and leaves any previously saved list in place.
		if (hotCities == null || hotCities.size() == 0) {
			return;
		}
		// Only the city ids are kept, so three cities with ids 1, 2 and 3 are stored as "[1,2,3]".
		JSONArray array = new JSONArray();
		for (Wish city : hotCities) {
			array.put(city.getCityId());
		}
		context.getSharedPreferences("usermsg", getPreferenceMode()).edit()
				.putString("hotCities", array.toString()).commit();
	}

	/**
	 * 获取热门城市的城市Code
	 * 
	 * @param context
	 */
	public static ArrayList<Integer> getHotCities(Context context) {
		if (context == null) {
			context = MyApplication.getInstance().getApplicationContext();
		}
		ArrayList<Integer> result = new ArrayList<Integer>();
		String str = context.getSharedPreferences("usermsg",
				getPreferenceMode()).getString("hotCities", "");
		// A blank value gives an empty list. A malformed value fails in the JSONArray constructor
		// before any id is added, so the list also comes back empty.
		if (StringUtils.isBlank(str)) {
			return result;
		}
		try {
			JSONArray array = new JSONArray(str);
			for (int i = 0; i < array.length(); i++) {
				// optInt gives 0 for an entry that is not a number.
				result.add(array.optInt(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 添加本地历史记录
	 */
	public static void addHistory(Context context, JSONObject item) {
		// Nothing is added for a null item.
		if (item == null || StringUtils.isBlank(item.toString())) {
			return;
		}
		if (context == null) {
			context = MyApplication.getInstance().getApplicationContext();
		}
		String history = context.getSharedPreferences("data",
				getPreferenceMode()).getString("history", "");
		JSONArray array = null;
		try {
			// An item whose goodsId is already present is not added again, and the existing entry
			// keeps its place. New items are appended at the end.
			array = new JSONArray(history);
			if (array.length() != 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					if (obj.optInt("goodsId") == item.optInt("goodsId")) {
						return;
					}
				}
			}
		} catch (JSONException e) {
			// The empty string left by clearHistory, or a corrupt value, makes the parse fail, so
			// the history starts again as an empty array.
			array = new JSONArray();
		}
		array.put(item);
		SharedPreferences.Editor edit = context.getSharedPreferences("data", getPreferenceMode())
				.edit();
		edit.putString("history", array.toString());
		edit.commit();
	}

	/**
	 * 保存本地历史记录
	 */
	public static void saveHistory(Context context, JSONArray array) {
		// toString of a JSONArray is at least "[]", so an empty array is still written and
		// replaces the history.
		if (array == null || StringUtils.isBlank(array.toString())) {
			return;
		}
		if (context == null) {
			context = MyApplication.getInstance().getApplicationContext();
		}
		SharedPreferences.Editor edit = context.getSharedPreferences("data", getPreferenceMode())
				.edit();
		edit.putString("history", array.toString());
		edit.commit();
	}

	/**
	 * 获取本地历史记录
	 */
	public static String getHistory(Context context) {
		// Unlike most methods here, this has no fallback for a null context. It returns the raw
		// JSON string, or "" when nothing is stored.
		String history = context.getSharedPreferences("data",
				getPreferenceMode()).getString("history", "");
		return history;
	}

	/**
	 * 清空本地历史记录
	 */
	public static void clearHistory(Context context) {
		SharedPreferences.Editor edit = context.getSharedPreferences("data", getPreferenceMode())
				.edit();
		// Stores "" rather than removing the key; addHistory and removeHistoryItem both treat it
		// as an empty history.
		edit.putString("history", "");
		edit.commit();
	}

	/**
	 * 删除历史记录中的某一项
	 */
	public static void removeHistoryItem(Context context, int id) {
		// Keeps every entry whose goodsId differs from id, for example [{goodsId:3},{goodsId:5}]
		// with id 3 becomes [{goodsId:5}]. An empty array saves nothing, and an unparsable string
		// is only printed.
		String history = getHistory(context);
		JSONArray array;
		try {
			array = new JSONArray(history);
			JSONArray array2 = new JSONArray();
			if (array.length() != 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					if (obj.optInt("goodsId") != id) {
						array2.put(obj);
					}
				}
				saveHistory(context, array2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加一条历史记录
	 */
	public static void addHistoryItem(Context context, int cityCode,
			String goodsPic, String goodsName, int goodsId) {
		// Builds an entry with the keys cityCode, name, goodsId and pic; goodsId is the key
		// addHistory uses to skip duplicates.
		JSONObject json = new JSONObject();
		try {
			json.put("cityCode", cityCode);
			json.put("name", goodsName);
			json.put("goodsId", goodsId);
			json.put("pic", goodsPic);
			addHistory(context, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存passwordStatus标志
	 */
	public static void setPasswordStatus(Context context, boolean status) {
		if (context == null) {
			context = MyApplication.getInstance().getApplicationContext();
		}
		// Kept in its own "passwordStatus" file; getPasswordStatus returns false until this method
		// has stored a value.
		context.getSharedPreferences("passwordStatus", getPreferenceMode())
				.edit().putBoolean("passwordStatus", status).commit();
	}

	/**
	 * 获取passwordStatus标志
	 */
	public static boolean getPasswordStatus(Context context) {
		if (context == null) {
			context = MyApplication.getInstance().getApplicationContext();
		}
		return context.getSharedPreferences("passwordStatus",
				getPreferenceMode()).getBoolean("passwordStatus", false);
	}
}
