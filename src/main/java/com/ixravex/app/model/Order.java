package com.ixravex.app.model;

import com.ixravex.app.parser.Payload;

import java.util.ArrayList;

/**
 * A page of the order list (OrderListParser). getOrderId gives the list's description page
 * address ("descUrl").
 */
public class Order implements Payload {

	private String descUrl;
	private ArrayList<OrderItem> items = new ArrayList<OrderItem>();

	public String getOrderId() {
		return descUrl;
	}

	public void setDescUrl(String descUrl) {
		this.descUrl = descUrl;
	}

	public ArrayList<OrderItem> getItems() {
		return items;
	}

	public void addOrder(OrderItem order) {
		items.add(order);
	}
}
