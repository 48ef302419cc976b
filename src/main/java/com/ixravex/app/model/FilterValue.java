package com.ixravex.app.model;

/**
 * One value of a goods page filter.
 */
public class FilterValue {

	private String label;
	private String value;

	public void setLabel(String label) {
		this.label = label;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
