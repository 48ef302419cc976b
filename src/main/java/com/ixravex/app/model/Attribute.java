/*
 * Holds a named attribute with an optional unit and a list of ItemGroup values, and looks values
 * up by name. findValue and getValueNames both treat a null or empty list as having no values, so
 * callers need not call setValues first.
 */
package com.ixravex.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import com.ixravex.app.parser.Payload;

public class Attribute implements Payload, Serializable {
	private String name;
	private ArrayList<ItemGroup> values;
	private String unit;

	public String getName() {
		return this.name;
	}

	public void setValues(ArrayList<ItemGroup> paramArrayList) {
		this.values = paramArrayList;
	}

	public void setName(String paramString) {
		this.name = paramString;
	}

	public ArrayList<ItemGroup> getValues() {
		return this.values;
	}

	public void setUnit(String paramString) {
		this.unit = paramString;
	}

	public String getUnit() {
		return this.unit;
	}

	/**
	 * Scans the list in order and returns the first value whose getName equals the argument, or
	 * null when none matches.
	 */
	public ItemGroup findValue(String paramString) {
		if ((this.values == null) || (this.values.size() == 0))
			return null;
		Iterator<ItemGroup> localIterator = this.values.iterator();
		while (localIterator.hasNext()) {
			ItemGroup localValue = localIterator.next();
			if (localValue.getName().equals(paramString))
				return localValue;
		}
		return null;
	}

	/**
	 * Always builds a new list in the same order as values, so changing the result does not alter
	 * this attribute.
	 */
	public ArrayList<String> getValueNames() {
		ArrayList<String> localArrayList = new ArrayList<String>();
		if ((this.values == null) || (this.values.size() == 0))
			return localArrayList;
		Iterator<ItemGroup> localIterator = this.values.iterator();
		while (localIterator.hasNext()) {
			ItemGroup localValue = localIterator.next();
			localArrayList.add(localValue.getName());
		}
		return localArrayList;
	}
}
