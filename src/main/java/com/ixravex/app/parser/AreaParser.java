/*
 * Reads the same items, cities and counties JSON tree as AreaIndexParser, but returns it as nested
 * lists of ItemGroup, Category and SubCategory under a single Attribute. Ids are copied as read,
 * so a missing id stays 0. Each county also receives the id and name of its city and item, so a
 * SubCategory can be used without its parents.
 */
package com.ixravex.app.parser;

import com.ixravex.app.model.Attribute;
import com.ixravex.app.model.Category;
import com.ixravex.app.model.ItemGroup;
import com.ixravex.app.model.SubCategory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaParser extends BaseParser {
	
	public Attribute parseAreas(String text) throws JSONException {
		Attribute attribute = new Attribute();
		JSONObject obj = new JSONObject(text);
		// The Attribute name holds the timestamp and its unit holds the full raw JSON text.
		attribute.setName(obj.optString("timeStamp"));
		attribute.setUnit(text);
		JSONArray array = obj.optJSONArray("items");
		if (array != null) {
			ArrayList<ItemGroup> groups = new ArrayList<ItemGroup>();
			for (int i = 0; i < array.length(); i++) {
				ItemGroup g = new ItemGroup();
				JSONObject entry = array.optJSONObject(i);
				g.setType(entry.optInt("id"));
				g.setName(entry.optString("name"));
				JSONArray array2 = entry.optJSONArray("cities");
				if (array2 != null) {
					ArrayList<Category> sub2 = new ArrayList<Category>();
					for (int j = 0; j < array2.length(); j++) {
						JSONObject entry2 = array2.optJSONObject(j);
						Category m = new Category();
						m.setCode(entry2.optInt("id"));
						m.setName(entry2.optString("name"));
						// The city is added before its counties are parsed, which works because
						// the list holds the same object that setItems fills below.
						sub2.add(m);
						
						JSONArray array3 = entry2.optJSONArray("counties");
						if (array3 != null) {
							ArrayList<SubCategory> sub3 = new ArrayList<SubCategory>();
							for (int k = 0; k < array3.length(); k++) {
								JSONObject entry3 = array3.optJSONObject(k);
								SubCategory s = new SubCategory();
								s.setCode(entry3.optInt("id"));
								s.setName(entry3.optString("name"));
								// Sort order and icon take the item's id and name, and count and
								// description take the city's id and name.
								s.setSortOrder(g.getType());
								s.setIcon(g.getName());
								s.setCount(m.getCode());
								s.setDescription(m.getName());
								sub3.add(s);
							}
							m.setItems(sub3);
						}
					}
					g.setItems(sub2);
				}
				groups.add(g);
			}
			attribute.setValues(groups);
		}
		return attribute;
	}
	
	@Override
	public Object parse(String text) throws JSONException {
		return parseAreas(text);
	}
	
}
