package com.ixravex.app.model;

// 订单明细
public class OrderLine {
	/**
	 * note starts as "" while the other strings start null. setNote can still store null.
	 */
	private String note = "";
	private String orderNumber;
	private SpecOption address;
	private ShippingAddress sku;
	private int sortId;
	private String addressText;
	private int count;
	/**
	 * Prices and counts are plain ints, stored as given with no range check. They default to 0.
	 */
	private int finalPrice;
	/**
	 * Status fields are raw ints taken as given, and 0 before any setter runs.
	 */
	private int status;
	private int rank;
	private String shippingNo;
	private String receiverName;
	private int payStatus;
	private int refundStatus;
	private String trackingNo;
	private int deliverStatus;
	private int serviceStatus;
	private int commentStatus;
	private int days;
	private int pointCount;
	private boolean canComment;
	/**
	 * sortIndex and sortId are separate fields with separate setters.
	 */
	private int sortIndex;
	private int amount;
	private Selection delivery ;
	private int pointsGained;
	/**
	 * Holds the goods object by reference; changes through getGoods affect this line.
	 */
	private CartGoods goods;

	public String getReceiverName() {
		return this.receiverName;
	}

	public void setSortIndex(int paramInt) {
		this.sortIndex = paramInt;
	}

	public void setSku(ShippingAddress paramShippingAddress) {
		this.sku = paramShippingAddress;
	}

	public void setAddress(SpecOption paramSpecOption) {
		this.address = paramSpecOption;
	}

	public void setGoods(CartGoods paramGoodsInCart) {
		this.goods = paramGoodsInCart;
	}

	public void setDelivery(Selection paramSelection) {
		this.delivery = paramSelection;
	}

	public void setReceiverName(String paramString) {
		this.receiverName = paramString;
	}

	public int getSortIndex() {
		return this.sortIndex;
	}

	public void setPointsGained(int paramInt) {
		this.pointsGained = paramInt;
	}

	public void setAddressText(String paramString) {
		this.addressText = paramString;
	}

	public int getPointsGained() {
		return this.pointsGained;
	}

	public void setDays(int paramInt) {
		this.days = paramInt;
	}

	public void setNote(String paramString) {
		this.note = paramString;
	}

	public String getAddressText() {
		return this.addressText;
	}

	public void setServiceStatus(int paramInt) {
		this.serviceStatus = paramInt;
	}

	public void setOrderNumber(String paramString) {
		this.orderNumber = paramString;
	}

	public int getDays() {
		return this.days;
	}

	public void setPointCount(int paramInt) {
		this.pointCount = paramInt;
	}

	public void setShippingNo(String paramString) {
		this.shippingNo = paramString;
	}

	public int getServiceStatus() {
		return this.serviceStatus;
	}

	public void setAmount(int paramInt) {
		this.amount = paramInt;
	}

	public int getPointCount() {
		return this.pointCount;
	}

	public void setStatus(int paramInt) {
		this.status = paramInt;
	}

	public int getAmount() {
		return this.amount;
	}

	public void setPayStatus(int paramInt) {
		this.payStatus = paramInt;
	}

	public CartGoods getGoods() {
		return this.goods;
	}

	public void setDeliverStatus(int paramInt) {
		this.deliverStatus = paramInt;
	}

	public String getNote() {
		return this.note;
	}

	public void setCount(int paramInt) {
		this.count = paramInt;
	}

	public Selection getDelivery() {
		return this.delivery;
	}

	public void setRefundStatus(int paramInt) {
		this.refundStatus = paramInt;
	}

	public int getStatus() {
		return this.status;
	}

	public void setCommentStatus(int paramInt) {
		this.commentStatus = paramInt;
	}

	public String getOrderNumber() {
		return this.orderNumber;
	}

	public void setSortId(int paramInt) {
		this.sortId = paramInt;
	}

	public int getPayStatus() {
		return this.payStatus;
	}

	public void setRank(int paramInt) {
		this.rank = paramInt;
	}

	public int getDeliverStatus() {
		return this.deliverStatus;
	}

	public void setFinalPrice(int paramInt) {
		this.finalPrice = paramInt;
	}

	public int getCount() {
		return this.count;
	}

	public int getRefundStatus() {
		return this.refundStatus;
	}

	public int getCommentStatus() {
		return this.commentStatus;
	}

	public ShippingAddress getSku() {
		return this.sku;
	}

	public SpecOption getAddress() {
		return this.address;
	}

	public int getSortId() {
		return this.sortId;
	}

	public int getRank() {
		return this.rank;
	}

	public String getShippingNo() {
		return this.shippingNo;
	}

	public int getFinalPrice() {
		return this.finalPrice;
	}

	public boolean canComment() {
		return this.canComment;
	}

	public String getTrackingNo() {
		return this.trackingNo;
	}
}
