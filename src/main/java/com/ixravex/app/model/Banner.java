package com.ixravex.app.model;

/**
 * A banner of a goods page (GoodsPageParser) and what tapping it does.
 */
public class Banner {

	private int id;
	private String img;
	private GoodsAction action;

	public void setId(int id) {
		this.id = id;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setAction(GoodsAction action) {
		this.action = action;
	}
}
