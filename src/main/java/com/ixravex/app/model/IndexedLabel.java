/*
 * Plain pair of an int index and a String label, built empty or with both at once; nothing is
 * validated, so defaults are Java's 0 and null.
 */
package com.ixravex.app.model;

public class IndexedLabel {
	
	private int index;
	private String label;
	
	public IndexedLabel(){}
	
	public IndexedLabel(int index, String label) {
		super();
		this.index = index;
		this.label = label;
	}
	public int getIndex() {
		return index;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public String getLabel() {
		return label;
	}
	
	

}
