/*
 * Parses a sort definition into a SpecGroup. The object's label and selectKey become the group's
 * title and name, and each entry of its "items" array becomes a SpecValue carrying the label,
 * default order and value.
 */
package com.ixravex.app.parser;

import java.util.ArrayList;

import com.ixravex.app.model.SpecGroup;
import com.ixravex.app.model.SpecValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SortParser extends BaseParser {
	public SpecGroup parseSort(String jsonString) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonString);
		SpecGroup ret = new SpecGroup();
		ret.setTitle(jsonObject.optString("label"));
		ret.setName(jsonObject.optString("selectKey"));
		JSONArray jsonArray = jsonObject.optJSONArray("items");
		if (jsonArray != null) {
			ArrayList<SpecValue> values = new ArrayList<SpecValue>();
			for (int i = 0; i < jsonArray.length(); ++i) {
				JSONObject item = jsonArray.optJSONObject(i);
				SpecValue value = new SpecValue();
				value.setLabel(item.optString("label"));
				value.setSortOrder(item.optInt("defaultOrder"));
				value.setValue(item.optString("value"));
				// The tip is read from the outer object, not the item, so every value in the group
				// gets the group's selectKey as its tip. For example, selectKey "sort" with three
				// items gives three values with the tip "sort".
				value.setTip(jsonObject.optString("selectKey"));
				values.add(value);
			}
			ret.setValues(values);
		}
		return ret;
	}

	@Override
	public Object parse(String text) throws JSONException {
		return parseSort(text);
	}
}
