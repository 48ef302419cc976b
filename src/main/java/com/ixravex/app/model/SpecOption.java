package com.ixravex.app.model;

import java.io.Serializable;

/**
 * Option with a title, subtitle, value and sort index. The fixed serialVersionUID keeps stored
 * instances readable.
 */
public class SpecOption implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private String title;
	private String subtitle;
	private String value;
	private int sortIndex;
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	
	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}

	public int getSortIndex() {
		return sortIndex;
	}

	public void setTitle(String title){
		this.title=title;
	}
	
	public String getTitle(){
		return this.title;
	}
	
	public void setSubtitle(String subtitle){
		this.subtitle=subtitle;
	}
	
	public String getSubtitle(){
		return this.subtitle;
	}
	
	public void setId(int sortIndex) {
		this.sortIndex = sortIndex;
	}

	public void setName(String title) {
		this.title = title;
	}

	public String getName() {
		return title;
	}

	public void setPhone(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getPhone() {
		return subtitle;
	}

	public void setTip(String value) {
		this.value = value;
	}

	/**
	 * Joins with two spaces; for example "A" and "B" give "A  B".
	 */
	@Override
	public String toString() {
		return this.title+"  "+this.subtitle;
	}

}
