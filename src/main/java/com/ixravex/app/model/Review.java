/*
 * Holds one review as parsers fill it, with several fields read under two getter names: getReply
 * and getResponse return response, getStar and getRating return rate, getAvatar and getAvatarUrl
 * return avatar, and getPics and getPictures return photos. setType and setSectionId write the one
 * type field read by getSectionId, and setTitle and setSectionTitle write the title read by
 * getSectionTitle, so the later call of each pair wins.
 */
package com.ixravex.app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A goods review (CartParser, ProductParser2). The list sections it falls in are set from the
 * response's section: type is the section id, title its title. The info line is prefixed with the
 * reviewer's city.
 */
public class Review implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String content;
	private String addBy;
	private String addOn;
	private String response;
	private String rate;
	private String avatar;
	private String info;
	private String skuDescription;
	private String cityName;
	private int cityId;
	private int goodsId;
	private ArrayList<String> photos;
	private int type;
	private String title;

	public void setId(String id) {
		this.id = id;
	}

	public String getReviewId() {
		return id;
	}

	/**
	 * Returns id, the same value as getReviewId. The review text comes from getContent.
	 */
	public String getBody() {
		return id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setAddBy(String addBy) {
		this.addBy = addBy;
	}

	public String getUserName() {
		return addBy;
	}

	public void setAddOn(String addOn) {
		this.addOn = addOn;
	}

	public String getTime() {
		return addOn;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public String getReply() {
		return response;
	}

	public String getResponse() {
		return response;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getStar() {
		return rate;
	}

	public String getRating() {
		return rate;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getAvatarUrl() {
		return avatar;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getInfo() {
		return info;
	}

	public void setSkuDescription(String skuDescription) {
		this.skuDescription = skuDescription;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	/**
	 * Returns cityName from setCityName.
	 */
	public String getInfoPrefix() {
		return cityName;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public int getCityId() {
		return cityId;
	}

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}

	/**
	 * Returns goodsId from setGoodsId, which is 0 when never set.
	 */
	public int getItemId() {
		return goodsId;
	}

	public void setPhotos(ArrayList<String> photos) {
		this.photos = photos;
	}

	public ArrayList<String> getPics() {
		return photos;
	}

	public ArrayList<String> getPictures() {
		return photos;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Shares the field with setType. Calling setType(3) and then setSectionId(5) makes
	 * getSectionId give 5.
	 */
	public void setSectionId(int type) {
		this.type = type;
	}

	public int getSectionId() {
		return type;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSectionTitle(String title) {
		this.title = title;
	}

	public String getSectionTitle() {
		return title;
	}
}
