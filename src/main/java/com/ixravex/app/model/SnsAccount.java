/*
 * Holds one social account bound to a user: its nickname, type number, id and token. setType and
 * setSnsType write the same type field, and setSnsId and setOpenId write the same id field.
 * UserInfo.getSnsJson reads these values back through getType, getSnsId, getNickname and getToken.
 */
package com.ixravex.app.model;

/**
 * One social account bound to the user (LoginParser "sns_info"). snsId is the account's open id.
 */
public class SnsAccount {

	public static final int TYPE_WEIXIN = 3;

	private String nickname;
	private int snsType;
	private String snsId;
	private String token;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getType() {
		return snsType;
	}

	public void setSnsType(int snsType) {
		this.snsType = snsType;
	}

	public void setType(int snsType) {
		this.snsType = snsType;
	}

	public String getSnsId() {
		return snsId;
	}

	public void setSnsId(String snsId) {
		this.snsId = snsId;
	}

	public void setOpenId(String snsId) {
		this.snsId = snsId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
