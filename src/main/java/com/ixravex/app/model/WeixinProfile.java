/*
 * Holds a social-login user's profile as StoreApi.getWeixinUserInfo delivers it to its callback,
 * after UserInfoParser has filled it through the setters. Only nickname and headImgUrl have
 * getters. openid, sex, province, city, country and unionId have setters only.
 */
package com.ixravex.app.model;

import com.ixravex.app.parser.Payload;

/**
 * A WeChat user's profile (UserInfoParser). getAvatar gives the nickname, getPhotoUrl the head
 * image address.
 */
public class WeixinProfile implements Payload {

	private String nickname;
	private String openid;
	private int sex;
	private String province;
	private String city;
	private String country;
	private String headImgUrl;
	private String unionId;

	/**
	 * The method name does not match the value it returns: it returns the nickname field, not an
	 * image.
	 */
	public String getAvatar() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getPhotoUrl() {
		return headImgUrl;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	public void setUnionId(String unionId) {
		this.unionId = unionId;
	}
}
