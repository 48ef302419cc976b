/*
 * Builds a ProductSelection from a JSON object with a "filter" array of filter groups and an
 * optional "toggleFilter" group; both go through parseFilterGroup, which maps the group header and
 * its options. The boolean passed decides whether an "all" option is prepended: regular groups get
 * it at index 0, the toggle group does not. A group titled "price" also gets a placeholder
 * selected option.
 */
package com.ixravex.app.parser;

import java.util.ArrayList;

import com.ixravex.app.model.FilterGroup;
import com.ixravex.app.model.ProductSelection;
import com.ixravex.app.model.SpecValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterParser extends BaseParser {
	private FilterGroup parseFilterGroup(JSONObject jsonObject,
			boolean isToggle) {
		FilterGroup ret = new FilterGroup();
		// A missing group yields an empty FilterGroup whose title stays unset.
		if (jsonObject == null) {
			return ret;
		}
		ret.setTitle(jsonObject.optString("selectKey"));
		ret.setSubtitle(jsonObject.optString("label"));
		// Only a canSelMulti value of 1 enables multi-select.
		ret.setMultiSelect(jsonObject.optInt("canSelMulti") == 1);
		JSONArray jsonArray = jsonObject.optJSONArray("items");
		if (jsonArray != null) {
			ArrayList<SpecValue> options = new ArrayList<SpecValue>();
			for (int i = 0; i < jsonArray.length(); ++i) {
				JSONObject item = jsonArray.optJSONObject(i);
				SpecValue option = new SpecValue();
				option.setValue(item.optString("value"));
				option.setLabel(item.optString("label"));
				option.setCode(item.optString("toggleKey"));
				options.add(option);
			}
			// The title came from optString, which gives an empty string rather than null for a
			// missing key, so the equals call has a title to work on. Only groups with an "items"
			// array reach this check.
			if (ret.getTitle().equals("price")) {
				ret.setSelectedOption(createPlaceholderOption());
			}
			// regular groups start with an "all" option
			if (!isToggle) {
				// A group with three items ends with four options, the "all" option first, so
				// option indexes are one higher than the matching JSON item indexes.
				options.add(0, createAllOption());
			}
			ret.setOptions(options);
		}
		return ret;
	}

	private SpecValue createAllOption() {
		SpecValue option = new SpecValue();
		option.setLabel("全部");
		option.setEnabled(true);
		return option;
	}

	private SpecValue createPlaceholderOption() {
		SpecValue option = new SpecValue();
		// "###" is the label of the placeholder that the price group starts with as its selected
		// option.
		option.setLabel("###");
		return option;
	}

	public ProductSelection parseFilters(String jsonString)
			throws JSONException {
		ProductSelection ret = new ProductSelection();
		JSONObject jsonObject = new JSONObject(jsonString);
		JSONArray jsonArray = jsonObject.optJSONArray("filter");
		if (jsonArray != null) {
			ArrayList<FilterGroup> groupList = new ArrayList<FilterGroup>();
			for (int i = 0; i < jsonArray.length(); ++i) {
				JSONObject item = jsonArray.optJSONObject(i);
				FilterGroup group = parseFilterGroup(item, false);
				groupList.add(group);
			}
			ret.setItems(groupList);
		}

		// The toggle group is stored as the selection's selected group rather than among its
		// items. A "toggleFilter" that is not an object reaches parseFilterGroup as null and gives
		// an empty group.
		if (jsonObject.has("toggleFilter")) {
			FilterGroup group = parseFilterGroup(
					jsonObject.optJSONObject("toggleFilter"), true);
			ret.setSelected(group);
		}
		return ret;
	}

	@Override
	public Object parse(String text) throws JSONException {
		return parseFilters(text);
	}
}
