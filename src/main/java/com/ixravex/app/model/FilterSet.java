package com.ixravex.app.model;

import java.util.ArrayList;

/**
 * The filters of a goods page (GoodsPageParser).
 */
public class FilterSet {

	private ArrayList<FilterGroup2> items;

	public void setItems(ArrayList<FilterGroup2> items) {
		this.items = items;
	}
}
