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
		// A null element yields a blank Sku rather than being skipped, so list positions match the
		// JSON array.
		if (jsonObject == null) {
			return ret;
		}

		ret.setSkuId(jsonObject.optInt("id"));
		ret.setSkuName(jsonObject.optString("name"));
		// Absent "value" gives NaN, but absent minCharge below defaults to 0.
		ret.setOriginalPrice(jsonObject.optDouble("value"));
		ret.setSkuImage(jsonObject.optString("createOn"));
		ret.setMaxCount(jsonObject.optInt("expire"));
		ret.setSkuCode(jsonObject.optString("expireOn"));
		ret.setSkuSpec(jsonObject.optString("scope"));
		ret.setSkuRemark(jsonObject.optString("uri"));
		// Only exactly 1 sets the flag; any other value or absence leaves it false.
		ret.setOnSale(jsonObject.optInt("disable") == 1);
		ret.setStock(jsonObject.optInt("useStatus"));
		ret.setSalePrice(jsonObject.optDouble("minCharge",0));
		ret.setSoldOut(jsonObject.optInt("exclusive") == 1);
		ret.setBarcode(jsonObject.optString("r"));
		return ret;
	}

	public SkuList parseCouponList(String jsonString) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonString);
		JSONArray jsonArray = jsonObject.optJSONArray("items");
		SkuList ret = new SkuList();
		// Without an "items" array, setSkus is never called.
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
