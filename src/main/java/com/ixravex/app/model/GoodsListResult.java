/*
 * Gathers one goods page's title, served value with its message, display type, tabs, filters,
 * goods and banners. A parser fills each of these through its setter.
 */
package com.ixravex.app.model;

import com.ixravex.app.parser.Payload;
import java.util.ArrayList;

/**
 * A page of goods (GoodsPageParser, ProductListParser). Both parsers' goods go into one list,
 * read as getItems or getGoods.
 */
public class GoodsListResult implements Payload {

	private String title;
	private int served;
	private String servedMsg;
	private int showType;
	private ArrayList<TabItem> tabs;
	private FilterSet filters;
	private ArrayList<GoodsItem> items;
	private ArrayList<Banner> banners;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setServed(int served) {
		this.served = served;
	}

	public void setServedMsg(String servedMsg) {
		this.servedMsg = servedMsg;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public void setTabs(ArrayList<TabItem> tabs) {
		this.tabs = tabs;
	}

	public void setFilters(FilterSet filters) {
		this.filters = filters;
	}

	/**
	 * setItems and setGoods write the same field, so whichever runs last decides what both
	 * getItems and getGoods return.
	 */
	public void setItems(ArrayList<GoodsItem> items) {
		this.items = items;
	}

	public void setGoods(ArrayList<GoodsItem> items) {
		this.items = items;
	}

	public ArrayList<GoodsItem> getItems() {
		return items;
	}

	public ArrayList<GoodsItem> getGoods() {
		return items;
	}

	public void setBanners(ArrayList<Banner> banners) {
		this.banners = banners;
	}
}
