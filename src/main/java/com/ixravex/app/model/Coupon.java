package com.ixravex.app.model;

// 优惠券
public class Coupon {
	private int discount;
	private String title;
	/**
	 * Kept as the raw string. Nothing here parses or checks it.
	 */
	private String expireDate;

	public int getDiscount() {
		return this.discount;
	}

	public void setDiscount(int paramInt) {
		this.discount = paramInt;
	}

	public void setTitle(String paramString) {
		this.title = paramString;
	}

	public String getTitle() {
		return this.title;
	}

	public void setExpireDate(String paramString) {
		this.expireDate = paramString;
	}

	public String getExpireDate() {
		return this.expireDate;
	}
}
