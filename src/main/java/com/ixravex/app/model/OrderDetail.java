/*
 * Holds one gift order as a parser fills it through setters, while screens read it back through
 * getters named differently from the fields: getOrderId reads id, getExplainUrl descUrl,
 * getStatusHint expireTips, isUnknownGift hideGoodsInfo and getGreetingText message. setTotalFee
 * and setPayPrice write the same totalFee field, so whichever runs last decides getTotalPrice. The
 * two lists that start empty grow only through addSection and addClientAction. goods and friends
 * stay null until their setters run.
 */
package com.ixravex.app.model;

import com.ixravex.app.parser.Payload;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A WeChat gift order (OrderDetailParser): its goods, friends who received it, share text and the
 * client actions offered. setPayPrice replaces the total with the price paid.
 */
public class OrderDetail implements Payload, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String time;
	private String number;
	private String descUrl;
	private int shippingFare;
	private int status;
	private boolean enableEdit;
	private String expireTips;
	private ShareParams share;
	private ArrayList<OrderGoods> goods;
	private ArrayList<SearchHistory> sections = new ArrayList<SearchHistory>();
	private String totalFee;
	private String clientDesc;
	/**
	 * Starts empty. getStatusList returns this list itself, not a copy, so a caller that changes
	 * it changes this order too.
	 */
	private ArrayList<StatusInfo> clientActions = new ArrayList<StatusInfo>();
	private Shop ztInfo;
	private boolean showPrice;
	private boolean hideGoodsInfo;
	private String message;
	private int totalCount;
	private int receivedCount;
	/**
	 * Kept exactly as the parser passes it and returned unchanged by getExpireTime; it is 0 when
	 * setExpired never ran.
	 */
	private long expired;
	private ArrayList<FriendGift> friends;

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns the value given to setId, or null before that call.
	 */
	public String getOrderId() {
		return id;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setDescUrl(String descUrl) {
		this.descUrl = descUrl;
	}

	public String getExplainUrl() {
		return descUrl;
	}

	public void setShippingFare(int shippingFare) {
		this.shippingFare = shippingFare;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * The raw int from setStatus, 0 when never set; no mapping to text happens here.
	 */
	public int getStatusType() {
		return status;
	}

	public void setEnableEdit(boolean enableEdit) {
		this.enableEdit = enableEdit;
	}

	public void setExpireTips(String expireTips) {
		this.expireTips = expireTips;
	}

	public String getStatusHint() {
		return expireTips;
	}

	public void setShare(ShareParams share) {
		this.share = share;
	}

	public ShareParams getShareInfo() {
		return share;
	}

	public void setGoods(ArrayList<OrderGoods> goods) {
		this.goods = goods;
	}

	public ArrayList<OrderGoods> getGoodsList() {
		return goods;
	}

	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}

	/**
	 * Writes the same field as setTotalFee. If a parser calls setTotalFee("10") and then
	 * setPayPrice("8"), getTotalPrice gives "8"; in the reverse order it gives "10".
	 */
	public void setPayPrice(String totalFee) {
		this.totalFee = totalFee;
	}

	public String getTotalPrice() {
		return totalFee;
	}

	public void setClientDesc(String clientDesc) {
		this.clientDesc = clientDesc;
	}

	public ArrayList<StatusInfo> getStatusList() {
		return clientActions;
	}

	public void setZtInfo(Shop ztInfo) {
		this.ztInfo = ztInfo;
	}

	public void setShowPrice(boolean showPrice) {
		this.showPrice = showPrice;
	}

	public boolean isShowPrice() {
		return showPrice;
	}

	public void setHideGoodsInfo(boolean hideGoodsInfo) {
		this.hideGoodsInfo = hideGoodsInfo;
	}

	/**
	 * Reads the hideGoodsInfo flag from setHideGoodsInfo, which is false when never set.
	 */
	public boolean isUnknownGift() {
		return hideGoodsInfo;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getGreetingText() {
		return message;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setReceivedCount(int receivedCount) {
		this.receivedCount = receivedCount;
	}

	public int getReceivedCount() {
		return receivedCount;
	}

	public void setExpired(long expired) {
		this.expired = expired;
	}

	public long getExpireTime() {
		return expired;
	}

	public void setFriends(ArrayList<FriendGift> friends) {
		this.friends = friends;
	}

	/**
	 * Returns the list passed to setFriends, or null before that call.
	 */
	public ArrayList<FriendGift> getFriendGifts() {
		return friends;
	}

	public void addSection(SearchHistory section) {
		sections.add(section);
	}

	/**
	 * Appends in call order and keeps duplicates, so the order of these calls is the order
	 * getStatusList returns.
	 */
	public void addClientAction(StatusInfo action) {
		clientActions.add(action);
	}
}
