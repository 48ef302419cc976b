/*
 * Payload holding ShippingAddress entries in insertion order in a list that is never null;
 * getItems hands that list out directly, so callers can change it.
 */
package com.ixravex.app.model;

import com.ixravex.app.parser.Payload;
import java.util.ArrayList;

public class ShippingAddressList implements Payload{
	
	private ArrayList<ShippingAddress> items=new ArrayList<ShippingAddress>();

	public ArrayList<ShippingAddress> getItems() {
		return items;
	}

	public void addItem(ShippingAddress item) {
		items.add(item);
	}
	

}
