/*
 * Collects SearchFilter entries in insertion order; addLine and addComment both append to the same
 * list.
 */
package com.ixravex.app.model;

import java.util.ArrayList;

import com.ixravex.app.parser.Payload;

// 购物车列表
public class CartLineList implements Payload {
	private ArrayList<SearchFilter> lines;

	public ArrayList<SearchFilter> getLines() {
		return this.lines;
	}

	/**
	 * Creates the list on the first add, so getLines returns null until something has been added.
	 */
	public void addLine(SearchFilter paramCartLine) {
		if (this.lines == null)
			this.lines = new ArrayList();
		this.lines.add(paramCartLine);
	}

	public void addComment(SearchFilter comment) {
		addLine(comment);
	}
}
