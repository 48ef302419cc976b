package com.ixravex.app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A parameter section of a product page: its title and key/value rows.
 */
public class Section implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private ArrayList<LevelItem> photos;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPhotos(ArrayList<LevelItem> photos) {
		this.photos = photos;
	}
}
