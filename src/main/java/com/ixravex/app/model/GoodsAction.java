/*
 * Carries the target of a banner tap as the parser sets it: goods id, type, unit, tab name and
 * order, category, link, list id and filters.
 */
package com.ixravex.app.model;

import java.util.ArrayList;

/**
 * What a banner opens (GoodsPageParser "action").
 */
public class GoodsAction {

	private int goodsId;
	private int type;
	private int unitId;
	private String tabName;
	private int tabOrder;
	private String cate;
	private String url;
	private int listId;
	/**
	 * Replaced as a whole by setFilters, and null until that call.
	 */
	private ArrayList<GoodsFilter> filters;

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUnitId(int unitId) {
		this.unitId = unitId;
	}

	public void setTabName(String tabName) {
		this.tabName = tabName;
	}

	public void setTabOrder(int tabOrder) {
		this.tabOrder = tabOrder;
	}

	public void setCate(String cate) {
		this.cate = cate;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setListId(int listId) {
		this.listId = listId;
	}

	public void setFilters(ArrayList<GoodsFilter> filters) {
		this.filters = filters;
	}
}
