package com.ixravex.app.model;

import java.io.Serializable;
import java.util.ArrayList;

import com.ixravex.app.parser.Payload;

// 商品
public class Product implements Payload, Serializable {
	/**
	 * A fixed serialVersionUID keeps stored instances readable. Every field type must also be
	 * Serializable, or writing a Product throws NotSerializableException.
	 */
	private static final long serialVersionUID = 1L;
	private String productId;
	private String shortCode;
	private String name;
	private String subtitle;
	/**
	 * -1.0 stands for no score until setScore is called.
	 */
	private double score = -1.0D;
	/**
	 * Lists start empty, so the add methods need no null check. The set methods replace a list
	 * outright and can leave it null.
	 */
	private ArrayList<StatusInfo> gifts = new ArrayList();
	private PriceRecord warranty;
	private String detailUrl;
	/**
	 * Starts as a fresh instance, so the getter path is non-null unless setRatingSummary passes
	 * null.
	 */
	private RatingSummary ratingSummary = new RatingSummary();
	private ArrayList<SearchHistory> keywordList = new ArrayList();
	private ExchangeInfo service;
	/**
	 * price and originalPrice use the same type and are set independently. Nothing here keeps them
	 * in order.
	 */
	private ChatUser originalPrice;
	private PriceRange seller;
	private ContactInfo2 shipAddress;
	private ContactInfo2 billAddress;
	private ArrayList<Sku> tags = new ArrayList();
	private ContactInfo refund;
	private ArrayList<Message2> reviews = new ArrayList();
	private ArrayList<OrderGoods> comments = new ArrayList();
	private KeyValue freight;
	private Shop category;
	private String brand;
	private String categoryName;
	private ChatUser price;
	private ProductItem promo;
	/**
	 * promo, promos and extraPromo are separate. addPromo only appends to promos and never touches
	 * promo.
	 */
	private ArrayList<ProductItem> promos = new ArrayList();
	private ProductItem extraPromo;
	/**
	 * Zero until setQuantityLimit is called. No range is enforced here.
	 */
	private int quantityLimit;
	private Location stock;
	private int totalSales;

	public PriceRange getSeller() {
		return this.seller;
	}

	public ChatUser getPrice() {
		return this.price;
	}

	public void setScore(double paramDouble) {
		this.score = paramDouble;
	}

	public void setQuantityLimit(int paramInt) {
		this.quantityLimit = paramInt;
	}

	public void setPromo(ProductItem paramPromotion) {
		this.promo = paramPromotion;
	}

	public void addGift(StatusInfo paramStatusInfo) {
		this.gifts.add(paramStatusInfo);
	}

	public void setPrice(ChatUser paramPrice) {
		this.price = paramPrice;
	}

	public void setFreight(KeyValue paramOrderValue) {
		this.freight = paramOrderValue;
	}

	public void setSeller(PriceRange paramPriceRange) {
		this.seller = paramPriceRange;
	}

	public void setRefund(ContactInfo paramContactInfo) {
		this.refund = paramContactInfo;
	}

	public void setShipAddress(ContactInfo2 paramContactInfo) {
		this.shipAddress = paramContactInfo;
	}

	public void addKeyword(SearchHistory paramSearchHistory) {
		this.keywordList.add(paramSearchHistory);
	}

	public void setWarranty(PriceRecord paramPriceRecord) {
		this.warranty = paramPriceRecord;
	}

	public void setStock(Location paramLinkValue) {
		this.stock = paramLinkValue;
	}

	public void setService(ExchangeInfo paramExchangeInfo) {
		this.service = paramExchangeInfo;
	}

	public void setRatingSummary(RatingSummary paramScore) {
		this.ratingSummary = paramScore;
	}

	public void setCategory(Shop paramCategory) {
		this.category = paramCategory;
	}

	public void setDetailUrl(String paramString) {
		this.detailUrl = paramString;
	}

	public void setComments(ArrayList<OrderGoods> paramArrayList) {
		this.comments = paramArrayList;
	}

	public ChatUser getOriginalPrice() {
		return this.originalPrice;
	}

	public void setTotalSales(int paramInt) {
		this.totalSales = paramInt;
	}

	public void addPromo(ProductItem paramPromotion) {
		this.promos.add(paramPromotion);
	}

	public void setOriginalPrice(ChatUser paramPrice2) {
		this.originalPrice = paramPrice2;
	}

	public void setBillAddress(ContactInfo2 paramContactInfo) {
		this.billAddress = paramContactInfo;
	}

	public void setCategoryName(String paramString) {
		this.categoryName = paramString;
	}

	public void setTags(ArrayList<Sku> paramArrayList) {
		this.tags = paramArrayList;
	}

	public Shop getCategory() {
		return this.category;
	}

	public void setReviews(ArrayList<Message2> paramArrayList) {
		this.reviews = paramArrayList;
	}

	public void setSubtitle(String paramString) {
		this.subtitle = paramString;
	}

	public void setExtraPromo(ProductItem paramPromotion) {
		this.extraPromo = paramPromotion;
	}

	/**
	 * Returns the live list, so changes by the caller show up in this product.
	 */
	public ArrayList<StatusInfo> getGifts() {
		return this.gifts;
	}

	public void setProductId(String paramString) {
		this.productId = paramString;
	}

	public String getDetailUrl() {
		return this.detailUrl;
	}

	public void setBrand(String paramString) {
		this.brand = paramString;
	}

	public ArrayList<OrderGoods> getComments() {
		return this.comments;
	}

	public void setName(String paramString) {
		this.name = paramString;
	}

	public String getCategoryName() {
		return this.categoryName;
	}

	public void setShortCode(String paramString) {
		this.shortCode = paramString;
	}

	public String getSubtitle() {
		return this.subtitle;
	}

	public String getProductId() {
		return this.productId;
	}

	public int getQuantityLimit() {
		return this.quantityLimit;
	}

	public ContactInfo2 getShipAddress() {
		return this.shipAddress;
	}

	public ContactInfo2 getBillAddress() {
		return this.billAddress;
	}

	public ContactInfo getRefund() {
		return this.refund;
	}

	public ArrayList<Sku> getTags() {
		return this.tags;
	}

	public KeyValue getFreight() {
		return this.freight;
	}

	public String getName() {
		return this.name;
	}

	public String getShortCode() {
		return this.shortCode;
	}

	public ArrayList<Message2> getReviews() {
		return this.reviews;
	}

	public ProductItem getPromo() {
		return this.promo;
	}

	public ArrayList<ProductItem> getPromos() {
		return this.promos;
	}

	public ProductItem getExtraPromo() {
		return this.extraPromo;
	}

	public Location getStock() {
		return this.stock;
	}

	public PriceRecord getWarranty() {
		return this.warranty;
	}

	public double getScore() {
		return this.score;
	}

	public int getTotalSales() {
		return this.totalSales;
	}

	public ExchangeInfo getService() {
		return this.service;
	}
}
