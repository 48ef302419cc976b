package com.ixravex.app.model;

import java.util.ArrayList;

import com.ixravex.app.parser.Payload;

// 优惠券清单
public class CouponList implements Payload {
	/**
	 * Null until setCoupons is called.
	 */
	private ArrayList<Coupon> coupons;

	public ArrayList<Coupon> getCoupons() {
		return this.coupons;
	}

	public void setCoupons(ArrayList<Coupon> paramArrayList) {
		this.coupons = paramArrayList;
	}
}
