package com.ixravex.app.model;

import java.io.Serializable;

/**
 * The points used on an order (OrderParser "scoreInfo"): amount is the money they took off, id
 * the points.
 */
public class PriceRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	private double amount;
	private int id;

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getAmount() {
		return amount;
	}

	public void setId(int id) {
		this.id = id;
	}
}
