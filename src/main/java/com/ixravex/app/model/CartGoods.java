package com.ixravex.app.model;

import java.io.Serializable;

import com.ixravex.app.util.StringUtils;

// 购物车商品
public class CartGoods implements Serializable, Cloneable {
	private int id;
	private String name;
	private double price;
	private ShippingAddress mailConsignee;
	private int deliveryMode;
	private String companyTitle;

	public int getId() {
		return this.id;
	}

	public void setPrice(double paramDouble) {
		this.price = paramDouble;
	}

	public void setId(int paramInt) {
		this.id = paramInt;
	}

	public void setMailConsignee(ShippingAddress paramShippingAddress) {
		this.mailConsignee = paramShippingAddress;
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

	public void setDeliveryMode(int paramInt) {
		this.deliveryMode = paramInt;
	}

	public void setCompanyTitle(String paramString) {
		this.companyTitle = paramString;
	}

	public double getPrice() {
		return this.price;
	}

	@Override
	public Object clone() {
		// super.clone is shallow, so the clone shares the same mailConsignee object. If cloning fails, null
		// is returned.
		CartGoods localGoodsInCart = null;
		try {
			localGoodsInCart = (CartGoods) super.clone();
		} catch (Exception localException) {
		}
		return localGoodsInCart;
	}

	public ShippingAddress getMailConsignee() {
		return this.mailConsignee;
	}

	public int getDeliveryMode() {
		return this.deliveryMode;
	}

	@Override
	public boolean equals(Object paramObject) {
		if (this == paramObject)
			return true;
		if (paramObject == null)
			return false;
		if ((paramObject instanceof CartGoods)) {
			CartGoods localGoodsInCart = (CartGoods) paramObject;
			// Compares id, price and deliveryMode directly, and name and company title through the
			// getters, so a null and a blank string count as equal.
			if ((getId() != localGoodsInCart.getId())
					|| (!getName().equals(localGoodsInCart.getName()))
					|| (getPrice() != localGoodsInCart.getPrice())
					|| (getDeliveryMode() != localGoodsInCart.getDeliveryMode())
					|| (!getCompanyTitle().equals(localGoodsInCart.getCompanyTitle())))
				return false;
			ShippingAddress localShippingAddress1 = getMailConsignee();
			ShippingAddress localShippingAddress2 = localGoodsInCart.getMailConsignee();
			// Two null mail consignees are equal; exactly one null is not.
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
		result = 31 * result + getDeliveryMode();
		result = 31 * result + getCompanyTitle().hashCode();
		return result;
	}

	public String getCompanyTitle() {
		if (StringUtils.isBlank(this.companyTitle))
			return "";
		return this.companyTitle;
	}
}
