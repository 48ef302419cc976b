/*
 * Reads a share detail JSON object into a CheckableOption: the top-level id becomes its position,
 * and the nested "shareParams" object supplies the checked flag, label and hint.
 */
package com.ixravex.app.parser;

import com.ixravex.app.model.CheckableOption;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDetailParser extends BaseParser {
	public CheckableOption parseShareDetail(String jsonString)
			throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonString);
		CheckableOption ret = new CheckableOption();
		ret.setPosition(jsonObject.optInt("id"));
		// If "shareParams" is absent, only the position is set. If it is present but not an
		// object, getJSONObject throws JSONException.
		if (jsonObject.has("shareParams")) {
			JSONObject infoObject = jsonObject.getJSONObject("shareParams");
			// Only a show value of 1 checks the option.
			ret.setChecked(infoObject.optInt("show") == 1);
			ret.setLabel(infoObject.optString("words"));
			ret.setHint(infoObject.optString("content"));
		}
		return ret;
	}

	@Override
	public Object parse(String text) throws JSONException {
		return parseShareDetail(text);
	}
}
