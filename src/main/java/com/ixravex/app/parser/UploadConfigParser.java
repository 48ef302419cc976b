/*
 * Fills an UploadConfig from the base_url, key and url strings of a JSON object; absent fields
 * become empty strings through optString, so a missing url makes getUrl fall back to base_url plus
 * key.
 */
package com.ixravex.app.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadConfigParser extends BaseParser {
	public UploadConfig parseUploadConfig(String json) throws JSONException {
		UploadConfig config = new UploadConfig();
		JSONObject jobj = new JSONObject(json);
		config.setBaseUrl(jobj.optString("base_url"));
		config.setKey(jobj.optString("key"));
		config.setUrl(jobj.optString("url"));
		return config;
	}

	@Override
	public Object parse(String json) throws JSONException {
	    return parseUploadConfig(json);
	}
}
