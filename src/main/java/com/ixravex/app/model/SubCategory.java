/*
 * Serializable entry with a code, name, description, icon, count and sort order. Only code and
 * name can be read back, and getName returns "" for a blank name.
 */
package com.ixravex.app.model;

import com.ixravex.app.util.StringUtils;
import java.io.Serializable;

public class SubCategory implements Serializable{

	private int code;
	private String name;
	private String description;
	private String icon;
	private int count;
	private int sortOrder;

	public int getCode() {
		return code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCode(int code) {
		this.code = code;
	}

	/**
	 * Category.findItem and getItemNames read names through this getter, and findItem calls equals
	 * on its result.
	 */
	public String getName() {
		if(StringUtils.isBlank(name)){
			return "";
		}
		return name;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
