package com.ixravex.app.model;

/**
 * A filter a banner action applies.
 */
public class GoodsFilter {

	private String name;
	private String value;

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
