/*
 * Holds one city's name, map centre, zoom level and pickup stores; a parser fills it through the
 * setters and addShop.
 */
package com.ixravex.app.model;

import com.ixravex.app.parser.Payload;

import java.util.ArrayList;

/**
 * The pickup stores of a city (CityStoresParser), in the order of their groups.
 */
public class CityShops implements Payload {

	private String cityName;
	private String cityCenter;
	private int zoomLevel;
	/**
	 * Starts empty rather than null, so getShops can be iterated even when nothing was added.
	 * addShop appends, keeping the order of its calls.
	 */
	private ArrayList<Shop> shops = new ArrayList<Shop>();

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setCityCenter(String cityCenter) {
		this.cityCenter = cityCenter;
	}

	public void setZoomLevel(int zoomLevel) {
		this.zoomLevel = zoomLevel;
	}

	public ArrayList<Shop> getShops() {
		return shops;
	}

	public void addShop(Shop shop) {
		shops.add(shop);
	}
}
