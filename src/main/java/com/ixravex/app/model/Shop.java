/*
 * Holds one pickup store filled by setters, where some setters share a field: setTip and
 * setPointText both write tip, and setLocation and setPoint both write location, so the later call
 * overwrites the earlier one. getId and getShopId both return id. toString joins name and address
 * for display.
 */
package com.ixravex.app.model;

import java.io.Serializable;

/**
 * A pickup store. The "point" of ZTInfo is its location, "lng,lat"; groupName is the section title
 * of the store list.
 */
public class Shop implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String address;
	private String phone;
	private String tip;
	private String groupName;
	private String location;
	private String guidance;

	public int getId() {
		return id;
	}

	public int getShopId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public void setPointText(String tip) {
		this.tip = tip;
	}

	public String getSectionTitle() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setPoint(String location) {
		this.location = location;
	}

	public void setGuidance(String guidance) {
		this.guidance = guidance;
	}

	/**
	 * Name and address on two lines.
	 */
	@Override
	public String toString() {
		// String concatenation turns a null field into the text "null". A store with only a name
		// set gives the name, a line break and "null".
		return name + "\n" + address;
	}
}
