package com.ixravex.app.model;

import java.util.ArrayList;

/**
 * A delivery mode of the order form ("ZT" pickup or "SH" delivery): its label, tip, mode (count 1
 * for pickup, 0 for delivery) and pay types. The spec list starts empty.
 */
public class SkuGroup2 {

	private String id;
	private String name;
	private int count;
	private ArrayList<SkuSpec> specs = new ArrayList<SkuSpec>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLabel(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTip(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setType(int count) {
		this.count = count;
	}

	public ArrayList<SkuSpec> getSpecs() {
		return specs;
	}

	public void addSpec(SkuSpec spec) {
		specs.add(spec);
	}
}
