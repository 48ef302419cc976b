/*
 * Collects Option entries in insertion order; the list starts empty, so getOptions never returns
 * null, and it returns the live list.
 */
package com.ixravex.app.model;

import java.util.ArrayList;

import com.ixravex.app.parser.Payload;

public class OptionList implements Payload {
	private ArrayList<Option> options = new ArrayList();

	public ArrayList<Option> getOptions() {
		return this.options;
	}

	public void addOption(Option paramOption) {
		this.options.add(paramOption);
	}
}
