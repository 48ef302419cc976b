/*
 * Wraps a Coupon list as a Payload; getSteps returns the very list that was given to setSteps.
 */
package com.ixravex.app.model;

import java.util.ArrayList;

import com.ixravex.app.parser.Payload;

// 优惠券清单
public class CouponList implements Payload {
	/**
	 * Null until setSteps is called.
	 */
	private ArrayList<Coupon> steps;

	public ArrayList<Coupon> getSteps() {
		return this.steps;
	}

	public void setSteps(ArrayList<Coupon> paramArrayList) {
		this.steps = paramArrayList;
	}
}
