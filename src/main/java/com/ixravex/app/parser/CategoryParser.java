/*
 * Turns a city-list JSON object into a SyncBatch. The "hot" array becomes the batch's entries, and
 * each non-empty array under "all" is parsed with its own key and handed to addPending. After
 * that, the "timeStamp" number is stored. parseCities builds one Wish per array element and copies
 * the group key into every Wish, and parse delegates to parseCategories.
 */
package com.ixravex.app.parser;

import com.ixravex.app.model.SyncBatch;
import com.ixravex.app.model.Wish;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryParser extends BaseParser {
	public SyncBatch parseCategories(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		ArrayList<Wish> hotCities = null;
		// optJSONArray yields null when "hot" is missing or not an array. parseCities then returns
		// an empty list, so setEntries never receives null.
		JSONArray jsonInfo = jsonObject.optJSONArray("hot");
		SyncBatch cityList = null;
		cityList = new SyncBatch();
		hotCities = parseCities("", jsonInfo);
		cityList.setEntries(hotCities);
		JSONObject jsonAll = jsonObject.optJSONObject("all");
		if (null != jsonAll) {
			Iterator<?> keys = jsonAll.keys();
			while (keys.hasNext()) {
				String key = keys.next().toString();
				ArrayList<Wish> cities = null;
				JSONArray jsonGroup = jsonAll.optJSONArray(key);				
				// Groups that are missing, are not arrays or are empty are skipped, so addPending
				// only ever receives non-empty lists.
				if ((null != jsonGroup) && (jsonGroup.length() > 0)) {
					cities = parseCities(key, jsonGroup);
					
					cityList.addPending(cities);
				}
			}
		}
		// optLong yields 0 when "timeStamp" is absent or not numeric.
		cityList.setTimestamp(jsonObject.optLong("timeStamp"));
		return cityList;
	}

	public ArrayList<Wish> parseCities(String key, JSONArray jsonArray) {
		ArrayList<Wish> pairs = new ArrayList<Wish>();
		if ((null == jsonArray) || (jsonArray.length() == 0)) {
			return pairs;
		}
		for(int i = 0; i < jsonArray.length(); i++) {
		  Wish city = new Wish();	  
		  JSONObject jsonObject = jsonArray.optJSONObject(i);
		  city.setPinyinIndex(jsonObject.optString("nIndex"));	
		  city.setCityId(jsonObject.optInt("id"));
		  city.setName(jsonObject.optString("name"));
		  city.setSectionTag(jsonObject.optString("province"));
		  city.setPinyinFirst(key);
		  pairs.add(city);
		}
		return pairs;
	}

	@Override
	public Object parse(String json) throws JSONException {
		return parseCategories(json);
	}

}
