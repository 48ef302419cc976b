package com.ixravex.app.model;

/**
 * A labelled value (InfoListParser), read by FormView: the label is the key, the title its
 * description.
 */
public class KeyValue2 {

	private String label;
	private String title;
	private String value;

	public void setLabel(String label) {
		this.label = label;
	}

	public String getKey() {
		return label;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return title;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
