/*
 * Carries the data for a checkout screen: prices, shipping and pickup texts, consignee, contact,
 * coupons and flags, each set and read through plain accessors. Date and time choices live in
 * insertion-ordered maps. These are filled one key at a time through addDate, addTime,
 * addDateDesc, putDatePrice and putDateTimes, and read back through getters that hand out the live
 * maps. No method derives one field from another.
 */
package com.ixravex.app.model;

import java.util.HashMap;
import java.util.LinkedHashMap;

import com.ixravex.app.parser.Payload;

// 结算
public class Checkout implements Payload {
	/**
	 * showConsignee, showContact and showCoupon default to true; the other flags default to false.
	 */
	private boolean showConsignee = true;
	private SkuGroup coupons;
	/**
	 * enableInvoice and nonLocal are ints rather than booleans and are stored without any range
	 * check.
	 */
	private int enableInvoice;
	private int userScore;
	private String referrer;
	private String productName;
	private String pdTypeTip;
	private boolean presale;
	private String pic;
	private SpecOption contact;
	private String shippingTip;
	private String ztTitle;
	/**
	 * Holds the Shop given to setZtInfo by reference; it is not copied.
	 */
	private Shop ztInfo;
	private int goodsId;
	/**
	 * skuPrice, price and oriPrice are stored separately; setting one never changes the others.
	 */
	private double skuPrice;
	private int nonLocal;
	private String shippingTitle;
	private String consigneeTip;
	private SkuGroup2 shSpec;
	private boolean showContact = true;
	private boolean showCoupon = true;
	private double price;
	private String descUrl;
	private String notice;
	/**
	 * Stays 0 until setOrderType runs.
	 */
	private int orderType;
	private ShippingAddress consignee;
	private OrderNote accessories;
	private boolean hasPrivilege;
	/**
	 * shippingFare is an int while the price fields are doubles, so a fractional fare has to be
	 * converted before setShippingFare is called.
	 */
	private int shippingFare;
	/**
	 * -1.0 marks an unset ratio. getUserScoreRatio passes it through unchanged and only maps NaN to
	 * 0.
	 */
	private double userScoreRatio = -1.0D;
	private String remarkPlaceholder;
	private String ztTip;
	/**
	 * LinkedHashMap keeps keys in the order they were first added, so getTimes iterates them in
	 * that order; adding an existing key again replaces its value without moving it.
	 */
	private LinkedHashMap<String, Integer> times = new LinkedHashMap();
	private SkuGroup2 ztSpec;
	/**
	 * Ordered the same way as times; addDate with an existing key overwrites the int for that key.
	 */
	private LinkedHashMap<String, Integer> dates = new LinkedHashMap();
	private LinkedHashMap<String, Integer> dateDescs = new LinkedHashMap();
	/**
	 * Prices are boxed to Double on put; when the same key is stored twice, only the last price is
	 * kept.
	 */
	private LinkedHashMap<String, Double> datePrices = new LinkedHashMap();
	/**
	 * Nested per-key maps are stored by reference, so later changes to a passed map show through
	 * getDateTimes.
	 */
	private LinkedHashMap<String, HashMap<String, Integer>> dateTimes = new LinkedHashMap();
	private double oriPrice;

	public SpecOption getContact() {
		return this.contact;
	}

	public String getShippingTitle() {
		return this.shippingTitle;
	}

	public boolean isPresale() {
		return this.presale;
	}

	public String getReferrer() {
		return this.referrer;
	}

	public String getDescUrl() {
		return this.descUrl;
	}

	public boolean isShowContact() {
		return this.showContact;
	}

	public boolean isShowConsignee() {
		return this.showConsignee;
	}

	public boolean isHasPrivilege() {
		return this.hasPrivilege;
	}

	public int getOrderType() {
		return this.orderType;
	}

	public void setOriPrice(double paramDouble) {
		this.oriPrice = paramDouble;
	}

	public void setOrderType(int paramInt) {
		this.orderType = paramInt;
	}

	/**
	 * Keeps the given ShippingAddress by reference; passing null clears it.
	 */
	public void setConsignee(ShippingAddress paramShippingAddress) {
		this.consignee = paramShippingAddress;
	}

	public void setContact(SpecOption paramSpecOption) {
		this.contact = paramSpecOption;
	}

	public void setCoupons(SkuGroup paramSkuGroup) {
		this.coupons = paramSkuGroup;
	}

	public void setZtSpec(SkuGroup2 paramShipment) {
		this.ztSpec = paramShipment;
	}

	public void setZtInfo(Shop paramCategory) {
		this.ztInfo = paramCategory;
	}

	public void setAccessories(OrderNote paramOrderNote) {
		this.accessories = paramOrderNote;
	}

	public void setPic(String paramString) {
		this.pic = paramString;
	}

	public void putDatePrice(String paramString, double paramDouble) {
		// Because values are boxed with Double.valueOf, reading a missing key through
		// getDatePrices yields null, and unboxing that null throws a NullPointerException.
		this.datePrices.put(paramString, Double.valueOf(paramDouble));
	}

	public void addTime(String paramString, int paramInt) {
		this.times.put(paramString, Integer.valueOf(paramInt));
	}

	public void putDateTimes(String paramString,
			HashMap<String, Integer> paramHashMap) {
		// A null map is stored as is, so getDateTimes then returns null for that key just as it
		// does for a missing key.
		this.dateTimes.put(paramString, paramHashMap);
	}

	public void setShowCoupon(boolean paramBoolean) {
		this.showCoupon = paramBoolean;
	}

	public double getOriPrice() {
		return this.oriPrice;
	}

	public void setUserScoreRatio(double paramDouble) {
		this.userScoreRatio = paramDouble;
	}

	public void setShippingFare(int paramInt) {
		this.shippingFare = paramInt;
	}

	public void setShSpec(SkuGroup2 shSpec) {
		this.shSpec = shSpec;
	}

	public void setPdTypeTip(String paramString) {
		this.pdTypeTip = paramString;
	}

	public void addDate(String paramString, int paramInt) {
		this.dates.put(paramString, Integer.valueOf(paramInt));
	}

	public void setPresale(boolean paramBoolean) {
		this.presale = paramBoolean;
	}

	public int getShippingFare() {
		return this.shippingFare;
	}

	public void setPrice(double paramDouble) {
		this.price = paramDouble;
	}

	public void setUserScore(int paramInt) {
		this.userScore = paramInt;
	}

	public void setRemarkPlaceholder(String paramString) {
		this.remarkPlaceholder = paramString;
	}

	public void addDateDesc(String paramString, int paramInt) {
		this.dateDescs.put(paramString, Integer.valueOf(paramInt));
	}

	public void setShowContact(boolean paramBoolean) {
		this.showContact = paramBoolean;
	}

	public String getPic() {
		return this.pic;
	}

	public void setSkuPrice(double paramDouble) {
		this.skuPrice = paramDouble;
	}

	public void setNonLocal(int paramInt) {
		this.nonLocal = paramInt;
	}

	public void setZtTip(String paramString) {
		this.ztTip = paramString;
	}

	public void setShowConsignee(boolean paramBoolean) {
		this.showConsignee = paramBoolean;
	}

	public int getUserScore() {
		return this.userScore;
	}

	public void setEnableInvoice(int paramInt) {
		this.enableInvoice = paramInt;
	}

	public void setZtTitle(String paramString) {
		this.ztTitle = paramString;
	}

	public void setHasPrivilege(boolean paramBoolean) {
		this.hasPrivilege = paramBoolean;
	}

	public Shop getZtInfo() {
		return this.ztInfo;
	}

	/**
	 * Returns null for any key never passed to putDateTimes.
	 */
	public HashMap<String, Integer> getDateTimes(String paramString) {
		return this.dateTimes.get(paramString);
	}

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}

	public int getNonLocal() {
		return this.nonLocal;
	}

	public void setShippingTip(String paramString) {
		this.shippingTip = paramString;
	}

	/**
	 * Only NaN is remapped; infinite values are returned as stored.
	 */
	public double getUserScoreRatio() {
		if (Double.isNaN(this.userScoreRatio))
			return 0.0D;
		return this.userScoreRatio;
	}

	public void setNotice(String paramString) {
		this.notice = paramString;
	}

	public SkuGroup2 getZtSpec() {
		return this.ztSpec;
	}

	public void setConsigneeTip(String paramString) {
		this.consigneeTip = paramString;
	}

	public SkuGroup2 getShSpec() {
		return this.shSpec;
	}

	public void setShippingTitle(String paramString) {
		this.shippingTitle = paramString;
	}

	public boolean isShowCoupon() {
		return this.showCoupon;
	}

	public void setReferrer(String paramString) {
		this.referrer = paramString;
	}

	public String getRemarkPlaceholder() {
		return this.remarkPlaceholder;
	}

	public void setDescUrl(String paramString) {
		this.descUrl = paramString;
	}

	public int getEnableInvoice() {
		return this.enableInvoice;
	}

	public void setProductName(String paramString) {
		this.productName = paramString;
	}

	public OrderNote getAccessories() {
		return this.accessories;
	}

	public SkuGroup getCoupons() {
		return this.coupons;
	}

	public String getZtTip() {
		return this.ztTip;
	}

	public String getZtTitle() {
		return this.ztTitle;
	}

	public String getShippingTip() {
		return this.shippingTip;
	}

	/**
	 * Declared as HashMap but returns the LinkedHashMap field itself, so iteration follows
	 * insertion order and edits made through the result change this Checkout.
	 */
	public HashMap<String, Double> getDatePrices() {
		return this.datePrices;
	}

	/**
	 * Returns the live times map, ordered and shared in the same way as getDatePrices.
	 */
	public HashMap<String, Integer> getTimes() {
		return this.times;
	}

	public HashMap<String, Integer> getDates() {
		return this.dates;
	}

	public HashMap<String, Integer> getDateDescs() {
		return this.dateDescs;
	}

	public double getPrice() {
		return this.price;
	}

	public String getNotice() {
		return this.notice;
	}

	public ShippingAddress getConsignee() {
		return this.consignee;
	}

	public String getConsigneeTip() {
		return this.consigneeTip;
	}
}
