package com.ixravex.app.model;

import java.util.HashMap;

/**
 * A province in AreaIndex: its id, name, city names in input order and cities by name.
 */
public class FilterConfig {

	private int type;
	private String name;
	private String[] tags;
	private HashMap<String, StoreConfig> options;

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTags(String[] tags) {
		this.tags = tags;
	}

	public String[] getCityNames() {
		return tags;
	}

	public void setCityNames(String[] tags) {
		this.tags = tags;
	}

	public void setOptions(HashMap<String, StoreConfig> options) {
		this.options = options;
	}
}
