package com.ixravex.app.model;

import java.io.Serializable;

/**
 * A chocolate-brand or card accessory: free count, unit price, the most words it takes and a tip.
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

	public void setFreeCount(int freeCount) {
		this.freeCount = freeCount;
	}

	public double getPrice() {
		return price;
	}

	public void setUnitPrice(double price) {
		this.price = price;
	}

	public int getMaxWords() {
		return maxWords;
	}

	public void setMaxWords(int maxWords) {
		this.maxWords = maxWords;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}
}
