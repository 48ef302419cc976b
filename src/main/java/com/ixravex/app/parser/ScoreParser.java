/*
 * Reads a score and its description into a Promotion, and copies every key of an optional items
 * object into a string map of params.
 */
package com.ixravex.app.parser;

import com.ixravex.app.model.Promotion;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreParser extends BaseParser {
	
	public Promotion parseScore(String text) throws JSONException {
		Promotion promo = new Promotion();
		JSONObject obj = new JSONObject(text);
		promo.setType(obj.optInt("score"));
		promo.setTitle(obj.optString("scoreDesc"));
		JSONObject items = obj.optJSONObject("items");
		if (items != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			Iterator<String> keys = items.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Each value must be a JSON string; a number or nested object makes the cast throw
				// ClassCastException, and an absent items object leaves params unset.
				params.put(key, (String) items.opt(key));
			}
			promo.setParams(params);
		}
		return promo;
	}
	
	@Override
	public Object parse(String text) throws JSONException {
		return parseScore(text);
	}
	
}
