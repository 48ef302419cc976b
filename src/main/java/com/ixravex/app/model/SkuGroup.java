/*
 * Serializable Payload holding a title and a list of Sku in insertion order. addCoupon and
 * getCoupons are second names for addSku and getSkus on the same list, and setTip writes title.
 */
package com.ixravex.app.model;

import com.ixravex.app.parser.Payload;
import java.io.Serializable;
import java.util.ArrayList;

public class SkuGroup implements Payload,Serializable{

	private String title;
	private ArrayList<Sku> skus=new ArrayList<Sku>();

	public ArrayList<Sku> getSkus() {
		return skus;
	}

	public void addSku(Sku item) {
		skus.add(item);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void addCoupon(Sku item) {
		skus.add(item);
	}

	public ArrayList<Sku> getCoupons() {
		return skus;
	}

	public void setTip(String title) {
		this.title = title;
	}

}
