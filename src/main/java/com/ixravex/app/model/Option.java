/*
 * Holds a name, key and description with plain accessors and a two-line text form.
 */
package com.ixravex.app.model;

// 选项
public class Option {
	private String name;
	private String key;
	private String description;

	public String getName() {
		return this.name;
	}

	public void setName(String paramString) {
		this.name = paramString;
	}

	public String getKey() {
		return this.key;
	}

	public void setKey(String paramString) {
		this.key = paramString;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String paramString) {
		this.description = paramString;
	}

	@Override
	public String toString() {
		// Prints the name, then the description on the next line; null fields print as "null".
		return this.name + "\n" + this.description;
	}

	/**
	 * Writes description, the same field setDescription writes, so whichever call comes later
	 * wins.
	 */
	public void setAddress(String description) {
		this.description = description;
	}

	/**
	 * Writes key, the same field setKey writes.
	 */
	public void setLocation(String key) {
		this.key = key;
	}

}
