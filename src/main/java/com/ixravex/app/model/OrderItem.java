package com.ixravex.app.model;

/**
 * One order of the order list (OrderListParser). The screens read the order id as getSku, the
 * status text as getName, its colour as getPrice, the total as getImageUrl, the first goods'
 * title, image, id, description and link as getBrand, getCategory, getLevel, getNote and getLabel,
 * the first action's id and label as getScore and getColor, the order type as getStatus, the
 * expiry as getCreatedTime, isWxOrder as isChecked and canDelete as isEnabled.
 */
public class OrderItem {

	private String r;
	private String id;
	private String status;
	private int warning;
	private String totalFee;
	private int statusColor;
	private int cityId;
	private boolean canDelete;
	private boolean wxOrder;
	private int orderType;
	private long expired;
	private String goodsTitle;
	private String goodsImg;
	private int goodsId;
	private String goodsDesc;
	private String goodsUri;
	private int actionId;
	private String actionLabel;

	public void setR(String r) {
		this.r = r;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSku() {
		return id;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getName() {
		return status;
	}

	public void setWarning(int warning) {
		this.warning = warning;
	}

	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}

	public String getImageUrl() {
		return totalFee;
	}

	public void setStatusColor(int statusColor) {
		this.statusColor = statusColor;
	}

	public int getPrice() {
		return statusColor;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public int getStock() {
		return cityId;
	}

	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}

	public boolean isEnabled() {
		return canDelete;
	}

	public void setWxOrder(boolean wxOrder) {
		this.wxOrder = wxOrder;
	}

	public boolean isChecked() {
		return wxOrder;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public int getStatus() {
		return orderType;
	}

	public void setExpired(long expired) {
		this.expired = expired;
	}

	public long getCreatedTime() {
		return expired;
	}

	public void setGoodsTitle(String goodsTitle) {
		this.goodsTitle = goodsTitle;
	}

	public String getBrand() {
		return goodsTitle;
	}

	public void setGoodsImg(String goodsImg) {
		this.goodsImg = goodsImg;
	}

	public String getCategory() {
		return goodsImg;
	}

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}

	public int getLevel() {
		return goodsId;
	}

	public void setGoodsDesc(String goodsDesc) {
		this.goodsDesc = goodsDesc;
	}

	public String getNote() {
		return goodsDesc;
	}

	public void setGoodsUri(String goodsUri) {
		this.goodsUri = goodsUri;
	}

	public String getLabel() {
		return goodsUri;
	}

	public void setActionId(int actionId) {
		this.actionId = actionId;
	}

	public int getScore() {
		return actionId;
	}

	public void setActionLabel(String actionLabel) {
		this.actionLabel = actionLabel;
	}

	public String getColor() {
		return actionLabel;
	}
}
