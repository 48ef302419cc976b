/*
 * Turns a JSON object's "items" array of coupons into a SkuList, one Sku per entry, each marked
 * visible. parse delegates here, so a caller holding any BaseParser gets the list back as an
 * Object.
 */
package com.ixravex.app.parser;

import java.util.ArrayList;

import com.ixravex.app.model.Sku;
import com.ixravex.app.model.SkuList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvailableCouponParser extends BaseParser {
	public SkuList parseAvailableCoupons(String jsonString) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonString);
		SkuList ret = new SkuList();
		// If "items" is missing or not an array, the list is returned without its skus set instead
		// of failing.
		JSONArray jsonArray = jsonObject.optJSONArray("items");
		if (jsonArray != null) {
			ArrayList<Sku> skus = new ArrayList<Sku>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.optJSONObject(i);
				Sku sku = new Sku();
				sku.setId(item.optInt("couponId"));
				sku.setValue(item.optDouble("value"));
				// Only an exclusive value of exactly 1 counts as true; a missing key gives 0, so
				// false.
				sku.setExclusive(item.optInt("exclusive") == 1);
				sku.setMinCharge(item.optDouble("minCharge"));
				sku.setVisible(true);
				skus.add(sku);
			}
			ret.setSkus(skus);
		}
		return ret;
	}

	@Override
	public Object parse(String text) throws JSONException {
		return parseAvailableCoupons(text);
	}
}
