/*
 * Holds the signed-in user's fields. Several getters and setters reach the same field under
 * different names: uid through setUid or setCount, bgImg through setCenterBg or setBgImg, the
 * password through setPwd or setPasswordHash, and the login type through setLoginType or
 * setAccountType. The uid is stored as an int and returned as decimal text by getUid, getId and
 * getUserId. getSnsJson turns the bound accounts back into a JSON array string.
 */
package com.ixravex.app.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user as LoginParser reads it and AppPreferences stores it. The uid is kept as an
 * int and handed out as text.
 */
public class UserInfo {

	private String token;
	/**
	 * Defaults to 0, so a user whose uid was never set reads as "0" rather than null.
	 */
	private int uid;
	private int emailVerified;
	private String phone;
	/**
	 * Read as a flag: isPhoneBound is true only for exactly 1, and setPhoneRegistered writes 1 or
	 * 0.
	 */
	private int phoneVerified;
	private String email;
	private int hasSquareInfo;
	private int cityCode;
	private String bgImg;
	private ArrayList<SnsAccount> snsInfo;
	private String name;
	private String avatar;
	private String pwd;
	private boolean modify;
	private String account;
	private boolean loggedIn;
	private int loginType;

	public String getToken() {
		return token;
	}

	public String getAuthToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * String.valueOf turns the int into plain digits, so uid 42 gives "42" and a negative value
	 * keeps its minus sign.
	 */
	public String getUid() {
		return String.valueOf(uid);
	}

	public String getId() {
		return getUid();
	}

	public String getUserId() {
		return getUid();
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setCount(int uid) {
		this.uid = uid;
	}

	public int getEmailVerified() {
		return emailVerified;
	}

	public int getEmailStatus() {
		return emailVerified;
	}

	public void setEmailVerified(int emailVerified) {
		this.emailVerified = emailVerified;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getPhoneVerified() {
		return phoneVerified;
	}

	public boolean isPhoneBound() {
		return phoneVerified == 1;
	}

	public void setPhoneVerified(int phoneVerified) {
		this.phoneVerified = phoneVerified;
	}

	public void setPhoneRegistered(boolean registered) {
		this.phoneVerified = registered ? 1 : 0;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getHasSquareInfo() {
		return hasSquareInfo;
	}

	public void setHasSquareInfo(int hasSquareInfo) {
		this.hasSquareInfo = hasSquareInfo;
	}

	public void setCityCode(int cityCode) {
		this.cityCode = cityCode;
	}

	public String getCenterBg() {
		return bgImg;
	}

	public void setCenterBg(String bgImg) {
		this.bgImg = bgImg;
	}

	public void setBgImg(String bgImg) {
		this.bgImg = bgImg;
	}

	public ArrayList<SnsAccount> getSnsAccounts() {
		return snsInfo;
	}

	public void setSnsInfo(ArrayList<SnsAccount> snsInfo) {
		this.snsInfo = snsInfo;
	}

	public void setSnsList(ArrayList<SnsAccount> snsInfo) {
		this.snsInfo = snsInfo;
	}

	/**
	 * Creates the list on first use, so adding works on a fresh object and also after
	 * setSnsInfo(null); duplicates are not checked.
	 */
	public void addSnsAccount(SnsAccount account) {
		if (snsInfo == null) {
			snsInfo = new ArrayList<SnsAccount>();
		}
		snsInfo.add(account);
	}

	/**
	 * The accounts in the form LoginParser.parseSnsList reads back; "" when there are none.
	 */
	public String getSnsJson() {
		// Both a null list and an empty list give "", not "[]", so callers must treat "" as no
		// accounts.
		if (snsInfo == null || snsInfo.isEmpty()) {
			return "";
		}
		JSONArray array = new JSONArray();
		try {
			for (SnsAccount s : snsInfo) {
				JSONObject o = new JSONObject();
				// Each account becomes one object with the keys nickname, sns_type, sns_id and
				// token, in list order.
				o.put("nickname", s.getNickname());
				o.put("sns_type", s.getType());
				o.put("sns_id", s.getSnsId());
				o.put("token", s.getToken());
				array.put(o);
			}
		} catch (JSONException e) {
			// If a put throws, the exception is printed and the accounts already added are still
			// returned as the array's text.
			e.printStackTrace();
		}
		return array.toString();
	}

	public String getName() {
		return name;
	}

	public String getUserName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getAvatarUrl() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setPasswordHash(String pwd) {
		this.pwd = pwd;
	}

	public void setModify(boolean modify) {
		this.modify = modify;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public void setAccountType(int loginType) {
		this.loginType = loginType;
	}
}
