package com.ixravex.app.model;

import java.io.Serializable;

/**
 * A chocolate-brand or card accessory: free count, unit price, the most words it takes (getType)
 * and a tip.
 */
public class ShareOption implements Serializable {

	private static final long serialVersionUID = 1L;

	private int freeCount;
	private double price;
	private int maxWords;
	private String tip;

	public int getFreeCount() {
		return freeCount;
	}

	public int getCount() {
		return freeCount;
	}

	public void setFreeCount(int freeCount) {
		this.freeCount = freeCount;
	}

	public void setFreeCnt(int freeCount) {
		this.freeCount = freeCount;
	}

	public double getPrice() {
		return price;
	}

	public double getAmount() {
		return price;
	}

	public void setUnitPrice(double price) {
		this.price = price;
	}

	public int getType() {
		return maxWords;
	}

	public void setMaxWords(int maxWords) {
		this.maxWords = maxWords;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}
}
