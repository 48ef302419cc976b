package com.ixravex.app.model;

/**
 * A sort tab of a goods page (GoodsPageParser).
 */
public class TabItem {

	private String label;
	private String name;
	private int sortable;

	public void setLabel(String label) {
		this.label = label;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSortable(int sortable) {
		this.sortable = sortable;
	}
}
