/*
 * Holds one goods line filled through setters, with pairs of getters that read the same field:
 * getName and getItemName return title, getImage and getImageUrl return img, getSpecifications and
 * getNorm return desc, and getCount and getQuantity return count.
 */
package com.ixravex.app.model;

import java.io.Serializable;

/**
 * One goods line of an order (OrderParser, OrderDetailParser). desc is its specification, hidden
 * marks goods the receiver may not see.
 */
public class OrderGoods implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String img;
	private double price;
	private String desc;
	private int count;
	private boolean hidden;

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Returns the int from setId, or 0 when it was never set.
	 */
	public int getItemId() {
		return id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return title;
	}

	public String getItemName() {
		return title;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getImage() {
		return img;
	}

	public String getImageUrl() {
		return img;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getPrice() {
		return price;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getSpecifications() {
		return desc;
	}

	public String getNorm() {
		return desc;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}

	public int getQuantity() {
		return count;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * Reads the hidden flag from setHidden, which is false when never set.
	 */
	public boolean isSecret() {
		return hidden;
	}
}
