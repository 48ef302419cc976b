package com.ixravex.app.model;

import java.io.Serializable;

import com.ixravex.app.util.StringUtils;

// 购物车商品
public class CartGoods implements Serializable, Cloneable {
	private int id;
	private String name;
	private double price;
	private ShippingAddress sku;
	private int quantity;
	private String specText;

	public int getId() {
		return this.id;
	}

	public void setPrice(double paramDouble) {
		this.price = paramDouble;
	}

	public void setId(int paramInt) {
		this.id = paramInt;
	}

	public void setSku(ShippingAddress paramShippingAddress) {
		this.sku = paramShippingAddress;
	}

	public void setName(String paramString) {
		this.name = paramString;
	}

	public String getName() {
		// A blank name reads as "", so equals can compare names without a null check.
		if (StringUtils.isBlank(this.name))
			return "";
		return this.name;
	}

	public void setQuantity(int paramInt) {
		this.quantity = paramInt;
	}

	public void setSpecText(String paramString) {
		this.specText = paramString;
	}

	public double getPrice() {
		return this.price;
	}

	@Override
	public Object clone() {
		// super.clone is shallow, so the clone shares the same sku object. If cloning fails, null
		// is returned.
		CartGoods localGoodsInCart = null;
		try {
			localGoodsInCart = (CartGoods) super.clone();
		} catch (Exception localException) {
		}
		return localGoodsInCart;
	}

	public ShippingAddress getSku() {
		return this.sku;
	}

	public int getQuantity() {
		return this.quantity;
	}

	@Override
	public boolean equals(Object paramObject) {
		if (this == paramObject)
			return true;
		if (paramObject == null)
			return false;
		if ((paramObject instanceof CartGoods)) {
			CartGoods localGoodsInCart = (CartGoods) paramObject;
			// Compares id, price and quantity directly, and name and spec text through the
			// getters, so a null and a blank string count as equal.
			if ((getId() != localGoodsInCart.getId())
					|| (!getName().equals(localGoodsInCart.getName()))
					|| (getPrice() != localGoodsInCart.getPrice())
					|| (getQuantity() != localGoodsInCart.getQuantity())
					|| (!getSpecText().equals(localGoodsInCart.getSpecText())))
				return false;
			ShippingAddress localShippingAddress1 = getSku();
			ShippingAddress localShippingAddress2 = localGoodsInCart.getSku();
			// Two null skus are equal; exactly one null is not.
			if (localShippingAddress1 == localShippingAddress2)
				return true;
			if ((localShippingAddress2 == null) || (localShippingAddress1 == null))
				return false;
			return localShippingAddress1.equals(localShippingAddress2);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Uses only fields that equals compares by value, so equal items hash alike.
		int result = getId();
		result = 31 * result + getName().hashCode();
		result = 31 * result + getQuantity();
		result = 31 * result + getSpecText().hashCode();
		return result;
	}

	public String getSpecText() {
		if (StringUtils.isBlank(this.specText))
			return "";
		return this.specText;
	}
}
