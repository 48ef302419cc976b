/*
 * A serializable province with a type, a name and its cities as Category items. getItemNames and
 * findItemByName both walk that list in order.
 */
package com.ixravex.app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A province in AreaParser's Attribute tree, holding its cities as Category items.
 */
public class ItemGroup implements Serializable {

	private int type;
	private String name;
	private ArrayList<Category> items;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<Category> getItems() {
		return items;
	}

	public void setItems(ArrayList<Category> items) {
		this.items = items;
	}

	/**
	 * Returns a new list that is empty, not null, when items is null or empty. Names keep the list
	 * order, so index i matches items.get(i).
	 */
	public ArrayList<String> getItemNames() {
		ArrayList<String> names = new ArrayList<String>();
		if (items == null || items.size() == 0) {
			return names;
		}
		for (Category item : items) {
			names.add(item.getName());
		}
		return names;
	}

	/**
	 * Linear search returning the first city whose name equals the argument, so with duplicate
	 * names the earlier one wins. Returns null when nothing matches or the list is null or empty.
	 */
	public Category findItemByName(String name) {
		if (items == null || items.size() == 0) {
			return null;
		}
		for (Category item : items) {
			if (item.getName().equals(name)) {
				return item;
			}
		}
		return null;
	}
}
