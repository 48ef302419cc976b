/*
 * Each field has two setters, a generic one and one named for the pay-type attribute that the
 * class comment maps to it. Both write the same field, so whichever runs last wins, and the values
 * are read back through the generic getters.
 */
package com.ixravex.app.model;

/**
 * A pay type of a delivery mode. sortOrder is its value, title its label, position enableCoupon,
 * count enableDiscount, price the online-pay discount method, unit its amount, selected
 * disableDatePrice and quantity enableScore.
 */
public class SkuSpec {

	private int sortOrder;
	private String title;
	private int position;
	private int count;
	private int price;
	private String unit;
	private boolean selected;
	private int quantity;

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	/**
	 * Writes sortOrder, so setValue(2) makes getSortOrder return 2.
	 */
	public void setValue(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLabel(String title) {
		this.title = title;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setEnableCoupon(int position) {
		this.position = position;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setEnableDiscount(int count) {
		this.count = count;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	/**
	 * Writes price, so getPrice returns this discount-method int, not an amount of money.
	 */
	public void setOlPayDiscountMethod(int price) {
		this.price = price;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * Stores the amount as a String in unit. getUnit returns it as given, without parsing.
	 */
	public void setOlPayDiscountAmount(String unit) {
		this.unit = unit;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Writes selected, so isSelected returns the disableDatePrice flag.
	 */
	public void setDisableDatePrice(boolean selected) {
		this.selected = selected;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	/**
	 * Writes quantity, so getQuantity returns the enableScore value.
	 */
	public void setEnableScore(int quantity) {
		this.quantity = quantity;
	}
}
