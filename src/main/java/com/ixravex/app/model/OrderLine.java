/*
 * Holds the fields of one order line as callers set them. These cover goods and quantity, coupon
 * and score use, day, time, city and pickup ids, pay type, greeting, card and remark. It also
 * holds references to the consignee, contact, accessories and invoice. Every setter stores its
 * argument as given and every getter returns the stored value, so no field is derived from another
 * and nothing is validated here.
 */
package com.ixravex.app.model;

// 订单明细
public class OrderLine {
	/**
	 * remark starts as "" while the other strings start null. setRemark can still store null.
	 */
	private String remark = "";
	/**
	 * unitId is a String, unlike the int ids below, so it can be null.
	 */
	private String unitId;
	/**
	 * contact and consignee are held by reference, so changes made through the returned objects
	 * show up in this line.
	 */
	private SpecOption contact;
	private ShippingAddress consignee;
	private int customizeId;
	private String greeting;
	private int payType;
	/**
	 * Flags and ids are plain ints, stored as given with no range check. They default to 0.
	 */
	private int unknownGift;
	/**
	 * Ids and flags are raw ints taken as given, and 0 before any setter runs.
	 */
	private int goodsId;
	private int rank;
	private String referrer;
	private String card;
	/**
	 * quantity accepts any int, including zero or negative values, because setQuantity does no
	 * check.
	 */
	private int quantity;
	private int dayId;
	private String trackingNo;
	private int cityId;
	/**
	 * useScore is stored as passed and is not compared with anything here.
	 */
	private int useScore;
	private int timeId;
	/**
	 * anonymous is an int read back by getAnonymous, not a boolean, so callers must agree on the
	 * values it can take.
	 */
	private int anonymous;
	private int ztId;
	/**
	 * Starts false and is read through canComment().
	 */
	private boolean canComment;
	/**
	 * orderType and customizeId are separate fields with separate setters.
	 */
	private int orderType;
	private int couponId;
	/**
	 * accessories is a Selection reference, not a copy; setAccessories(null) clears it.
	 */
	private Selection accessories ;
	/**
	 * showPrice is kept as an int rather than a boolean, and getShowPrice returns it unchanged.
	 */
	private int showPrice;
	/**
	 * Holds the invoice object by reference; changes through getInvoice affect this line.
	 */
	private CartGoods invoice;

	public String getCard() {
		return this.card;
	}

	public void setOrderType(int paramInt) {
		this.orderType = paramInt;
	}

	public void setConsignee(ShippingAddress paramShippingAddress) {
		this.consignee = paramShippingAddress;
	}

	public void setContact(SpecOption paramSpecOption) {
		this.contact = paramSpecOption;
	}

	public void setInvoice(CartGoods paramGoodsInCart) {
		this.invoice = paramGoodsInCart;
	}

	public void setAccessories(Selection paramSelection) {
		this.accessories = paramSelection;
	}

	public void setCard(String paramString) {
		this.card = paramString;
	}

	public int getOrderType() {
		return this.orderType;
	}

	public void setShowPrice(int paramInt) {
		this.showPrice = paramInt;
	}

	public void setGreeting(String paramString) {
		this.greeting = paramString;
	}

	public int getShowPrice() {
		return this.showPrice;
	}

	public void setAnonymous(int paramInt) {
		this.anonymous = paramInt;
	}

	public void setRemark(String paramString) {
		this.remark = paramString;
	}

	public String getGreeting() {
		return this.greeting;
	}

	public void setUseScore(int paramInt) {
		this.useScore = paramInt;
	}

	public void setUnitId(String paramString) {
		this.unitId = paramString;
	}

	public int getAnonymous() {
		return this.anonymous;
	}

	public void setZtId(int paramInt) {
		this.ztId = paramInt;
	}

	public void setReferrer(String paramString) {
		this.referrer = paramString;
	}

	public int getUseScore() {
		return this.useScore;
	}

	public void setCouponId(int paramInt) {
		this.couponId = paramInt;
	}

	public int getZtId() {
		return this.ztId;
	}

	public void setGoodsId(int paramInt) {
		this.goodsId = paramInt;
	}

	public int getCouponId() {
		return this.couponId;
	}

	public void setQuantity(int paramInt) {
		this.quantity = paramInt;
	}

	public CartGoods getInvoice() {
		return this.invoice;
	}

	public void setCityId(int paramInt) {
		this.cityId = paramInt;
	}

	public String getRemark() {
		return this.remark;
	}

	public void setPayType(int paramInt) {
		this.payType = paramInt;
	}

	public Selection getAccessories() {
		return this.accessories;
	}

	public void setDayId(int paramInt) {
		this.dayId = paramInt;
	}

	public int getGoodsId() {
		return this.goodsId;
	}

	public void setTimeId(int paramInt) {
		this.timeId = paramInt;
	}

	public String getUnitId() {
		return this.unitId;
	}

	public void setCustomizeId(int paramInt) {
		this.customizeId = paramInt;
	}

	public int getQuantity() {
		return this.quantity;
	}

	public void setRank(int paramInt) {
		this.rank = paramInt;
	}

	public int getCityId() {
		return this.cityId;
	}

	public void setUnknownGift(int paramInt) {
		this.unknownGift = paramInt;
	}

	public int getPayType() {
		return this.payType;
	}

	public int getDayId() {
		return this.dayId;
	}

	public int getTimeId() {
		return this.timeId;
	}

	public ShippingAddress getConsignee() {
		return this.consignee;
	}

	public SpecOption getContact() {
		return this.contact;
	}

	public int getCustomizeId() {
		return this.customizeId;
	}

	public int getRank() {
		return this.rank;
	}

	public String getReferrer() {
		return this.referrer;
	}

	public int getUnknownGift() {
		return this.unknownGift;
	}

	/**
	 * It is named like a query rather than a getter and returns the canComment field.
	 */
	public boolean canComment() {
		return this.canComment;
	}

	public String getTrackingNo() {
		return this.trackingNo;
	}
}
