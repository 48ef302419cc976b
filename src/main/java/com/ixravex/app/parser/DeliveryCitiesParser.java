/*
 * Turns the response text into a DeliveryOptionsResponse whose city ids come from the top-level
 * "cityIds" array.
 */
package com.ixravex.app.parser;

import com.ixravex.app.model.DeliveryOptionsResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads {"cityIds":[…]}, the cities a goods unit is delivered to (StoreApi.getProductCities).
 */
public class DeliveryCitiesParser extends BaseParser {

	@Override
	public Object parse(String json) throws JSONException {
		DeliveryOptionsResponse result = new DeliveryOptionsResponse();
		// A body that is not a JSON object makes the constructor throw JSONException, which parse
		// declares.
		JSONArray ids = new JSONObject(json).optJSONArray("cityIds");
		// Without a "cityIds" array the ids stay unset rather than empty. optInt turns any entry
		// it can't read as an int into 0, so [5,"x"] gives [5, 0].
		if (ids != null) {
			ArrayList<Integer> list = new ArrayList<Integer>();
			for (int i = 0; i < ids.length(); i++) {
				list.add(ids.optInt(i));
			}
			result.setCityIds(list);
		}
		return result;
	}
}
