/*
 * Serializable rate with a free count, a unit price and a unit string. unit can be set but not
 * read here, and the fixed serialVersionUID keeps stored instances readable.
 */
package com.ixravex.app.model;

import java.io.Serializable;

public class ShippingRate implements Serializable{
	
	private static final long serialVersionUID = -3601170812476862176L;
	
	private int freeCount;
	private double unitPrice;
	private String unit;
	
	public int getFreeCount() {
		return freeCount;
	}
	
	public void setUnit(String unit) {
		this.unit = unit;
	}
	
	public void setUnitPrice(double unitPrice) {
		this.unitPrice = unitPrice;
	}
	public void setFreeCount(int freeCount) {
		this.freeCount = freeCount;
	}
	public double getUnitPrice() {
		return unitPrice;
	}

}
