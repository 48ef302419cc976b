/*
 * Serializable item with an int level, a name and a value; level has a setter but no getter here,
 * and name and value pass through unchanged.
 */
package com.ixravex.app.model;

import java.io.Serializable;

public class LevelItem implements Serializable {

	private int level;
	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
