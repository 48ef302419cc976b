/*
 * Serializable range with a label and double min and max; only minValue has a setter here, so
 * label and maxValue start as null and 0.0.
 */
package com.ixravex.app.model;

import java.io.Serializable;

public class PriceRange implements Serializable{

	private String label;
	private double minValue;
	private double maxValue;
	
	public String getLabel() {
		return label;
	}
	
	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}
	
	public double getMinValue() {
		return minValue;
	}
	
	public double getMaxValue() {
		return maxValue;
	}
	
}
