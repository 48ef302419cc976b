/*
 * Holds a title, a name and a SpecValue list; values stays null until setValues is called, and
 * getValues returns the caller's list itself.
 */
package com.ixravex.app.model;

import java.io.Serializable;
import java.util.ArrayList;

import com.ixravex.app.parser.Payload;

//规格组
public class SpecGroup implements Payload, Serializable {
	private String title;
	private ArrayList<SpecValue> values;
	private String name;

	public ArrayList<SpecValue> getValues() {
		return this.values;
	}

	public void setName(String paramString) {
		this.name = paramString;
	}

	public void setValues(ArrayList<SpecValue> paramArrayList) {
		this.values = paramArrayList;
	}

	public void setTitle(String paramString) {
		this.title = paramString;
	}
}
