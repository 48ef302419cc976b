package com.ixravex.app.model;

import java.io.Serializable;

/**
 * The shipping block of an order (OrderParser "shippingInfo"): name is the delivery time text,
 * address the delivery note and latitude the delivery fee.
 */
public class Location implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String address;
	private double latitude;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLatitude() {
		return latitude;
	}
}
