package com.ixravex.app.model;

import com.ixravex.app.parser.Payload;

import java.util.ArrayList;

/**
 * The ids of the cities a product can be delivered to (DeliveryOptionsParser).
 */
public class DeliveryOptionsResponse implements Payload {

	private ArrayList<Integer> cityIds;

	public ArrayList<Integer> getCityIds() {
		return cityIds;
	}

	public void setCityIds(ArrayList<Integer> cityIds) {
		this.cityIds = cityIds;
	}
}
