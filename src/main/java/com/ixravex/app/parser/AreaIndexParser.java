/*
 * Builds an AreaIndex of lookup tables from a three-level JSON tree of items, cities and counties.
 * One pass walks each item, then its cities, then each city's counties, creating FilterConfig,
 * StoreConfig and IndexedLabel objects and nesting each level's objects in its parent's options
 * map and tags array. Every city and county is also entered into flat maps by name and by id,
 * while the tags arrays keep document order. The flat maps, the item names, the timestamp and the
 * raw text all go to the AreaIndex.
 */
package com.ixravex.app.parser;

import com.ixravex.app.model.AreaIndex;
import com.ixravex.app.model.FilterConfig;
import com.ixravex.app.model.IndexedLabel;
import com.ixravex.app.model.StoreConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaIndexParser extends BaseParser {
	
	/**
	 * The top-level items array is used without a null check, so the text must contain one, and
	 * each item, city and county element must be a JSON object.
	 */
	public AreaIndex parseAreaIndex(String text) throws JSONException {
		JSONObject obj = new JSONObject(text);
		JSONArray array = obj.optJSONArray("items");
		ArrayList<FilterConfig> filterList = new ArrayList<FilterConfig>();
		HashMap<String, FilterConfig> filters = new HashMap<String, FilterConfig>();
		HashMap<String, StoreConfig> stores = new HashMap<String, StoreConfig>();
		HashMap<Integer, StoreConfig> storesIndex = new HashMap<Integer, StoreConfig>();
		HashMap<String, IndexedLabel> labels = new HashMap<String, IndexedLabel>();
		HashMap<Integer, IndexedLabel> labelsIndex = new HashMap<Integer, IndexedLabel>();
		String[] tags = new String[array.length()];
		for (int i = 0; i < array.length(); i++) {
			FilterConfig f = new FilterConfig();
			JSONObject entry = array.optJSONObject(i);
			// a missing or zero id is stored as -1
			f.setType(entry.optInt("id") == 0 ? -1 : entry.optInt("id"));
			f.setName(entry.optString("name"));
			JSONArray array2 = entry.optJSONArray("cities");
			if (array2 != null) {
				HashMap<String, StoreConfig> options = new HashMap<String, StoreConfig>();
				String[] tags2 = new String[array2.length()];
				for (int j = 0; j < array2.length(); j++) {
					StoreConfig store = new StoreConfig();
					JSONObject entry2 = array2.optJSONObject(j);
					// Same id rule as for items: a zero or missing id becomes -1.
					store.setVersion(entry2.optInt("id") == 0 ? -1 : entry2
							.optInt("id"));
					store.setName(entry2.optString("name"));
					// setStatus receives the enclosing FilterConfig, so each city can reach the
					// item it belongs to.
					store.setStatus(f);
					JSONArray array3 = entry2.optJSONArray("counties");
					if (array3 != null) {
						String[] tags3 = new String[array3.length()];
						HashMap<String, IndexedLabel> options2 = new HashMap<String, IndexedLabel>();
						for (int k = 0; k < array3.length(); k++) {
							IndexedLabel label = new IndexedLabel();
							JSONObject entry3 = array3.optJSONObject(k);
							label.setIndex(entry3.optInt("id") == 0 ? -1
									: entry3.optInt("id"));
							label.setLabel(entry3.optString("name"));
							tags3[k] = label.getLabel();
							options2.put(label.getLabel(), label);
							// keyed by the joined province, city and county names
							labels.put(f.getName() + store.getName()
									+ label.getLabel(), label);
							// Keyed by id, so counties sharing an id overwrite one another and the
							// last one parsed wins; every county without an id shares the key -1.
							labelsIndex.put(label.getIndex(), label);
						}
						store.setTags(tags3);
						store.setOptions(options2);
					}
					options.put(store.getName(), store);
					// The flat map is keyed by city name alone, so when two items have cities of
					// the same name only the later one stays here, though each remains in its own
					// item's options.
					stores.put(store.getName(), store);
					// Cities without an id all land on key -1 here, so only the last of them can
					// be found by id.
					storesIndex.put(store.getVersion(), store);
					tags2[j] = store.getName();
				}
				f.setTags(tags2);
				f.setOptions(options);
			}
			filterList.add(f);
			tags[i] = f.getName();
			filters.put(f.getName(), f);
		}
		AreaIndex areaIndex = new AreaIndex(tags, filters, stores, storesIndex,
				labels, labelsIndex);
		areaIndex.setTimeStamp(obj.optString("timeStamp"));
		areaIndex.setRawJson(text);
		areaIndex.setFilters(filterList);
		return areaIndex;
	}
	
	@Override
	public Object parse(String text) throws JSONException {
		return parseAreaIndex(text);
	}
	
}
