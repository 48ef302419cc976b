/*
 * Reads a login response into a LoginResult carrying a UserInfo. Top-level fields fill the user,
 * and the optional sns_info array becomes a list of SnsAccount objects through parseSnsList.
 */
package com.ixravex.app.parser;

import com.ixravex.app.model.SnsAccount;
import com.ixravex.app.model.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginParser extends BaseParser {
	
	public LoginResult parseLogin(String text) throws JSONException {
		LoginResult result = new LoginResult();
		JSONObject obj = new JSONObject(text);
		// Only is_register equal to 1 counts as registered; a missing key gives false.
		result.setRegistered(obj.optInt("is_register") == 1);
		UserInfo u = new UserInfo();
		u.setToken(obj.optString("tok"));
		u.setUid(obj.optInt("uid"));
		u.setEmailVerified(obj.optInt("email_verified"));
		u.setPhone(obj.optString("phone"));
		u.setPhoneVerified(obj.optInt("phone_verified"));
		u.setEmail(obj.optString("email"));
		u.setHasSquareInfo(obj.optInt("has_square_info"));
		u.setCityCode(obj.optInt("city_code"));
		u.setBgImg(obj.optString("bg_img"));
		JSONArray array = obj.optJSONArray("sns_info");
		// When sns_info is absent the user's sns list is left unset.
		if (array != null) {
			ArrayList<SnsAccount> sns = parseSnsList(array);
			u.setSnsInfo(sns);
		}
		u.setName(obj.optString("name"));
		u.setAvatar(obj.optString("avatar"));
		result.setUser(u);
		return result;
	}
	
	/**
	 * The array must be non-null and each element a JSON object; an empty array gives an empty
	 * list.
	 */
	public ArrayList<SnsAccount> parseSnsList(JSONArray array) {
		ArrayList<SnsAccount> list = new ArrayList<SnsAccount>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject entry = array.optJSONObject(i);
			SnsAccount s = new SnsAccount();
			s.setNickname(entry.optString("nickname"));
			s.setSnsType(entry.optInt("sns_type"));
			s.setSnsId(entry.optString("sns_id"));
			s.setToken(entry.optString("token"));
			list.add(s);
		}
		return list;
	}
	
	@Override
	public Object parse(String text) throws JSONException {
		return parseLogin(text);
	}
	
}
