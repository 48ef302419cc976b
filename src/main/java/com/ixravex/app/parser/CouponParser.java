/*
 * Maps a coupons JSON array into a SkuList of Sku objects, one per entry, through parseCoupon.
 */
package com.ixravex.app.parser;

import com.ixravex.app.model.Sku;
import com.ixravex.app.model.SkuList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponParser extends BaseParser {
	
	/**
	 * A null entry yields an empty Sku rather than null, so each position in the array gives one
	 * list element.
	 */
	public Sku parseCoupon(JSONObject entry) {
		Sku s = new Sku();
		if (entry == null) {
			return s;
		}
		s.setId(entry.optInt("id"));
		s.setName(entry.optString("name"));
		// With no default given, a missing value reads as NaN, while minCharge below falls back to
		// 0.
		s.setValue(entry.optDouble("value"));
		s.setCreateOn(entry.optString("createOn"));
		s.setExpire(entry.optInt("expire"));
		s.setExpireOn(entry.optString("expireOn"));
		s.setScope(entry.optString("scope"));
		s.setUri(entry.optString("uri"));
		// disabled mirrors disable == 1; any other value, including absent, gives false.
		s.setDisabled(entry.optInt("disable") == 1);
		s.setUseStatus(entry.optInt("useStatus"));
		s.setMinCharge(entry.optDouble("minCharge", 0));
		s.setExclusive(entry.optInt("exclusive") == 1);
		s.setReferrer(entry.optString("r"));
		return s;
	}
	
	public SkuList parseCoupons(String text) throws JSONException {
		JSONObject obj = new JSONObject(text);
		JSONArray array = obj.optJSONArray("coupons");
		SkuList skuList = new SkuList();
		// Without a coupons array the SkuList is returned with its skus left unset, not set to an
		// empty list.
		if (array != null) {
			ArrayList<Sku> skus = new ArrayList<Sku>();
			for (int i = 0; i < array.length(); i++) {
				Sku s = parseCoupon(array.optJSONObject(i));
				skus.add(s);
			}
			skuList.setSkus(skus);
		}
		return skuList;
	}
	
	@Override
	public Object parse(String text) throws JSONException {
		return parseCoupons(text);
	}
	
}
