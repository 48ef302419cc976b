package com.ixravex.app.model;

import java.io.File;
import java.io.Serializable;

/**
 * What to share. The web pages' JSON fills it two ways (BaseJSActivity and WebBridgeFragment name
 * the fields differently), so each name keeps its own field; pic_url is picUrl or targetUrl, and
 * the downloaded picture's path is imagePath or link. summary is the text sent with the share.
 */
public class ShareParams implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String summary;
	private String description;
	private String text;
	private String url;
	private String picUrl;
	private String imageUrl;
	private String thumbUrl;
	private String imagePath;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getShareText() {
		return summary;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public void setTargetUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getTargetUrl() {
		return picUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setLink(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getLink() {
		return imagePath;
	}

	/**
	 * The downloaded picture, or null when none was downloaded.
	 */
	public File getFile() {
		return imagePath == null ? null : new File(imagePath);
	}
}
