package com.ixravex.app.parser;

import com.ixravex.app.model.Coupon;
import com.ixravex.app.model.CouponList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeParser extends BaseParser {
	
	/**
	 * Notices are carried in Coupon objects: status goes to discount and content to expireDate.
	 */
	public CouponList parseNotices(String text) throws JSONException {
		JSONObject obj = new JSONObject(text);
		CouponList couponList = new CouponList();
		JSONArray array = obj.optJSONArray("items");
		ArrayList<Coupon> items = new ArrayList<Coupon>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				Coupon c = new Coupon();
				JSONObject entry = array.optJSONObject(i);
				c.setDiscount(entry.optInt("status"));
				c.setTitle(entry.optString("title"));
				c.setExpireDate(entry.optString("content"));
				items.add(c);
			}
		}
		// Unlike the other parsers, the list is always set, and is empty when items is missing.
		couponList.setCoupons(items);
		return couponList;
	}
	
	@Override
	public Object parse(String text) throws JSONException {
		return parseNotices(text);
	}
	
}
