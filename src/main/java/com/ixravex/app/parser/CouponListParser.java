/*
 * Converts a JSON object's "items" array of coupons into a SkuList. parseCouponList walks the
 * array and hands each entry to parseCoupon, which is public and can also map a single coupon
 * object.
 */
package com.ixravex.app.parser;

import java.util.ArrayList;

import com.ixravex.app.model.Sku;
import com.ixravex.app.model.SkuList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponListParser extends BaseParser {
	public Sku parseCoupon(JSONObject jsonObject) {
		Sku ret = new Sku();
		// A null entry, as optJSONObject returns for a non-object element, yields an empty Sku
		// instead of failing, so the list keeps one Sku per array position.
		if (jsonObject == null) {
			return ret;
		}

		ret.setId(jsonObject.optInt("id"));
		ret.setName(jsonObject.optString("name"));
		ret.setValue(jsonObject.optDouble("value"));
		ret.setCreateOn(jsonObject.optString("createOn"));
		ret.setExpire(jsonObject.optInt("expire"));
		ret.setExpireOn(jsonObject.optString("expireOn"));
		ret.setScope(jsonObject.optString("scope"));
		ret.setUri(jsonObject.optString("uri"));
		// The JSON key is "disable"; only the value 1 marks the coupon disabled.
		ret.setDisabled(jsonObject.optInt("disable") == 1);
		ret.setUseStatus(jsonObject.optInt("useStatus"));
		// Unlike value, a missing minCharge defaults to 0 rather than NaN.
		ret.setMinCharge(jsonObject.optDouble("minCharge",0));
		ret.setExclusive(jsonObject.optInt("exclusive") == 1);
		// The "r" field is stored as the referrer.
		ret.setReferrer(jsonObject.optString("r"));
		return ret;
	}

	public SkuList parseCouponList(String jsonString) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonString);
		JSONArray jsonArray = jsonObject.optJSONArray("items");
		SkuList ret = new SkuList();
		if (jsonArray != null) {
			ArrayList<Sku> orders = new ArrayList<Sku>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.optJSONObject(i);
				Sku order = parseCoupon(item);
				orders.add(order);
			}
			ret.setSkus(orders);
		}
		return ret;
	}

	@Override
	public Object parse(String text) throws JSONException {
		return parseCouponList(text);
	}
}
