/*
 * Parses a JSON object into a RawJson that keeps the original text and a string map of its
 * top-level fields, skipping any field whose string form is empty.
 */
package com.ixravex.app.parser;

import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class RawParser.
 *
 */
public class RawParser extends BaseParser {

	/**
	 * Parses the map.
	 *
	 * @param json the json
	 * @return the raw json
	 */
	public RawJson parseMap(String json) {
		RawJson raw = new RawJson(json);
		// Text that is not a JSON object is caught here. The result still carries the raw text but
		// holds no values, so getValue returns null for every key.
		try {
			JSONObject jsonObject = new JSONObject(json);
			Iterator<?> keys = jsonObject.keys();
			while (keys.hasNext()) {
				String field = keys.next().toString();
				String value = jsonObject.optString(field);
				if(!TextUtils.isEmpty(value)) {
					raw.put(field, value);
				}
			}
		} catch(JSONException e) {
			
		}
		return raw;
	}

	@Override
	public Object parse(String json) {
		return parseMap(json);
	}

}
