/*
 * Reads an items array of notices into a CouponList, with each notice stored as a Coupon.
 */
package com.ixravex.app.parser;

import com.ixravex.app.model.Coupon;
import com.ixravex.app.model.CouponList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeParser extends BaseParser {
	
	/**
	 * Notices are carried in Coupon objects, under status, title and content.
	 */
	public CouponList parseNotices(String text) throws JSONException {
		JSONObject obj = new JSONObject(text);
		CouponList stepList = new CouponList();
		JSONArray array = obj.optJSONArray("items");
		// The list is created before the null check, so a missing items array still sets an empty
		// list.
		ArrayList<Coupon> items = new ArrayList<Coupon>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				Coupon c = new Coupon();
				JSONObject entry = array.optJSONObject(i);
				c.setStatus(entry.optInt("status"));
				c.setTitle(entry.optString("title"));
				c.setContent(entry.optString("content"));
				items.add(c);
			}
		}
		stepList.setSteps(items);
		return stepList;
	}
	
	@Override
	public Object parse(String text) throws JSONException {
		return parseNotices(text);
	}
	
}
