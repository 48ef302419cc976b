package com.ixravex.app.model;

import java.util.HashMap;
import java.util.LinkedHashMap;

import com.ixravex.app.parser.Payload;

// 结算
public class Checkout implements Payload {
	/**
	 * visible, valid and cashOnDelivery default to true; the other flags default to false.
	 */
	private boolean visible = true;
	private SkuGroup invoice;
	private int invoiceType;
	private int discount;
	private String receiverName;
	private String memo;
	private String trackingNo;
	private boolean selectable;
	private String couponCode;
	private SpecOption address;
	private String deliveryNote;
	private String invoiceTitle;
	private Shop category;
	private int level;
	private double payable;
	private int shippingFee;
	private String phone;
	private String logisticsCompany;
	private SkuGroup2 returnShipment;
	private boolean valid = true;
	private boolean cashOnDelivery = true;
	private double subtotal;
	private String zipCode;
	private String orderNo;
	private int quantity;
	private ShippingAddress sku;
	private OrderNote payment;
	private boolean taxable;
	private int points;
	/**
	 * -1.0 marks an unset ratio. getDiscountRatio passes it through unchanged and only maps NaN to
	 * 0.
	 */
	private double discountRatio = -1.0D;
	private String remark;
	private String payMethod;
	/**
	 * These maps keep keys in insertion order. Putting the same key again replaces its value
	 * without moving it in that order.
	 */
	private LinkedHashMap<String, Integer> quantities = new LinkedHashMap();
	private SkuGroup2 shipment;
	private LinkedHashMap<String, Integer> limits = new LinkedHashMap();
	private LinkedHashMap<String, Integer> sales = new LinkedHashMap();
	private LinkedHashMap<String, Double> prices = new LinkedHashMap();
	/**
	 * Nested per-key maps are stored by reference, so later changes to a passed map show through
	 * getOptions.
	 */
	private LinkedHashMap<String, HashMap<String, Integer>> optionMap = new LinkedHashMap();
	private double weight;

	public SpecOption getAddress() {
		return this.address;
	}

	public String getPhone() {
		return this.phone;
	}

	public boolean isSelectable() {
		return this.selectable;
	}

	public String getReceiverName() {
		return this.receiverName;
	}

	public String getZipCode() {
		return this.zipCode;
	}

	public boolean isValid() {
		return this.valid;
	}

	public boolean isVisible() {
		return this.visible;
	}

	public boolean isTaxable() {
		return this.taxable;
	}

	public int getQuantity() {
		return this.quantity;
	}

	public void setWeight(double paramDouble) {
		this.weight = paramDouble;
	}

	public void setQuantity(int paramInt) {
		this.quantity = paramInt;
	}

	public void setSku(ShippingAddress paramShippingAddress) {
		this.sku = paramShippingAddress;
	}

	public void setAddress(SpecOption paramSpecOption) {
		this.address = paramSpecOption;
	}

	public void setInvoice(SkuGroup paramSkuGroup) {
		this.invoice = paramSkuGroup;
	}

	public void setShipment(SkuGroup2 paramShipment) {
		this.shipment = paramShipment;
	}

	public void setCategory(Shop paramCategory) {
		this.category = paramCategory;
	}

	public void setPayment(OrderNote paramOrderNote) {
		this.payment = paramOrderNote;
	}

	public void setCouponCode(String paramString) {
		this.couponCode = paramString;
	}

	/**
	 * A repeated key overwrites the earlier price.
	 */
	public void putPrice(String paramString, double paramDouble) {
		this.prices.put(paramString, Double.valueOf(paramDouble));
	}

	public void putQuantity(String paramString, int paramInt) {
		this.quantities.put(paramString, Integer.valueOf(paramInt));
	}

	public void putOptions(String paramString,
			HashMap<String, Integer> paramHashMap) {
		this.optionMap.put(paramString, paramHashMap);
	}

	public void setCashOnDelivery(boolean paramBoolean) {
		this.cashOnDelivery = paramBoolean;
	}

	public double getWeight() {
		return this.weight;
	}

	public void setDiscountRatio(double paramDouble) {
		this.discountRatio = paramDouble;
	}

	public void setPoints(int paramInt) {
		this.points = paramInt;
	}

	public void setReturnShipment(SkuGroup2 returnShipment) {
		this.returnShipment = returnShipment;
	}

	public void setTrackingNo(String paramString) {
		this.trackingNo = paramString;
	}

	public void putLimit(String paramString, int paramInt) {
		this.limits.put(paramString, Integer.valueOf(paramInt));
	}

	public void setSelectable(boolean paramBoolean) {
		this.selectable = paramBoolean;
	}

	public int getPoints() {
		return this.points;
	}

	public void setSubtotal(double paramDouble) {
		this.subtotal = paramDouble;
	}

	public void setDiscount(int paramInt) {
		this.discount = paramInt;
	}

	public void setRemark(String paramString) {
		this.remark = paramString;
	}

	public void putSales(String paramString, int paramInt) {
		this.sales.put(paramString, Integer.valueOf(paramInt));
	}

	public void setValid(boolean paramBoolean) {
		this.valid = paramBoolean;
	}

	public String getCouponCode() {
		return this.couponCode;
	}

	public void setPayable(double paramDouble) {
		this.payable = paramDouble;
	}

	public void setShippingFee(int paramInt) {
		this.shippingFee = paramInt;
	}

	public void setPayMethod(String paramString) {
		this.payMethod = paramString;
	}

	public void setVisible(boolean paramBoolean) {
		this.visible = paramBoolean;
	}

	public int getDiscount() {
		return this.discount;
	}

	public void setInvoiceType(int paramInt) {
		this.invoiceType = paramInt;
	}

	public void setInvoiceTitle(String paramString) {
		this.invoiceTitle = paramString;
	}

	public void setTaxable(boolean paramBoolean) {
		this.taxable = paramBoolean;
	}

	public Shop getCategory() {
		return this.category;
	}

	/**
	 * Returns null for a key that was never put.
	 */
	public HashMap<String, Integer> getOptions(String paramString) {
		return (HashMap) this.optionMap.get(paramString);
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getShippingFee() {
		return this.shippingFee;
	}

	public void setDeliveryNote(String paramString) {
		this.deliveryNote = paramString;
	}

	public double getDiscountRatio() {
		// Only NaN is mapped to 0. Infinity and the -1.0 default are returned as they are.
		if (Double.isNaN(this.discountRatio))
			return 0.0D;
		return this.discountRatio;
	}

	public void setOrderNo(String paramString) {
		this.orderNo = paramString;
	}

	public SkuGroup2 getShipment() {
		return this.shipment;
	}

	public void setLogisticsCompany(String paramString) {
		this.logisticsCompany = paramString;
	}

	public SkuGroup2 getReturnShipment() {
		return this.returnShipment;
	}

	public void setPhone(String paramString) {
		this.phone = paramString;
	}

	public boolean isCashOnDelivery() {
		return this.cashOnDelivery;
	}

	public void setReceiverName(String paramString) {
		this.receiverName = paramString;
	}

	public String getRemark() {
		return this.remark;
	}

	public void setZipCode(String paramString) {
		this.zipCode = paramString;
	}

	public int getInvoiceType() {
		return this.invoiceType;
	}

	public void setMemo(String paramString) {
		this.memo = paramString;
	}

	public OrderNote getPayment() {
		return this.payment;
	}

	public SkuGroup getInvoice() {
		return this.invoice;
	}

	public String getPayMethod() {
		return this.payMethod;
	}

	public String getInvoiceTitle() {
		return this.invoiceTitle;
	}

	public String getDeliveryNote() {
		return this.deliveryNote;
	}

	/**
	 * The declared type is HashMap, but the object is the LinkedHashMap, so iteration keeps
	 * insertion order. The map returned is live.
	 */
	public HashMap<String, Double> getPrices() {
		return this.prices;
	}

	public HashMap<String, Integer> getQuantities() {
		return this.quantities;
	}

	public HashMap<String, Integer> getLimits() {
		return this.limits;
	}

	public HashMap<String, Integer> getSales() {
		return this.sales;
	}

	public double getSubtotal() {
		return this.subtotal;
	}

	public String getOrderNo() {
		return this.orderNo;
	}

	public ShippingAddress getSku() {
		return this.sku;
	}

	public String getLogisticsCompany() {
		return this.logisticsCompany;
	}

	// Names ProductParser uses for the fields above.
	public void setR(String value) {
		setReceiverName(value);
	}

	public void setGoodsId(int value) {
		setLevel(value);
	}

	public void setPrice(double value) {
		setSubtotal(value);
	}

	public void setOriPrice(double value) {
		setWeight(value);
	}

	public void setSkuPrice(double value) {
		setPayable(value);
	}

	public void setOrderType(int value) {
		setQuantity(value);
	}

	public void setNotice(String value) {
		setOrderNo(value);
	}

	public void setProductName(String value) {
		setMemo(value);
	}

	public void setShowCoupon(boolean value) {
		setCashOnDelivery(value);
	}

	public void setUserScoreTotal(int value) {
		setDiscount(value);
	}

	public void setUserScoreRatio(double value) {
		setDiscountRatio(value);
	}

	public void setPic(String value) {
		setCouponCode(value);
	}

	public void setPresale(boolean value) {
		setSelectable(value);
	}

	public void setShowContact(boolean value) {
		setValid(value);
	}

	public void setShowConsignee(boolean value) {
		setVisible(value);
	}

	public void setNonLocal(int value) {
		setShippingFee(value);
	}

	public void setPdTypeTip(String value) {
		setTrackingNo(value);
	}

	public void setZtSpec(SkuGroup2 value) {
		setShipment(value);
	}

	public void setShSpec(SkuGroup2 value) {
		setReturnShipment(value);
	}

	public void setZtInfo(Shop value) {
		setCategory(value);
	}

	public void setAccessories(OrderNote value) {
		setPayment(value);
	}

	public void setCoupons(SkuGroup value) {
		setInvoice(value);
	}

	public void setEnableInvoice(int value) {
		setInvoiceType(value);
	}

	public void setConsignee(ShippingAddress value) {
		setSku(value);
	}

	public void setConsigneeTip(String value) {
		setLogisticsCompany(value);
	}

	public void setContact(SpecOption value) {
		setAddress(value);
	}

	public void setRemarkPlaceholder(String value) {
		setRemark(value);
	}

	public void setHasPrivilege(boolean value) {
		setTaxable(value);
	}

	public void setShippingTip(String value) {
		setDeliveryNote(value);
	}

	public void setShippingTitle(String value) {
		setPhone(value);
	}

	public void setZtTip(String value) {
		setPayMethod(value);
	}

	public void setZtTitle(String value) {
		setInvoiceTitle(value);
	}

	public void addDate(String key, int value) {
		putLimit(key, value);
	}

	public void addDateDesc(String key, int value) {
		putSales(key, value);
	}

	public void addTime(String key, int value) {
		putQuantity(key, value);
	}

	public void putDatePrice(String key, double value) {
		putPrice(key, value);
	}

	public void putDateTimes(String key, LinkedHashMap<String, Integer> times) {
		putOptions(key, times);
	}
}
