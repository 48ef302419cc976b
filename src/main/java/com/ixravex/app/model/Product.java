/*
 * Holds the fields of one record keyed by orderId. These include fee text and value, contact and
 * consignee, sender and receiver, shipping, pickup shop, goods, coupons, messages, privileges and
 * client actions. List fields start as empty lists; the add methods append to them, while the set
 * methods replace the whole list. Single objects are stored and returned by reference, with no
 * copying or checks.
 */
package com.ixravex.app.model;

import java.io.Serializable;
import java.util.ArrayList;

import com.ixravex.app.parser.Payload;

// 商品
public class Product implements Payload, Serializable {
	/**
	 * Fixed at 1L so serialized forms stay readable across compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String orderId;
	private String remark;
	private String descUrl;
	/**
	 * totalFee is text kept apart from totalFeeValue; setting one does not update the other.
	 */
	private String totalFee;
	/**
	 * -1.0 stands for no totalFeeValue until setTotalFeeValue is called.
	 */
	private double totalFeeValue = -1.0D;
	/**
	 * No setter replaces clientActions, so addClientAction always appends to this list and
	 * getClientActions returns it live.
	 */
	private ArrayList<StatusInfo> clientActions = new ArrayList();
	private PriceRecord scoreInfo;
	private String clientDesc;
	/**
	 * Starts as a fresh RatingSummary, but setRatingSummary can replace it with any value,
	 * including null.
	 */
	private RatingSummary ratingSummary = new RatingSummary();
	/**
	 * Within this class, sections only grows, through addSection.
	 */
	private ArrayList<SearchHistory> sections = new ArrayList();
	private ExchangeInfo virtualInfo;
	/**
	 * sender and receiver use the same type and are set independently. Nothing here keeps them
	 * in order.
	 */
	private ChatUser receiver;
	private PriceRange giftCardDeduction;
	private ContactInfo2 contact;
	private ContactInfo2 consignee;
	/**
	 * Starts empty; setCoupons swaps in the caller's list, null included, so getCoupons may return
	 * null after that call.
	 */
	private ArrayList<Sku> coupons = new ArrayList();
	private ContactInfo express;
	/**
	 * Like coupons, it starts empty and is replaced whole by setMessages.
	 */
	private ArrayList<Message2> messages = new ArrayList();
	/**
	 * Starts empty; setGoods replaces it with the caller's list, and getGoods returns that same
	 * list.
	 */
	private ArrayList<OrderGoods> goods = new ArrayList();
	private KeyValue customerService;
	private Shop pickupShop;
	private String time;
	private String number;
	private ChatUser sender;
	private ProductItem accessory;
	/**
	 * accessory, privileges and invoice are separate. addPrivilege only appends to privileges and never touches
	 * accessory.
	 */
	private ArrayList<ProductItem> privileges = new ArrayList();
	private ProductItem invoice;
	/**
	 * Zero until setOrderType is called. No range is enforced here.
	 */
	private int orderType;
	private Location shipping;
	/**
	 * orderTimestamp is an int stored as passed; no unit conversion is done here.
	 */
	private int orderTimestamp;

	public PriceRange getGiftCardDeduction() {
		return this.giftCardDeduction;
	}

	public ChatUser getSender() {
		return this.sender;
	}

	public void setTotalFeeValue(double paramDouble) {
		this.totalFeeValue = paramDouble;
	}

	public void setOrderType(int paramInt) {
		this.orderType = paramInt;
	}

	public void setAccessory(ProductItem paramPromotion) {
		this.accessory = paramPromotion;
	}

	public void addClientAction(StatusInfo paramStatusInfo) {
		this.clientActions.add(paramStatusInfo);
	}

	public void setSender(ChatUser paramPrice) {
		this.sender = paramPrice;
	}

	public void setCustomerService(KeyValue paramOrderValue) {
		this.customerService = paramOrderValue;
	}

	public void setGiftCardDeduction(PriceRange paramPriceRange) {
		this.giftCardDeduction = paramPriceRange;
	}

	public void setExpress(ContactInfo paramContactInfo) {
		this.express = paramContactInfo;
	}

	public void setContact(ContactInfo2 paramContactInfo) {
		this.contact = paramContactInfo;
	}

	public void addSection(SearchHistory paramSearchHistory) {
		// Appends without checking for duplicates or null.
		this.sections.add(paramSearchHistory);
	}

	public void setScoreInfo(PriceRecord paramPriceRecord) {
		this.scoreInfo = paramPriceRecord;
	}

	public void setShipping(Location paramLinkValue) {
		this.shipping = paramLinkValue;
	}

	public void setVirtualInfo(ExchangeInfo paramExchangeInfo) {
		this.virtualInfo = paramExchangeInfo;
	}

	public void setRatingSummary(RatingSummary paramScore) {
		this.ratingSummary = paramScore;
	}

	public void setPickupShop(Shop paramCategory) {
		this.pickupShop = paramCategory;
	}

	public void setClientDesc(String paramString) {
		this.clientDesc = paramString;
	}

	public void setGoods(ArrayList<OrderGoods> paramArrayList) {
		this.goods = paramArrayList;
	}

	public ChatUser getReceiver() {
		return this.receiver;
	}

	public void setOrderTimestamp(int paramInt) {
		this.orderTimestamp = paramInt;
	}

	public void addPrivilege(ProductItem paramPromotion) {
		// Appends even when the same item is already in privileges, so duplicates are kept.
		this.privileges.add(paramPromotion);
	}

	public void setReceiver(ChatUser paramPrice2) {
		this.receiver = paramPrice2;
	}

	/**
	 * consignee and contact share the ContactInfo2 type but are separate fields.
	 */
	public void setConsignee(ContactInfo2 paramContactInfo) {
		this.consignee = paramContactInfo;
	}

	public void setNumber(String paramString) {
		this.number = paramString;
	}

	public void setCoupons(ArrayList<Sku> paramArrayList) {
		this.coupons = paramArrayList;
	}

	public Shop getPickupShop() {
		return this.pickupShop;
	}

	public void setMessages(ArrayList<Message2> paramArrayList) {
		this.messages = paramArrayList;
	}

	public void setTotalFee(String paramString) {
		this.totalFee = paramString;
	}

	public void setInvoice(ProductItem paramPromotion) {
		this.invoice = paramPromotion;
	}

	public ArrayList<StatusInfo> getClientActions() {
		return this.clientActions;
	}

	public void setOrderId(String paramString) {
		this.orderId = paramString;
	}

	public String getClientDesc() {
		return this.clientDesc;
	}

	public void setTime(String paramString) {
		this.time = paramString;
	}

	public ArrayList<OrderGoods> getGoods() {
		return this.goods;
	}

	public void setDescUrl(String paramString) {
		this.descUrl = paramString;
	}

	public String getNumber() {
		return this.number;
	}

	public void setRemark(String paramString) {
		this.remark = paramString;
	}

	public String getTotalFee() {
		return this.totalFee;
	}

	public String getOrderId() {
		return this.orderId;
	}

	public int getOrderType() {
		return this.orderType;
	}

	public ContactInfo2 getContact() {
		return this.contact;
	}

	public ContactInfo2 getConsignee() {
		return this.consignee;
	}

	public ContactInfo getExpress() {
		return this.express;
	}

	public ArrayList<Sku> getCoupons() {
		return this.coupons;
	}

	public KeyValue getCustomerService() {
		return this.customerService;
	}

	public String getDescUrl() {
		return this.descUrl;
	}

	public String getRemark() {
		return this.remark;
	}

	public ArrayList<Message2> getMessages() {
		return this.messages;
	}

	public ProductItem getAccessory() {
		return this.accessory;
	}

	public ArrayList<ProductItem> getPrivileges() {
		return this.privileges;
	}

	public ProductItem getInvoice() {
		return this.invoice;
	}

	public Location getShipping() {
		return this.shipping;
	}

	public PriceRecord getScoreInfo() {
		return this.scoreInfo;
	}

	public double getTotalFeeValue() {
		return this.totalFeeValue;
	}

	public int getOrderTimestamp() {
		return this.orderTimestamp;
	}

	public ExchangeInfo getVirtualInfo() {
		return this.virtualInfo;
	}
}
