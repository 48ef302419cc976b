package com.ixravex.app.model;

import com.ixravex.app.util.StringUtils;
import java.io.Serializable;

/**
 * Product variant. Only skuCode is normalised to "" when blank; the other getters return fields
 * unchanged.
 */
public class Sku implements Serializable{

	private int skuId;
	private String skuRemark;
	private String skuSpec;
	private String skuCode;
	private double originalPrice;
	private String skuName;
	private boolean onSale;
	private boolean soldOut;
	/**
	 * The flags visible, onSale and soldOut are independent booleans, and each defaults to false.
	 */
	private boolean visible;
	private int maxCount;
    private String skuImage;
    private int stock;
    private String barcode;
    /**
     * Held apart from originalPrice. Each has its own getter and setter, and neither is derived
     * from the other here.
     */
    private double salePrice;

	public int getStock() {
		return stock;
	}
	
	public void setSalePrice(double salePrice) {
		this.salePrice = salePrice;
	}
	
	public void setStock(int stock) {
		this.stock = stock;
	}

	public void setSkuName(String skuName) {
		this.skuName = skuName;
	}

	public void setSoldOut(boolean soldOut) {
		this.soldOut = soldOut;
	}

	public boolean isSoldOut() {
		return soldOut;
	}

	public void setSkuImage(String skuImage) {
		this.skuImage = skuImage;
	}

	public void setOnSale(boolean onSale) {
		this.onSale = onSale;
	}

	public void setOriginalPrice(double originalPrice) {
		this.originalPrice = originalPrice;
	}

	public void setSkuId(int skuId) {
		this.skuId = skuId;
	}

	public double getSalePrice() {
		return salePrice;
	}

	public void setSkuCode(String skuCode) {
		this.skuCode = skuCode;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public boolean isOnSale() {
		return onSale;
	}

	public void setSkuSpec(String skuSpec) {
		this.skuSpec = skuSpec;
	}

	public int getSkuId() {
		return skuId;
	}

	public void setSkuRemark(String skuRemark) {
		this.skuRemark = skuRemark;
	}

	public String getSkuName() {
		return skuName;
	}
	
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public double getOriginalPrice() {
		return originalPrice;
	}

	/**
	 * Never null, so callers can use equals or concatenate without a null check.
	 */
	public String getSkuCode() {
		if(StringUtils.isBlank(skuCode)){
			return "";
		}
		return skuCode;
	}

	public String getSkuSpec() {
		return skuSpec;
	}

	public String getSkuRemark() {
		return skuRemark;
	}
	
	public boolean isVisible() {
		return visible;
	}

	// Names ProductParser uses for the coupon fields above.
	public void setId(int skuId) {
		this.skuId = skuId;
	}

	public void setName(String skuName) {
		this.skuName = skuName;
	}

	public void setValue(double originalPrice) {
		this.originalPrice = originalPrice;
	}

	public void setCreateOn(String skuImage) {
		this.skuImage = skuImage;
	}

	public void setExpire(int maxCount) {
		this.maxCount = maxCount;
	}

	public void setExpireOn(String skuCode) {
		this.skuCode = skuCode;
	}

	public void setScope(String skuSpec) {
		this.skuSpec = skuSpec;
	}

	public void setUri(String skuRemark) {
		this.skuRemark = skuRemark;
	}

	public void setDisabled(boolean onSale) {
		this.onSale = onSale;
	}

	public void setUseStatus(int stock) {
		this.stock = stock;
	}

	public void setMinCharge(double salePrice) {
		this.salePrice = salePrice;
	}

	public void setExclusive(boolean soldOut) {
		this.soldOut = soldOut;
	}

}
