package com.ixravex.app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The promises of a product page (ProductParser2 "promiseInfo"): label, link and items.
 */
public class Category2 implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String icon;
	private ArrayList<CategoryItem> items;

	public void setName(String name) {
		this.name = name;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setItems(ArrayList<CategoryItem> items) {
		this.items = items;
	}
}
