/*
 * Maps each entry of the "items" array of delivery options into a CartGoods, reusing its fields:
 * fare as price, tips as name and the delivery method number as id. The result is a GoodsList
 * whose goods stay unset when "items" is absent.
 */
package com.ixravex.app.parser;

import com.ixravex.app.model.CartGoods;
import com.ixravex.app.model.GoodsList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryFeeParser extends BaseParser {
	public GoodsList parseDeliveryFees(String jsonString) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonString);
		GoodsList ret = new GoodsList();

		JSONArray jsonArray = jsonObject.optJSONArray("items");
		if (jsonArray != null) {
			ArrayList<CartGoods> items = new ArrayList<CartGoods>();
			for (int i = 0; i < jsonArray.length(); ++i) {
				CartGoods item = new CartGoods();
				JSONObject jItem = jsonArray.optJSONObject(i);
				// A missing fare defaults to 0, so an option without a fare reads as free.
				item.setPrice(jItem.optDouble("fare", 0));
				item.setName(jItem.optString("tips"));
				item.setId(jItem.optInt("deliverMethod"));
				items.add(item);
			}
			ret.setGoods(items);
		}
		return ret;
	}

	@Override
	public Object parse(String text) throws JSONException {
		return parseDeliveryFees(text);
	}
}
