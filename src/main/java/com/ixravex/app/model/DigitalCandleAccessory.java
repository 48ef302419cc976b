package com.ixravex.app.model;

import java.io.Serializable;

/**
 * The digit-candle accessory of a cake: free count, unit price and a tip.
 */
public class DigitalCandleAccessory implements Serializable {

	private static final long serialVersionUID = 1L;

	private int freeCount;
	private double price;
	private String tip;

	public int getFreeCount() {
		return freeCount;
	}

	public void setFreeCnt(int freeCount) {
		this.freeCount = freeCount;
	}

	public double getPrice() {
		return price;
	}

	public void setUnitPrice(double price) {
		this.price = price;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}
}
