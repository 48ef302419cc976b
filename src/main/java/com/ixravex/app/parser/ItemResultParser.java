/*
 * Parses a JSON object's "items" array into SimpleItem entries inside an ItemResult and keeps the
 * original JSON string on the result as well. Fields are stored under other names: id as code,
 * type as name, alias as icon, label as url and "r" as desc.
 */
package com.ixravex.app.parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemResultParser extends BaseParser {
	public ItemResult parseItems(String jsonString) throws JSONException {
		ItemResult ret = new ItemResult();
		JSONObject jsonObject = new JSONObject(jsonString);
		// The raw text is set before the array is read, so it is kept even when "items" is missing
		// and the item list stays null.
		ret.setRawJson(jsonString);
        JSONArray jsonArray = jsonObject.optJSONArray("items");
        if (jsonArray != null) {
            ArrayList<SimpleItem> items = new ArrayList<SimpleItem>();
            for (int i = 0; i < jsonArray.length(); ++i) {
            	SimpleItem item = new SimpleItem();
                JSONObject jItem = jsonArray.optJSONObject(i);
                // A missing or non-numeric id becomes 0.
                item.setCode(jItem.optInt("id"));
                item.setName(jItem.optString("type"));
                item.setIcon(jItem.optString("alias"));
                item.setUrl(jItem.optString("label"));
                item.setDesc(jItem.optString("r"));
                items.add(item);
            }
            ret.setItems(items);
        }
		return ret;
	}

	@Override
	public Object parse(String jsonString) throws JSONException {
		return parseItems(jsonString);
	}
}
