package com.ixravex.app.model;

import java.util.ArrayList;

/**
 * A filter of a goods page (GoodsPageParser): its key, label and values.
 */
public class FilterGroup2 {

	private String name;
	private String label;
	private ArrayList<FilterValue> values;

	public void setName(String name) {
		this.name = name;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setValues(ArrayList<FilterValue> values) {
		this.values = values;
	}
}
