package com.ixravex.app.model;

import java.io.Serializable;

/**
 * The fixed serialVersionUID keeps stored instances readable. The unit has a setter only.
 */
public class ShippingRate implements Serializable{
	
	private static final long serialVersionUID = -3601170812476862176L;
	
	private int zoneId;
	private double rate;
	private String unit;
	
	public int getZoneId() {
		return zoneId;
	}
	
	public void setUnit(String unit) {
		this.unit = unit;
	}
	
	public void setRate(double rate) {
		this.rate = rate;
	}
	public void setZoneId(int zoneId) {
		this.zoneId = zoneId;
	}
	public double getRate() {
		return rate;
	}

	public void setFreeCnt(int zoneId) {
		this.zoneId = zoneId;
	}

	public void setUnitPrice(double rate) {
		this.rate = rate;
	}
}
