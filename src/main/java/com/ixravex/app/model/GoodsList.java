/*
 * Wraps a CartGoods list as a Payload; getGoods returns the list set by setGoods, or null before
 * that call.
 */
package com.ixravex.app.model;

import java.util.ArrayList;

import com.ixravex.app.parser.Payload;

// 商品列表
public class GoodsList implements Payload {
	private ArrayList<CartGoods> goods;

	public ArrayList<CartGoods> getGoods() {
		return this.goods;
	}

	public void setGoods(ArrayList<CartGoods> paramArrayList) {
		this.goods = paramArrayList;
	}
}
