/*
 * Maps the items array of a JSON object to a KeyValueList of KeyValue2 entries, each carrying
 * label, title and value strings in input order; parse delegates to parseInfoList.
 */
package com.ixravex.app.parser;

import com.ixravex.app.model.KeyValue2;
import com.ixravex.app.model.KeyValueList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoListParser extends BaseParser {

	public InfoListParser() {
		super();
	}

	public KeyValueList parseInfoList(String json) throws JSONException {
		JSONObject jobj = new JSONObject(json);
		JSONArray items = jobj.optJSONArray("items");
		KeyValueList infoList = new KeyValueList();
		// With no items array, the returned list has no items set; missing string fields become
		// empty strings through optString.
		if (items != null) {
            ArrayList<KeyValue2> infos = new ArrayList<KeyValue2>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject infoObj = items.optJSONObject(i);
                KeyValue2 info = new KeyValue2();
                info.setLabel(infoObj.optString("label"));
                info.setTitle(infoObj.optString("title"));
                info.setValue(infoObj.optString("value"));
                infos.add(info);
            }
            infoList.setItems(infos);
		}
		return infoList;
	}

	@Override
	public Object parse(String json) throws JSONException {
	    return parseInfoList(json);
	}
}
