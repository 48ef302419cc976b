/*
 * Reads a single city from a JSON object, taking its id from "city_code" and its name from "city";
 * absent fields fall back to 0 and an empty string.
 */
package com.ixravex.app.parser;

import com.ixravex.app.model.Wish;

import org.json.JSONException;
import org.json.JSONObject;

public class CityParser extends BaseParser {
	public Wish parseCity(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		
		Wish city = new Wish();
		city.setCityId(jsonObject.optInt("city_code"));
		city.setName(jsonObject.optString("city"));
		
		return city;
	}
	
	@Override
	public Object parse(String json) throws JSONException {
		return parseCity(json);
	}

}
