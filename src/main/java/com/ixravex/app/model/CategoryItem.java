package com.ixravex.app.model;

import java.io.Serializable;

/**
 * One promise of a product page: label, link, content and whether it applies.
 */
public class CategoryItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String url;
	private String imageUrl;
	private boolean selected;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
